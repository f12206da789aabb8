/*
 * Constants and a few string helpers for the LAN frame format. SocketUDPUtil puts Data_Head in
 * front of each payload it sends and recognises replies by DATA_HEAD_FLAG.
 */
package com.syrora.jiatianxia.utils.udpdata;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MiniProtocolData {

	// 局域网发送报文的报文头
	public static String DATA_HEAD_FLAG = "xhcA9Protocol";
	public static byte[] Data_Head = { (byte) 0x78, (byte) 0x68, (byte) 0x63,
			(byte) 0x41, (byte) 0x39, (byte) 0x50, (byte) 0x72, (byte) 0x6F,
			(byte) 0x74, (byte) 0x6F, (byte) 0x63, (byte) 0x6F, (byte) 0x6C,
			(byte) 0x00 };
	/**
	 * The payload offset: the 14 bytes of Data_Head plus the 4-byte length that responds reads at
	 * offset 14.
	 */
	public static int DATA_HEAD_LEN = 18;
	/*********************** Socket数据协议 **********************************/

	// 服务器数据报文头
	public static String SERVER_DATA_HEAD_FLAG = "xhcser";

	public static byte[] SERVER_DATA_HEAD = { (byte) 0x78, (byte) 0x68,
			(byte) 0x63, (byte) 0x73, (byte) 0x65, (byte) 0x72, (byte) 0x00,
			(byte) 0x00 };

	public static int SERVER_DATA_HEAD_LEN = 12;

	/***********************************************************************
	 * Function Name: getDataLength Function Describe： 把发送数据的长度格式化成 4位/5位/6位
	 * 
	 * @param type
	 *            ：4 表示发送4位 /5 表示发送5位/其他 表示发送6位
	 * @param msgLength
	 * @return
	 ***********************************************************************/
	public static String getDataLength(int type, int msgLength) {

		String tmp = null;
		if (type == 4) {
			// Replaces the padding spaces with zeros: type 4 with 37 gives "0037". Wider values
			// are not cut (123456 stays "123456"), and -5 gives "00-5".
			tmp = String.format("%4d", msgLength).replace(" ", "0");
		} else if (type == 5) {
			tmp = String.format("%5d", msgLength).replace(" ", "0");
		} else {
			tmp = String.format("%6d", msgLength).replace(" ", "0");
		}
		return tmp;
	}

	/***********************************************************************
	 * Function Name: isNumer Function Describe：判断字符串是否都是数字串，防止出现异常情况
	 * 
	 * @param str
	 * @return
	 ***********************************************************************/

	public static boolean isNumer(String str) {

		// matches() needs the whole string to be digits, and an empty string also returns true.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);

		if (!isNum.matches()) {
			return false;
		} else {
			return true;
		}
	}
}
