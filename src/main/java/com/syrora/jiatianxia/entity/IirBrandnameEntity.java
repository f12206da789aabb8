package com.syrora.jiatianxia.entity;

import java.io.Serializable;

/**
 * A row of the "brands" table of the IR code library (Syrora_Remote.db), with its
 * comma-separated model_list split into the model codes.
 */
public class IirBrandnameEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int device_id;
	private String brandname;
	private String ebrandname;
	/** Number of models. */
	private int model_q;
	/** Model codes (m_code) of the brand. */
	private String[] model_list;
	private String others;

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

	public String getBrandname() {
		return brandname;
	}

	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}

	public String getEbrandname() {
		return ebrandname;
	}

	public void setEbrandname(String ebrandname) {
		this.ebrandname = ebrandname;
	}

	public int getModel_q() {
		return model_q;
	}

	public void setModel_q(int model_q) {
		this.model_q = model_q;
	}

	public String[] getModel_list() {
		return model_list;
	}

	public void setModel_list(String[] model_list) {
		this.model_list = model_list;
	}

	public String getOthers() {
		return others;
	}

	public void setOthers(String others) {
		this.others = others;
	}
}
