/*
 * Shows a single-choice question as a RadioGroup with one RadioButton per option, and stores the
 * checked option's name as the FormBean answer. init inflates the group and attaches
 * changeListener. relationDataToView then adds the buttons and picks the starting answer: the echo
 * value when it is non-empty, otherwise the first option. Each button's id is its index in the
 * option list, which is how changeListener maps a checked id back to an option.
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
import com.garrilor.goform.bean.FillFormOptionItem;
import com.garrilor.goform.bean.FormBean;

import java.util.List;

public class FillFormOptionView_bak extends FillFormBaseView {
    private static final String TAG = "FillFormOptionView";

    private RadioGroup radioGroup;

    /**
     * Filled in relationDataToView; the listener ignores changes while it is null or empty.
     */
    private List<FillFormOptionItem> optionItems;

    public FillFormOptionView_bak(Context context, FormBean formBean) {
        super(context, formBean);
        init();
        relationDataToView();
    }

    private void init() {
        View optionView = LayoutInflater.from(mContext).inflate(R.layout.fill_form_option_item,
                null);
        TextView title = (TextView) optionView
                .findViewById(R.id.fill_form_item_title);
        title.setText(mFormBean.getForm_name());
        radioGroup = (RadioGroup) optionView.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(changeListener);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(optionView, params);

    }

    private RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            Log.d(TAG, "checkedId : " + checkedId);
            if (optionItems != null && optionItems.size() > 0) {
                // checkedId is used directly as a list index, which holds because
                // relationDataToView sets each button's id to its position.
                mFormBean.setAnswer(optionItems.get(checkedId)
                        .getOption_name());
            }
        }
    };

    private void relationDataToView() {
        optionItems = mFormBean.getOption_array();
        if (optionItems == null || optionItems.size() == 0) {
            return;
        }
        // 默认选中第一个项。
        String selectResult = optionItems.get(0).getOption_name();

        /** 根据表单索引得到回显数据。 */
        String data = getEchoData(mFormBean.getForm_index());
        // An echo value replaces the default even if it matches no option name; then no button is
        // checked, but the answer still holds the echo text.
        if (!TextUtils.isEmpty(data)) {
            selectResult = data;
        }

        mFormBean.setAnswer(selectResult);
        for (int i = 0; i < optionItems.size(); i++) {
            FillFormOptionItem optionItem = optionItems.get(i);
            RadioButton radioButton = (RadioButton) LayoutInflater.from(mContext).inflate(
                    R.layout.fill_form_radiobutton, null);
            // The id equals the list index, so the first option has id 0.
            radioButton.setId(i);
            radioButton.setText(optionItem.getOption_name());
            radioButton.setButtonDrawable(R.drawable.fill_form_radiobutton_selector);
            boolean isChecked = selectResult != null && selectResult.equals(optionItem.getOption_name());
            radioButton.setChecked(isChecked);
            LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, 1);
            radioGroup.addView(radioButton, params);
        }
        radioGroup.setOnCheckedChangeListener(changeListener);
    }

}
