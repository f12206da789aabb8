package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import xhc.smarthome.Aes128;
import xhc.smarthome.XHC_Aes;

/**
 * The two frame formats, encoded with the app's own XHC_Aes and Aes128. Host (LAN):
 * "xhcA9Protocol" + payload length as 5 decimal digits + XHC_Aes text. Cloud: "xhcser\0\0" + 4-byte
 * little-endian length + Aes128 bytes. A read returns null at the end of the stream and "" for a
 * frame that does not decode (the caller skips it).
 */
final class Wire {

    static final String LAN_FLAG = "xhcA9Protocol";
    static final String CLOUD_FLAG = "xhcser";
    /** When a frame last crossed a host or cloud link (System.currentTimeMillis). */
    static volatile long lastFrame = System.currentTimeMillis();

    private Wire() {
    }

    static String readLan(DataInputStream in) throws IOException {
        if (!skipTo(in, LAN_FLAG)) {
            return null;
        }
        byte[] digits = new byte[5];
        in.readFully(digits);
        int length;
        try {
            length = Integer.parseInt(new String(digits, StandardCharsets.US_ASCII));
        } catch (NumberFormatException e) {
            return "";
        }
        if (length < 0) {
            return "";
        }
        byte[] body = new byte[length];
        in.readFully(body);
        lastFrame = System.currentTimeMillis();
        String json = XHC_Aes.getDecode(new String(body, StandardCharsets.US_ASCII));
        return json == null ? "" : json;
    }

    static void writeLan(OutputStream out, String json) throws IOException {
        lastFrame = System.currentTimeMillis();
        String body = XHC_Aes.setEncode(json);
        byte[] frame = (LAN_FLAG + String.format("%05d", body.length()) + body).getBytes(StandardCharsets.US_ASCII);
        synchronized (out) {
            out.write(frame);
            out.flush();
        }
    }

    static String readCloud(DataInputStream in) throws IOException {
        if (!skipTo(in, CLOUD_FLAG)) {
            return null;
        }
        byte[] rest = new byte[6];
        in.readFully(rest);
        int length = ByteBuffer.wrap(rest, 2, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        if (length < 0 || length > 1 << 20) {
            return "";
        }
        byte[] body = new byte[length];
        in.readFully(body);
        lastFrame = System.currentTimeMillis();
        byte[] json = Aes128.getDataDecode(body);
        return json == null ? "" : new String(json, StandardCharsets.UTF_8);
    }

    static void writeCloud(OutputStream out, String json) throws IOException {
        lastFrame = System.currentTimeMillis();
        byte[] body = Aes128.setDataEncode(json.getBytes(StandardCharsets.UTF_8));
        byte[] frame = ByteBuffer.allocate(12 + body.length).order(ByteOrder.LITTLE_ENDIAN)
                .put((CLOUD_FLAG + "\0\0").getBytes(StandardCharsets.US_ASCII)).putInt(body.length).put(body).array();
        synchronized (out) {
            out.write(frame);
            out.flush();
        }
    }

    /** Reads up to and including the next occurrence of flag; false at the end of the stream. */
    private static boolean skipTo(InputStream in, String flag) throws IOException {
        int matched = 0;
        while (matched < flag.length()) {
            int b = in.read();
            if (b < 0) {
                return false;
            }
            matched = b == flag.charAt(matched) ? matched + 1 : (b == flag.charAt(0) ? 1 : 0);
        }
        return true;
    }
}
