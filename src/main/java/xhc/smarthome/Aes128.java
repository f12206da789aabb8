package xhc.smarthome;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wire encoding of the cloud server's protocol and of the small host's UDP 9101 link: AES-128 of
 * the message bytes.
 */
public class Aes128 {

	private static final byte[] KEY = "xhcser-cloud-key".getBytes(StandardCharsets.US_ASCII);

	public static byte[] setDataEncode(byte[] data) {
		return run(Cipher.ENCRYPT_MODE, data);
	}

	/** Returns the bytes that setDataEncode was given, or null when data is not such a block. */
	public static byte[] getDataDecode(byte[] data) {
		try {
			return run(Cipher.DECRYPT_MODE, data);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static byte[] run(int mode, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(KEY, "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
