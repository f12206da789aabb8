/*
 * Builds request maps for RIU class and RIU manager commands (query, add, delete, modify) and
 * sends each one through XhcSendData.sendMessage. Every map is tagged with the phone role and
 * XHCApplication.FROM_ACCOUNT. All senders except the three-argument query route replies to the
 * listener given to the constructor. That query uses its own listener instead: it parses the
 * reply, wraps the outcome in a ReturnValue and posts it to mHandler with what 0x4001, and
 * mHandler then calls the caller's RecvierCallBack on its own thread. A private listener field
 * checks riu_class_info query replies for a riu_class array.
 */
package com.syrora.jiatianxia.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.syrora.jiatianxia.config.XHCApplication;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import xhc.smarthome.opensdk.communication.XhcSendData;
import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;

public class RiuDeviceControl {

    private Context context;
    /**
     * Receives replies to every request sent from this class except the three-argument query,
     * which supplies its own listener.
     */
    private XhcGetDataBackListener xhcBackListener;

    public RiuDeviceControl(Context context, XhcGetDataBackListener xhcBackListener) {
        this.context = context;
        this.xhcBackListener = xhcBackListener;
    }

    /**
     * Asks for RIU class info filtered by type and grouping. The reply goes to the constructor's
     * listener, not through mHandler.
     */
    public void Query_RiuDeviceType(String type, String gruopby) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "riu_class_info");
        map.put("command", "query");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("riu_class_type", type);
        map.put("riu_group_by", gruopby);
        XhcSendData.sendMessage(map, xhcBackListener);
    }

    /**
     * Sends the same riu_manager query as the three-argument overload, with the first argument
     * placed under riu_name. The unparsed reply reaches the constructor's listener.
     */
    public void Query_RiuDevice(String type, String gruopby) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "riu_manager");
        map.put("command", "query");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("riu_name", type);
        map.put("riu_group_by", gruopby);
        XhcSendData.sendMessage(map, xhcBackListener);
    }

    public void onSuccess(Object object) {
    }

    public void onFailure(Object error) {
    }

    // Delivers query results and failures to the callback on the handler's thread
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only 0x4001 is handled. Failures go to onFailure; a successful reply whose text is
            // null reaches no callback.
            if (msg.what == 0x4001) {
                ReturnValue returnData = (ReturnValue) msg.obj;
                RecvierCallBack recvierCallBack = returnData.recvierCallBack;
                if (returnData.isSuccess) {
                    if (returnData.result != null) {
                        recvierCallBack.onSuccess(returnData.result);
                    }
                } else {
                    // The first argument is always null from this handler, so failure receivers
                    // must use the second, which holds the raw reply text or the error message.
                    recvierCallBack.onFailure(null, returnData.result);
                }
            }
        }
    };

    public void Query_RiuDevice(final String type, final String gruopby, final RecvierCallBack recvierCallBack) {

        // This local variable shadows the field of the same name, so replies to this request never
        // reach the field's riu_class check.
        XhcGetDataBackListener xhcGetDataBackListener = new XhcGetDataBackListener() {
            @Override
            public void IDataBackSuccess(String msg_type, String command, String data) {
                // Replies for any other command post nothing, so the caller's callback never fires
                // for them.
                if (command.equals("query")) {
                    try {
                        // For {"result":"success","rius":[]} the handler calls onSuccess with the
                        // raw text. For {"result":"fail","rius":[]} it calls onFailure(null,
                        // text).
                        final JSONObject jsonObj = new JSONObject(data);
                        // This throws JSONException when rius is missing or is not an array. The
                        // catch below then posts a failure.
                        jsonObj.getJSONArray("rius");
                        ReturnValue returnData = new ReturnValue();
                        returnData.recvierCallBack = recvierCallBack;
                        // The raw reply string is passed on, not the parsed object, so receivers
                        // have to parse it again.
                        returnData.result = data;
                        // A reply without a result field also throws here and posts a failure.
                        if (jsonObj.getString("result").equals("success")) {
                            returnData.isSuccess = true;
                        } else {
                            returnData.isSuccess = false;
                        }
                        Message msg = mHandler.obtainMessage();
                        msg.obj = returnData;
                        msg.what = 0x4001;
                        // Posting defers the callback to the handler's thread instead of calling
                        // it from the listener.
                        mHandler.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse errors become failures that carry the unparsed text, so the caller
                        // still sees what arrived.
                        ReturnValue failData = new ReturnValue();
                        failData.recvierCallBack = recvierCallBack;
                        failData.result = data;
                        failData.isSuccess = false;
                        mHandler.obtainMessage(0x4001, failData).sendToTarget();
                    }


                }
            }

            @Override
            public void IDataBackError(String errcode, String errmsg) {
                // Only errmsg is forwarded as the result; errcode is not passed on.
                ReturnValue failData = new ReturnValue();
                failData.recvierCallBack = recvierCallBack;
                failData.result = errmsg;
                failData.isSuccess = false;
                mHandler.obtainMessage(0x4001, failData).sendToTarget();
            }
        };

        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "riu_manager");
        map.put("command", "query");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("riu_name", type);
        map.put("riu_group_by", gruopby);
        XhcSendData.sendMessage(map, xhcGetDataBackListener);
    }


    /**
     * Sends an add command with every field as given. The outcome arrives only through the
     * constructor's listener.
     */
    public void Add_RiuDevice(String riu_class_type, String brand_logo, String riu_name,
                              String riu_addr, String riu_mac, String riu_net_addr, String host_mac, String riu_communication) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "riu_manager");
        map.put("command", "add");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);

        map.put("riu_class_type", riu_class_type);
        map.put("brand_logo", brand_logo);
        map.put("riu_name", riu_name);
        map.put("riu_addr", riu_addr);
        map.put("riu_mac", riu_mac);
        map.put("riu_net_addr", riu_net_addr);
        map.put("host_mac", host_mac);
        map.put("riu_communication", riu_communication);
        XhcSendData.sendMessage(map, xhcBackListener);
    }

    /**
     * The password goes into the request map next to the name.
     */
    public void Delete_RiuDevice(final String riu_name, String password) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "riu_manager");
        map.put("command", "delete");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("riu_name", riu_name);
        map.put("password", password);
        XhcSendData.sendMessage(map, xhcBackListener);
    }

    /**
     * Sends both the old and the new name together with the new field values. The reply goes to
     * the constructor's listener.
     */
    public void Modify_RiuDevice(final String old_riu_name, final String riu_name, String riu_addr, String riu_mac, String riu_net_addr, String host_mac,
                                 String riu_communication) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "riu_manager");
        map.put("command", "modify");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);

        map.put("old_riu_name", old_riu_name);
        map.put("riu_name", riu_name);
        map.put("riu_addr", riu_addr);
        map.put("riu_mac", riu_mac);
        map.put("riu_net_addr",riu_net_addr);
        map.put("host_mac",host_mac);
        map.put("riu_communication", riu_communication);
        XhcSendData.sendMessage(map, xhcBackListener);
    }

    /**
     * For riu_class_info query replies, empty text or the literal string null is logged. Otherwise
     * the text must parse to an object with a riu_class array. The array is not kept, and parse
     * errors only print a stack trace.
     */
    private XhcGetDataBackListener xhcGetDataBackListener = new XhcGetDataBackListener() {
        @Override
        public void IDataBackSuccess(String msg_type, String command, String data) {
            if (msg_type.equals("riu_class_info") && command.equals("query")) {
                if (!TextUtils.isEmpty(data) && !"null".equalsIgnoreCase(data)) {
                    try {
                        JSONObject jsonObj = new JSONObject(data);
                        jsonObj.getJSONArray("riu_class");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d("", "数据异常");
                }
            }
        }

        @Override
        public void IDataBackError(String errcode, String errmsg) {

        }
    };


}
