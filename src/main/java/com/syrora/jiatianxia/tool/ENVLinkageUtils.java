/*
 * Manages environment_control_manager rules for the current account: query, add, modify, delete,
 * start and stop, each sent through a shared DeviceControlUtils. Each method fills a map with
 * msg_type, command, from_account and from_role plus its own fields, and passes sendDataToServer
 * an inner callback. That callback wraps the caller's RecvierCallBack with the reply or error in a
 * ReturnValue and posts it to mHandler, which calls onSuccess or onFailure on the thread that
 * built this object. Only queryEnvLinkage parses the reply, into a list kept in envList; the other
 * commands pass the raw reply through.
 */
package com.syrora.jiatianxia.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.EnvLinkageEntity;
import com.syrora.jiatianxia.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 描述:环境联动工具类
 */

public class ENVLinkageUtils {

    /**
     * Replaced by each successful query; the list handed to the caller is this same object, so
     * later queries do not change a list already delivered.
     */
    private ArrayList<EnvLinkageEntity> envList = null;
    private DeviceControlUtils controlUtils = null;

    public ENVLinkageUtils(Context mContext) {
        // Each instance owns its own DeviceControlUtils, built from the constructor's Context.
        controlUtils = new DeviceControlUtils(mContext);
        envList = new ArrayList<>();
    }

