/*
 * Stand-in for the MXCHIP EasyLink SDK's io.fogcloud.easylink.api.EasyLink, which no package
 * registry serves. The real library sends UDP broadcast/multicast packets whose lengths encode
 * the SSID and password for runSecond ms, so an MXCHIP Wi-Fi module can join the home network.
 * This stand-in sends nothing: it keeps the sending state (which ends by itself after runSecond)
 * and answers the callbacks.
 */
package io.fogcloud.easylink.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.fogcloud.easylink.helper.EasyLinkCallBack;
import io.fogcloud.easylink.helper.EasyLinkParams;

public class EasyLink {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private EasyLinkParams params;
    private boolean sending;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            synchronized (EasyLink.this) {
                sending = false;
            }
        }
    };

    public EasyLink(Context context) {
        this.context = context;
    }

    /** Starts sending the network name and password; the callback hears that it started. */
    public void startEasyLink(EasyLinkParams params, EasyLinkCallBack callback) {
        if (params == null || params.ssid == null) {
            if (callback != null) {
                callback.onFailure(-1, "no ssid");
            }
            return;
        }
        synchronized (this) {
            this.params = params;
            sending = true;
        }
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, Math.max(params.runSecond, 0));
        if (callback != null) {
            callback.onSuccess(0, "easylink started");
        }
    }

    /** Stops sending; the callback hears that it stopped. */
    public void stopEasyLink(EasyLinkCallBack callback) {
        handler.removeCallbacks(timeout);
        synchronized (this) {
            sending = false;
        }
        if (callback != null) {
            callback.onSuccess(0, "easylink stopped");
        }
    }

    public synchronized boolean isSending() {
        return sending;
    }
}
