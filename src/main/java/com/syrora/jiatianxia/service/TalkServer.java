/*
 * Android service that starts the native SIP talk library, registers the stored user, and receives
 * native callbacks for registration, discovery and call state. onStartCommand initializes the
 * library, sets the device type, loads the saved credentials and registers, while onDestroy
 * deinitializes it. The static cb_ methods are called from native code and share sip_username and
 * sindex. An incoming call launches TalkActivity and broadcasts the call state. isruning shows
 * whether the service is between start and destroy.
 */
package com.syrora.jiatianxia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.sip.sipapp;
import android.util.Log;

import com.syrora.jiatianxia.activity.TalkActivity;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.XHCAppConfig;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.network.HttpAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkServer extends Service {
	private static String sip_username;
	public static boolean isruning=false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		isruning=true;
		// Init receives the slash-separated class names of this service and TalkActivity; only a
		// return of 0 continues with setup.
		int ret = sipapp.Init("com/syrora/jiatianxia/service/TalkServer", "com/syrora/jiatianxia/activity/TalkActivity");
		if(ret==0){
			Log.e("sdk", "==========>>init sip ok!---" + System.currentTimeMillis());
			sipapp.SetDeviceType(206);
			if (XHCAppConfig.getFromSharedPreferences("com.syrora.jiatianxia_userinfo", "curUserName") == null 
					|| XHCAppConfig.getFromSharedPreferences("com.syrora.jiatianxia_userinfo", "curUserPassword") == null) {

			} else {
				String username = (String) XHCAppConfig.getFromSharedPreferences("com.syrora.jiatianxia_userinfo", "curUserName"); 
				String password = (String) XHCAppConfig.getFromSharedPreferences("com.syrora.jiatianxia_userinfo", "curUserPassword");
				if (StringUtil.isEmpty(username)	|| StringUtil.isEmpty(password)) {
					Log.e("talkserver error", "username is null!");
				} else {
					// Any '@' is removed from the stored user name before it goes to the native
					// library.
					username = username.replace("@", "");
					sipapp.SetUserInfo(username, password);
				}
				// Register runs whenever both preference values exist, even if one was empty and
				// SetUserInfo was skipped.
				sipapp.Register("aaa", HttpAddress.getHost(), 80, 1);
				Log.e("sdk", "==========>>onStartCommand!---" + System.currentTimeMillis());
			}
		}
		// The superclass result decides the restart behaviour, and it is given 3 in place of the
		// received flags.
		return super.onStartCommand(intent, 3, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		sipapp.Deinit();
		Log.e("sdk", "talkserver is stop!");
		isruning=false;
	}
	
	static int sindex;
	// *************************************************************native向java上传信息
	static void cb_registerstate(byte[] servicename, int snlen, int state) {
		try {
			String servicename_str = new String(servicename, 0, snlen);
			Log.e("sip_state", "servicename:" + servicename_str + "   state:" + state + "---" + System.currentTimeMillis());
		} catch (Exception e) {
			
		}
	}

	/**
	 * Handles discovery JSON of type 200 only. Register2 is called only when the reported username
	 * is non-empty and differs from the cached one, so repeated identical reports register just
	 * once.
	 */
	static void cb_found(byte[] talkserver_info) {
		String info = new String(talkserver_info);
		JSONObject json = null;
		try {
			json = new JSONObject(info);
			if (json.getInt("type") == 200) {
				JSONObject jsonValues = json.getJSONObject("values");
				String new_sip_username = jsonValues.getString("username");
				if (!StringUtil.isEmpty(new_sip_username)) {
					if (StringUtil.isEmpty(sip_username) || !sip_username.equals(new_sip_username)) {
						sip_username = new_sip_username;
						sipapp.Register2(sip_username, sip_username, 5064);
						Log.e("sdk", "-------sip native is register,sip_username：" + sip_username+System.currentTimeMillis());
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	static void cb_callstate(int index, int state, int code) {
		Log.e("sdk", "index<" + index + ">,state<" + state + ">,code<" + code + ">");
		Log.e("sdk", "sipapp.GetInForeIndex()--->"+sipapp.GetInForeIndex());
		// Every callback records its index, but the state is acted on and broadcast only for the
		// call that the library reports as being in the foreground.
		sindex = index;
		Intent outCallStateIntent = new Intent();
		outCallStateIntent.setAction(GlobalConstant.NATIVE_TALK_CALLBACK_STATE);
		if (index == sipapp.GetInForeIndex()) {
			switch (state) {
			case 2: // 通话已接通
				sipapp.GetCallPeerName(index);
				sipapp.ReadyForMedia(index);
				break;
			case 6: // 来电
				Log.e("sdk", "============>>>>callname:门口机来电了！！！！");
				try {
					sipapp.ReadyForMedia(index);
				} catch (Exception e) {
					Log.e("sdk", "ReadyForMedia:error");
				}
				Intent intent = new Intent(XHCApplication.getContext(), TalkActivity.class);
				// A new task is required because the activity is started from the application
				// context, not from an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				XHCApplication.getContext().startActivity(intent);
				break;
			case 0:
				break;
			default:
				break;
			}
			outCallStateIntent.putExtra("talk_cb_state", state);
			XHCApplication.getContext().sendBroadcast(outCallStateIntent);
		}
	}
}
