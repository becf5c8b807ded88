/*
 * Adapts a list of child FormBeans for the choice dialog and adds two rows after them, "no select"
 * and "cancel". A choice row shows its icon when that child's answer is VAL_CHECKED. setSelecete
 * rewrites every child's answer, leaving one checked or, for a position past the list, none.
 */
package com.garrilor.goform.fillform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrilor.goform.R;
import com.garrilor.goform.bean.FormBean;
import com.garrilor.goform.fillform.ConstraintUtils;

import java.util.List;

@SuppressLint("UseSparseArrays")
public class FillFormChoiceDialogAdapter extends BaseAdapter {



	private final Context context;
	List<FormBean> childs;

	public FillFormChoiceDialogAdapter(Context context, List<FormBean> childs) {
		this.context = context;
		this.childs = childs;
	}

	// the choices plus "no select" and "cancel"
	@Override
	public int getCount() {
		// A null list gives no rows, so getView and setSelecete, which call childs.size() without
		// a check, are not reached through the list.
		return childs == null ? 0 : childs.size() + 2;
	}


	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		if (view == null) {
			// Recycled views keep their old icon state, so every branch below sets the icon
			// visibility again.
			view = LayoutInflater.from(context).inflate(R.layout.fill_form_choice_dialog_item, viewGroup, false);
		}
		TextView textView = (TextView)view.findViewById(R.id.item_title);
		View arrow = view.findViewById(R.id.icon);
		if(position == childs.size()){
			arrow.setVisibility(View.GONE);
			textView.setText(R.string.noselect);
		}else if(position == childs.size()+1){
			arrow.setVisibility(View.GONE);
			textView.setText(R.string.cancel);
		}else{
			if(ConstraintUtils.VAL_CHECKED.equals(childs.get(position).getAnswer())){
				arrow.setVisibility(View.VISIBLE);
			}else{
				arrow.setVisibility(View.GONE);
			}
			textView.setText(childs.get(position).getForm_name());
		}
		return view;
	}

	@Override
	public FormBean getItem(int position) {
		// The two extra rows have no bean, so they return null.
		return childs != null && position < childs.size() ? childs.get(position) : null;
	}

	/**
	 * With 3 children, position 1 gives unchecked, checked, unchecked; position 3 or higher leaves
	 * all unchecked.
	 */
	public void setSelecete(int position) {
		for(int i=0;i<childs.size();i++){
			FormBean formbean = childs.get(i);
			if(i==position)
				formbean.setAnswer(ConstraintUtils.VAL_CHECKED);
			else
				formbean.setAnswer(ConstraintUtils.VAL_UN_CHECKED);
		}
	}
}
