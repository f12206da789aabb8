package com.syrora.ir.db.bean;

import com.syrora.jiatianxia.entity.IirFormatEntity;

/**
 * A row of the "formats" table of the IR code library; the same row as IirFormatEntity.
 */
public class IRFormats extends IirFormatEntity {

	private static final long serialVersionUID = 1L;
}
