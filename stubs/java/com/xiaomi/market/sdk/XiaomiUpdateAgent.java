/*
 * Stand-in for the Xiaomi app-store self-update SDK's com.xiaomi.market.sdk.XiaomiUpdateAgent,
 * which no package registry serves. The real agent asks the Xiaomi app store whether a newer APK
 * of this package exists and downloads it through the store. This stand-in is an app store that
 * has no newer version: every check answers "no update".
 */
package com.xiaomi.market.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XiaomiUpdateAgent {

    private static final int UPDATE_STATUS_NO_UPDATE = 1;

    private static XiaomiUpdateListener listener;
    private static boolean checkUpdateOnlyWifi;
    private static boolean updateAutoPopup = true;

    private XiaomiUpdateAgent() {
    }

    public static void setCheckUpdateOnlyWifi(boolean onlyWifi) {
        checkUpdateOnlyWifi = onlyWifi;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    public static void setUpdateListener(XiaomiUpdateListener updateListener) {
        listener = updateListener;
    }

    /**
     * Checks for a newer version of the calling package. The answer ("no update") is delivered to
     * the listener on the main thread, as the store's answer would be.
     */
    public static void update(Context context, boolean fromUser) {
        final XiaomiUpdateListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onUpdateReturned(UPDATE_STATUS_NO_UPDATE, null);
            }
        });
    }

    /**
     * Starts downloading the update found by the last check. This store never reports one, so
     * there is nothing to download.
     */
    public static void arrange() {
    }
}
