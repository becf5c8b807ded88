/*
 * Serves as the abstract LinearLayout base for one form question, holding the context and its
 * FormBean. Subclasses call relationTipView after they add a layout that contains icon_tip, which
 * shows a tip popup with the bean's direction text. setEchoData and getEchoData store and read
 * answers through the FilledFormDataMgr singleton. getEchoData falls back from the bean's answer
 * to the saved data and then to the user's basic data.
 */
package com.garrilor.goform.fillform.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.garrilor.goform.R;
import com.garrilor.goform.bean.FormBean;
import com.garrilor.goform.common.GoLog;
import com.garrilor.goform.common.UserBasicDataUtils;
import com.garrilor.goform.fillform.FilledFormDataMgr;
import com.garrilor.goform.widget.TextTipWindow;

/**
 * Fill form base layout class view
 * 
 */
public abstract class FillFormBaseView extends LinearLayout {

	public Context mContext;

	public FormBean mFormBean;

	TextTipWindow tipWindow;

	public FillFormBaseView(Context context, FormBean formBean) {
		super(context);

		mContext = context;
		mFormBean = formBean;

		// 子View优先获取焦点
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
	}

	/**
	 * Must run after the subclass adds its layout, because findViewById searches only this view's
	 * children; with no direction text, the icon keeps its layout visibility.
	 */
	protected void relationTipView() {
		if (mFormBean.getDirection() == null
				|| mFormBean.getDirection().isEmpty()) {
			return;
		}
		try {
			View startTip = findViewById(R.id.icon_tip);
			if (null != startTip) {
				startTip.setVisibility(View.VISIBLE);

				startTip.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tip window is created on the first tap and reused after that;
						// mContext must be an Activity for the cast.
						if (null == tipWindow)
							tipWindow = new TextTipWindow((Activity) mContext);
						tipWindow.show();
						tipWindow.setTipText(mFormBean.getDirection());
					}
				});
			}
		} catch (Exception e) {
		}
	}

	/**
	 * save echo data for the given key
	 */
	public void setEchoData(String key, String val) {

		FilledFormDataMgr.getInstance().setData(key, val);
	}

	/**
	 * get echo data: the bean's answer, then the saved data, then the user's basic data
	 */
	public String getEchoData(String key) {
		String value = null;
		if (null != mFormBean) {
			// The bean's answer is used for any key, so a non-empty answer hides both fallbacks.
			value = mFormBean.getAnswer();
			if (!TextUtils.isEmpty(value)) {
				GoLog.d(key + ":" + value);
				return value;
			}
		}
		value = FilledFormDataMgr.getInstance().getData(key);
		GoLog.d(key + ".value:" + value);
		// Only null moves on to the user data; an empty string from the data manager is returned
		// as it is.
		if (value == null) {
			UserBasicDataUtils basicDataUtils = UserBasicDataUtils
					.getInstance();
			if (basicDataUtils != null) {
				value = basicDataUtils.getUserData(key);
				GoLog.d(key + ".getUserData:" + value);
			}
		}
		return value;
	}
}
