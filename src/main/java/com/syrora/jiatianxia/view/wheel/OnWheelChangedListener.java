/*
 * Callback that receives a WheelView together with an old and a new int value.
 */
package com.syrora.jiatianxia.view.wheel;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
