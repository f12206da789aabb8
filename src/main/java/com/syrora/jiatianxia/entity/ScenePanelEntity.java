package com.syrora.jiatianxia.entity;

import java.util.List;

/**
 * A scene panel device of the host's panel_device_key_bind query ("devices" array): its address
 * and the bindings of its keys. The panel-level columns are those of SHScenePanelEntity.
 */
public class ScenePanelEntity extends SHScenePanelEntity {

	private static final long serialVersionUID = 1L;

	private String dev_addr;
	private List<ScenePanelKeyEntity> dev_keys;

	public String getDev_addr() {
		return dev_addr;
	}

	public void setDev_addr(String dev_addr) {
		this.dev_addr = dev_addr;
	}

	public List<ScenePanelKeyEntity> getDev_keys() {
		return dev_keys;
	}

	public void setDev_keys(List<ScenePanelKeyEntity> dev_keys) {
		this.dev_keys = dev_keys;
	}
}
