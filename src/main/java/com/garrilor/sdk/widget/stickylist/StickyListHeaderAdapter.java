/*
 * Extends a list adapter with a header view and header id for each item position.
 */
package com.garrilor.sdk.widget.stickylist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeaderAdapter extends ListAdapter {
	
	View getHeaderView(int position, View convertView, ViewGroup parent);

	long getHeaderId(int position);
}
