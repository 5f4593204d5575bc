// Stand-in for Google sign-in's GoogleSignInAccount (play-services-auth is not served); own code:
// holds the name of the local account SignInActivity signed in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String name;

    public GoogleSignInAccount(String name) {
        this.name = name;
    }
}
