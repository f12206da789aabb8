/*
 * Byte helpers for the UDP frames that SocketUDPUtil builds and parses. Outgoing frames are built
 * by concatenation with a low-byte-first length from int2Bytes. Incoming bytes are kept in a
 * Vector, read with getByteArray and removed with deleteArray. Several methods return null instead
 * of throwing on null or too-short input, so callers must check the result.
 */
package com.syrora.jiatianxia.utils.udpdata;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class MiniByteUtil {

	/**
	 * 4个字节转整型(int)
	 * 
	 * @param buffer
	 *            小字节数据
	 * @return
	 */
	public static int bytes2Int(byte[] buffer) {
		// Index 0 is the least significant byte: {0x10, 0x00, 0x00, 0x01} gives 0x01000010, which
		// is 16777232. Only the first four bytes are read.
		int count = 0;
		int b1 = buffer[3] & 0xFF;
		int b2 = buffer[2] & 0xFF;
		int b3 = buffer[1] & 0xFF;
		int b4 = buffer[0] & 0xFF;

		if (b1 < 0) {
			b1 += 256;
		}
		if (b2 < 0) {
			b2 += 256;
		}
		if (b3 < 0) {
			b3 += 256;
		}
		if (b4 < 0) {
			b4 += 256;
		}
		count = (b1 << 24) + (b2 << 16) + (b3 << 8) + b4;
		return count;
	}

	/**
	 * 字节数组拼接
	 * 
	 * @return
	 */
	public static byte[] covert(byte[] buffer1, byte[] buffer2, byte[] buffer3) {
		// A null part gives null, not a partial array. Otherwise the result holds buffer1, then
		// buffer2, then buffer3.
		if (buffer1 == null || buffer2 == null || buffer3 == null) {
			return null;
		}

		int size1 = buffer1.length;
		int size2 = buffer2.length;
		int size3 = buffer3.length;
		byte[] byteBuffer = new byte[size1 + size2 + size3];
		for (int i = 0; i < size1; i++) {
			byteBuffer[i] = buffer1[i];
		}

		for (int j = 0; j < size2; j++) {
			byteBuffer[size1 + j] = buffer2[j];
		}

		for (int k = 0; k < size3; k++) {
			byteBuffer[size1 + size2 + k] = buffer3[k];
		}

		return byteBuffer;
	}

	public static byte[] copyByteData(byte[] buffer1, int start, int size) {
		byte[] buffer2 = new byte[size];
		// Only buffer1.length < size gives null. Callers must still keep start + size within
		// buffer1, or the loop throws ArrayIndexOutOfBoundsException.
		if (buffer1.length < size) {
			return null;
		}

		for (int k = 0; k < size; k++) {
			buffer2[k] = buffer1[start + k];
		}
		return buffer2;
	}

	/**
	 * 高低位反转
	 * 
	 * @param data
	 * @return
	 */
	public static byte[] bytesReverseOrder(byte[] data) {
		// Returns a new array and leaves the input unchanged: {1, 2, 3} becomes {3, 2, 1}.
		int size = data.length;
		byte[] reverseOrderData = new byte[size];
		for (int i = 0; i < size; i++) {
			reverseOrderData[size - i - 1] = data[i];
		}
		return reverseOrderData;
	}

	/***********************************************************************
	 * Function Name: addDataToByteArray Function Describe：往字节动态数组中添加数据
	 * 
	 * @return
	 ***********************************************************************/
	public static synchronized Vector<Byte> addDataToByteArray(
			Vector<Byte> vector, byte[] data, int size) {
		// Appends the first size bytes of data to the same Vector and returns it. size must not
		// exceed data.length.
		if (vector == null) {
			return null;
		}

		for (int i = 0; i < size; i++) {
			vector.add(data[i]);
		}
		return vector;
	}

	/***********************************************************************
	 * Function Name: getByteArray Function Describe：从动态数字中获取数据
	 * 
	 * @return
	 ***********************************************************************/
	public static byte[] getByteArray(Vector<Byte> vector, int start, int size) {
		byte[] data = new byte[size];

		// Copies bytes without removing them, so responds can look at the header and length before
		// consuming anything. Returns null if the Vector is null, empty or shorter than start +
		// size.
		if (vector == null || vector.size() == 0) {
			return null;
		}

		if (vector.size() < start + size) {
			return null;
		}

		for (int i = 0; i < size; i++) {
			data[i] = vector.get(start + i);
		}
		return data;
	}

	/***********************************************************************
	 * Function Name: getByteArray Function Describe：从一个字节数组中获取一部分数据
	 * 
	 * @return
	 ***********************************************************************/
	public static byte[] getByteArray(byte[] vector, int start, int size) {
		byte[] data = new byte[size];

		// Uses the same bounds rule as the Vector overload.
		if (vector == null || vector.length == 0) {
			return null;
		}

		if (vector.length < start + size) {
			return null;
		}

		for (int i = 0; i < size; i++) {
			data[i] = vector[start + i];
		}
		return data;
	}

	/***********************************************************************
	 * Function Name: deleteArray Function Describe：删除前Outnum个数据
	 * 
	 * @param vector
	 * @param Outnum
	 * @return
	 ***********************************************************************/
	public static Vector<Byte> deleteArray(Vector<Byte> vector, int Outnum) {

		// Does not modify the input, so callers must reassign the returned copy. If Outnum is
		// larger than the size, the original is returned. If Outnum equals the size, a new empty
		// Vector is returned, which is how responds clears its buffer.
		if (vector == null || vector.size() == 0) {
			return vector;
		}
		if (vector.size() < Outnum) {
			return vector;
		}
		int len = vector.size();

		Vector<Byte> varray = new Vector<Byte>();

		for (int i = Outnum; i < len; i++) {
			varray.add(vector.get(i));
		}

		return varray;
	}

	/***********************************************************************
	 * Function Name: getRemoteHeadData Function Describe：读取数据流中的xhcser
	 * 
	 * @return
	 * @throws IOException
	 ***********************************************************************/
	public static boolean getRemoteHeadData(InputStream input)
			throws IOException {

		// The byte that breaks the match is consumed too, so after false the stream is past it.
		// End of stream reads as -1 and matches nothing.
		boolean header_xhcser = false;

		// 逐字节读取，遇到不匹配即停止读取
		if (input.read() == 0x78) {// x
			if (input.read() == 0x68) {// h
				if (input.read() == 0x63) {// c
					if (input.read() == 0x73) {// s
						if (input.read() == 0x65) {// e
							if (input.read() == 0x72) {// r
								header_xhcser = true;
							}
						}
					}

				}
			}
		}

		return header_xhcser;
	}

	/***********************************************************************
	 * Function Name: getRemoteDataLength Function Describe：读取xhcser后的4个指定数据：数据流的长度
	 * 
	 * @return
	 * @throws IOException
	 ***********************************************************************/
	public static int getRemoteDataLength(InputStream input) throws IOException {

		int data_length = 0;
		byte[] tmpBuffer = new byte[4];

		for (int i = 0; i <= 3; i++) {
			tmpBuffer[i] = (byte) input.read();
		}

		// The hex text is parsed as decimal, so each byte must hold two decimal digits: 0x00 0x00
		// 0x01 0x23 gives "00000123" and so 123. A nibble from A to F, or -1 at end of stream,
		// makes parseInt throw NumberFormatException.
		String hexStr = BinaryUtil.bytes2HexString(tmpBuffer);
		data_length = Integer.parseInt(hexStr);

		return data_length;
	}

	/***********************************************************************
	 * Function Name: int2Bytes Function Describe：Java中的int转byte[]
	 * 
	 * @return
	 ***********************************************************************/
	public static byte[] int2Bytes(int length) {
		// Does the reverse of bytes2Int: 300 (0x12C) becomes {0x2C, 0x01, 0x00, 0x00}.
		byte[] result = new byte[4];
		// 由高位到低位
		result[3] = (byte) ((length & 0xFF000000) >> 24);
		result[2] = (byte) ((length & 0x00FF0000) >> 16);
		result[1] = (byte) ((length & 0x0000FF00) >> 8);
		result[0] = (byte) ((length & 0x000000FF));
		return result;
	}

}
