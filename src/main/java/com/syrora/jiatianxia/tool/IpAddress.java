package com.syrora.jiatianxia.tool;

import java.util.regex.Pattern;

/**
 * IPv4 address check.
 */
public class IpAddress {

	private static final String OCTET = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
	private static final Pattern IPV4 = Pattern.compile("^" + OCTET + "(\\." + OCTET + "){3}$");

	/** True for a dotted-quad IPv4 address such as 192.168.1.20 (each part 0-255). */
	public static boolean isIP(String addr) {
		return addr != null && IPV4.matcher(addr).matches();
	}
}
