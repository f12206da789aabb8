/*
 * Wraps the same RIU requests around DeviceControlUtils.sendDataToServer, and each request takes
 * its own RecvierCallBack. The inner callback of each request puts the outcome in a ReturnValue
 * and posts it to mHandler under RIU_SUCCESS or RCV_FAILURE. The caller's callback therefore runs
 * on the handler's thread. The three queries parse a fastjson array into an entity list and store
 * it in a field before posting. The add, delete and modify commands pass the server's object
 * through unchanged.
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
import com.syrora.jiatianxia.entity.RiuQueryEntity;
import com.syrora.jiatianxia.entity.RiuStateEntity;
import com.syrora.jiatianxia.entity.RiuTypeEntity;

import java.util.ArrayList;
import java.util.HashMap;

public class RiuManageUtils {

    /**
     * These hold the lists from the latest successful query of each kind. Each reply replaces the
     * list rather than appending to it.
     */
    private ArrayList<RiuTypeEntity> listRiuType = null;
    private ArrayList<RiuQueryEntity> listRiu = null;
    private ArrayList<RiuStateEntity> listState = null;
    /**
     * Performs every send in this class. The three queries pass false as a third argument, while
     * the add, delete and modify commands use the two-argument form.
     */
    private DeviceControlUtils controlUtils = null;

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread constructing this
     * object. Construct it on a thread that has one, or the field initializer throws. RIU_SUCCESS
     * carries success and RCV_FAILURE carries failure.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both cases cast obj to ReturnValue, so only messages built the way this class builds
            // them may be posted here. Any other what value is ignored.
            switch (msg.what) {
                case GlobalConstant.RIU_SUCCESS: {
                    ReturnValue returnData = (ReturnValue) msg.obj;
                    RecvierCallBack recvierCallBack = returnData.recvierCallBack;
                    // A null result is dropped, so a success with no payload never notifies the
                    // caller.
                    if (returnData.result != null) {
                        recvierCallBack.onSuccess(returnData.result);
                    }
                    break;
                }
                case GlobalConstant.RCV_FAILURE: {
                    ReturnValue returnData = (ReturnValue) msg.obj;
                    RecvierCallBack recvierCallBack = returnData.recvierCallBack;
                    // msg carries the error code and result carries the payload, both as
                    // DeviceControlUtils reported them to the inner callback.
                    recvierCallBack.onFailure(returnData.msg, returnData.result);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Field initializers, including mHandler, have already run when this body executes. The
     * Context is used only to build the DeviceControlUtils.
     */
    public RiuManageUtils(Context context) {
        this.controlUtils = new DeviceControlUtils(context);
        this.listRiuType = new ArrayList<>();
        this.listRiu = new ArrayList<>();
        this.listState = new ArrayList<>();
    }

    /**
     * Sends a riu_class_info query. On success the reply's riu_class array becomes RiuTypeEntity
     * objects, delivered as an ArrayList.
     */
    public void getRiuType(String type, String gruopby, final RecvierCallBack recvierCallBack) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "riu_class_info");
        map.put("command", "query");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("riu_class_type", type);
        map.put("riu_group_by", gruopby);
        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object object) {
                // For {"riu_class":[{…},{…}]} this yields a two-element list. The callback
                // receives that list, not the raw text.
                JSONObject parse = JSON.parseObject(object.toString());
                JSONArray jsonArray = parse.getJSONArray("riu_class");
                listRiuType = (ArrayList<RiuTypeEntity>) JSON.parseArray(jsonArray.toJSONString(), RiuTypeEntity.class);

                ReturnValue returnData = new ReturnValue();
                returnData.recvierCallBack = recvierCallBack;
                // The callback gets the very list stored in listRiuType, so changes the caller
                // makes to it also show in the field.
                returnData.result = listRiuType;
                Message msg = mHandler.obtainMessage();
                msg.obj = returnData;
                msg.what = GlobalConstant.RIU_SUCCESS;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errcode, Object arg1) {
                ReturnValue returnData = new ReturnValue();
                returnData.recvierCallBack = recvierCallBack;
                returnData.result = arg1;
                returnData.msg = errcode;
                Message msg = mHandler.obtainMessage();
                msg.obj = returnData;
                msg.what = GlobalConstant.RCV_FAILURE;
                mHandler.sendMessage(msg);
            }
        }, false);
    }

    /**
     * riu_name is set from the type argument. On success the reply's rius array becomes
     * RiuQueryEntity objects.
     */
    public void Query_RiuDevice(String type, String gruopby, final RecvierCallBack recvierCallBack) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "riu_manager");
        map.put("command", "query");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("riu_name", type);
        map.put("riu_group_by", gruopby);
        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object object) {
                JSONObject parse = JSON.parseObject(object.toString());
                JSONArray jsonArray = parse.getJSONArray("rius");
                listRiu = (ArrayList<RiuQueryEntity>) JSON.parseArray(jsonArray.toJSONString(), RiuQueryEntity.class);

                ReturnValue returnData = new ReturnValue();
                returnData.recvierCallBack = recvierCallBack;
                // The same list instance is stored in listRiu and handed to the callback.
                returnData.result = listRiu;
                Message msg = mHandler.obtainMessage();
                msg.obj = returnData;
                msg.what = GlobalConstant.RIU_SUCCESS;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errcode, Object arg1) {

                ReturnValue returnData = new ReturnValue();
                returnData.recvierCallBack = recvierCallBack;
                returnData.result = arg1;
                returnData.msg = errcode;
                Message msg = mHandler.obtainMessage();
                msg.obj = returnData;
                msg.what = GlobalConstant.RCV_FAILURE;
                mHandler.sendMessage(msg);
            }
        }, false);
    }

    /**
     * The reply is not parsed: whatever object DeviceControlUtils reports is forwarded as the
     * result.
     */
    public void Add_RiuDevice(String riu_class_type, String brand_logo, String riu_name,
                              String riu_addr, String riu_mac, String riu_net_addr, String host_mac, String riu_communication, final RecvierCallBack recvierCallBack) {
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

        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object object) {
                ReturnValue returnData = new ReturnValue();
                returnData.recvierCallBack = recvierCallBack;
                returnData.result = object;
                Message msg = mHandler.obtainMessage();
                msg.obj = returnData;
                msg.what = GlobalConstant.RIU_SUCCESS;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errcode, Object arg1) {
                ReturnValue returnData = new ReturnValue();
                returnData.recvierCallBack = recvierCallBack;
                returnData.result = arg1;
                returnData.msg = errcode;
                Message msg = mHandler.obtainMessage();
                msg.obj = returnData;
                msg.what = GlobalConstant.RCV_FAILURE;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * The password goes in the map next to the name. A success forwards the server object
     * unchanged.
     */
    public void Delete_RiuDevice(final String riu_name, String password, final RecvierCallBack recvierCallBack) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "riu_manager");
        map.put("command", "delete");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("riu_name", riu_name);
        map.put("password", password);
        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object object) {
                ReturnValue returnData = new ReturnValue();
                returnData.recvierCallBack = recvierCallBack;
                returnData.result = object;
                Message msg = mHandler.obtainMessage();
                msg.obj = returnData;
                msg.what = GlobalConstant.RIU_SUCCESS;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errcode, Object arg1) {
                ReturnValue returnData = new ReturnValue();
                returnData.recvierCallBack = recvierCallBack;
                returnData.result = arg1;
                returnData.msg = errcode;
                Message msg = mHandler.obtainMessage();
                msg.obj = returnData;
                msg.what = GlobalConstant.RCV_FAILURE;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Carries both the old and the new name with the new field values. Success and failure are
     * relayed unchanged through mHandler.
     */
    public void Modify_RiuDevice(final String old_riu_name, final String riu_name, String riu_addr, String riu_mac,
                                 String riu_net_addr, String host_mac, String riu_communication, final RecvierCallBack recvierCallBack) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "riu_manager");
        map.put("command", "modify");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);

        map.put("old_riu_name", old_riu_name);
        map.put("riu_name", riu_name);
        map.put("riu_addr", riu_addr);
        map.put("riu_mac", riu_mac);
        map.put("riu_net_addr", riu_net_addr);
        map.put("host_mac", host_mac);
        map.put("riu_communication", riu_communication);
        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object object) {
                ReturnValue returnData = new ReturnValue();
                returnData.recvierCallBack = recvierCallBack;
                returnData.result = object;
                Message msg = mHandler.obtainMessage();
                msg.obj = returnData;
                msg.what = GlobalConstant.RIU_SUCCESS;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errcode, Object arg1) {
                ReturnValue returnData = new ReturnValue();
                returnData.recvierCallBack = recvierCallBack;
                returnData.result = arg1;
                returnData.msg = errcode;
                Message msg = mHandler.obtainMessage();
                msg.obj = returnData;
                msg.what = GlobalConstant.RCV_FAILURE;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Sends a riu_state_info query whose map has no name or grouping filter. The reply's rius
     * array becomes RiuStateEntity objects.
     */
    public void queryRiuState(final RecvierCallBack callback) {

        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "riu_state_info");
        map.put("command", "query");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object object) {

                JSONObject parse = JSON.parseObject(object.toString());
                JSONArray jsonArray = parse.getJSONArray("rius");
                // listState is replaced on each success, and the same list object is what the
                // callback receives.
                listState = (ArrayList<RiuStateEntity>) JSON.parseArray(jsonArray.toJSONString(), RiuStateEntity.class);

                ReturnValue returnData = new ReturnValue();
                returnData.recvierCallBack = callback;
                returnData.result = listState;
                Message msg = mHandler.obtainMessage();
                msg.obj = returnData;
                msg.what = GlobalConstant.RIU_SUCCESS;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errcode, Object arg1) {
                // On failure listState keeps its previous contents; only the code and payload are
                // posted.
                ReturnValue returnData = new ReturnValue();
                returnData.recvierCallBack = callback;
                returnData.result = arg1;
                returnData.msg = errcode;
                Message msg = mHandler.obtainMessage();
                msg.obj = returnData;
                msg.what = GlobalConstant.RCV_FAILURE;
                mHandler.sendMessage(msg);
            }
        }, false);
    }
}
