/*
 * Lays out the same first guide page on a FrameLayout: five item images at reference positions
 * scaled by screen size, a phone image over them, and a one-shot entrance animation. init() fixes
 * each item's final margins and hides the item. startAnimate() uses those margins as targets,
 * moving each item from a shared center point while fading its background and then its foreground.
 * The started flag makes every later call do nothing.
 */
package com.garrilor.goform.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garrilor.goform.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

public class GuidItemView1 extends FrameLayout implements IGuideItemView {
	static final int[] itembg = {
		R.drawable.icon_guid_item1_bg1,
		R.drawable.icon_guid_item1_bg2,
		R.drawable.icon_guid_item1_bg3,
		R.drawable.icon_guid_item1_bg4,
		R.drawable.icon_guid_item1_bg5,
	};
	static final int[] itemsrc = {
		R.drawable.icon_guid_item1_src1,
		R.drawable.icon_guid_item1_src2,
		R.drawable.icon_guid_item1_src3,
		R.drawable.icon_guid_item1_src4,
		R.drawable.icon_guid_item1_src5,
	};
	/**
	 * Reference top-left corners scaled by getPositionX and getPositionY; entry i belongs with
	 * itembg[i] and itemsrc[i].
	 */
	static final int[][] positions = {
		{45,  465}, 	
		{83,  250},
		{291, 122},	
		{500, 250},
		{552, 465},	
	};
	static final int phoneX = 207, phoneY = 352;
	static final int sCenterX = 360, sCenterY = 530;
	
	int screenW, screenH;
	List<ImageView> views;
	
	/**
	 * Set on the first startAnimate call, so the animators run only once per instance.
	 */
	boolean started = false;
	
	public GuidItemView1(Context context) {
		super(context);
		init();
	}

	public GuidItemView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GuidItemView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		views = new ArrayList<ImageView>();
		screenW = this.getResources().getDisplayMetrics().widthPixels;
		screenH = this.getResources().getDisplayMetrics().heightPixels;
		this.setBackgroundResource(R.drawable.guide_page1);
		
		for(int i = 0; i < itembg.length; i ++) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 
					FrameLayout.LayoutParams.WRAP_CONTENT);
			ImageView image = new ImageView(getContext());
			image.setBackgroundResource(itembg[i]);
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			image.setImageResource(itemsrc[i]);
			lp.leftMargin = getPositionX(positions[i][0]);
			lp.topMargin = getPositionY(positions[i][1]);
			image.setVisibility(View.INVISIBLE);
			this.addView(image, lp);
			views.add(image);
		}
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT);
		ImageView phone = new ImageView(getContext());
		phone.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		phone.setImageResource(R.drawable.icon_guid_item1_phone);
		lp.leftMargin = getPositionX(phoneX);
		lp.topMargin = getPositionY(phoneY);
		this.addView(phone, lp);
	}
	
	/**
	 * 根据屏幕的宽度进行缩放
	 */
	private int getPositionX (int referX) {
		// Scales a reference x by screenW / WIDTH, multiplying first so the integer division keeps
		// precision; getPositionY does the same with screenH and HEIGHT.
		return screenW * referX/WIDTH;
	}
	
	/**
	 * 根据屏幕的高度进行缩放
	 */
	private int getPositionY(int referY) {
		return screenH * referY/HEIGHT;
	}
	
	@Override
	public void startAnimate() {
		// Without this guard, a second call would read the margins of an item in mid-flight as its
		// target.
		if (!started) {
			started = true;
			int centerX = getPositionX(sCenterX);
			int centerY = getPositionY(sCenterY);
			for(final ImageView image : views) {
				final FrameLayout.LayoutParams lp = (LayoutParams) image.getLayoutParams();
				final int targetX = lp.leftMargin;
				final int targetY = lp.topMargin;
				Drawable bg = image.getBackground();
				// Starts each item centered on the scaled center point, offset by half its
				// background's intrinsic size.
				final int startX = centerX - 	(bg.getIntrinsicWidth()/2);
				final int startY = centerY-		(bg.getIntrinsicHeight()/2);
				
				// The value runs from 0 to 2 over 1500 ms; movement uses only the part from 0 to
				// 1.
				ValueAnimator anim = ValueAnimator.ofFloat(0, 2);
				anim.setDuration(1500);
				anim.addListener(new SimpleAnimateListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						// Items become visible only when their animation starts, at alpha 0, so
						// they do not flash at their final spots.
						image.setVisibility(View.VISIBLE);
						Drawable bg = image.getBackground();
						Drawable src = image.getDrawable();
						bg.setAlpha(0);
						src.setAlpha(0);
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						Drawable bg = image.getBackground();
						Drawable src = image.getDrawable();
						// Restores full opacity at the end in case the last frame stopped short of
						// 255.
						bg.setAlpha(255);
						src.setAlpha(255);
					}
				});
				anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float value = ((Float)animation.getAnimatedValue()).floatValue();
						float f = value > 1 ? 1 : value;
						
						float sizeX = (targetX - startX) * f;
						float sizeY = (targetY - startY) * f;
						
						// With startX 300 and targetX 67, value 0.5 puts leftMargin at (int)(300 -
						// 233 * 0.5) = 183.
						lp.leftMargin = (int) (startX + sizeX);
						lp.topMargin = (int) (startY + sizeY);
						image.setLayoutParams(lp);
						
						if (value >= 0.2f && value <= 1) {
							Drawable bg = image.getBackground();
							// The background fades in from value 0.2 up to 1, so 0.6 gives 153;
							// above 1 it keeps the last value set.
							bg.setAlpha((int) (255 * value));
						}
						if (value >= 0.7f) {
							Drawable src = image.getDrawable();
							// The foreground starts at 0.7 and reaches the 255 clamp near value
							// 1.7.
							int alpha = (int) ((value - 0.7f) * 255);
							alpha = alpha > 255 ? 255 : alpha;
							src.setAlpha(alpha);
						}
					}
				});
				anim.start();
			}
		}
	}

	@Override
	public View getView() {
		return this;
	}
	
	
	/**
	 * Empty listener so the anonymous subclasses override only the callbacks they need.
	 */
	class SimpleAnimateListener implements Animator.AnimatorListener {
		@Override
		public void onAnimationCancel(Animator animation) {}
		@Override
		public void onAnimationEnd(Animator animation) {}
		@Override
		public void onAnimationRepeat(Animator animation) {}
		@Override
		public void onAnimationStart(Animator animation) {}
	}
}
