package com.syrora.ir.remoteui;

import java.io.Serializable;

/**
 * One key an IR remote has a code for, as listed in the host's "keys_id" array
 * ([{"key_id":3},{"key_id":7}]).
 */
public class KeyItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int key_id;

	public int getKey_id() {
		return key_id;
	}

	public void setKey_id(int key_id) {
		this.key_id = key_id;
	}
}
