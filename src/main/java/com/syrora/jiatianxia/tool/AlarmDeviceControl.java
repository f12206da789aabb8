package com.syrora.jiatianxia.tool;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.utils.LogUtil;

import java.util.HashMap;

import xhc.smarthome.opensdk.communication.XhcSendData;
import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;

/**
 * Builds sensor_manager requests and sends them through XhcSendData. Replies go to the listener
 * given to the constructor. Only the query falls back to the internal listener when that one is
 * null.
 */
public class AlarmDeviceControl {

	/** 查询单个传感器，根据名称 */
	private boolean isQuerrySingleInfo;

	private XhcGetDataBackListener xhcBackListener;
	/**
	 * Fallback listener used by Query_AlarmDevice. It forwards the reply text to handler under the
	 * key obj. msg.what is set only for sensor_manager query replies.
	 */
	private XhcGetDataBackListener xhcGetDataBackListener = new XhcGetDataBackListener() {

		@Override
		public void IDataBackSuccess(String msgType, String command,
				String actual_Info) {
			Message msg = new Message();

			if ("sensor_manager".equals(msgType)) {
				if ("query".equals(command)) {
					// isQuerrySingleInfo is only ever set to true and never reset. Once a named
					// query has run, later query replies on this instance are tagged
					// MSG_QUERRY_SINGLE.
					if (isQuerrySingleInfo) {
						msg.what = MSG_QUERRY_SINGLE;
						
					} else {
						msg.what = MSG_QUERRY_ALL;
					}
				}
			}
			Bundle data = new Bundle();
			data.putString("obj", actual_Info);
			msg.setData(data);
			handler.sendMessage(msg);
		}

		@Override
		public void IDataBackError(String code, String data) {
			LogUtil.i("smarthome", "errorCode :" + code);

		}
	};

	/** 获取所有的传感器信息 */
	private static final int MSG_QUERRY_ALL = 0x00000064;// 100
	/** 获取单个传感器信息 */
	private static final int MSG_QUERRY_SINGLE = 0x00000063;// 99

	/**
	 * Created on the thread that builds this object, which needs a Looper. It only logs the reply.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				String obj = msg.getData().getString("obj");
				LogUtil.d("------------>result:" + obj);
			}

		};

	};

	/**
	 * The listener may be null. In that case Add, Delete and Modify pass null on, and only Query
	 * substitutes the internal listener.
	 */
	public AlarmDeviceControl(XhcGetDataBackListener xhcBackListener) {
		super();
		this.xhcBackListener = xhcBackListener;
	}

	/**
	 * 添加传感器
	 * 
	 * @param sensor_name
	 *            传感器名称
	 * @param sensor_type
	 *            传感器类型(type: remote_controller / sensor)
	 * @param riu_id
	 *            红外采集器 ID（只有传感器类型是 remote_controller 时，该参数才生效）
	 * @param sensor_addr
	 *            传感器的地址（只有传感器类型是 remote_controller 时，该参数才生效）
	 * @param alarm_sound
	 *            传感器报警类型（只有传感器类型是 remote_controller 时，该参数才生效） 0：静音
	 *            1：哔一声 2：滴滴声 3：很急的哔哔哔
	 * @param alarm_type
	 *            传感器去设防的方式
	 * @param alarm_delay
	 *            传感器的报警延时 （单位：秒）
	 * @param camera_addr
	 *            传感器关联的摄像头
	 * @param security_mode
	 *            安防模式
	 * 
	 */
	public void Add_AlarmDevice(String sensor_name, String sensor_type,
			int riu_id, String sensor_addr, String alarm_sound,
			String alarm_type, int alarm_delay, String camera_addr,
			int security_mode) {
		String msgType = "sensor_manager";// 消息类型
		String Command = "add";// 操作指令

		// The map keys are the request field names. msg_type, command, from_role and from_account
		// go into every request this class builds.
		HashMap<String, Object> p_dataInfo = new HashMap<String, Object>();
		p_dataInfo.put("msg_type", msgType);
		p_dataInfo.put("command", Command);
		p_dataInfo.put("from_role", "phone"); // 固定为
											// phone,不要更改
		p_dataInfo.put("from_account",
				XHCApplication.FROM_ACCOUNT); // 固定为 ，不要更改
		p_dataInfo.put("sensor_name", sensor_name); // 传感器名称
		p_dataInfo.put("sensor_type", sensor_type); // 传感器类型
													// type:
													// remote_controller/
													// sensor
		p_dataInfo.put("riu_id", riu_id); // 红外采集器 ID（只有传感器类型是
											// remote_controller
											// 时，该参数才生效）
		p_dataInfo.put("sensor_addr", sensor_addr); // 传感器的地址（只有传感器类型是
													// remote_controller
													// 时，该参数才生效）

		p_dataInfo.put("alarm_sound", alarm_sound);// 传感器报警类型（只有传感器类型是
													// remote_controller
													// 时，该参数才生效）
													// 0：静音
													// 1：哔一声
													// 2：滴滴声
													// 3：很急的哔哔哔
		p_dataInfo.put("alarm_type", alarm_type);// 传感器去设防的方式
		// riu_id, alarm_delay and security_mode are stored as Integer and the rest as String, so
		// the map holds mixed value types.
		p_dataInfo.put("alarm_delay", alarm_delay); // 传感器的报警延时
													// （单位：秒）
		p_dataInfo.put("camera_addr", camera_addr); // 传感器关联的摄像头
		p_dataInfo.put("security_mode", security_mode); // 安防模式
		XhcSendData.sendMessage(p_dataInfo, xhcBackListener);
	}

