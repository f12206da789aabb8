/*
 * Holds one record of ten mutable fields, each read and written through its own getter and setter
 * pair with no checks, conversion or copying. Instances are Serializable but declare no
 * serialVersionUID, so Java derives one from the class structure, and adding, removing or retyping
 * a field changes that identifier.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

public class NewDevicesInfoEntity implements Serializable {

	/**
	 * Fields not yet set read as Java defaults, 0 for the int fields and null for the String ones,
	 * so getDev_key on a fresh object returns 0, the same as an explicit 0.
	 */
	private int new_dev_id;
	private String dev_addr;
	private int riu_id;
	private String dev_class_type;
	private String dev_class_name;
	private int dev_key;
	private String dev_net_addr;
	private String dev_state;
	private int alloc_room;
	private String dev_version;

	public int getNew_dev_id() {
		return new_dev_id;
	}

	public void setNew_dev_id(int new_dev_id) {
		this.new_dev_id = new_dev_id;
	}

	public String getDev_addr() {
		return dev_addr;
	}

	public void setDev_addr(String dev_addr) {
		this.dev_addr = dev_addr;
	}

	public int getRiu_id() {
		return riu_id;
	}

	public void setRiu_id(int riu_id) {
		this.riu_id = riu_id;
	}

	public String getDev_class_type() {
		return dev_class_type;
	}

	public void setDev_class_type(String dev_class_type) {
		this.dev_class_type = dev_class_type;
	}

	public String getDev_class_name() {
		return dev_class_name;
	}

	public void setDev_class_name(String dev_class_name) {
		this.dev_class_name = dev_class_name;
	}

	public int getDev_key() {
		return dev_key;
	}

	public void setDev_key(int dev_key) {
		this.dev_key = dev_key;
	}

	public String getDev_net_addr() {
		return dev_net_addr;
	}

	public void setDev_net_addr(String dev_net_addr) {
		this.dev_net_addr = dev_net_addr;
	}

	public String getDev_state() {
		return dev_state;
	}

	public void setDev_state(String dev_state) {
		this.dev_state = dev_state;
	}

	public int getAlloc_room() {
		return alloc_room;
	}

	public void setAlloc_room(int alloc_room) {
		this.alloc_room = alloc_room;
	}

	public String getDev_version() {
		return dev_version;
	}

	public void setDev_version(String dev_version) {
		this.dev_version = dev_version;
	}

}
