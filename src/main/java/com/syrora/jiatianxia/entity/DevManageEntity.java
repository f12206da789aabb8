/*
 * Groups a room name with its list of DevicesInfoEntity and a boolean unfold flag.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;
import java.util.List;

public class DevManageEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Stored and returned by reference, so changes a caller makes to the list show in this entity.
	 * It is null until setDevList is called.
	 */
	private List<DevicesInfoEntity> devList;
	private String roomName;
	/**
	 * False until setUnfold(true).
	 */
	private boolean unfold;
		
	public String getRoomName() {
		return roomName;
	}
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	public List<DevicesInfoEntity> getDevList() {
		return devList;
	}
	public void setDevList(List<DevicesInfoEntity> devList) {
		this.devList = devList;
	}
	public boolean isUnfold() {
		return unfold;
	}
	public void setUnfold(boolean unfold) {
		this.unfold = unfold;
	}
}
