/*
 * Logs each JPush broadcast action and acts only when the user opens a push notification. In that
 * case it reads alarm_time from the JSON in the notification's extra data and takes the alert text
 * as the alarm type, then starts AlarmRecorderActivity with both values.
 */
package com.syrora.jiatianxia.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syrora.jiatianxia.activity.AlarmRecorderActivity;
import com.syrora.jiatianxia.utils.LogUtil;

import org.json.JSONObject;

public class MessageReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.v("jpush1", "==getAction=>"+intent.getAction());
		if("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())){
			LogUtil.v("jpush1", "JPush用户注册成功");
		}else if("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())){
			LogUtil.v("jpush1", "接受到推送下来的自定义消息");
		}else if("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())){
			LogUtil.v("jpush1", "接受到推送下来的自定义消息");
		}else if("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())){
			LogUtil.v("jpush1", "用户点击打开了通知");
			// If the extras bundle is missing, the extra string is absent or the JSON lacks
			// alarm_time, the exception is printed and no activity starts.
			try {
                	Bundle bundle = intent.getExtras();
                    String extras = bundle.getString("cn.jpush.android.EXTRA");
                    String alarm_type = bundle.getString("cn.jpush.android.ALERT");
					JSONObject json = new org.json.JSONObject(extras);
					String alarm_time = json.getString("alarm_time");
					LogUtil.v("jpush1", "=接收=alarm_time=>"+alarm_time);
					LogUtil.v("jpush1", "=接收=alarm_type=>"+alarm_type);
					Intent alarm = new Intent(context,AlarmRecorderActivity.class);
					alarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					alarm.putExtra("alarm_time", alarm_time);
					alarm.putExtra("alarm_type", alarm_type);
					context.startActivity(alarm);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}

}
