/*
 * Serializable record of one history entry: its historyid, a deviceid, a securitytype, an update
 * time, a delete flag and a dev_name, with getter and setter pairs.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

public class SHAlarmRecordEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int historyid;
	private int deviceid;
	private int securitytype;
	/**
	 * Declared public, unlike the other fields, so it can be read or written directly as well as
	 * through getUpdatetime and setUpdatetime, which touch the same field.
	 */
	public int updatetime;
	private int delflag;
	private String dev_name;


	public int getHistoryid() {
		return historyid;
	}

	public void setHistoryid(int historyid) {
		this.historyid = historyid;
	}

	public int getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(int deviceid) {
		this.deviceid = deviceid;
	}

	public int getSecuritytype() {
		return securitytype;
	}

	public void setSecuritytype(int securitytype) {
		this.securitytype = securitytype;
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

	public String getDev_name()
	{
		return dev_name;
	}

	public void setDev_name(String dev_name)
	{
		this.dev_name = dev_name;
	}
}
