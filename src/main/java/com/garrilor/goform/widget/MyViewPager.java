/*
 * ViewPager whose paging can be switched off. While scrollForbidden is set, it neither intercepts
 * nor handles touches, so swipes do not change pages.
 */
package com.garrilor.goform.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {

	private boolean scrollForbidden = false;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 为true时禁止滑动
	 * 
	 * @param forbidden
	 */
	public void forbidViewPagerScroll(boolean forbidden) {
		this.scrollForbidden = forbidden;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (scrollForbidden) {
			return false;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Declining interception also leaves child views free to handle the whole gesture.
		if (scrollForbidden) {
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}

}
