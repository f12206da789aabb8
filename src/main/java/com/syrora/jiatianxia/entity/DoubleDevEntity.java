/*
 * Describes one link between two devices. It has a host side and a slave side, each with a room
 * name, device name, class type and id, plus the link's own control id and name. Values are stored
 * as given; nothing ties the host and slave ids together or checks that they differ.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

/**
 * description:联动设备实体类
 */
public class DoubleDevEntity implements Serializable{

	/**
	 * 联动设备
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Host fields come first, then the matching slave fields. Each side has the same four
	 * properties, so they can be read in pairs.
	 */
	private String room_name_host;
	private String dev_name_host;
	private String dev_class_type_host;
	/**
	 * Primitive int ids cannot be null, so an unset host or slave id reads as 0.
	 */
	private int dev_id_host;
	private String room_name_slave;
	private String dev_name_slave;
	private String dev_class_type_slave;
	private int dev_id_slave;
	/**
	 * Identifies the link itself rather than either device; like the device ids, it reads 0 until
	 * set.
	 */
	private int control_id;
	private String control_name;
	
	public String getControl_name() {
		return control_name;
	}

	public void setControl_name(String control_name) {
		this.control_name = control_name;
	}

	public int getControl_id() {
		return control_id;
	}

	public void setControl_id(int control_id) {
		this.control_id = control_id;
	}

	public String getRoom_name_host() {
		return room_name_host;
	}

	public void setRoom_name_host(String room_name_host) {
		this.room_name_host = room_name_host;
	}

	public String getDev_name_host() {
		return dev_name_host;
	}

	public void setDev_name_host(String dev_name_host) {
		this.dev_name_host = dev_name_host;
	}

	public String getDev_class_type_host() {
		return dev_class_type_host;
	}

	public void setDev_class_type_host(String dev_class_type_host) {
		this.dev_class_type_host = dev_class_type_host;
	}

	public int getDev_id_host() {
		return dev_id_host;
	}

	public void setDev_id_host(int dev_id_host) {
		this.dev_id_host = dev_id_host;
	}

	public String getRoom_name_slave() {
		return room_name_slave;
	}

	public void setRoom_name_slave(String room_name_slave) {
		this.room_name_slave = room_name_slave;
	}

	public String getDev_name_slave() {
		return dev_name_slave;
	}

	public void setDev_name_slave(String dev_name_slave) {
		this.dev_name_slave = dev_name_slave;
	}

	public String getDev_class_type_slave() {
		return dev_class_type_slave;
	}

	public void setDev_class_type_slave(String dev_class_type_slave) {
		this.dev_class_type_slave = dev_class_type_slave;
	}

	public int getDev_id_slave() {
		return dev_id_slave;
	}

	public void setDev_id_slave(int dev_id_slave) {
		this.dev_id_slave = dev_id_slave;
	}

	
}
