/*
 * Pairs a CustomBufferHead with a raw byte payload, both public.
 */
package com.ixmetra.utils;

public class CustomBufferData
{
	public CustomBufferHead head;
	public byte data[];
}
