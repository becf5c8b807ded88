/*
 * Stores the tree as linked nodes: each node owns an ordered list of its children and points up to
 * the node it was added to. add sets the child's level one below this one and records this node as
 * both the parent id and the parent node.
 */
package com.garrilor.goform.common.treelist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One node of the in-memory tree: its id, its parent's id (null at the top) and parent node, its
 * level (0 at the top), whether it is shown and selected, and its children in order.
 */
public class InMemoryTreeNode<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private final T id;
	private final T parent;
	private final int level;
	private boolean visible;
	private boolean selected;
	private final List<InMemoryTreeNode<T>> children = new ArrayList<InMemoryTreeNode<T>>();
	/** The node this one was added to; null for the root. */
	public InMemoryTreeNode<T> inMemoryParent;

	public InMemoryTreeNode(T id, T parent, int level, boolean visible) {
		this.id = id;
		this.parent = parent;
		this.level = level;
		this.visible = visible;
	}

	public T getId() {
		return id;
	}

	public T getParent() {
		return parent;
	}

	public int getLevel() {
		return level;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Selects or clears child. Selecting in single-choice mode clears every other child first.
	 */
	public void setChildSelected(InMemoryTreeNode<T> child, boolean selected, boolean isMultiSelect) {
		// When multiple choice is allowed, selecting one child leaves the others as they are;
		// clearing a child never touches the others.
		if (selected && !isMultiSelect) {
			for (InMemoryTreeNode<T> node : children) {
				node.setSelected(false);
			}
		}
		child.setSelected(selected);
	}

	/**
	 * Index of the child with this id, or -1.
	 */
	public int indexOf(T childId) {
		for (int i = 0; i < children.size(); i++) {
			// Matching uses equals on the ids, so ids of a type without its own equals match only
			// the same object.
			if (children.get(i).getId().equals(childId)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Creates the child one level down, inserts it at index and returns it.
	 */
	public InMemoryTreeNode<T> add(int index, T child, boolean visible) {
		InMemoryTreeNode<T> node = new InMemoryTreeNode<T>(child, id, level + 1, visible);
		node.inMemoryParent = this;
		// index must lie between 0 and the child count, as the list's add requires: add(0, ...)
		// puts the child first and add(getChildrenListSize(), ...) puts it last.
		children.add(index, node);
		return node;
	}

	public void removeChild(T childId) {
		int index = indexOf(childId);
		// An id that is not a child is ignored. The removed node keeps its own children and its
		// inMemoryParent link.
		if (index != -1) {
			children.remove(index);
		}
	}

	public void clearChildren() {
		children.clear();
	}

	/**
	 * The live child list, in order.
	 */
	public List<InMemoryTreeNode<T>> getChildren() {
		return children;
	}

	/**
	 * A new list of the children's ids, in order.
	 */
	public List<T> getChildIdList() {
		List<T> ids = new ArrayList<T>(children.size());
		for (InMemoryTreeNode<T> node : children) {
			ids.add(node.getId());
		}
		return ids;
	}

	public int getChildrenListSize() {
		return children.size();
	}

	@Override
	public String toString() {
		// Only the child count is printed, not the children, which keeps the text short for deep
		// trees.
		return "InMemoryTreeNode [id=" + id + ", parent=" + parent + ", level=" + level
				+ ", visible=" + visible + ", selected=" + selected + ", children="
				+ children.size() + "]";
	}
}
