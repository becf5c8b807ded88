/*
 * Bottom-anchored share menu dialog that spans the screen width; all six share entries report to
 * one click listener supplied by the caller. The dialog closes on the cancel button, on a tap
 * outside it, or on a tap released above the pop_layout area. Each show waits 100 ms, then
 * captures the owning activity's window. It blurs the bottom strip of that capture, as tall as the
 * menu, and sets it as the menu's background so the menu appears to blur what lies behind it.
 * hideWeixinPyq can be called after construction to remove one entry.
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

import com.garrilor.goform.R;
import com.garrilor.goform.common.LxImageUtils;

public class ShareWindow extends Dialog{

	private Button btn_cancel;
	private View mMenuView;
	
	/**
	 * The owning activity, whose decor view is captured for the blurred background.
	 */
	private Activity mContext;
	
	/**
	 * All six entries share one listener, so the caller can tell them apart only by the clicked
	 * view, such as its id.
	 */
	public ShareWindow(Activity context,View.OnClickListener itemsOnClick) {
        super(context,R.style.PopMenuAnim);
        mContext = context;
        
        LayoutInflater inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.share_window, null);
        View v = mMenuView.findViewById(R.id.share_service_mail);
        v.setOnClickListener(itemsOnClick);
        v = mMenuView.findViewById(R.id.share_local_app);
        v.setOnClickListener(itemsOnClick);
        v = mMenuView.findViewById(R.id.share_tencent_weibo);
        v.setOnClickListener(itemsOnClick);
        v = mMenuView.findViewById(R.id.share_weixin);
        v.setOnClickListener(itemsOnClick);
        v = mMenuView.findViewById(R.id.share_sina_weibo);
        v.setOnClickListener(itemsOnClick);
        v = mMenuView.findViewById(R.id.share_weixin_pyq);
        v.setOnClickListener(itemsOnClick);
        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
        //取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	ShareWindow.this.dismiss();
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
				// pop_layout's top is in mMenuView coordinates, the same space as event.getY(), so
				// a y below it means the touch landed in the area above the menu.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						ShareWindow.this.dismiss();
					}
				}				
				// Returning true consumes every touch, including ACTION_DOWN, so the matching
				// ACTION_UP is still delivered to this listener.
				return true;
			}
        });
        Window window = getWindow();
        // Changing the attributes before the dialog is shown places the window at the bottom when
        // it appears.
        window.getAttributes().gravity=Gravity.BOTTOM;
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
	}
	
	/**
	 * Same wiring as the two-argument constructor, but it inflates the share_window2 layout.
	 */
	public ShareWindow(Activity context,View.OnClickListener itemsOnClick,int type) {
        super(context,R.style.PopMenuAnim);
        mContext = context;
        
        LayoutInflater inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.share_window2, null);
        View v = mMenuView.findViewById(R.id.share_service_mail);
        v.setOnClickListener(itemsOnClick);
        v = mMenuView.findViewById(R.id.share_local_app);
        v.setOnClickListener(itemsOnClick);
        v = mMenuView.findViewById(R.id.share_tencent_weibo);
        v.setOnClickListener(itemsOnClick);
        v = mMenuView.findViewById(R.id.share_weixin);
        v.setOnClickListener(itemsOnClick);
        v = mMenuView.findViewById(R.id.share_sina_weibo);
        v.setOnClickListener(itemsOnClick);
        v = mMenuView.findViewById(R.id.share_weixin_pyq);
        v.setOnClickListener(itemsOnClick);
        
        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
        //取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	ShareWindow.this.dismiss();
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
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						ShareWindow.this.dismiss();
					}
				}				
				return true;
			}
        });
        Window window = getWindow();
        window.getAttributes().gravity=Gravity.BOTTOM;
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
	}
	
	/**
	 * Both lookups are null-checked, so the call works with either layout. INVISIBLE keeps
	 * share_temp's space in the layout, while GONE removes the entry's space entirely.
	 */
	public void hideWeixinPyq(){
		View v = mMenuView.findViewById(R.id.share_weixin_pyq);
		if(v != null)
			v.setVisibility(View.GONE);
		v = mMenuView.findViewById(R.id.share_temp);
		if(v != null)
			v.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Keeps a PopupWindow-style call signature; placement comes from the bottom gravity set in the
	 * constructor, whatever arguments are passed.
	 */
	public void showAtLocation(View parent, int gravity, int x, int y) {
		show();
	}
	
	@Override
	public void show() {
		super.show();
		// Posting with a 100 ms delay gives the dialog time to lay out, so getHeight returns the
		// menu's measured height rather than 0.
		mMenuView.postDelayed(new Runnable() {
			@Override
			public void run() {
				int height = mMenuView.getHeight();
				View view = mContext.getWindow().getDecorView();
				view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
				view.setDrawingCacheEnabled(true);
				Bitmap bm = view.getDrawingCache();
				// 模糊屏幕底部弹出窗体高度的区域作为背景
				Bitmap blurred = LxImageUtils.FastBlur.doBlurWithScale(bm,30, 0,bm.getHeight()-height,bm.getWidth(),bm.getHeight(),2);
				mMenuView.setBackgroundDrawable(new BitmapDrawable(blurred));
				// Turning the drawing cache back off lets the decor view drop its cached bitmap.
				view.setDrawingCacheEnabled(false);
			}
		}, 100);
	}
}
