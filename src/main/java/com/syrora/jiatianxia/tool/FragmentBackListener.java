/*
 * Single-method callback interface: implementers define onbackForward, which takes nothing and
 * returns nothing.
 */
package com.syrora.jiatianxia.tool;

public interface FragmentBackListener
{
	public void onbackForward();
}
