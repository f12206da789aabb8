/*
 * Stand-in for the EZVIZ EZ Open SDK's com.videogo.util.LogUtil, which no package registry
 * serves: the SDK's log helper.
 */
package com.videogo.util;

import android.util.Log;

public class LogUtil {

    private LogUtil() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg == null ? "null" : msg);
    }
}
