/*
 * Describes a timed linkage as a serializable record: its id and name, a start value, the
 * execution time, the interval and a week-and-time value, the action type, the target object with
 * its room and device names, the command and value to send, and how many times to act. All fields
 * are plain values behind getters and setters, with no checks and no logic linking them.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

public class TimingLinkageEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 定时联动Id
	 */
	private int timer_control_id;
	/**
	 * 定时联动名称
	 */
	private String timer_control_name;
	/**
	 * 启动时间
	 */
	private int timer_state;
	/**
	 * 指令执行时间
	 */
	private int timer_time_exe;
	/**
	 * 指令执行间隔
	 */
	private int timer_inter;
	/**
	 * 星期和时间
	 */
	private int timer_week;
	/**
	 * 指令执行类型：声音提示，执行命令等
	 */
	private String timer_control_type;
	/**
	 * 关联设备的Id
	 */
	private int object_id;
	/**
	 * 执行动作的次数
	 */
	private int action_times;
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

	public int getTimer_control_id() {
		return timer_control_id;
	}

	public void setTimer_control_id(int timer_control_id) {
		this.timer_control_id = timer_control_id;
	}

	public String getTimer_control_name() {
		return timer_control_name;
	}

	public void setTimer_control_name(String timer_control_name) {
		this.timer_control_name = timer_control_name;
	}

	public int getTimer_state() {
		return timer_state;
	}

	/**
	 * Stored unchanged as an int; the field comment calls it a start time, and no format is
	 * applied here.
	 */
	public void setTimer_state(int timer_state) {
		this.timer_state = timer_state;
	}

	public int getTimer_time_exe() {
		return timer_time_exe;
	}

	public void setTimer_time_exe(int timer_time_exe) {
		this.timer_time_exe = timer_time_exe;
	}

	public int getTimer_inter() {
		return timer_inter;
	}

	public void setTimer_inter(int timer_inter) {
		this.timer_inter = timer_inter;
	}

	public int getTimer_week() {
		return timer_week;
	}

	/**
	 * Weekday and time share one int; this class neither packs nor unpacks it, so whoever writes
	 * it sets the layout that readers must follow.
	 */
	public void setTimer_week(int timer_week) {
		this.timer_week = timer_week;
	}

	public String getTimer_control_type() {
		return timer_control_type;
	}

	public void setTimer_control_type(String timer_control_type) {
		this.timer_control_type = timer_control_type;
	}

	public int getObject_id() {
		return object_id;
	}

	public void setObject_id(int object_id) {
		this.object_id = object_id;
	}

	public int getAction_times() {
		return action_times;
	}

	/**
	 * Any int is kept, including 0 or negatives; a new object holds 0.
	 */
	public void setAction_times(int action_times) {
		this.action_times = action_times;
	}

	public String getRoom_name() {
		return room_name;
	}

	/**
	 * Room and device names are stored text beside object_id, not looked up from it.
	 */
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

}
