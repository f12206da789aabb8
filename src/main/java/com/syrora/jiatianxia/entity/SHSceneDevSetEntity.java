/*
 * Holds one device setting inside a scene as a serializable record: the scene, the device, the
 * control type, the state text, the update time and the delete flag. Each value is read and
 * written only through plain getters and setters, with no checks and no derived values.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

public class SHSceneDevSetEntity implements Serializable {
	/**
	 * Kept fixed so that serialized copies still read back after compatible field changes;
	 * changing a field's type breaks that.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 场景子控制Id
	 */
	private int scenecontrolid;
	/**
	 * 场景Id
	 */
	private int sceneid;
	/**
	 * 子设备Id
	 */
	private int deviceid;
	/**
	 * 开关控制类型：灯、插座、窗帘等
	 */
	private int controltype;
	/**
	 * 灯状态值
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

	public int getScenecontrolid() {
		return scenecontrolid;
	}

	public void setScenecontrolid(int scenecontrolid) {
		this.scenecontrolid = scenecontrolid;
	}

	public int getSceneid() {
		return sceneid;
	}

	public void setSceneid(int sceneid) {
		this.sceneid = sceneid;
	}

	public int getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(int deviceid) {
		this.deviceid = deviceid;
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

	/**
	 * Takes any int; a new object holds 0 here until this is called.
	 */
	public void setDelflag(int delflag) {
		this.delflag = delflag;
	}

}
