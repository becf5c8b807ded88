/*
 * Loading dialog whose text starts as the loading string and can be replaced with setMessage. Its
 * window background is made transparent, so only the layout's own content shows.
 */
package com.garrilor.goform.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.garrilor.goform.R;

public class ProgressiveDialog extends Dialog {

	private TextView mShowtext;

	public ProgressiveDialog(Context context) {
		super(context, R.style.loading_style);
		setContentView(R.layout.progress_view);
		mShowtext = (TextView) findViewById(R.id.show_text);
		mShowtext.setText(R.string.loading);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	public ProgressiveDialog(Context context, boolean cancelable) {
		super(context, R.style.loading_style);
		setContentView(R.layout.progress_view);
		mShowtext = (TextView) findViewById(R.id.show_text);
		mShowtext.setText(R.string.loading);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// The flag only sets cancel-on-outside-touch; the one-argument constructor leaves the
		// Dialog default.
		this.setCanceledOnTouchOutside(cancelable);
	}

	public void setMessage(int resId) {
		mShowtext.setText(resId);
	}
}
