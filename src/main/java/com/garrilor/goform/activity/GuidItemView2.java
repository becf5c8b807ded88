/*
 * Builds the second guide page: a page background and three item images placed at reference
 * positions scaled to the screen, hidden until animated. startAnimate() runs once, guarded by
 * started, and gives each item its own animator. The animator slides the item vertically from a
 * shared center line to its placed top margin. It fades the item's background in on a schedule
 * staggered by the item's index, then fades in the foreground.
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

public class GuidItemView2 extends FrameLayout implements IGuideItemView {
	static final int[] itembg = {
		R.drawable.icon_guid_item2_bg1,
		R.drawable.icon_guid_item2_bg2,
		R.drawable.icon_guid_item2_bg3,
	};
	static final int[] itemsrc = {
		R.drawable.icon_guid_item2_src1,
		R.drawable.icon_guid_item2_src2,
		R.drawable.icon_guid_item2_src3,
	};
	static final int[][] positions = {
		{352, 170}, 	
		{130, 370},
		{414, 533},
	};
	/**
	 * Reference y of the line the items move from, scaled through getPositionY.
	 */
	static int sCenterY = 800;
	
	int screenW, screenH;
	List<ImageView> views;
	
	boolean started = false;
	
	public GuidItemView2(Context context) {
		super(context);
		init();
	}

	public GuidItemView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GuidItemView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		this.setBackgroundResource(R.drawable.guide_page2);
		views = new ArrayList<ImageView>();
		screenW = this.getResources().getDisplayMetrics().widthPixels;
		screenH = this.getResources().getDisplayMetrics().heightPixels;
		
		for(int i = 0; i < itembg.length; i ++) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 
					FrameLayout.LayoutParams.WRAP_CONTENT);
			ImageView image = new ImageView(getContext());
			image.setBackgroundResource(itembg[i]);
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			image.setImageResource(itemsrc[i]);
			// The horizontal margin is final here; the animation changes only topMargin.
			lp.leftMargin = getPositionX(positions[i][0]);
			lp.topMargin = getPositionY(positions[i][1]);
			image.setVisibility(View.INVISIBLE);
			this.addView(image, lp);
			views.add(image);
		}
	}
	
	/**
	 * 根据屏幕的宽度进行缩放
	 */
	private int getPositionX (int referX) {
		// Multiplies before dividing so the integer ratio screenW * referX / WIDTH is not
		// truncated to zero.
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
		if (!started) {
			started = true;
			for(int i = 0; i < views.size(); i ++) {
				final ImageView image = views.get(i);
				// Copied into a final local so the update listener can use it for the fade
				// stagger.
				final int index = i;
				final FrameLayout.LayoutParams lp = (LayoutParams) image.getLayoutParams();
				final int targetY = lp.topMargin;
				int centerY = getPositionY(sCenterY);
				Drawable bg = image.getBackground();
				final int startY = centerY - (bg.getIntrinsicHeight()/2);
				
				// Starting at 0.5 means the first frame already puts the item halfway, so startY
				// 600 and targetY 200 give topMargin 400.
				ValueAnimator anim = ValueAnimator.ofFloat(0.5f, 2);
				anim.setDuration(2000);
				anim.addListener(new Animator.AnimatorListener() {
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
						// Forces both layers to 255 at the end, since the last update frame need
						// not hit value 2 exactly.
						Drawable bg = image.getBackground();
						Drawable src = image.getDrawable();
						bg.setAlpha(255);
						src.setAlpha(255);
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {}
					
					@Override
					public void onAnimationCancel(Animator animation) {}
				});
				anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float value = ((Float)animation.getAnimatedValue()).floatValue();
						float v = value > 1 ? 1 : value;
						
						float sizeY = (targetY - startY) * v;
						lp.topMargin = (int) (startY + sizeY);
						image.setLayoutParams(lp);
						
						// Staggers the background fade by index, with offsets 0.5, 0.75 and 1.0,
						// so at value 1.5 item 0 has alpha 255, item 1 has 191 and item 2 has 127.
						float alphaOffset = 0.5f + (index) * 0.25f;
						if (value >= alphaOffset) {
							int alpha = (int) ((value - alphaOffset) * 255);
							Drawable bg = image.getBackground();
							alpha = alpha > 255 ? 255 : alpha;
							bg.setAlpha(alpha);
						}
						
						// The foreground fades in only from value 1, reaching 255 at value 2.
						if (value >= 1) {
							int alpha = (int) ((value - 1) * 255);
							Drawable src = image.getDrawable();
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
	
	
}
