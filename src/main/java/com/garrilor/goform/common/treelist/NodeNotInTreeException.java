/*
 * An unchecked exception whose message names the missing id as text.
 */
package com.garrilor.goform.common.treelist;

/**
 * Thrown when a tree operation names an id that the tree does not hold.
 */
public class NodeNotInTreeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NodeNotInTreeException(String id) {
		super("The tree does not contain the node: " + id);
	}
}
