package com.syrora.jiatianxia.entity;

import java.io.Serializable;

/**
 * An air-conditioner remote model of the IR code service ("models"/"allremote" arrays).
 */
public class IRAirModelsEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Model name. */
	private String model;
	/** Remote id of the code set. */
	private String remoteid;
	/** Ids of the keys the remote has. */
	private int[] keys;

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getRemoteid() {
		return remoteid;
	}

	public void setRemoteid(String remoteid) {
		this.remoteid = remoteid;
	}

	public int[] getKeys() {
		return keys;
	}

	public void setKeys(int[] keys) {
		this.keys = keys;
	}
}
