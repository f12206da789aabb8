/*
 * Carries one model row of the IR code library as plain fields with getters and setters. m_code is
 * the value a brand's model_list names, and m_format_id matches a format row's fid, linking a
 * model to its code format. m_format_id is held as a String while fid is an int, so comparing them
 * needs a conversion.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

/**
 * A row of the "model" table of the IR code library (Syrora_Remote.db): one remote model.
 * com.syrora.ir.db.bean.IRModel is the same row.
 */
public class IirModleEntity implements Serializable {

	/**
	 * Fixed so that serialized instances still read back while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int device_id;
	private String m_code;
	private String m_label;
	private String m_search_string;
	private String m_format_id;
	private String m_keyfile;
	/** Column m_key_squency. */
	private int m_key_squency;
	private String m_rank;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDevice_id() {
		return device_id;
	}

	public void setDevice_id(int device_id) {
		this.device_id = device_id;
	}

	public String getM_code() {
		return m_code;
	}

	public void setM_code(String m_code) {
		this.m_code = m_code;
	}

	public String getM_label() {
		return m_label;
	}

	public void setM_label(String m_label) {
		this.m_label = m_label;
	}

	public String getM_search_string() {
		return m_search_string;
	}

	public void setM_search_string(String m_search_string) {
		this.m_search_string = m_search_string;
	}

	public String getM_format_id() {
		return m_format_id;
	}

	public void setM_format_id(String m_format_id) {
		this.m_format_id = m_format_id;
	}

	public String getM_keyfile() {
		return m_keyfile;
	}

	public void setM_keyfile(String m_keyfile) {
		this.m_keyfile = m_keyfile;
	}

	public int getM_key_squency() {
		return m_key_squency;
	}

	public void setM_key_squency(int m_key_squency) {
		this.m_key_squency = m_key_squency;
	}

	public String getM_rank() {
		return m_rank;
	}

	public void setM_rank(String m_rank) {
		this.m_rank = m_rank;
	}
}
