/*
 * Callback that receives a WheelView and the index of a clicked item.
 */
package com.syrora.jiatianxia.view.wheel;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
