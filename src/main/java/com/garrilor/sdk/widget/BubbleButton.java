/*
 * Button whose compound drawables are swapped for tinted copies while it is pressed and restored
 * on release. Each constructor builds its own BubbleController and registers the button as its
 * target. Every pressed-state change is forwarded to the controller after the framework has
 * applied it.
 */
package com.garrilor.sdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 按下时在复合图片上叠加蒙层的按钮.
 * 
 */
public class BubbleButton extends Button implements BubbleController.BubbleTarget {

	BubbleController mController;

	public BubbleButton(Context context) {
		super(context);
		init();
	}

	public BubbleButton(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.buttonStyle);
		init();
	}

	public BubbleButton(Context context, AttributeSet attrs, int defStyle) {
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
		mController.onStatePressed(pressed);
	}

	@Override
	public Drawable[] getOriginalDrawable() {
		return getCompoundDrawables();
	}

	@Override
	public void setDrawable(Drawable[] drawable) {
		// The array follows the getCompoundDrawables order of left, top, right, bottom, so it must
		// hold four entries.
		setCompoundDrawablesWithIntrinsicBounds(drawable[0], drawable[1],
				drawable[2], drawable[3]);
	}
}
