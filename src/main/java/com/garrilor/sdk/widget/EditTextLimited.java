/*
 * EditText that rejects any typed or pasted chunk containing '/', can cap its length, and reports
 * the full current text to an optional listener on every change. Filters are appended to the
 * existing filter array rather than replacing it, so the slash filter added in the constructor
 * stays in force after setMaxLength.
 */
package com.garrilor.sdk.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 自定义编辑控件，过滤'/'字符并支持输入监听
 * 
 */
public class EditTextLimited extends EditText {

	protected int max_value = Integer.MAX_VALUE;
	protected int min_value = Integer.MIN_VALUE;
	InputFilter filter = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			for (int i = start; i < end; i++) {
				// A whole insertion is dropped if any character in it is '/'. Pasting "a/b"
				// inserts nothing, while "ab" passes unchanged because returning null keeps the
				// source.
				if (!Character.isLetterOrDigit(source.charAt(i))) {
					if (source.charAt(i) == '/') {
						return "";
					}
				}
			}
			return null;
		}
	};
	private OnInputListener mInputListener = null;

	public EditTextLimited(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addFilter(filter);
	}

	public EditTextLimited(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public EditTextLimited(Context context) {
		this(context, null, android.R.attr.editTextStyle);
	}

	public void setInputLister(OnInputListener listener) {
		mInputListener = listener;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before,
			int after) {
		String t = this.getText().toString();
		// The listener receives the whole edited text, read from getText rather than from the
		// changed range.
		if (mInputListener != null) {
			mInputListener.onInputChange(t);
		}
		super.onTextChanged(text, start, before, after);
	}

	public void setMaxLength(int maxLength) {
		// Each call adds another LengthFilter, so calling it with 10 and then 5 leaves both
		// active, and the limit of 5 binds.
		addFilter(new InputFilter.LengthFilter(maxLength));
	}

	public void addFilter(InputFilter filter) {
		if (filter != null) {
			InputFilter[] oldFilter = this.getFilters();

			int length = oldFilter == null ? 0 : oldFilter.length;
			InputFilter[] filterArray = new InputFilter[length + 1];
			System.arraycopy(oldFilter, 0, filterArray, 0, oldFilter.length);
			filterArray[oldFilter.length] = filter;
			this.setFilters(filterArray);
		}
	}

	public String getValue() {
		return this.getText().toString().trim();
	}

	public static interface OnInputListener {
		public void onInputChange(String input);
	}
}
