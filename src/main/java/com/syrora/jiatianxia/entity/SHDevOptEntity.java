/*
 * Serializable record pairing a device function's key, name and value, all Strings, with int
 * dev_type and controltype, each behind a plain getter and setter.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

public class SHDevOptEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String dev_func_key;
	private String dev_func_name;
	/**
	 * dev_func_value is kept as a String; the class does no parsing, so any conversion to another
	 * type is left to callers.
	 */
	private String dev_func_value;
	private int dev_type;
	private int controltype;

	public int getDev_type() {
		return dev_type;
	}

	public void setDev_type(int dev_type) {
		this.dev_type = dev_type;
	}

	public String getDev_func_value() {
		return dev_func_value;
	}

	public void setDev_func_value(String dev_func_value) {
		this.dev_func_value = dev_func_value;
	}

	public String getDev_func_key() {
		return dev_func_key;
	}

	public void setDev_func_key(String dev_func_key) {
		this.dev_func_key = dev_func_key;
	}

	public String getDev_func_name() {
		return dev_func_name;
	}

	public void setDev_func_name(String dev_func_name) {
		this.dev_func_name = dev_func_name;
	}

	public int getControltype() {
		return controltype;
	}

	public void setControltype(int controltype) {
		this.controltype = controltype;
	}

}
