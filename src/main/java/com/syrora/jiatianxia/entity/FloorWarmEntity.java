/*
 * Carries floor-heating state and settings as a serializable bean. It holds the power switch as a
 * String, a control value, the current and set temperatures, and the current mode. It also holds
 * two timed programs, AM and PM, each with its own temperature and a start and stop time. Setters
 * store values as given, with no check on hour or minute ranges.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

/**
 * 地暖的实体控制
 * @ClassName: FloorWarmEntity 
 *
 */
public class FloorWarmEntity implements Serializable{

	/**
	 * Fixed at 1 so serialized forms stay compatible when fields are added.
	 */
	private static final long serialVersionUID = 1L;
	private String power;//开关
	/**
	 * Stored alongside set_temp, but this class does not link the two, so updating one leaves the
	 * other unchanged.
	 */
	private int value; // 温度控制
	private int  current_temp;				/*当前房间回水温度*/
	private int  set_temp;				/*设定温度*/
	private String  current_mode; /*当前模式*/
	/**
	 * Each program's times are split into hour and minute fields, so 07:30 is am_start_hour 7 and
	 * am_start_minute 30; an unset time reads 0 and 0, the same as midnight.
	 */
	private int   am_temp;      /*白天模式下的设定温度*/
	private int   am_start_hour;/*白天模式微程序的开始时间*/
	private int   am_start_minute;
	private int   am_stop_hour;/*白天模式微程序的结束时间*/
	private int   am_stop_minute;    /*白天模式微程序的结束时间*/
	/**
	 * The PM program repeats the AM layout field for field.
	 */
	private int   pm_temp;     /*下午模式下的设定温度*/
	private int   pm_start_hour;/*下午模式微程序的开始时间*/
	private int   pm_start_minute;
	private int   pm_stop_hour; /*下午模式微程序的结束时间*/
	private int   pm_stop_minute;

	public String getPower() {
		return power;
	}


	public void setPower(String power) {
		this.power = power;
	}

	public int getValue() {
		return value;
	}


	/**
	 * Accepts any int; nothing here clamps it to a temperature range.
	 */
	public void setValue(int value) {
		this.value = value;
	}


	public int getCurrent_temp() {
		return current_temp;
	}


	public void setCurrent_temp(int current_temp) {
		this.current_temp = current_temp;
	}


	public int getSet_temp() {
		return set_temp;
	}


	public void setSet_temp(int set_temp) {
		this.set_temp = set_temp;
	}


	public String getCurrent_mode() {
		return current_mode;
	}


	public void setCurrent_mode(String current_mode) {
		this.current_mode = current_mode;
	}


	public int getAm_temp() {
		return am_temp;
	}


	public void setAm_temp(int am_temp) {
		this.am_temp = am_temp;
	}


	public int getAm_start_hour() {
		return am_start_hour;
	}


	public void setAm_start_hour(int am_start_hour) {
		this.am_start_hour = am_start_hour;
	}


	public int getAm_start_minute() {
		return am_start_minute;
	}


	public void setAm_start_minute(int am_start_minute) {
		this.am_start_minute = am_start_minute;
	}


	public int getAm_stop_hour() {
		return am_stop_hour;
	}


	public void setAm_stop_hour(int am_stop_hour) {
		this.am_stop_hour = am_stop_hour;
	}


	public int getAm_stop_minute() {
		return am_stop_minute;
	}


	public void setAm_stop_minute(int am_stop_minute) {
		this.am_stop_minute = am_stop_minute;
	}


	public int getPm_temp() {
		return pm_temp;
	}


	public void setPm_temp(int pm_temp) {
		this.pm_temp = pm_temp;
	}


	public int getPm_start_hour() {
		return pm_start_hour;
	}


	public void setPm_start_hour(int pm_start_hour) {
		this.pm_start_hour = pm_start_hour;
	}


	public int getPm_start_minute() {
		return pm_start_minute;
	}


	public void setPm_start_minute(int pm_start_minute) {
		this.pm_start_minute = pm_start_minute;
	}


	public int getPm_stop_hour() {
		return pm_stop_hour;
	}


	public void setPm_stop_hour(int pm_stop_hour) {
		this.pm_stop_hour = pm_stop_hour;
	}


	public int getPm_stop_minute() {
		return pm_stop_minute;
	}


	public void setPm_stop_minute(int pm_stop_minute) {
		this.pm_stop_minute = pm_stop_minute;
	}
	
	
}
