/*
 * Writes msg.toString() as a debug log while DEBUG is true, using tag "lzx" when the role is
 * "smarthome" and "remote" otherwise.
 */
package xhc.smarthome.opensdk.log;

import android.util.Log;

import xhc.smarthome.opensdk.common.XHCApplication;

/**
 * Log的工具类
 */
public class LogUtil {
    private static boolean DEBUG = true;

    public static void d(Object msg) {
        if (DEBUG) {
            if ("smarthome".equals(XHCApplication.from_role))
                Log.d("lzx", msg.toString());
            else
                Log.d("remote", msg.toString());
        }
    }
}
