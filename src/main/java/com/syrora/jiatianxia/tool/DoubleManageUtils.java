/*
 * Sends double_control_manager requests (add, control, query, delete) for the current account
 * through a DeviceControlUtils and hands each reply back to the caller's RecvierCallBack. Every
 * request method builds a key map and passes sendDataToServer an inner callback. That callback
 * wraps the caller's callback with the result or error in a ReturnValue and posts it to mHandler
 * as a Message. mHandler then calls onSuccess or onFailure on the thread whose Looper it bound to
 * when this object was built. Only queries with control_id -1 store their parsed list in
 * listDevices.
 */
package com.syrora.jiatianxia.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.DoubleDevEntity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述:双控管理工具类
 */

public class DoubleManageUtils {

    /**
     * Set by each successful query with control_id -1; the caller receives this same list object,
     * and the next such query replaces it.
     */
    private ArrayList<DoubleDevEntity> listDevices = null;
    /**
     * One DeviceControlUtils per instance, built from the constructor's Context; every request in
     * this class goes through it.
     */
    private DeviceControlUtils controlUtils = null;

    public DoubleManageUtils(Context mContext) {
        controlUtils = new DeviceControlUtils(mContext);
        listDevices = new ArrayList<>();
    }

    /**
     * 增加双控
     */
    public void addDoubleDevice(final String controlName, final RecvierCallBack recvierCallBack) {
        // The add request carries only the name; the reply is bound to a DoubleDevEntity that
        // becomes the success result.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("msg_type", "double_control_manager");
        hashMap.put("command", "add");
        hashMap.put("from_role", "phone");
        hashMap.put("from_account", XHCApplication.FROM_ACCOUNT);
        hashMap.put("control_name", controlName);

        controlUtils.sendDataToServer(hashMap, new RecvierCallBack() {
            @Override
            public void onSuccess(Object result) {
                // The reply's text is parsed as a JSON object, then re-serialized so fastjson can
                // bind it to DoubleDevEntity.
                JSONObject temp = JSON.parseObject(result.toString());

                DoubleDevEntity doubleDevEntity = new DoubleDevEntity();
                doubleDevEntity = JSON.parseObject(temp.toJSONString(), DoubleDevEntity.class);

                // Pairing the caller's callback with the result lets mHandler invoke that callback
                // on its own thread rather than here.
                ReturnValue returnValuego = new ReturnValue();
                returnValuego.recvierCallBack = recvierCallBack;
                returnValuego.result = doubleDevEntity;

                Message message = mHandler.obtainMessage();
                // DEVICES_SUCCESS is this class's success code and RCV_FAILURE its failure code. mHandler acts
                // only on these two.
                message.what = GlobalConstant.DEVICES_SUCCESS;
                message.obj = returnValuego;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String error, Object result) {
                // Failure carries both the error text and any result object; mHandler forwards
                // them even when result is null, unlike the success path.
                ReturnValue returnValueback = new ReturnValue();
                returnValueback.recvierCallBack = recvierCallBack;
                returnValueback.result = result;
                returnValueback.msg = error;
                Message messageback = mHandler.obtainMessage();
                messageback.what = GlobalConstant.RCV_FAILURE;
                messageback.obj = returnValueback;
                mHandler.sendMessage(messageback);
            }
        }, true);
    }

    /**
     * 为双控设置主从设备
     */
    public void addDevToControl(int controlid, int hostID, int slaveID, final RecvierCallBack recvierCallBack) {
        // Assigns a host device and a slave device to an existing control_id.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("msg_type", "double_control_manager");
        hashMap.put("command", "control");
        hashMap.put("from_role", "phone");
        hashMap.put("from_account", XHCApplication.FROM_ACCOUNT);
        hashMap.put("control_id", controlid);
        hashMap.put("dev_id_host", hostID);
        hashMap.put("dev_id_slave", slaveID);

        // Unlike the other requests, this one passes an extra 5000L argument after the boolean to
        // sendDataToServer.
        controlUtils.sendDataToServer(hashMap, new RecvierCallBack() {
            @Override
            public void onSuccess(Object result) {
                ReturnValue returnValuego = new ReturnValue();
                returnValuego.recvierCallBack = recvierCallBack;
                returnValuego.result = result;

                Message message = mHandler.obtainMessage();
                message.what = GlobalConstant.DEVICES_SUCCESS;
                message.obj = returnValuego;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String error, Object result) {
                ReturnValue returnValueback = new ReturnValue();
                returnValueback.recvierCallBack = recvierCallBack;
                returnValueback.result = result;
                returnValueback.msg = error;
                Message messageback = mHandler.obtainMessage();
                messageback.what = GlobalConstant.RCV_FAILURE;
                messageback.obj = returnValueback;
                mHandler.sendMessage(messageback);
            }
        }, true, 5000L);
    }

