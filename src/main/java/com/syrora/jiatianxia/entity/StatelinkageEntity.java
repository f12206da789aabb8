/*
 * Describes a state linkage as a serializable record. It has a trigger side, the state_ fields
 * naming a panel device with its room, name and state text, and an action side giving the target
 * object id, room, device name, command, value and control type. It also holds a time window and a
 * start-or-stop flag. Values are only stored and returned; nothing here compares the trigger state
 * or carries out the action.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

public class StatelinkageEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 状态联动Id
	 */
	private int state_control_id;
	/**
	 * 设备Id
	 */
	private int device_id;
	/**
	 * 开始时间
	 */
	private int start_time;
	/**
	 * 结束时间
	 */
	private int stop_time;
	/**
	 * 关联设备联动逻辑，启动、停止
	 */
	private int state;
	/**
	 * 关联设备的Id
	 */
	private int object_id;
	/**
	 * 设备所在房间
	 */
	private String room_name;
	/**
	 * 设备名称如“灯的名称”
	 */
	private String dev_name;
	/**
	 * 执行指令
	 */
	private String func_command;
	/**
	 * 执行数值
	 */
	private String func_value;
	/**
	 * 指令执行类型：声音提示，执行命令等
	 */
	private String control_type;
	/**
	 * 场景名称
	 */
	private String state_control_name;
	/**
	 * 房间名称
	 */
	private String state_room_name;
	/**
	 * 设备名称
	 */
	private String state_dev_name;
	/**
	 * 面板Id
	 */
	private int state_dev_id;
	/**
	 * 设备状态
	 */
	private String state_dev_state;

	public int getState_control_id() {
		return state_control_id;
	}

	public void setState_control_id(int state_control_id) {
		this.state_control_id = state_control_id;
	}

	public int getDevice_id() {
		return device_id;
	}

	/**
	 * device_id and state_dev_id are two separate ints; neither is derived from the other or from
	 * object_id.
	 */
	public void setDevice_id(int device_id) {
		this.device_id = device_id;
	}

	public int getStart_time() {
		return start_time;
	}

	/**
	 * Start and stop times are independent ints with no order check and no unit fixed here.
	 */
	public void setStart_time(int start_time) {
		this.start_time = start_time;
	}

	public int getStop_time() {
		return stop_time;
	}

	public void setStop_time(int stop_time) {
		this.stop_time = stop_time;
	}

	public String getControl_type() {
		return control_type;
	}

	public void setControl_type(String control_type) {
		this.control_type = control_type;
	}

	public int getObject_id() {
		return object_id;
	}

	public void setObject_id(int object_id) {
		this.object_id = object_id;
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

	public String getState_control_name() {
		return state_control_name;
	}

	public void setState_control_name(String state_control_name) {
		this.state_control_name = state_control_name;
	}

	public String getState_room_name() {
		return state_room_name;
	}

	/**
	 * Trigger-side names are stored as given text, apart from room_name and dev_name on the action
	 * side.
	 */
	public void setState_room_name(String state_room_name) {
		this.state_room_name = state_room_name;
	}

	public String getState_dev_name() {
		return state_dev_name;
	}

	public void setState_dev_name(String state_dev_name) {
		this.state_dev_name = state_dev_name;
	}

	public int getState() {
		return state;
	}

	/**
	 * The start-or-stop logic is an int with no allowed range enforced; a new object holds 0.
	 */
	public void setState(int state) {
		this.state = state;
	}

	public String getRoom_name() {
		return room_name;
	}

	public void setRoom_name(String room_name) {
		this.room_name = room_name;
	}

	public String getDev_name() {
		return dev_name;
	}

	public void setDev_name(String dev_name) {
		this.dev_name = dev_name;
	}

	public int getState_dev_id() {
		return state_dev_id;
	}

	public void setState_dev_id(int state_dev_id) {
		this.state_dev_id = state_dev_id;
	}

	public String getState_dev_state() {
		return state_dev_state;
	}

	/**
	 * Device state is held as text; it is not parsed and no code here compares it.
	 */
	public void setState_dev_state(String state_dev_state) {
		this.state_dev_state = state_dev_state;
	}

}
