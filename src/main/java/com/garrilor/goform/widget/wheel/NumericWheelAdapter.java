/*
 * Maps a wheel index to the number minValue + index and shows it in a single-line centred
 * TextView. A convertView is reused only when it is already a TextView. Nothing here ever notifies
 * the stored observers, since the range is fixed at construction.
 */
package com.garrilor.goform.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel items for the integers from minValue to maxValue, one centred text row each.
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	private static final int TEXT_COLOR = 0xFF333333;
	private static final int TEXT_SIZE_SP = 20;
	private static final int PADDING_DP = 8;

	private final Context context;
	private final int minValue;
	private final int maxValue;
	private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	/**
	 * The text of the item at index, or null outside 0..getItemsCount()-1.
	 */
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// Index 0 is minValue: with minValue 1990, index 5 reads 1995.
		return Integer.toString(minValue + index);
	}

	@Override
	public int getItemsCount() {
		// Both ends are included: 1 to 12 gives 12 items, and a maxValue below minValue gives 0
		// rather than a negative count.
		return Math.max(0, maxValue - minValue + 1);
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView view = getTextView(convertView);
		view.setText(getItemText(index));
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// Empty slots use the same styled TextView with no text, so they are as tall as the
		// numbers.
		TextView view = getTextView(convertView);
		view.setText("");
		return view;
	}

	private TextView getTextView(View convertView) {
		// A view of any other type is not reused; a new TextView is built.
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView view = new TextView(context);
		view.setTextColor(TEXT_COLOR);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
		view.setGravity(Gravity.CENTER);
		view.setMaxLines(1);
		// Converted from dp and rounded down: 8dp at density 2 is 16px. WheelView measures item 0
		// to get its item height, so this padding sets the row height.
		int padding = (int) (PADDING_DP * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, padding, 0, padding);
		// Items are measured and drawn without a parent; a TextView needs its layout params to re-measure.
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}
