package com.syrora.ir.db.bean;

import com.syrora.jiatianxia.entity.IirDeviceEntity;

/**
 * A row of the "device" table of the IR code library; the same row as IirDeviceEntity.
 */
public class IRDevice extends IirDeviceEntity {

	private static final long serialVersionUID = 1L;
}
