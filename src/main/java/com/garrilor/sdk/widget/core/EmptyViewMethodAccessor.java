package com.garrilor.sdk.widget.core;

import android.view.View;

/**
 * Sets the empty view, either through the public method or the internal one.
 *
 */
public interface EmptyViewMethodAccessor {

    /**
     * Same argument as setEmptyView; the method name alone selects the path.
     */
    public void setEmptyViewInternal(View emptyView);
    
    public void setEmptyView(View emptyView);
}
