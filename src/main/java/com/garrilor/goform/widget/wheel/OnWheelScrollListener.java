package com.garrilor.goform.widget.wheel;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() onScrollingFinished() method is called when the wheelview
 * scrolling is started or finished
 *  
 */
public interface OnWheelScrollListener {
	/**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
