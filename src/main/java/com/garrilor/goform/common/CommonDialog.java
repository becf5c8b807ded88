/*
 * A themed dialog whose title, message and button labels are picked in onCreate from a type code.
 * setDialogType must be called before the dialog is first shown, because onCreate reads type only
 * when the layout is built. setContentTip changes the message afterwards.
 */
package com.garrilor.goform.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import com.garrilor.goform.R;

public class CommonDialog extends Dialog {

	/**
	 * Defaults to 0, so the TYPE_EXIT texts are used when setDialogType is never called.
	 */
	private int type;
	public static final int TYPE_EXIT = 0;
	public static final int TYPE_DELETE_FAVOURITE = 1;
	public static final int TYPE_CALL_PHONE = 2;
	
	Context context;

	public CommonDialog(Context context) {
		super(context, R.style.CustomerDialog);
		this.context = context;
	}
	
	public void setDialogType(int type) {
		this.type = type;
	}
	
	/**
	 * Before onCreate has set the layout, findViewById finds no message view and the text is
	 * dropped. Call this after show(), for example to fill the blank TYPE_CALL_PHONE message.
	 */
	public void setContentTip(String tip) {
		TextView content_tip = (TextView) findViewById(R.id.content_tip);
		if(content_tip != null) {
			content_tip.setText(tip);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_dialog);
		
		TextView title = (TextView) findViewById(R.id.title);
		TextView content_tip = (TextView) findViewById(R.id.content_tip);
		Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) findViewById(R.id.btn_ok);
		
		// A type other than the three constants leaves the texts that the layout itself defines.
		switch (type) {
		case TYPE_EXIT:
			title.setText(R.string.title_tip);
			content_tip.setText(R.string.common_exit_tip);
			content_tip.setGravity(Gravity.CENTER);
			
			btn_cancel.setText(R.string.cancel);
			btn_ok.setText(R.string.ok);
			
			break;
			
		case TYPE_DELETE_FAVOURITE:
			title.setText(R.string.title_tip);
			
			content_tip.setText(R.string.cancel_favourite_list);
			content_tip.setGravity(Gravity.CENTER);
			
			btn_cancel.setText(R.string.cancel);
			btn_ok.setText(R.string.ok);
			
			break;
			
		case TYPE_CALL_PHONE:
			title.setText(R.string.title_tip);
			// Blank on purpose; the caller supplies the message later through setContentTip.
			content_tip.setText("");
			content_tip.setGravity(Gravity.CENTER);
			
			btn_cancel.setText(R.string.cancel);
			btn_ok.setText(R.string.makesure);
			
			break;
		}
	}
}
