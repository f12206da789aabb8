/*
 * Describes one device: room, unit and device ids, name, addresses, state, class type and class
 * name, scene and scene state, brand logo, version and extra text, plus a selection flag and a
 * public size field. Values are stored without checks or conversion. No explicit serialVersionUID
 * is declared, so Java serialization derives one from the class shape, and any field change alters
 * it.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

/**
 * description:设备实体类
 */
public class DevicesInfoEntity implements Serializable{
	private String room_name;
	/**
	 * riu_id and the dev_id below are separate primitive ints; both read 0 until set.
	 */
	private int riu_id;
	private int dev_id;
	private String dev_name;
	private String dev_addr;
	private String dev_state;
	private String dev_class_type;
	private String dev_scene;
	private String brand_logo;
	/**
	 * Starts as the empty string, so getDev_additional returns non-null until someone sets null.
	 */
	private String dev_additional = "";
	private String dev_class_name;
	private String dev_version;
	/**
	 * Primitive int, so it reads 0 until set, unlike the String dev_scene, which stays null.
	 */
	private int dev_scene_state;
	private String dev_net_addr;

	/**
	 * Its accessors are isIs_select and setIs_select, which put the boolean "is" prefix in front
	 * of the field's own name.
	 */
	private boolean is_select;
    /**
     * Public with no accessors, so it is read and written directly; it defaults to 0.
     */
    public int size;
	public int getDev_id() {
		return dev_id;
	}
	public void setDev_id(int dev_id) {
		this.dev_id = dev_id;
	}
	public String getDev_name() {
		return dev_name;
	}
	public void setDev_name(String dev_name) {
		this.dev_name = dev_name;
	}
	public String getRoom_name() {
		return room_name;
	}
	public void setRoom_name(String room_name) {
		this.room_name = room_name;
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
	public String getDev_state() {
		return dev_state;
	}
	public void setDev_state(String dev_state) {
		this.dev_state = dev_state;
	}
	public String getDev_scene() {
		return dev_scene;
	}
	public void setDev_scene(String dev_scene) {
		this.dev_scene = dev_scene;
	}
	public String getBrand_logo() {
		return brand_logo;
	}
	public void setBrand_logo(String brand_logo) {
		this.brand_logo = brand_logo;
	}
	public String getDev_additional() {
		return dev_additional;
	}
	public void setDev_additional(String dev_additional) {
		this.dev_additional = dev_additional;
	}
	public String getDev_class_name() {
		return dev_class_name;
	}
	public void setDev_class_name(String dev_class_name) {
		this.dev_class_name = dev_class_name;
	}
	public String getDev_version() {
		return dev_version;
	}
	public void setDev_version(String dev_version) {
		this.dev_version = dev_version;
	}
	public int getDev_scene_state() {
		return dev_scene_state;
	}
	public void setDev_scene_state(int dev_scene_state) {
		this.dev_scene_state = dev_scene_state;
	}
	public String getDev_net_addr() {
		return dev_net_addr;
	}
	public void setDev_net_addr(String dev_net_addr) {
		this.dev_net_addr = dev_net_addr;
	}
	public boolean isIs_select() {
		return is_select;
	}
	public void setIs_select(boolean is_select) {
		this.is_select = is_select;
	}
	
}
