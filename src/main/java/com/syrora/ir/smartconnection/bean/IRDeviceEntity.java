/*
 * Serializable record for one infrared device: display name, XMPP user name, int type code,
 * firmware version string, and a server address split into IP and port. Each field has a plain
 * getter and setter with no checks, so null strings and any int value pass through as given, and
 * unset ints read as 0.
 */
package com.syrora.ir.smartconnection.bean;

import java.io.Serializable;

public class IRDeviceEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String displayname;// 显示名称
	private String xmpp_username;// xmpp用户名
	private int device_type;// 红外类型
	private String ir_version;// 固件版本号
	/**
	 * Address and port are stored as separate fields; nothing here checks that they belong
	 * together or that the port is in range.
	 */
	private String server_ip;
	private int server_port;

	public int getDevice_type() {
		return device_type;
	}

	public void setDevice_type(int device_type) {
		this.device_type = device_type;
	}

	public String getServer_ip() {
		return server_ip;
	}

	public void setServer_ip(String server_ip) {
		this.server_ip = server_ip;
	}

	public int getServer_port() {
		return server_port;
	}

	public void setServer_port(int server_port) {
		this.server_port = server_port;
	}

	public String getDisplayname() {
		return displayname;
	}

	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}

	public String getXmpp_username() {
		return xmpp_username;
	}

	public void setXmpp_username(String xmpp_username) {
		this.xmpp_username = xmpp_username;
	}

	public String getIr_version() {
		return ir_version;
	}

	public void setIr_version(String ir_version) {
		this.ir_version = ir_version;
	}

}
