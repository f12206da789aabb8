/*
 * Static helpers for packet bytes: 4-byte little-endian int conversion, joining, slicing and
 * reversing arrays, and using an ArrayList<Byte> as a growable receive buffer that
 * addDataToByteArray appends to, getByteArray reads from and deleteArray trims from the front.
 */
package xhc.smarthome.opensdk.common;

import java.util.ArrayList;

public class ByteUtil {

	/**
	 * Reads only src[0] to src[3], so {0x01, 0x02, 0x00, 0x00} gives 0x0201 = 513, and an array
	 * shorter than four bytes throws ArrayIndexOutOfBoundsException.
	 */
	public static int bytes2Int(byte[] src) {
		// little-endian: src[0] is the lowest byte
		int intValue = ((src[3] & 0xFF) << 24);
		intValue += ((src[2] & 0xFF) << 16);
		intValue += ((src[1] & 0xFF) << 8);
		intValue += (src[0] & 0xFF);
		return intValue;
	}

	/**
	 * Inverse of bytes2Int, so 513 becomes {0x01, 0x02, 0x00, 0x00}; the top byte's shift
	 * sign-extends, but the cast to byte keeps only the low eight bits.
	 */
	public static byte[] int2Bytes(int value) {
		byte[] src = new byte[4];

		src[3] = (byte) ((value & 0xFF000000) >> 24);
		src[2] = (byte) ((value & 0x00FF0000) >> 16);
		src[1] = (byte) ((value & 0x0000FF00) >> 8);
		src[0] = (byte) (value & 0x000000FF);

		return src;
	}

	/**
	 * Joins the three arrays in argument order; any null argument gives null, so pass an empty
	 * array for a missing part.
	 */
	public static byte[] covert(byte[] data1, byte[] data2, byte[] otherData) {
		if (data1 == null || data2 == null || otherData == null) {
			return null;
		}
		int data1length = data1.length;
		int data2length = data2.length;
		int otherDatalength = otherData.length;

		byte[] result = new byte[data1length + data2length + otherDatalength];
		for (int i = 0; i < data1length; i++) {
			result[i] = data1[i];
		}
		for (int i = 0; i < data2length; i++) {
			result[data1length + i] = data2[i];
		}
		for (int i = 0; i < otherDatalength; i++) {
			result[data1length + data2length + i] = otherData[i];
		}
		return result;
	}

	/**
	 * Copies data[start] to data[start + length - 1] into a new array.
	 */
	public static byte[] copyByteData(byte[] data, int start, int length) {
		byte[] result = new byte[length];
		if (data.length < length) {
			return null;
		} else {
			for (int i = 0; i < length; i++) {
				result[i] = data[start + i];
			}
		}
		return result;
	}

	public static byte[] bytesReverseOrder(byte[] data) {
		byte[] result = new byte[data.length];
		int index = 0;
		for (int i = data.length - 1; i >= 0; i--, index++) {
			result[index] = data[i];
		}
		return result;
	}

	public static ArrayList<Byte> addDataToByteArray(ArrayList<Byte> manager,
			byte[] buffer, int length) {
		// Needs buffer to hold at least length bytes. When it is shorter it returns null and
		// leaves manager unchanged.
		if (manager == null || buffer.length < length) {
			return null;
		} else {
			for (int i = 0; i < length; i++) {
				manager.add(buffer[i]);
			}
		}
		return manager;
	}

	public static byte[] getByteArray(ArrayList<Byte> buffer, int start,
			int length) {
		// Requires elements start to start + length - 1 to exist; with size 10 and start 4, length
		// 6 passes and length 7 returns null.
		if (buffer == null || buffer.size() == 0 || buffer.size() < start + length) {
			return null;
		}
		byte[] result = new byte[length];
		for (int i = 0; i < length; i++) {
			result[i] = buffer.get(start + i);
		}
		return result;
	}

	/**
	 * Builds a new list without the first deleteLength elements and leaves the input list as it
	 * is, so callers must use the return value; size 10 with deleteLength 4 yields 6 elements.
	 */
	public static ArrayList<Byte> deleteArray(ArrayList<Byte> buffer,
			int deleteLength) {
		if (buffer == null || buffer.size() == 0) {
			// A null, empty or too-short list comes back as the same object with nothing removed.
			return buffer;
		}
		if (buffer.size() < deleteLength) {
			return buffer;
		}
		ArrayList<Byte> result = new ArrayList<Byte>();
		int totleSize = buffer.size();
		for (int i = deleteLength; i < totleSize; i++) {
			result.add(buffer.get(i));
		}
		return result;
	}
}
