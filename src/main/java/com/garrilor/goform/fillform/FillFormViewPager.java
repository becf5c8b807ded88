/*
 * ViewPager whose swiping can be turned off: while the flag set by forbidViewPagerScroll is true,
 * touch handling and interception both return false, so swipes neither change the page nor are
 * taken from child views.
 */
package com.garrilor.goform.fillform;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FillFormViewPager extends ViewPager {

	/**
	 * True blocks swiping; it starts false, so the pager swipes normally.
	 */
	private boolean scroll = false;

	public FillFormViewPager(Context context) {
		super(context);
	}

	public FillFormViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void forbidViewPagerScroll(boolean scroll) {
		this.scroll = scroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (scroll) {
			return false;
		} else {
			return super.onTouchEvent(ev);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (scroll) {
			return false;

		} else {
			return super.onInterceptTouchEvent(ev);
		}

	}
}
