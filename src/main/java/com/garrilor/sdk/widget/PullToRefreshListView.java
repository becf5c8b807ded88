/*
 * Wraps a ListView in the pull-to-refresh base. The base creates the list through
 * createRefreshableView, then asks isReadyForPullDown and isReadyForPullUp whether a drag at
 * either edge should start a pull. That holds only when the list is empty or fully scrolled to
 * that edge. Adapter and listener setters pass straight through to the inner list. Empty views
 * live in the base's wrapper frame beside the list, and both the outer setEmptyView and the list's
 * own end up in the same method, which tracks the current view in mEmptyView.
 */
package com.garrilor.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garrilor.sdk.widget.core.EmptyViewMethodAccessor;

/**
 * A {@link ListView} that refreshes when pulled down at its top (or up at its bottom, as its mode allows).
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	/**
	 * The empty view now in the wrapper, kept so the next setEmptyView can take it out; null when
	 * none is set.
	 */
	private View mEmptyView;

	/** The list; its own setEmptyView goes through the outer view, which puts the empty view beside it. */
	private class InternalListView extends ListView implements EmptyViewMethodAccessor {

		InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Reroutes so a caller holding only the list still gets the view placed in the
			// wrapper; the outer method comes back through setEmptyViewInternal, which calls super
			// and so does not loop.
			PullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new InternalListView(context, attrs);
		// Gives the list the platform's standard list id, so lookups by android.R.id.list find it.
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView list = getRefreshableView();
		// An empty list is always ready. Otherwise the first row must be shown and its top must
		// not sit above the top padding: with padding 8, a first row at top 8 is ready, one
		// scrolled to top 5 is not.
		return list.getChildCount() == 0
				|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView list = getRefreshableView();
		// Index of the last child on screen; -1 when the list shows no children, which counts as
		// ready.
		int last = list.getChildCount() - 1;
		// Ready when the last item is shown (getCount includes headers and footers) and its bottom
		// lies inside the bottom padding: height 800 with padding 0 needs a bottom of at most 800.
		return last < 0 || (list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(last).getBottom() <= list.getHeight() - list.getPaddingBottom());
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	/** Shows the view in place of the list while the list is empty; null removes it. */
	public void setEmptyView(View emptyView) {
		FrameLayout wrapper = getRefreshableViewWrapper();
		// Takes the old view out first, so replacing or clearing never leaves two empty views
		// stacked in the wrapper.
		if (mEmptyView != null) {
			wrapper.removeView(mEmptyView);
		}
		mEmptyView = emptyView;
		if (emptyView != null) {
			// A view can have only one parent, so one still attached elsewhere is detached before
			// it is added here.
			ViewParent parent = emptyView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(emptyView);
			}
			// Fills the wrapper so it covers the list's area. The list's own setEmptyView, reached
			// next through the accessor, then switches between this view and the list as the
			// adapter empties and fills; null clears it there too.
			wrapper.addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		((EmptyViewMethodAccessor) getRefreshableView()).setEmptyViewInternal(emptyView);
	}
}
