/*
 * Shows a row of three cyclic wheels for year (1800 to 2100), month and day, and keeps the date in
 * year, a zero-based month, and day. The fields change only when a wheel stops scrolling. At that
 * point onScrollingFinished reads the shown number from the adapter and stores it. It rebuilds the
 * day wheel after a year or month change and then notifies the listener. init moves the wheels in
 * code and resizes the day wheel through the same updateDateView path.
 */
package com.garrilor.goform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.garrilor.goform.R;
import com.garrilor.goform.widget.wheel.NumericWheelAdapter;
import com.garrilor.goform.widget.wheel.OnWheelChangedListener;
import com.garrilor.goform.widget.wheel.OnWheelScrollListener;
import com.garrilor.goform.widget.wheel.WheelView;
import com.garrilor.goform.widget.wheel.WheelViewAdapter;

import java.util.Calendar;

public class DatePickerView extends LinearLayout implements
		OnWheelChangedListener, OnWheelScrollListener {

	/**
	 * All three wheels share this view as listener, so these ids are how onScrollingFinished tells
	 * them apart.
	 */
	protected static final int ID_YEAR = 1001;
	protected static final int ID_MONTH = 1002;
	protected static final int ID_DAY = 1003;

	protected static final int MIN_YEAR = 1800;
	protected static final int MAX_YEAR = 2100;

	protected WheelView mYearView;
	protected WheelView mMonthView;
	protected WheelView mDayView;

	protected int year;
	protected int month;
	protected int day;

	protected OnDateChangedListener mDateChangelistener;

	public DatePickerView(Context context) {
		super(context);
		initViewGroups();
	}

	public DatePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViewGroups();
	}

	public void setOnDateChengedListener(OnDateChangedListener l) {
		mDateChangelistener = l;
	}

	private void initViewGroups() {
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		// The year item index is the offset from MIN_YEAR, e.g. year 1900 is item 100.
		mYearView = getWheelView(ID_YEAR, new NumericWheelAdapter(getContext(),
				MIN_YEAR, MAX_YEAR), year - MIN_YEAR, getResources().getString(R.string.year));
		// The wheel shows 1 to 12 while month holds 0 to 11, so the item index equals month
		// directly.
		mMonthView = getWheelView(ID_MONTH, new NumericWheelAdapter(getContext(), 1,
				12), month, getResources().getString(R.string.month));
		// The day wheel starts with the length of the current month; updateDateView resizes it
		// when the year or month changes, or init sets a date.
		mDayView = getWheelView(ID_DAY, new NumericWheelAdapter(getContext(), 1,
				c.getActualMaximum(Calendar.DATE)), day - 1, getResources().getString(R.string.day));

		// Width 0 lets weights split the row: the year wheel gets 1.5 shares against 1.0 each for
		// month and day.
		LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		lp.weight = 1.5f;

		addView(mYearView, lp);

		lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		lp.weight = 1.0f;
		addView(mMonthView, lp);
		addView(mDayView, lp);
	}

	private WheelView getWheelView(int id, WheelViewAdapter adapter,
			int current, String unit) {
		WheelView wv = new WheelView(getContext());
		wv.setId(id);
		wv.setViewAdapter(adapter);
		wv.setCurrentItem(current);
		wv.setCyclic(true);
		wv.addChangingListener(this);
		wv.addScrollingListener(this);
		wv.setInterpolator(new DecelerateInterpolator());
		wv.setUnit(unit);
		return wv;
	}

	/**
	 * Moves the wheels and sizes the day wheel to the given month.
	 */
	public void init(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;

		mYearView.setCurrentItem(year - MIN_YEAR);
		mMonthView.setCurrentItem(month);
		updateDateView();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {

	}

	private void updateDateView() {
		// day must be clamped before Calendar.set, because a lenient Calendar rolls day 31 of a
		// 30-day month into the next month, whose length getActualMaximum would then report.
		adjustMaxDay();
		
		Calendar c = Calendar.getInstance();
		c.set(year, month, day);
		int max = c.getActualMaximum(Calendar.DATE);
		
		NumericWheelAdapter adapter = new NumericWheelAdapter(getContext(), 1,
				max);
		mDayView.setViewAdapter(adapter);
		mDayView.setCurrentItem(day - 1);
	}

	/**
	 * Fixing the day to 1 avoids any rollover; e.g. February 1900 has 28 days, so a day of 30
	 * becomes 28.
	 */
	private int adjustMaxDay() {
		Calendar c = Calendar.getInstance();
		c.set(year, month, 1);
		int max = c.getActualMaximum(Calendar.DATE);
		if (day > max) {
			day = max;
		}
		return max;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDate() {
		return day;
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {

	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		// Values are parsed from the adapter text rather than taken from pos. For the year wheel
		// this gives pos + 1800, and for the month wheel the text minus one gives the zero-based
		// month.
		int pos = wheel.getCurrentItem();
		switch (wheel.getId()) {
		case ID_YEAR:
			year = Integer.valueOf(((NumericWheelAdapter) wheel
					.getViewAdapter()).getItemText(pos).toString());
			updateDateView();
			break;
		case ID_MONTH:
			month = Integer
					.valueOf(
							((NumericWheelAdapter) wheel.getViewAdapter())
									.getItemText(pos).toString()) - 1;
			updateDateView();
			break;
		// A day change needs no rebuild, since the month's length stays the same.
		case ID_DAY:
			day = Integer.valueOf(((NumericWheelAdapter) wheel.getViewAdapter())
					.getItemText(pos).toString());
			break;
		}
		
		// Fires after every finished scroll of any wheel, with month in 0 to 11.
		if (mDateChangelistener != null)
		{
			mDateChangelistener.onChanged(year, month, day);
		}
	}

	public void release() {

	}

	/**
	 * 隐藏年的选择器
	 */
	public void ignorYear() {
		// GONE takes the year wheel out of the row so month and day share its width; the year
		// field keeps its value.
		mYearView.setVisibility(View.GONE);
	}

	/*
	 * 显示年选择器
	 */
	public void showYear() {
		mYearView.setVisibility(View.VISIBLE);
	}

	public interface OnDateChangedListener {
		/*
		 * month: 0~11
		 */
		public void onChanged(int year, int month, int date);
	}

}
