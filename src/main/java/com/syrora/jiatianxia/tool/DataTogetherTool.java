/*
 * Builds the request maps for infrared device management that DeviceControlUtils.sendDataToServer
 * sends. Every builder returns a new HashMap with msg_type "ir_manager", from_role "phone", the
 * account read from XHCApplication.FROM_ACCOUNT at call time, dev_id, brand "syrora_ir" and its
 * own command string, plus any extra arguments. The command value matters on the way back too: the
 * DeviceControlUtils listeners compare a reply's msg_type and command with these entries to decide
 * which request the reply answers. No state is kept between calls, so the builders can be called
 * in any order.
 */
package com.syrora.jiatianxia.tool;

import com.syrora.jiatianxia.config.XHCApplication;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataTogetherTool {

    // 添加红外遥控
    public static HashMap<String, Object> irTelecontrollerId( int devId) {
        // Registering a new remote needs only the device id, so dev_additional and remote_id are
        // left out of this map.
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("msg_type", "ir_manager");
        data.put("from_role", "phone");
        data.put("from_account", XHCApplication.FROM_ACCOUNT);
        data.put("dev_id", devId);
        data.put("command", "add_remote");
        data.put("brand", "syrora_ir");
        return data;
    }

    // 红外遥控器学习按键
    public static HashMap<String, Object> irLearnKeyWithWaitting( int devId,String devAdditional,int remoteId) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("msg_type", "ir_manager");
        data.put("from_account", XHCApplication.FROM_ACCOUNT);
        data.put("command", "study");
        data.put("from_role", "phone");
        data.put("dev_id", devId);
        data.put("brand", "syrora_ir");
        // devAdditional is copied as given; HashMap accepts null, so a null argument becomes a
        // null entry rather than a missing one.
        data.put("dev_additional", devAdditional);
        data.put("remote_id", remoteId);
        return data;
    }

    // 学习完成按钮
    public static HashMap<String, Object> irLearnkeyWithTest( int devId,String devAdditional,int keyId,String formatString) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("msg_type", "ir_manager");
        data.put("from_account", XHCApplication.FROM_ACCOUNT);
        data.put("command", "test");
        data.put("from_role", "phone");
        data.put("dev_id", devId);
        data.put("brand", "syrora_ir");
        data.put("dev_additional", devAdditional);
        // formatString and keyId are the only per-key inputs; keyId is stored under remote_id, and
        // this builder writes no key_id entry.
        data.put("format_string",formatString);
        data.put("remote_id",keyId);
        return data;
    }

    // 保持按键学习进度数据
    public static HashMap<String, Object> irLearnKeyWithKeep( int devId,String devAdditional,int remoteId,int keyId) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("msg_type", "ir_manager");
        // Of these builders, only save_code carries a top-level key_id entry next to remote_id.
        data.put("command", "save_code");
        data.put("from_account", XHCApplication.FROM_ACCOUNT);
        data.put("from_role", "phone");
        data.put("dev_id", devId);
        data.put("brand", "syrora_ir");
        data.put("dev_additional", devAdditional);
        data.put("remote_id", remoteId);
        data.put("key_id",keyId);
        return data;
    }

    // 删除已学的红外遥控器按键
    public static HashMap<String, Object> irLearnKeyWithDel( int devId,String devAdditional,int remoteId,int[] keys_id) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("msg_type", "ir_manager");
        data.put("from_account", XHCApplication.FROM_ACCOUNT);
        data.put("command", "delete_custom_code");
        data.put("from_role", "phone");
        data.put("dev_id", devId);
        data.put("brand", "syrora_ir");
        data.put("dev_additional", devAdditional);
        data.put("remote_id", remoteId);
        // Each id becomes its own object, so keys_id {3, 7} yields [{"key_id":3},{"key_id":7}]; an
        // empty array yields [] and a null array throws before the map is returned.
        JSONArray keyArray = new JSONArray();
        for (int i = 0; i < keys_id.length; i++) {
            try {
                JSONObject job = new JSONObject();
                job.put("key_id", keys_id[i]);
                keyArray.put(job);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The JSONArray object itself, not a string form of it, is stored as the map value.
        data.put("keys_id",keyArray);
        return data;
    }
    // 控制单片机
    public static HashMap<String, Object> irControl( int devId,String devAdditional,String value) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("msg_type", "ir_manager");
        data.put("from_account", XHCApplication.FROM_ACCOUNT);
        data.put("command", "control");
        data.put("from_role", "phone");
        data.put("dev_id", devId);
        data.put("brand", "syrora_ir");
        data.put("dev_additional", devAdditional);
        // func_command is fixed to on/off here; the caller's value supplies the state in
        // func_value.
        data.put("func_command", "on/off");
        data.put("func_value", value);
        return data;
    }

    // 通过遥控器控制红外
    public static HashMap<String, Object> irTelecontrollerControl( int devId,String devAdditional,String value,int remoteType,String mkeyfile,int remoteId) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("msg_type", "ir_manager");
        data.put("from_account", XHCApplication.FROM_ACCOUNT);
        data.put("command", "remote_control");
        data.put("from_role", "phone");
        data.put("dev_id", devId);
        data.put("brand", "syrora_ir");
        data.put("dev_additional", devAdditional);
        // remote_control uses func_command ir_transport and adds remote_type, m_keyfile and
        // remote_id on top of the control fields.
        data.put("func_command", "ir_transport");
        data.put("func_value", value);
        data.put("remote_type",remoteType);
        data.put("m_keyfile",mkeyfile);
        data.put("remote_id",remoteId );
        return data;
    }

    // 红外 温湿度传感器设备状态查询
    public static HashMap<String, Object> irDevQueryWithState( int devId,String devAdditional) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("msg_type", "ir_manager");
        data.put("from_role", "phone");
        data.put("from_account", XHCApplication.FROM_ACCOUNT);
        data.put("dev_id", devId);
        // query_sensor takes no arguments beyond the device identifiers.
        data.put("command", "query_sensor");
        data.put("brand", "syrora_ir");
        data.put("dev_additional", devAdditional);
        return data;
    }

    // 红外 配置设备通道
    public static HashMap<String, Object> irDevLink( int devId,int channel,String devAdditional) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("msg_type", "ir_manager");
        data.put("from_role", "phone");
        data.put("from_account", XHCApplication.FROM_ACCOUNT);
        data.put("dev_id", devId);
        // The channel argument is sent as match_method, next to the command string "math" exactly
        // as written.
        data.put("command", "math");
        data.put("brand", "syrora_ir");
        data.put("match_method", channel);
        data.put("dev_additional", devAdditional);
        return data;
    }
}
