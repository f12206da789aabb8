/*
 * Carries one key of a scene panel as a serializable record, joining the panel ids, the key
 * number, the bound device and its network address, the control type, the state text, the name,
 * the type and bookkeeping fields. Every member is a plain field behind a getter and setter, so
 * nothing is checked, derived or kept in step between fields.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

public class SHScenePanelEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 内部Id，场景面板主类Id
	 */
	private int scenepanelid;
	
	/**
	 * 内部Id，场景面板Id
	 */
	private int scenepaneldeviceid;
	/**
	 * 开关号
	 */
	private int keyno;
	/**
	 * 子设备Id
	 */
	private int deviceid;
	/**
	 * 场景面板名称如“客厅场景面板1”
	 */
	private String extreadd;
	
	
	/**
	 * 设备的网络地址
	 */
	private int netaddr;
	/**
	 * 开关号
	 */
	private int dev_key;
	/**
	 *开关控制类型：灯、插座、窗帘等
	 */
	private int controltype;
	/**
	 * 开关状态
	 */
	private String states;
	/**
	 * 记录更新时间
	 */
	private int updatetime;
	/**
	 * 1为删除
	 */
	private int delflag;
	/**
	 * 开关名称
	 */
	private String key_name;
	/**
	 * on通用类型，local本地类型
	 */
	private String key_type;
	
	public int getScenepanelid() {
		return scenepanelid;
	}

	public void setScenepanelid(int scenepanelid) {
		this.scenepanelid = scenepanelid;
	}

	public int getScenepaneldeviceid() {
		return scenepaneldeviceid;
	}

	public void setScenepaneldeviceid(int scenepaneldeviceid) {
		this.scenepaneldeviceid = scenepaneldeviceid;
	}

	/**
	 * keyno and dev_key carry the same label but are separate fields; setting one leaves the other
	 * unchanged, so callers must fill both wherever both are read.
	 */
	public int getKeyno() {
		return keyno;
	}

	public void setKeyno(int keyno) {
		this.keyno = keyno;
	}

	public int getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(int deviceid) {
		this.deviceid = deviceid;
	}

	public String getExtreadd() {
		return extreadd;
	}

	public void setExtreadd(String extreadd) {
		this.extreadd = extreadd;
	}

	public int getNetaddr() {
		return netaddr;
	}

	/**
	 * The network address is held as an int and stored unchanged; no range is enforced.
	 */
	public void setNetaddr(int netaddr) {
		this.netaddr = netaddr;
	}

	public int getDev_key() {
		return dev_key;
	}

	public void setDev_key(int dev_key) {
		this.dev_key = dev_key;
	}

	public int getControltype() {
		return controltype;
	}

	public void setControltype(int controltype) {
		this.controltype = controltype;
	}

	public String getStates() {
		return states;
	}

	public void setStates(String states) {
		this.states = states;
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
	public String getKey_name() {
		return key_name;
	}

	public void setKey_name(String key_name) {
		this.key_name = key_name;
	}

	public String getKey_type() {
		return key_type;
	}

	/**
	 * Stores the text as given; nothing limits it to the two values named on the field.
	 */
	public void setKey_type(String key_type) {
		this.key_type = key_type;
	}

}
