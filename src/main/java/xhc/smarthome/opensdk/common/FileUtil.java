/*
 * Reads a whole file into a String decoded as UTF-8, returning null for a null path, a missing
 * file or any exception thrown while reading.
 */
package xhc.smarthome.opensdk.common;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtil {
	public static String readFile(String filePath) {
		if (filePath == null) {
			return null;
		}
		String CharEncoding = "UTF-8";
		String str = null;
		try {
			File file = new File(filePath);
			if (file.exists()) {
				DataInputStream streamIn = new DataInputStream(
						new FileInputStream(filePath));
				String content;
				try {
					long filelen = (new File(filePath)).length();
					// Array sizes are int, so a larger file is refused; the IOException is caught
					// below and the method returns null.
					if (filelen > Integer.MAX_VALUE) {
						throw new IOException("file too large");
					}
					byte[] buf = new byte[(int) filelen];

					streamIn.readFully(buf);
					content = new String(buf, CharEncoding);
				} finally {
					streamIn.close();
				}
				str = content;
			}
		} catch (Exception e) {
		}
		return str;
	}
}
