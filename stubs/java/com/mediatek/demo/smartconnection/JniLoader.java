/*
 * Stand-in for com.mediatek.demo.smartconnection.JniLoader, the Java side of MediaTek's
 * SmartConnection native library (libsmart_connection_jni.so), which no package registry serves.
 * The real library broadcasts the Wi-Fi name and password in encoded packets so a MediaTek Wi-Fi
 * chip can join the network. This stand-in broadcasts nothing; it keeps the state and answers
 * 0 (success) where the native calls would.
 */
package com.mediatek.demo.smartconnection;

public class JniLoader {

    private boolean initialized;
    private boolean sending;
    private float oneTimeDelay;
    private float oneLoopDelay;

    public JniLoader() {
    }

    /** Loads the native library; the stand-in has nothing to load. */
    public static boolean LoadLib() {
        return true;
    }

    public synchronized int InitSmartConnection(String key, String target, int version,
            int v4, int v5) {
        initialized = true;
        return 0;
    }

    public synchronized int SetSendInterval(float oneTimeDelay, float oneLoopDelay) {
        this.oneTimeDelay = oneTimeDelay;
        this.oneLoopDelay = oneLoopDelay;
        return 0;
    }

    /** Starts broadcasting; -1 when InitSmartConnection has not run. */
    public synchronized int StartSmartConnection(String ssid, String password, String custom) {
        if (!initialized) {
            return -1;
        }
        sending = true;
        return 0;
    }

    public synchronized int StopSmartConnection() {
        sending = false;
        return 0;
    }

    public synchronized boolean isSending() {
        return sending;
    }
}
