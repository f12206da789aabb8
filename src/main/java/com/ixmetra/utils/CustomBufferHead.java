/*
 * Public start code and length fields, used as CustomBufferData's head.
 */
package com.ixmetra.utils;

public class CustomBufferHead
{
	public int startcode;
	public int length;
}
