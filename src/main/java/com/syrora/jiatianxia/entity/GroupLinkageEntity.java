/*
 * Holds a group-linkage entry, its ID and name, together with a selection flag, as a serializable
 * bean.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

public class GroupLinkageEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int comb_control_id;  //群组联动ID
	private String comb_control_name;  //场景名称
	/**
	 * Starts false; its bean getter is named isIs_select because the field name already begins
	 * with is.
	 */
	private boolean is_select;
	
	public int getComb_control_id() {
		return comb_control_id;
	}
	public void setComb_control_id(int comb_control_id) {
		this.comb_control_id = comb_control_id;
	}
	public String getComb_control_name() {
		return comb_control_name;
	}
	public void setComb_control_name(String comb_control_name) {
		this.comb_control_name = comb_control_name;
	}
	public boolean isIs_select() {
		return is_select;
	}
	public void setIs_select(boolean is_select) {
		this.is_select = is_select;
	}
	
}
