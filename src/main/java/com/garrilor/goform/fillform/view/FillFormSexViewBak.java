/*
 * Shows the sex field as a two-button radio group and stores "0" for the male button or "1" for
 * the female button as the bean's answer. init must run before relationDataToView, because
 * relationDataToView checks the radio buttons that init looks up.
 */
package com.garrilor.goform.fillform.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrilor.goform.R;
import com.garrilor.goform.bean.FormBean;

public class FillFormSexViewBak extends FillFormBaseView{
	private static final String TAG = "FillFormSexView";

	private RadioButton male;
	private RadioButton female;

	private RadioGroup radioGroup;
	
	public FillFormSexViewBak(Context context, FormBean formBean) {
		super(context, formBean);
		init();
		relationDataToView();
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.fill_form_sex_item, null);
		TextView title = (TextView) view.findViewById(R.id.fill_form_item_title);
		title.setText(mFormBean.getForm_name());
		radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(changeListener);
		male = (RadioButton) view.findViewById(R.id.radio_male);
		female = (RadioButton) view.findViewById(R.id.radio_female);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(view, params);
	}
	
	//关联表单与数据
	private void relationDataToView()
	{
		String data = getEchoData(mFormBean.getForm_index());
		Log.d(TAG, "relationDataToView data : " + data + " key: " + mFormBean.getForm_index());
		if (!TextUtils.isEmpty(data)) {
			int sex = 0;
			try {
				sex = Integer.parseInt(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A saved 0 checks male and a saved 1 checks female. Any other number checks neither
			// button but is still stored as the answer. Checking a button also fires
			// changeListener, which writes the same answer.
			if (sex == 0) {
				male.setChecked(true);
			} else if (sex == 1) {
				female.setChecked(true);
			}
			mFormBean.setAnswer(String.valueOf(sex));
		}
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * init attaches it to the group.
	 */
	private RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int sex;
			switch (checkedId) {
			case R.id.radio_male:
				sex = 0;
				break;
			case R.id.radio_female:
				sex = 1;
				break;
			// An unknown button id is recorded as male.
			default:
				sex = 0;
				break;
			}
			mFormBean.setAnswer(String.valueOf(sex));
		}
	};
	
}
