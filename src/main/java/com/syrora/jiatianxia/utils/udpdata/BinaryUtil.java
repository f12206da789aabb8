package com.syrora.jiatianxia.utils.udpdata;

public class BinaryUtil {
	private static final int HEX_FORMAT = 16;
	private static final int HEX_FIELD_LENGTH = 2;

	/**
	 * 16进制表 示的字符串转换为字节数组
	 * 
	 * @param hexString
	 *            16进制表示的字符串
	 * @return byte[] 字节数组
	 */
	public static byte[] hexString2Bytes(String hexString)
			throws IllegalArgumentException {

		if (hexString.length() % 2 != 0) {
			throw new IllegalArgumentException(
					"String length should be odd number, but it is:"
							+ hexString);
		}
		int index = 0;
		byte[] bytes = new byte[hexString.length() / 2];
		int byteCount = bytes.length;
		for (int i = 0; i < byteCount; i++, index += 2) {
			String subString = hexString.substring(index, index
					+ HEX_FIELD_LENGTH);
			int intValue = Integer.parseInt(subString, HEX_FORMAT);
			bytes[i] = unsignedInt2Byte(intValue);
		}

		return bytes;
	}

	/**
	 * 字节数组转换为16进制表示的字符
	 * 
	 * @param bytes
	 *            字节数组
	 * @return String 16进制表示的字符串
	 * 
	 */
	public static String bytes2HexString(byte[] bytes) {
		return bytes2HexString(bytes, 0, bytes.length);
	}

	/**
	 * 字节数组中指定的位置转换为16进制表示的字符
	 * 
	 * @param bytes
	 *            字节数组
	 * @param destPos
	 *            結果字符串和字节数组开始转换的位置
	 * @param byteCount
	 *            要转换字节数组的字节长度
	 * @return String 16进制表示的字符串
	 */
	public static String bytes2HexString(byte[] bytes, int destPos,
			int byteCount) {
		StringBuilder stringBuilder = new StringBuilder(byteCount * 2);
		int end = byteCount + destPos;
		for (int i = destPos; i < end; i++) {
			int signedInt = byte2UnsignedInt(bytes[i]);
			String hex2Str = String.format("%02X", signedInt);
			stringBuilder.append(hex2Str);

		}
		return stringBuilder.toString();
	}

	/**
	 * 字符转换为无符号数
	 * 
	 * @param b
	 *            一个字节
	 * @return 无符号数
	 */
	public static int byte2UnsignedInt(byte b) {
		return b & 0xFF;
	}

	/**
	 * Convert a unsigned <code>int</code> value to a <code>byte</code>.
	 * 
	 */
	public static byte unsignedInt2Byte(int i) {

		return (byte) (i & 0xFF);
	}

	/**
	 * 私有构造方法，不需要实例化。
	 */
	private BinaryUtil() {
	}

}
