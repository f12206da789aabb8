/*
 * Describes one device action within a scene: the scene's ID and name, the device's priority and
 * interval, and the room, device, command and value to execute. Setters store values unchanged and
 * impose no order or range.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

public class GroupSinglesEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	private int control_id;           //场景ID
	/**
	 * Only stored here; this class neither sorts by it nor checks for duplicate priorities.
	 */
	private int dev_seq;            //设备优先级
	/**
	 * This class fixes no unit, and an unset interval reads 0.
	 */
	private int inter_time;         //间隔时长
	private String control_name;		//场景名称
	private String room_name;        //房间
	private String device_name;      //执行设备
	private String func_command;     //执行命令
	/**
	 * Kept as text, so numeric command values are not parsed here.
	 */
	private String func_value;       //命令取值
	
	public int getControl_id() {
		return control_id;
	}
	public void setControl_id(int control_id) {
		this.control_id = control_id;
	}
	public String getRoom_name() {
		return room_name;
	}
	public void setRoom_name(String room_name) {
		this.room_name = room_name;
	}
	public String getDevice_name() {
		return device_name;
	}
	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}
	public String getFunc_command() {
		return func_command;
	}
	public void setFunc_command(String func_command) {
		this.func_command = func_command;
	}
	public String getFunc_value() {
		return func_value;
	}
	public void setFunc_value(String func_value) {
		this.func_value = func_value;
	}
	public int getDev_seq() {
		return dev_seq;
	}
	public void setDev_seq(int dev_seq) {
		this.dev_seq = dev_seq;
	}
	public int getInter_time() {
		return inter_time;
	}
	public void setInter_time(int inter_time) {
		this.inter_time = inter_time;
	}
	public String getControl_name() {
		return control_name;
	}
	public void setControl_name(String control_name) {
		this.control_name = control_name;
	}

}
