/*
 * Shows a DatePickerView in a dialog and reports the chosen date to a caller-supplied listener
 * only when OK is pressed. The dialog registers itself as the picker's listener and copies each
 * reported date into its year, month and day fields. As a result, OK delivers the last date the
 * picker reported rather than reading the wheels. Cancel closes without notifying, and month is
 * zero-based as in Calendar.
 */
package com.garrilor.goform.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.garrilor.goform.R;

import java.util.Calendar;

public class CustomDatePickerDialog extends Dialog implements
		android.view.View.OnClickListener, DatePickerView.OnDateChangedListener {

	private DatePickerView mDatePicker;
	private DatePickerView.OnDateChangedListener mDateListener;

	int year;
	int month;
	int day;

	public CustomDatePickerDialog(Context context) {
		super(context, R.style.CustomerDialog);
		setContentView(R.layout.fill_form_datepicker_dialog);
		
		View cancel = findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(this);

		View ok = findViewById(R.id.btn_ok);
		ok.setOnClickListener(this);

		mDatePicker = (DatePickerView) findViewById(R.id.date_picker);
		// Without this registration, year, month and day would stay at the init values, and OK
		// would ignore any wheel scrolling.
		mDatePicker.setOnDateChengedListener(this);
		
		Calendar calendar = Calendar.getInstance();
		// Starts from today's date; a later init call replaces both the fields and the wheel
		// positions.
		init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	public void setOnDateChangedListener(DatePickerView.OnDateChangedListener listener) {
		mDateListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			dismiss();
			break;
		case R.id.btn_ok:
			if (mDateListener != null) {
				mDateListener.onChanged(year, month, day);
			}
			dismiss();
			break;
		default:
			break;
		}
	}

	public void init(int year,int month,int day) {
		this.year = year;
		this.month = month;
		this.day = day;
		
		mDatePicker.init(year,month,day);
	}
	
	@Override
	public void onChanged(int year, int month, int date) {
		this.year = year;
		this.month = month;
		this.day = date;
	}
}
