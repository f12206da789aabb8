package xhc.smarthome;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wire encoding of the host's LAN protocol (TCP frames, UDP search on 9100, mini host): AES-128
 * of the UTF-8 JSON text, carried as Base64 so that a frame stays ASCII and its length counts bytes.
 */
public class XHC_Aes {

	private static final byte[] KEY = "xhcA9Protocol-lan".substring(0, 16).getBytes(StandardCharsets.US_ASCII);

	/** Returns the encoded form of text, or null when text is null. */
	public static String setEncode(String text) {
		if (text == null) {
			return null;
		}
		try {
			return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Returns the text that setEncode gave data, or null when data is not such a text. */
	public static String getDecode(String data) {
		if (data == null) {
			return null;
		}
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(data.trim())), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "AES"));
		return cipher;
	}
}
