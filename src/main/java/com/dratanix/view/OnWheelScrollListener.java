package com.dratanix.view;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when the user starts scrolling the wheel. 
 * The onScrollingFinished() method is called when the scrolling finishes.
 **/

public interface OnWheelScrollListener 
{
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling has finished.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
