/*
 * Stand-in for com.mediatek.demo.smartconnection.JniLoader, the Java side of MediaTek's
 * SmartConnection native library (libsmart_connection_jni.so), which no package registry serves.
 * The real library broadcasts the Wi-Fi name and password in encoded packets so a MediaTek Wi-Fi
 * chip can join the network. This stand-in broadcasts them once, in the clear, as one UDP datagram
 * {"ssid","password","custom"} to port standin.smartconnection.port (default 9102), where the
 * stand-in's waiting plug listens, and answers 0 (success) where the native calls would.
 */
package com.mediatek.demo.smartconnection;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class JniLoader {

    private boolean initialized;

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

    /** The pace of the encoded packets: the stand-in sends one datagram. */
    public int SetSendInterval(float oneTimeDelay, float oneLoopDelay) {
        return 0;
    }

    /** Starts broadcasting; -1 when InitSmartConnection has not run. */
    public synchronized int StartSmartConnection(String ssid, String password, String custom) {
        if (!initialized) {
            return -1;
        }
        final byte[] data;
        try {
            data = new JSONObject().put("ssid", ssid).put("password", password).put("custom", custom)
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return -1;
        }
        final int port = Integer.getInteger("standin.smartconnection.port", 9102);
        Thread broadcast = new Thread(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.setBroadcast(true);
                try {
                    socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("255.255.255.255"), port));
                } catch (IOException noBroadcast) {
                    // a machine without a broadcast route: the plugs on this machine still hear it
                    socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
                }
            } catch (IOException ignored) {
                // nobody hears it, as with a real broadcast that no plug receives
            }
        }, "smart connection");
        broadcast.setDaemon(true);
        broadcast.start();
        return 0;
    }

    /** Stops broadcasting (the one datagram is already out). */
    public int StopSmartConnection() {
        return 0;
    }
}
