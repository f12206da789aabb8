/*
 * Serializable record of a linkage's id, name, condition type and int isoff, updatetime and
 * delflag fields, each with a plain getter and setter.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

public class SHLinkageEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * SHLinkageOptEntity has a field with the same name and int type, but neither class checks
	 * that the values line up.
	 */
	private int linkageid;
	private String linkagename;
	private int linkconditiontype;
	private int isoff;
	private int updatetime;
	private int delflag;

	public int getLinkageid() {
		return linkageid;
	}

	public void setLinkageid(int linkageid) {
		this.linkageid = linkageid;
	}

	public String getLinkagename() {
		return linkagename;
	}

	public void setLinkagename(String linkagename) {
		this.linkagename = linkagename;
	}

	public int getLinkconditiontype() {
		return linkconditiontype;
	}

	public void setLinkconditiontype(int linkconditiontype) {
		this.linkconditiontype = linkconditiontype;
	}

	public int getIsoff() {
		return isoff;
	}


	public void setIsoff(int isoff) {
		this.isoff = isoff;
	}

	public int getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(int updatetime) {
		this.updatetime = updatetime;
	}

	public int getDelflag() {
		return delflag;
	}

	public void setDelflag(int delflag) {
		this.delflag = delflag;
	}

}
