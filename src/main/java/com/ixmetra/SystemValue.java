/*
 * Static fields holding a device id, name and password process-wide.
 */
package com.ixmetra;

public class SystemValue
{
	public static String deviceId;
	public static String deviceName;
	public static String devicePass;
	
}
