/*
 * Sends timer-linkage commands (query, add, modify, delete, start, stop) to the server through one
 * DeviceControlUtils. Each request is a map with msg_type "timer_control_manager", a command name,
 * the sender account and the role "phone". Every server reply, success or failure, is wrapped in a
 * ReturnValue together with the caller's RecvierCallBack and posted to mHandler, so the caller's
 * callback runs on the thread whose Looper that Handler was bound to. Only query parses the reply;
 * the other commands pass the raw server result through unchanged. The handler forwards a success
 * only when its result is non-null.
 */
package com.syrora.jiatianxia.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.TimingLinkageEntity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 定时联动操作类
 *
 */
public class TimingLinkageUtils {
    /**
     * 定时联动 列表
     */
    private ArrayList<TimingLinkageEntity> timingList = null;

    /**
     * 设备操作类
     */
    private DeviceControlUtils controlUtils = null;

    /**
     * mHandler is a field initializer, so it is created during construction, before this body
     * runs. The no-argument Handler constructor binds to the constructing thread's Looper and
     * throws if that thread has none, so build this object on a Looper thread such as the main
     * thread.
     */
    public TimingLinkageUtils(Context context) {
        controlUtils = new DeviceControlUtils(context);
        timingList = new ArrayList<>();
    }

    /**
     * 获取定时联动列表
     *
     * @param timer_control_id 联动控制ID 0则只获取家庭的所有定时 id>0获取家庭对应设备的定时
     * @param iCallback        回调接口
     */
    public void queryTimerLinkage(int timer_control_id, final RecvierCallBack iCallback, boolean isShow) {
        // Only query passes isShow on to sendDataToServer; the other five commands call the
        // two-argument overload.
        HashMap<String, Object> objHashMap = new HashMap<String, Object>();
        objHashMap.put("msg_type", "timer_control_manager");
        objHashMap.put("command", "query");
        objHashMap.put("from_account", XHCApplication.FROM_ACCOUNT);
        objHashMap.put("from_role", "phone");
        objHashMap.put("timer_control_id", timer_control_id);
        // The anonymous callback sees iCallback because it is final. The callback is only handed
        // on to mHandler and is never called directly here.
        controlUtils.sendDataToServer(objHashMap, new RecvierCallBack() {
            @Override
            public void onSuccess(Object serverResult) {
                // The reply is read from serverResult.toString() with fastjson, not from a typed
                // object, so any object whose string form is the JSON reply works.
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(serverResult.toString());
                JSONArray jsonArray = jsonObject.getJSONArray("controls");
                // timingList is replaced, not appended to. After a query such as
                // {"controls":[{...},{...}]} it holds just those two entities, and an earlier
                // query's list is dropped.
                timingList = (ArrayList<TimingLinkageEntity>) JSON.parseArray(jsonArray.toJSONString(), TimingLinkageEntity.class);
                // ReturnValue carries the caller's callback and the result across the hop to the
                // handler thread. msg stays unset on success, and handleMessage only reads it on
                // failure.
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = iCallback;
                // The list itself is handed to the caller, and the same instance stays in
                // timingList.
                returnValue.result = timingList;
                // obtainMessage takes a Message from the shared pool and sets its target to
                // mHandler, so sendMessage below delivers it to handleMessage.
                Message msg = mHandler.obtainMessage();
                // TIMINGLINKAGE_SUCCESS is the what value handleMessage routes to onSuccess. Both codes must stay
                // in step with the switch below.
                msg.what = GlobalConstant.TIMINGLINKAGE_SUCCESS;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                // Failure forwards errormsg and data as they came from sendDataToServer, even when
                // either is null.
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = iCallback;
                returnValue.msg = errormsg;
                returnValue.result = data;
                Message msg = mHandler.obtainMessage();
                // RCV_FAILURE is the what value handleMessage routes to onFailure. The error text and
                // data are both forwarded.
                msg.what = GlobalConstant.RCV_FAILURE;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        }, isShow);
    }

    /**
     * 增加定时联动控制
     *
     * @param timer_control_name 联动控制名称
     * @param timer_state        联动控制状态：0禁用1启用
     * @param timer_inter        联动时间间隔：单位是分钟
     * @param action_times       联动动作执行次数：0只执行一次，1循环执行（依赖于时间间隔大于0才有意义）
     * @param timer_week         年转化成二进制：如3则是二进制的00000011，表示周一和周二这条定时会执行
     * @param timer_time_exe     联动执行时间点：1410表示14:10执行，此时timer_inter必须为0
     * @param timer_control_type 联动触发条件：目前按按键触发或者定时触发，timer_type类型可以取值“key_onchange”、“interval_time”
     * @param object_id          联动执行目标ID：timer_control表中联动触发条件ID
     * @param func_command       联动执行动作指令：object_id对应的设备动作
     * @param func_value         联动执行参数值：详情请参考协议中章节中描述
     *                           Callback output 回调处理
     */
    public void addTimingLinkage(String timer_control_name, int timer_state, int timer_inter, int action_times,
                                 int timer_week, int timer_time_exe, String timer_control_type, int object_id,
                                 String func_command, JSONObject func_value, final RecvierCallBack recvierCallBack
    ) {
        // The key order in the map does not matter, since HashMap keeps no order. The argument
        // order does: here action_times comes before timer_week, while modifyTimingLinkage takes
        // it after timer_time_exe, so positional calls must be checked against each signature.
        HashMap<String, Object> objHashMap = new HashMap<String, Object>();
        objHashMap.put("msg_type", "timer_control_manager");
        objHashMap.put("command", "add");
        objHashMap.put("from_account", XHCApplication.FROM_ACCOUNT);
        objHashMap.put("from_role", "phone");
        objHashMap.put("timer_control_name", timer_control_name);
        objHashMap.put("timer_state", timer_state);
        objHashMap.put("timer_inter", timer_inter);
        objHashMap.put("action_times", action_times);
        objHashMap.put("timer_week", timer_week);
        // timer_time_exe is an int of the form hour*100+minute, so 09:30 is sent as 930 with no
        // leading zero.
        objHashMap.put("timer_time_exe", timer_time_exe);
        objHashMap.put("timer_control_type", timer_control_type);
        objHashMap.put("object_id", object_id);
        objHashMap.put("func_command", func_command);
        // func_value goes into the map as an org.json JSONObject, while the query path parses
        // replies with fastjson; the two libraries are separate types.
        objHashMap.put("func_value", func_value);
        // The server result is passed through without parsing, so the caller decides how to read
        // it.
        controlUtils.sendDataToServer(objHashMap, new RecvierCallBack() {
            @Override
            public void onSuccess(Object result) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                // If the server result is null, handleMessage drops the message, and the caller
                // gets neither onSuccess nor onFailure.
                returnValue.result = result;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.TIMINGLINKAGE_SUCCESS;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                // The failure path has the same shape as in queryTimerLinkage: the caller's
                // callback, the error text and any extra data go to the handler under RCV_FAILURE.
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.msg = errormsg;
                returnValue.result = data;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.RCV_FAILURE;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 修改定时联动控制
     *
     * @param timer_control_id   联动控制ID
     * @param timer_control_name 联动控制名称
     * @param timer_state        联动控制状态：0禁用1启用
     * @param timer_inter        联动时间间隔：单位是分钟
     * @param timer_week         年转化成二进制：如3则是二进制的00000011，表示周一和周二这条定时会执行
     * @param timer_time_exe     联动执行时间点：1410表示14:10执行，此时timer_inter必须为0
     * @param action_times       联动动作执行次数：0只执行一次，1循环执行（依赖于时间间隔大于0才有意义）
     * @param timer_control_type 联动触发条件：目前按按键触发或者定时触发，timer_type类型可以取值“key_onchange”、“interval_time”
     * @param object_id          联动执行目标ID：timer_control表中联动触发条件ID
     * @param func_command       联动执行动作指令：object_id对应的设备动作
     * @param func_value         联动执行参数值：详情请参考协议中章节中描述
     *                           Callback output 回调处理
     */
    public void modifyTimingLinkage(int timer_control_id, String timer_control_name, int timer_state, int timer_inter,
                                    int timer_week, int timer_time_exe, int action_times, String timer_control_type, int object_id, String func_command
            , JSONObject func_value, final RecvierCallBack recvierCallBack) {
        // Modify sends the same fields as add plus timer_control_id, which picks the record to
        // change. action_times follows timer_time_exe in this signature.
        HashMap<String, Object> objHashMap = new HashMap<String, Object>();
        objHashMap.put("msg_type", "timer_control_manager");
        objHashMap.put("command", "modify");
        objHashMap.put("from_account", XHCApplication.FROM_ACCOUNT);
        objHashMap.put("from_role", "phone");
        objHashMap.put("timer_control_id", timer_control_id);
        objHashMap.put("timer_control_name", timer_control_name);
        objHashMap.put("timer_state", timer_state);
        objHashMap.put("timer_inter", timer_inter);
        objHashMap.put("timer_week", timer_week);
        objHashMap.put("timer_time_exe", timer_time_exe);
        objHashMap.put("action_times", action_times);
        objHashMap.put("timer_control_type", timer_control_type);
        objHashMap.put("object_id", object_id);
        objHashMap.put("func_command", func_command);
        objHashMap.put("func_value", func_value);
        // Replies go through the same TIMINGLINKAGE_SUCCESS / RCV_FAILURE routing as every other
        // command in this class, so the callback runs on the handler's thread.
        controlUtils.sendDataToServer(objHashMap, new RecvierCallBack() {
            @Override
            public void onSuccess(Object result) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = result;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.TIMINGLINKAGE_SUCCESS;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.msg = errormsg;
                returnValue.result = data;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.RCV_FAILURE;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 删除定时联动控制
     *
     * @param timer_control_id 联动控制ID
     *                         Callback output 回调处理
     */
    public void deleteTimingLinkage(int timer_control_id, final RecvierCallBack recvierCallBack) {
        // Delete, start and stop each send only timer_control_id besides the common header fields,
        // and differ only in the command string.
        HashMap<String, Object> objHashMap = new HashMap<String, Object>();
        objHashMap.put("msg_type", "timer_control_manager");
        objHashMap.put("command", "delete");
        objHashMap.put("from_account", XHCApplication.FROM_ACCOUNT);
        objHashMap.put("from_role", "phone");
        objHashMap.put("timer_control_id", timer_control_id);
        controlUtils.sendDataToServer(objHashMap, new RecvierCallBack() {
            @Override
            public void onSuccess(Object result) {
                // A null result here also suppresses the caller's onSuccess, so a delete that the
                // server confirms with an empty body gives no feedback.
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = result;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.TIMINGLINKAGE_SUCCESS;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.msg = errormsg;
                returnValue.result = data;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.RCV_FAILURE;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 启动定时联动控制
     *
     * @param timer_control_id 联动控制ID
     *                         Callback output 回调处理
     */
    public void startTimingLinkage(int timer_control_id, final RecvierCallBack recvierCallBack) {
        // The start command switches a timer by id. Compare the state values in the add/modify
        // docs, where timer_state 1 means enabled.
        HashMap<String, Object> objHashMap = new HashMap<String, Object>();
        objHashMap.put("msg_type", "timer_control_manager");
        objHashMap.put("command", "start");
        objHashMap.put("from_account", XHCApplication.FROM_ACCOUNT);
        objHashMap.put("from_role", "phone");
        objHashMap.put("timer_control_id", timer_control_id);
        controlUtils.sendDataToServer(objHashMap, new RecvierCallBack() {
            @Override
            public void onSuccess(Object result) {
                // Start uses the same success wrapper as the other commands; the server result
                // goes to the caller unparsed.
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = result;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.TIMINGLINKAGE_SUCCESS;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.msg = errormsg;
                returnValue.result = data;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.RCV_FAILURE;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 禁用定时联动控制
     *
     * @param timer_control_id 联动控制ID
     *                         Callback output 回调处理
     */
    public void stopTimingLinkage(int timer_control_id, final RecvierCallBack recvierCallBack) {
        // The stop command is the counterpart of startTimingLinkage and uses the same request
        // shape and reply routing.
        HashMap<String, Object> objHashMap = new HashMap<String, Object>();
        objHashMap.put("msg_type", "timer_control_manager");
        objHashMap.put("command", "stop");
        objHashMap.put("from_account", XHCApplication.FROM_ACCOUNT);
        objHashMap.put("from_role", "phone");
        objHashMap.put("timer_control_id", timer_control_id);
        controlUtils.sendDataToServer(objHashMap, new RecvierCallBack() {
            @Override
            public void onSuccess(Object result) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = result;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.TIMINGLINKAGE_SUCCESS;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                // Failure is always forwarded, so the caller's onFailure runs even when errormsg
                // and data are both null.
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.msg = errormsg;
                returnValue.result = data;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.RCV_FAILURE;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        });

    }


    /**
     * 响应回调
     */
    private Handler mHandler = new Handler() {

        // This runs on the Looper thread the Handler was built on. It is the single place where
        // the caller callbacks collected from all six commands are invoked.
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case GlobalConstant.TIMINGLINKAGE_SUCCESS: {
                    // The cast is safe only because every message sent to mHandler in this class
                    // carries a ReturnValue in obj.
                    ReturnValue returnValue = (ReturnValue) msg.obj;
                    RecvierCallBack resive = returnValue.recvierCallBack;
                    // A null result is skipped silently, so for the success code a caller is
                    // notified only when the server returned something.
                    if (null != returnValue.result) {
                        resive.onSuccess(returnValue.result);
                    }
                }
                // This break ends case TIMINGLINKAGE_SUCCESS after its braced block, so it does not fall through
                // into the failure branch.
                break;
                case GlobalConstant.RCV_FAILURE:
                    ReturnValue returnValue = (ReturnValue) msg.obj;
                    // recvierCallBack is read without a null check, so every command must be
                    // called with a non-null callback.
                    returnValue.recvierCallBack.onFailure(returnValue.msg, returnValue.result);
                    break;
                // Any other what value is ignored; nothing else in this class posts to mHandler.
                default:
                    break;
            }
        }

    };


}
