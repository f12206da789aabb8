/*
 * Sends quick-control requests (modify, query, delete) through DeviceControlUtils for the current
 * account. The RecvierCallBack variants post their outcome to mHandler so the caller is called
 * back on the constructing thread's looper. The modify and query replies are first parsed: the
 * quicks array of the response is turned into QuickViewEntity objects with fastjson and passed on
 * as a list. The XhcGetDataBackListener variants skip this step: they hand the listener straight
 * to sendDataToServer with no parsing and no handler hop.
 */
package com.syrora.jiatianxia.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.QuickViewEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;

/**
 * 快捷控制工具类
 */
public class QuickControllUtils {

    /**
     * Overwritten by every successful modify or query reply parsed here; it holds the latest
     * parsed list of quick entries.
     */
    private ArrayList<QuickViewEntity> singlesList = null;
    /**
     * One DeviceControlUtils per instance, created in the constructor and used by every request.
     */
    private DeviceControlUtils controlUtils=null;

    public QuickControllUtils(Context context) {
        controlUtils=new DeviceControlUtils(context);
    }

    /**
     * 修改快捷图标
     * @param quickList
     * @param recvierCallBack
     */
    public void modiryQuick(List<QuickViewEntity> quickList, RecvierCallBack recvierCallBack){

        // A null list returns at once and neither callback is ever called.
        if(quickList==null){
            return;
        }

        HashMap<String,Object> paramsMap=new HashMap<String, Object>();
        paramsMap.put("msg_type", "quick_control_manager");
        paramsMap.put("command", "modify");
        paramsMap.put("from_account", XHCApplication.FROM_ACCOUNT);
        paramsMap.put("from_role", "phone");
        // The list goes into the map as objects; turning it into the sent form is left to
        // sendDataToServer.
        paramsMap.put("quicks",quickList);
        controlUtils.sendDataToServer(paramsMap, new RecvierCallBack() {
            @Override
            public void onSuccess(Object result) {

                // The reply must contain a quicks array; if it is missing, quickArray is null and
                // the next line throws before any message is posted.
                JSONArray quickArray = JSON.parseObject(result.toString()).getJSONArray("quicks");
                singlesList = (ArrayList<QuickViewEntity>) JSON.parseArray(quickArray.toJSONString(),QuickViewEntity.class);

                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                // The caller receives the parsed List of QuickViewEntity, not the raw reply.
                returnValue.result = singlesList;
                Message message = mHandler.obtainMessage();
                message.what = Quick_Success;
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
                message.what = Quick_Failure;
                message.obj = returnValue;
                mHandler.sendMessage(message);
            }
        },true);
    }

    /**
     * 修改快捷图标
     * @param quicks
     * @param recvierCallBack
     * @param isShowLogin  是否显示加载界面
     */
    public void modiryQuick(org.json.JSONArray quicks, RecvierCallBack recvierCallBack,boolean isShowLogin){

        // Same request as the List overload but with an org.json array; the caller chooses the
        // isShowLogin flag, which the javadoc describes as whether to show the loading view.
        if(quicks==null){
            return;
        }
        HashMap<String,Object> paramsMap=new HashMap<String, Object>();
        paramsMap.put("msg_type", "quick_control_manager");
        paramsMap.put("command", "modify");
        paramsMap.put("from_account", XHCApplication.FROM_ACCOUNT);
        paramsMap.put("from_role", "phone");
        paramsMap.put("quicks",quicks);

        controlUtils.sendDataToServer(paramsMap, new RecvierCallBack() {
            @Override
            public void onSuccess(Object result) {

                JSONArray quickArray = JSON.parseObject(result.toString()).getJSONArray("quicks");
                singlesList = (ArrayList<QuickViewEntity>) JSON.parseArray(quickArray.toJSONString(),QuickViewEntity.class);

                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = singlesList;
                Message message = mHandler.obtainMessage();
                message.what = Quick_Success;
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
                message.what = Quick_Failure;
                message.obj = returnValue;
                mHandler.sendMessage(message);
            }
        },isShowLogin);
    }

