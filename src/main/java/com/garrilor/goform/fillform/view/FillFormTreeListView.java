/*
 * List view that accepts only the tree adapter. Unless the handle_trackball_press attribute is
 * false, it forwards each row click to the adapter together with the row view's tag, which the
 * adapter sets to that row's tree node.
 */
package com.garrilor.goform.fillform.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garrilor.goform.R;
import com.garrilor.goform.common.treelist.TreeConfigurationException;

public class FillFormTreeListView extends ListView {
	private FillFormTreeViewAdapter treeAdapter;
	private boolean handleTrackballPress;

	public FillFormTreeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseAttributes(context, attrs);
	}

	public FillFormTreeListView(Context context) {
		this(context, null);
	}

	public FillFormTreeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		parseAttributes(context, attrs);
	}

	private void parseAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TreeListView);
		// The attribute defaults to true when absent. The typed array is recycled straight after
		// reading, as the framework requires.
		handleTrackballPress = a.getBoolean(R.styleable.TreeListView_handle_trackball_press, true);
		a.recycle();
	}

	
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!(adapter instanceof FillFormTreeViewAdapter)) {
			throw new TreeConfigurationException("The adapter is not of TreeViewAdapter type");
		}
		// The field is set before syncAdapter because the click listener reads it at click time
		// and must find this adapter there.
		this.treeAdapter = (FillFormTreeViewAdapter) adapter;
		syncAdapter();
		super.setAdapter(this.treeAdapter);
	}

	private void syncAdapter() {
		if (handleTrackballPress) {
			setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					treeAdapter.handleItemClick(view, view.getTag());
				}
			});
		} else {
			setOnItemClickListener(null);
		}

	}

}
