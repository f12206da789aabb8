/*
 * Serializable record combining a linkexeclid, a linkageid, device addressing fields, a states
 * String, controltype, delay, bookkeeping ints, room and group labels and dev_type. Each field has
 * a plain getter and setter that stores the value as given.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

public class SHLinkageOptEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int linkexeclid;
	/**
	 * Same name and int type as the id in SHLinkageEntity; this class does not check that a
	 * matching linkage exists.
	 */
	private int linkageid;
	/**
	 * deviceid, extreadd, netaddr, dev_key and states repeat same-named fields of
	 * SHDeviceInfoEntity with matching types, so values copy across directly, one setter call per
	 * field.
	 */
	private int deviceid;
	private String extreadd;
	private int netaddr;
	private int dev_key;
	private String states;
	private int controltype;
	/**
	 * delay is an int with no unit or range enforced; negative values are stored as given, and it
	 * reads 0 until set.
	 */
	private int delay;
	private int updatetime;
	private int delflag;
	/**
	 * devName, roomName and roomId use camelCase accessors while group_id and group_name keep
	 * underscores, so bean-style tools see properties named devName and group_id respectively.
	 */
	private String devName;
	private String roomName;
	private int roomId;
	private int group_id;
	private  String group_name;
	private int dev_type;

	public String getDevName(){
		return devName;
	}

	public void setDevName(String devName){
		this.devName = devName;
	}

	public int getLinkexeclid() {
		return linkexeclid;
	}

	public void setLinkexeclid(int linkexeclid) {
		this.linkexeclid = linkexeclid;
	}

	public int getLinkageid() {
		return linkageid;
	}

	public void setLinkageid(int linkageid) {
		this.linkageid = linkageid;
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

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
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

	public String getStates() {
		return states;
	}

	public void setStates(String states) {
		this.states = states;
	}

	public String getRoomName(){
		return roomName;
	}

	public void setRoomName(String roomName){
		this.roomName = roomName;
	}

	public int getRoomId(){
		return roomId;
	}

	public void setRoomId(int roomId){
		this.roomId = roomId;
	}

	public int  getGroup_id(){
		return  group_id;
	}

	public void setGroup_id(int group_id){
		this.group_id = group_id;
	}

	public String getGroup_name(){
		return group_name;
	}

	public void setGroup_name(String group_name){
		this.group_name = group_name;
	}

	public int getDev_type(){
		return dev_type;
	}

	public void setDev_type(int dev_type){
		this.dev_type = dev_type;
	}
	
}
