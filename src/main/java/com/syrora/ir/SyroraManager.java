/*
 * Holds IR settings in a lazily created singleton and builds the command maps sent through
 * XhcSendData. ir_control copies fields from a JSON descriptor string into a remote_control
 * message and keeps any server_ip it finds for later calls. sendDataToServer adds the sender
 * fields and sends. getKeyFunValue and getAirFunValue build the func_value JSON for a plain key or
 * for an air conditioner state change, and airCondictionsFuncValue keeps the last state string for
 * each device id. getActionText turns such a func_value back into a display label. getFileUrl
 * builds the download address of a remote's code file.
 */
package com.syrora.ir;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import xhc.smarthome.opensdk.communication.XhcSendData;
import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;

public class SyroraManager {

    private static SyroraManager instance;

    private String xmpp_username;
    private String server_ip;
    private String ir_style;

    private String roomName;

    /**
     * Synchronized so that two threads calling at once on first use still get one instance.
     */
    public static synchronized SyroraManager getInstance() {
        if (instance == null) {
            instance = new SyroraManager();
        }

        return instance;
    }

    public String getXmpp_username() {
        return xmpp_username;
    }

    public void setXmpp_username(String xmpp_username) {
        this.xmpp_username = xmpp_username;
    }

    public String getServer_ip() {
        return server_ip;
    }

    public void setServer_ip(String server_ip) {
        this.server_ip = server_ip;
    }

    public String getIr_style() {
        return ir_style;
    }

    public void setIr_style(String ir_style) {
        this.ir_style = ir_style;
    }

    /**
     * The caller's map is modified: from_account and from_role are written into it, replacing any
     * values already under those keys, and from_role is always "phone".
     */
    public void sendDataToServer(HashMap<String, Object> content,
                                 XhcGetDataBackListener dataBackListener) {
        // 调用通用发送数据接口
        content.put("from_account", XHCApplication.FROM_ACCOUNT);
        content.put("from_role", "phone");
        XhcSendData.sendMessage(content, dataBackListener);
    }

