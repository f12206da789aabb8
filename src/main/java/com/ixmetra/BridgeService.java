package com.ixmetra;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import vstc2.nativecaller.NativeCaller;

/**
 * Bridge between the P2P camera library (NativeCaller) and the screens. The library answers by
 * calling methods of the context registered with NativeCaller.PPPPSetCallbackContext; this
 * service registers itself, and its callback methods below hand the answers to the screen that
 * registered for them: the play screen (PlayInterface) or the Wi-Fi setting screen
 * (WifiInterface). Connection states also go to IxmeTraManager.
 */
public class BridgeService extends Service {

	private static final String TAG = "ixmetra";

	/** Message type of PPPPMsgNotify carrying the P2P connection state. */
	static final int MSG_NOTIFY_TYPE_PPPP_STATUS = 0;

	/**
	 * P2P connection states (param of a MSG_NOTIFY_TYPE_PPPP_STATUS message): 0 connecting,
	 * 1 initialising, 2 online; the others end the link (3 connect failed, 4 disconnected,
	 * 5 invalid id, 6 camera offline, 7 timeout, 8 wrong user or password).
	 */
	static final int PPPP_STATUS_CONNECTING = 0;
	static final int PPPP_STATUS_INITIALING = 1;
	static final int PPPP_STATUS_ON_LINE = 2;

	/**
	 * What the live view receives.
	 */
	public interface PlayInterface {

		void callBackCameraParamNotify(String did, int resolution, int brightness,
				int contrast, int mode, int flip, int framerate, int version);

		/**
		 * @param h264Data 1 when videobuf is a YUV 4:2:0 frame, otherwise a JPEG picture
		 */
		void callBackVideoData(byte[] videobuf, int h264Data, int len, int width, int height);

		/**
		 * A message about the camera's connection; msgType 0 means the link to the camera was
		 * lost (param is the state).
		 */
		void callBackMessageNotify(String did, int msgType, int param);

		void callBackAudioData(byte[] pcm, int len);

		void callBackH264Data(byte[] h264Data, int type, int size);
	}

	/**
	 * What the camera Wi-Fi setting screen receives.
	 */
	public interface WifiInterface {

		void callBackWifiParams(String did, int enable, String ssid, int channel, int mode,
				int authtype, int encryp, int keyFormat, int defKey, String key1, String key2,
				String key3, String key4, int key1Bits, int key2Bits, int key3Bits,
				int key4Bits, String wpaPsk);

		/** One scanned network; isEnd 1 marks the end of the scan. */
		void callBackWifiScanResult(String did, String ssid, String mac, int security,
				int dbm0, int dbm1, int mode, int channel, int isEnd);

		void callBackPPPPMsgNotifyData(String did, int paramType, int paramValue);

		/** Answer to a setting; paramValue 1 = applied. */
		void callBackSetSystemParamsResult(String did, int paramType, int paramValue);
	}

	private static volatile PlayInterface playInterface;
	private static volatile WifiInterface wifiInterface;

	public static void setPlayInterface(PlayInterface pi) {
		playInterface = pi;
	}

	public static void setWifiInterface(WifiInterface wi) {
		wifiInterface = wi;
	}

	static PlayInterface getPlayInterface() {
		return playInterface;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		NativeCaller.PPPPSetCallbackContext(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		NativeCaller.PPPPSetCallbackContext(null);
		super.onDestroy();
	}

	// ---- called by the camera library ----

	/**
	 * A message about camera did. Connection states go to IxmeTraManager and the Wi-Fi screen;
	 * the live view hears only the states that end the link (not connecting, initialising or
	 * online), since it closes on any state it receives.
	 */
	public void PPPPMsgNotify(String did, int type, int param) {
		Log.d(TAG, "PPPPMsgNotify did:" + did + " type:" + type + " param:" + param);
		if (type == MSG_NOTIFY_TYPE_PPPP_STATUS) {
			IxmeTraManager.getInstance().onStatus(did, param);
		}
		WifiInterface wi = wifiInterface;
		if (wi != null) {
			wi.callBackPPPPMsgNotifyData(did, type, param);
		}
		PlayInterface pi = playInterface;
		if (pi != null) {
			if (type != MSG_NOTIFY_TYPE_PPPP_STATUS || isLinkLost(param)) {
				pi.callBackMessageNotify(did, type, param);
			}
		}
	}

	static boolean isLinkLost(int status) {
		return status != PPPP_STATUS_CONNECTING && status != PPPP_STATUS_INITIALING
				&& status != PPPP_STATUS_ON_LINE;
	}

	public void callBackCameraParamNotify(String did, int resolution, int brightness,
			int contrast, int mode, int flip, int framerate, int version) {
		PlayInterface pi = playInterface;
		if (pi != null) {
			pi.callBackCameraParamNotify(did, resolution, brightness, contrast, mode, flip,
					framerate, version);
		}
	}

	public void callBackVideoData(byte[] videobuf, int h264Data, int len, int width, int height) {
		PlayInterface pi = playInterface;
		if (pi != null) {
			pi.callBackVideoData(videobuf, h264Data, len, width, height);
		}
	}

	public void callBackAudioData(byte[] pcm, int len) {
		PlayInterface pi = playInterface;
		if (pi != null) {
			pi.callBackAudioData(pcm, len);
		}
	}

	public void callBackH264Data(byte[] h264, int type, int size) {
		PlayInterface pi = playInterface;
		if (pi != null) {
			pi.callBackH264Data(h264, type, size);
		}
	}

	public void callBackWifiParams(String did, int enable, String ssid, int channel, int mode,
			int authtype, int encryp, int keyFormat, int defKey, String key1, String key2,
			String key3, String key4, int key1Bits, int key2Bits, int key3Bits, int key4Bits,
			String wpaPsk) {
		WifiInterface wi = wifiInterface;
		if (wi != null) {
			wi.callBackWifiParams(did, enable, ssid, channel, mode, authtype, encryp, keyFormat,
					defKey, key1, key2, key3, key4, key1Bits, key2Bits, key3Bits, key4Bits,
					wpaPsk);
		}
	}

	public void callBackWifiScanResult(String did, String ssid, String mac, int security,
			int dbm0, int dbm1, int mode, int channel, int isEnd) {
		WifiInterface wi = wifiInterface;
		if (wi != null) {
			wi.callBackWifiScanResult(did, ssid, mac, security, dbm0, dbm1, mode, channel, isEnd);
		}
	}

	public void callBackSetSystemParamsResult(String did, int paramType, int result) {
		WifiInterface wi = wifiInterface;
		if (wi != null) {
			wi.callBackSetSystemParamsResult(did, paramType, result);
		}
	}
}
