/*
 * Shows a single-choice question as a tappable row whose text is either the chosen option name or
 * a select prompt. Tapping opens FillFormOptionChoiceDialog with this view as its item listener.
 * onItemClick then stores the picked option name as the FormBean answer and switches the row
 * between the selected and unselected backgrounds. The answer is kept only in the bean, and this
 * class does not write to the echo store.
 */
package com.garrilor.goform.fillform.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrilor.goform.R;
import com.garrilor.goform.bean.FillFormOptionItem;
import com.garrilor.goform.bean.FormBean;

import java.util.List;

public class FillFormOptionView extends FillFormBaseView implements AdapterView.OnItemClickListener {

    /**
     * Kept as a field because onItemClick changes its background after init returns.
     */
    View check_box_bg;

    public FillFormOptionView(Context context, FormBean formBean) {
        super(context, formBean);
        init();
        relationTipView();
    }

    private void init() {
        View checkBoxView = LayoutInflater.from(mContext)
                .inflate(R.layout.fill_form_single_checkbox_view, null);
        check_box_bg = checkBoxView.findViewById(R.id.check_box_bg);
        check_box_bg.setBackgroundResource(R.drawable.shape_unselecter_bg);

        TextView quesion = (TextView) checkBoxView.findViewById(R.id.quesion);
        quesion.setText(mFormBean.getDiscription());
        quesion.setVisibility(View.VISIBLE);

        TextView checkBoxTitle = (TextView) checkBoxView.findViewById(R.id.checkbox_title);

        checkBoxTitle.setText(R.string.common_select_tip);

        // A non-empty answer already on the bean is shown at once with the selected background.
        if (mFormBean.getAnswer() != null && !mFormBean.getAnswer().isEmpty()) {
            checkBoxTitle.setText(mFormBean.getAnswer());
            check_box_bg.setBackgroundResource(R.drawable.shape_selecter_bg);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(checkBoxView, params);
        setBackgroundColor(Color.TRANSPARENT);

        // The option list is captured when the row is built; if it is null, tapping does nothing.
        final List<FillFormOptionItem> childs = mFormBean.getOption_array();
        check_box_bg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (childs != null) {
                    Dialog dialog = new FillFormOptionChoiceDialog(mContext,
                            FillFormOptionView.this, mFormBean);
                    dialog.show();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<FillFormOptionItem> childs = mFormBean.getOption_array();
        // Looked up again from this view's children, since only the background view is kept as a
        // field.
        TextView checkBoxTitle = (TextView) findViewById(R.id.checkbox_title);
        // The dialog forwards its no-selection row as a position equal to the option count, which
        // clears the answer to an empty string. Cancel is never forwarded, so any other position
        // indexes a real option.
        if (position == childs.size()) {
            checkBoxTitle.setText(R.string.common_select_tip);
            check_box_bg.setBackgroundResource(R.drawable.shape_unselecter_bg);
            mFormBean.setAnswer("");
        } else {
            check_box_bg.setBackgroundResource(R.drawable.shape_selecter_bg);
            checkBoxTitle.setText(childs.get(position).getOption_name());

            mFormBean.setAnswer(childs.get(position).getOption_name());
        }
    }

}
