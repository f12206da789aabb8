package com.syrora.jiatianxia.entity;

import java.io.Serializable;

/**
 * A Wi-Fi network seen by the host (wifi_config_connect query, "wifis" array).
 */
public class WifiInfoEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ssid;
	/** Signal level. */
	private int level;
	/** "yes" when the host has saved this network. */
	private String config;

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getConfig() {
		return config;
	}

	public void setConfig(String config) {
		this.config = config;
	}
}
