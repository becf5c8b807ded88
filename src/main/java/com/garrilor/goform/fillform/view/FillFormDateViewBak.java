/*
 * Shows a date question with an inline DatePicker and keeps the FormBean answer as the epoch
 * milliseconds of the picked day. The constructor inflates the layout, then relationDataToView
 * either restores a positive saved value or falls back to today, so the answer is set as soon as
 * the view exists. Both paths call datePicker.init with changedListener, and each later change is
 * converted through getDateStr and dateStrToLong into the answer. Nothing here writes back to the
 * echo store.
 */
package com.garrilor.goform.fillform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrilor.goform.R;
import com.garrilor.goform.bean.FormBean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FillFormDateViewBak extends FillFormBaseView {
    private static final String TAG = "FillFormDateView";

    private DatePicker datePicker;

    private final int MIN_YEAR = 200;

    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public FillFormDateViewBak(Context context, FormBean bean) {
        super(context, bean);
        init();
        relationDataToView();
    }

    private void init() {
        View datePickerView = LayoutInflater.from(mContext).inflate(R.layout.fill_form_date_item,
                null);
        TextView title = (TextView) datePickerView
                .findViewById(R.id.fill_form_item_title);
        title.setText(mFormBean.getDiscription());

        datePicker = (DatePicker) datePickerView.findViewById(R.id.date_picker);

        Date date = new Date();
        date.setYear(MIN_YEAR);
        long minTime = 0l - date.getTime();
        datePicker.setMinDate(minTime);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(datePickerView, params);
    }

    /**
     * Builds an unpadded year-month-day string, and month must already be one-based. Parsing with
     * the yyyy-MM-dd pattern still reads single-digit month and day parts.
     */
    private String getDateStr(int year, int month, int day) {
        return year + "-" + month + "-" + day;
    }

    /**
     * Prints the trace and returns 0 if parsing fails.
     */
    private long dateStrToLong(String dateStr) {
        long lon = 0;
        try {
            Date date = dateFormat.parse(dateStr);
            lon = date.getTime();
            Log.e(TAG, "long: " + lon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lon;
    }

    /**
     * Formatting and re-splitting gives the calendar parts in the default time zone. The month is
     * reduced by one because DatePicker months are zero-based.
     */
    private void longDateToDatePicker(long longDate) {
        try {
            mFormBean.setAnswer(String.valueOf(longDate));

            String curDateStr = dateFormat.format(new Date(longDate));
            if (curDateStr != null && curDateStr.contains("-")) {
                String[] strDates = curDateStr.split("-");
                int curYear = Integer.valueOf(strDates[0]);
                int curMonth = Integer.valueOf(strDates[1]);
                int curDate = Integer.valueOf(strDates[2]);

                Log.i(TAG, ";pmgDateTpDatePicker:  year" + curYear + " month : "
                        + (curMonth - 1) + " day : " + curDate);
                // Passing changedListener here keeps later user changes flowing into the answer.
                datePicker.init(curYear, curMonth - 1, curDate, changedListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing, non-numeric or non-positive echo value falls through to today's date, because lon
     * > 0 excludes the epoch instant and anything earlier.
     */
    private void relationDataToView() {
        /** 根据表单索引得到回显数据。 */
        String date = getEchoData(mFormBean.getForm_index());
        long lon = 0;
        try {
            lon = Long.parseLong(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (lon > 0) {
            longDateToDatePicker(lon);
        } else {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, which matches DatePicker but not the string, hence
            // month + 1 below.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DATE);
            datePicker.init(year, month, day, changedListener);
            String dateStr = getDateStr(year, month + 1, day);
            // Parsing a date-only string gives local midnight of today as the stored answer.
            mFormBean.setAnswer(String.valueOf(dateStrToLong(dateStr)));
        }
    }

    /**
     * Fires on each picker change; monthOfYear arrives zero-based, so 0 for the first month is
     * shifted to 1 before the string is built.
     */
    private DatePicker.OnDateChangedListener changedListener = new DatePicker.OnDateChangedListener() {

        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Log.d(TAG, "onDateChanged yesr : " + year + " month: " + (monthOfYear + 1) + " day: "
                    + dayOfMonth);
            String dateStr = getDateStr(year, monthOfYear + 1, dayOfMonth);
            mFormBean.setAnswer(String.valueOf(dateStrToLong(dateStr)));
        }

    };

}