    /**
     * 修改快捷图标
     * @param quickList
     * @param recvierCallBack
     */
    public void modiryQuick(org.json.JSONArray quickList, final XhcGetDataBackListener recvierCallBack){

        // This overload passes the listener directly, so the reply is neither parsed nor moved to
        // the handler's thread.
        if(quickList==null){
            return;
        }

        HashMap<String,Object> paramsMap=new HashMap<String, Object>();
        paramsMap.put("msg_type", "quick_control_manager");
        paramsMap.put("command", "modify");
        paramsMap.put("from_account", XHCApplication.FROM_ACCOUNT);
        paramsMap.put("from_role", "phone");
        paramsMap.put("quicks",quickList);
        controlUtils.sendDataToServer(paramsMap, recvierCallBack);
    }


    /**
     * 查询快捷控制信息
     * @param recvierCallBack
     */
    public void queryQuick(RecvierCallBack recvierCallBack){
        // The query always sends a false flag.
        HashMap<String,Object> paramsMap=new HashMap<String, Object>();
        paramsMap.put("msg_type", "quick_control_manager");
        paramsMap.put("command", "query");
        paramsMap.put("from_account", XHCApplication.FROM_ACCOUNT);
        paramsMap.put("from_role", "phone");

        controlUtils.sendDataToServer(paramsMap, new RecvierCallBack() {
            @Override
            public void onSuccess(Object result) {

                // Same parsing as modify: the quicks array is turned into entities, stored in
                // singlesList and delivered.
                JSONArray quickArray = JSON.parseObject(result.toString()).getJSONArray("quicks");
                singlesList = (ArrayList<QuickViewEntity>) JSON.parseArray(quickArray.toJSONString(),QuickViewEntity.class);

                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = singlesList;
                Message message = mHandler.obtainMessage();
                message.what = Quick_Success;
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
                message.what = Quick_Failure;
                message.obj = returnValue;
                mHandler.sendMessage(message);
            }
        },false);
    }

    /**
     *查询快捷控制信息
     */
    public void queryQuick(final XhcGetDataBackListener recvierCallBack){

        // Raw query: the listener gets whatever sendDataToServer returns, on whatever thread it
        // calls back on.
        HashMap<String,Object> paramsMap=new HashMap<String, Object>();
        paramsMap.put("msg_type", "quick_control_manager");
        paramsMap.put("command", "query");
        paramsMap.put("from_account", XHCApplication.FROM_ACCOUNT);
        paramsMap.put("from_role", "phone");
        controlUtils.sendDataToServer(paramsMap, recvierCallBack);
    }

    /**
     * 删除Quick
     */
    public void DeleteQuick(int quickId,RecvierCallBack recvierCallBack){

        // quick_id is boxed as an Integer in the map; the delete reply is not parsed.
        HashMap<String,Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("msg_type", "quick_control_manager");
        paramsMap.put("command", "delete");
        paramsMap.put("from_account", XHCApplication.FROM_ACCOUNT);
        paramsMap.put("from_role", "phone");
        paramsMap.put("quick_id",quickId);

        controlUtils.sendDataToServer(paramsMap, new RecvierCallBack() {
            @Override
            public void onSuccess(Object result) {

                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                // Unlike modify and query, delete passes the raw reply through as the result.
                returnValue.result = result;
                Message message = mHandler.obtainMessage();
                message.what = Quick_Success;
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
                message.what = Quick_Failure;
                message.obj = returnValue;
                mHandler.sendMessage(message);
            }
        },true);
    }



    // 快捷控制请求成功
    private static final int Quick_Success = 0x8040;
    // 快捷控制请求失败
    private static final int Quick_Failure = 0x8100;

    /**
     * A Handler built without a Looper uses the looper of the thread that constructs
     * QuickControllUtils.
     */
    private Handler mHandler= new Handler() {
        public void handleMessage(Message msg) {

            ReturnValue returnValue;

            switch (msg.what) {

                case Quick_Success:
                    returnValue =(ReturnValue) msg.obj;
                    RecvierCallBack recvierCallBack = returnValue.recvierCallBack;
                    // A null result is not delivered, so the caller gets no callback for it.
                    if(returnValue.result!=null){
                        recvierCallBack.onSuccess(returnValue.result);
                    }
                    break;

                case Quick_Failure:
                    returnValue =(ReturnValue) msg.obj;
                    recvierCallBack = returnValue.recvierCallBack;
                    // Failures always reach onFailure with the message and error object as they
                    // arrived.
                    recvierCallBack.onFailure(returnValue.msg,returnValue.result);
                    break;
            }
        }
    };
}
