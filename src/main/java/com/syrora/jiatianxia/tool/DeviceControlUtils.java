/*
 * Sends request maps through XhcSendData.sendMessage and turns the asynchronous replies into
 * RecvierCallBack calls on the thread that built this object. Most sendDataToServer variants wrap
 * the callback in an XhcGetDataBackListener that checks a reply's msg_type and command against the
 * request, parses the data as JSON and posts a ReturnValue to mHandler, which calls onSuccess or
 * onFailure. Variants differ in filtering and in their progress dialog, whose callback posts a
 * time_out failure. The loadingDialog field is shared by every call on one instance, so a later
 * call replaces an earlier call's dialog reference.
 */
package com.syrora.jiatianxia.tool;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.PopupWindow;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.dialog.DialogImpl;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import xhc.smarthome.opensdk.communication.XhcSendData;
import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;

public class DeviceControlUtils {
    /**
     * Read for string resources and dialogs; the three-argument sendDataToServer casts it to
     * BaseActivity, so that overload needs a BaseActivity.
     */
    private Context context;

    /**
     * What codes for mHandler; the timeout code is posted only from progress dialog callbacks.
     */
    public static final int RCV_TIME_OUT = 0x4000;
    public static final int RCV_SUCCESS = 0x4001;
    public static final int RCV_FAILURE = 0x4002;

    /**
     * Set by the overloads that build a DialogImpl dialog; the four-argument and Test variants
     * dismiss and null it on a reply or error, and each dialog callback nulls it.
     */
    private Dialog loadingDialog = null;

