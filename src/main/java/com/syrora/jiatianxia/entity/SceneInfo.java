/*
 * Holds a scene's name, its value and whether it is selected, as a serializable record.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

public class SceneInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 场景名称
	 */
	public String scene_name;
	/**
	 * 场景值
	 */
	public int scene_value;
	/**
	 * 是否被选中
	 */
	private boolean is_select;

	public String getScene_name() {
		return scene_name;
	}

	public void setScene_name(String scene_name) {
		this.scene_name = scene_name;
	}

	public int getScene_value() {
		return scene_value;
	}

	public void setScene_value(int scene_value) {
		this.scene_value = scene_value;
	}

	/**
	 * Starts false; unlike the public name and value fields, this one is reached only through
	 * these accessors.
	 */
	public boolean isIs_select() {
		return is_select;
	}

	public void setIs_select(boolean is_select) {
		this.is_select = is_select;
	}

}
