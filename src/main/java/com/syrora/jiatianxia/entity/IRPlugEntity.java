package com.syrora.jiatianxia.entity;

import java.io.Serializable;

/**
 * An IR plug found by the host's ir_manager search ("plugs" array); it is sent back as the
 * "plug" of the config request.
 */
public class IRPlugEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String mac;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}
}
