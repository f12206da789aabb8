/*
 * Serializable record of a name, a control_id and control_type, and references to one
 * SHDeviceInfoEntity and one SHSceneInfoEntity, each with a plain getter and setter.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

public class SHQuickEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private int control_id;
	private int control_type;
	/**
	 * Both references are independent and may both be set or both null; nothing here ties either
	 * one to control_type or control_id.
	 */
	private SHDeviceInfoEntity devEntity;
	private SHSceneInfoEntity sceneEntity;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getControl_id() {
		return control_id;
	}

	public void setControl_id(int control_id) {
		this.control_id = control_id;
	}

	public int getControl_type() {
		return control_type;
	}

	public void setControl_type(int control_type) {
		this.control_type = control_type;
	}

	public SHDeviceInfoEntity getDevEntity() {
		return devEntity;
	}

	public void setDevEntity(SHDeviceInfoEntity devEntity) {
		this.devEntity = devEntity;
	}

	public SHSceneInfoEntity getSceneEntity() {
		return sceneEntity;
	}

	public void setSceneEntity(SHSceneInfoEntity sceneEntity) {
		this.sceneEntity = sceneEntity;
	}

}
