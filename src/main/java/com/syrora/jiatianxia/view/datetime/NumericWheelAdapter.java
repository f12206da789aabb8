package com.syrora.jiatianxia.view.datetime;

/**
 * Wheel items for the whole numbers from minValue to maxValue, both included. Item 0 is minValue,
 * so new NumericWheelAdapter(12, 23) shows "12" at index 0 and "23" at index 11.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private final int minValue;
	private final int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		return maxValue >= minValue ? maxValue - minValue + 1 : 0;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		int maxLen = Integer.toString(Math.max(Math.abs(maxValue), Math.abs(minValue))).length();
		if (minValue < 0) {
			maxLen++;
		}
		return maxLen;
	}
}
