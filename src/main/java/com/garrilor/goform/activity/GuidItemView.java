/*
 * Builds an animated guide page on a FrameLayout: a page background, five item images placed at
 * coordinates from a 720 by 1280 reference layout scaled to the real screen, and a phone image on
 * top. init() computes each item's final margins and hides the item. startAnimate() reads those
 * margins as targets and runs one ValueAnimator per item, sliding it out from a common center
 * point while fading in first its background and then its foreground.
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

public class GuidItemView extends FrameLayout implements IGuideItemView {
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
	 * Reference top-left corners in the WIDTH by HEIGHT frame; entry i pairs with itembg[i] and
	 * itemsrc[i], so all three arrays must keep the same length.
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
	static final int WIDTH = 720, HEIGHT = 1280;
	
	int screenW, screenH;
	List<ImageView> views;
	
	public GuidItemView(Context context) {
		super(context);
		init();
	}

	public GuidItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GuidItemView(Context context, AttributeSet attrs, int defStyle) {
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
			// Items are added before the phone image, so the phone is drawn above them.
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
		// Multiplies before dividing so integer division does not truncate the ratio to zero; a
		// 1080 pixel wide screen maps referX 45 to 1080*45/720 = 48600/720 = 67.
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
		int centerX = getPositionX(sCenterX);
		int centerY = getPositionY(sCenterY);
		for(final ImageView image : views) {
			final FrameLayout.LayoutParams lp = (LayoutParams) image.getLayoutParams();
			// Targets are captured now because the update listener overwrites lp's margins on
			// every frame.
			final int targetX = lp.leftMargin;
			final int targetY = lp.topMargin;
			Drawable bg = image.getBackground();
			// Offsets by half the background's intrinsic size so the item starts centered on the
			// scaled center point.
			final int startX = centerX - (bg.getIntrinsicWidth()/2);
			final int startY = centerY- (bg.getIntrinsicHeight()/2);
			
			// The value runs from 0 to 2: values up to 1 drive the movement and the background
			// fade, and values above 1 only finish the foreground fade.
			ValueAnimator anim = ValueAnimator.ofFloat(0, 2);
			anim.setDuration(1500);
			anim.addListener(new SimpleAnimateListener() {
				@Override
				public void onAnimationStart(Animator animation) {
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
					// Forces full opacity at the end, since no update frame is guaranteed to land
					// exactly where the formulas reach 255.
					bg.setAlpha(255);
					src.setAlpha(255);
				}
			});
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = ((Float)animation.getAnimatedValue()).floatValue();
					// Movement stops at value 1; at value 0.5 the item sits halfway, at leftMargin
					// startX + (targetX - startX) * 0.5.
					float f = value > 1 ? 1 : value;
					
					float sizeX = (targetX - startX) * f;
					float sizeY = (targetY - startY) * f;
					
					lp.leftMargin = (int) (startX + sizeX);
					lp.topMargin = (int) (startY + sizeY);
					// The same LayoutParams instance is mutated, so setLayoutParams is needed to
					// request a new layout.
					image.setLayoutParams(lp);
					
					if (value >= 0.2f && value <= 1) {
						Drawable bg = image.getBackground();
						// Below 0.2 the background stays at the alpha 0 set on start; at value 0.5
						// it becomes 127.
						bg.setAlpha((int) (255 * value));
					}
					if (value >= 0.7f) {
						Drawable src = image.getDrawable();
						// Foreground starts fading at 0.7 and is clamped: value 1.5 gives 0.8*255
						// = 204, and value 2 gives 331, clamped to 255.
						int alpha = (int) ((value - 0.7f) * 255);
						alpha = alpha > 255 ? 255 : alpha;
						src.setAlpha(alpha);
					}
				}
			});
			anim.start();
		}
	}

	@Override
	public View getView() {
		return this;
	}
	
	
	/**
	 * No-op adapter so the listeners above override only the callbacks they use.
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
