/*
 * Serializable record of nine fields with plain getter and setter pairs and a fixed
 * serialVersionUID.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

public class RiuQueryEntity implements Serializable {

	/**
	 * Kept at 1L, so streams written before a field is added or removed still deserialize, with
	 * absent fields left at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	private int riu_id;
	private String riu_name;
	private String brand_logo;
	private String riu_class_type;
	private String riu_addr;
	private String riu_net_addr;
	/**
	 * RiuStateEntity also pairs a riu_id with an int state; nothing in either class keeps the two
	 * in step.
	 */
	private int riu_state;
	/**
	 * host_mac, riu_class_type, riu_communication and brand_logo appear with the same names and
	 * String type in RiuTypeEntity; no code here converts between the two classes.
	 */
	private String host_mac;
	private String riu_communication;

	public int getRiu_id() {
		return riu_id;
	}

	public void setRiu_id(int riu_id) {
		this.riu_id = riu_id;
	}

	public String getRiu_name() {
		return riu_name;
	}

	public void setRiu_name(String riu_name) {
		this.riu_name = riu_name;
	}

	public String getBrand_logo() {
		return brand_logo;
	}

	public void setBrand_logo(String brand_logo) {
		this.brand_logo = brand_logo;
	}

	public String getRiu_class_type() {
		return riu_class_type;
	}

	public void setRiu_class_type(String riu_class_type) {
		this.riu_class_type = riu_class_type;
	}

	public String getRiu_addr() {
		return riu_addr;
	}

	public void setRiu_addr(String riu_addr) {
		this.riu_addr = riu_addr;
	}

	public String getRiu_net_addr() {
		return riu_net_addr;
	}

	public void setRiu_net_addr(String riu_net_addr) {
		this.riu_net_addr = riu_net_addr;
	}

	public int getRiu_state() {
		return riu_state;
	}

	public void setRiu_state(int riu_state) {
		this.riu_state = riu_state;
	}

	public String getHost_mac() {
		return host_mac;
	}

	public void setHost_mac(String host_mac) {
		this.host_mac = host_mac;
	}

	public String getRiu_communication() {
		return riu_communication;
	}

	public void setRiu_communication(String riu_communication) {
		this.riu_communication = riu_communication;
	}

}
