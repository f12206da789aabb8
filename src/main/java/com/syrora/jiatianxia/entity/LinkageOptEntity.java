/*
 * Groups a device class type and type name with a list of DeviceFunctionsEntity entries.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;
import java.util.List;

public class LinkageOptEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	private String dev_class_type;
	private String dev_type_name;
	/**
	 * Not initialised here, so getFunctions returns null until setFunctions is called; the setter
	 * keeps the caller's list, not a copy.
	 */
	private List<DeviceFunctionsEntity> functions;
	
	public List<DeviceFunctionsEntity> getFunctions() {
		return functions;
	}
	public void setFunctions(List<DeviceFunctionsEntity> functions) {
		this.functions = functions;
	}
	public String getDev_class_type() {
		return dev_class_type;
	}
	public void setDev_class_type(String dev_class_type) {
		this.dev_class_type = dev_class_type;
	}
	
	public String getDev_type_name() {
		return dev_type_name;
	}
	public void setDev_type_name(String dev_type_name) {
		this.dev_type_name = dev_type_name;
	}
	
	
}
