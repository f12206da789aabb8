/*
 * Sends messages to SocketServer by starting it with an Intent built on XHCApplication.mContext.
 * The "msg" extra carries the text, either passed in or built by turning a map into a JSON object,
 * and the "data" extra names the channel: "local", "remote" or "maincontrol". Overloads that take
 * a listener first hand it to SocketServer as a static callback, so it is stored before the start
 * request is made. The two remove methods ask SocketServer to clear those callbacks. Every send
 * method returns without effect when its input or the context is null.
 */
package xhc.smarthome.opensdk.communication;

import android.content.Intent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import xhc.smarthome.opensdk.common.XHCApplication;
import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;
import xhc.smarthome.opensdk.interfaces.XhcGetRemoteDataListener;
import xhc.smarthome.opensdk.service.SocketServer;

public class XhcSendData {
    /**
     * 设备之间通信发送数据接口
     *
     * @param params
     * @param xhcGetDataBackListener
     */
    public static void sendMessage(Map<String, ?> params, XhcGetDataBackListener xhcGetDataBackListener) {
        // With no context no service can be started, so the request is dropped and the listener is
        // never registered or called.
        if (params == null || XHCApplication.mContext == null)
            return;
        try {
            JSONObject jsonObject = new JSONObject();
            // Keys are cast to String and values are put as given; org.json removes a key whose
            // value is null, so {"cmd":"on","id":null} is sent as {"cmd":"on"}.
            Iterator it = params.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                jsonObject.put(key, params.get(key));
            }
            // The listener is stored before startService is called, so it is already set by the
            // time the service handles this message.
            SocketServer.setOnDataDataBackListener(xhcGetDataBackListener);

            if (XHCApplication.mContext != null) {
                Intent intent = new Intent(XHCApplication.mContext, SocketServer.class);
                intent.putExtra("data", "local");
                intent.putExtra("msg", jsonObject.toString());
                XHCApplication.mContext.startService(intent);
            }
        } catch (Exception e) {
            // A failure while building the JSON or starting the service is only printed; the
            // caller sees a normal return and the listener is not called here.
            e.printStackTrace();
        }
    }

    /**
     * 设备之间通信发送数据接口
     *
     * @param params
     */
    public static void sendMessage(Map<String, ?> params) {
        if (params == null || XHCApplication.mContext == null)
            return;
        try {
            JSONObject jsonObject = new JSONObject();
            Iterator it = params.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                jsonObject.put(key, params.get(key));
            }
            if (XHCApplication.mContext != null) {
                Intent intent = new Intent(XHCApplication.mContext, SocketServer.class);
                // The channel follows the app role: only "remote" selects the remote channel and
                // any other role is sent as local; a null role throws here, and the catch below
                // drops the message.
                if (XHCApplication.from_role.equals("remote"))
                    intent.putExtra("data", "remote");
                else
                    intent.putExtra("data", "local");
                intent.putExtra("msg", jsonObject.toString());
                XHCApplication.mContext.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设备之间通信发送数据接口
     *
     * @param message
     * @param xhcGetDataBackListener
     */
    public static void sendMessage(String message, XhcGetDataBackListener xhcGetDataBackListener) {
        if (message == null || XHCApplication.mContext == null)
            return;
        // Unlike the map overloads, there is no try block here, so an exception from startService
        // reaches the caller.
        SocketServer.setOnDataDataBackListener(xhcGetDataBackListener);
        Intent intent = new Intent(XHCApplication.mContext, SocketServer.class);
        intent.putExtra("data", "local");
        intent.putExtra("msg", message);
        XHCApplication.mContext.startService(intent);
    }

    /**
     * 设备之间通信发送数据接口
     *
     * @param message
     * @param XhcGetRemoteDataListener
     */
    public static void sendMessage(String message, XhcGetRemoteDataListener XhcGetRemoteDataListener) {
        if (message == null || XHCApplication.mContext == null)
            return;
        // The remote reply listener is set instead of the local one, matching the "remote" channel
        // below.
        SocketServer.setOnRemoteDataDataBackListener(XhcGetRemoteDataListener);
        Intent intent = new Intent(XHCApplication.mContext, SocketServer.class);
        intent.putExtra("data", "remote");
        intent.putExtra("msg", message);
        XHCApplication.mContext.startService(intent);
    }

    /**
     * 发送无需收到回调数据的消息
     *
     * @param message
     */
    public static void sendMessage(String message) {
        if (message == null || XHCApplication.mContext == null)
            return;
        Intent intent = new Intent(XHCApplication.mContext, SocketServer.class);
        // This is the only overload that uses the "maincontrol" channel, and it registers no
        // listener.
        intent.putExtra("data", "maincontrol");
        intent.putExtra("msg", message);
        XHCApplication.mContext.startService(intent);
    }

    /**
     * remote和设备之间通信发送数据接口
     *
     * @param params
     * @param xhcGetDataBackListener
     */
    public static void sendMessageToserver(Map<String, ?> params, XhcGetRemoteDataListener xhcGetDataBackListener) {
        if (params == null || XHCApplication.mContext == null)
            return;
        try {
            JSONObject jsonObject = new JSONObject();
            Iterator it = params.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                jsonObject.put(key, params.get(key));
            }
            // The steps match the map overload of sendMessage, but this one uses the remote
            // listener and always sends on the "remote" channel.
            SocketServer.setOnRemoteDataDataBackListener(xhcGetDataBackListener);
            Intent intent = new Intent(XHCApplication.mContext, SocketServer.class);
            intent.putExtra("data", "remote");
            intent.putExtra("msg", jsonObject.toString());
            XHCApplication.mContext.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * remote和设备之间通信发送数据接口
     * 不接收回调
     *
     * @param params
     */
    public static void sendMessageToserver(HashMap<String, Object> params) {
        // It builds and sends the JSON like the overload above but registers no remote listener.
        if (params == null || XHCApplication.mContext == null)
            return;
        try {
            JSONObject jsonObject = new JSONObject();
            Iterator it = params.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                jsonObject.put(key, params.get(key));
            }
            Intent intent = new Intent(XHCApplication.mContext, SocketServer.class);
            intent.putExtra("data", "remote");
            intent.putExtra("msg", jsonObject.toString());
            XHCApplication.mContext.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a ready string on the remote channel with no listener; errors are printed, not thrown.
     */
    public static void sendMessageToserver(String message) {
        if (message == null || XHCApplication.mContext == null)
            return;
        try {
            Intent intent = new Intent(XHCApplication.mContext, SocketServer.class);
            intent.putExtra("data", "remote");
            intent.putExtra("msg", message);
            XHCApplication.mContext.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to SocketServer to clear the local reply listener set by the sendMessage
     * overloads.
     */
    public static void removeDataBackListener() {
        SocketServer.removeDataBackListener();
    }

    /**
     * Delegates to SocketServer to clear the remote reply listener set by the remote-channel
     * overloads.
     */
    public static void removeRemoteDataBackListener() {
        SocketServer.removeRemoteDataBackListener();
    }
}
