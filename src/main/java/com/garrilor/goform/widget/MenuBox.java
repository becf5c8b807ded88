/*
 * Popup window that inflates one of two menu layouts, the noprint one when the flag is true. It
 * sizes itself to that content and sets a solid black background.
 */
package com.garrilor.goform.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.garrilor.goform.R;

public class MenuBox extends PopupWindow {

	Context context;
	private LayoutInflater inflater;

	View contentView;

	public MenuBox(Context context, boolean noprint) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		// The flag only picks the layout; sizing and background are the same for both.
		if (!noprint) {
			contentView = inflater.inflate(R.layout.pop_menu_box, null);
		} else {
			contentView = inflater.inflate(R.layout.pop_menu_box_noprint, null);
		}
		setContentView(contentView);
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.BLACK));
	}

}
