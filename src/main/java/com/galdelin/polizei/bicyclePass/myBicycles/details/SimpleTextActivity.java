/*
 * Shows a single screen of text taken from the "content" intent extra, which the frame number and
 * code number info buttons send. An up button in the action bar closes the screen.
 */
package com.galdelin.polizei.bicyclePass.myBicycles.details;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.galdelin.polizei.bicyclePass.R;

public class SimpleTextActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setting only DISPLAY_SHOW_TITLE clears the other display flags, and the next line then
		// turns the up affordance back on.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.simple_text);

		TextView textView = (TextView)findViewById(R.id.simpleText_textView);
		textView.setText(getIntent().getStringExtra("content"));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
			// app icon in action bar clicked; close this screen
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
