/*
 * Enumerates five linkage types, each carrying a fixed lowercase string that getName returns,
 * which differs from the constant's own name().
 */
package com.syrora.jiatianxia.config;

//定义联动类型
public enum LinkageEnum {
	COMB("comb"),TIMER_CONTROL("timer_control"),ENVIRONMENT_CONTROL("environment_control"),
	SECURITY_CONTROL("security_control"),STATE_CONTROL("state_control");
	
	private final String name;
	private LinkageEnum(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
}
