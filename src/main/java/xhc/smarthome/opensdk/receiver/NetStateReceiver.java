/*
 * Watches connectivity-change broadcasts. When the intent does not report lost connectivity, the
 * role is "remote" or "phone" and Wi-Fi is connected, it writes one debug log line and takes no
 * other action.
 */
package xhc.smarthome.opensdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import xhc.smarthome.opensdk.common.XHCApplication;
import xhc.smarthome.opensdk.log.LogUtil;

public class NetStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // 得到网络连接信息
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            // A loss of connectivity falls into this empty branch and is ignored.
            if (noConnectivity) {
            } else {
                try {
                    // getNetworkInfo(TYPE_WIFI) returns null on devices without Wi-Fi; the
                    // resulting exception is caught below and printed.
                    if (("remote".equals(XHCApplication.from_role) || "phone".equals(XHCApplication.from_role)) && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                        LogUtil.d("==============statewifi net state change");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
