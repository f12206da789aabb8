/*
 * Describes an infrared device as a serializable bean: group number, name, ID, type, Wi-Fi name
 * and plug token, each reached through a plain getter and setter.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

public class IRDeviceEntity implements Serializable {

	private static final long serialVersionUID = 1L;
    
	/**
	 * The only int field; the rest, remote_id included, are Strings and read null until set.
	 */
	private int device_group;// 组号
	private String device_name;//名称
	private String remote_id;//id
	private String device_type;
	private String wifi_name;  // wifi名称
	/**
	 * Stored and returned unchanged like the other fields.
	 */
	private String plug_token;
	
	
	
	public String getDevice_type() {
		return device_type;
	}
	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}
	public int getDevice_group() {
		return device_group;
	}
	public void setDevice_group(int device_group) {
		this.device_group = device_group;
	}
	public String getDevice_name() {
		return device_name;
	}
	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}
	
	public String getRemote_id() {
		return remote_id;
	}
	public void setRemote_id(String remote_id) {
		this.remote_id = remote_id;
	}
	public String getWifi_name() {
		return wifi_name;
	}
	public void setWifi_name(String wifi_name) {
		this.wifi_name = wifi_name;
	}
	public String getPlug_token() {
		return plug_token;
	}
	public void setPlug_token(String plug_token) {
		this.plug_token = plug_token;
	}
	
}
