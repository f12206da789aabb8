package com.syrora.jiatianxia.entity;

import java.io.Serializable;

/**
 * A row of the "formats" table of the IR code library (Syrora_Remote.db): one IR code
 * format. com.syrora.ir.db.bean.IRFormats is the same row.
 */
public class IirFormatEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	/** Format id the models refer to (m_format_id). */
	private int fid;
	private int device_id;
	private String format_name;
	private String format_string;
	private String matchs;
	private String c3rv;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public int getDevice_id() {
		return device_id;
	}

	public void setDevice_id(int device_id) {
		this.device_id = device_id;
	}

	public String getFormat_name() {
		return format_name;
	}

	public void setFormat_name(String format_name) {
		this.format_name = format_name;
	}

	public String getFormat_string() {
		return format_string;
	}

	public void setFormat_string(String format_string) {
		this.format_string = format_string;
	}

	public String getMatchs() {
		return matchs;
	}

	public void setMatchs(String matchs) {
		this.matchs = matchs;
	}

	public String getC3rv() {
		return c3rv;
	}

	public void setC3rv(String c3rv) {
		this.c3rv = c3rv;
	}
}
