package com.syrora.jiatianxia.entity;

import java.io.Serializable;

/**
 * A row of the "device" table of the IR code library (Syrora_Remote.db): one appliance
 * type. com.syrora.ir.db.bean.IRDevice is the same row.
 */
public class IirDeviceEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String device_name;
	private String description;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDevice_name() {
		return device_name;
	}

	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
