/*
 * Serializable record of a username, an sh_mac String and a list of SHQuickEntity items.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;
import java.util.List;

public class SHQuickInfoEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String username;
	private String sh_mac;
	private List<SHQuickEntity> quickEntities;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSh_mac() {
		return sh_mac;
	}

	public void setSh_mac(String sh_mac) {
		this.sh_mac = sh_mac;
	}

	public List<SHQuickEntity> getQuickEntities() {
		return quickEntities;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes through either reference show
	 * in both; null is kept as given.
	 */
	public void setQuickEntities(List<SHQuickEntity> quickEntities) {
		this.quickEntities = quickEntities;
	}

}
