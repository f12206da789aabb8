/*
 * Contract for a wheel's data: an item count, string items by index and a maximum length.
 */
package com.syrora.jiatianxia.view.wheel;

public interface WheelAdapter {
	
    int getItemsCount();
    
    String getItem(int index);
    
    int getMaximumLength();
}
