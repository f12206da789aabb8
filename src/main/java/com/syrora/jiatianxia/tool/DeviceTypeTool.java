/*
 * String identifiers for device categories, grouped by the comments below into switches and
 * curtains, dimmers, sockets, environment devices, infrared appliances and repeaters; the class
 * holds only constants and no behavior.
 */
package com.syrora.jiatianxia.tool;

public class DeviceTypeTool {
	// 开关
	public final static String LIGHT_ONE = "light_one"; // 单灯开关
	public final static String LIGHT_TWO = "light_two", LIGHT_THREE = "light_three";	// 双灯开关和三灯开关
	public final static String CURTAIN = "curtain",
			CURTAIN_ONE = "curtain_one"; // 双路窗帘和单路窗帘
	public final static String DIMMER = "dimmer"; // 调光器
	public final static String SOCKET = "socket"; // 插座
	// 环境
	public final static String FLOOR_WARM = "floor_warm",
			FRESH_AIR_SYSTEM = "fresh_air_system"; // 地暖设备和新风设备
	public final static String THERMOSTAT = "thermostat"; // 温控设备
	// 红外
	public final static String TV = "tv", AMPLIFIER = "amplifier",
			AIRCONDITION = "aircondition", AUDIO = "audio", DVD = "dvd";
	// 中继
	public final static String REPEATER_ONE = "repeater_one", REPEATER_TWO = "repeater_two";
	

}
