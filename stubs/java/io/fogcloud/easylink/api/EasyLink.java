/*
 * Stand-in for the MXCHIP EasyLink SDK's io.fogcloud.easylink.api.EasyLink, which no package
 * registry serves. The real library sends UDP broadcast/multicast packets whose lengths encode
 * the SSID and password for runSecond ms, so an MXCHIP Wi-Fi module can join the home network.
 * This stand-in broadcasts them once, in the clear, as one UDP datagram {"ssid","password"} to
 * port standin.easylink.port (default 9103), where the stand-in's air detector in setup mode
 * listens, and answers the callbacks.
 */
package io.fogcloud.easylink.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import io.fogcloud.easylink.helper.EasyLinkCallBack;
import io.fogcloud.easylink.helper.EasyLinkParams;

public class EasyLink {

    public EasyLink(Context context) {
    }

    /** Starts sending the network name and password; the callback hears that it started. */
    public void startEasyLink(EasyLinkParams params, EasyLinkCallBack callback) {
        if (params == null || params.ssid == null) {
            if (callback != null) {
                callback.onFailure(-1, "no ssid");
            }
            return;
        }
        broadcast(params.ssid, params.password);
        if (callback != null) {
            callback.onSuccess(0, "easylink started");
        }
    }

    /** Stops sending (the one datagram is already out); the callback hears that it stopped. */
    public void stopEasyLink(EasyLinkCallBack callback) {
        if (callback != null) {
            callback.onSuccess(0, "easylink stopped");
        }
    }

    private static void broadcast(String ssid, String password) {
        final byte[] data;
        try {
            data = new JSONObject().put("ssid", ssid).put("password", password == null ? "" : password)
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return;
        }
        final int port = Integer.getInteger("standin.easylink.port", 9103);
        Thread send = new Thread(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.setBroadcast(true);
                try {
                    socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("255.255.255.255"), port));
                } catch (IOException noBroadcast) {
                    // a machine without a broadcast route: the modules on this machine still hear it
                    socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
                }
            } catch (IOException ignored) {
                // nobody hears it, as with real packets that no module in setup mode receives
            }
        }, "easylink");
        send.setDaemon(true);
        send.start();
    }
}
