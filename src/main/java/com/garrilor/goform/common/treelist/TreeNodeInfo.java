/*
 * Holds a copy of one node's state. All fields are final and set once, so later changes to the
 * tree do not change the flags of an info already handed out.
 */
package com.garrilor.goform.common.treelist;

/**
 * A snapshot of one node's state, taken by the state manager for the adapters.
 */
public class TreeNodeInfo<T> {
	private final T id;
	private final int level;
	private final boolean withChildren;
	private final boolean visible;
	private final boolean expanded;
	private final boolean selected;

	public TreeNodeInfo(T id, int level, boolean withChildren, boolean visible,
			boolean expanded, boolean selected) {
		this.id = id;
		this.level = level;
		this.withChildren = withChildren;
		this.visible = visible;
		this.expanded = expanded;
		this.selected = selected;
	}

	public T getId() {
		return id;
	}

	public int getLevel() {
		return level;
	}

	public boolean isWithChildren() {
		return withChildren;
	}

	public boolean isExpanded() {
		return expanded;
	}

	@Override
	public String toString() {
		// visible and selected have no getters and appear only in this text.
		return "TreeNodeInfo [id=" + id + ", level=" + level + ", withChildren=" + withChildren
				+ ", visible=" + visible + ", expanded=" + expanded + ", selected=" + selected + "]";
	}
}
