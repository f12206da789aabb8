/*
 * Holds process-wide constants and a few mutable static fields: preference file names and keys,
 * integer result codes, identifier strings, and per-appliance tables that map infrared key codes
 * to integers. The non-final fields such as CONTROL_TYPE, LOGIN_TYPE, QUICK_CHANGE and
 * REMOTE_LOGIN are plain statics shared by every class that reads them. Until they are assigned
 * they hold 0 or false.
 */
package com.syrora.jiatianxia.config;

import java.util.HashMap;

public class GlobalConstant {
	
	//存储用户当前登陆信息
	public static final String USERINFO = "com.syrora.jiatianxia_userinfo";
	public static final String CurUserName = "curUserName";
	public static final String CurUserPW = "curUserPassword";

	//保存登陆后得用户xmpp账号 用于之后登陆
	public static final String CurXmpp_UserName = "curXmpp_UserName";
	
	//wifi ssid
	public static final String WIFI_SSID = "wifi_ssid";

	public static final String IsAutoLoging = "isAuotLogin";
	public static final String IsLoginType = "islogintype";
	
	/**
	 * The result codes are hex ints in the 0x8000 range, with SAPI_SUCCESS at 0x9000. Each is
	 * distinct, so a receiver can switch on them without ambiguity.
	 */
	public static final int ROOM_SUCCESS = 0x8001;
	
	public static final int DEVICES_SUCCESS = 0x8020;
	
	public static final int GROUPLINKAGE_SUCCESS = 0x8040;
	
	//定时联动
	public static final int TIMINGLINKAGE_SUCCESS = 0x8050;
	//场景
	public static final int SCENE_SUCCESS = 0x8030;
	
	//安防联动
	public static final int SECURITYLINKAGE_SUCCESS = 0x8060;
	//状态联动
	public static final int STATEYLINKAGE_SUCCESS = 0x8080;
	//环境联动
	public static final int ENVYLINKAGE_SUCCESS = 0x8070;
	
	//阿里百川
	public static final int SAPI_SUCCESS = 0x9000;
	//连接家天下网络成功
	public static final int NET_WIFI_SUCCESS= 0x8090;
	
	public static final int RCV_FAILURE= 0x8100;
	public static final int RIU_SUCCESS= 0x8010;
	
	/**
	 * Assigned at runtime; it reads 0 until then.
	 */
	public static int CONTROL_TYPE;
	
	/**
	 * 可布撤防、大门的device表
	 */
	public static final String SECURITY_LINGAGE_DEVICELIST = "com.syrora.jiatianxiasecurity_linkage_dev_List"; 
	public static final String ROOMLIST = "com.syrora.jiatianxiaroomList";
	public static final String ROOMTYPELIST = "com.syrora.jiatianxiaroomtypeList";
	public static final String DEVICELIST = "com.syrora.jiatianxiadeviceList";
	public static final String DEVICE_STATE_CONTROL_LIST = "com.syrora.jiatianxiadevice_state_control_List";
	public static final String DEVICE_AIRCHECK_LIST = "com.syrora.jiatianxiadevice_aircheck_List";
	/**控制公告通知状态*/
	public static  String DEV_STATE_INFO = "com.syrora.jiatianxiadevice_state_info";
	/**传感器通告*/
	public static  String SENSOR_DATA_INFO_UP = "com.syrora.jiatianxiasensor_data_info_up";
	public static final String GROUPLINKAGELIST = "com.syrora.jiatianxiagrouplinkageList";
	/**报警状态改变通知*/
	public static  String ALARM_UPDATA = "com.syrora.jiatianxiaalarm.updata";
	/**
	 * Unlike the final strings above, this and several later strings are not final, so they can be
	 * reassigned at runtime and are not inlined into callers.
	 */
	public static String NET_CONNECT_STATE_CHANGE = "com.syrora.jiatianxianet_connect_state_change";
	public static final String DEVICELIST_QUICK = "com.syrora.jiatianxiadeviceList_quick";
	
	/**联动设备功能命令列表*/
	public static final String DEVFUNC_COMMAND_LINKAGE_LIST = "com.syrora.jiatianxiadev_func_command_linkage_list";
	public static final String LOGIN_HOST_IP = "login_host_ip";
	/**登陆类型*/
	public static int LOGIN_TYPE ;
	/**内网is_control*/
	public static boolean QUICK_CHANGE = false;
	
	public static final String IR_BRANDS_AIR = "com.syrora.jiatianxiair_brands_air";
	public static final String IR_BRANDS_TV = "com.syrora.jiatianxiair_brands_tv";
	
	//本地接收远程模块消息相关
	public static String REMOTE_LOGIN_STATE = "com.syrora.jiatianxia_remote_login_state";
	/**是否远程登陆成功*/
	public static boolean REMOTE_LOGIN = false;
	/**更新报警消息列表*/
	public static String NATIVE_ALARM_UPDATA = "com.syrora.jiatianxianative_alarm.updata";
	public static String SYRORA_IR_DEVICE_TEMP_HUM_REPORT = "syrora.ir.device.temp.hum.report";
	/**房间禁撤防改变*/
	public static String NATIVE_ROOM_CHANGE = "com.syrora.jiatianxianative_room_change";
	/**远程撤防*/
	public static String NATIVE_SECURITY_DISARM = "com.syrora.jiatianxianative_security_disarm";
	public static String NATIVE_HOST_CHANGE = "com.syrora.jiatianxianative_host_change";
	/**远程对讲通知*/
	public static String NATIVE_TALK_CALLBACK_STATE = "com.syrora.jiatianxianative_talk_cb_state";
	/**远程网页自动登陆*/
	public static String REMOTE_AUTO_LOGIN = "xhc.remote_relogin_auto";
	
