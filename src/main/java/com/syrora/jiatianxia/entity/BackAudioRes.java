/*
 * Maps a JSON reply, via fastjson, onto three strings: a network address, a MAC address and a
 * result.
 */
package com.syrora.jiatianxia.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class BackAudioRes implements Serializable{
	private static final long serialVersionUID = 1L;
	@JSONField(name = "dev_net_addr")
	private String	netAddress;
	@JSONField(name = "dev_mac_addr")
	private String	macAddress;
	@JSONField(name = "result")
	private String	result;

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getNetAddress() {
		return netAddress;
	}

	public void setNetAddress(String netAddress) {
		this.netAddress = netAddress;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
