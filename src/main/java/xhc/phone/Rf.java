package xhc.phone;

/**
 * Turns the pulse timings of a learned infrared signal into the match code of the IR database:
 * after the leading header pair, each mark/space pair is one bit (1 when the space is longer than
 * one and a half marks, as in pulse-distance codes), packed eight to a byte, most significant bit
 * first, and written as comma-separated hex bytes ("A3,0F").
 */
public class Rf {

	public static String newMatching(int[] timings) {
		StringBuilder hex = new StringBuilder();
		if (timings == null) {
			return hex.toString();
		}
		int value = 0;
		int bits = 0;
		for (int i = 2; i + 1 < timings.length; i += 2) {
			int bit = timings[i + 1] * 2 > timings[i] * 3 ? 1 : 0;
			value = (value << 1) | bit;
			if (++bits == 8) {
				append(hex, value);
				value = 0;
				bits = 0;
			}
		}
		if (bits > 0) {
			append(hex, value << (8 - bits));
		}
		return hex.toString();
	}

	private static void append(StringBuilder hex, int value) {
		if (hex.length() > 0) {
			hex.append(',');
		}
		hex.append(String.format("%02X", value));
	}
}
