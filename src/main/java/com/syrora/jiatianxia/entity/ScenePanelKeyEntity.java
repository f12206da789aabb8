/*
 * Describes what one scene-panel key controls as a serializable record: the target type, the key
 * number, command and value text, the key name, the target object id and the room name, all set
 * and read through plain accessors.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

public class ScenePanelKeyEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 开关对应的对象类型
	 */
	private String control_type;
	/**
	 * 开关对应的开关号
	 */
	private int dev_key;
	/**
	 * 开关按键的指令
	 */
	private String func_command;
	/**
	 * 开关按键的数值
	 */
	private String func_value;

	/**
	 * 开关的按键名称如“吸顶灯”“床头灯”
	 */
	private String key_name;
	/**
	 * 关联对象的Id
	 */
	private int object_id;
	/**
	 * 开关的开关的房间名称
	 */
	private String room_name;

	public String getControl_type() {
		return control_type;
	}

	public void setControl_type(String control_type) {
		this.control_type = control_type;
	}

	public int getDev_key() {
		return dev_key;
	}

	public void setDev_key(int dev_key) {
		this.dev_key = dev_key;
	}

	public String getFunc_command() {
		return func_command;
	}

	/**
	 * Command and value are kept as separate Strings and stored as given; nothing parses or pairs
	 * them.
	 */
	public void setFunc_command(String func_command) {
		this.func_command = func_command;
	}

	public String getKey_name() {
		return key_name;
	}

	public void setKey_name(String key_name) {
		this.key_name = key_name;
	}

	public String getFunc_value() {
		return func_value;
	}

	public void setFunc_value(String func_value) {
		this.func_value = func_value;
	}

	public int getObject_id() {
		return object_id;
	}

	/**
	 * object_id starts at 0 until set; room_name and key_name are stored beside it, not looked up
	 * from it.
	 */
	public void setObject_id(int object_id) {
		this.object_id = object_id;
	}

	public String getRoom_name() {
		return room_name;
	}

	public void setRoom_name(String room_name) {
		this.room_name = room_name;
	}

}
