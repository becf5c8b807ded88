/*
 * Renders one tree-node checkbox row whose state comes from its InMemoryTreeNode. The constructor
 * stores "0" (selected) or "1" (not selected) in the bean answer. A tap flips the node's selection
 * through its parent, in single or multiple mode, and writes the matching answer. It then asks the
 * tree adapter to expand or collapse that node's children and refresh. In multiple-choice mode the
 * question text is hidden.
 */
package com.garrilor.goform.fillform.view;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrilor.goform.R;
import com.garrilor.goform.bean.FormBean;
import com.garrilor.goform.common.treelist.InMemoryTreeNode;

/**
 * 复选框view
 * 
 */
public class FillFormCheckBoxViewBak extends FillFormBaseView {

	private static final String TAG = "FillFormCheckBoxView";

	boolean isChecked = false;
	private boolean isMultiSelect = false;
	
	private InMemoryTreeNode<FormBean> mTreeNodeInfo;

	/**
	 * Any checkType other than MULTIPLE_CHOICE is treated as single selection.
	 */
	public static final int SINGLE_SELECTION = 0;
	public static final int MULTIPLE_CHOICE = 1;
	private int mCheckType;
	
	private FillFormTreeViewAdapter mFillFormTreeAdapter;
	
	public FillFormCheckBoxViewBak(Context context, FormBean formBean, int checkType, FillFormTreeViewAdapter adapter, InMemoryTreeNode<FormBean> treeNode) {
		super(context, formBean);

		mTreeNodeInfo = treeNode;
		
		mCheckType = checkType;
		mFillFormTreeAdapter = adapter;
		
		init();
		relationDataToView();
	}

	/**
	 * init view
	 * 
	 */
	private void init() {

		isMultiSelect = (mCheckType == MULTIPLE_CHOICE) ? true : false;
		
		// inflate layout to view
		View view = LayoutInflater.from(mContext).inflate(R.layout.fill_form_checkbox_view, null);

		View check_box_bg = view.findViewById(R.id.check_box_bg);
		
		// This local isChecked hides the field of the same name.
		boolean isChecked = mTreeNodeInfo.isSelected();
		if (isChecked) {
			check_box_bg.setBackgroundResource(R.drawable.shape_selecter_bg);
		} else {
			check_box_bg.setBackgroundResource(R.drawable.shape_unselecter_bg);
		}
		
		TextView quesion = (TextView)view.findViewById(R.id.quesion);
		if (isMultiSelect) {
			quesion.setVisibility(View.GONE);
		} else {
			quesion.setVisibility(View.VISIBLE);
		}
		
        TextView checkBoxTitle = (TextView) view.findViewById(R.id.checkbox_title);
        checkBoxTitle.setText(mFormBean.getForm_name());
        
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(view, params);
		setBackgroundColor(Color.TRANSPARENT);

		// unfold/fold checkbox childrens
		this.setOnClickListener(indicatorClickListener);
	}

	private final View.OnClickListener indicatorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The view's tag must hold an InMemoryTreeNode with a non-null inMemoryParent, or this
			// line or 467 throws.
			InMemoryTreeNode<FormBean> tag = (InMemoryTreeNode<FormBean>) v.getTag();
			InMemoryTreeNode<FormBean> pTag = tag.inMemoryParent;
			boolean isSelected = false;
			if (!tag.isSelected()) {
				isSelected = true;
			}
			// Selection changes through the parent, so in single mode the parent can clear sibling
			// nodes.
			pTag.setChildSelected(tag, isSelected, isMultiSelect);

			int data = isSelected ? 0 : 1;	//0、选用桢,1、不选用
			mFormBean.setAnswer(String.valueOf(data));

			// 展开状态的View
			mFillFormTreeAdapter.expandCollapse(tag.getId(), isSelected, isMultiSelect);

			// Refresh comes after the expand or collapse so that the list redraws with the new
			// child rows.
			mFillFormTreeAdapter.refresh();
		}
	};
	
	/**
	 * Called after init so the answer matches the node's state even if the row is never tapped.
	 */
	private void relationDataToView() {
		
		boolean isSelected = mTreeNodeInfo.isSelected();
		
		int data = isSelected ? 0 : 1;
		mFormBean.setAnswer(String.valueOf(data));
		Log.d(TAG, "checkbox index: " + mFormBean.getForm_index() + " data: " + data);
	}
}
