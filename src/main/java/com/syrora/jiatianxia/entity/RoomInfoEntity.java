/*
 * Serializable record of a room_name, room_backgroup, an int room_class_type and a String
 * room_class_name, each with a plain getter and setter.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

public class RoomInfoEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String room_name;
	private String room_backgroup;
	/**
	 * room_class_type is an int while room_class_name is a String; the class derives neither from
	 * the other, so each is set separately.
	 */
	private int room_class_type;
	private String room_class_name;

	public String getRoom_name() {
		return room_name;
	}

	public void setRoom_name(String room_name) {
		this.room_name = room_name;
	}

	public String getRoom_backgroup() {
		return room_backgroup;
	}

	public void setRoom_backgroup(String room_backgroup) {
		this.room_backgroup = room_backgroup;
	}

	public int getRoom_class_type() {
		return room_class_type;
	}

	public void setRoom_class_type(int room_class_type) {
		this.room_class_type = room_class_type;
	}

	public String getRoom_class_name() {
		return room_class_name;
	}

	public void setRoom_class_name(String room_class_name) {
		this.room_class_name = room_class_name;
	}

}
