/*
 * Wraps Wi-Fi and Ethernet configuration requests for the device and sends them through
 * DeviceControlUtils. Each public method builds a parameter map with a message type, a command,
 * the account from XHCApplication.FROM_ACCOUNT and the role "phone", then hands it to
 * sendDataToServer with a private callback. That callback packs the caller's RecvierCallBack and
 * the outcome into a ReturnValue and posts it to mHandler. mHandler then calls the caller's
 * onSuccess or onFailure on the looper of the thread that built this object, whatever thread the
 * reply came in on.
 */
package com.syrora.jiatianxia.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.syrora.jiatianxia.config.XHCApplication;

import java.util.HashMap;

/**
 * 网络设置类
 */
public class NetSetManageUtils {

    /**
     * Created once per instance and shared by every request method here.
     */
    private DeviceControlUtils controlUtils=null;

    public NetSetManageUtils(Context context) {
        controlUtils=new DeviceControlUtils(context);
    }

    /**
     * 查询WIfi信号列表
     * @param recvierCallBack
     */
    public void queryWifiList(RecvierCallBack recvierCallBack) {

        // A fresh map per call, so concurrent requests never share parameters; only msg_type and
        // command differ from the other Wi-Fi methods.
        HashMap<String,Object> paramsMap=new HashMap<String, Object>();
        paramsMap.put("msg_type", "wifi_config_connect");
        paramsMap.put("command", "query");
        paramsMap.put("from_account", XHCApplication.FROM_ACCOUNT);
        paramsMap.put("from_role", "phone");

        // The trailing true is passed as the same flag the other methods take as isShowLogin, so
        // the Wi-Fi list query always uses true.
        controlUtils.sendDataToServer(paramsMap, new RecvierCallBack() {
            @Override
            public void onSuccess(Object result) {

                // ReturnValue carries the caller's callback along with the result, because the
                // Message is handled later and outside this closure.
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = result;
                // obtainMessage takes a Message from the shared pool and sets its target to
                // mHandler, so sendMessage delivers it to handleMessage below.
                Message message = mHandler.obtainMessage();
                message.what = Msg_NetSet_Success;
                message.obj = returnValue;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String msg, Object result) {

                // Failures carry both the text message and the result object so the handler can
                // pass both to onFailure.
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.msg = msg;
                returnValue.result = result;
                Message message = mHandler.obtainMessage();
                message.what = Msg_NetSet_Failure;
                message.obj = returnValue;
                mHandler.sendMessage(message);
            }
        },true);

    }

