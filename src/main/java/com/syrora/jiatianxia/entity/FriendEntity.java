package com.syrora.jiatianxia.entity;

/**
 * A friend (or community member) row of the cloud's friend lists (cmd 1032 "friendlist" and the
 * community lists). The shared columns (cmd, username, friendname, disname, createtime, ...) are
 * those of a received friend message, so it extends MsgRcvEntity.
 */
public class FriendEntity extends MsgRcvEntity {

	private static final long serialVersionUID = 1L;

	private String nickname;
	/** "0" online, anything else offline (or an "unknown" text for requests not accepted yet). */
	private String online;
	/** Friend type: 0, 1 and 7 hosts (the phone manager lists them), 2 a community, 3 a phone. */
	private int type;
	/** 1 when the row shows the swipe menu. */
	private int showmenu;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setShowmenu(int showmenu) {
		this.showmenu = showmenu;
	}
}
