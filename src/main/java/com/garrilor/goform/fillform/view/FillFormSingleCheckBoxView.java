/*
 * Shows a single-choice question whose options are the bean's child beans, and keeps the
 * surrounding tree in step with the choice. The chosen child is shown through the adapter, and
 * every other child has its answers cleared recursively and is hidden. init restores this state
 * from children already marked VAL_CHECKED. Tapping the row opens a choice dialog that receives
 * this view as its item-click listener, and onItemClick applies the new choice.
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
import com.garrilor.goform.bean.FormBean;
import com.garrilor.goform.common.GoLog;
import com.garrilor.goform.common.treelist.InMemoryTreeNode;
import com.garrilor.goform.fillform.ConstraintUtils;

import java.util.List;

public class FillFormSingleCheckBoxView extends FillFormBaseView implements AdapterView.OnItemClickListener {
	private static final String TAG = "FillFormSingleCheckBoxView";

	boolean isChecked = false;

	private FillFormTreeViewAdapter mFillFormTreeAdapter;

	public FillFormSingleCheckBoxView(Context context, FormBean formBean, FillFormTreeViewAdapter adapter, InMemoryTreeNode<FormBean> node) {
		super(context, formBean);
		mFillFormTreeAdapter = adapter;
		init();

	}

	private void init() {
		GoLog.d("SingleCheckBoxView init()" + mFormBean.getForm_name() + " ans = " + mFormBean.getAnswer());
		View view = LayoutInflater.from(mContext).inflate(R.layout.fill_form_single_checkbox_view, null);

		View check_box_bg = view.findViewById(R.id.check_box_bg);
		check_box_bg.setBackgroundResource(R.drawable.shape_unselecter_bg);

		TextView quesion = (TextView) view.findViewById(R.id.quesion);
		quesion.setText(mFormBean.getForm_name());
		quesion.setVisibility(VISIBLE);

		TextView checkBoxTitle = (TextView) view.findViewById(R.id.checkbox_title);
		final List<FormBean> childs = mFormBean.getChilds();
		checkBoxTitle.setText(R.string.common_select_tip);
		if (mFormBean.getDiscription() != null && !"".equals(mFormBean.getDiscription())) {
			quesion.setText(mFormBean.getDiscription());
		}

		// If several children are marked checked, each one is shown, and the label ends on the
		// last of them in list order.
		for (FormBean bean : childs) {
			if (ConstraintUtils.VAL_CHECKED.equals(bean.getAnswer())) {
				checkBoxTitle.setText(bean.getForm_name());
				mFillFormTreeAdapter.showOneNode(bean);
				check_box_bg.setBackgroundResource(R.drawable.shape_selecter_bg);
			} else {
				clearBeanAnswer(bean);
				mFillFormTreeAdapter.hideNode(bean);
			}
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(view, params);
		setBackgroundColor(Color.TRANSPARENT);

		check_box_bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog dialog = new FillFormChoiceDialog(mContext, FillFormSingleCheckBoxView.this, mFormBean.getDiscription(), childs);
				dialog.show();

			}
		});
	}

	/**
	 * Clears this bean's answer and then, depth-first, the answers of all its descendants. A null
	 * child list ends that branch.
	 */
	private void clearBeanAnswer(FormBean bean) {
		bean.setAnswer("");
		List<FormBean> beans = bean.getChilds();
		if (beans != null) {
			for (int i = 0; i < beans.size(); i++) {
				FormBean formBean = beans.get(i);
				clearBeanAnswer(formBean);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		List<FormBean> childs = mFormBean.getChilds();
		GoLog.d("onItemClick", mFormBean.getForm_index());
		TextView checkBoxTitle = (TextView) findViewById(R.id.checkbox_title);

		// A position equal to the child count is the entry past the last option. It deselects
		// every child, hides them and refreshes the tree.
		if (position == childs.size()) {
			// 选择
			for (FormBean bean : childs) {
				clearBeanAnswer(bean);
				mFillFormTreeAdapter.hideNode(bean);
			}
			mFillFormTreeAdapter.refresh();
		} else {
			for (int i = 0; i < childs.size(); i++) {
				FormBean formbean = childs.get(i);
				if (i == position) {
					formbean.setAnswer(ConstraintUtils.VAL_CHECKED);
					mFillFormTreeAdapter.showOneNode(formbean);
					checkBoxTitle.setText(formbean.getForm_name());

				} else {
					// Clearing first wipes the subtree, then this child's own answer is
					// overwritten with VAL_UN_CHECKED so it reads as unselected rather than empty.
					// Example with three children and position 1: child 1 becomes checked and
					// shown, while children 0 and 2 become unchecked.
					clearBeanAnswer(formbean);
					formbean.setAnswer(ConstraintUtils.VAL_UN_CHECKED);
				}

			}
		}
	}

}
