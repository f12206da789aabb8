package com.syrora.jiatianxia.config;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;

import com.syrora.ir.db.AssetDatabaseManager;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.tool.IpAddress;
import com.videogo.openapi.EZOpenSDK;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import xhc.smarthome.opensdk.common.XhczAPI;

/**
 * The app's Application. It holds the app-wide state the screens share: the phone's own account
 * (FROM_ACCOUNT, sent as from_account in every host request), the open activities, the current
 * skin, and the notification ids; it also gives static access to the context and resources.
 * The SDK side (xhc.smarthome.opensdk.common.XHCApplication) gets this context in onCreate;
 * WelcomeActivity starts the SDK with init(FROM_ACCOUNT, "phone").
 */
public class XHCApplication extends Application {

	/** host_work_mode values of host_work_mode_manager / host_work_mode_config (same numbering as the SDK's HostConfigInfoManager). */
	public static final int WORK_MODE_HOST = 0;
	public static final int WORK_MODE_SLAVE = 1;
	public static final int WORK_MODE_DEFAULT = 2;

	/** 本机账号, 每个主机请求的 from_account */
	public static String FROM_ACCOUNT;

	/** 当前皮肤编号 ("0".."3"), 空表示未选择 */
	public static String bg;

	/** 打开中的 Activity (BaseActivity 在 onCreate/onDestroy 时增删) */
	public static List<Activity> activityList = new ArrayList<Activity>();

	/** Ezviz 开放平台 APP_KEY */
	private static final String EZ_APP_KEY = "YOUR_APP_KEY";

	private static final String PREFS_NAME = "xhc_application";
	private static final String PREFS_KEY_ACCOUNT = "from_account";
	private static final String NOTIFICATION_CHANNEL_ID = "xhc_message";

	/** Notification type for clearTypeNotify: new-device notifications. */
	public static final int NOTIFY_TYPE_DEVICE = 1;

	/** Id ranges of the two notification kinds, apart from the fixed ids used elsewhere (e.g. 5555). */
	private static final int DEV_NOTIFICATION_BASE = 1000;
	private static final int ALARM_NOTIFICATION_BASE = 2000;

	private static XHCApplication instance;
	private static String topActivityName;

