/*
 * Callback pair, each method handed the WheelView whose scrolling starts or finishes.
 */
package com.syrora.jiatianxia.view.wheel;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);
	
	void onScrollingFinished(WheelView wheel);
}
