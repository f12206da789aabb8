/*
 * Holds one scene-linkage rule as a plain serializable bean. The rule has a set of environment
 * conditions, each a condition string paired with an integer threshold: humidity, methanal, PM,
 * air quality, light, CO2 and temperature. It has the action to run when they are met: the control
 * type, target object ID, command and value, plus the target's room and device names. It also has
 * the room, name and ID of an environment device. Every field is private and reached through a
 * getter and setter of the same underscored name, and no setter checks or converts its input.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

public class EnvLinkageEntity implements Serializable {

	/**
	 * Fixed at 1, so Java serialization still accepts streams written before fields were added;
	 * fields missing from an older stream come back as 0 or null.
	 */
	private static final long serialVersionUID = 1L;
	private int envir_control_id;  //场景联动ID
	private String envir_control_name;  //场景名称
	/**
	 * An int rather than a boolean, and nothing in this class limits which numbers it may hold.
	 */
	private int envir_state;  //联动是否开启
	private String envir_conditions;  //满足联动执行的条件
	/**
	 * Each condition string below pairs with the int value after it. An unset value reads 0, the
	 * same as a real threshold of 0, so the paired string, which is null until set, is what tells
	 * the two apart.
	 */
	private String envir_humidity_conditions;  //湿度条件
	private int envir_humidity_value; //湿度值
	private String envir_methanal_conditions;  //甲醛条件
	private int envir_methanal_value; //甲醛值
	private String envir_pm_conditions;  //PM条件
	/**
	 * PM threshold paired with envir_pm_conditions.
	 */
	private int envir_pm_value;
	private String envir_airq_conditions;  //空气质量条件
	private int envir_airq_value; //空气质量值
	private String envir_light_conditions;  //亮度条件
	private int envir_light_value; //亮度值
	private String envir_co2_conditions;  //二氧化碳条件
	private int envir_co2_value; //二氧化碳值
	/**
	 * The temperature pair is spelled two ways, envir_tempr_conditions and envir_temper_value, and
	 * their accessors follow those spellings exactly.
	 */
	private String envir_tempr_conditions;	//温度条件
	private int envir_temper_value;  //温度值
	private String envir_control_type;  //执行控制类型
	/**
	 * Target of the action, given by number; control_room_name and control_dev_name hold readable
	 * names separately, and this class does not keep them in step with this ID.
	 */
	private int  envir_object_id;  //执行控制对象ID
	private String func_command;  //执行操作命令
	/**
	 * Held as a String, so no numeric form or range is enforced here.
	 */
	private String func_value;  //执行命令取值
	private String control_room_name;  //执行控制对象房间名称
	private String control_dev_name;  //执行操作设备

	/** 环境当前值属性相关参数*/
	private String envir_room_name; //房间名称
	private String envir_dev_name; //环境名称
	private int envir_dev_id; //环境ID

	/**
	 * Accessors return and store field values directly; the JavaBean property names they expose
	 * keep the underscores, for example envir_control_id.
	 */
	public int getEnvir_control_id() {
		return envir_control_id;
	}

	public void setEnvir_control_id(int envir_control_id) {
		this.envir_control_id = envir_control_id;
	}

	public String getEnvir_control_name() {
		return envir_control_name;
	}

	public void setEnvir_control_name(String envir_control_name) {
		this.envir_control_name = envir_control_name;
	}

	public int getEnvir_state() {
		return envir_state;
	}

	public void setEnvir_state(int envir_state) {
		this.envir_state = envir_state;
	}

	public String getEnvir_conditions() {
		return envir_conditions;
	}

	public void setEnvir_conditions(String envir_conditions) {
		this.envir_conditions = envir_conditions;
	}

	/**
	 * Reads the temperature condition; its value partner is getEnvir_temper_value, spelled with
	 * temper.
	 */
	public String getEnvir_tempr_conditions() {
		return envir_tempr_conditions;
	}

	public void setEnvir_tempr_conditions(String envir_tempr_conditions) {
		this.envir_tempr_conditions = envir_tempr_conditions;
	}

	public int getEnvir_temper_value() {
		return envir_temper_value;
	}

	public void setEnvir_temper_value(int envir_temper_value) {
		this.envir_temper_value = envir_temper_value;
	}

	public String getEnvir_humidity_conditions() {
		return envir_humidity_conditions;
	}

	public void setEnvir_humidity_conditions(String envir_humidity_conditions) {
		this.envir_humidity_conditions = envir_humidity_conditions;
	}

	public int getEnvir_humidity_value() {
		return envir_humidity_value;
	}

	public void setEnvir_humidity_value(int envir_humidity_value) {
		this.envir_humidity_value = envir_humidity_value;
	}

	public String getEnvir_pm_conditions() {
		return envir_pm_conditions;
	}

	public void setEnvir_pm_conditions(String envir_pm_conditions) {
		this.envir_pm_conditions = envir_pm_conditions;
	}

	public int getEnvir_pm_value() {
		return envir_pm_value;
	}

	public void setEnvir_pm_value(int envir_pm_value) {
		this.envir_pm_value = envir_pm_value;
	}

	public String getEnvir_airq_conditions() {
		return envir_airq_conditions;
	}

	public void setEnvir_airq_conditions(String envir_airq_conditions) {
		this.envir_airq_conditions = envir_airq_conditions;
	}

	public int getEnvir_airq_value() {
		return envir_airq_value;
	}

	public void setEnvir_airq_value(int envir_airq_value) {
		this.envir_airq_value = envir_airq_value;
	}

	public String getEnvir_light_conditions() {
		return envir_light_conditions;
	}

	public void setEnvir_light_conditions(String envir_light_conditions) {
		this.envir_light_conditions = envir_light_conditions;
	}

	public int getEnvir_light_value() {
		return envir_light_value;
	}

	public void setEnvir_light_value(int envir_light_value) {
		this.envir_light_value = envir_light_value;
	}

	public String getEnvir_co2_conditions() {
		return envir_co2_conditions;
	}

	public void setEnvir_co2_conditions(String envir_co2_conditions) {
		this.envir_co2_conditions = envir_co2_conditions;
	}

	public int getEnvir_co2_value() {
		return envir_co2_value;
	}

	public void setEnvir_co2_value(int envir_co2_value) {
		this.envir_co2_value = envir_co2_value;
	}

	public String getEnvir_control_type() {
		return envir_control_type;
	}

	public void setEnvir_control_type(String envir_control_type) {
		this.envir_control_type = envir_control_type;
	}

	public int getEnvir_object_id() {
		return envir_object_id;
	}

	public void setEnvir_object_id(int envir_object_id) {
		this.envir_object_id = envir_object_id;
	}

	public String getFunc_command() {
		return func_command;
	}

	public void setFunc_command(String func_command) {
		this.func_command = func_command;
	}

	public String getFunc_value() {
		return func_value;
	}

	public void setFunc_value(String func_value) {
		this.func_value = func_value;
	}

	public String getControl_room_name() {
		return control_room_name;
	}

	public void setControl_room_name(String control_room_name) {
		this.control_room_name = control_room_name;
	}

	public String getControl_dev_name() {
		return control_dev_name;
	}

	public void setControl_dev_name(String control_dev_name) {
		this.control_dev_name = control_dev_name;
	}

	public String getEnvir_methanal_conditions() {
		return envir_methanal_conditions;
	}

	public void setEnvir_methanal_conditions(String envir_methanal_conditions) {
		this.envir_methanal_conditions = envir_methanal_conditions;
	}

	public int getEnvir_methanal_value() {
		return envir_methanal_value;
	}

	public void setEnvir_methanal_value(int envir_methanal_value) {
		this.envir_methanal_value = envir_methanal_value;
	}

	/**
	 * These accessors describe the environment device rather than the action target, so
	 * envir_dev_id and envir_object_id can refer to different devices.
	 */
	public String getEnvir_room_name() {
		return envir_room_name;
	}

	public void setEnvir_room_name(String envir_room_name) {
		this.envir_room_name = envir_room_name;
	}

	public String getEnvir_dev_name() {
		return envir_dev_name;
	}

	public void setEnvir_dev_name(String envir_dev_name) {
		this.envir_dev_name = envir_dev_name;
	}

	public int getEnvir_dev_id() {
		return envir_dev_id;
	}

	public void setEnvir_dev_id(int envir_dev_id) {
		this.envir_dev_id = envir_dev_id;
	}
}
