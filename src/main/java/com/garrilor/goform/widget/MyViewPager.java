package com.garrilor.goform.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {

	/**
	 * When true, swipes neither page nor get intercepted, so child views still receive touches.
	 */
	private boolean scroll = false;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 为true时禁止滑动
	 * 
	 * @param scroll
	 */
	public void forbidViewPagerScroll(boolean scroll) {
		this.scroll = scroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		// Returning false leaves the event unconsumed, so it goes back up to parent views.
		if (scroll) {
			return false;
		}
		return super.onTouchEvent(arg0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		if (scroll) {
			return false;
		}
		return super.onInterceptTouchEvent(arg0);
	}

}
