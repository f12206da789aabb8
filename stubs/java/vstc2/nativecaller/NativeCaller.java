/*
 * Stand-in for vstc2.nativecaller.NativeCaller, the JNI entry of the VStarcam P2P camera library
 * (libvstc2_jni.so), which no package registry serves. The real library connects to cameras by
 * UID over the P2P cloud or the LAN, streams video and audio and runs the camera's settings; its
 * results come back as calls on the context registered with PPPPSetCallbackContext (the app's
 * BridgeService), never as return values. This stand-in plays the library and the cameras it can
 * reach: the cameras are put in with addCamera/addNetwork (the stand-in host program does, from
 * its seed); each answers by calling the registered context's callback methods by name, as JNI
 * does, later on the main thread (the library answers from its own threads, never inside the
 * call). YUV4202RGB565 is plain pixel arithmetic and is done here.
 */
package vstc2.nativecaller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NativeCaller {

    /** P2P connection states (PPPPMsgNotify type 0). */
    private static final int MSG_TYPE_PPPP_STATUS = 0;
    private static final int STATUS_CONNECTING = 0;
    private static final int STATUS_ON_LINE = 2;
    private static final int STATUS_DISCONNECT = 4;
    private static final int STATUS_INVALID_ID = 5;
    private static final int STATUS_DEVICE_NOT_ON_LINE = 6;
    private static final int STATUS_USER_PWD_ERROR = 8;
    /** Parameter groups of PPPPGetSystemParams and of the settings' answers. */
    private static final int PARAM_WIFI = 4;
    private static final int PARAM_WIFI_SCAN = 20;
    private static final int PARAM_USER = 1;

    /** A camera the library can reach, with its login, its Wi-Fi and the networks it sees. */
    private static final class Camera {
        final String uid;
        final String user;
        String pwd;
        final boolean online;
        String ssid = "";
        int channel;
        int authtype;
        String key = "";
        final List<String[]> networks = new ArrayList<String[]>();
        final int width;
        final int height;

        Camera(String uid, String user, String pwd, boolean online, int width, int height) {
            this.uid = uid;
            this.user = user;
            this.pwd = pwd;
            this.online = online;
            this.width = width;
            this.height = height;
        }
    }

    private static Context callbackContext;
    private static final Map<String, Camera> cameras = new HashMap<String, Camera>();
    /** UIDs with an open P2P session (logged in). */
    private static final Set<String> sessions = new HashSet<String>();
    private static final Set<String> streaming = new HashSet<String>();

    private NativeCaller() {
    }

    // ---- the cameras (put in by whoever plays the home: the stand-in host program)

    /** Forgets every camera and session. */
    public static synchronized void clearCameras() {
        cameras.clear();
        sessions.clear();
        streaming.clear();
    }

    /** A camera with P2P id uid, its administrator login and frame size; offline ones never answer. */
    public static synchronized void addCamera(String uid, String user, String pwd, boolean online,
            int width, int height) {
        cameras.put(uid, new Camera(uid, user, pwd, online, width, height));
    }

    /** A Wi-Fi network the camera sees (security: 0 open, 1 WEP, 2+ WPA; dbm: signal). */
    public static synchronized void addNetwork(String uid, String ssid, String mac, int security,
            int dbm, int channel) {
        cameras.get(uid).networks.add(new String[] {ssid, mac, String.valueOf(security),
                String.valueOf(dbm), String.valueOf(channel)});
    }

    /** The camera's administrator password. */
    public static synchronized String getPassword(String uid) {
        Camera camera = cameras.get(uid);
        return camera == null ? null : camera.pwd;
    }

    // ---- the library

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

    /**
     * Opens the P2P connection to camera did with the camera's user and password: "connecting",
     * then online, or why not (unknown id, camera offline, wrong user or password).
     */
    public static synchronized int StartPPPP(String did, String user, String pwd) {
        Camera camera = cameras.get(did);
        int status;
        if (camera == null) {
            status = STATUS_INVALID_ID;
        } else if (!camera.online) {
            status = STATUS_DEVICE_NOT_ON_LINE;
        } else if (!camera.user.equals(user) || !camera.pwd.equals(pwd == null ? "" : pwd)) {
            status = STATUS_USER_PWD_ERROR;
        } else {
            status = STATUS_ON_LINE;
            sessions.add(did);
        }
        answer("PPPPMsgNotify", did, MSG_TYPE_PPPP_STATUS, STATUS_CONNECTING);
        answer("PPPPMsgNotify", did, MSG_TYPE_PPPP_STATUS, status);
        return 0;
    }

    public static synchronized int StopPPPP(String did) {
        sessions.remove(did);
        streaming.remove(did);
        return 0;
    }

    /**
     * Starts the live stream of camera did (streamType 10 = the main stream as YUV frames): the
     * camera's parameters, then a frame. -1 without a session.
     */
    public static synchronized int StartPPPPLivestream(String did, int streamType, int substream) {
        Camera camera = cameras.get(did);
        if (!sessions.contains(did)) {
            return -1;
        }
        streaming.add(did);
        answer("callBackCameraParamNotify", did, 2, 1, 128, 0, 0, 15, 1);
        byte[] frame = new byte[camera.width * camera.height * 3 / 2];
        answer("callBackVideoData", frame, 1, frame.length, camera.width, camera.height);
        return 0;
    }

    public static synchronized int StopPPPPLivestream(String did) {
        streaming.remove(did);
        return 0;
    }

    /** Pan/tilt command: 0/1 up start/stop, 2/3 down, 4/5 left, 6/7 right. */
    public static int PPPPPTZControl(String did, int command) {
        return 0;
    }

    /**
     * Asks the camera for a parameter group: 4 its Wi-Fi settings (callBackWifiParams), 20 the
     * networks it sees (callBackWifiScanResult, one each, then one with isEnd 1); others have no
     * answer here.
     */
    public static synchronized int PPPPGetSystemParams(String did, int paramType) {
        Camera camera = cameras.get(did);
        if (!sessions.contains(did)) {
            return -1;
        }
        if (paramType == PARAM_WIFI) {
            boolean wep = camera.authtype == 1;
            answer("callBackWifiParams", did, camera.ssid.length() > 0 ? 1 : 0, camera.ssid,
                    camera.channel, 0, camera.authtype, 0, 0, 0, wep ? camera.key : "", "", "",
                    "", 0, 0, 0, 0, wep ? "" : camera.key);
        } else if (paramType == PARAM_WIFI_SCAN) {
            for (String[] network : camera.networks) {
                answer("callBackWifiScanResult", did, network[0], network[1],
                        Integer.parseInt(network[2]), Integer.parseInt(network[3]), 0, 0,
                        Integer.parseInt(network[4]), 0);
            }
            answer("callBackWifiScanResult", did, "", "", 0, 0, 0, 0, 0, 1);
        }
        return 0;
    }

    /**
     * Tells the camera which network to join: applied (1) when the camera sees that network,
     * else refused (0); the camera joins it when rebooted.
     */
    public static synchronized int PPPPWifiSetting(String did, int enable, String ssid, int channel, int mode,
            int authtype, int encryp, int keyformat, int defkey, String key1, String key2,
            String key3, String key4, int key1_bits, int key2_bits, int key3_bits,
            int key4_bits, String wpa_psk) {
        Camera camera = cameras.get(did);
        if (!sessions.contains(did)) {
            return -1;
        }
        boolean seen = false;
        for (String[] network : camera.networks) {
            seen |= network[0].equals(ssid);
        }
        if (seen) {
            camera.ssid = ssid;
            camera.channel = channel;
            camera.authtype = authtype;
            camera.key = authtype == 1 ? key1 : wpa_psk;
        }
        answer("callBackSetSystemParamsResult", did, PARAM_WIFI, seen ? 1 : 0);
        return 0;
    }

    /** The camera restarts: its session ends (disconnected); it is reachable again after. */
    public static synchronized int PPPPRebootDevice(String did) {
        if (!sessions.remove(did)) {
            return -1;
        }
        streaming.remove(did);
        answer("PPPPMsgNotify", did, MSG_TYPE_PPPP_STATUS, STATUS_DISCONNECT);
        return 0;
    }

    /**
     * Sets the camera's three accounts (1 visitor, 2 operator, 3 administrator). The administrator
     * (user3) must be the camera's; its password becomes pwd3. The answer comes back as
     * callBackSetSystemParamsResult(did, type, 1 = applied).
     */
    public static synchronized int PPPPUserSetting(String did, String user1, String pwd1, String user2,
            String pwd2, String user3, String pwd3) {
        Camera camera = cameras.get(did);
        if (!sessions.contains(did)) {
            return -1;
        }
        boolean applied = camera.user.equals(user3) && pwd3 != null && pwd3.length() > 0;
        if (applied) {
            camera.pwd = pwd3;
        }
        answer("callBackSetSystemParamsResult", did, PARAM_USER, applied ? 1 : 0);
        return 0;
    }

    /** Starts (start = 1, into the MP4 file path) or stops (start = 0) recording on the phone. */
    public static int RecordLocal(String did, String path, int start) {
        return 0;
    }

    /**
     * Calls the callback method of the registered context by name on the main thread, after the
     * caller has returned; the context is looked up then (it may register in between).
     */
    private static void answer(final String method, final Object... args) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Context target = getCallbackContext();
                if (target == null) {
                    return;
                }
                for (Method callback : target.getClass().getMethods()) {
                    if (callback.getName().equals(method)
                            && callback.getParameterTypes().length == args.length) {
                        try {
                            callback.invoke(target, args);
                        } catch (InvocationTargetException e) {
                            if (e.getCause() instanceof RuntimeException) {
                                throw (RuntimeException) e.getCause();
                            }
                            throw new IllegalStateException(e.getCause());
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        }
                        return;
                    }
                }
            }
        });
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
