/*
 * Shows a DatePickerView with ok and cancel buttons that share the caller's single listener, which
 * tells them apart by view. initDate parses a "yyyy-MM-dd" string to set the picker and falls back
 * to today. getDate reads the picker back as year-month-day without zero padding.
 */
package com.garrilor.goform.fillform.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garrilor.goform.R;
import com.garrilor.goform.widget.DatePickerView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FillFormDatePickerDialog extends Dialog{

	private Context context = null;
	String title;
	View.OnClickListener listener;
	
	/**
	 * Stays empty until set, which makes the first initDate fail to parse and show today.
	 */
	private String date = "";
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	public FillFormDatePickerDialog(Context context,String title,View.OnClickListener listener) {
		super(context, R.style.CustomerDialog);
		this.context = context;
		this.title = title;
		this.listener = listener;
	}
	
	// falls back to today when the date can't be parsed
	public void initDate(String date){
		DatePickerView datePicker = (DatePickerView) findViewById(R.id.date_picker);
		try{
			this.date = date;
			Date d = dateFormat.parse(date);
			// Date.getYear counts from 1900, and getMonth is 0-based, so the picker receives a
			// 0-based month.
			datePicker.init(d.getYear()+1900, d.getMonth(), d.getDate());
		}catch(Exception e){
			Date d = new Date();
			datePicker.init(d.getYear()+1900, d.getMonth(), d.getDate());
			e.printStackTrace();
		}
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fill_form_datepicker_dialog);
		
		TextView view = (TextView)findViewById(R.id.item_title);
		
		View btn_cancel = findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(listener);

		View btn_ok = findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(listener);
		
		DatePickerView datePicker = (DatePickerView) findViewById(R.id.date_picker);
		// Runs after setContentView so the picker exists; it restores the last stored date string.
		initDate(date);
	}

	public String getDate(){
		DatePickerView datePicker = (DatePickerView) findViewById(R.id.date_picker);
		// Adding 1 turns the picker's 0-based month back into a calendar month; month index 2 and
		// day 5 end in "-3-5", and SimpleDateFormat still parses such unpadded numbers in
		// initDate.
		date = getDateStr(datePicker.getYear(),datePicker.getMonth()+1,datePicker.getDate());
		return date;
	}
	
	private String getDateStr(int year,int month,int day){
		return year+"-"+month+"-"+day;
	}
	
}
