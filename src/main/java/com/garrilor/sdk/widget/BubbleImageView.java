/*
 * ImageView that tints its image while pressed or selected, using a BubbleController. It stores
 * the last image set through setImageDrawable or setImageResource as the original. The tinted copy
 * goes in through the parent's setImageDrawable, so it never replaces that stored original.
 */
package com.garrilor.sdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按下或选中时在图片上叠加蒙层的ImageView
 * 
 */
public class BubbleImageView extends ImageView implements BubbleController.BubbleTarget {

	BubbleController mController;
	Drawable drawable;

	public BubbleImageView(Context context) {
		super(context);
		init();
	}

	public BubbleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BubbleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mController = new BubbleController(getContext());
		mController.setBubbleTarget(this);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// A selected view keeps its overlay after release.
		mController.onStatePressed(pressed || isSelected());
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// Deselecting removes the overlay even while the finger is still down.
		mController.onStatePressed(selected);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		this.drawable = drawable;
	}

	@Override
	public void setImageResource(int resId) {
		// Routed through setImageDrawable so the stored original is updated too.
		setImageDrawable(getResources().getDrawable(resId));
	}

	@Override
	public Drawable[] getOriginalDrawable() {
		return new Drawable[] { drawable };
	}

	@Override
	public void setDrawable(Drawable[] drawable) {
		if (drawable != null) {
			setScaleType(getScaleType());
			super.setImageDrawable(drawable[0]);
		}
	}
}
