/*
 * Serializable record for one temperature and humidity reading: power as a string, temperature and
 * humidity as ints, a device id and a server IP. Setters store values as given with no range
 * checks, and ints read as 0 until set.
 */
package com.syrora.ir.smartconnection.bean;

import java.io.Serializable;

public class IRDeviceTempandHumEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String power;
	private int temperature;
	private int humidity;
	private int dev_id;
	private String server_ip;

	public int getDev_id() {
		return dev_id;
	}

	public void setDev_id(int dev_id) {
		this.dev_id = dev_id;
	}

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public String getServer_ip() {
		return server_ip;
	}

	public void setServer_ip(String server_ip) {
		this.server_ip = server_ip;
	}

	public int getTemperature() {
		return temperature;
	}

	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public int getHumidity() {
		return humidity;
	}

	public void setHumidity(int humidity) {
		this.humidity = humidity;
	}

}
