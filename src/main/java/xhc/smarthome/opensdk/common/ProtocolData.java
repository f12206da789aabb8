/*
 * Constants shared by the packet format, plus helpers that zero-pad a length field and check that
 * a string holds only digits.
 */
package xhc.smarthome.opensdk.common;

import java.util.regex.Pattern;

public class ProtocolData {

	public static String Protocal_Data_Flag = "xhcA9Protocol";

	public static int Packet_Data_Length = 5;
	

	/**
	 * Pads with leading zeros to width 4, 5, or 6 for any other length, so (5, 42) gives "00042";
	 * a value wider than the width is not cut.
	 */
	public static String getDataLength(int length, int dataLength) {
		if (length == 4) {
			return String.format("%4d", dataLength).replace(" ", "0");
		} else if (length == 5) {
			return String.format("%5d", dataLength).replace(" ", "0");
		} else {
			return String.format("%6d", dataLength).replace(" ", "0");
		}
	}

	/**
	 * The pattern allows zero digits, so "" returns true, while a sign, space or decimal point
	 * returns false.
	 */
	public static boolean isNumer(String src) {
		if (!Pattern.compile("[0-9]*").matcher(src).matches()) {
			return false;
		}
		return true;
	}

	public static String SERVER_DATA_HEAD_FLAG = "xhcser"; 
	
	public static int SERVER_DATA_HEAD_LEN = 12; 

	public static byte[] SERVER_DATA_HEAD = new byte[] {0x78,0x68,0x63, 0x73, 0x65, 0x72, 0x00, 0x00}; 

}
