/*
 * Serializable record of one device as a flat set of mutable fields, plus a reference to an
 * SHSceneDevSetEntity and a boolean scene_state, each with a plain getter and setter. Setters
 * store values as given, with no range checks and no copying of the nested entity. Related fields
 * such as roomid and roomName are set independently, and nothing here keeps them consistent.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

public class SHDeviceInfoEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private int deviceid;
	/**
	 * netaddr and dev_key are ints here, whereas NewDevicesInfoEntity keeps its net address as a
	 * String, so moving a value between the two needs an explicit conversion.
	 */
	private int netaddr;
	private int dev_key;
	private String devicename;
	private int dev_type;
	private int roomid;
	private int security_mode;
	/**
	 * states is a single String stored without parsing; SHLinkageOptEntity carries a field of the
	 * same name and type.
	 */
	private String states;
	private int online;
	private int updatetime;
	private int delflag;
	private String extreadd;
	/**
	 * Java serialization writes this referenced object along with the device, so a non-null value
	 * whose class is not Serializable makes writing fail with NotSerializableException; null is
	 * written as null.
	 */
	private SHSceneDevSetEntity sceneDevSetEntity;
	/**
	 * Boolean field, so its getter follows the is-prefix convention as isScene_state rather than
	 * getScene_state.
	 */
	private boolean scene_state;
	/** 报警种类 */
	private int warmtype;
	private String roomName;
	private int warmtime;
	private int controltype;
	private String version;

	public int getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(int deviceid) {
		this.deviceid = deviceid;
	}

	public int getNetaddr() {
		return netaddr;
	}

	public void setNetaddr(int netaddr) {
		this.netaddr = netaddr;
	}

	public int getDev_key() {
		return dev_key;
	}

	public void setDev_key(int dev_key) {
		this.dev_key = dev_key;
	}

	public String getDevicename() {
		return devicename;
	}

	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}

	public int getDev_type() {
		return dev_type;
	}

	public void setDev_type(int dev_type) {
		this.dev_type = dev_type;
	}

	public int getRoomid() {
		return roomid;
	}

	public void setRoomid(int roomid) {
		this.roomid = roomid;
	}

	public int getSecurity_mode() {
		return security_mode;
	}

	public void setSecurity_mode(int security_mode) {
		this.security_mode = security_mode;
	}

	public String getStates() {
		return states;
	}

	public void setStates(String states) {
		this.states = states;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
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

	public String getExtreadd() {
		return extreadd;
	}

	public void setExtreadd(String extreadd) {
		this.extreadd = extreadd;
	}

	public SHSceneDevSetEntity getSceneDevSetEntity() {
		return sceneDevSetEntity;
	}

	public void setSceneDevSetEntity(SHSceneDevSetEntity sceneDevSetEntity) {
		this.sceneDevSetEntity = sceneDevSetEntity;
	}

	public boolean isScene_state() {
		return scene_state;
	}

	public void setScene_state(boolean scene_state) {
		this.scene_state = scene_state;
	}

	public int getWarmtype() {
		return warmtype;
	}

	public void setWarmtype(int warmtype) {
		this.warmtype = warmtype;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public int getWarmtime() {
		return warmtime;
	}

	public void setWarmtime(int warmtime) {
		this.warmtime = warmtime;
	}

	public int getControltype() {
		return controltype;
	}

	public void setControltype(int controltype) {
		this.controltype = controltype;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
