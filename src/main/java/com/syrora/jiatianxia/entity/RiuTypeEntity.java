/*
 * Serializable record of seven String fields with plain getter and setter pairs; the accessors run
 * in a different order from the field declarations, which has no effect on behavior.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

public class RiuTypeEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String riu_class_type;
	private String host_mac;
	/**
	 * all_dev_class is a single String that this class stores exactly as set, without parsing,
	 * splitting or validation.
	 */
	private String all_dev_class;
	/**
	 * libso_name is likewise stored as given; nothing here checks its value or that it is
	 * non-null.
	 */
	private String libso_name;
	private String riu_communication;
	private String brand_logo;
	private String riu_class_name;

	public String getRiu_class_name() {
		return riu_class_name;
	}

	public void setRiu_class_name(String riu_class_name) {
		this.riu_class_name = riu_class_name;
	}

	public String getBrand_logo() {
		return brand_logo;
	}

	public void setBrand_logo(String brand_logo) {
		this.brand_logo = brand_logo;
	}

	public String getLibso_name() {
		return libso_name;
	}

	public void setLibso_name(String libso_name) {
		this.libso_name = libso_name;
	}

	public String getRiu_communication() {
		return riu_communication;
	}

	public void setRiu_communication(String riu_communication) {
		this.riu_communication = riu_communication;
	}

	public String getAll_dev_class() {
		return all_dev_class;
	}

	public void setAll_dev_class(String all_dev_class) {
		this.all_dev_class = all_dev_class;
	}

	public String getRiu_class_type() {
		return riu_class_type;
	}

	public void setRiu_class_type(String riu_class_type) {
		this.riu_class_type = riu_class_type;
	}

	public String getHost_mac() {
		return host_mac;
	}

	public void setHost_mac(String host_mac) {
		this.host_mac = host_mac;
	}

}
