/*
 * Turns broadcasts from the smart-home SDK and from the system into app behaviour. JSON payloads
 * on the "xhc.smarthome.updata" action are dispatched by their msg_type into notifications,
 * activity launches, sounds, toasts or re-broadcasts under app-defined actions, while connection
 * actions set flags in GlobalConstant. Connectivity changes start or stop TalkServer through
 * NetcheckState, and a restored remote-server connection calls relogin, which builds a login
 * request from saved credentials and passes it to RemoteControlUtils. Both helpers read the
 * context field, so they rely on onReceive having stored it first; relogin_time and lastType are
 * static, so their values are shared across instances.
 */
package com.syrora.jiatianxia.broadcast;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.syrora.ir.smartconnection.bean.IRDeviceEntity;
import com.syrora.ir.smartconnection.bean.IRDeviceTempandHumEntity;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.AddAlarmDeviceActivity;
import com.syrora.jiatianxia.activity.AddDevice;
import com.syrora.jiatianxia.activity.AlarmUpDataActivity;
import com.syrora.jiatianxia.activity.PromtDialog;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.SecurityModeEnum;
import com.syrora.jiatianxia.config.XHCAppConfig;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.AirCutEntity;
import com.syrora.jiatianxia.entity.AlarmDeviceInfoEntity;
import com.syrora.jiatianxia.service.TalkServer;
import com.syrora.jiatianxia.tool.RemoteControlUtils;
import com.syrora.jiatianxia.tool.SoundPoolManager;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.NetStateCheck;
import com.syrora.jiatianxia.utils.RunningTaskUtil;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import xhc.smarthome.opensdk.service.SocketServer;

public class DeviceUpdateReceiver extends BroadcastReceiver {
	/**
	 * Assigned at the start of every onReceive call and read later by NetcheckState and relogin,
	 * which need it to be non-null.
	 */
	private Context context;
	private static int login_counts;
	/**
	 * Time in milliseconds of the latest relogin attempt, including attempts that were suppressed;
	 * starts at 0, so the first attempt always passes the 5000 ms check.
	 */
	protected static long relogin_time = 0L;
	/**
	 * Dispatches on the intent action. Only the "xhc.smarthome.updata" branch parses a payload,
	 * and that whole branch sits in one try block, so a missing key or malformed JSON ends it
	 * silently after whatever steps already ran.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		String action = intent.getAction();
		LogUtil.e("chb11=>", "=DeviceUpdateReceiver=action=>" + action);
		if (action.equals("xhc.smarthome.updata")) {
			String data = intent.getStringExtra("data");
			LogUtil.e("chb11=>", "=DeviceUpdateReceiver=data=>" + data);
			/**
			 * 激活通知
			 */
			Notification notif;
			NotificationCompat.Builder notificationBuilder = XHCApplication.getInstance().getMessageNotification();
			
