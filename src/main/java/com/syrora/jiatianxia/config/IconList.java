/*
 * Holds drawable names for room icons and resolves any name to a resource ID at runtime through
 * getIconId.
 */
package com.syrora.jiatianxia.config;

public class IconList {
	
	public static String room_youyongchi = "room_youyongchi";
	public static String room_woshi = "room_woshi";
	/**
	 * The value differs from the field name: it names the drawable room_yule.
	 */
	public static String room_yulejian = "room_yule";
	public static String room_sangnafang = "room_sangnafang";

	public static String room_shufang = "room_shufang";
	
	public static String room_xishoujian = "room_xishoujian";
	
	public static String room_huayuan = "room_huayuan";
	public static String room_cheku = "room_cheku";
	
	
	public static String room_keting = "room_keting";
	public static String room_canting = "room_canting";

	public static String room_batai = "room_batai";
	public static String room_yangtai = "room_yangtai";
	public static String room_chufang = "room_chufang";
	public static String room_jianshenfang = "room_jianshenfang";
	
	
	public static String scene_custom_1 = "";
	public static String scene_custom_2 = "";
	public static String scene_yule = "";
	public static String scene_shuimian = "";

	public static String scene_jiucan = "";
	public static String scene_likai = "";
	
	public static String scene_huanyin = "";
	public static String scene_huike = "";
	
	/**
	 * 按图片名取drawable图标ID
	 */
	public static int getIconId(String imgName) {
		// Resources.getIdentifier searches drawables in the app's package and returns 0 when no
		// drawable has that name, so callers must treat 0 as not found. Looking up by name is
		// slower than using a compiled R constant.
		return XHCApplication.getContext().getResources().getIdentifier(imgName, "drawable", "com.syrora.jiatianxia");
	}
}
