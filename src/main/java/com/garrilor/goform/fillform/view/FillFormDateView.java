/*
 * Shows a date question as a tappable row and stores the chosen date as epoch milliseconds. The
 * constructor builds the row, restores any saved answer through relationDataToView, then runs
 * relationTipView. Tapping the row opens a FillFormDatePickerDialog that is created once and
 * reused, with this view as its click listener, so the dialog's ok and cancel buttons come back to
 * onClick. On ok the dialog's yyyy-MM-dd string is parsed to milliseconds and written to both the
 * echo store and the FormBean answer, and the adapter handler receives message 0.
 */
package com.garrilor.goform.fillform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrilor.goform.R;
import com.garrilor.goform.bean.FormBean;
import com.garrilor.goform.common.GoLog;
import com.garrilor.goform.widget.DatePickerView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FillFormDateView extends FillFormBaseView implements View.OnClickListener {
    private static final String TAG = "FillFormDateView";

    private DatePickerView datePicker;

    /**
     * One pattern serves both directions: it parses dialog strings into milliseconds and formats
     * stored milliseconds back into text for the row.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    TextView dateTextView;

    FillFormDatePickerDialog datePickerDialog = null;

    /**
     * Set once in the constructor; it receives an empty message 0 after each confirmed date.
     */
    Handler adapterHandler;

    public FillFormDateView(Context context, Handler adapterHandler, FormBean bean) {
        super(context, bean);
        this.adapterHandler = adapterHandler;
        // init must run before relationDataToView, because restoring a saved date writes into
        // dateTextView, which init creates.
        init();
        relationDataToView();
        relationTipView();
    }

    private void init() {
        GoLog.d("init FillFormDateView");
        View checkBoxView = LayoutInflater.from(mContext)
                .inflate(R.layout.fill_form_single_checkbox_view, null);
        View check_box_bg = checkBoxView.findViewById(R.id.check_box_bg);
        check_box_bg.setBackgroundResource(R.drawable.shape_unselecter_bg);
        TextView quesion = (TextView) checkBoxView.findViewById(R.id.quesion);
        quesion.setText(mFormBean.getForm_name());
        quesion.setVisibility(View.VISIBLE);

        // The row's title text doubles as the date display, and it is also handed to the dialog as
        // its starting date.
        dateTextView = (TextView) checkBoxView.findViewById(R.id.checkbox_title);

        dateTextView.setText(R.string.common_select_tip);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(checkBoxView, params);
        setBackgroundColor(Color.TRANSPARENT);

        // 绑定事件。
        check_box_bg.setOnClickListener(this);
    }

    /**
     * Handles three sources: the row background registered in init, and the ok and cancel buttons
     * of the dialog, which is given this view as its listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                if (datePickerDialog != null) {
                    datePickerDialog.dismiss();
                }
                break;
            case R.id.btn_ok:
                if (datePickerDialog != null) {
                    datePickerDialog.dismiss();
                    // dateStrToLong parses this with yyyy-MM-dd, so a string in any other form
                    // yields 0.
                    String dateString = datePickerDialog.getDate();
                    GoLog.d(dateString);

                    // 写入表单数据
                    setEchoData(mFormBean.getForm_index(),
                            dateStrToLong(dateString) + "");
                    // The string is parsed a second time here; both the echo store and the answer
                    // get the same millisecond value.
                    mFormBean.setAnswer(String.valueOf(dateStrToLong(dateString)));
                    adapterHandler.sendEmptyMessage(0);
                }
                break;
            case R.id.check_box_bg:
                // Created on the first tap and kept, so later taps reuse the same dialog and the
                // description it was built with.
                if (datePickerDialog == null) {
                    datePickerDialog = new FillFormDatePickerDialog(mContext, mFormBean.getDiscription(),
                            this);
                }

                datePickerDialog.show();
                // initDate is called after show and receives the row text, which is the select-tip
                // string until a saved date has been shown.
                datePickerDialog.initDate(dateTextView.getText().toString());
                break;

            default:
                break;
        }
    }

    /**
     * Parses in the default time zone to epoch milliseconds; on a parse failure it prints the
     * trace and returns 0, so callers cannot tell a failure from the epoch instant.
     */
    private long dateStrToLong(String dateStr) {
        long lon = 0;
        try {
            Date date = dateFormat.parse(dateStr);
            lon = date.getTime();
            GoLog.d(TAG, "long: " + lon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lon;
    }

    /**
     * Stores the value as the answer and shows it as yyyy-MM-dd. It then splits that text to push
     * year, month and day into datePicker when one exists; a month of 12 in the text becomes 11,
     * because the picker's months are zero-based.
     */
    private void longDateToDatePicker(long longDate) {
        try {
            mFormBean.setAnswer(String.valueOf(longDate));

            String curDateStr = dateFormat.format(new Date(longDate));
            dateTextView.setText(curDateStr);

            if (curDateStr != null && curDateStr.contains("-")) {
                String[] strDates = curDateStr.split("-");
                int curYear = Integer.valueOf(strDates[0]);
                int curMonth = Integer.valueOf(strDates[1]);
                int curDate = Integer.valueOf(strDates[2]);

                GoLog.i(TAG, ";pmgDateTpDatePicker:  year" + curYear + " month : "
                        + (curMonth - 1) + " day : " + curDate);
                if (datePicker != null) {
                    datePicker.init(curYear, curMonth - 1, curDate);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty echo value leaves the row on the select-tip text. A non-empty but
     * non-numeric value leaves lon at 0 and still reaches longDateToDatePicker, which then shows
     * the epoch date.
     */
    private void relationDataToView() {
        /** 根据表单索引得到回显数据。 */
        String date = getEchoData(mFormBean.getForm_index());
        long lon = 0;
        try {
            lon = Long.parseLong(date);
        } catch (Exception e) {

        }
        GoLog.d("date:" + date);
        if (date != null && !date.isEmpty()) {
            longDateToDatePicker(lon);
        }
    }
}
