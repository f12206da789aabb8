package com.syrora.jiatianxia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi: current connection, nearby networks, and whether Wi-Fi is the connection in
 * use. WifiUtils is the same class under the name the update dialog uses.
 */
public class WifiTools {

	protected final Context context;
	protected final WifiManager wifiManager;

	public WifiTools(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		// Results of a scan started now are ready by the time the user opens the network list.
		try {
			wifiManager.startScan();
		} catch (Exception e) {
			LogUtil.e("WifiTools", "startScan: " + e);
		}
	}

	/** 当前连接的 Wi-Fi (getSSID() 带引号, 如 "\"home\"") */
	public WifiInfo getCurrentWifiInfo() {
		return wifiManager.getConnectionInfo();
	}

	/**
	 * SSIDs of the networks found by the last scan, each once, in scan order; hidden networks
	 * (empty SSID) are left out. A new scan is started for the next call.
	 */
	public List<String> getScanSSIDsResult() {
		List<String> ssids = new ArrayList<String>();
		List<ScanResult> results = wifiManager.getScanResults();
		if (results != null) {
			for (ScanResult result : results) {
				String ssid = result.SSID;
				if (ssid != null && ssid.length() > 0 && !ssids.contains(ssid)) {
					ssids.add(ssid);
				}
			}
		}
		try {
			wifiManager.startScan();
		} catch (Exception e) {
			LogUtil.e("WifiTools", "startScan: " + e);
		}
		return ssids;
	}

	/** 当前是否通过 Wi-Fi 联网 */
	public boolean WifiCheckEnable() {
		if (wifiManager == null || !wifiManager.isWifiEnabled()) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
