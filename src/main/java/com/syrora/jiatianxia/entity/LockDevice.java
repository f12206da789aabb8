/*
 * Public fields with no accessors; String fields start as empty strings and ints at 0.
 */
package com.syrora.jiatianxia.entity;

public class LockDevice
{
	public String dev_class_type = "";
	public String dev_addr = "";
	public String dev_net_addr = "";
	public int dev_id;
	public String brand_logo = "";
	public int riu_id;
}
