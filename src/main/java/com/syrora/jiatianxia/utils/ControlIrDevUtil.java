/*
 * Sends infrared remote key presses for a device by putting a key id into a fixed command JSON and
 * passing it to DeviceManageUtils.deviceControl2. getAllkey first fetches the remote's key list
 * and sends only when the wanted key id is in it; otherwise it shows the copy_learn_key string.
 * Outcomes of the send itself are only logged.
 */
package com.syrora.jiatianxia.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.view.extendlayout.TipHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * items=>{"conoff":1,"ctemp":26,"cwind":0,"cwindaddr":0,"cmode":0,"ckey":1}
 * 控制传异值工具
 */
public class ControlIrDevUtil {

    /**
     * 控制发送异值
     * @param context
     * @param irDevEntity
     * @param ckey
     */
    public static void sendCMD(final Context context, DevicesInfoEntity irDevEntity,int ckey){
        // Every field except ckey is fixed at 0, so the command carries only which key to press.
        JSONObject json=new JSONObject();
        try {
            json.put("conoff",0);//int型：==1表示开，0表示关
            json.put("cwind",0);//int型：0-非扫风，1-水平，2-垂直，3-水平+垂直
            json.put("ctemp",0);//float型：表示当前设定温度值
            json.put("cwindaddr",0);//int型：表示当前设定风向位置
            json.put("cmode",0);//int型：0-制冷，1-制热，2-送风，3-吸湿
            json.put("ckey",ckey);//int型：表示发送按键的ｉｄ
            } catch (Exception e) {
            e.printStackTrace();
        }
        // The vibration happens only when both the room and device names are set. In that case
        // context must be an Activity, since it is cast.
        if (!StringUtil.isEmpty(irDevEntity.getRoom_name()) && !StringUtil.isEmpty(irDevEntity.getDev_name())) {
            TipHelper.Vibrate((Activity) context,100);
        }

        Log.d("chb11=>","sendCMD"+json);
        DeviceManageUtils deviceManageUtils = new DeviceManageUtils(context);
        // The callbacks only log, so callers of sendCMD get no success or failure signal.
        deviceManageUtils.deviceControl2(irDevEntity, json, new RecvierCallBack() {
            @Override
            public void onSuccess(Object result) {
                Log.d("chb11=>","onSuccess"+result);

            }
            @Override
            public void onFailure(String errormsg, Object data) {
                Log.d("chb11=>","onFailure"+data);
            }
        },false);

    }


    /**
     * ctemp is the key id to look for in the remote's key list, and currenVal is the key id
     * actually sent. ctemp is never written into the command, whose ctemp field stays 0.
     */
    public static void  getAllkey(final Context context, final DevicesInfoEntity devEntity, final int devType, final int currenVal,final int ctemp){
        new DeviceManageUtils(context).getAllKeysByRemoteId(devEntity.getDev_additional(),devEntity.getDev_net_addr(), devEntity.getDev_id(), devType, new RecvierCallBack() {
                    @Override

                    public void onSuccess(Object json) {
                        try {
                            // With a null reply the tips_data_error toast is shown and no key is
                            // sent.
                            if (json == null) {
                                ToastUtil.showLong(context,context.getResources().getString(R.string.tips_data_error));
                                return;
                            }
                            // The reply must be a String holding a JSON object, because of the
                            // cast.
                            JSONObject jsonObject = new JSONObject((String) json);
                            LogUtil.e("chb11=>","=jsonArray::=>" + jsonObject.getString("result"));
                            // Only a result of "success" is handled; any other value ends with no
                            // toast and no send.
                            if ("success".equals(jsonObject.getString("result"))) {
                                JSONArray jsonArray = jsonObject.getJSONArray("keys_id");
                                for (int a = 0; a < jsonArray.length(); a++) {
                                    JSONObject jsonObject2 = new JSONObject(jsonArray.get(a).toString());
                                    LogUtil.e("chb11=>","=jsonObject2::=>" + jsonObject2.getInt("key_id")+"=key="+ctemp);
                                    //对比是否存在控制温度  【 控制传回 异值}得到异值 】
                                    if (jsonObject2.getInt("key_id") == ctemp) {
                                        // The first matching key sends and returns, so duplicate
                                        // key_ids send once. Example: with ctemp 26 and keys_id
                                        // [{"key_id":24},{"key_id":26}], the second entry matches
                                        // and sendCMD sends currenVal.
                                        sendCMD(context,devEntity,currenVal);
                                        return;
                                    }
                                }
                                //以上找不到温度异值，
                                ToastUtil.showLong(context,context.getResources().getString(R.string.copy_learn_key));

                            }
                        } catch (JSONException e) {
                            // A missing "result", "keys_id" or "key_id", or a non-integer key_id,
                            // lands here; it is printed only, with no toast.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String s, Object o) {
                        // A failed key-list request is only logged; the user sees nothing.
                        LogUtil.e("chb11=>","=errormsg::data2=>" +o);
                    }
                });
    }





}
