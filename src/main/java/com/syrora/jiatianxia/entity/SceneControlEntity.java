/*
 * Gathers what a scene is tied to as a serializable record: its name, the arming mode it links to,
 * and the ids of its combined, timer, arming and environment start and stop linkages. Every value,
 * ids and mode included, is held as a String with no parsing, so callers convert them and must
 * handle null for any field never set.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

public class SceneControlEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 场景名称
	 */
	private String scene_name;
	/**
	 * 关联的布防模式 默认：0 阻塞模式：1 再家模式：2 离家模式:3
	 */
	private String security_mode;
	/**
	 * 场景联动Id
	 */
	private String comb_control_id;
	/**
	 * 定时启动Id
	 */
	private String timer_start_id;
	/**
	 * 定时停止Id
	 */
	private String timer_stop_id;
	/**
	 * 布防启动Id
	 */
	private String security_start_id;
	/**
	 * 布防停止Id
	 */
	private String security_stop_id;
	/**
	 * 情景启动联动Id
	 */
	private String envir_start_id;
	/**
	 * 情景停止联动Id
	 */
	private String envir_stop_id;

	public String getScene_name() {
		return scene_name;
	}

	public void setScene_name(String scene_name) {
		this.scene_name = scene_name;
	}

	public String getSecurity_mode() {
		return security_mode;
	}

	/**
	 * The mode is text rather than an int; the numeric codes named on the field are neither parsed
	 * nor checked here.
	 */
	public void setSecurity_mode(String security_mode) {
		this.security_mode = security_mode;
	}

	public String getComb_control_id() {
		return comb_control_id;
	}

	public void setComb_control_id(String comb_control_id) {
		this.comb_control_id = comb_control_id;
	}

	public String getTimer_start_id() {
		return timer_start_id;
	}

	/**
	 * Timer start and stop ids are independent; nothing pairs or compares them.
	 */
	public void setTimer_start_id(String timer_start_id) {
		this.timer_start_id = timer_start_id;
	}

	public String getTimer_stop_id() {
		return timer_stop_id;
	}

	public void setTimer_stop_id(String timer_stop_id) {
		this.timer_stop_id = timer_stop_id;
	}

	public String getSecurity_start_id() {
		return security_start_id;
	}

	public void setSecurity_start_id(String security_start_id) {
		this.security_start_id = security_start_id;
	}

	public String getSecurity_stop_id() {
		return security_stop_id;
	}

	public void setSecurity_stop_id(String security_stop_id) {
		this.security_stop_id = security_stop_id;
	}

	/**
	 * Start and stop environment ids are separate fields; setting one never touches the other.
	 */
	public String getEnvir_stop_id() {
		return envir_stop_id;
	}

	public void setEnvir_stop_id(String envir_stop_id) {
		this.envir_stop_id = envir_stop_id;
	}

	public String getEnvir_start_id() {
		return envir_start_id;
	}

	public void setEnvir_start_id(String envir_start_id) {
		this.envir_start_id = envir_start_id;
	}

}
