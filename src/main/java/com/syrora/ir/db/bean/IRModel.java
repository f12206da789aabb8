package com.syrora.ir.db.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrora.jiatianxia.entity.IirModleEntity;

/**
 * A row of the "model" table of the IR code library; the same row as IirModleEntity. This side
 * spells the key sequence column m_key_sequency; both names read and write the one value.
 */
public class IRModel extends IirModleEntity {

	private static final long serialVersionUID = 1L;

	@JSONField(serialize = false)
	public int getM_key_sequency() {
		return getM_key_squency();
	}

	public void setM_key_sequency(int m_key_sequency) {
		setM_key_squency(m_key_sequency);
	}
}
