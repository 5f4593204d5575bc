// Stand-in for Google's sign-in screen (play-services-auth is not served); own code:
// signs in the local account (user.name) at once and hands it back as the result.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {

    static final String EXTRA_ACCOUNT = "account";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT, System.getProperty("user.name")));
        finish();
    }
}
