/*
 * Stand-in for android.sip.sipapp, the JNI wrapper of the door-station intercom's native SIP/RTP
 * stack, which no package registry serves. The real stack registers with the SIP server and
 * reports calls by calling static cb_* methods of the two classes named in Init (a service class
 * and a call-screen class). This stand-in plays that stack together with the SIP server and one
 * door station: the SIP server runs on this machine, so a registration with a server elsewhere
 * stays unregistered; the door station rings a registered phone (ring), answers an "opendoor"
 * sent during its call. Its callbacks reach the two classes by
 * reflection, as JNI would. No media flows: audio and video are accepted and dropped.
 */
package android.sip;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;

public class sipapp {

    /** Call states the stack reports: 0 ended, 2 connected, 6 incoming. */
    private static final int STATE_IDLE = 0;
    private static final int STATE_CONNECTED = 2;
    private static final int STATE_INCOMING = 6;

    private static String serviceClass;
    private static String activityClass;
    private static String user;
    private static String password;
    /** The account registered with the SIP server, null when none is. */
    private static String registered;
    private static int foreIndex = -1;
    private static int nextIndex;
    private static String peer;
    private static boolean connected;

    private sipapp() {
    }

    /** Starts the stack; the class names (slash-separated) are the callback targets. 0 = OK. */
    public static synchronized int Init(String serviceClassPath, String activityClassPath) {
        serviceClass = serviceClassPath.replace('/', '.');
        activityClass = activityClassPath.replace('/', '.');
        return 0;
    }

    /** Stops the stack: the registration and any call are dropped without callbacks. */
    public static synchronized void Deinit() {
        serviceClass = null;
        activityClass = null;
        registered = null;
        foreIndex = -1;
        peer = null;
        connected = false;
    }

    public static void SetDeviceType(int type) {
    }

    public static synchronized void SetUserInfo(String sipUser, String sipPassword) {
        user = sipUser;
        password = sipPassword;
    }

    /**
     * Registers account with the SIP server at host:port, with the user set by SetUserInfo. The
     * server is the one on this machine: another host cannot be reached and leaves the account
     * unregistered (state 0).
     */
    public static synchronized void Register(String account, String host, int port, int type) {
        boolean reached = user != null && password != null && onThisMachine(host);
        registered = reached ? account : null;
        byte[] name = account.getBytes(StandardCharsets.UTF_8);
        callBack(serviceClass, "cb_registerstate", new Class<?>[] {byte[].class, int.class, int.class},
                name, name.length, reached ? 2 : 0);
    }

    public static void Register2(String user, String account, int port) {
    }

    /** Registration state of the account: 2 = registered. */
    public static synchronized int GetRegisterState(String account) {
        return account != null && account.equals(registered) ? 2 : 0;
    }

    /** Index of the incoming call in the foreground, -1 when there is none. */
    public static synchronized int GetInForeIndex() {
        return foreIndex;
    }

    /** Index of the outgoing call in slot 0-3, -1 when the slot is empty (the phone never calls). */
    public static int GetOutIndex(int slot) {
        return -1;
    }

    /** Name of the other end of call index, null when there is no such call. */
    public static synchronized String GetCallPeerName(int index) {
        return index >= 0 && index == foreIndex ? peer : null;
    }

    public static void ReadyForMedia(int index) {
    }

    /** Takes the incoming call: it is connected (state 2). */
    public static synchronized void Answer(int index) {
        if (index < 0 || index != foreIndex || connected) {
            return;
        }
        connected = true;
        callState(index, STATE_CONNECTED, 200);
    }

    /** Ends every call: state 0 is reported for the call, then it is gone. */
    public static synchronized void HangUpAll() {
        endCall();
    }

    public static void RtpAudioSend(int index, byte[] data, int len, int payloadType,
            int timestamp) {
    }

    /**
     * Sends a device message to the peer. The door station of the call answers "opendoor" by
     * opening and saying so (cb_message of the call screen).
     */
    public static synchronized void DeviceMsgSend3(String account, String to, String message) {
        if (foreIndex < 0 || !account.equals(registered) || to == null || !to.equals(peer)
                || !"opendoor".equals(message)) {
            return;
        }
        byte[] answer = ("{\"type\":67,\"values\":{\"username\":\"" + peer + "\",\"msg\":\"door_opened\"}}")
                .getBytes(StandardCharsets.UTF_8);
        callBack(activityClass, "cb_message", new Class<?>[] {byte[].class}, answer);
    }

    // ---- the door station's side

    /**
     * The door station calls the registered phone: an incoming call (state 6) from station.
     * False when no phone is registered or a call is already on.
     */
    public static synchronized boolean ring(String station) {
        if (registered == null || foreIndex >= 0) {
            return false;
        }
        foreIndex = nextIndex++;
        peer = station;
        connected = false;
        callState(foreIndex, STATE_INCOMING, 180);
        return true;
    }

    private static void endCall() {
        if (foreIndex < 0) {
            return;
        }
        int index = foreIndex;
        callState(index, STATE_IDLE, 200);
        foreIndex = -1;
        peer = null;
        connected = false;
    }

    private static void callState(int index, int state, int code) {
        callBack(serviceClass, "cb_callstate", new Class<?>[] {int.class, int.class, int.class},
                index, state, code);
    }

    private static boolean onThisMachine(String host) {
        try {
            InetAddress address = InetAddress.getByName(host);
            return address.isLoopbackAddress() || NetworkInterface.getByInetAddress(address) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Calls the static callback method of className, as the native stack does through JNI. */
    private static void callBack(String className, String method, Class<?>[] types, Object... args) {
        if (className == null) {
            return;
        }
        try {
            Method callback = Class.forName(className, true, sipapp.class.getClassLoader())
                    .getDeclaredMethod(method, types);
            callback.setAccessible(true);
            callback.invoke(null, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no callback " + className + "." + method, e);
        }
    }
}
