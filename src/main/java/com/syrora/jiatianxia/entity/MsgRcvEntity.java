/*
 * Holds one received message record as a serializable bean: a command number, user and friend
 * names, creation and receive times, read flag, friend type, state and a display name.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

public class MsgRcvEntity implements Serializable {

	/**
	 * Fixed at 1 so added fields keep older serialized forms readable.
	 */
	private static final long serialVersionUID = 1L;
	private int cmd;
	private String username;
	private String friendname;
	/**
	 * Times are plain ints; this class fixes no unit, and both read 0 until set.
	 */
	private int createtime;
	private int rcvtime;
	/**
	 * Stored as an int rather than a boolean, so any number is accepted.
	 */
	private int isRead;
	private int friendtype;
	private int state;
	private String disname;

	/**
	 * @return the disname
	 */
	public String getDisname() {
		return disname;
	}

	/**
	 * @param disname the disname to set
	 */
	public void setDisname(String disname) {
		this.disname = disname;
	}

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFriendname() {
		return friendname;
	}

	public void setFriendname(String friendname) {
		this.friendname = friendname;
	}

	public int getCreatetime() {
		return createtime;
	}

	public void setCreatetime(int createtime) {
		this.createtime = createtime;
	}

	public int getRcvtime() {
		return rcvtime;
	}

	public void setRcvtime(int rcvtime) {
		this.rcvtime = rcvtime;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getFriendtype() {
		return friendtype;
	}

	public void setFriendtype(int friendtype) {
		this.friendtype = friendtype;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}
