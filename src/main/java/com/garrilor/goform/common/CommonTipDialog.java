/*
 * Shows a small tip bubble anchored at a screen point given in pixels. onCreate splits the display
 * into three columns and two rows, where the top row covers the upper two thirds of the height. It
 * picks one of six layouts for the cell that holds (x, y), pads that layout's root so the bubble
 * lines up with the point, and then sets the tip text. The context must be an Activity, because
 * its window manager supplies the display density used for the bottom offsets.
 */
package com.garrilor.goform.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrilor.goform.R;

public class CommonTipDialog extends Dialog {

	Context context;
	
	String strTip;
	/**
	 * Screen coordinates in pixels, compared against the default display's width and height.
	 */
	int x, y;
	

	public CommonTipDialog(Context context, String strTip, int x, int y) {
		super(context, R.style.tipDialog);
		this.context = context;
		this.strTip = strTip;
		this.x = x;
		this.y = y;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics displayMetrics = new DisplayMetrics();
	
		// A context that is not an Activity makes this cast throw a ClassCastException.
		Activity act = (Activity)context;
		act.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		
		int type = 0; // = 0, 1, 2, 3, 4, 5 分别为左上、中上、右上、左下、中下、右下
		// Example: on a 1080x1920 display, the point (500, 1500) has x between 360 and 720 and y
		// above 1280, so type becomes 4 (center bottom). A point with x exactly 360 or 720 falls
		// in the middle column.
		if(x < width / 3) { // 左边
			if(y <= height * 2 / 3) { // 上
				type = 0;
			} else { // 下
				type = 3;
			}
		} else if(x >= width / 3 && x <= width * 2 / 3){ // 中
			if(y <= height * 2 / 3) { // 上
				type = 1;
			} else { // 下
				type = 4;
			}
		} else { // 右
			if(y <= height * 2 / 3) { // 上
				type = 2;
			} else { // 下
				type = 5;
			}
		}
		
		LinearLayout rootlayout;
		switch (type) {
		case 0:
			// Type 0 adds no padding, so the bubble sits wherever this layout places it by itself.
			setContentView(R.layout.dialog_tip_right_top);
			break;
		case 1:
			setContentView(R.layout.dialog_tip_center_top);
			rootlayout = (LinearLayout)findViewById(R.id.layout_root);
			// left is the point's offset from the horizontal center. A positive offset pads the
			// left side to push the bubble right; a negative one pads the right by its size.
			// Example: width 1080 and x 400 give -140, so the right padding is 140.
			int left = x - width / 2;
			if(left > 0)
				rootlayout.setPadding(left, 0, 0, 0);
			else
				rootlayout.setPadding(0, 0, -left,0);
			break;
		case 2:
			setContentView(R.layout.dialog_tip_left_top);
			
			// The roots of cases 2, 3 and 5 are FrameLayouts, while those of cases 1 and 4 are
			// LinearLayouts, so each cast has to match the root type of its layout. The variables
			// declared in one case share the switch scope and are reassigned in later cases.
			FrameLayout layout = (FrameLayout)findViewById(R.id.layout_root);
			// The right padding equals the distance from the point to the right edge, which puts
			// the layout's right edge at x.
			int right = width - x;
			layout.setPadding(0, 0, right,0);
			break;
		case 3:
			setContentView(R.layout.dialog_tip_right_bottom);
			
			layout = (FrameLayout)findViewById(R.id.layout_root);
			// The bottom padding is the distance from the point to the bottom edge, minus 100dp.
			// Example: height 1920, y 1500 and density 2 give 1920 - 1500 - 200 = 220 pixels.
			int bottom = (int)(height - y - 100 * displayMetrics.density);
			layout.setPadding(0, 0, 0, bottom);
			break;
		case 4:
			setContentView(R.layout.dialog_tip_center_bottom);
			rootlayout = (LinearLayout)findViewById(R.id.layout_root);
			left = x - width / 2;
			bottom = (int)(height - y - 100 * displayMetrics.density);
			if(left > 0)
				rootlayout.setPadding(left, 0, 0, bottom);
			else
				rootlayout.setPadding(0, 0, -left, bottom);
			break;
		case 5:
			setContentView(R.layout.dialog_tip_left_bottom);
			layout = (FrameLayout)findViewById(R.id.layout_root);
			bottom = (int)(height - y - 100 * displayMetrics.density);
			right = width - x;
			layout.setPadding(0, 0, right, bottom);
			break;
		}
		
		// Every one of the six layouts must contain a TextView with this id, or this line throws.
		TextView text = (TextView)findViewById(R.id.text);
		text.setText(strTip);
		
	}

}
