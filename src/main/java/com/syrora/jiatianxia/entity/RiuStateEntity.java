/*
 * Pairs an int riu_id with an int state through getters and setters; both read 0 until set, and no
 * serialVersionUID is declared.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

public class RiuStateEntity implements Serializable {
	private int riu_id;
	private int state;

	public int getRiu_id() {
		return riu_id;
	}

	public void setRiu_id(int riu_id) {
		this.riu_id = riu_id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}
