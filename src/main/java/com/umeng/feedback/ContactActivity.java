/*
 * Shows one edit field filled with the saved contact text and, when a save exists, the local date
 * and time of the last save. Saving trims the text, writes it with the current time to private
 * preferences, hides the keyboard and closes; back closes without writing. onCreate must run
 * first, because it sets prefs and contactInfoEdit, which onClick uses.
 */
package com.umeng.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.garrilor.goform.R;

import java.util.Date;

/**
 * Lets the user leave contact information for the feedback, opened from the feedback screens.
 * The information and the time it was saved are kept on the device (SharedPreferences
 * "umeng_fb_contact") and shown again when the screen is opened.
 */
public class ContactActivity extends Activity implements View.OnClickListener {

	private static final String PREFS = "umeng_fb_contact";
	/**
	 * Keys for the text and for the save time in epoch milliseconds; renaming a key loses what
	 * earlier saves stored.
	 */
	private static final String KEY_CONTACT = "contact";
	private static final String KEY_UPDATE_AT = "update_at";

	private SharedPreferences prefs;
	private EditText contactInfoEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_fb_activity_contact);
		prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		findViewById(R.id.umeng_fb_back).setOnClickListener(this);
		findViewById(R.id.umeng_fb_save).setOnClickListener(this);
		contactInfoEdit = (EditText) findViewById(R.id.umeng_fb_contact_info);
		contactInfoEdit.setText(prefs.getString(KEY_CONTACT, ""));
		// 0 when nothing was ever saved, which hides the timestamp line below.
		long updateAt = prefs.getLong(KEY_UPDATE_AT, 0);
		TextView updateAtText = (TextView) findViewById(R.id.umeng_fb_contact_update_at);
		if (updateAt > 0) {
			// Date and time use the device's own formats, joined by a space, and become the
			// argument of the string resource.
			String time = DateFormat.getDateFormat(this).format(new Date(updateAt)) + " "
					+ DateFormat.getTimeFormat(this).format(new Date(updateAt));
			updateAtText.setText(getString(R.string.umeng_fb_contact_update_at, time));
			updateAtText.setVisibility(View.VISIBLE);
		} else {
			updateAtText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.umeng_fb_back:
			finish();
			break;
		case R.id.umeng_fb_save:
			// commit writes synchronously, so the next opening of this screen reads the new value.
			// An empty field is stored as an empty string and still stamps the time.
			prefs.edit().putString(KEY_CONTACT, contactInfoEdit.getEditableText().toString().trim())
					.putLong(KEY_UPDATE_AT, System.currentTimeMillis()).commit();
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputManager != null) {
				// Closes the keyboard opened for the field, using its window token, before the
				// screen finishes.
				inputManager.hideSoftInputFromWindow(contactInfoEdit.getWindowToken(), 0);
			}
			finish();
			break;
		default:
			break;
		}
	}
}
