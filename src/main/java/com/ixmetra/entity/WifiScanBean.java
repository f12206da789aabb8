/*
 * A plain holder filled field by field from one scan callback, its setters storing values
 * unchecked. isEnd, which marks the scan's last entry, has no field here, so the end of a scan is
 * not kept in this object.
 */
package com.ixmetra.entity;

/**
 * One network of a camera's Wi-Fi scan (BridgeService.WifiInterface.callBackWifiScanResult).
 */
public class WifiScanBean {

	/** Camera UID. */
	private String did;
	private String ssid;
	private String mac;
	/** Security type, used as the authtype. */
	private int security;
	/** Signal strength. */
	private int dbm0;
	private int dbm1;
	private int mode;
	private int channel;

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getSecurity() {
		return security;
	}

	public void setSecurity(int security) {
		this.security = security;
	}

	public int getDbm0() {
		return dbm0;
	}

	public void setDbm0(int dbm0) {
		this.dbm0 = dbm0;
	}

	public void setDbm1(int dbm1) {
		this.dbm1 = dbm1;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}
}
