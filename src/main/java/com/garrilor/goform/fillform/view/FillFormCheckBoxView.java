/*
 * Renders a checkbox question as a question text plus one row for each child FormBean, storing
 * each row's state in that child's answer as VAL_CHECKED or VAL_UN_CHECKED. A row that starts
 * checked gets its state before the listener is attached, so building the view opens nothing.
 * Checking a row sets its answer and opens MutilpleChoiceActivity for its sub-choices when it has
 * children. Unchecking clears the answers of the row's whole subtree and then marks the row
 * unchecked. A tap on a row that is already checked reopens the sub-choice screen.
 */
package com.garrilor.goform.fillform.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrilor.goform.R;
import com.garrilor.goform.bean.FormBean;
import com.garrilor.goform.common.GoLog;
import com.garrilor.goform.common.treelist.InMemoryTreeNode;
import com.garrilor.goform.fillform.ConstraintUtils;
import com.garrilor.goform.fillform.MutilpleChoiceActivity;

import java.util.List;

public class FillFormCheckBoxView extends FillFormBaseView {

	private static final String TAG = "FillFormCheckBoxView";

	boolean isChecked = false;
	
	private InMemoryTreeNode<FormBean> mTreeNodeInfo;

	public FillFormCheckBoxView(Context context, FormBean formBean, FillFormTreeViewAdapter adapter, InMemoryTreeNode<FormBean> treeNode) {
		super(context, formBean);

		mTreeNodeInfo = treeNode;
		
		// init must come first, because relationTipView looks up the tip icon inside the layout
		// that init adds.
		init();
		relationTipView();
	}

	/**
	 * init view
	 * 
	 */
	private void init() {
		GoLog.d("CheckBoxView init()" + mFormBean.getForm_name() + " ans = " + mFormBean.getAnswer());

		// inflate layout to view
		View view = LayoutInflater.from(mContext).inflate(R.layout.fill_form_checkbox_view, null);
		LinearLayout chexbox_layout = (LinearLayout) view.findViewById(R.id.chexbox_layout);
		TextView quesion = (TextView)view.findViewById(R.id.quesion);
		quesion.setText(mFormBean.getDiscription());
		// getChilds must not be null here, or the loop throws NullPointerException.
		List<FormBean> childs = mFormBean.getChilds();
		for(int i=0;i<childs.size();i++){
			View item = LayoutInflater.from(mContext).inflate(R.layout.fill_form_checkbox_view_item, null);
			chexbox_layout.addView(item);
			TextView checkBoxTitle = (TextView) item.findViewById(R.id.checkbox_title);
			final FormBean itemBean = childs.get(i);
			checkBoxTitle.setText(itemBean.getForm_name());
			final View check_box_bg = item.findViewById(R.id.check_box_bg);
			// These locals are final so that each row's two listeners act on that row's own bean,
			// background and checkbox.
			final CheckBox checkbox = (CheckBox) item.findViewById(R.id.checkbox); 
			GoLog.d(itemBean.getForm_name() + " ans = " + itemBean.getAnswer());
			// setChecked runs here before the change listener is set at 329, so restoring a
			// checked answer does not start MutilpleChoiceActivity.
			if(ConstraintUtils.VAL_CHECKED.equals(itemBean.getAnswer())){
				check_box_bg.setBackgroundResource(R.drawable.shape_selecter_bg);
				checkbox.setChecked(true);
			}else{
				check_box_bg.setBackgroundResource(R.drawable.shape_unselecter_bg);
			}
			// A row tap never unchecks; on an unchecked box it calls setChecked, which fires the
			// change listener, and on a checked box it opens the sub-choice screen directly.
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!checkbox.isChecked()){
						checkbox.setChecked(true);
					}else{
						if(itemBean.getChilds() != null){
							// Request code 0; the result goes to the hosting Activity's
							// onActivityResult, so mContext must be an Activity.
							Intent intent = new Intent(mContext,MutilpleChoiceActivity.class);
							intent.putExtra("bean", itemBean);
							((Activity)mContext).startActivityForResult(intent ,0);
						}
					}
				}
			});
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						//设置答案
						itemBean.setAnswer(ConstraintUtils.VAL_CHECKED);
						check_box_bg.setBackgroundResource(R.drawable.shape_selecter_bg);
						if(itemBean.getChilds() != null){
							Intent intent = new Intent(mContext,MutilpleChoiceActivity.class);
							intent.putExtra("bean", itemBean);
							((Activity)mContext).startActivityForResult(intent ,0);
						}
					} else {
						// clearBeanAnswer also sets this bean to an empty string, so the setAnswer
						// call after it is needed to leave VAL_UN_CHECKED.
						clearBeanAnswer(itemBean);
						itemBean.setAnswer(ConstraintUtils.VAL_UN_CHECKED);
						check_box_bg.setBackgroundResource(R.drawable.shape_unselecter_bg);
					}
				}
			});
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(view, params);
		setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Recursion goes as deep as the bean tree and sets the root and every descendant to an empty
	 * string.
	 */
	private void clearBeanAnswer(FormBean bean){
		bean.setAnswer("");
		List<FormBean> childs = bean.getChilds();
		if(childs != null){
			for(int i=0; i<childs.size();i++){
				FormBean item = childs.get(i);
				clearBeanAnswer(item);
			}
		}
	}
	
	/**
	 * Maps a selected node to 0 and an unselected one to 1 and only logs the result; it writes no
	 * answer.
	 */
	private void relationDataToView() {
		
		boolean isSelected = mTreeNodeInfo.isSelected();
		
		int data = isSelected ? 0 : 1;
		Log.d(TAG, "checkbox index: " + mFormBean.getForm_index() + " data: " + data);
	}
}
