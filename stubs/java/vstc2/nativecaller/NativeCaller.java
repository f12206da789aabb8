/*
 * Stand-in for vstc2.nativecaller.NativeCaller, the JNI entry of the VStarcam P2P camera library
 * (libvstc2_jni.so), which no package registry serves. The real library connects to cameras by
 * UID over the P2P cloud or the LAN, streams video and audio and runs the camera's settings; its
 * results come back as calls on the context registered with PPPPSetCallbackContext (the app's
 * BridgeService), never as return values. This stand-in reaches no camera: every request is
 * accepted (0) and nothing calls back. YUV4202RGB565 is plain pixel arithmetic and is done here.
 */
package vstc2.nativecaller;

import android.content.Context;

public class NativeCaller {

    private static Context callbackContext;

    private NativeCaller() {
    }

    /** Registers the object whose callback methods the library calls (null to unregister). */
    public static synchronized void PPPPSetCallbackContext(Context context) {
        callbackContext = context;
    }

    /**
     * The registered callback object: what a fake camera calls to answer, as the library would.
     */
    public static synchronized Context getCallbackContext() {
        return callbackContext;
    }

    /** Opens the P2P connection to camera did with the camera's user and password. */
    public static int StartPPPP(String did, String user, String pwd) {
        return 0;
    }

    public static int StopPPPP(String did) {
        return 0;
    }

    /** Starts the live stream of camera did (streamType 10 = the main stream as YUV frames). */
    public static int StartPPPPLivestream(String did, int streamType, int substream) {
        return 0;
    }

    public static int StopPPPPLivestream(String did) {
        return 0;
    }

    /** Pan/tilt command: 0/1 up start/stop, 2/3 down, 4/5 left, 6/7 right. */
    public static int PPPPPTZControl(String did, int command) {
        return 0;
    }

    /** Asks the camera for a parameter group (4 Wi-Fi settings, 20 Wi-Fi scan, 22 status ...). */
    public static int PPPPGetSystemParams(String did, int paramType) {
        return 0;
    }

    public static int PPPPWifiSetting(String did, int enable, String ssid, int channel, int mode,
            int authtype, int encryp, int keyformat, int defkey, String key1, String key2,
            String key3, String key4, int key1_bits, int key2_bits, int key3_bits,
            int key4_bits, String wpa_psk) {
        return 0;
    }

    public static int PPPPRebootDevice(String did) {
        return 0;
    }

    /**
     * Sets the camera's three accounts (1 visitor, 2 operator, 3 administrator). The answer comes
     * back as callBackSetSystemParamsResult(did, type, 1 = applied).
     */
    public static int PPPPUserSetting(String did, String user1, String pwd1, String user2,
            String pwd2, String user3, String pwd3) {
        return 0;
    }

    /** Starts (start = 1, into the MP4 file path) or stops (start = 0) recording on the phone. */
    public static int RecordLocal(String did, String path, int start) {
        return 0;
    }

    /**
     * Converts a YUV 4:2:0 planar frame (Y plane, then U, then V) to RGB565 pixels, two bytes per
     * pixel in little-endian order as Bitmap.copyPixelsFromBuffer reads them.
     */
    public static int YUV4202RGB565(byte[] yuv, byte[] rgb, int width, int height) {
        if (yuv == null || rgb == null || width <= 0 || height <= 0) {
            return -1;
        }
        int frame = width * height;
        int chromaW = (width + 1) / 2;
        int chromaH = (height + 1) / 2;
        int uBase = frame;
        int vBase = frame + chromaW * chromaH;
        if (yuv.length < vBase + chromaW * chromaH || rgb.length < frame * 2) {
            return -1;
        }
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int y = (yuv[j * width + i] & 0xff) - 16;
                int c = (j / 2) * chromaW + (i / 2);
                int u = (yuv[uBase + c] & 0xff) - 128;
                int v = (yuv[vBase + c] & 0xff) - 128;
                if (y < 0) {
                    y = 0;
                }
                int y1192 = 1192 * y;
                int r = clamp((y1192 + 1634 * v) >> 10);
                int g = clamp((y1192 - 833 * v - 400 * u) >> 10);
                int b = clamp((y1192 + 2066 * u) >> 10);
                int pixel = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
                int o = (j * width + i) * 2;
                rgb[o] = (byte) (pixel & 0xff);
                rgb[o + 1] = (byte) ((pixel >> 8) & 0xff);
            }
        }
        return 0;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
