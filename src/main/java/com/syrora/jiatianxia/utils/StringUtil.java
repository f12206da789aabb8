package com.syrora.jiatianxia.utils;

import com.syrora.jiatianxia.tool.IpAddress;

import java.util.regex.Pattern;

/**
 * String checks used by the screens.
 */
public class StringUtil {

	/** Names: Chinese characters, letters, digits, space, '_', '-', '.', and parentheses. */
	private static final Pattern INPUT_PATTERN = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9 _\\-.()（）]+$");

	/** null 或 "" (不去空格) */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 网络地址是否为合法的 IPv4 地址, 如 192.168.1.20 */
	public static boolean isMatcher(String str) {
		return IpAddress.isIP(str);
	}

	/** 名称是否只含允许的字符 (不含引号、斜杠、括号以外的符号等) */
	public static boolean checkInput(String str) {
		return str != null && INPUT_PATTERN.matcher(str).matches();
	}
}