	private int devMessageNotificationId = DEV_NOTIFICATION_BASE;
	private int alarmMessageNotificationId = ALARM_NOTIFICATION_BASE;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The SDK sends through its own static context; give it the application until a screen
		// calls XhczAPI.getInstance(...).init(FROM_ACCOUNT, "phone").
		XhczAPI.getInstance(this);
		FROM_ACCOUNT = readOrCreateAccount();
		registerActivityLifecycleCallbacks(new TopActivityTracker());
		// the IR code library that com.syrora.ir.db.AssetDatabaseManager reads
		AssetDatabaseManager.getInstance().saveIRDBToApp(this);
	}

	public static XHCApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	public static String getStringResources(int id) {
		return instance.getResources().getString(id);
	}

	public static String[] getArrayResources(int id) {
		return instance.getResources().getStringArray(id);
	}

	/** 屏幕宽度(px) */
	public static int getWidth() {
		DisplayMetrics dm = instance.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/** 屏幕高度(px) */
	public static int getHeight() {
		DisplayMetrics dm = instance.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * True when the activity in front (the last one resumed and not yet paused) has this fully
	 * qualified class name.
	 */
	public static boolean isTopActivity(String className) {
		return className != null && className.equals(topActivityName);
	}

	/**
	 * The phone's Wi-Fi MAC address ("aa:bb:cc:dd:ee:ff"). Systems that hide it (Android 6 and
	 * later report 02:00:00:00:00:00) get FROM_ACCOUNT instead, so the value still names this
	 * phone.
	 */
	public static String getMacAddress() {
		String mac = readMacAddress(instance);
		if (mac == null) {
			return FROM_ACCOUNT;
		}
		return mac;
	}

	/** Ezviz SDK 实例; null until initSDK has run (EZOpenSDK.getInstance). */
	public static EZOpenSDK getOpenSDK() {
		return EZOpenSDK.getInstance();
	}

	/** Ezviz SDK 初始化 */
	public void initSDK() {
		/** sdk日志开关，正式发布需要去掉 */
		EZOpenSDK.showSDKLog(false);
		/** 设置是否支持P2P取流 */
		EZOpenSDK.enableP2P(true);
		EZOpenSDK.initLib(this, EZ_APP_KEY, "");
	}

	/** 关闭所有打开的界面 */
	public void exit() {
		List<Activity> open = new ArrayList<Activity>(activityList);
		for (Activity activity : open) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}

	/**
	 * IP address of an IR transponder. Its network address is the IP the host reaches it on;
	 * when that is not an IP, the device address is used if it is one, otherwise the network
	 * address is returned as given.
	 */
	public String getIirIp(String devAddr, String devNetAddr) {
		if (devNetAddr != null && IpAddress.isIP(devNetAddr.trim())) {
			return devNetAddr.trim();
		}
		if (devAddr != null && IpAddress.isIP(devAddr.trim())) {
			return devAddr.trim();
		}
		return devNetAddr == null ? "" : devNetAddr;
	}

	public NotificationManager getMessageNotificatioManager() {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
			NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
			manager.createNotificationChannel(channel);
		}
		return manager;
	}

	/** A new builder for a message notification; the caller sets title, text and intent. */
	public NotificationCompat.Builder getMessageNotification() {
		getMessageNotificatioManager();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setAutoCancel(true);
		builder.setWhen(System.currentTimeMillis());
		return builder;
	}

	/**
	 * The receiver reads the id, stores it back through setDevMessageNotificationId and posts its
	 * notification at id + 2; storing moves the counter on by one, so each new-device
	 * notification gets its own id and the one just posted is getDevMessageNotificationId() + 1.
	 */
	public int getDevMessageNotificationId() {
		return devMessageNotificationId;
	}

	public void setDevMessageNotificationId(int usedId) {
		devMessageNotificationId = usedId + 1;
	}

	/** Same scheme as the device ids: the alarm just posted is getAlarmMessageNotificationId() + 1. */
	public int getAlarmMessageNotificationId() {
		return alarmMessageNotificationId;
	}

	public void setAlarmMessageNotificationId(int usedId) {
		alarmMessageNotificationId = usedId + 1;
	}

	/** Cancels every notification of one kind posted so far; the new-device kind (NOTIFY_TYPE_DEVICE) is the one asked for. */
	public void clearTypeNotify(int type) {
		if (type != NOTIFY_TYPE_DEVICE) {
			return;
		}
		NotificationManager manager = getMessageNotificatioManager();
		for (int id = DEV_NOTIFICATION_BASE; id <= devMessageNotificationId + 1; id++) {
			manager.cancel(id);
		}
	}

	/**
	 * The account is made once and kept: ANDROID_ID, else the Wi-Fi MAC without colons, else a
	 * random id stored in the preferences.
	 */
	private String readOrCreateAccount() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		String account = prefs.getString(PREFS_KEY_ACCOUNT, null);
		if (account != null && account.length() > 0) {
			return account;
		}
		String androidId = null;
		try {
			androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (androidId != null && androidId.length() > 0 && !"9774d56d682e549c".equals(androidId)) {
			account = androidId;
		} else {
			String mac = readMacAddress(this);
			if (mac != null) {
				account = mac.replace(":", "").toLowerCase(Locale.US);
			} else {
				account = UUID.randomUUID().toString().replace("-", "");
			}
		}
		prefs.edit().putString(PREFS_KEY_ACCOUNT, account).commit();
		return account;
	}

	/** The real Wi-Fi MAC, or null when the system does not give it. */
	private static String readMacAddress(Context context) {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!"wlan0".equalsIgnoreCase(nif.getName())) {
					continue;
				}
				String mac = formatMac(nif.getHardwareAddress());
				if (mac != null) {
					return mac;
				}
			}
		} catch (Exception e) {
			// no interface list available
		}
		try {
			if (context != null) {
				WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
				String mac = info == null ? null : info.getMacAddress();
				if (mac != null && mac.length() > 0 && !"02:00:00:00:00:00".equals(mac)) {
					return mac.toLowerCase(Locale.US);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String formatMac(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		boolean allZero = true;
		for (byte b : bytes) {
			if (sb.length() > 0) {
				sb.append(':');
			}
			sb.append(String.format(Locale.US, "%02x", b & 0xff));
			if (b != 0) {
				allZero = false;
			}
		}
		String mac = sb.toString();
		if (allZero || "02:00:00:00:00:00".equals(mac)) {
			return null;
		}
		return mac;
	}

	/** Keeps the class name of the activity in front, for isTopActivity. */
	private static class TopActivityTracker implements ActivityLifecycleCallbacks {
		@Override
		public void onActivityResumed(Activity activity) {
			topActivityName = activity.getClass().getName();
		}

		@Override
		public void onActivityPaused(Activity activity) {
			if (activity.getClass().getName().equals(topActivityName)) {
				topActivityName = null;
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}
}
