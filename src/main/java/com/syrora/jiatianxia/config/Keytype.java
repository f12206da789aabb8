package com.syrora.jiatianxia.config;

import com.syrora.jiatianxia.R;

import java.util.HashMap;

/**
 * Names of the remote keys of the host's IR code library ("tiqiaa" brand): key code (as text,
 * e.g. "800") to the label shown while matching a remote. The codes are the ones the matching
 * screens send (IRAirTestFragment: 800 power, 832 mode, 811 temperature up, 812 down).
 */
public class Keytype {

	public static HashMap<String, Object> getRemoteKeyInfo() {
		HashMap<String, Object> keys = new HashMap<String, Object>();
		String temp = XHCApplication.getStringResources(R.string.ir_key_tem);
		keys.put("800", XHCApplication.getStringResources(R.string.ir_key_power));
		keys.put("811", temp + "+");
		keys.put("812", temp + "-");
		keys.put("832", XHCApplication.getStringResources(R.string.ir_key_mode));
		return keys;
	}
}
