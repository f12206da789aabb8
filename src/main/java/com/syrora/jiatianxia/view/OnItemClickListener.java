/*
 * Callback that reports a selected item by its index.
 */
package com.syrora.jiatianxia.view;

public interface OnItemClickListener
{
	public void onItemClick(int index);
}
