/*
 * Bottom-anchored tip dialog that spans the screen width and shows one text and a cancel button. A
 * tap on cancel, a tap outside the dialog, or a tap released above pop_layout closes it.
 * setTipText sets the message. Each show waits 100 ms, then blurs the bottom strip of the owning
 * activity's window, as tall as the panel, and uses it as the panel's background.
 */
package com.garrilor.goform.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garrilor.goform.R;
import com.garrilor.goform.common.LxImageUtils;

public class TextTipWindow extends Dialog {

	private Button btn_cancel;
	private View mMenuView;
	
	/**
	 * The owning activity, whose decor view is captured in show for the blurred background.
	 */
	private Activity mContext;
	
	public TextTipWindow(Activity context) {
        super(context,R.style.PopMenuAnim);
        mContext = context;
        
        LayoutInflater inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.text_tip_window, null);
        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
        //取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	TextTipWindow.this.dismiss();
            }
        });
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        ViewGroup.LayoutParams lp = mMenuView.getLayoutParams();
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        mMenuView.setLayoutParams(lp);
        //点击弹出窗体上方区域时关闭
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// pop_layout's top and event.getY() are both in mMenuView coordinates, so a y
				// above that top lies in the empty area over the panel.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						TextTipWindow.this.dismiss();
					}
				}				
				// Consuming ACTION_DOWN keeps the following ACTION_UP coming to this listener.
				return true;
			}
        });
        Window window = getWindow();
        window.getAttributes().gravity=Gravity.BOTTOM;
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
	}

	/**
	 * Can be called before or after show, since the text view is looked up on each call.
	 */
	public void setTipText(String tip){
		if(mMenuView != null){
			TextView text_tip = (TextView) mMenuView.findViewById(R.id.text_tip);
			text_tip.setText(tip);
		}
	}
	
	@Override
	public void show() {
		super.show();
		// The delay lets layout finish, so getHeight returns the panel's real height instead of 0.
		mMenuView.postDelayed(new Runnable() {
			@Override
			public void run() {
				int height = mMenuView.getHeight();
				View view = mContext.getWindow().getDecorView();
				view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
				view.setDrawingCacheEnabled(true);

				Bitmap bm = view.getDrawingCache();

				// 模糊屏幕底部弹出窗体高度的区域作为背景
				Bitmap blurred = LxImageUtils.FastBlur.doBlurWithScale(
						bm, 30, 0, bm.getHeight() - height, bm.getWidth(), bm
								.getHeight(), 2);
				mMenuView.setBackgroundDrawable(new BitmapDrawable(blurred));
				// Releases the decor view's drawing cache once the blurred copy has been taken.
				view.setDrawingCacheEnabled(false);
			}
		}, 100);
	}
}
