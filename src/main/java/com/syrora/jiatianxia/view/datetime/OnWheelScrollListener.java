package com.syrora.jiatianxia.view.datetime;

/**
 * Reports when scrolling starts and stops. Value changes go through OnWheelChangedListener.
 */
public interface OnWheelScrollListener {
	
	/**
     * 滑轮开始滑动
     * @param wheel 被滑动的滑轮
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 滚轮结束滑动
     * @param wheel 被滑动的滑轮
     */
    void onScrollingFinished(WheelView wheel);

}
