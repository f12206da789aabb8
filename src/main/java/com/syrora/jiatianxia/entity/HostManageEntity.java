/*
 * Gathers the connection and identity details of a host device in one serializable bean. It holds
 * the server address and port, display name, status flag, account, device type and state, Wi-Fi,
 * login and MAC strings, a gateway name, a nested SHHostInfoEntity and the gateway's Wi-Fi name.
 * Every accessor reads or writes its field directly.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so the JVM derives one from the class's shape; any field change
 * alters it and makes earlier serialized instances unreadable.
 */
public class HostManageEntity implements Serializable {

	private String server_ip;
	/**
	 * Defaults to 0 until set; no range check applies.
	 */
	private int server_port;
	
	private String displayname;//设备名称
	private String flag;//设备状态
	private int data_length;      //数据长度
	private String from_account; //设备账号
	/**
	 * Stored as an int, unlike the String flag field; the two are independent.
	 */
	private int control_dev_type; // 设备类型
	private int state;
	
	/**
	 * wifissid and remotessid are separate fields; setting one leaves the other unchanged.
	 */
	private String wifissid;
	private String password;
	private String mac;
	private String username; //设备user
	private String gatename;
	private String xmpp_username;
	/**
	 * Held by reference, so serializing a filled instance also requires SHHostInfoEntity to be
	 * serializable.
	 */
	private SHHostInfoEntity gateway_info;
	private String remotessid;//网关wifi名称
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
	public String getXmpp_username() {
		return xmpp_username;
	}
	public void setXmpp_username(String xmpp_username) {
		this.xmpp_username = xmpp_username;
	}
	
	public String getDisplayname() {
		return displayname;
	}
	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public int getData_length() {
		return data_length;
	}
	public void setData_length(int data_length) {
		this.data_length = data_length;
	}
	public String getFrom_account() {
		return from_account;
	}
	public void setFrom_account(String from_account) {
		this.from_account = from_account;
	}
	public int getControl_dev_type() {
		return control_dev_type;
	}
	public void setControl_dev_type(int control_dev_type) {
		this.control_dev_type = control_dev_type;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getWifissid() {
		return wifissid;
	}
	public void setWifissid(String wifissid) {
		this.wifissid = wifissid;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getGatename() {
		return gatename;
	}
	public void setGatename(String gatename) {
		this.gatename = gatename;
	}
	public SHHostInfoEntity getGateway_info() {
		return gateway_info;
	}
	public void setGateway_info(SHHostInfoEntity gateway_info) {
		this.gateway_info = gateway_info;
	}
	public String getRemotessid() {
		return remotessid;
	}
	public void setRemotessid(String remotessid) {
		this.remotessid = remotessid;
	}
	
}
