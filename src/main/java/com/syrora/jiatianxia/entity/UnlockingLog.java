package com.syrora.jiatianxia.entity;

import java.io.Serializable;

/**
 * One row of a smart lock's unlock record (unlock_record "logs").
 */
public class UnlockingLog implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Record id, used to delete it. */
	private int id;
	/** How the lock was opened: 0 fingerprint, 1 password, 2 face, 3 card, 4 key. */
	private int type;
	/** Who opened it. */
	private String username;
	/** "yyyy-MM-dd HH:mm:ss". */
	private String date;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
