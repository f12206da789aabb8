/*
 * Handles the reconnect broadcast for the roles "remote" and "phone". When SocketServer is not
 * logged in, it disconnects from the remote server and connects again three seconds later.
 */
package xhc.smarthome.opensdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import xhc.smarthome.opensdk.common.XHCApplication;
import xhc.smarthome.opensdk.log.LogUtil;
import xhc.smarthome.opensdk.service.SocketServer;

public class SystemInfoReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("remote".equals(XHCApplication.from_role) || "phone".equals(XHCApplication.from_role)) {
            if (intent.getAction().equals(XHCApplication.XHC_SMARTHOME_RECONNECT_REMOTE_SERVER_BROADCAST)) {
                LogUtil.d("xhc.smarthome.reconnect.remote.server");
                // When isLogOK is true the broadcast is ignored, so a logged-in session is left
                // untouched.
                if (!SocketServer.isLogOK) {
                    SocketServer.disConnectRemoteServer();
                    // new Handler() binds to the looper of the thread running onReceive, the main
                    // thread for receivers, so the reconnect runs there after 3000 ms.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            LogUtil.d("xhc.smarthome.reconnect.remote.server");
                            SocketServer.ConnectRemoteServer();
                        }
                    }, 3000);
                }
            }
        }
    }
}
