/*
 * Mutable record of a current and an old phone number, a name and an int is_enable, each exposed
 * by a plain getter and setter pair.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

public class RemoteInfoEntity implements Serializable {

	private String phone_number;
	private String old_phone_number;
	private String name;
	/**
	 * An int, not a boolean; the class assigns no meaning to its values and it reads 0 until set.
	 */
	private int is_enable;

	public String getPhone_number() {
		return phone_number;
	}

	public void setPhone_number(String phone_number) {
		this.phone_number = phone_number;
	}

	public String getOld_phone_number() {
		return old_phone_number;
	}

	public void setOld_phone_number(String old_phone_number) {
		this.old_phone_number = old_phone_number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIs_enable() {
		return is_enable;
	}

	public void setIs_enable(int is_enable) {
		this.is_enable = is_enable;
	}

}
