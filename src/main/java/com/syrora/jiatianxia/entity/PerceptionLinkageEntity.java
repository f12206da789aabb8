/*
 * Serializable holder of the fields documented below plus state and security_mode; it declares no
 * getters or setters for any of them.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

public class PerceptionLinkageEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 传感器id */
	private int state_control_id;
	private int state;
	/** 联动设备id */
	private int object_id;
	/** 联动设备类型 */
	private String control_type;
	/** 联动设备名称 */
	private String control_name;
	/** 命令 */
	private String func_command;
	/** 值 */
	private String func_value;
	private int security_mode;

}
