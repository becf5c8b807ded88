/*
 * An abstract base that adds nothing to TreeStateManager but a serialVersionUID, so all state
 * lives in the subclass.
 */
package com.garrilor.goform.common.treelist;

/**
 * The base of state managers that keep the whole tree in memory as InMemoryTreeNodes. The
 * implementation is OpenInMemoryTreeStateManager (the tree of FormBeans behind the form screen),
 * which holds all of the logic.
 */
public abstract class InMemoryTreeStateManager<T> implements TreeStateManager<T> {
	private static final long serialVersionUID = 1L;
}
