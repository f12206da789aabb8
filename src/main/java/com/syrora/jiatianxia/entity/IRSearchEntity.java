/*
 * Holds an infrared search result: a brand, a Wi-Fi SSID and a list of IRPlugEntity entries.
 */
package com.syrora.jiatianxia.entity;

import com.syrora.jiatianxia.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IRSearchEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	private String brand;
	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	private String wifissid;
	private List<IRPlugEntity> plugs;

	public String getWifissid() {
		// Removes every double quote and writes the result back to the field, so a stored "Home"
		// with quotes becomes Home. Values that StringUtil.isEmpty rejects pass through untouched.
		if(!StringUtil.isEmpty(wifissid)){
			wifissid = wifissid.replace("\"", "");
		}
		return wifissid;
	}

	public void setWifissid(String wifissid) {
		this.wifissid = wifissid;
	}

	public IRSearchEntity() {
		// Starts as an empty list, so getPlugs is non-null unless setPlugs is given null.
		plugs = new ArrayList<IRPlugEntity>();
	}

	public List<IRPlugEntity> getPlugs() {
		return plugs;
	}

	public void setPlugs(List<IRPlugEntity> plugs) {
		this.plugs = plugs;
	}

}
