package com.syrora.jiatianxia.utils;

import android.content.Context;

/**
 * Name used by the update dialog for WifiTools (WifiCheckEnable).
 */
public class WifiUtils extends WifiTools {

	public WifiUtils(Context context) {
		super(context);
	}
}
