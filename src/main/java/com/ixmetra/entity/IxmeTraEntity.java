package com.ixmetra.entity;

import java.io.Serializable;

/**
 * An IxmeTra (P2P) camera: its UID and the login of the camera's own user.
 */
public class IxmeTraEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** P2P id of the camera. */
	private String uid;
	/** Camera user name. */
	private String user;
	/** Camera password. */
	private String pwd;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