    /**
     * 从服务器查询双控功能，control_id为-1时查询全部
     */
    public void queryDoubleDevice(final int control_id, final RecvierCallBack recvierCallBack) {
        // control_id -1 asks for every control; any other value asks for that single control.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("msg_type", "double_control_manager");
        hashMap.put("command", "query");
        hashMap.put("from_role", "phone");
        hashMap.put("from_account", XHCApplication.FROM_ACCOUNT);
        hashMap.put("control_id", control_id);

        controlUtils.sendDataToServer(hashMap, new RecvierCallBack() {
            @Override
            public void onSuccess(Object result) {
                JSONObject jsonObject = JSON.parseObject(result.toString());

                ReturnValue returnValuego = new ReturnValue();
                returnValuego.recvierCallBack = recvierCallBack;
                // With -1 the reply's controls array becomes a list of DoubleDevEntity, stored in
                // listDevices and returned; the cast needs fastjson's list to be an ArrayList.
                if (control_id == -1) {
                    JSONArray data = jsonObject.getJSONArray("controls");
                    listDevices = (ArrayList<DoubleDevEntity>) JSON.parseArray(data.toJSONString(), DoubleDevEntity.class);
                    returnValuego.result = listDevices;
                } else {
                    DoubleDevEntity doubleDevEntity = new DoubleDevEntity();
                    doubleDevEntity = JSON.parseObject(jsonObject.toJSONString(), DoubleDevEntity.class);
                    // A single-control reply whose control_id differs from the one asked for is
                    // dropped before any message is posted, so the caller gets neither onSuccess
                    // nor onFailure. Example: querying 3 and receiving control_id 5 ends here.
                    if (doubleDevEntity.getControl_id() != control_id) return;
                    returnValuego.result = doubleDevEntity;
                }

                Message message = mHandler.obtainMessage();
                message.what = GlobalConstant.DEVICES_SUCCESS;
                message.obj = returnValuego;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String error, Object result) {
                ReturnValue returnValueback = new ReturnValue();
                returnValueback.recvierCallBack = recvierCallBack;
                returnValueback.result = result;
                returnValueback.msg = error;
                Message messageback = mHandler.obtainMessage();
                messageback.what = GlobalConstant.RCV_FAILURE;
                messageback.obj = returnValueback;
                mHandler.sendMessage(messageback);
            }
        }, true);
    }

    /**
     * 删除双控设备id
     */
    public void deleteDoubleID(int controlid, int hostID, int slaveID, final RecvierCallBack recvierCallBack, boolean isShow) {
        // Sends the delete command for the host/slave pair under controlid; the caller's isShow
        // goes straight to sendDataToServer.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("msg_type", "double_control_manager");
        hashMap.put("command", "delete");
        hashMap.put("from_role", "phone");
        hashMap.put("from_account", XHCApplication.FROM_ACCOUNT);
        hashMap.put("control_id", controlid);
        hashMap.put("dev_id_host", hostID);
        hashMap.put("dev_id_slave", slaveID);

        controlUtils.sendDataToServer(hashMap, new RecvierCallBack() {
            @Override
            public void onSuccess(Object result) {
                ReturnValue returnValuego = new ReturnValue();
                returnValuego.recvierCallBack = recvierCallBack;
                returnValuego.result = result;

                Message message = mHandler.obtainMessage();
                message.what = GlobalConstant.DEVICES_SUCCESS;
                message.obj = returnValuego;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String error, Object result) {
                ReturnValue returnValueback = new ReturnValue();
                returnValueback.recvierCallBack = recvierCallBack;
                returnValueback.result = result;
                returnValueback.msg = error;
                Message messageback = mHandler.obtainMessage();
                messageback.what = GlobalConstant.RCV_FAILURE;
                messageback.obj = returnValueback;
                mHandler.sendMessage(messageback);
            }
        }, isShow);
    }

    /**
     * 删除双控设备id
     */
    public void deleteDoubleID(int controlid, int hostID, int slaveID, final RecvierCallBack recvierCallBack) {
        // Same delete request as the other overload, but it always passes false where that one
        // passes the caller's isShow.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("msg_type", "double_control_manager");
        hashMap.put("command", "delete");
        hashMap.put("from_role", "phone");
        hashMap.put("from_account", XHCApplication.FROM_ACCOUNT);
        hashMap.put("control_id", controlid);
        hashMap.put("dev_id_host", hostID);
        hashMap.put("dev_id_slave", slaveID);

        controlUtils.sendDataToServer(hashMap, new RecvierCallBack() {
            @Override
            public void onSuccess(Object result) {
                ReturnValue returnValuego = new ReturnValue();
                returnValuego.recvierCallBack = recvierCallBack;
                returnValuego.result = result;

                Message message = mHandler.obtainMessage();
                message.what = GlobalConstant.DEVICES_SUCCESS;
                message.obj = returnValuego;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String error, Object result) {
                ReturnValue returnValueback = new ReturnValue();
                returnValueback.recvierCallBack = recvierCallBack;
                returnValueback.result = result;
                returnValueback.msg = error;
                Message messageback = mHandler.obtainMessage();
                messageback.what = GlobalConstant.RCV_FAILURE;
                messageback.obj = returnValueback;
                mHandler.sendMessage(messageback);
            }
        }, false);
    }


    /**
     * UI处理类
     */
    private Handler mHandler = new Handler() {
        // Built in a field initializer with no Looper argument, so it binds to the Looper of the
        // thread that constructs this object; that thread needs one, and all caller callbacks run
        // there.
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 成功
                case GlobalConstant.DEVICES_SUCCESS:
                    ReturnValue returnValue = (ReturnValue) msg.obj;
                    // A success whose result is null ends here silently: the caller's callback is
                    // not called at all.
                    if (returnValue.result != null) {
                        returnValue.recvierCallBack.onSuccess(returnValue.result);
                    }
                    break;
                // 失败
                case GlobalConstant.RCV_FAILURE:
                    ReturnValue returnValueBack = (ReturnValue) msg.obj;
                    // Failure always reaches onFailure, with msg and result passed as they are,
                    // possibly null.
                    returnValueBack.recvierCallBack.onFailure(returnValueBack.msg, returnValueBack.result);
                    break;
                default:
                    break;
            }
        }
    };
}