    public DeviceControlUtils(Context context) {
        this.context = context;
    }

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread constructing
     * DeviceControlUtils, so that thread needs a Looper, and callbacks run there whatever thread
     * the listener is called on.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RCV_SUCCESS:
                    ReturnValue successValue = (ReturnValue) msg.obj;
                    RecvierCallBack call = successValue.recvierCallBack;
                    // onSuccess fires only when the reply's result equals "success" and result is
                    // non-null; a reply with another result value reaches no callback.
                    if (successValue.isSuccess && successValue.result != null) {
                        call.onSuccess(successValue.result);
                    }
                    break;
                case RCV_FAILURE:
                    ReturnValue failureValue = (ReturnValue) msg.obj;
                    RecvierCallBack call1 = failureValue.recvierCallBack;
                    // The callback is called without a null check here, so any variant that can
                    // post RCV_FAILURE needs a non-null callback.
                    call1.onFailure(failureValue.msg, failureValue.result);
                    break;
                case RCV_TIME_OUT:
                    ReturnValue timeoutValue = (ReturnValue) msg.obj;
                    RecvierCallBack callout = timeoutValue.recvierCallBack;
                    // Timeout messages tolerate a null callback; msg is "time_out" and result is
                    // null.
                    if (callout != null) {
                        callout.onFailure(timeoutValue.msg, timeoutValue.result);
                    }
                    break;
            }
        }
    };

    /**
     * Sends map with no progress dialog and delivers the matching reply or any error to
     * recvierCallBack.
     */
    public void sendDataToServer(Map<String, Object> map, final RecvierCallBack recvierCallBack) {

        XhcGetDataBackListener xhcGetDataBackListener = new XhcGetDataBackListener() {

            @Override
            public void IDataBackSuccess(String msgtype, String command, String data) {
                LogUtil.d("recv data:" + data);
                // Replies for another msg_type, a command of literally "null" or an empty msgtype
                // are dropped; msgtype.equals runs before the emptiness test, so msgtype must be
                // non-null.
                if (!msgtype.equals(map.get("msg_type")) || "null".equalsIgnoreCase(command) || TextUtils.isEmpty(msgtype)) {
                    Log.e("IDataBackSuccess", "msg type is not my nend!");
                    return;
                }
                if (msgtype.equals(map.get("msg_type"))) {
                    // A reply whose command differs from the request's is ignored silently; only a
                    // reply with the same msg_type and command produces a message.
                    if (command.equals(map.get("command"))) {
                        try {
                            JSONObject object = new JSONObject(data);
                            ReturnValue returnValue = new ReturnValue();
                            returnValue.recvierCallBack = recvierCallBack;
                            returnValue.result = data;
                            // getString throws JSONException when result is absent or data is not
                            // JSON; the catch then drops the reply and no callback runs.
                            returnValue.isSuccess = object.getString("result").equals("success");
                            Message message = mHandler.obtainMessage();
                            message.obj = returnValue;
                            message.what = RCV_SUCCESS;
                            mHandler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void IDataBackError(String errorType, String errorData) {
                // Errors are not filtered by type: each error this listener receives becomes
                // RCV_FAILURE with errorType as msg and errorData as result.
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = errorData;
                returnValue.msg = errorType;
                Message message = mHandler.obtainMessage();
                message.obj = returnValue;
                message.what = RCV_FAILURE;
                mHandler.sendMessage(message);
            }


        };
        LogUtil.d("send msg:" + map.toString());
        XhcSendData.sendMessage(map, xhcGetDataBackListener);
    }


    /**
     * No listener is passed, so replies for this map are not routed to any callback here.
     */
    public void sendDataToServer(HashMap<String, Object> map) {
        LogUtil.d("send msg:" + map.toString());
        XhcSendData.sendMessage(map, null);
    }

    /**
     * Like the two-argument overload, but can show BaseActivity's progress dialog and stops it on
     * any reply or error.
     */
    public void sendDataToServer(final Map<String, Object> map, final RecvierCallBack recvierCallBack, boolean isShowingDialog) {
        XhcGetDataBackListener xhcGetDataBackListener = new XhcGetDataBackListener() {
            @Override
            public void IDataBackSuccess(String msgtype, String command, String data) {
                LogUtil.d("xhcGetDataBackListener IDataBackSuccess----1----:" + data);
                ((BaseActivity) context).stopProgressDialog();
                // Unlike the two-argument overload, a mismatch here is only logged; the checks
                // below still decide whether a callback runs.
                if (!msgtype.equals(map.get("msg_type")) || "null".equalsIgnoreCase(command) || TextUtils.isEmpty(msgtype)) {
                    LogUtil.d("data error!!!!!!" + "msgtype:" + msgtype + ("  mynendMsgType:") + map.get("msg_type"));
                }
                if (msgtype.equals(map.get("msg_type"))) {
                    if (command.equals(map.get("command"))) {
                        try {
                            JSONObject object = new JSONObject(data);
                            ReturnValue returnValue = new ReturnValue();
                            returnValue.recvierCallBack = recvierCallBack;
                            returnValue.result = data;
                            returnValue.isSuccess = object.getString("result").equals("success");
                            Message message = mHandler.obtainMessage();
                            message.obj = returnValue;
                            message.what = RCV_SUCCESS;
                            mHandler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void IDataBackError(String errorType, String errorData) {
                LogUtil.d("xhcGetDataBackListener IDataBackError--------");
                ((BaseActivity) context).stopProgressDialog();
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = errorData;
                returnValue.msg = errorType;
                Message message = mHandler.obtainMessage();
                message.obj = returnValue;
                message.what = RCV_FAILURE;
                mHandler.sendMessage(message);
            }
        };

        if (isShowingDialog) {
            ((BaseActivity) context).showProgressDialog(context.getString(R.string.str_logining3), 3000L, false, new DialogPopupCallBack() {
                @Override
                public void onClick(PopupWindow window, Object data) {
                    LogUtil.d("showProgressDialog  out_time--------");
                    ReturnValue returnValue = new ReturnValue();
                    returnValue.recvierCallBack = recvierCallBack;
                    returnValue.result = null;
                    returnValue.msg = "time_out";
                    Message message = mHandler.obtainMessage();
                    message.obj = returnValue;
                    message.what = RCV_TIME_OUT;
                    mHandler.sendMessage(message);
                }
            });
        }
        LogUtil.d("sendDataToServer  msg = " + map.toString());
        XhcSendData.sendMessage(map, xhcGetDataBackListener);
    }

    /**
     * Tracks its own DialogImpl dialog in loadingDialog, using the caller's time value for it.
     */
    public void sendDataToServer(final HashMap<String, Object> map, final RecvierCallBack recvierCallBack, boolean isShowingDialog, long time) {
        XhcGetDataBackListener xhcGetDataBackListener = new XhcGetDataBackListener() {

            @Override
            public void IDataBackSuccess(String msgtype, String command, String data) {
                // Only a reply matching both msg_type and command dismisses the dialog; replies
                // for other requests leave it showing.
                if (msgtype.equals(map.get("msg_type")) && command.equals(map.get("command"))) {
                    // The isShowing check skips a dialog already closed, and nulling the field
                    // keeps a later reply from dismissing it again.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    try {
                        JSONObject object = new JSONObject(data);
                        ReturnValue returnValue = new ReturnValue();
                        returnValue.recvierCallBack = recvierCallBack;
                        returnValue.result = data;
                        returnValue.isSuccess = object.getString("result").equals("success");
                        Message message = mHandler.obtainMessage();
                        message.obj = returnValue;
                        message.what = RCV_SUCCESS;
                        mHandler.sendMessage(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void IDataBackError(String errorType, String errorData) {
                // Errors dismiss the dialog without any msg_type check.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = errorData;
                returnValue.msg = errorType;
                Message message = mHandler.obtainMessage();
                message.obj = returnValue;
                message.what = RCV_FAILURE;
                mHandler.sendMessage(message);
            }
        };

        if (isShowingDialog) {
            // The dialog is stored before sendMessage, so a reply that arrives right away can find
            // and dismiss it.
            loadingDialog = new DialogImpl().showProgressDialog(context, context.getString(R.string.str_logining3), time, new DialogPopupCallBack() {
                @Override
                public void onClick(PopupWindow window, Object data) {
                    // Clearing the field here means a reply that arrives later skips the dismiss
                    // step.
                    loadingDialog = null;
                    ReturnValue returnValue = new ReturnValue();
                    returnValue.recvierCallBack = recvierCallBack;
                    returnValue.result = null;
                    returnValue.msg = "time_out";
                    Message message = mHandler.obtainMessage();
                    message.obj = returnValue;
                    message.what = RCV_TIME_OUT;
                    mHandler.sendMessage(message);
                }
            });
        }

        XhcSendData.sendMessage(map, xhcGetDataBackListener);
    }

    /**
     * Adds caller-chosen dialog text; the reply's command is compared ignoring case, and a reply
     * needs a result field to be delivered.
     */
    public void sendDataToServer(final Map<String, Object> map, final RecvierCallBack recvierCallBack, boolean isShowingDialog, String message, long time) {
        XhcGetDataBackListener xhcGetDataBackListener = new XhcGetDataBackListener() {
            @Override
            public void IDataBackSuccess(String msgtype, String command, String data) {
                // map.get("msg_type") is the receiver of equals, so a null msgtype just fails the
                // match; the map must hold msg_type and a String command.
                if (map.get("msg_type").equals(msgtype) && ((String)map.get("command")).equalsIgnoreCase(command)) {
                    try {
                        JSONObject object = new JSONObject(data);
                        // Replies without a result field are dropped without a callback, and any
                        // exception, not only JSONException, is caught.
                        if (object.has("result")) {
                            ReturnValue returnValue = new ReturnValue();
                            returnValue.recvierCallBack = recvierCallBack;
                            returnValue.result = data;
                            returnValue.isSuccess = object.getString("result").equals("success");
                            // This Message local shadows the String parameter named message, which
                            // only supplies the dialog text.
                            Message message = mHandler.obtainMessage();
                            message.obj = returnValue;
                            message.what = RCV_SUCCESS;
                            mHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void IDataBackError(String errorType, String errorData) {
                LogUtil.e("chb11=>","================IDataBackSuccess======================");
                // This overload never dismisses loadingDialog on a reply or error; only its dialog
                // callback clears the field.
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = errorData;
                returnValue.msg = errorType;
                Message message = mHandler.obtainMessage();
                message.obj = returnValue;
                message.what = RCV_FAILURE;
                mHandler.sendMessage(message);
            }
        };
        if (isShowingDialog) {
            // A message that StringUtil.isEmpty rejects falls back to the str_logining3 resource
            // text.
            if (StringUtil.isEmpty(message)) {
                message = context.getString(R.string.str_logining3);
            }
            loadingDialog = new DialogImpl().showProgressDialog(context, message, time, new DialogPopupCallBack() {
                @Override
                public void onClick(PopupWindow window, Object data) {
                    loadingDialog = null;
                    ReturnValue returnValue = new ReturnValue();
                    returnValue.recvierCallBack = recvierCallBack;
                    returnValue.result = null;
                    returnValue.msg = "time_out";
                    Message message = mHandler.obtainMessage();
                    message.obj = returnValue;
                    message.what = RCV_TIME_OUT;
                    mHandler.sendMessage(message);
                }
            });
        }
        XhcSendData.sendMessage(map, xhcGetDataBackListener);
    }

    /**
     * Uses the same reply filtering as the five-argument overload, with no dialog, and logs every
     * send, reply and error.
     */
    public void sendDataToServer2(final HashMap<String, Object> map, final RecvierCallBack recvierCallBack) {
        LogUtil.e("chb11=>","==sendDataToServer2== map = "+map.toString());
        XhcSendData.sendMessage(map, new XhcGetDataBackListener() {
            @Override
            public void IDataBackSuccess(String msgtype, String command, String data) {
                LogUtil.e("chb115=>","=IDataBackSuccess=data=="+data);
                if (map.get("msg_type").equals(msgtype) && ((String)map.get("command")).equalsIgnoreCase(command)) {
                    try {
                        JSONObject object = new JSONObject(data);
                        if (object.has("result")) {
                            ReturnValue returnValue = new ReturnValue();
                            returnValue.recvierCallBack = recvierCallBack;
                            returnValue.result = data;
                            returnValue.isSuccess = object.getString("result").equals("success");
                            Message message = mHandler.obtainMessage();
                            message.obj = returnValue;
                            message.what = RCV_SUCCESS;
                            mHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void IDataBackError(String errorType, String errorData) {
                LogUtil.e("chb115=>","=IDataBackError=data=="+errorData+";errortype=="+errorType);
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = errorData;
                returnValue.msg = errorType;
                Message message = mHandler.obtainMessage();
                message.obj = returnValue;
                message.what = RCV_FAILURE;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Shows and dismisses loadingDialog like the four-argument overload, but delivers any reply
     * without comparing msg_type or command with the request.
     */
    public void sendDataToServerTest(final HashMap<String, Object> map, final RecvierCallBack recvierCallBack, boolean isShowingDialog, long time) {
        XhcGetDataBackListener xhcGetDataBackListener = new XhcGetDataBackListener() {

            @Override
            public void IDataBackSuccess(String msgtype, String command, String data) {
                // Only a command of literally "null" or an empty msgtype is rejected, so a reply
                // to a different request still reaches recvierCallBack.
                if ("null".equalsIgnoreCase(command) || TextUtils.isEmpty(msgtype)) {
                    Log.e("IDataBackSuccess", "data error!!!!!!" + "msgtype:" + msgtype + ("  mynendMsgType:") + map.get("msg_type"));
                    return;
                }

                // Any accepted reply dismisses the dialog, whichever request it belongs to.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                try {
                    JSONObject object = new JSONObject(data);
                    ReturnValue returnValue = new ReturnValue();
                    returnValue.recvierCallBack = recvierCallBack;
                    returnValue.result = data;
                    returnValue.isSuccess = object.getString("result").equals("success");
                    Message message = mHandler.obtainMessage();
                    message.obj = returnValue;
                    message.what = RCV_SUCCESS;
                    mHandler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void IDataBackError(String errorType, String errorData) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = errorData;
                returnValue.msg = errorType;
                Message message = mHandler.obtainMessage();
                message.obj = returnValue;
                message.what = RCV_FAILURE;
                mHandler.sendMessage(message);
            }
        };

        if (isShowingDialog) {
            loadingDialog = new DialogImpl().showProgressDialog(context, context.getString(R.string.str_logining3), time, new DialogPopupCallBack() {
                @Override
                public void onClick(PopupWindow window, Object data) {
                    loadingDialog = null;
                    ReturnValue returnValue = new ReturnValue();
                    returnValue.recvierCallBack = recvierCallBack;
                    returnValue.result = null;
                    returnValue.msg = "time_out";
                    Message message = mHandler.obtainMessage();
                    message.obj = returnValue;
                    message.what = RCV_TIME_OUT;
                    mHandler.sendMessage(message);
                }
            });

        }
        XhcSendData.sendMessage(map, xhcGetDataBackListener);
    }

    /**
     * Passes the caller's own listener straight to XhcSendData, bypassing mHandler, so its methods
     * run on whatever thread XhcSendData calls them from.
     */
    public void sendDataToServer(HashMap<String, Object> map, XhcGetDataBackListener iLoadDataImpl) {
        XhcSendData.sendMessage(map, iLoadDataImpl);
    }
}
