/*
 * Describes one arming mode as a serializable record: its id and name, the alarm-sound flag, the
 * mode value that zones map to, the update time and the delete flag. All of these are reached
 * through getters and setters that do no checking.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

public class SHSecurityModeEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 布防模式Id
	 */
	private int securitymodeid;
	/**
	 * 布防模式名
	 */
	private String securitymodename;
	
	/**
	 * 是否播放警报音 0 布防时播放警报音，1不播放
	 */
	private int isoff;
	/**
	 * 防区对应的布防模式值
	 */
	private int securitymodevalue;
	
	/**
	 * 记录更新时间
	 */
	private int updatetime;
	/**
	 * 0为不删除，1为删除
	 */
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

	/**
	 * Any int is stored; a new object holds 0, which the field comment reads as playing the alarm
	 * sound.
	 */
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

	/**
	 * A new object holds 0, the not-deleted value, until this is called.
	 */
	public void setDelflag(int delflag) {
		this.delflag = delflag;
	}
	
}
