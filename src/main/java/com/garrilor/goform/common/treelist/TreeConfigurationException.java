package com.garrilor.goform.common.treelist;

/**
 * An excepton of this type is thrown if the tree structure is configured
 * incompatible with the operation to perform.
 */
public class TreeConfigurationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so tree operations need not declare it.
     */
    public TreeConfigurationException(String detailMessage) {
        super(detailMessage);
    }

}
