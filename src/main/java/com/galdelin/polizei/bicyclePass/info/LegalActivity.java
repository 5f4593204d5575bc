/*
 * Displays the bundled legal.html asset in a WebView with JavaScript and zoom turned on. Its
 * background is transparent, so the layout's background shows through. The action bar's up arrow
 * finishes the activity, returning to the screen that opened it.
 */
package com.galdelin.polizei.bicyclePass.info;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galdelin.polizei.bicyclePass.R;

public class LegalActivity extends Activity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.legal);

    getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
    getActionBar().setDisplayHomeAsUpEnabled(true); 

    WebView webView = (WebView) findViewById(R.id.legal_webView);
    webView.setBackgroundColor(Color.TRANSPARENT);
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setSupportZoom(true);

    webView.loadUrl("file:///android_asset/legal.html");    		
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch( item.getItemId() ) {
    case android.R.id.home:

      finish();
      return true;

    default:
      return super.onOptionsItemSelected(item);
    }
  }

}
