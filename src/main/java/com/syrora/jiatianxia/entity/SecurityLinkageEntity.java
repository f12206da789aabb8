/*
 * Describes an arming-zone linkage as a serializable record: which zone and arming mode start it,
 * a time window, and up to two actions, the first one and a second one run after an interval. Each
 * action is the same group of fields (type, target object id, room name, device name, command and
 * value), with the second group prefixed next_. The class only stores values; it runs nothing,
 * checks nothing, and does not keep the two groups or the names and ids in step.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

public class SecurityLinkageEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 防区联动Id
	 */
	private int security_control_id;
	/**
	 * 防区联动名称
	 */
	private String security_control_name;
	/**
	 * 启动防区Id
	 */
	private int security_state;
	/**
	 * 防区名称
	 */
	private String sensor_name;
	/**
	 * 启动布防方式
	 */
	private int security_mode;
	/**
	 * 启动时间
	 */
	private int start_time;
	/**
	 * 停止时间
	 */
	private int stop_time;
	/**
	 * 指令执行类型：声音提示，执行命令等
	 */
	private String security_control_type;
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
	 * 第二执行类型
	 */
	private String next_security_control_type;
	/**
	 * 第二执行时间间隔
	 */
	private int next_inter_time;
	/**
	 * 关联设备的Id
	 */
	private int next_object_id;
	/**
	 * 设备所在房间
	 */
	private String next_room_name;
	/**
	 * 设备名称如“灯的名称”
	 */
	private String next_dev_name;
	/**
	 * 第二执行指令
	 */
	private String next_func_command;
	/**
	 * 第二执行数值
	 */
	private String next_func_value;

	public int getSecurity_control_id() {
		return security_control_id;
	}

	/**
	 * Any int is accepted; a new object holds 0.
	 */
	public void setSecurity_control_id(int security_control_id) {
		this.security_control_id = security_control_id;
	}

	public String getSecurity_control_name() {
		return security_control_name;
	}

	public void setSecurity_control_name(String security_control_name) {
		this.security_control_name = security_control_name;
	}

	public int getSecurity_state() {
		return security_state;
	}

	public void setSecurity_state(int security_state) {
		this.security_state = security_state;
	}

	public String getSensor_name() {
		return sensor_name;
	}

	public void setSensor_name(String sensor_name) {
		this.sensor_name = sensor_name;
	}

	public int getSecurity_mode() {
		return security_mode;
	}

	/**
	 * The arming mode is stored as an int here, while SceneControlEntity keeps its mode as a
	 * String.
	 */
	public void setSecurity_mode(int security_mode) {
		this.security_mode = security_mode;
	}

	public int getStart_time() {
		return start_time;
	}

	/**
	 * Start and stop times are independent ints; nothing checks that start comes before stop, and
	 * their unit is not fixed here.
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

	public String getSecurity_control_type() {
		return security_control_type;
	}

	public void setSecurity_control_type(String security_control_type) {
		this.security_control_type = security_control_type;
	}

	public int getObject_id() {
		return object_id;
	}

	/**
	 * Room and device names are stored beside the object id as plain text rather than looked up,
	 * so changing the id leaves them stale unless they are set too.
	 */
	public void setObject_id(int object_id) {
		this.object_id = object_id;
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

	public String getNext_security_control_type() {
		return next_security_control_type;
	}

	/**
	 * The second action group starts here; its fields are all null or 0 until set, which is how an
	 * unset second action looks to readers of this object.
	 */
	public void setNext_security_control_type(String next_security_control_type) {
		this.next_security_control_type = next_security_control_type;
	}

	public int getNext_inter_time() {
		return next_inter_time;
	}

	/**
	 * The interval before the second action, held as an int with no unit fixed here; it is 0 until
	 * set.
	 */
	public void setNext_inter_time(int next_inter_time) {
		this.next_inter_time = next_inter_time;
	}

	public int getNext_object_id() {
		return next_object_id;
	}

	public void setNext_object_id(int next_object_id) {
		this.next_object_id = next_object_id;
	}

	public String getNext_room_name() {
		return next_room_name;
	}

	public void setNext_room_name(String next_room_name) {
		this.next_room_name = next_room_name;
	}

	public String getNext_dev_name() {
		return next_dev_name;
	}

	public void setNext_dev_name(String next_dev_name) {
		this.next_dev_name = next_dev_name;
	}

	public String getNext_func_command() {
		return next_func_command;
	}

	public void setNext_func_command(String next_func_command) {
		this.next_func_command = next_func_command;
	}

	public String getNext_func_value() {
		return next_func_value;
	}

	/**
	 * Last field of the second group; it mirrors func_value and is set independently of it.
	 */
	public void setNext_func_value(String next_func_value) {
		this.next_func_value = next_func_value;
	}

}
