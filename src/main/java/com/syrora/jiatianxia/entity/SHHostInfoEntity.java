/*
 * Serializable record of a gatewayid, an ssid and password, three version strings, a gatename, a
 * second password field, and int flag, time and delete fields, each behind a plain getter and
 * setter.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

public class SHHostInfoEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private int gatewayid;
	private String ssid;
	/**
	 * password and passwd are two independent fields: setting one leaves the other unchanged, and
	 * each getter returns only its own field.
	 */
	private String password;
	/**
	 * hardwraeversion, softwareversion and zigbeeversion are plain Strings; no parsing or
	 * comparison of version values happens here.
	 */
	private String hardwraeversion;
	private String softwareversion;
	private String zigbeeversion;
	private String gatename;
	private String passwd;
	/**
	 * slave_flag is an int rather than a boolean, so any value is accepted and it reads 0 until
	 * set.
	 */
	private int slave_flag;
	private int updatetime;
	private int delflag;

	public int getGatewayid() {
		return gatewayid;
	}

	public void setGatewayid(int gatewayid) {
		this.gatewayid = gatewayid;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getHardwraeversion() {
		return hardwraeversion;
	}

	public void setHardwraeversion(String hardwraeversion) {
		this.hardwraeversion = hardwraeversion;
	}

	public String getSoftwareversion() {
		return softwareversion;
	}

	public void setSoftwareversion(String softwareversion) {
		this.softwareversion = softwareversion;
	}

	public String getZigbeeversion() {
		return zigbeeversion;
	}

	public void setZigbeeversion(String zigbeeversion) {
		this.zigbeeversion = zigbeeversion;
	}

	public String getGatename() {
		return gatename;
	}

	public void setGatename(String gatename) {
		this.gatename = gatename;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public int getSlave_flag() {
		return slave_flag;
	}

	public void setSlave_flag(int slave_flag) {
		this.slave_flag = slave_flag;
	}

	public int getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(int updatetime) {
		this.updatetime = updatetime;
	}

	public int getDelflag() {
		return delflag;
	}

	public void setDelflag(int delflag) {
		this.delflag = delflag;
	}
}
