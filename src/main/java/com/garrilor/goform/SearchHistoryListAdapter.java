/*
 * Adapts a list of query strings to a list view. Each row is a row layout whose root is a
 * TextView, and its text is set to the query.
 */
package com.garrilor.goform;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The search screen's last queries, newest first, one text row each.
 */
public class SearchHistoryListAdapter extends BaseAdapter {

	private final Context context;

	/**
	 * Replaced through setCurrentList. The adapter does not notify observers itself when that
	 * happens.
	 */
	List<String> list;

	public SearchHistoryListAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	public void setCurrentList(List<String> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list is shown as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public String getItem(int idx) {
		return list.get(idx);
	}

	@Override
	public long getItemId(int idx) {
		// Item ids are the positions themselves.
		return idx;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and a row is inflated only when none is given.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_search_history, parent, false);
		}
		((TextView) convertView).setText(getItem(position));
		// The cast above needs the row layout's root to be a TextView.
		return convertView;
	}
}
