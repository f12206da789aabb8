package com.syrora.jiatianxia.view.datetime;

/**
 * Reports a change in a wheel's value, passing both the previous value and the new one.
 */
public interface OnWheelChangedListener {
	
	/**
     * 滑轮值得改变监听事件
     * @param wheel 被滑动的滑轮
     * @param oldValue 原来的值
     * @param newValue 新的值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
