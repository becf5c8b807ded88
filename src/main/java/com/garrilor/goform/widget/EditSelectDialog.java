/*
 * Single-choice list dialog. setItems fills the content layout with one TextView per string, puts
 * 2-pixel dividers between them, and marks the row at position with a check drawable. Clicking a
 * row dismisses the dialog, moves the mark to that row, and passes its index to the listener.
 */
package com.garrilor.goform.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrilor.goform.R;

public class EditSelectDialog extends Dialog implements View.OnClickListener {

	private LinearLayout mContentLayout;
	private TextView mTitle;
	private DialogInterface.OnClickListener listener;
	
	TextView mSelectedItem;
	
	public EditSelectDialog(Context context) {
		super(context, R.style.EditSelectDialogStyle);
		setContentView(R.layout.dialog_edit_select);
		
		mTitle = (TextView)findViewById(R.id.dialog_title);
		mContentLayout = (LinearLayout)findViewById(R.id.dialog_content);
	}

	public void setTitle(String title)
	{
		mTitle.setText(title);
	}
	
	@Override
	public void setTitle(int resid)
	{
		mTitle.setText(resid);
	}
	
	public void setItems(String[] items,int position,DialogInterface.OnClickListener listener)
	{
		this.listener = listener;
		
		// The size is read in pixels and applied with COMPLEX_UNIT_PX so it is not scaled again.
		// Padding is 10 dp converted by density, e.g. 20 px at density 2.
		float textSize = getContext().getResources().getDimensionPixelSize(R.dimen.font_size_large);
		float density = getContext().getResources().getDisplayMetrics().density;
		int padding = (int) (10 * density);
		
		// Clearing first lets setItems be called again without stacking the old rows under the new
		// ones.
		mContentLayout.removeAllViews();
		for(int i = 0; i<items.length;i++)
		{
			TextView textView = new TextView(getContext());
			textView.setBackgroundResource(android.R.drawable.list_selector_background);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			textView.setTextColor(Color.BLACK);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setText(items[i]);
			textView.setPadding(padding * 2, padding, padding * 2, padding);
			textView.setOnClickListener(this);
			// Each row's id is its index, which onClick passes on as the listener's second
			// argument.
			textView.setId(i);
			mContentLayout.addView(textView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			
			if (i == position)
			{
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_dialog_item_selector, 0);
				mSelectedItem = textView;
			}
			
			// Dividers go only between rows, so n items give n - 1 dividers.
			if (i < items.length - 1)
			{
				View divider = new View(getContext());
				divider.setBackgroundColor(getContext().getResources().getColor(R.color.list_divider));
				mContentLayout.addView(divider,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,2));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Clicking the row that is already marked leaves the mark as it is but still notifies the
		// listener.
		dismiss();
		if (mSelectedItem != v){
			if (mSelectedItem != null)
			{
				mSelectedItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_dialog_item_selector, 0);
			mSelectedItem = (TextView) v;
		}
		
		if (listener != null)
		{
			listener.onClick(this, v.getId());
		}
	}
}
