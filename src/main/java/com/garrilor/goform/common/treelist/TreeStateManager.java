/*
 * Declares what a tree's state offers to the views that show it. Callers expand or collapse a node
 * by id, then read the visible ids in order, while registered observers hear of each change. Being
 * Serializable, the state can be stored with its owner.
 */
package com.garrilor.goform.common.treelist;

import android.database.DataSetObserver;

import java.io.Serializable;
import java.util.List;

/**
 * Holds a tree's structure and which nodes are shown; the adapters read the visible nodes from
 * it and are told through the observers when that list changes. A null id means the root.
 */
public interface TreeStateManager<T> extends Serializable {

	TreeNodeInfo<T> getNodeInfo(T id);

	InMemoryTreeNode<T> getNodeFromTreeOrThrow(T id);

	/** Shows the direct children of the node. */
	void expandDirectChildren(T id);

	/** Hides every descendant of the node. */
	void collapseChildren(T id);

	int getVisibleCount();

	/** The shown nodes in depth-first order. */
	List<T> getVisibleList();

	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);
}