	/**
	 * 查询传感器
	 * 
	 * @param sensor_name
	 *            传感器名称 (不填写 可以查询安防下所有的设备)
	 * 
	 */
	public void Query_AlarmDevice(String sensor_name) {
		String msgType = "sensor_manager";// 消息类型
		String Command = "query";// 操作指令

		HashMap<String, Object> p_dataInfo = new HashMap<String, Object>();
		p_dataInfo.put("msg_type", msgType);
		p_dataInfo.put("command", Command);
		p_dataInfo.put("from_role", "phone"); // 固定为
											// phone,不要更改
		p_dataInfo.put("from_account",
				XHCApplication.FROM_ACCOUNT); // 固定为 ，不要更改
		p_dataInfo.put("sensor_name", sensor_name); // 传感器名称
		// An empty name, or the text null in any case, counts as no name and queries every sensor.
		// sensor_name is still sent exactly as given.
		if (!TextUtils.isEmpty(sensor_name)
				&& !"null".equalsIgnoreCase(sensor_name)) {
			isQuerrySingleInfo = true;
		}
		if (xhcBackListener == null) {
			XhcSendData.sendMessage(p_dataInfo, xhcGetDataBackListener);
		} else {
			XhcSendData.sendMessage(p_dataInfo, xhcBackListener);
		}
	}

	/**
	 * 删除传感器
	 * 
	 * @param sensor_name
	 *            传感器名称
	 * 
	 */
	public void Delete_AlarmDevice(String sensor_name) {
		String msgType = "sensor_manager";// 消息类型
		String Command = "delete";// 操作指令

		HashMap<String, Object> p_dataInfo = new HashMap<String, Object>();
		p_dataInfo.put("msg_type", msgType);
		p_dataInfo.put("command", Command);
		p_dataInfo.put("from_role", "phone"); // 固定为
											// phone,不要更改
		p_dataInfo.put("from_account",
				XHCApplication.FROM_ACCOUNT); // 固定为 ，不要更改
		p_dataInfo.put("sensor_name", sensor_name); // 传感器名称

		// Always replies to the constructor listener, with no fallback.
		XhcSendData.sendMessage(p_dataInfo, xhcBackListener);
	}

	/**
	 * 修改传感器
	 * 
	 * 该接口 用于修改指定传感器的信息，各参数字段请参考添加传感器的说明。修改时 需要传入新的和原来的 传感器名称，其他信息可以按需更改
	 * 
	 * @param sensor_name
	 *            :传感器名称
	 * @param old_sensor_name
	 *            :原来的传感器名称
	 * @param sensor_type
	 *            传感器类型(type: remote_controller / sensor)
	 * @param riu_id
	 *            红外采集器 ID（只有传感器类型是 remote_controller 时，该参数才生效）
	 * @param sensor_addr
	 *            传感器的地址（只有传感器类型是 remote_controller 时，该参数才生效）
	 * @param alarm_sound
	 *            传感器报警类型（只有传感器类型是 remote_controller 时，该参数才生效） 0：静音
	 *            1：哔一声 2：滴滴声 3：很急的哔哔哔
	 * @param alarm_type
	 *            传感器去设防的方式
	 * @param alarm_delay
	 *            传感器的报警延时 （单位：秒）
	 * @param camera_addr
	 *            传感器关联的摄像头
	 * @param security_mode
	 *            安防模式
	 * 
	 */
	public void Modify_AlarmDevice(String sensor_name, String old_sensor_name,
			String sensor_type, int riu_id, String sensor_addr,
			String alarm_sound, String alarm_type, int alarm_delay,
			String camera_addr, int security_mode) {
		String msgType = "sensor_manager";// 消息类型
		String Command = "modify";// 操作指令

		HashMap<String, Object> p_dataInfo = new HashMap<String, Object>();
		p_dataInfo.put("msg_type", msgType);
		p_dataInfo.put("command", Command);
		p_dataInfo.put("from_role", "phone"); // 固定为
											// phone,不要更改
		p_dataInfo.put("from_account",
				XHCApplication.FROM_ACCOUNT); // 固定为 ，不要更改
		 // Both names are sent: old_sensor_name names the existing sensor, and sensor_name is the
		 // name after the change.
		 p_dataInfo.put("sensor_name", sensor_name); // 传感器名称
		 //原来的传感器名称
		p_dataInfo.put("old_sensor_name", old_sensor_name);
		
		p_dataInfo.put("sensor_type", sensor_type); // 传感器类型
													// type:
													// remote_controller/
													// sensor
		p_dataInfo.put("riu_id", riu_id); // 红外采集器 ID（只有传感器类型是
											// remote_controller
											// 时，该参数才生效）
		p_dataInfo.put("sensor_addr", sensor_addr); // 传感器的地址（只有传感器类型是
													// remote_controller
													// 时，该参数才生效）

		p_dataInfo.put("alarm_sound", alarm_sound);// 传感器报警类型（只有传感器类型是
													// remote_controller
													// 时，该参数才生效）
													// 0：静音
													// 1：哔一声
													// 2：滴滴声
													// 3：很急的哔哔哔
		p_dataInfo.put("alarm_type", alarm_type);// 传感器去设防的方式
		p_dataInfo.put("alarm_delay", alarm_delay); // 传感器的报警延时
													// （单位：秒）
		p_dataInfo.put("camera_addr", camera_addr); // 传感器关联的摄像头
		p_dataInfo.put("security_mode", security_mode); // 安防模式
		XhcSendData.sendMessage(p_dataInfo, xhcBackListener);

	}

}
