/*
 * Answers whether a network is up by asking the system ConnectivityManager through the application
 * context from XHCApplication, and reports false when that context or service is missing.
 */
package com.syrora.jiatianxia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syrora.jiatianxia.config.XHCApplication;

/**
 * Network availability check.
 */
public class NetStateCheck {

	private static NetStateCheck instance;

	public static synchronized NetStateCheck getInstance() {
		if (instance == null) {
			instance = new NetStateCheck();
		}
		return instance;
	}

	/** True when the phone has a connected network (Wi-Fi, mobile, ...). */
	public boolean isConnectingToInternet() {
		Context context = XHCApplication.getContext();
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		// getActiveNetworkInfo gives null when no network is active, and a network that is still
		// only connecting counts as not connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