	/**
	 * Both hold 0 until assigned. The ON and OFF strings below are separate identifiers, not
	 * values of these ints.
	 */
	public static int SDK_CONNECT_STATE ;
	public static int SDK_REMOTE_CONNECT_STATE ;
	public static String SDK_CONNECT_STATE_ON = "com.syrora.jiatianxiasdk_connect_state_on";
	public static String SDK_CONNECT_STATE_OFF = "com.syrora.jiatianxiasdk_connect_state_off";
	
	/**远程服务链接*/
	public static String SDK_CONNECT_REMOTE_STATE_ON = "com.syrora.jiatianxia_sdk_remote_connect_state_on";
	public static String SDK_CONNECT_REMOTE_STATE_OFF = "com.syrora.jiatianxia_sdk_remote_connect_state_off";
	
	/**远程消息更新发送广播*/
	public static String RCV_REMOTE_MSG = "com.syrora.jiatianxiarcv_remote_msg";
	public static String RCV_REMOTE_MSG_REFRESH = "com.syrora.jiatianxiarcv_remote_msg_refresh";
	
	/**
	 * Each table is built with double-brace initialisation, which creates an anonymous HashMap
	 * subclass filled in its instance initialiser. Keys are key codes and values are integers. get
	 * on a code that is not listed returns null, and unboxing that null into an int throws
	 * NullPointerException.
	 */
	public static HashMap<Integer,Integer> iirDvdKeyValueLink = new HashMap<Integer,Integer>(){{
		put(0x00,1);put(0x0D,2);put(0x0F,3);put(0x0E,4);put(0x4D,5);put(0x4E,6);
		put(0x4F,7);put(0x50,8);put(0x0C,9);put(0x0A,10);put(0x0B,11);put(0x09,12);
		put(0x08,13);put(0x07,14);put(0x05,15);put(0x06,16);
	}};
	
	/**
	 * Several key codes, such as 0x4D to 0x50 and 0x0C, also appear in other tables but map to
	 * different integers here; for example 0x4D gives 11 here and 5 in the DVD table. Each
	 * appliance therefore needs its own table.
	 */
	public static HashMap<Integer,Integer> irTvKeyValueLink = new HashMap<Integer,Integer>(){{
		put(0x00,1);  put(0x1F,2);  put(0x0F,3);  put(0x10,4); put(0x11,5); put(0x0E,6); put(0x03,7);
		put(0x04,8);  put(0x01,9);  put(0x02,10); put(0x4D,11); put(0x4E,12); put(0x4F,13);  put(0x50,14);
		put(0x0C,15); put(0x15,16); put(0x16,17); put(0x17,18); put(0x18,19); put(0x19,20); put(0x1A,21);
		put(0x1B,22); put(0x1C,23); put(0x1D,24); put(0x14,25); put(0x1E,27);
		
	}};
	
	/**
	 * 0x51 is listed last but maps to 14, which falls between 0x0E→13 and 0x15→15.
	 */
	public static HashMap<Integer,Integer> iirJingdingheKeyValueLink = new HashMap<Integer,Integer>(){{
		put(0x13,1); put(0x03,2); put(0x04,3);  put(0x01,4); put(0x02,5); put(0x0F,6); put(0x4D,7);
		put(0x4E,8); put(0x4F,9); put(0x50,10); put(0x0C,11); put(0x10,12); put(0x0E,13); put(0x15,15);
		put(0x16,16); put(0x17,17); put(0x18,18); put(0x19,19); put(0x1A,20); put(0x1B,21); put(0x1C,22);
		put(0x1D,23); put(0x14,24); put(0x1E,25); put(0x51,14); 
		
	}};
	
	public static HashMap<Integer,Integer> iirIptvKeyValueLink = new HashMap<Integer,Integer>(){{
		put(0x00,1);  put(0x4D,2); put(0x4E,3); put(0x4F,4); put(0x50,5); put(0x0C,6); put(0x0F,7);
		put(0x11,8); put(0x10,9); put(0x03,10); put(0x04,11); 
		
	}};
	
	public static HashMap<Integer,Integer> iirAudKeyValueLink = new HashMap<Integer,Integer>(){{
		
		put(0x00,1); put(0x0F,2); put(0x0E,3); put(0x4D,4); put(0x4E,5); put(0x4F,6); put(0x50,7);
		put(0x0C,8); put(0x03,9);  put(0x04,10); 
		
	}};
	
	/**
	 * Values here are not in key order, for example 0x23 maps to 10 and 0x2C to 7, so codes must
	 * be looked up through the map and not by position.
	 */
	public static HashMap<Integer,Integer> iirAirKeyValueLink = new HashMap<Integer,Integer>(){{
		put(0x21,1);put(0x22,2);put(0x20,3);put(0x24,4);put(0x25,5);put(0x26,6);
		put(0x23,10);put(0x28,8);put(0x29,11);put(0x2A,9);put(0x2C,7);put(0x4B,12);put(0x2D,13);
		put(0x2E,14);put(0x2F,15);put(0x30,16);put(0x31,17);
		put(0x32,18);put(0x35,19);put(0x34,20);put(0x33,21);
		put(0x36,22);put(0x37,23);
		put(0x38,24);put(0x3A,25);put(0x3B,26);put(0x39,27);put(0x4C,28);put(0x3C,29);put(0x3D,30);
		put(0x3E,31);put(0x3F,32);put(0x40,33);put(0x41,34);put(0x44,35);put(0x42,36);put(0x43,37);
		put(0x45,38);put(0x46,39);put(0x47,40);put(0x49,41);put(0x4A,42);put(0x48,43);
	}};
}
