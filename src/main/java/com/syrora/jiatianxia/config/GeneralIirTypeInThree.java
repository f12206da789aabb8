/*
 * Converts between infrared device type names such as "tv" and the integer codes defined here, and
 * looks up a display string for a code. getDevIdWithThree and getDevTpyeWithThree are inverses for
 * the six named types. Unknown input gives -1 from the first and an empty string from the second.
 */
package com.syrora.jiatianxia.config;

import com.syrora.jiatianxia.R;

public class GeneralIirTypeInThree {

	public static final int AIR_TYPE_THREE = 1;  //空调
	public static final int TV_TYPE_THREE = 2;  //电视
	public static final int JIDINGHE_TYPE_THREE = 3;  //机顶盒
	public static final int DVD_TYPE_THREE = 4;  //DVD
	public static final int DFS_TYPE_THREE = 5;  //电风扇
	public static final int AIR_CLEANER_THREE = 6;  //空气净化器
	public static final int IPTV_TPYE_THREE = 7;  //IPTV
	public static final int PROJECTOR_TPYE_THREE = 8;  //投影仪
	public static final int AUD_TPYE_THREE = 9;  //功放
	public static final int RSQ_TPYE_THREE = 10;  //热水器
	
	/**
	 * Loaded once from an array resource when the class is first initialised.
	 */
	public static String[] igProNa = XHCApplication.getArrayResources(R.array.dev_iir_pro_to_na);
	
	public static int getDevIdWithThree(String name){
		if(name.equals("tv")){
			return TV_TYPE_THREE;
		}else if(name.equals("aircondition")){
			return AIR_TYPE_THREE;
		}else if(name.equals("iptv")){
			return IPTV_TPYE_THREE;
		}else if(name.equals("amplifier")){
			return AUD_TPYE_THREE;
		}else if(name.equals("dvd")){
			return DVD_TYPE_THREE;
		}else if(name.equals("stb")){
			return JIDINGHE_TYPE_THREE;
		}else if(name.equals("iptv")){
			return IPTV_TPYE_THREE;
		}
		return -1;
	}
	
	/**
	 * The code is used directly as an array index, so it must lie between 0 and igProNa.length -
	 * 1; for example DVD_TYPE_THREE, 4, reads element 4.
	 */
	public static String getDevNaWithThree(int code){
		return igProNa[code];
	}
	
	public static String getDevTpyeWithThree(int code){
		if(code==TV_TYPE_THREE){
			return "tv";
		}else if(code==AIR_TYPE_THREE){
			return "aircondition";
		}else if(code==IPTV_TPYE_THREE){
			return "iptv";
		}else if(code==AUD_TPYE_THREE){
			return "amplifier";
		}else if(code==DVD_TYPE_THREE){
			return "dvd";
		}else if(code==JIDINGHE_TYPE_THREE){
			return "stb";
		}else if(code==IPTV_TPYE_THREE){
			return "iptv";
		}
		return "";
	}
}