    /**
     * 连接Wifi信号
     */
    public void connectWifi(String wifiSsid,String wifiPassword,RecvierCallBack recvierCallBack){

        // Adds the credentials to the shared Wi-Fi message shape; the password is stored under the
        // key spelled wifi_passwork, and renaming that key changes the message that is sent.
        HashMap<String,Object> paramsMap=new HashMap<String, Object>();
        paramsMap.put("msg_type", "wifi_config_connect");
        paramsMap.put("command",  "connect");
        paramsMap.put("from_account", XHCApplication.FROM_ACCOUNT);
        paramsMap.put("from_role", "phone");
        paramsMap.put("wifi_ssid",wifiSsid);
        paramsMap.put("wifi_passwork",wifiPassword);

        controlUtils.sendDataToServer(paramsMap,new RecvierCallBack() {
            @Override
            public void onSuccess(Object result) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = result;
                Message message = mHandler.obtainMessage();
                message.what = Msg_NetSet_Success;
                message.obj = returnValue;
                mHandler.sendMessage(message);
            }

            // Both branches post to the handler, so the caller gets no callback on the networking
            // thread.
            @Override
            public void onFailure(String msg, Object error) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.msg = msg;
                returnValue.result = error;
                Message message = mHandler.obtainMessage();
                message.what = Msg_NetSet_Failure;
                message.obj = returnValue;
                mHandler.sendMessage(message);
            }
        },true);
    }

    /**
     * 打开Wifi开关
     */
    public void openWifi(RecvierCallBack recvierCallBack,boolean isShowLogin){
        // Unlike queryWifiList and connectWifi, the open, close and Ethernet methods forward the
        // caller's isShowLogin flag instead of a fixed true.
        HashMap<String,Object> paramsMap=new HashMap<String, Object>();
        paramsMap.put("msg_type", "wifi_config_connect");
        paramsMap.put("command", "open");
        paramsMap.put("from_account", XHCApplication.FROM_ACCOUNT);
        paramsMap.put("from_role", "phone");

        controlUtils.sendDataToServer(paramsMap,new RecvierCallBack() {
            @Override
            public void onSuccess(Object result) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = result;
                Message message = mHandler.obtainMessage();
                message.what = Msg_NetSet_Success;
                message.obj = returnValue;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String msg, Object error) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.msg = msg;
                returnValue.result = error;
                Message message = mHandler.obtainMessage();
                message.what = Msg_NetSet_Failure;
                message.obj = returnValue;
                mHandler.sendMessage(message);
            }
        },isShowLogin);
    }

    /**
     * 关闭Wifi
     */
    public void closeWifi(RecvierCallBack recvierCallBack,boolean isShowLogin){
        // Same message as openWifi except that command is "close".
        HashMap<String,Object> paramsMap=new HashMap<String, Object>();
        paramsMap.put("msg_type", "wifi_config_connect");
        paramsMap.put("command", "close");
        paramsMap.put("from_account", XHCApplication.FROM_ACCOUNT);
        paramsMap.put("from_role", "phone");

        controlUtils.sendDataToServer(paramsMap,new RecvierCallBack() {
            @Override
            public void onSuccess(Object result) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = result;
                Message message = mHandler.obtainMessage();
                message.what = Msg_NetSet_Success;
                message.obj = returnValue;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String msg, Object error) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.msg = msg;
                returnValue.result = error;
                Message message = mHandler.obtainMessage();
                message.what = Msg_NetSet_Failure;
                message.obj = returnValue;
                mHandler.sendMessage(message);
            }
        },isShowLogin);
    }

    /**
     * 查询以太网
     */
    public void queryEthernet(RecvierCallBack recvierCallBack,boolean isShowLogin){
        // Ethernet requests use a separate msg_type, ethernet_config_connect, with the same
        // command, account and role keys.
        HashMap<String,Object> paramsMap=new HashMap<String, Object>();
        paramsMap.put("msg_type", "ethernet_config_connect");
        paramsMap.put("command", "query");
        paramsMap.put("from_account", XHCApplication.FROM_ACCOUNT);
        paramsMap.put("from_role", "phone");

        controlUtils.sendDataToServer(paramsMap,new RecvierCallBack() {
            @Override
            public void onSuccess(Object result) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = result;
                Message message = mHandler.obtainMessage();
                message.what = Msg_NetSet_Success;
                message.obj = returnValue;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String msg, Object error) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.msg = msg;
                returnValue.result = error;
                Message message = mHandler.obtainMessage();
                message.what = Msg_NetSet_Failure;
                message.obj = returnValue;
                mHandler.sendMessage(message);
            }
        },isShowLogin);
    }

    /**
     * 以太网设置
     */
    public void ethernetSetting(String ipType,String ip,String gateway,
                                String network,String dns,RecvierCallBack recvierCallBack,boolean isShowLogin){

        // HashMap accepts null values, so any null argument is put into the map as is and no field
        // is checked here.
        HashMap<String,Object> paramsMap=new HashMap<String, Object>();
        paramsMap.put("msg_type", "ethernet_config_connect");
        paramsMap.put("command", "setting");
        paramsMap.put("from_account", XHCApplication.FROM_ACCOUNT);
        paramsMap.put("from_role", "phone");
        paramsMap.put("ip_type",ipType);
        paramsMap.put("ip",ip);
        paramsMap.put("gateway",gateway);
        paramsMap.put("network",network);
        paramsMap.put("dns",dns);

        controlUtils.sendDataToServer(paramsMap,new RecvierCallBack() {
            @Override
            public void onSuccess(Object result) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = result;
                Message message = mHandler.obtainMessage();
                message.what = Msg_NetSet_Success;
                message.obj = returnValue;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String msg, Object error) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.msg = msg;
                returnValue.result = error;
                Message message = mHandler.obtainMessage();
                message.what = Msg_NetSet_Failure;
                message.obj = returnValue;
                mHandler.sendMessage(message);
            }
        },isShowLogin);
    }

    //网络设置请求成功
    private static final int Msg_NetSet_Success=0x8090;
    //网络设置请求失败
    private static final int Msg_NetSet_Failure=0x8100;

    /**
     * Handler() with no Looper argument binds to the looper of the thread that constructs this
     * object, which is where the caller's callbacks run.
     */
    private Handler mHandler= new Handler() {
        public void handleMessage(Message msg) {

            ReturnValue returnValue;
            // Both codes are private to this handler, so other classes that use the same number on
            // their own handlers do not collide with them.
            switch (msg.what) {

                case Msg_NetSet_Success:
                    returnValue =(ReturnValue) msg.obj;
                    RecvierCallBack recvierCallBack = returnValue.recvierCallBack;
                    // A success with a null result is dropped here, so neither onSuccess nor
                    // onFailure reaches the caller in that case.
                    if(returnValue.result!=null){
                        recvierCallBack.onSuccess(returnValue.result);
                    }
                    break;

                case Msg_NetSet_Failure:
                    returnValue =(ReturnValue) msg.obj;
                    RecvierCallBack recvierCallBack2 = returnValue.recvierCallBack;
                    // Failures are always passed on, and msg and result may each be null.
                    recvierCallBack2.onFailure(returnValue.msg,returnValue.result);
                    break;

            }
        }
    };

}
