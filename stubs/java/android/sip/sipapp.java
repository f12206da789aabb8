/*
 * Stand-in for android.sip.sipapp, the JNI wrapper of the door-station intercom's native SIP/RTP
 * stack, which no package registry serves. The real stack registers with the SIP server, finds
 * the talk server on the LAN and reports calls by calling static cb_* methods of the two classes
 * named in Init. This stand-in reaches no server: nothing registers (state 0), there is never a
 * call (every call index is -1, no peer name), and the requests are accepted and do nothing.
 */
package android.sip;

public class sipapp {

    private sipapp() {
    }

    /** Starts the stack; the class names are the JNI callback targets. 0 = OK. */
    public static int Init(String serviceClassPath, String activityClassPath) {
        return 0;
    }

    public static void Deinit() {
    }

    public static void SetDeviceType(int type) {
    }

    public static void SetUserInfo(String user, String password) {
    }

    public static void Register(String account, String host, int port, int type) {
    }

    public static void Register2(String user, String account, int port) {
    }

    /** Registration state of the account: 2 = registered. Nothing registers here. */
    public static int GetRegisterState(String account) {
        return 0;
    }

    /** Index of the incoming call in the foreground, -1 when there is none. */
    public static int GetInForeIndex() {
        return -1;
    }

    /** Index of the outgoing call in slot 0-3, -1 when the slot is empty. */
    public static int GetOutIndex(int slot) {
        return -1;
    }

    /** Name of the other end of call index, null when there is no such call (also for -1). */
    public static String GetCallPeerName(int index) {
        return null;
    }

    public static void ReadyForMedia(int index) {
    }

    public static void Answer(int index) {
    }

    public static void HangUpAll() {
    }

    /** Sends audio of call index; data may be shorter than len. */
    public static void RtpAudioSend(int index, byte[] data, int len, int payloadType,
            int timestamp) {
    }

    /** Sends a device message (e.g. "opendoor") to the peer. */
    public static void DeviceMsgSend3(String account, String peer, String message) {
    }
}
