/*
 * ImageView that pans its drawable diagonally, driven by a linear Scroller. startAnimate moves the
 * content from right-aligned at the top to left-aligned with its bottom at the screen bottom, over
 * at least 3 seconds. computeScroll applies each step, and cancelAnimate freezes the content where
 * it is. After inflation the content already sits at the starting horizontal offset.
 */
package com.garrilor.goform.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Scroller;

public class StartImageView extends ImageView{

	Scroller mScroller;
	
	private boolean canceled = false;
	
	public StartImageView(Context context){
		super(context);
		init(context);
	}

	public StartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public StartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		mScroller = new Scroller(context,new LinearInterpolator());
	}
	
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// After cancelAnimate, no further frames are applied and the last offset stays.
		if(canceled){
			return;
		}
		if (mScroller.computeScrollOffset()) {
			int currentX = mScroller.getCurrX();
			int currentY = mScroller.getCurrY();

			// The Scroller's values are content offsets, and scrollTo moves content the opposite
			// way, so they are negated.
			scrollTo(-currentX, -currentY);
			invalidate();
		} 
	}
	
	/**
	 * Places the content at startAnimate's starting x, so the first animation frame does not jump.
	 */
	private void init(){
		Drawable drawable = getDrawable();
		int width = drawable.getIntrinsicWidth();
		int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		scrollTo(-(screenWidth-width), 0);
	}

	public void cancelAnimate(){
		canceled = true;
		mScroller.abortAnimation();
	}
	
	public void startAnimate(){
		canceled = false;
		Drawable drawable = getDrawable();
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		int startX = screenWidth-width;
		int startY = 0;
		int endX = 0;
		int endY = screenHeight - height; 
		int move = -startX;
		// Example: a 1080-pixel screen and a 1500-pixel drawable give startX -420 and move 420,
		// and 420/61.25*1000 is 6857 ms. A drawable no wider than the screen makes move 0 or
		// negative, which yields the 3000 ms floor.
		int duration =Math.max((int)(((float) move / 61.25f) * 1000) , 3000);
		scrollTo(-startX, startY);
		// dy equals endY because startY is 0, so y runs from 0 to screenHeight-height while x runs
		// from startX to 0.
		mScroller.startScroll(startX, startY, endX-startX, endY+startY, duration);
		invalidate();
	}
	
}
