/*
 * A base screen that shows content in a sliding panel over a blurred bitmap background. A subclass
 * sets the bitmap with setTargetBlurBitmap before calling super.onCreate; its later setContentView
 * calls are redirected into the container of the base layout. The panel slides in after creation.
 * Closing, by the button or the back key, slides the panel out, fades the blur and finishes when
 * the slide ends. The bitmap is recycled here when it is replaced or when the screen is destroyed.
 */
package com.garrilor.goform.process;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garrilor.goform.BaseActivity;
import com.garrilor.goform.R;
import com.garrilor.goform.common.LxImageUtils;

public class ProcessBlurActivity extends BaseActivity{
	
	static final String TAG = "ProcessBlurActivity";
	
	protected View mAnimateLayout;
	protected RelativeLayout mBlurLayout;
	protected FrameLayout mContainerLayout;
	protected Button mCloseBtn;
	Bitmap mBlurBitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// super.setContentView installs the base layout, because this class's own overrides put
		// views into the container instead.
		super.setContentView(R.layout.activity_process_blur);
		mBlurLayout = (RelativeLayout)findViewById(R.id.blur_layout);
		mAnimateLayout = findViewById(R.id.animate_layout);
		mContainerLayout = (FrameLayout)findViewById(R.id.container_layout);
		mCloseBtn = (Button)findViewById(R.id.material_close);
		
		mCloseBtn.setOnClickListener(onCloseListener);
		
		// mBlurBitmap must be set before this runs; a recycled bitmap is skipped.
		if(mBlurBitmap != null && !mBlurBitmap.isRecycled()){
			mBlurLayout.setBackgroundDrawable(new BitmapDrawable(mBlurBitmap));
		}
	}
	
	@Override
	public void setContentView(int layoutResID) {
		setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
	}
	@Override
	public void setContentView(View view) {
		setContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// onCreate must have run first: mContainerLayout is null until the base layout is
		// installed.
		mContainerLayout.addView(view, params);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mBlurBitmap != null && !mBlurBitmap.isRecycled()){
			mBlurBitmap.recycle();
		}
		mBlurBitmap = null;
	}
	
	@Override
	public void onBackPressed() {
		// Back runs the same closing animation instead of finishing at once.
		onCloseListener.onClick(mCloseBtn);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// The slide-in starts here, after onCreate, when the subclass has already added its
		// content.
		super.onPostCreate(savedInstanceState);
		//pop动画 
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
		mAnimateLayout.startAnimation(anim);
		
	}
	
	private View.OnClickListener onCloseListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Animation anim = AnimationUtils.loadAnimation(ProcessBlurActivity.this, R.anim.slide_out_to_bottom);
			// fillAfter keeps the panel at its end position, so it doesn't jump back before finish
			// runs.
			anim.setFillAfter(true);
			anim.setDuration(300);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					// Finishing waits for the 300 ms slide; the fade has the same duration.
					ProcessBlurActivity.this.finish();
				}
			});
			mAnimateLayout.startAnimation(anim);
			
			Animation outAnim = AnimationUtils.loadAnimation(ProcessBlurActivity.this, R.anim.fade_out);
			outAnim.setFillAfter(true);
			outAnim.setDuration(300);
			outAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					mBlurLayout.setVisibility(View.INVISIBLE);
				}
			});
			mBlurLayout.startAnimation(outAnim);
		}
	};
	
	public void setTargetBlurBitmap(Bitmap bm){
		// Passing the current bitmap again keeps it; a different bitmap recycles the previous one
		// first, so callers must not use a bitmap after replacing it.
		if(mBlurBitmap != bm){
			if(mBlurBitmap != null && !mBlurBitmap.isRecycled()){
				mBlurBitmap.recycle();
				mBlurBitmap = null;
			}
		}
		mBlurBitmap = bm;
	}
	
	/**
	 * Turns on the decor view's drawing cache at low quality, blurs the cached bitmap through
	 * LxImageUtils, then turns the cache off again; the blurred copy is returned for the caller to
	 * pass along in an intent.
	 */
	public static Bitmap getDrawingCacheFromActivity(Activity activity){
		View rootView = activity.getWindow().getDecorView();
		rootView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
		rootView.setDrawingCacheEnabled(true);
		Bitmap bitmap = LxImageUtils.FastBlur.doBlurWithScale(rootView.getDrawingCache(true),
				80,true,8.0f);
		rootView.setDrawingCacheEnabled(false);
		
		return bitmap;
	}
}