    /**
     * 查询环境检测联动
     *
     * @param envControlId 环境控制id
     */
    public void queryEnvLinkage(int envControlId, final RecvierCallBack recvierCallBack, boolean isShow) {
        // This is the only method here that forwards a caller-chosen flag as sendDataToServer's
        // third argument; add, modify, delete, start and stop call the two-argument form.
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "environment_control_manager");
        map.put("command", "query");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("from_role", "phone");
        // Whatever id is sent, the reply is read as a controls array, so a successful query always
        // delivers a list, even when it holds one rule.
        map.put("envir_control_id", envControlId);

        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object result) {
                // Fully qualified because the imported JSONObject is org.json's, used for the
                // func_value parameters of add and modify.
                com.alibaba.fastjson.JSONObject temp = JSON.parseObject(result.toString());
                JSONArray data = temp.getJSONArray("controls");
                // The cast needs fastjson's parsed list to be an ArrayList; the parsed list both
                // replaces envList and becomes the success result.
                envList = (ArrayList<EnvLinkageEntity>) JSON.parseArray(data.toJSONString(), EnvLinkageEntity.class);

                ReturnValue value = new ReturnValue();
                value.recvierCallBack = recvierCallBack;
                value.result = envList;

                Message message = mHandler.obtainMessage();
                // ENVYLINKAGE_SUCCESS is this class's success code, not the DEVICES_SUCCESS used by DoubleManageUtils.
                // This mHandler ignores every code except ENVYLINKAGE_SUCCESS and RCV_FAILURE.
                message.what = GlobalConstant.ENVYLINKAGE_SUCCESS;
                message.obj = value;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String error, Object result) {
                // The failure path keeps the error text and any result; mHandler forwards both to
                // onFailure even when either is null.
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = recvierCallBack;
                value.msg = error;
                value.result = result;

                Message message = mHandler.obtainMessage();
                message.what = GlobalConstant.RCV_FAILURE;
                message.obj = value;
                mHandler.sendMessage(message);
            }
        }, isShow);
    }

    /**
     * 添加环境闭环控制
     *
     * @param envControlName 环境控制名称
     * @param envState       环境控制状态
     * @param envCondition   环境控制条件
     * @param tempreCOndi    环境温度条件
     * @param tempV          环境温度
     * @param humichCondi    环境湿度条件
     * @param humidV         环境湿度
     * @param pmCondi        pm2.5条件
     * @param pmV            pm2.5的值
     * @param aqiCondi       AQI条件
     * @param aqiV           Aqi的值
     * @param amcCondi       甲醛条件
     * @param amcV           甲醛的值
     * @param co2Condi       CO2条件
     * @param co2V           CO2的值
     * @param controlType    执行环境控制类型
     * @param objectID       执行对象id
     * @param command        功能命令
     * @param value          功能值
     * @param envDevId       环境设备ID
     */
    public void addEnvLinkage(String envControlName, int envState, String envCondition, String tempreCOndi,
                              int tempV, String humichCondi, int humidV, String pmCondi, int pmV,
                              String aqiCondi, int aqiV, String amcCondi, int amcV,
                              String co2Condi, int co2V, String controlType, int objectID, String command, JSONObject value, int envDevId,
                              final RecvierCallBack recvierCallBack) {
        // Each of the six measures (tempr/temper, humidity, pm, airq, methanal, co2) gets a
        // conditions string key and an int value key; the key names differ from the parameter
        // names, e.g. tempreCOndi goes to envir_tempr_conditions and tempV to envir_temper_value.
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "environment_control_manager");
        map.put("command", "add");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("from_role", "phone");
        map.put("envir_control_name", envControlName);
        // envState and envCondition are stored under envir_state and envir_conditions as given,
        // with no checking here.
        map.put("envir_state", envState);
        map.put("envir_conditions", envCondition);
        map.put("envir_tempr_conditions", tempreCOndi);
        map.put("envir_temper_value", tempV);
        map.put("envir_humidity_conditions", humichCondi);
        map.put("envir_humidity_value", humidV);
        map.put("envir_pm_conditions", pmCondi);
        map.put("envir_pm_value", pmV);
        map.put("envir_airq_conditions", aqiCondi);
        map.put("envir_airq_value", aqiV);
        map.put("envir_methanal_conditions", amcCondi);
        map.put("envir_methanal_value", amcV);
        map.put("envir_co2_conditions", co2Condi);
        map.put("envir_co2_value", co2V);
        // controlType, objectID, command and value describe what is run when the rule fires;
        // command is sent as func_command and value as func_value.
        map.put("envir_control_type", controlType);
        map.put("envir_object_id", objectID);
        map.put("func_command", command);
        // value is an org.json JSONObject put into the map as the object itself; how it is turned
        // into the request depends on sendDataToServer.
        map.put("func_value", value);
        // envDevId goes out as envir_dev_id alongside the thresholds.
        map.put("envir_dev_id",envDevId);

        // No flag argument here; the two-argument sendDataToServer is used.
        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object result) {
                // The raw reply is the result; mHandler passes it to onSuccess only when it is
                // non-null.
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = recvierCallBack;
                value.result = result;

                Message message = mHandler.obtainMessage();
                message.what = GlobalConstant.ENVYLINKAGE_SUCCESS;
                message.obj = value;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String error, Object result) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = recvierCallBack;
                value.msg = error;
                value.result = result;

                Message message = mHandler.obtainMessage();
                message.what = GlobalConstant.RCV_FAILURE;
                message.obj = value;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * 修改环境闭环控制
     *
     * @param control_id                 环境闭环控制id
     * @param env_contol_name            环境控制名称
     * @param env_state                  环境控制状态
     * @param env_conditions             环境控制条件
     * @param envir_tempr_conditions     温度条件
     * @param envir_temper_value         温度值
     * @param envir_humidity_conditions  湿度条件
     * @param envir_humidity_value       湿度值
     * @param envir_pm_conditions        pm条件
     * @param envir_pm_value             pm值
     * @param envir_airq_conditions      aqi条件
     * @param envir_airq_value           aqi值
     * @param envir_methanal_conditions  甲醛条件
     * @param envir_methanal_value       甲醛值
     * @param envir_co2_conditions       co2条件
     * @param envir_co2_value            co2值
     * @param envir_control_type         执行环境控制类型
     * @param envir_object_id            执行对象id
     * @param command                    功能命令
     * @param value                      功能值
     * @param envDevId                   环境设备ID
     */
    public void modityEnvLinkage(int control_id, String env_contol_name, int env_state, String env_conditions,
                                 String envir_tempr_conditions, int envir_temper_value,
                                 String envir_humidity_conditions, int envir_humidity_value,
                                 String envir_pm_conditions, int envir_pm_value,
                                 String envir_airq_conditions, int envir_airq_value,
                                 String envir_methanal_conditions, int envir_methanal_value,
                                 String envir_co2_conditions, int envir_co2_value,
                                 String envir_control_type, int envir_object_id, String command, JSONObject value,int envDevId,
                                 final RecvierCallBack recvierCallBack) {
        // Same keys and value mapping as addEnvLinkage plus envir_control_id, which picks the rule
        // to change; the raw HashMap takes the mixed value types without casts.
        HashMap map = new HashMap();
        map.put("msg_type", "environment_control_manager");
        map.put("command", "modify");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("from_role", "phone");
        map.put("envir_control_id", control_id);
        map.put("envir_control_name", env_contol_name);
        map.put("envir_state", env_state);
        map.put("envir_conditions", env_conditions);
        map.put("envir_tempr_conditions", envir_tempr_conditions);
        map.put("envir_temper_value", envir_temper_value);
        map.put("envir_humidity_conditions", envir_humidity_conditions);
        map.put("envir_humidity_value", envir_humidity_value);
        map.put("envir_pm_conditions", envir_pm_conditions);
        map.put("envir_pm_value", envir_pm_value);
        map.put("envir_airq_conditions", envir_airq_conditions);
        map.put("envir_airq_value", envir_airq_value);
        map.put("envir_methanal_conditions", envir_methanal_conditions);
        map.put("envir_methanal_value", envir_methanal_value);
        map.put("envir_co2_conditions", envir_co2_conditions);
        map.put("envir_co2_value", envir_co2_value);
        map.put("envir_control_type", envir_control_type);
        map.put("envir_object_id", envir_object_id);
        map.put("func_command", command);
        map.put("func_value", value);
        map.put("envir_dev_id",envDevId);

        // The whole request map, func_value included, is logged before sending.
        LogUtil.f("modityEnvLinkage:" + map.toString());

        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object result) {
                // As with add, the raw reply is the success result and nothing is parsed.
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = recvierCallBack;
                value.result = result;

                Message message = mHandler.obtainMessage();
                message.what = GlobalConstant.ENVYLINKAGE_SUCCESS;
                message.obj = value;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String error, Object result) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = recvierCallBack;
                value.msg = error;
                value.result = result;

                Message message = mHandler.obtainMessage();
                message.what = GlobalConstant.RCV_FAILURE;
                message.obj = value;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * 删除环境闭环控制
     *
     * @param envControlId 环境控制id
     */
    public void deleteEnvLinkage(int envControlId, final RecvierCallBack recvierCallBack) {
        // delete, start and stop send only envir_control_id besides the common keys and differ
        // only in command.
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "environment_control_manager");
        map.put("command", "delete");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("from_role", "phone");
        map.put("envir_control_id", envControlId);

        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object result) {

                // The delete reply is passed on unparsed; envList is not updated, so a fresh query
                // is needed to see the removal.
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = recvierCallBack;
                value.result = result;

                Message message = mHandler.obtainMessage();
                message.what = GlobalConstant.ENVYLINKAGE_SUCCESS;
                message.obj = value;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String error, Object result) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = recvierCallBack;
                value.msg = error;
                value.result = result;

                Message message = mHandler.obtainMessage();
                message.what = GlobalConstant.RCV_FAILURE;
                message.obj = value;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * 启动环境闭环控制
     *
     * @param envControlId 环境控制id
     */
    public void startEnvLinkage(int envControlId, final RecvierCallBack recvierCallBack) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "environment_control_manager");
        map.put("command", "start");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("from_role", "phone");
        // The id picks the rule that the start command applies to.
        map.put("envir_control_id", envControlId);

        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object result) {
                // Start and stop report the server's raw reply as the result.
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = recvierCallBack;
                value.result = result;

                Message message = mHandler.obtainMessage();
                message.what = GlobalConstant.ENVYLINKAGE_SUCCESS;
                message.obj = value;
                mHandler.sendMessage(message);

            }

            @Override
            public void onFailure(String error, Object result) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = recvierCallBack;
                value.msg = error;
                value.result = result;

                Message message = mHandler.obtainMessage();
                message.what = GlobalConstant.RCV_FAILURE;
                message.obj = value;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * 停止环境闭环控制
     *
     * @param envControlId 环境控制id
     */
    public void stopEnvLinkage(int envControlId, final RecvierCallBack recvierCallBack) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "environment_control_manager");
        map.put("command", "stop");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("from_role", "phone");
        // The id picks the rule that the stop command applies to.
        map.put("envir_control_id", envControlId);

        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object result) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = recvierCallBack;
                value.result = result;

                Message message = mHandler.obtainMessage();
                message.what = GlobalConstant.ENVYLINKAGE_SUCCESS;
                message.obj = value;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String error, Object result) {
                ReturnValue value = new ReturnValue();
                value.recvierCallBack = recvierCallBack;
                value.msg = error;
                value.result = result;

                Message message = mHandler.obtainMessage();
                message.what = GlobalConstant.RCV_FAILURE;
                message.obj = value;
                mHandler.sendMessage(message);
            }
        });
    }


    /**
     * UI处理类
     */
    private Handler mHandler = new Handler() {
        // Built in a field initializer with no Looper argument, so it binds to the Looper of the
        // constructing thread; every success and failure callback runs there.
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 成功
                case GlobalConstant.ENVYLINKAGE_SUCCESS:
                    ReturnValue returnValue = (ReturnValue) msg.obj;
                    // A null success result ends silently: neither onSuccess nor onFailure is
                    // called.
                    if (returnValue.result != null) {
                        returnValue.recvierCallBack.onSuccess(returnValue.result);
                    }
                    break;
                // 失败
                case GlobalConstant.RCV_FAILURE:
                    ReturnValue returnValueBack = (ReturnValue) msg.obj;
                    // Failure is forwarded whether or not msg or result is null.
                    returnValueBack.recvierCallBack.onFailure(returnValueBack.msg, returnValueBack.result);
                    break;
                default:
                    break;
            }
        }
    };
}
