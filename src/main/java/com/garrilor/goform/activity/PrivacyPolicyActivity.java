/*
 * Fills a text view with the privacy policy string resource. Its left button finishes the activity
 * and returns to the screen that opened it.
 */
package com.garrilor.goform.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garrilor.goform.R;

/**
 * Shows the privacy policy, opened from the about screen.
 */
public class PrivacyPolicyActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_policy);
		((TextView) findViewById(R.id.privacy_policy_text)).setText(R.string.privacy_policy);
		// left_btn is the title bar's back button. onClick finishes the activity only for this id.
		findViewById(R.id.left_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
		}
	}
}
