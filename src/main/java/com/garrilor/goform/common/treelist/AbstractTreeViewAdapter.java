/*
 * Shows a TreeStateManager's visible nodes as list rows. Counts, positions and change observers
 * all go through the manager, and a subclass supplies only the row views. Each row is wrapped in a
 * FrameLayout so that the adapter can size it, set its background and tag it with the node;
 * recycled frames are rebound through updateView. Clicks toggle expansion through the manager.
 */
package com.garrilor.goform.common.treelist;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * List adapter over the visible nodes of a TreeStateManager. Each row is the subclass's view
 * inside a frame whose tag is the row's InMemoryTreeNode, the id that the list hands to
 * handleItemClick (as on the form screen), so the subclass keeps its own view's tag.
 */
public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {
	private final Activity activity;
	private final TreeStateManager<T> treeStateManager;
	/**
	 * The number of row view types. Every node level must be below it, because the list requires
	 * each item view type to lie between 0 and the type count minus one.
	 */
	private final int numberOfLevels;

	public AbstractTreeViewAdapter(Activity activity, TreeStateManager<T> treeStateManager,
			int numberOfLevels) {
		this.activity = activity;
		this.treeStateManager = treeStateManager;
		this.numberOfLevels = numberOfLevels;
	}

	public Activity getActivity() {
		return activity;
	}

	/** Builds the row view of a node. */
	public abstract View getNewChildView(TreeNodeInfo<T> treeNodeInfo);

	/** Rebinds a row view built by getNewChildView to another node, and returns it. */
	public abstract View updateView(View view, TreeNodeInfo<T> treeNodeInfo);

	/** The row's background, or null to keep the row view's own. */
	public Drawable getBackgroundDrawable(TreeNodeInfo<T> treeNodeInfo) {
		return null;
	}

	/** The width of the rows' content. */
	protected int getLayoutWidth() {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	/** The width each row view is given. */
	protected int getItemWidth() {
		return getLayoutWidth();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Observers are kept by the state manager instead of this adapter, so any change notice
		// must come from the manager.
		treeStateManager.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		treeStateManager.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return treeStateManager.getVisibleCount();
	}

	@Override
	public Object getItem(int position) {
		return getTreeId(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable across expand and collapse.
		return position;
	}

	public T getTreeId(int position) {
		return treeStateManager.getVisibleList().get(position);
	}

	@Override
	public int getViewTypeCount() {
		return numberOfLevels;
	}

	@Override
	public int getItemViewType(int position) {
		// The node's level is its view type, so recycled rows only come from rows of the same
		// level.
		return treeStateManager.getNodeInfo(getTreeId(position)).getLevel();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T id = getTreeId(position);
		TreeNodeInfo<T> info = treeStateManager.getNodeInfo(id);
		FrameLayout frame;
		View child;
		// Only a frame holding exactly one child is treated as one of this adapter's rows;
		// anything else is built anew.
		if (convertView instanceof FrameLayout && ((FrameLayout) convertView).getChildCount() == 1) {
			frame = (FrameLayout) convertView;
			View old = frame.getChildAt(0);
			child = updateView(old, info);
			// updateView may return a different view, which then replaces the old one inside the
			// frame.
			if (child != old) {
				frame.removeAllViews();
				frame.addView(child);
			}
		} else {
			frame = new FrameLayout(activity);
			child = getNewChildView(info);
			frame.addView(child);
		}
		// The width is set on every bind, new or recycled, so a change in getItemWidth reaches all
		// rows.
		child.setLayoutParams(new FrameLayout.LayoutParams(getItemWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Drawable background = getBackgroundDrawable(info);
		if (background != null) {
			frame.setBackgroundDrawable(background);
		}
		// The tag is the node object rather than the id, because handleItemClick casts what it
		// receives to InMemoryTreeNode.
		frame.setTag(treeStateManager.getNodeFromTreeOrThrow(id));
		return frame;
	}

	/**
	 * id is the clicked row's InMemoryTreeNode. A node with children is expanded or collapsed.
	 */
	@SuppressWarnings("unchecked")
	public void handleItemClick(View view, Object id) {
		T nodeId = ((InMemoryTreeNode<T>) id).getId();
		TreeNodeInfo<T> info = treeStateManager.getNodeInfo(nodeId);
		if (!info.isWithChildren()) {
			return;
		}
		if (info.isExpanded()) {
			treeStateManager.collapseChildren(nodeId);
		} else {
			treeStateManager.expandDirectChildren(nodeId);
		}
	}
}
