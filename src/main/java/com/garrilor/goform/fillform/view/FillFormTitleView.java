/*
 * Shows a read-only heading row whose text is the bean's description. The tree adapter uses it for
 * bean types that have no input of their own.
 */
package com.garrilor.goform.fillform.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrilor.goform.R;
import com.garrilor.goform.bean.FormBean;

public class FillFormTitleView extends FillFormBaseView{
	private TextView title;

	public FillFormTitleView(Context context, FormBean fBean) {
		super(context, fBean);
		init();
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.fill_form_title_view, null);
		title = (TextView) view.findViewById(R.id.fill_form_item_title);
		title.setText( mFormBean.getDiscription());
		// The row fills the parent's width and wraps its height, like the other form rows.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(view, params);
		// A transparent background lets the list background show through.
		setBackgroundColor(Color.TRANSPARENT);
	}
}
