/*
 * Holds shared integer and string constants; as static final compile-time constants, their values
 * are copied into each class that uses them.
 */
package com.syrora.jiatianxia.config;

public class Contens {
	public static final int BSP = 2;
	public static final String DEV_ZGBEE_TYPE = "dev_ZigBee_type";  //添加设备sd_id
	public static final String DEV_SELECT_FRAGMENT = "dev_select_fragment";  //选择实时联动设备设备
	
	public static final int BACK_AUDIO = 22;
	
	public static final String HOST_MANAGE_LIST_ACTIVITY = "HostManageListActivity";
}
