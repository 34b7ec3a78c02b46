package com.dralabex.map.wheelview;

/**
 * Neither dialog registers this. itemIndex is the tapped item's position.
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when current item clicked
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