			try {
				int notification_id;
				JSONObject json = new JSONObject(data);
				String msg_type = json.getString("msg_type");
				// For a new device, two intents are built: one is wrapped in the notification and
				// one is started directly. Only the directly started one carries dev_ZigBee_type.
				if ("new_device_manager".equals(msg_type)) {
					String contentTitle = context.getString(R.string.str_newdevup);
					String mTicker = context.getString(R.string.str_newdevup);
					String contentText = context.getString(R.string.str_findnewdev);
					Intent notificationIntent = new Intent(XHCApplication.getInstance(), AddDevice.class);
					notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					notificationIntent.putExtra("dev_select_fragment", 0);
					
					/** 通知栏更改为消息 */
					notificationBuilder.setContentTitle(contentTitle);
					notificationBuilder.setTicker(mTicker);
					notificationBuilder.setContentText(contentText);
					PendingIntent contentIntent;
					/** 自动跳转到添加界面时区分不同设备 */
					String dev_class_type = json.getString("dev_class_type");
					
					LogUtil.d("play NEW_DEVICE_MANAGER");
					Intent alarm = new Intent(context, AddDevice.class);
					alarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					alarm.putExtra("dev_select_fragment", 0);
					// Maps dev_class_type to the dev_ZigBee_type extra: dimmer 2, anything
					// containing "light" 3, panel 4, curtain 5, thermostat 6, floor_warm 7,
					// fresh_air_system 8, socket 9. The exact "dimmer" test runs before the
					// substring test, so "light_switch" yields 3, and an unmatched type leaves the
					// extra unset.
					if("dimmer".equals(dev_class_type)){
						
						alarm.putExtra("dev_ZigBee_type", 2);
					}else if(dev_class_type.contains("light")){
						
						alarm.putExtra("dev_ZigBee_type", 3);
					}else if("panel".equals(dev_class_type)){
						
						alarm.putExtra("dev_ZigBee_type", 4);
					}else if("curtain".equals(dev_class_type)){
						
						alarm.putExtra("dev_ZigBee_type", 5);
					}else if("thermostat".equals(dev_class_type)){
						
						alarm.putExtra("dev_ZigBee_type", 6);
					}else if("floor_warm".equals(dev_class_type)){
						
						alarm.putExtra("dev_ZigBee_type", 7);
					}else if("fresh_air_system".equals(dev_class_type)){
						
						alarm.putExtra("dev_ZigBee_type", 8);
					}else if("socket".equals(dev_class_type)){
						
						alarm.putExtra("dev_ZigBee_type", 9);
					}
					
					// The add screen opens at once only while the app is in the foreground and the
					// screen is not locked; otherwise the user reaches it only through the
					// notification.
					if( !RunningTaskUtil.isApplicationBroughtToBackground(XHCApplication.getInstance()) && !RunningTaskUtil.isKeyguard(context)){
						context.startActivity(alarm);
					}
					// The id is written back with the same value it was read with.
					notification_id = XHCApplication.getInstance().getDevMessageNotificationId();
					XHCApplication.getInstance().setDevMessageNotificationId(notification_id);
					// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing
					// PendingIntent and replaces its extras, so the latest message decides what a
					// tap opens.
					contentIntent = PendingIntent.getActivity(XHCApplication.getInstance(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					notificationBuilder.setContentIntent(contentIntent);

					notif = notificationBuilder.build();
					notif.icon = R.drawable.ic_launcher;
					notif.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
					NotificationManager mManager = XHCApplication.getInstance().getMessageNotificatioManager();
					// Posts under the stored id plus two, with vibration, lights and sound
					// defaults; a later post with the same id replaces this notification.
					mManager.notify(notification_id + 1 + 1, notif);
					ToastUtil.show(context,context.getResources().getString(R.string.str_newdevup));
				}else if("sensor_new_device_manager".equals(msg_type)){
					
					String contentTitle = context.getString(R.string.str_newprobeup);
					String mTicker = context.getString(R.string.str_newprobeup);
					String contentText = context.getString(R.string.str_findnewprobe);
					
					/** 通知栏更改为消息 */
					notificationBuilder.setContentTitle(contentTitle);
					notificationBuilder.setTicker(mTicker);
					notificationBuilder.setContentText(contentText);
					PendingIntent contentIntent;
					
					Intent alarm = new Intent();
					alarm.putExtra("sensor_device", 1);
					
					AlarmDeviceInfoEntity sensor_device_info = new AlarmDeviceInfoEntity();
					sensor_device_info.setRiu_id(json.getInt("riu_id"));
					sensor_device_info.setRiu_name(json.getString("riu_name"));
					sensor_device_info.setSensor_addr(json.getString("sensor_addr"));
					sensor_device_info.setRiu_class_type(json.getString("riu_class_type"));
					
					Bundle bundle = new Bundle();
					bundle.putSerializable("sensor_device_info", sensor_device_info);
				    alarm.putExtra("code", bundle);
					alarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					alarm.setClass(context, AddAlarmDeviceActivity.class);
					// Nothing happens for this message unless the app is in the foreground, the
					// keyguard is not restricting input and SensorManagementActivity is on top. In
					// that case the activity is started and a notification is also posted, without
					// the sound default.
					if(!RunningTaskUtil.isApplicationBroughtToBackground(XHCApplication.getInstance())){				
						
						KeyguardManager km= (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
						boolean bLockTop = km.inKeyguardRestrictedInputMode();
						
						boolean isDeviceManag = XHCApplication.isTopActivity("com.syrora.jiatianxia.activity.SensorManagementActivity");
						
						if(!bLockTop && isDeviceManag){
							context.startActivity(alarm);
							notification_id = XHCApplication.getInstance().getAlarmMessageNotificationId();
							XHCApplication.getInstance().setAlarmMessageNotificationId(notification_id);
							
							contentIntent = PendingIntent.getActivity(XHCApplication.getInstance(), 0, alarm, PendingIntent.FLAG_UPDATE_CURRENT);
							notificationBuilder.setContentIntent(contentIntent);
							notif = notificationBuilder.build();
							notif.icon = R.drawable.ic_launcher;
							notif.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
							NotificationManager mManager = XHCApplication.getInstance().getMessageNotificatioManager();
							mManager.notify(notification_id + 1 + 1, notif);
						}
					}

					
				}else if("sensor_alarm".equals(msg_type)){//报警界面
					Intent alarm = new Intent();
					AlarmDeviceInfoEntity alarmInfo=new AlarmDeviceInfoEntity();
					JSONArray sensors = json.getJSONArray("sensors");
					if(sensors.length()>0){
						for (int i = 0; i < sensors.length(); i++) {
							JSONObject sensor = (JSONObject) sensors.get(i);
							alarmInfo.setSensor_name(sensor.getString("sensor_name"));
							alarmInfo.setRiu_name(sensor.getString("riu_name"));
							alarmInfo.setSensor_addr(sensor.getString("sensor_addr"));
							alarmInfo.setAlarm_type(sensor.getString("alarm_type"));
							alarmInfo.setAlarm_delay(sensor.getInt("alarm_delay")); 
							alarmInfo.setAlarm_sound(sensor.getString("alarm_sound")); 
						}
					}
					
					// Absent keys fall back to volume 0, duration 300 and interval 0.
					int alarm_volume = json.has("alarm_volume") ? json.getInt("alarm_volume") : 0;
					int alarm_duration = json.has("alarm_duration") ? json.getInt("alarm_duration") : 300;
					int alarm_between = json.has("alarm_between") ? json.getInt("alarm_between") : 0;
					
					Bundle bundle = new Bundle();
					bundle.putSerializable("sensor_alarm_updata", alarmInfo);
					alarm.putExtra("alarm_updata", bundle);
					
					alarm.putExtra("alarm_volume", alarm_volume);
					alarm.putExtra("alarm_duration", alarm_duration);
					alarm.putExtra("alarm_between", alarm_between);
					
					alarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					// When AlarmUpDataActivity is already running, the raw payload is re-broadcast
					// under ALARM_UPDATA instead of starting the activity again.
					boolean isAlarmActivity = RunningTaskUtil.getCurrentRunningActivity("com.syrora.jiatianxia.activity.AlarmUpDataActivity");
					if(!isAlarmActivity){
						alarm.setClass(context, AlarmUpDataActivity.class);
						context.startActivity(alarm);
					}else{
						alarm.putExtra("data", data);
						alarm.setAction(GlobalConstant.ALARM_UPDATA);
						context.sendBroadcast(alarm);
					}
				}else if("low_voltage".equals(msg_type)){
					// A low-voltage message opens PromtDialog without any payload extras.
					Intent alarm = new Intent();
					alarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					alarm.setClass(context, PromtDialog.class);
					context.startActivity(alarm);
				}else if("sensor_data_info_up".equals(msg_type)){
					Log.e("SENSOR_DATA_INFO_UP", "空气果上报："+data.toString());
					// The payload is parsed a second time with fastjson and mapped onto
					// AirCutEntity. room_name and dev_name are read separately from the parsed
					// object and sent alongside the entity in the SENSOR_DATA_INFO_UP broadcast.
					com.alibaba.fastjson.JSONObject datajson= JSON.parseObject(data.toString());
					AirCutEntity airCutdata = new AirCutEntity();
					airCutdata = com.alibaba.fastjson.JSONObject.parseObject(datajson.toJSONString(), AirCutEntity.class);
					if(airCutdata==null)
						return;
					Intent alarmIntent=new Intent();
					Bundle bundle=new Bundle();
					bundle.putSerializable("aircut_updata", airCutdata);
					alarmIntent.putExtra("roomName", datajson.getString("room_name"));
					alarmIntent.putExtra("devName", datajson.getString("dev_name"));
					alarmIntent.putExtra("aircut_info_updata", bundle);
					alarmIntent.setAction(GlobalConstant.SENSOR_DATA_INFO_UP);
					context.sendBroadcast(alarmIntent);
				} else if("security_mode_change".equals(msg_type)){
					//模式变更
					Intent security_arm;
					String security_mode = json.getString("security_mode");
					String command = json.getString("command");
					// A mode change is acted on only when result equals "success"; a missing
					// result key throws and ends in the catch below.
					if(!json.getString("result").equals("success")){
						return;
					}
					
					LogUtil.v("remote", "DeviceUpdateReceiver msg_type = "+msg_type+";command = "+command);
					// Each of the four modes plays its own sound and then sends the same
					// NATIVE_SECURITY_DISARM broadcast carrying the mode string. Commands other
					// than "modify", and unknown modes, do nothing.
					if(security_mode.equals(SecurityModeEnum.atHome.getValue()) && command.equals("modify")) {
						SoundPoolManager.getInstance().playSound(R.raw.zaijia);
						security_arm = new Intent();
						security_arm.setAction(GlobalConstant.NATIVE_SECURITY_DISARM);
						security_arm.putExtra("security_mode", security_mode);
						context.sendBroadcast(security_arm);
					}else if(security_mode.equals(SecurityModeEnum.outHome.getValue()) && command.equals("modify")){
						SoundPoolManager.getInstance().playSound(R.raw.waichu);
						security_arm = new Intent();
						security_arm.setAction(GlobalConstant.NATIVE_SECURITY_DISARM);
						security_arm.putExtra("security_mode", security_mode);
						context.sendBroadcast(security_arm);
					}else if(security_mode.equals(SecurityModeEnum.sleep.getValue()) && command.equals("modify")){
						SoundPoolManager.getInstance().playSound(R.raw.jiuqing);
						security_arm = new Intent();
						security_arm.setAction(GlobalConstant.NATIVE_SECURITY_DISARM);
						security_arm.putExtra("security_mode", security_mode);
						context.sendBroadcast(security_arm);
					}else if(security_mode.equals(SecurityModeEnum.rmSecurity.getValue()) && command.equals("modify")){
						SoundPoolManager.getInstance().playSound(R.raw.chefang);
						security_arm = new Intent();
						security_arm.putExtra("security_mode", security_mode);
						security_arm.setAction(GlobalConstant.NATIVE_SECURITY_DISARM);
						context.sendBroadcast(security_arm);
					}
				}else if("system_update".equals(msg_type)){
					// For "update", each known result string picks a toast and any other result is
					// shown as a timeout; for "query", only a "failure" result is shown.
					String command = json.getString("command");
					if(command.equals("update")){
	                    if(json.getString("result").equals("success")){
	                    	//升级成功
	                    	ToastUtil.showLongToast(context,R.string.system_update_ok);
	                    }else if(json.getString("result").equals("failure")){
	                    	//升级失败
	                    	ToastUtil.showLongToast(context,R.string.system_update_err);
	                    }else if(json.getString("result").equals("downing")){
							LogUtil.e("chb1=>","==data=>"+data);
	                    	//正在升级
	                    	ToastUtil.showLongToast(context,R.string.updateing);
	                    }else{
							ToastUtil.showLongToast(context,R.string.out_of_time);
						}
					}else if(command.equals("query")){
						if(json.getString("result").equals("failure")){
							//网关没收到命令
							ToastUtil.showLongToast(context,R.string.out_of_time);
						}
					}
				}else if(msg_type.equals("ir_manager")){
					// Only brand "syrora_ir" is handled. "search" sends one info-report broadcast
					// per plug, and "up" sends one temperature and humidity report.
					String brand = json.getString("brand");
					if (brand.equals("syrora_ir")) {
						String command = json.getString("command");
						if (command.equals("search")) {
							// 添加插座
							if (json.has("plugs")) {
								JSONArray plugs = json.getJSONArray("plugs");
								for (int i = 0; i < plugs.length(); i++) {
									JSONObject plug = (JSONObject) plugs.get(i);
									IRDeviceEntity entity = new IRDeviceEntity();
									entity.setDevice_type(plug.getInt("device_type"));
									entity.setDisplayname(plug
											.getString("displayname"));
									entity.setServer_ip(plug.getString("server_ip"));
									entity.setServer_port(plug.getInt("server_port"));
									entity.setXmpp_username(plug
											.getString("xmpp_username"));
									entity.setIr_version(plug.getString("ir_version"));
									
									Intent adddev = new Intent(
											"syrora.ir.device.info.report");
									adddev.putExtra("syrora_ir_device_info",
											entity);
									context.sendBroadcast(adddev);
								}
							}

						} else if (command.equals("up")) {
							LogUtil.e("chb11=>", "=DeviceUpdateReceiver=up");
							IRDeviceTempandHumEntity tempentity = new IRDeviceTempandHumEntity();
							// dev_state and dev_additional arrive as JSON strings nested inside
							// the payload, so they are read as strings and parsed again.
							JSONObject dev_state = new JSONObject(json.getString("dev_state"));
							tempentity.setDev_id(json.getInt("dev_id"));
							tempentity.setPower(dev_state.getString("power"));
							// Temperature is parsed as a decimal string and truncated toward zero,
							// so "23.7" becomes 23.
							tempentity.setTemperature((int)Double.parseDouble(dev_state.getString("temperature")));
							tempentity.setHumidity(dev_state.getInt("humidity"));
							if (json.has("dev_additional")) {
								JSONObject dev_additional = new JSONObject(json.getString("dev_additional"));
								if (dev_additional.has("server_ip")) {
									tempentity.setServer_ip(dev_additional.getString("server_ip"));
								}
							}
							
							Intent refresh = new Intent(
									"syrora.ir.device.temp.hum.report");
							refresh.putExtra(
									"syrora_ir_device_temp_hum_info", tempentity);
							context.sendBroadcast(refresh);
							LogUtil.e("chb11=>", "=DeviceUpdateReceiver= refresh syrora socket temperature");
						}
					}
				}
				
			} catch (Exception e) {
					// Any exception in the update branch is only logged at debug level; activities
					// already started or broadcasts already sent before the failure stay in
					// effect.
					LogUtil.d("exception:"+e.toString());
			}
		}else if(action.equals("xhc.smarthome.up.remote.data")){
		} else if (action.equals("xhc.smarthome.connect.server")) {
			// Local-server connection state is kept in SDK_CONNECT_STATE (1 connected, 0
			// disconnected) and announced to the rest of the app with a broadcast.
			GlobalConstant.SDK_CONNECT_STATE = 1;
			// 连接服务器发送广播
			Intent intent1 = new Intent();
			intent1.setAction(GlobalConstant.SDK_CONNECT_STATE_ON);
			context.sendBroadcast(intent1);
		} else if (action.equals("xhc.smarthome.disconnect.server")) {
			GlobalConstant.SDK_CONNECT_STATE = 0;
			// 断开服务器发送广播
			Intent intent1 = new Intent();
			intent1.setAction(GlobalConstant.SDK_CONNECT_STATE_OFF);
			context.sendBroadcast(intent1);
		}else if(action.equals("xhc.smarthome.connect.remote.server")){
			GlobalConstant.SDK_REMOTE_CONNECT_STATE = 1;
			
			//重新登录
			if(XHCApplication.isTopActivity("com.syrora.jiatianxia.activity.LoginActivity")){
				Intent intent2 = new Intent();
				intent2.setAction(GlobalConstant.SDK_CONNECT_REMOTE_STATE_ON);
				context.sendBroadcast(intent2);
			}else{
				relogin(0);
			}
            			
		}else if(action.equals("xhc.smarthome.disconnect.remote.server")){
			GlobalConstant.SDK_REMOTE_CONNECT_STATE = 0;
			// 发送广播
			Intent intent2 = new Intent();
			intent2.setAction(GlobalConstant.SDK_CONNECT_REMOTE_STATE_OFF);
			context.sendBroadcast(intent2);
			
			// Clearing REMOTE_LOGIN lets a later relogin get past its first check.
			GlobalConstant.REMOTE_LOGIN = false;
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(action)) {
			Intent intent3 = new Intent();
			intent3.setAction(GlobalConstant.NET_CONNECT_STATE_CHANGE);
			context.sendBroadcast(intent3);
            // Runs after the NET_CONNECT_STATE_CHANGE broadcast has gone out, using the context
            // stored at the top of onReceive.
            NetcheckState();
		} else if(action.equals(GlobalConstant.REMOTE_AUTO_LOGIN)){
			
		} else if(action.equals("xhc.smarthome.password.error")){
			ToastUtil.show(context, context.getString(R.string.str_toast86));
		} else if(action.equals("xhc.smarthome.no.select_remote_device")){
			ToastUtil.show(context, context.getString(R.string.str_toast87));
		}
	}
	/**
	 * Last logged network state: -1 after a disconnect, 1 after a connect, and 0 before any check,
	 * so the first check always logs a change.
	 */
	private static int lastType; 
	/**
	 * 网络状态检测
	 */
	public void NetcheckState() {
    	// Without internet, TalkServer is stopped if both the app and the service are running.
    	// With internet, it is started whenever the app is running, which also delivers another
    	// start command to a service that is already running.
    	boolean isnet = new NetStateCheck().isConnectingToInternet();
    	if(!Boolean.valueOf(isnet)) {
    		if(RunningTaskUtil.isApplicationRunning(context)  
        			&& RunningTaskUtil.isServiceRun(context, TalkServer.class)){
        		context.stopService(new Intent(context,TalkServer.class));
        	}
    		if(lastType != -1) {
				lastType = -1;
				Log.e("net",  "网络状态改变 action=断网了 lastType="+lastType);
			}
    	}else {
    		if(RunningTaskUtil.isApplicationRunning(context)){
    			context.startService(new Intent(context,TalkServer.class));
    		}
    		if(lastType != 1) {
				lastType = 1;
				Log.e("net",  "网络状态改变 action=网络已连接 lastType="+lastType);
			}
    	}
    }
	
	/**
	 * 重新登录
	 */
	private void relogin(final int type){
		try {
			// No request is sent while REMOTE_LOGIN is set.
			if(GlobalConstant.REMOTE_LOGIN){
				return;
			}
			// A call within 5000 ms of the previous attempt is dropped but still moves
			// relogin_time forward. So calls at 0 s, 3 s and 6 s send only the first request, and
			// a steady stream of calls less than 5 s apart sends nothing after the first.
			if(System.currentTimeMillis() - relogin_time < 5000){
				relogin_time = System.currentTimeMillis();
				return;
			}
			relogin_time = System.currentTimeMillis();
			Log.e("login", "=DeviceUpdateReceiver relogin start");
			// Credentials come from the userinfo preferences, and a request is built only when
			// both values exist and are non-empty.
			Object savedName = XHCAppConfig.getFromSharedPreferences("com.syrora.jiatianxia_userinfo", "curUserName");
			Object savedPassword = XHCAppConfig.getFromSharedPreferences("com.syrora.jiatianxia_userinfo", "curUserPassword");
			if (savedName != null && savedPassword != null) {
				String name = (String) savedName;
				String password = (String) savedPassword;
				if (!StringUtil.isEmpty(name) && !StringUtil.isEmpty(password)) {
					SocketServer.setFromUsername(name);
					// The "hostconnect" preferences map the account name to the remote target
					// name; when that lookup is empty, setToUsername and setRemoteCotrolName are
					// not called.
					String username = (String) XHCAppConfig.getFromSharedPreferences("hostconnect", name);
					if (!StringUtil.isEmpty(username)) {
						SocketServer.setToUsername(username);
						XHCAppConfig.setRemoteCotrolName(username);
					}
					Map<String, Object> login = new HashMap<String, Object>();
					login.put("cmd", 1026);
					login.put("account", name);
					login.put("passwd", password);
					login.put("logintype", 0);
					login.put("type", 3);
					login.put("phonetype", 0);
					try {
						// The token is the device id (or the IMEI when the device id is null)
						// followed by "_xhc_android_" and the account name. If reading it throws,
						// the request is sent without a token key.
						TelephonyManager phonemanager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
						
						String token = phonemanager.getDeviceId();
				    	if(token == null){
				    		token = phonemanager.getImei();
				    	}
				    	token = token + "_xhc_android_" + name;
				    	
						login.put("token",token);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Any exception anywhere in this method is swallowed by the outer catch, so a
					// failed attempt leaves no trace beyond the updated relogin_time.
					RemoteControlUtils.getInstance().sendDataToRemoteServer(login);
				}
			}
		} catch (Exception e) {
		
		}
	}

}
