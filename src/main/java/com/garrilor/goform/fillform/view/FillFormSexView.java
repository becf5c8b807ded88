/*
 * Shows a single-choice sex field with two fixed options from string resources, male then female,
 * and stores the chosen option's index as the form bean's answer. The constructor first puts those
 * options on the bean, then restores any saved answer from echo data, then builds the row so it
 * can show that answer, and calls relationTipView last. Tapping the row opens an option dialog
 * that receives this view as its item-click listener, and onItemClick updates the label,
 * background and answer.
 */
package com.garrilor.goform.fillform.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrilor.goform.R;
import com.garrilor.goform.bean.FillFormOptionItem;
import com.garrilor.goform.bean.FormBean;

import java.util.ArrayList;
import java.util.List;

public class FillFormSexView extends FillFormBaseView implements AdapterView.OnItemClickListener {
	private static final String TAG = "FillFormSexView";

	View check_box_bg;

	/**
	 * Option list built in the constructor: index 0 is male and index 1 is female, and these
	 * indexes are what the answer holds.
	 */
	List<FillFormOptionItem> childs = new ArrayList<FillFormOptionItem>();

	public FillFormSexView(Context context, FormBean formBean) {
		super(context, formBean);
		FillFormOptionItem male = new FillFormOptionItem();
		male.setOption_name(getResources().getString(R.string.male));
		childs.add(male);

		FillFormOptionItem female = new FillFormOptionItem();
		female.setOption_name(getResources().getString(R.string.female));
		childs.add(female);
		mFormBean.setOption_array(childs);
		// Must run before init, which reads the answer set here to choose the label and the
		// selected background.
		relationDataToView();
		init();
		relationTipView();
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.fill_form_single_checkbox_view, null);

		check_box_bg = view.findViewById(R.id.check_box_bg);
		check_box_bg.setBackgroundResource(R.drawable.shape_unselecter_bg);

		TextView quesion = (TextView) view.findViewById(R.id.quesion);
		quesion.setText(mFormBean.getDiscription());
		quesion.setVisibility(VISIBLE);

		TextView checkBoxTitle = (TextView) view.findViewById(R.id.checkbox_title);
		checkBoxTitle.setText(R.string.common_select_tip);

		// A stored answer such as "1" shows childs.get(1), the female label. A non-numeric or
		// out-of-range answer throws, the exception is caught, and the unselected tip stays shown.
		if (mFormBean.getAnswer() != null && !mFormBean.getAnswer().isEmpty()) {
			int position = -1;
			try {
				position = Integer.parseInt(mFormBean.getAnswer());
				checkBoxTitle.setText(childs.get(position).getOption_name());
				check_box_bg.setBackgroundResource(R.drawable.shape_selecter_bg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(view, params);
		setBackgroundColor(Color.TRANSPARENT);

		check_box_bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (childs != null) {
					Dialog dialog = new FillFormOptionChoiceDialog(mContext, FillFormSexView.this, mFormBean);
					dialog.show();
				}

			}
		});
	}

	// 关联表单与数据
	private void relationDataToView() {
		String data = getEchoData(mFormBean.getForm_index());
		Log.d(TAG, "relationDataToView data : " + data + " key: " + mFormBean.getForm_index());
		if (!TextUtils.isEmpty(data)) {

			// If the saved echo data is not a number, the parse fails and the answer falls back to
			// "0", the first option.
			int position = 0;
			try {
				position = Integer.parseInt(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mFormBean.setAnswer(String.valueOf(position));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		List<FillFormOptionItem> childs = mFormBean.getOption_array();
		TextView checkBoxTitle = (TextView) findViewById(R.id.checkbox_title);

		// A position equal to the option count is the entry past the last option, for example 2
		// with two options. It clears both the answer and the saved echo data.
		if (position == childs.size()) {
			checkBoxTitle.setText(R.string.common_select_tip);
			check_box_bg.setBackgroundResource(R.drawable.shape_unselecter_bg);
			mFormBean.setAnswer("");
			setEchoData(mFormBean.getForm_index(), "");
		} else {

			check_box_bg.setBackgroundResource(R.drawable.shape_selecter_bg);
			checkBoxTitle.setText(childs.get(position).getOption_name());
			mFormBean.setAnswer(position + "");

		}

	}
}
