/*
 * Shows a full-screen guide page with two image items, each placed by scaling a position on a
 * 720x1280 reference layout to the real screen size. init creates the items hidden and stores them
 * in views. The first call to startAnimate animates both items at once by changing each view's own
 * topMargin on every frame. The first item drops in from the top with a small bounce while it
 * fades in, and the second grows and rises into place. The started flag makes every later call do
 * nothing.
 */
package com.garrilor.goform.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garrilor.goform.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class GuidItemView3 extends FrameLayout implements IGuideItemView{
	
	/**
	 * itembg and positions are parallel arrays: row i of positions holds the reference x,y for the
	 * drawable at index i. The loop in init runs to itembg.length, so both arrays must keep the
	 * same length.
	 */
	final static int[] itembg = new int[]{R.drawable.icon_guid_item3_bg1, R.drawable.icon_guid_item3_bg2};
	final static int[][] positions = new int[][]{{108, 327}, {148, 270}};
	
	/**
	 * Read once in init from the display metrics and used by both coordinate helpers.
	 */
	int screenW ,screenH;

	List<ImageView> views;
	boolean started = false;
	
	public GuidItemView3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public GuidItemView3(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GuidItemView3(Context context) {
		super(context);
		init();
	}

	private void init(){
		setBackgroundResource(R.drawable.guide_page3);
		views = new ArrayList<ImageView>();
		screenW = getResources().getDisplayMetrics().widthPixels;
		screenH = getResources().getDisplayMetrics().heightPixels;
		for(int i = 0; i < itembg.length; i++ ){
			LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			image.setImageResource(itembg[i]);
			// Example on a 1080x1920 screen: item 0 at reference (108,327) gets leftMargin
			// 1080*108/720 = 162 and topMargin 1920*327/1280 = 490 (490.5 truncated).
			lp.leftMargin = getPositionX(positions[i][0]);
			lp.topMargin = getPositionY(positions[i][1]);
			// Kept GONE until the matching animator's start listener makes it VISIBLE.
			image.setVisibility(GONE);
			addView(image, lp);
			views.add(image);
		}
		
	}
	
	/**
	 * Multiplies before dividing so integer division loses no scale. On a 720-wide screen the
	 * reference value comes back unchanged.
	 */
	private int getPositionX(int referX){
		return screenW * referX / IGuideItemView.WIDTH;
	}
	
	private int getPositionY(int referY){
		return screenH * referY / IGuideItemView.HEIGHT;
	}

	@Override
	public void startAnimate() {
		if(started == false){
			started = true;
			for(int i = 0; i < views.size(); i++) {
				final ImageView image = views.get(i);
				final int index = i;
				// lp is the object the view already holds, so changing topMargin and passing it
				// back to setLayoutParams triggers a new layout at the new position.
				final LayoutParams lp = (LayoutParams) image.getLayoutParams();
				final int targetY = getPositionY(positions[i][1]);
				if(index == 0 ){ // 放下入上弹一次
					ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
					// With OvershootInterpolator(2f) the animated value goes past 1 near the end
					// before it settles at 1.
					anim.setInterpolator(new OvershootInterpolator(2f));
					anim.setDuration(1000);
					anim.addListener(new Animator.AnimatorListener() {
						
						@Override
						public void onAnimationStart(Animator animation) {
							image.setVisibility(VISIBLE);
							// Resets to the top and to full transparency before the first frame,
							// so the drop always starts from margin 0.
							lp.topMargin = 0;
							image.setLayoutParams(lp);
							Drawable src = image.getDrawable();
							src.setAlpha(0);
						}
						
						@Override
						public void onAnimationRepeat(Animator animation) {
						}
						
						@Override
						public void onAnimationEnd(Animator animation) {
						}
						
						@Override
						public void onAnimationCancel(Animator animation) {
						}
					});
					anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						
						@SuppressLint("NewApi")
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float value = (Float) animation.getAnimatedValue();
							if(value > 1){
								// Folds overshoot back below 1, so the item bounces upward instead
								// of passing its target. Example: target 490 and raw value 1.1
								// become 0.9, which gives topMargin 441.
								value = 2 - value;
							}
							lp.topMargin = (int) (targetY * value);
							image.setLayoutParams(lp);
							Drawable src = image.getDrawable();
							// Alpha follows the folded value from 0 to 255 and dips a little
							// during the bounce, for example 0.9 gives 229.
							int alpha = (int) (255 * value);
							if(alpha > 255){
								alpha = 255;
							}
							src.setAlpha(alpha);
						}
					});
					anim.start();
				}else if(index == 1){ // 弹出
					final int end = targetY;
					// Starts below the target by a scaled reference offset of 70. On a 1280-tall
					// screen, end is 270 and start is 340.
					final int start = end + getPositionY(70);
					ValueAnimator anim = ValueAnimator.ofFloat(0.8f, 1);
					anim.setDuration(1000);
					anim.addListener(new Animator.AnimatorListener() {
						
						@Override
						public void onAnimationStart(Animator animation) {
							image.setVisibility(VISIBLE);
							// Scale 0 hides the item until the first update jumps it to 0.8.
							image.setScaleX(0);
							image.setScaleY(0);
						}
						
						@Override
						public void onAnimationRepeat(Animator animation) {
						}
						
						@Override
						public void onAnimationEnd(Animator animation) {
						}
						
						@Override
						public void onAnimationCancel(Animator animation) {
						}
					});
					anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						
						@SuppressLint("NewApi")
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float value = (Float) animation.getAnimatedValue();
							image.setScaleX(value);
							image.setScaleY(value);
							// Maps the value range 0.8..1 to progress 0..1 and moves topMargin
							// from start to end. Example: value 0.9 gives progress 0.5, so
							// topMargin is 305 on a 1280-tall screen.
							lp.topMargin = start + (int) ((end - start) * (value - 0.8f) / (1 - 0.8f));
							image.setLayoutParams(lp);
						}
					});
					anim.start();
				}
			}
		}
		
	}

	@Override
	public View getView() {
		return this;
	}

}
