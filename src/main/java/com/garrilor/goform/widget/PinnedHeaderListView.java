/*
 * Draws one extra view over the rows after they are drawn: the header of the section that owns the
 * first visible row. The adapter supplies it on every frame, reusing the previous view. A section
 * header row that overlaps it pushes it up by the overlap. The nested listener turns ListView
 * click positions into section positions, leaving out the list's own header views.
 */
package com.garrilor.goform.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list over a SectionedBaseAdapter that keeps the header of the section at the top pinned while
 * the rows scroll; the next section's header pushes it up. Clicks report the section and the
 * position inside it.
 */
public class PinnedHeaderListView extends ListView {

	private SectionedBaseAdapter sectionedAdapter;
	private View pinnedHeader;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Other adapters are still accepted, but nothing is pinned.
		sectionedAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
		// Dropped so the new adapter never gets a header view built by the old one.
		pinnedHeader = null;
		super.setAdapter(adapter);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (sectionedAdapter == null || getChildCount() == 0) {
			return;
		}
		// ListView's own header views come before the adapter rows. While one of them is the top
		// row this is negative, and nothing is pinned.
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (first < 0 || first >= sectionedAdapter.getCount()) {
			return;
		}
		int section = sectionedAdapter.getSectionForPosition(first);
		if (section < 0) {
			return;
		}
		// The adapter rebinds the kept header view, as it may hold another section's text.
		pinnedHeader = sectionedAdapter.getSectionHeaderView(section, pinnedHeader, this);
		if (pinnedHeader == null) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		ViewGroup.LayoutParams lp = pinnedHeader.getLayoutParams();
		// A fixed pixel height in the header's layout params is honoured; otherwise the header
		// takes its own height.
		int heightSpec = lp != null && lp.height > 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		pinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		int headerHeight = pinnedHeader.getMeasuredHeight();
		// Laid out at 0,0 and placed by translating the canvas, since this view is never attached
		// to the list.
		pinnedHeader.layout(0, 0, width, headerHeight);

		// The next section's header row, once it reaches the pinned one, pushes it up.
		int offset = 0;
		// Child 0 is the first visible row, so the search starts at child 1. It stops at the first
		// row lying wholly below the pinned header.
		for (int i = 1; i < getChildCount(); i++) {
			int raw = first + i;
			if (raw >= sectionedAdapter.getCount()) {
				break;
			}
			View child = getChildAt(i);
			if (child.getTop() >= headerHeight + getPaddingTop()) {
				break;
			}
			if (sectionedAdapter.isSectionHeader(raw)) {
				// Negative when the next header overlaps. Example: a 40px header with the next
				// header row's top at 30 and no padding gives -10, drawing the pinned header 10px
				// higher.
				offset = child.getTop() - getPaddingTop() - headerHeight;
				break;
			}
		}
		canvas.save();
		// The clip starts at the top padding, so a header pushed up is cut off there instead of
		// painting over the padding.
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight());
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		pinnedHeader.draw(canvas);
		canvas.restore();
	}

	/**
	 * Item clicks split into section header clicks and item clicks. rawPosition is the row's
	 * position in the adapter, headers counted.
	 */
	public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int rawPosition, long id) {
			ListAdapter adapter = (ListAdapter) parent.getAdapter();
			if (adapter instanceof HeaderViewListAdapter) {
				HeaderViewListAdapter wrapper = (HeaderViewListAdapter) adapter;
				// ListView counts its own header views, so they are removed before mapping into
				// sections; a click on one of them turns negative and is dropped below.
				rawPosition -= wrapper.getHeadersCount();
				adapter = wrapper.getWrappedAdapter();
			}
			if (!(adapter instanceof SectionedBaseAdapter) || rawPosition < 0
					|| rawPosition >= adapter.getCount()) {
				return;
			}
			SectionedBaseAdapter sectioned = (SectionedBaseAdapter) adapter;
			int section = sectioned.getSectionForPosition(rawPosition);
			int position = sectioned.getPositionInSectionForPosition(rawPosition);
			// -1 marks a section header row.
			if (position == -1) {
				onSectionClick(parent, view, section, id);
			} else {
				onItemClick(parent, view, section, position, rawPosition, id);
			}
		}

		public abstract void onItemClick(AdapterView<?> parent, View view, int section, int position,
				int rawPosition, long id);

		public abstract void onSectionClick(AdapterView<?> parent, View view, int section, long id);
	}
}
