/*
 * Serializable record holding a securitymodeid and securitymodename plus int flag, value and time
 * fields, each with a plain getter and setter that accepts any value.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

public class SHAlarmEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int securitymodeid;
	private String securitymodename;
	/**
	 * isoff and delflag are ints, not booleans, so any value is accepted and an unset field reads
	 * 0.
	 */
	private int isoff;
	private int securitymodevalue;
	/**
	 * updatetime is a 32-bit int, so a caller holding a long time value must narrow it before
	 * calling setUpdatetime.
	 */
	private int updatetime;
	private int delflag;

	public int getSecuritymodeid() {
		return securitymodeid;
	}

	public void setSecuritymodeid(int securitymodeid) {
		this.securitymodeid = securitymodeid;
	}

	public String getSecuritymodename() {
		return securitymodename;
	}

	public void setSecuritymodename(String securitymodename) {
		this.securitymodename = securitymodename;
	}

	public int getIsoff() {
		return isoff;
	}

	public void setIsoff(int isoff) {
		this.isoff = isoff;
	}

	public int getSecuritymodevalue() {
		return securitymodevalue;
	}

	public void setSecuritymodevalue(int securitymodevalue) {
		this.securitymodevalue = securitymodevalue;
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
