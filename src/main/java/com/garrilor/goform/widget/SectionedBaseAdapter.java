/*
 * Lays each section out as one header row plus getCountForSection items. The flat BaseAdapter
 * methods map each raw position back to a section and index, so subclasses supply only the
 * per-section methods. Every lookup walks the sections from the first, so its cost grows with the
 * number of sections.
 */
package com.garrilor.goform.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter made of sections. The list shows each section as one header row followed by its
 * items, so a raw list position maps to a section and a position inside it (-1 for the header).
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

	private static final int HEADER_VIEW_TYPE = 0;
	private static final int ITEM_VIEW_TYPE = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public final int getCount() {
		int count = 0;
		int sections = getSectionCount();
		for (int i = 0; i < sections; i++) {
			// Each section adds a row for its header, so sections of 2 and 0 items give 3 + 1 = 4
			// rows.
			count += getCountForSection(i) + 1;
		}
		return count;
	}

	/**
	 * The section that holds the raw position, or -1 past the end.
	 */
	public final int getSectionForPosition(int rawPosition) {
		int start = 0;
		int sections = getSectionCount();
		for (int i = 0; i < sections; i++) {
			int end = start + getCountForSection(i) + 1;
			if (rawPosition >= start && rawPosition < end) {
				return i;
			}
			start = end;
		}
		return -1;
	}

	/**
	 * The item's position inside its section, or -1 for a section header.
	 */
	public final int getPositionInSectionForPosition(int rawPosition) {
		int start = 0;
		int sections = getSectionCount();
		for (int i = 0; i < sections; i++) {
			int end = start + getCountForSection(i) + 1;
			if (rawPosition >= start && rawPosition < end) {
				// Removes the header row. With sections of 2 and 3 items, section 1 starts at raw
				// 3, so raw 4 maps to item 0 and raw 3 gives -1, its header.
				return rawPosition - start - 1;
			}
			start = end;
		}
		// A position past every section also gives -1, which isSectionHeader reads as a header.
		return -1;
	}

	public final boolean isSectionHeader(int rawPosition) {
		return getPositionInSectionForPosition(rawPosition) == -1;
	}

	@Override
	public final Object getItem(int rawPosition) {
		int position = getPositionInSectionForPosition(rawPosition);
		// Header rows have no item: null here, and id 0 below.
		return position == -1 ? null : getItem(getSectionForPosition(rawPosition), position);
	}

	@Override
	public final long getItemId(int rawPosition) {
		int position = getPositionInSectionForPosition(rawPosition);
		return position == -1 ? 0 : getItemId(getSectionForPosition(rawPosition), position);
	}

	@Override
	public final View getView(int rawPosition, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(rawPosition);
		int position = getPositionInSectionForPosition(rawPosition);
		if (position == -1) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, position, convertView, parent);
	}

	@Override
	public final int getItemViewType(int rawPosition) {
		// Two view types stop ListView from passing a header's recycled view to an item row, or an
		// item's view to a header row.
		return isSectionHeader(rawPosition) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
	}

	@Override
	public final int getViewTypeCount() {
		return 2;
	}
}