    /**
     * For remoteId 12 and fileId "abc", the path parameter is "12/codes/abc.txt". The server is the
     * system property jiatianxia.ir.server (host:port), by default the code's address.
     */
    public String getFileUrl(int remoteId, String fileId) {
        String url = "http://" + System.getProperty("jiatianxia.ir.server", "203.0.113.5:8084")
                + "/update/ir/download?path=" + remoteId + "/codes/" + fileId + ".txt";
        return url;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    /**
     * Eight device-style names, kept in a fixed order.
     */
    public String[] ir_style_name = new String[]{"aircondition", "tv", "stb",
            "dvd", "fan", "air_cleaner", "iptv", "project"};

    /**
     * remoteId is JSON text, not a number. If it is not valid JSON, the JSONException is caught
     * and printed and nothing is sent.
     */
    public void ir_control(int devId, String remoteId,
                           JSONObject funcValue, XhcGetDataBackListener dataBackListener) {
        try {
            HashMap<String, Object> content = new HashMap<String, Object>();
            content.put("msg_type", "ir_manager");
            content.put("command", "remote_control");
            content.put("brand", "syrora_ir");
            content.put("dev_id", devId);
            content.put("func_command", "ir_transport");
            content.put("func_value", funcValue);
            // For example, {"remote_type":1,"remote_id":12} adds remote_type 1 and remote_id 12 to
            // content and also puts remoteid 12 into funcValue. Because content holds that same
            // funcValue object, the added key goes out in the message too.
            JSONObject json = new JSONObject(remoteId);
            if (json.has("remote_type")) {
                content.put("remote_type", json.getInt("remote_type"));
            }
            if (json.has("remote_id")) {
                content.put("remote_id", json.getInt("remote_id"));
                funcValue.put("remoteid", json.getInt("remote_id"));
            }
            if (json.has("m_keyfile")) {
                content.put("m_keyfile", json.getString("m_keyfile"));
            }
            // A server_ip in the descriptor is stored on the singleton, so later calls whose
            // descriptor lacks one reuse the last stored address.
            if (json.has("server_ip")) {
                SyroraManager.getInstance().setServer_ip(
                        json.getString("server_ip"));
            }
            JSONObject additional = new JSONObject();
            additional.put("server_ip", SyroraManager.getInstance()
                    .getServer_ip());
            // dev_additional is sent as a JSON string, not as a nested object.
            content.put("dev_additional", additional.toString());

            sendDataToServer(content, dataBackListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a state with power "on" and every air conditioner field at 0, so only ckey carries
     * the pressed key.
     */
    public JSONObject getKeyFunValue(int key) {
        JSONObject object = new JSONObject();
        try {
            object.put("power", "on");
            object.put("cmode", 0);
            object.put("conoff", 0);
            object.put("ctemp", 0);
            object.put("cwind", 0);
            object.put("cwinddir", 0);
            object.put("ckey", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Keyed by the device id as a decimal string, so device 7 is stored under "7" and a later set
     * for the same id replaces the earlier string.
     */
    private Map<String, String> airCondictionsFuncValue = new HashMap<String, String>();

    public void setAirFuncValueById(int devId, String jsonStr) {
        airCondictionsFuncValue.put(devId + "", jsonStr);
    }

    /**
     * Returns null when nothing has been stored for the id.
     */
    public String getAirFuncValueById(int devId) {
        if (airCondictionsFuncValue.containsKey(devId + "")) {
            return airCondictionsFuncValue.get(devId + "");
        }
        return null;
    }

    /**
     * Changes latestAirFuncValue in place and returns that same object. Only when it is null is a
     * fresh default state built, with ckey already set to keytype.
     */
    public JSONObject getAirFunValue(int keytype, int keyvalue,
                                     JSONObject latestAirFuncValue) {

        JSONObject object = latestAirFuncValue;
        if (object == null) {
            try {
                object = new JSONObject();
                object.put("power", "on");
                object.put("cmode", 0);
                object.put("conoff", 0);
                object.put("ctemp", 0);
                object.put("cwind", 0);
                object.put("cwinddir", 0);
                object.put("ckey", keytype);
            } catch (JSONException e) {
                e.printStackTrace();
                return object;
            }
        }
        // keytype 0 to 4 picks the field to change: conoff, cmode, ctemp, cwind, cwinddir. Each
        // case also sets ckey to keytype. For example, keytype 2 with keyvalue 8 sets ctemp to 8
        // and ckey to 2. Any other keytype returns the object unchanged.
        switch (keytype) {
            // 开关
            case 0:
                try {
                    object.put("ckey", keytype);
                    object.put("conoff", keyvalue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            // 模式
            case 1:
                try {
                    object.put("ckey", keytype);
                    object.put("cmode", keyvalue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            // 温度
            case 2:
                try {
                    object.put("ckey", keytype);
                    object.put("ctemp", keyvalue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            // 风量
            case 3:
                try {
                    object.put("ckey", keytype);
                    object.put("cwind", keyvalue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            // 风向
            case 4:
                try {
                    object.put("ckey", keytype);
                    object.put("cwinddir", keyvalue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
        return object;
    }

    // 获得空调操作码文本。
    public String getActionText(JSONObject funcValue) {
        String actionText = "";
        try {
            int conoff = funcValue.getInt("conoff");
            int cmode = funcValue.getInt("cmode");
            int ctemp = funcValue.getInt("ctemp");
            int ckey = funcValue.getInt("ckey");
            funcValue.getInt("cwind");
            LogUtil.e("chb11=>?", "=ctemp=>" + ctemp);
            // Without remote_id the label comes from the state fields. conoff 1 gives the off
            // label; otherwise cmode 0 to 4 picks the mode label, and any other cmode gives "".
            if (!funcValue.has("remote_id")) {
                if (conoff == 1) {
                    actionText = XHCApplication.getStringResources(R.string.str_air) + ":"
                            + XHCApplication.getStringResources(R.string.closeone);
                } else if (cmode == 0) {

                    // ctemp is an offset from 16 degrees, followed by the Celsius sign U+2103. For
                    // example, ctemp 8 shows 24℃ and ctemp 0 shows 16℃.
                    actionText = XHCApplication.getStringResources(R.string.str_auto) + ":"
                            + (ctemp + 16) + (char) (0x2103);
                } else if (cmode == 1) {
                    actionText = XHCApplication.getStringResources(R.string.str_cold) + ":"
                            + (ctemp + 16) + (char) (0x2103);
                } else if (cmode == 2) {
                    actionText = XHCApplication.getStringResources(R.string.str_dry) + ":"
                            + (ctemp + 16) + (char) (0x2103);
                } else if (cmode == 3) {
                    actionText = XHCApplication.getStringResources(R.string.str_tongfeng) + ":"
                            + (ctemp + 16) + (char) (0x2103);
                } else if (cmode == 4) {
                    actionText = XHCApplication.getStringResources(R.string.str_warm) + ":"
                            + (ctemp + 16) + (char) (0x2103);
                }
            } else {
                // With remote_id the label depends only on ckey, and a ckey not matched below
                // gives "".
                if (ckey == 34) {//off
                    actionText = XHCApplication.getStringResources(R.string.dev_ari_conditioning) + ":" + XHCApplication.getStringResources(R.string.closeone);
                } else if (ckey == 33) {
                    actionText = XHCApplication.getStringResources(R.string.dev_ari_conditioning) + ":" + XHCApplication.getStringResources(R.string.openone);
                } else if (ckey == 44) {//auto
                    actionText = XHCApplication.getStringResources(R.string.str_auto);
                } else if (ckey == 40) {//cold
                    actionText = XHCApplication.getStringResources(R.string.str_cold);
                } else if (ckey == 42) {//dry
                    actionText = XHCApplication.getStringResources(R.string.str_dry);
                } else if (ckey == 35) {//tongfeng
                    actionText = XHCApplication.getStringResources(R.string.str_tongfeng);
                } else if (ckey == 41) {//warm
                    actionText = XHCApplication.getStringResources(R.string.str_warm);
                } else if (ckey == 32) {
                    actionText = XHCApplication.getStringResources(R.string.wind_speed) + ":" + XHCApplication.getStringResources(R.string.str_auto);
                } else if (ckey == 36) {
                    actionText = XHCApplication.getStringResources(R.string.wind_speed) + ":" + XHCApplication.getStringResources(R.string.low);
                } else if (ckey == 37) {
                    actionText = XHCApplication.getStringResources(R.string.wind_speed) + ":" + XHCApplication.getStringResources(R.string.middle);
                } else if (ckey == 38) {
                    actionText = XHCApplication.getStringResources(R.string.wind_speed) + ":" + XHCApplication.getStringResources(R.string.hight);
                } else if(ckey >=45 && ckey <=59){
                    // ckey 45 to 59 maps to cooling at ckey minus 29, so 45 shows 16℃ and 59 shows
                    // 30℃.
                    actionText = XHCApplication.getStringResources(R.string.str_cold)+":"+(ckey -29)+(char)(0x2103);
                } else if(ckey >=60 && ckey <=74){
                    // ckey 60 to 74 maps to heating at ckey minus 44, so 60 shows 16℃ and 74 shows
                    // 30℃.
                    actionText = XHCApplication.getStringResources(R.string.str_warm)+":"+(ckey -44)+(char)(0x2103);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return actionText;
    }
}
