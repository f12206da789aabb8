/*
 * Three message codes, 0 to 2, that implementing classes can use unqualified.
 */
package com.syrora.jiatianxia.config;

public interface HandlerMessageType {

	/**
	 * 查询
	 */
	public static final int MSG_QUERY = 0x0000;

	/**
	 * 删除
	 */
	public static final int MSG_DELETE = 0x0001;

	/**
	 * 解析Json和查询数据库错误提示
	 */
	public static final int MSG_ERROR_TIPS = 0x0002;
}
