/*
 * Pairs a function name with its command string; both are kept exactly as set.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

public class DeviceFunctionsEntity implements Serializable{

	/**
	 * 设备功能实体类
	 */
	private static final long serialVersionUID = 1L;
	private String func_name;
	/**
	 * Null until set; the getter returns it unchanged.
	 */
	private String func_command;
	public String getFunc_name() {
		return func_name;
	}
	public void setFunc_name(String func_name) {
		this.func_name = func_name;
	}
	public String getFunc_command() {
		return func_command;
	}
	public void setFunc_command(String func_command) {
		this.func_command = func_command;
	}
	
}
