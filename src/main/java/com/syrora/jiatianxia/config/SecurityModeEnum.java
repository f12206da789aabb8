/*
 * Four security modes, each paired with a string from getValue; for example, rmSecurity gives
 * "disarm".
 */
package com.syrora.jiatianxia.config;

//安防模式
public enum SecurityModeEnum {
	atHome("home"),  outHome("out"),sleep("sleep"),rmSecurity("disarm");
	
	private final String value;
	
	private SecurityModeEnum(String value){
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
