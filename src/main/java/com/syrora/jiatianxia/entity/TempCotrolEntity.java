package com.syrora.jiatianxia.entity;

import java.io.Serializable;

/**
 * State of a thermostat, as the host reports it in dev_state.
 */
public class TempCotrolEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** "on" or "off". */
	private String power;
	/** Working mode. */
	private String mode;
	/** Fan speed. */
	private String wind_mode;
	/** Set temperature. */
	private int set_tmpr;
	/** Room temperature. */
	private int real_tmpr;
	/** Timer hours. */
	private int hour;
	/** Timer minutes. */
	private int minute;

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getWind_mode() {
		return wind_mode;
	}

	public void setWind_mode(String wind_mode) {
		this.wind_mode = wind_mode;
	}

	public int getSet_tmpr() {
		return set_tmpr;
	}

	public void setSet_tmpr(int set_tmpr) {
		this.set_tmpr = set_tmpr;
	}

	public int getReal_tmpr() {
		return real_tmpr;
	}

	public void setReal_tmpr(int real_tmpr) {
		this.real_tmpr = real_tmpr;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}
}
