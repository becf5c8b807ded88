/*
 * An unchecked exception whose message names both the new id and the text of the node that already
 * holds it.
 */
package com.garrilor.goform.common.treelist;

/**
 * Thrown when an id is added that the tree already holds; ids must be unique in the tree.
 */
public class NodeAlreadyInTreeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NodeAlreadyInTreeException(String id, String oldNode) {
		super("Node " + id + " is in the tree already, as " + oldNode);
	}
}
