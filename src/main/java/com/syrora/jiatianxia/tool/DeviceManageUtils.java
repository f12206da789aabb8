/*
 * Builds JSON-style request maps for device management, infrared-remote, new-device, scene-panel,
 * control and state-query commands, and sends them to the server through DeviceControlUtils. Each
 * map built in this class carries msg_type, command, from_role "phone" and an account, plus fields
 * for the operation. Reply handlers parse or filter the reply and wrap the outcome with the
 * caller's RecvierCallBack in a ReturnValue. That ReturnValue is posted to mHandler, which calls
 * onSuccess or onFailure on the thread that created the instance. Device-list queries store their
 * parsed lists in the listDevices and listNewDevices fields and hand those same objects to
 * callers, while overloads taking an XhcGetDataBackListener, or no listener, skip the handler.
 */
package com.syrora.jiatianxia.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.LinkageEnum;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogImpl;
import com.syrora.jiatianxia.entity.DevIirLearnKeyEntity;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.entity.NewDevicesInfoEntity;
import com.syrora.jiatianxia.entity.ScenePanelEntity;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

import xhc.smarthome.opensdk.communication.XhcSendData;
import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;

/**
 * @description :设备管理工具
 */
public class DeviceManageUtils {

    /**
     * The callback receives the field's current object itself, not a copy. queryDevices (both
     * overloads), queryDeviceType, queryDeviceState and queryDeviceByType replace it with a
     * freshly parsed list, and queryAllDevices replaces it with an empty list that it then grows
     * page by page. A caller that already holds an older list keeps that object after the field is
     * replaced.
     */
    private ArrayList<DevicesInfoEntity> listDevices = null;//存放总的设备列表或者是查询到的某类设备列表
    /**
     * Unlike listDevices, this object is created once in the constructor and never replaced.
     * queryNewDevice clears it and refills it, so a list a caller got from an earlier
     * queryNewDevice changes its contents as soon as the next reply is processed.
     */
    private ArrayList<NewDevicesInfoEntity> listNewDevices = null;//存放总的新设备列表或者是查询到的某类新设备列表
    /**
     * Built from the constructor's Context. It carries every request in this class except two that
     * go straight to XhcSendData: the callback-less deviceControl overload and the follow-up pages
     * of queryAllDevices.
     */
    private DeviceControlUtils controlUtils = null;
    DialogImpl dialog = null;
    /**
     * The Context is used only to build DeviceControlUtils. mHandler is a field initializer, which
     * Java runs before this body on the constructing thread, and the no-argument Handler
     * constructor binds to that thread's Looper. The instance must therefore be created on a
     * thread that has a Looper, and every RecvierCallBack result posted through mHandler is
     * delivered on that thread.
     */
    public DeviceManageUtils(Context context) {
        controlUtils = new DeviceControlUtils(context);
        listDevices = new ArrayList<>();
        listNewDevices = new ArrayList<>();
    }

    /*
        查询设备列表（查询某个房间/查询所有房间）
        room_name 房间名  dev_name 设备名
    */
    public void queryDevices(final String room_name, String dev_name, String query_all, final RecvierCallBack recvierCallBack) {
        // Builds a device_manager query from the four caller values, sends it through controlUtils
        // and later posts the parsed device list back through mHandler. The caller's callback
        // never runs inside this method; it runs only after the reply has been queued on the
        // handler.
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "device_manager");
        map.put("command", "query");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("room_name", room_name);
        map.put("dev_name", dev_name);
        map.put("query_all", query_all);

        LogUtil.e("chb111==>", "==queryDevices=map==>" + map);
        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                // The reply must be JSON object text. Its room_name is compared with the requested
                // one before anything else is read, so the reply is checked before it touches
                // shared state.
                JSONObject jsonObject = JSON.parseObject(data.toString());
                LogUtil.e("chb111==>", "==jsonObject==>" + jsonObject);
                String roomName = jsonObject.getString("room_name");
                // A reply naming a different room, or none (getString then gives null), returns
                // here without posting, so the caller's callback never fires for it. room_name
                // itself must be non-null, or equals throws a NullPointerException here.
                if (!room_name.equals(roomName)) return;
                JSONArray array = jsonObject.getJSONArray("devices");
                // The parsed list replaces the shared listDevices field and is also the object
                // handed to the caller. The cast relies on fastjson's parseArray returning an
                // ArrayList. A reply without a devices array makes array null, so toJSONString
                // throws before any message is posted.
                listDevices = (ArrayList<DevicesInfoEntity>) JSON.parseArray(array.toJSONString(), DevicesInfoEntity.class);

                // ReturnValue pairs the caller's callback with the result so mHandler can call it
                // later on its own thread. DEVICES_SUCCESS reaches onSuccess only when result is
                // non-null, and a parsed list is never null at this point.
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = listDevices;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.DEVICES_SUCCESS;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }

            // Failures get no room check: every failure that controlUtils reports for this request
            // is posted as RCV_FAILURE, with the error text in msg and the raw data in result.
            @Override
            public void onFailure(String errormsg, Object data) {
                LogUtil.e("chb111==>", "==onFailure=errormsg=>" + errormsg);
                LogUtil.e("chb111==>", "==onFailure=data=>" + data);
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                returnValue.msg = errormsg;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.RCV_FAILURE;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        }, false);
    }

    /*
        查询设备列表（场景-查询某个房间哪些设备支持场景控制）
        linkage 控制类型
    */
    public void queryDevices(final String room_name, LinkageEnum linkage, final RecvierCallBack recvierCallBack) {
        // Same flow as the room query above, but it asks linkage_device_manager which devices in
        // the room accept the given control type. The enum goes out as its getName() string, so a
        // null linkage throws before anything is sent.
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "linkage_device_manager");
        map.put("command", "query");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("room_name", room_name);
        map.put("control_type", linkage.getName());

        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                JSONObject jsonObject = JSON.parseObject(data.toString());
                LogUtil.d("----------------------------------");
                LogUtil.d(data.toString());
                LogUtil.d("----------------------------------");
                String roomName = jsonObject.getString("room_name");
                // Same room filter as queryDevices: a reply for another room is dropped without
                // any callback, and a null room_name argument makes equals throw.
                if (!room_name.equals(roomName)) return;
                JSONArray array = jsonObject.getJSONArray("devices");
                // Overwrites the shared listDevices, so this result and one from queryDevices,
                // queryDeviceType, queryDeviceState or queryDeviceByType replace each other in the
                // field. Each caller keeps the object it was handed.
                listDevices = (ArrayList<DevicesInfoEntity>) JSON.parseArray(array.toJSONString(), DevicesInfoEntity.class);
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = listDevices;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.DEVICES_SUCCESS;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }

            // Forwarded without the room check, like every failure path in the device queries.
            @Override
            public void onFailure(String errormsg, Object data) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                returnValue.msg = errormsg;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.RCV_FAILURE;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        }, false);
    }

    // 构造分页查询所有设备的请求，每页10条
    private HashMap<String, Object> queryAlldev(int offset) {
        // Only offset varies between pages. count stays at 10, and queryAllDevices' paging
        // arithmetic (offset + 10) depends on that. Changing one without the other would skip or
        // repeat devices; with count 20, for example, stepping by 10 would fetch every device
        // twice.
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "device_manager");
        map.put("command", "query");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        //room_name为空串且query_all为"yes"，表示查询所有房间的所有设备
        map.put("room_name", "");
        map.put("query_all", "yes");
        map.put("dev_name", "");
        // offset is the index of the page's first device. queryAllDevices starts at 0 and steps by
        // 10, giving 0, 10, 20 and so on.
        map.put("offset", offset);
        map.put("count", 10);
        return map;
    }

    /*
        查询所有设备列表
    */
    public void queryAllDevices(final RecvierCallBack recvierCallBack) {
        // A fresh list is created for each call and filled by each page reply. The callback
        // receives this object once the last page is in. If another query reassigns listDevices
        // before then, later pages are appended to that query's list instead, so paging here must
        // not overlap with those queries.
        listDevices = new ArrayList<>();
        // Only the first page is sent through controlUtils with this callback. Further pages are
        // requested from inside the reply handler below.
        controlUtils.sendDataToServer(queryAlldev(0), new RecvierCallBack() {
            @Override
            public void onSuccess(Object result) {
                // A null reply shows a data-error toast and posts nothing, so the caller gets
                // neither onSuccess nor onFailure for this call.
                if (null == result) {
                    ToastUtil.showLong(XHCApplication.getContext(), XHCApplication.getStringResources(R.string.tips_data_error));
                } else {
                    int dev_total, offset;
                    JSONObject jsonObject = JSON.parseObject(result.toString());
                    // A reply without dev_total falls through with no callback and no further
                    // request. fastjson's getIntValue yields 0 for a missing key, so a reply that
                    // has dev_total but no offset is treated as the first page.
                    if (jsonObject.containsKey("dev_total")) {
                        dev_total = jsonObject.getIntValue("dev_total");
                        offset = jsonObject.getIntValue("offset");
                        JSONArray jsonArray = jsonObject.getJSONArray("devices");
                        ArrayList<DevicesInfoEntity> entities = new ArrayList<>();
                        // A page without a devices array ends the query here without delivering
                        // anything, even if earlier pages were already collected in listDevices.
                        if (null == jsonArray) {
                            return;
                        }
                        entities = (ArrayList<DevicesInfoEntity>) JSON.parseArray(jsonArray.toJSONString(), DevicesInfoEntity.class);
                        if (entities != null) {
                            // Pages are appended in the order their replies arrive, and nothing
                            // removes duplicates, so a page that arrives twice adds its devices
                            // twice.
                            listDevices.addAll(entities);
                        }

                        // With at most 10 devices everything fits in the first page. For dev_total
                        // 7 the single reply goes straight to the else branch below and is
                        // delivered without a second request.
                        if (dev_total > 10) {
                            // A further page is requested while devices remain past this one.
                            // With dev_total 25 and offset 0, the next request asks for offset
                            // 10; with offset 20, the result is delivered. The result is
                            // delivered once a reply reports dev_total <= offset + 10.
                            if (dev_total > offset + 10) {
                                // Sent without a listener of its own, so collection continues only
                                // if the server's reply reaches this same onSuccess through
                                // controlUtils. Otherwise the list stops growing and is never
                                // delivered.
                                XhcSendData.sendMessage(queryAlldev(offset + 10));
                            } else {
                                // Last page reached: the whole accumulated list goes to the
                                // caller, not just the devices from this reply.
                                ReturnValue returnValue = new ReturnValue();
                                returnValue.recvierCallBack = recvierCallBack;
                                returnValue.result = listDevices;
                                Message msg = mHandler.obtainMessage();
                                msg.what = GlobalConstant.DEVICES_SUCCESS;
                                msg.obj = returnValue;
                                mHandler.sendMessage(msg);
                            }
                        } else {
                            // Single-page case: listDevices holds just this reply's devices, since
                            // the list was new when the call began.
                            ReturnValue returnValue = new ReturnValue();
                            returnValue.recvierCallBack = recvierCallBack;
                            returnValue.result = listDevices;
                            Message msg = mHandler.obtainMessage();
                            msg.what = GlobalConstant.DEVICES_SUCCESS;
                            msg.obj = returnValue;
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                // A failure posted here carries only the error text and raw data. Devices
                // collected from earlier pages are not handed to the caller.
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                returnValue.msg = errormsg;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.RCV_FAILURE;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        }, false);
    }


    /*
        查询新设备列表
        query_type - 查询类型
    */
    public void queryNewDevice(String query_type, final RecvierCallBack recvierCallBack) {
        // Asks new_device_manager for devices of the given query_type. The reply's devices array
        // is parsed into NewDevicesInfoEntity objects and copied into the reused listNewDevices.
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "new_device_manager");
        map.put("command", "query");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("query_type", query_type);

        LogUtil.e("chb112", "=查询新设备map=>" + map);

        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                JSONObject jsonObject = JSON.parseObject(data.toString());
                // A reply without devices makes array null, so toJSONString throws before the
                // shared list is cleared or any message is posted; the previous contents stay in
                // place.
                JSONArray array = jsonObject.getJSONArray("devices");
                ArrayList<NewDevicesInfoEntity> entities = new ArrayList<>();
                entities = (ArrayList<NewDevicesInfoEntity>) JSON.parseArray(array.toJSONString(), NewDevicesInfoEntity.class);
                // Clearing before copying keeps listNewDevices to exactly this reply's entries.
                // Because the same list object went to earlier callbacks, those callers see the
                // new contents too.
                listNewDevices.clear();//这里清空之前的数据
                // Copies element by element into the reused list. For a reply of 3 devices, the
                // list ends with those 3 in reply order, whatever it held before.
                for (int i = 0; i < entities.size(); i++) {
                    NewDevicesInfoEntity entityy = new NewDevicesInfoEntity();
                    entityy = entities.get(i);
                    listNewDevices.add(entityy);
                }

                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                // The field itself is passed, not a snapshot. A caller that needs a stable copy
                // must make one inside onSuccess.
                returnValue.result = listNewDevices;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.DEVICES_SUCCESS;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }

            // On failure the shared list is left as it was, so it still holds the previous reply's
            // devices.
            @Override
            public void onFailure(String errormsg, Object data) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                returnValue.msg = errormsg;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.RCV_FAILURE;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        }, false);
    }

    /*
        添加设备到房间里
        roomName - 房间名称
        riuId - 网络类型ID（为 -1111 时不发送）
        devClassType - 设备归属类型
        devName - 设备名称
        devAddr - 设备地址
        devNetAddr - IP地址
        devKey - 设备通道
        brandLogo - 设备标志
        devState - 设备状态
        devAdditional - 设备其他信息
        devVersion - 设备版本
    */
    public void addDeviceToRoom(String roomName, int riuId, String devClassType, String devName, String devAddr, String devNetAddr,
                                int devKey, String brandLogo, String devState, org.json.JSONObject devAdditional, String devVersion, final RecvierCallBack recvierCallBack) {
        // Every parameter goes into an add request unchanged; only riuId is conditional. The reply
        // is forwarded raw, without parsing.
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "device_manager");
        map.put("command", "add");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("room_name", roomName);
        // Any other value, including 0 and negatives other than -1111, is sent as riu_id.
        if (riuId != -1111) {
            map.put("riu_id", riuId);
        }
        map.put("dev_class_type", devClassType);
        map.put("dev_name", devName);
        map.put("dev_addr", devAddr);
        map.put("dev_net_addr", devNetAddr);
        map.put("dev_key", devKey);
        map.put("brand_logo", brandLogo);
        map.put("dev_state", devState);
        // devAdditional is stored as an org.json JSONObject, whereas modifyDevice sends
        // dev_additional as a string. A null value is still put into the HashMap.
        map.put("dev_additional", devAdditional);
        map.put("dev_version", devVersion);
        // dev_uptype is sent as 0 by this method whatever the caller passes; there is no parameter
        // for it.
        map.put("dev_uptype", 0);

        LogUtil.e("chb112", "=map==>" + map);

        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                LogUtil.e("chb11", "=onSuccess>>data==>" + data);

                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                // The raw reply goes to the caller unparsed. mHandler calls onSuccess only when
                // data is non-null, so a null reply produces no callback.
                returnValue.result = data;

                Message msg = mHandler.obtainMessage();

                msg.what = GlobalConstant.DEVICES_SUCCESS;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }

            // Logged and then forwarded as RCV_FAILURE with errormsg, whatever the reply holds.
            @Override
            public void onFailure(String errormsg, Object data) {
                LogUtil.e("chb11", "=onFailure>>data==>" + data);

                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                returnValue.msg = errormsg;
                Message msg = mHandler.obtainMessage();

                msg.what = GlobalConstant.RCV_FAILURE;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        }, false);
    }

    /*
        下载遥控码库
    */
    public void downloadCodeLib(int dev_id, int remote_type, int m_key_squen, String m_keyfile, String format_string,
                                String format_rule, String file_url, org.json.JSONObject dev_addotional, final RecvierCallBack recvierCallBack) {
        // Builds an ir_manager download request for a remote code library. The brand is fixed by
        // this method, and every other value is forwarded untouched, including dev_addotional as
        // an org.json JSONObject.
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "ir_manager");
        map.put("command", "download");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("dev_id", dev_id);
        map.put("brand", "syrora_ir");
        map.put("remote_type", remote_type);
        map.put("m_keyfile", m_keyfile);
        map.put("m_key_squen", m_key_squen);
        map.put("format_string", format_string);
        map.put("format_rule", format_rule);
        map.put("file_url", file_url);
        map.put("dev_additional", dev_addotional);

        LogUtil.e("chb112", "=map::::==>" + map);
        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                LogUtil.e("smarthome12", "=onSuccess=data==>" + data);
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                // The raw reply is forwarded; no check is made that it acknowledges the download.
                returnValue.result = data;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.DEVICES_SUCCESS;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }

            // Logged and forwarded as RCV_FAILURE, like the other request methods here.
            @Override
            public void onFailure(String errormsg, Object data) {
                LogUtil.e("smarthome12", "=errormsg=data==>" + data);
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                returnValue.msg = errormsg;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.RCV_FAILURE;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        }, false);
    }

    /*
        删除设备
        dev_id - 设备id
    */
    public void deleteDevice(int dev_id, final RecvierCallBack recvierCallBack) {
        // Uses the two-argument sendDataToServer, unlike the queries above that pass a boolean.
        // The reply is forwarded raw to the caller.
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "device_manager");
        map.put("command", "delete");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("dev_id", dev_id);

        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.DEVICES_SUCCESS;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                returnValue.msg = errormsg;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.RCV_FAILURE;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        });
    }

    /*
        删除红外插座
        dev_additional - 设备其他信息
        url - 插座控制ip地址
        mac - 插座的mac地址
        dev_id - 设备id
     */
    public void deleteIrSocket(String dev_additional, String url, String mac, int dev_id) {
        // The caller supplies no callback, so the outcome is only logged, on both success and
        // failure, and nothing is posted to mHandler.
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "ir_manager");
        map.put("command", "all_delete");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("brand", "syrora_ir");
        map.put("dev_id", dev_id);
        // Adds server_ip and mac to an object parsed from dev_additional; org.json's put replaces
        // any existing values under those keys. If dev_additional is not valid JSON, the exception
        // is printed and the request is still sent, just without dev_additional.
        try {
            org.json.JSONObject jobj = new org.json.JSONObject(dev_additional);
            jobj.put("server_ip", url);
            jobj.put("mac", mac);
            map.put("dev_additional", jobj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.e("chb11=>", "=删除红外插座map=" + map);

        // The request goes out even when the try block above failed, because the map already holds
        // its fixed fields.
        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                LogUtil.e("chb11=>", "=删除红外插座onSuccess=>data=" + data);
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                LogUtil.e("chb11=>", "=删除红外插座onFailure=>data=" + data);
            }
        });
    }

    /*
        删除红外设备
        dev_additional - 设备其他信息（可含 remote_id、m_keyfile、device_id）
        url - 插座控制ip地址
        dev_id - 设备id
    */
    public void deleteIrDevice(String dev_additional, String url, int dev_id) {
        // Like deleteIrSocket, it reports nothing to the caller: success is only logged, and
        // failure is ignored.
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "ir_manager");
        map.put("command", "delete_remote");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("brand", "syrora_ir");
        map.put("dev_id", dev_id);
        // Fields are copied from dev_additional to the top level in order. If one getInt fails,
        // such as a non-numeric remote_id, the exception skips the remaining copies and
        // dev_additional itself, but the request below is still sent.
        try {
            org.json.JSONObject jobj = new org.json.JSONObject(dev_additional);
            jobj.put("server_ip", url);
            if (jobj.has("remote_id")) {
                map.put("remote_id", jobj.getInt("remote_id"));
            }
            if (jobj.has("m_keyfile")) {
                map.put("m_keyfile", jobj.getString("m_keyfile"));
            }
            if (jobj.has("device_id")) {
                // device_id from dev_additional is sent under the name remote_type; deviceControl2
                // maps it the same way.
                map.put("remote_type", jobj.getInt("device_id"));
            }
            map.put("dev_additional", jobj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.e("chb11=>", "=删除红外设备map=" + map);

        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                LogUtil.e("chb11=>", "=删除红外设备data=" + data);
            }

            @Override
            public void onFailure(String errormsg, Object data) {

            }
        });
    }

    /*
        获取红外遥控器所有的key
        dev_additional - 设备其他信息
        url - 红外控制ip地址
        dev_id - 设备id
        remote_id - 遥控器id
    */
    public void getAllKeysByRemoteId(String dev_additional, String url, int dev_id, int remote_id, final RecvierCallBack recvierCallBack) {
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("msg_type", "ir_manager");
            // from_account here is the MAC address from XHCApplication, whereas the other requests
            // built in this class send FROM_ACCOUNT.
            map.put("from_account", XHCApplication.getMacAddress());
            map.put("from_role", "phone");
            map.put("command", "all_keys");
            map.put("brand", "syrora_ir");
            map.put("dev_id", dev_id);
            map.put("remote_id", remote_id);
            // The whole send is inside the try block. If dev_additional fails to parse, nothing is
            // sent and onFailure runs.
            org.json.JSONObject jobj = new org.json.JSONObject(dev_additional);
            // put replaces any server_ip already stored in dev_additional, so url always wins over
            // the stored value.
            jobj.put("server_ip", url);
            map.put("dev_additional", jobj.toString());

            LogUtil.e("chb11=>", "=onSuccess::dev_additional=>" + jobj);
            // The reply is forwarded raw through the same DEVICES_SUCCESS/RCV_FAILURE pair as the
            // other request methods.
            controlUtils.sendDataToServer(map, new RecvierCallBack() {
                @Override
                public void onSuccess(Object data) {
                    LogUtil.e("chb11=>", "=onSuccess::data=>" + data);
                    ReturnValue returnValue = new ReturnValue();
                    returnValue.recvierCallBack = recvierCallBack;
                    returnValue.result = data;
                    Message msg = mHandler.obtainMessage();
                    msg.what = GlobalConstant.DEVICES_SUCCESS;
                    msg.obj = returnValue;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onFailure(String errormsg, Object data) {
                    LogUtil.e("chb11=>", "=onFailure::data=>" + data);
                    ReturnValue returnValue = new ReturnValue();
                    returnValue.recvierCallBack = recvierCallBack;
                    returnValue.result = data;
                    returnValue.msg = errormsg;
                    Message msg = mHandler.obtainMessage();
                    msg.what = GlobalConstant.RCV_FAILURE;
                    msg.obj = returnValue;
                    mHandler.sendMessage(msg);
                }
            });
        } catch (JSONException e1) {
            LogUtil.e("chb11=>", "=onFailure::data=>" + e1.toString());
            // A parse failure reaches the caller the same way a network failure does, through
            // RCV_FAILURE, with null data and the exception text as the message.
            onFailureData(null, recvierCallBack, e1.toString());
        }
    }

    /*
        删除新设备
        new_dev_id - 新设备id
    */
    public void deleteNewDevice(int new_dev_id, final RecvierCallBack recvierCallBack) {
        // Identifies the device by new_dev_id rather than dev_id, under new_device_manager. The
        // raw reply is forwarded.
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "new_device_manager");
        map.put("command", "delete");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("new_dev_id", new_dev_id);

        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.DEVICES_SUCCESS;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                returnValue.msg = errormsg;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.RCV_FAILURE;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        });
    }

    /*
        修改普通设备（所属房间、名称、地址）
        dev_id  设备id
        room_name  房间名称
    */
    public void modifyDevice(int dev_id, String room_name, String dev_name,String dev_address,String devNetAddr,String devAdditional, final RecvierCallBack recvierCallBack) {
        // room_name, dev_name and both addresses are always put, even when null. dev_additional
        // alone is left out when null, and it travels as a string.
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "device_manager");
        map.put("command", "modify");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("dev_id", dev_id);
        map.put("room_name", room_name);
        map.put("dev_name", dev_name);
        map.put("dev_net_addr",devNetAddr);
        map.put("dev_addr",dev_address);
        if (devAdditional != null){
            map.put("dev_additional",devAdditional);
        }
        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                LogUtil.e("chb11=>", "==data=>" + data);
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.DEVICES_SUCCESS;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                LogUtil.e("chb11=>", "==data=>" + data + ";errormsg = " + errormsg);
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                returnValue.msg = errormsg;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.RCV_FAILURE;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        });
    }


    /**
     * Sends command update, not modify, carrying only dev_id and, when non-null, dev_additional.
     * With a null devAdditional the request names only the device and changes no field.
     */
    public void modifyDevice(int dev_id,String devAdditional, final RecvierCallBack recvierCallBack) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "device_manager");
        map.put("command", "update");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("dev_id", dev_id);
        if (devAdditional != null){
            map.put("dev_additional",devAdditional);
        }
        LogUtil.v("ixmetra","modifyDevice map = " + map.toString());
        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                LogUtil.e("chb11=>", "==data=>" + data);
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.DEVICES_SUCCESS;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                LogUtil.e("chb11=>", "==data=>" + data + ";errormsg = " + errormsg);
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                returnValue.msg = errormsg;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.RCV_FAILURE;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        });
    }

    /*
        测试新设备
        dev_class_type - 设备归属类型
        dev_addr - 设备地址
        func_command - 未使用，固定发送"test"
        dev_net_addr - 设备ip地址
        dev_key - 设备键值
        func_value - 功能指令对象
        riu_id - 网络类型
        dev_additional - 设备其他信息
    */
    public void testNewDevice(String dev_class_type, String dev_addr, String func_command, String dev_net_addr,
                              int dev_key, org.json.JSONObject func_value, int riu_id, String dev_additional, final RecvierCallBack recvierCallBack) {
        // Asks new_device_manager to run a test control on a device described by its address, key,
        // network type and class, not by an id. func_value goes in as a JSONObject and
        // dev_additional as a string.
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "new_device_manager");
        map.put("command", "control");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("dev_class_type", dev_class_type);
        map.put("dev_addr", dev_addr);
        map.put("func_command", "test");
        map.put("dev_net_addr", dev_net_addr);
        map.put("dev_key", dev_key);
        map.put("func_value", func_value);
        map.put("riu_id", riu_id);
        map.put("dev_additional", dev_additional);
        // Passes false and 0 to sendDataToServerTest, the same argument positions that the
        // deviceControl overload with flag and millisTime fills. The reply is forwarded raw,
        // without the state-info filter that the deviceControl callbacks apply.
        controlUtils.sendDataToServerTest(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.DEVICES_SUCCESS;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                returnValue.msg = errormsg;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.RCV_FAILURE;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        }, false, 0);

    }

    /*
        测试新设备
        new_dev_id - 设备id
    */
    public void testNewDevice(int new_dev_id, final RecvierCallBack recvierCallBack) {
        // Same test command as the overload above, but the device is identified only by
        // new_dev_id, with no address fields.
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "new_device_manager");
        map.put("command", "control");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("func_command", "test");
        map.put("new_dev_id", new_dev_id);
        controlUtils.sendDataToServerTest(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.DEVICES_SUCCESS;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                returnValue.msg = errormsg;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.RCV_FAILURE;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        }, false, 0);
    }

    /*
        查询该网络类型设备归属类型
        riu_id 网络类型ID
    */
    public void queryDeviceType(int riu_id, final RecvierCallBack recvierCallBack) {
        // Asks device_class_info for the class types available under a network type. The
        // device_class array is parsed into DevicesInfoEntity objects and, like the device
        // queries, replaces listDevices.
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "device_class_info");
        map.put("command", "query");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("riu_id", riu_id);

        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                JSONObject jsonObject = JSON.parseObject(data.toString());
                // A reply without device_class makes array null, so toJSONString throws before
                // anything is posted.
                JSONArray array = jsonObject.getJSONArray("device_class");
                listDevices = (ArrayList<DevicesInfoEntity>) JSON.parseArray(array.toJSONString(), DevicesInfoEntity.class);
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = listDevices;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.DEVICES_SUCCESS;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                returnValue.msg = errormsg;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.RCV_FAILURE;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        }, false);
    }

    /*
        查询设备能提供功能部分（类相关）
        dev_class_type - 设备归属类型
        function_part - 功能部分类型（取值范围：”all”-查询所有功能，”state”-只查询状态功能，”control”-只查询控制功能）
    */
    public void queryDeviceFunction(String dev_class_type, String function_part, final RecvierCallBack recvierCallBack) {
        // Builds the same request as queryDeviceFunction1. This one also logs the map and passes
        // false as sendDataToServer's last argument, where the other passes true.
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "device_have_function");
        map.put("command", "query");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("dev_class_type", dev_class_type);
        map.put("function_part", function_part);

        LogUtil.f("queryDeviceFunction send:" + map.toString());

        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                // The raw reply is forwarded; the function list is not parsed here.
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.DEVICES_SUCCESS;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);

            }

            @Override
            public void onFailure(String errormsg, Object data) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                returnValue.msg = errormsg;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.RCV_FAILURE;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        }, false);
    }

    /*
        查询设备能提供功能部分
        dev_class_type - 设备归属类型
        function_part - 功能部分类型（取值范围：”all”-查询所有功能，”state”-只查询状态功能，”control”-只查询控制功能）
    */
    public void queryDeviceFunction1(String dev_class_type, String function_part, final RecvierCallBack recvierCallBack) {
        // Differs from queryDeviceFunction only in the true passed to sendDataToServer below and
        // in having no log line.
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "device_have_function");
        map.put("command", "query");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("dev_class_type", dev_class_type);
        map.put("function_part", function_part);

        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.DEVICES_SUCCESS;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                returnValue.msg = errormsg;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.RCV_FAILURE;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        }, true);
    }

    /*-------------------设备控制------------------*/

    /*
        设备控制
        room_name 房间名
        device_name 设备名
        func_command 功能指令名称
        func_value 功能指令数据
    */
    public void deviceControl(String room_name, String devname, String func_command, org.json.JSONObject func_value, final RecvierCallBack recvierCallBack) {
        // Controls a device addressed by room and name. Only a reply that is a device_state_info
        // message with command "up" is forwarded on success; any other reply is dropped.
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "device_control");
        map.put("command", "control");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("room_name", room_name);
        map.put("device_name", devname);
        map.put("func_command", func_command);
        map.put("func_value", func_value);
        LogUtil.i("chb11", "send data = " + map.toString());
        // Passes true and 3000 to sendDataToServerTest. The overload that takes flag and
        // millisTime forwards its caller's values in these same two positions.
        controlUtils.sendDataToServerTest(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                org.json.JSONObject jsonObject;
                try {
                    // A reply that is not valid JSON is printed and dropped, so the caller hears
                    // nothing for it.
                    jsonObject = new org.json.JSONObject(data.toString());
                    String commanddirection = "",
                            msg_type = "";
                    if (jsonObject.has("command")) {
                        commanddirection = jsonObject.getString("command");
                    }
                    if (jsonObject.has("msg_type")) {
                        msg_type = jsonObject.getString("msg_type");
                    }
                    // A missing command or msg_type key leaves that value empty, and the reply is
                    // discarded.
                    if (!StringUtil.isEmpty(commanddirection) && !StringUtil.isEmpty(msg_type)) {
                        // Matching ignores case, so "UP" with "Device_State_Info" also passes. A
                        // reply with any other pair, even a direct acknowledgement of this control
                        // request, produces no onSuccess.
                        if (commanddirection.equalsIgnoreCase("up") && msg_type.equalsIgnoreCase("device_state_info")) {
                            ReturnValue returnValue = new ReturnValue();
                            returnValue.recvierCallBack = recvierCallBack;
                            returnValue.result = data;
                            Message msg = mHandler.obtainMessage();
                            msg.what = GlobalConstant.DEVICES_SUCCESS;
                            msg.obj = returnValue;
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                // Failures are forwarded without the filter applied to successes.
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                returnValue.msg = errormsg;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.RCV_FAILURE;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        }, true, 3000);
    }

    /*
        设备控制（不等待回调）
        room_name 房间名
        device_name 设备名
        func_command 功能指令名称
        func_value 功能指令数据
    */
    public void deviceControl(String room_name, String devname, String func_command, final org.json.JSONObject func_value) {
        // Skips controlUtils and mHandler: the map goes straight to XhcSendData with a null
        // listener, so no reply reaches any caller.
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "device_control");
        map.put("command", "control");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("room_name", room_name);
        map.put("device_name", devname);
        map.put("func_command", func_command);
        map.put("func_value", func_value);

        XhcSendData.sendMessage(map, null);
    }

    /**
     * 测试学习的按钮
     *
     * @param devicesInfoEntity 红外设备
     * @param recvierCallBack   结果回调
     * @param isNeedBack        是否需要等待返回
     */
    public void testLearnKey(final DevicesInfoEntity devicesInfoEntity, final RecvierCallBack recvierCallBack, boolean isNeedBack) {
        // Sends an ir_manager test for a learned key of an infrared device. dev_id comes from the
        // entity, and server_ip from its dev_net_addr.
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "ir_manager");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("dev_id", devicesInfoEntity.getDev_id());
        map.put("command", "test");
        map.put("brand", "syrora_ir");
        // If the entity's dev_additional does not parse, the test is sent with neither
        // dev_additional nor remote_id. If only the remote_id read fails, dev_additional is
        // already in the map and remote_id is missing.
        try {
            org.json.JSONObject jobj = new org.json.JSONObject(devicesInfoEntity.getDev_additional());
            jobj.put("server_ip", devicesInfoEntity.getDev_net_addr());
            map.put("dev_additional", jobj.toString());
            // remote_id is copied to the top level only when dev_additional has it, and getInt
            // requires a numeric value.
            if (jobj.has("remote_id")) {
                map.put("remote_id", jobj.getInt("remote_id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.e("chb11=>", "=map=>" + map);
        // isNeedBack goes to sendDataToServerTest unchanged, with 3000 beside it.
        controlUtils.sendDataToServerTest(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                org.json.JSONObject jsonObject;
                try {
                    jsonObject = new org.json.JSONObject(data.toString());
                    String commanddirection = "",
                            msg_type = "";
                    if (jsonObject.has("command")) {
                        commanddirection = jsonObject.getString("command");
                    }
                    if (jsonObject.has("msg_type")) {
                        msg_type = jsonObject.getString("msg_type");
                    }
                    // Same "up"/device_state_info filter as deviceControl: any other reply type
                    // never reaches onSuccess.
                    if (!StringUtil.isEmpty(commanddirection) && !StringUtil.isEmpty(msg_type)) {
                        if (commanddirection.equalsIgnoreCase("up") && msg_type.equalsIgnoreCase("device_state_info")) {
                            ReturnValue returnValue = new ReturnValue();
                            returnValue.recvierCallBack = recvierCallBack;
                            returnValue.result = data;
                            Message msg = mHandler.obtainMessage();
                            msg.what = GlobalConstant.DEVICES_SUCCESS;
                            msg.obj = returnValue;
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                returnValue.msg = errormsg;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.RCV_FAILURE;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        }, isNeedBack, 3000);
    }


    /**
     * 删除学习的按键
     *
     * @param devicesInfoEntity 红外设备
     * @param selecteds         要删除的按键
     * @param learIndex         遥控器id
     * @param recvierCallBack   结果回调
     * @param isNeedBack        是否需要等待返回
     */
    public void deleteLearnKey(final DevicesInfoEntity devicesInfoEntity,
                               List<DevIirLearnKeyEntity> selecteds, int learIndex, final RecvierCallBack recvierCallBack, boolean isNeedBack) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "ir_manager");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("command", "delete_custom_code");
        map.put("dev_id", devicesInfoEntity.getDev_id());
        map.put("brand", "syrora_ir");
        // remote_id comes from learIndex, not from dev_additional as in testLearnKey.
        map.put("remote_id", learIndex);
        try {
            org.json.JSONObject jobj = new org.json.JSONObject(devicesInfoEntity.getDev_additional());

            jobj.put("server_ip", devicesInfoEntity.getDev_net_addr());
            map.put("dev_additional", jobj.toString());


            // Each selected key becomes an object holding only its key_id, in list order, so two
            // selected keys give a two-element array. A null list sends an empty array.
            org.json.JSONArray jsonArray = new org.json.JSONArray();
            if (selecteds != null) {
                for (int i = 0, j = selecteds.size(); i < j; i++) {
                    org.json.JSONObject jsonObject = new org.json.JSONObject();
                    jsonObject.put("key_id", selecteds.get(i).getKeyId());
                    jsonArray.put(jsonObject);
                }
            }
            // keys_id is put only after dev_additional parses. On a parse failure the request goes
            // out with neither dev_additional nor keys_id.
            map.put("keys_id", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.e("chb112=>", "=map=>" + map);

        // Replies pass through the same "up"/device_state_info filter before onSuccess, and
        // isNeedBack and 3000 go to sendDataToServerTest as in testLearnKey.
        controlUtils.sendDataToServerTest(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                org.json.JSONObject jsonObject;
                try {
                    jsonObject = new org.json.JSONObject(data.toString());
                    String commanddirection = "",
                            msg_type = "";
                    if (jsonObject.has("command")) {
                        commanddirection = jsonObject.getString("command");
                    }
                    if (jsonObject.has("msg_type")) {
                        msg_type = jsonObject.getString("msg_type");
                    }
                    if (!StringUtil.isEmpty(commanddirection) && !StringUtil.isEmpty(msg_type)) {
                        if (commanddirection.equalsIgnoreCase("up") && msg_type.equalsIgnoreCase("device_state_info")) {
                            ReturnValue returnValue = new ReturnValue();
                            returnValue.recvierCallBack = recvierCallBack;
                            returnValue.result = data;
                            Message msg = mHandler.obtainMessage();
                            msg.what = GlobalConstant.DEVICES_SUCCESS;
                            msg.obj = returnValue;
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                returnValue.msg = errormsg;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.RCV_FAILURE;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        }, isNeedBack, 3000);
    }


    /**
     * 红外控制
     *
     * @param ent             红外设备
     * @param func_value      功能指令数据
     * @param recvierCallBack 结果回调
     * @param isNeedBack      是否需要等待返回
     */
    public void deviceControl2(final DevicesInfoEntity ent, final org.json.JSONObject func_value, final RecvierCallBack recvierCallBack, boolean isNeedBack) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "ir_manager");
        map.put("command", "remote_control");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        // brand comes from the entity's brand_logo here, whereas the other ir_manager requests in
        // this class send a fixed brand.
        map.put("brand", ent.getBrand_logo());
        map.put("dev_id", ent.getDev_id());
        // Copies m_keyfile, remote_id and device_id (as remote_type) from dev_additional, the same
        // mapping deleteIrDevice uses. dev_additional is put first, so a failing getInt only skips
        // the copies that follow it.
        try {
            org.json.JSONObject jobj = new org.json.JSONObject(ent.getDev_additional());
            jobj.put("server_ip", ent.getDev_net_addr());
            map.put("dev_additional", jobj.toString());
            if (jobj.has("m_keyfile")) {
                map.put("m_keyfile", jobj.getString("m_keyfile"));
            }
            if (jobj.has("remote_id")) {
                map.put("remote_id", jobj.getInt("remote_id"));
            }
            if (jobj.has("device_id")) {
                map.put("remote_type", jobj.getInt("device_id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("func_command", "ir_transport");
        // func_value is sent as JSON text, whereas the device_control requests put the object
        // itself. A null func_value throws here before anything is sent.
        map.put("func_value", func_value.toString());

        Log.d("chb11=>", "map:::" + map);
        controlUtils.sendDataToServerTest(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {

                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(data.toString());
                    String commanddirection = "",
                            msg_type = "";
                    if (jsonObject.has("command")) {
                        commanddirection = jsonObject.getString("command");
                    }
                    if (jsonObject.has("msg_type")) {
                        msg_type = jsonObject.getString("msg_type");
                    }
                    if (!StringUtil.isEmpty(commanddirection) && !StringUtil.isEmpty(msg_type)) {
                        // Same "up"/device_state_info filter as the other control methods; other
                        // replies never reach onSuccess.
                        if (commanddirection.equalsIgnoreCase("up") && msg_type.equalsIgnoreCase("device_state_info")) {
                            ReturnValue returnValue = new ReturnValue();
                            returnValue.recvierCallBack = recvierCallBack;
                            returnValue.result = data;
                            Message msg = mHandler.obtainMessage();

                            msg.what = GlobalConstant.DEVICES_SUCCESS;
                            msg.obj = returnValue;
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                returnValue.msg = errormsg;

                Message msg = mHandler.obtainMessage();

                msg.what = GlobalConstant.RCV_FAILURE;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        }, isNeedBack, 3000);
    }


    /**
     * Same request and "up"/device_state_info filter as the room-and-name deviceControl with a
     * callback, but the caller chooses the flag passed to sendDataToServerTest; the 3000 value
     * stays fixed.
     */
    public void deviceControl(String room_name, String devname, String func_command, org.json.JSONObject func_value, RecvierCallBack recvierCallBack, boolean isNeedBack) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "device_control");
        map.put("command", "control");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("room_name", room_name);
        map.put("device_name", devname);
        map.put("func_command", func_command);
        map.put("func_value", func_value);
        controlUtils.sendDataToServerTest(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                org.json.JSONObject jsonObject;
                try {
                    jsonObject = new org.json.JSONObject(data.toString());
                    String commanddirection = "",
                            msg_type = "";
                    if (jsonObject.has("command")) {
                        commanddirection = jsonObject.getString("command");
                    }
                    if (jsonObject.has("msg_type")) {
                        msg_type = jsonObject.getString("msg_type");
                    }
                    if (!StringUtil.isEmpty(commanddirection) && !StringUtil.isEmpty(msg_type)) {
                        if (commanddirection.equalsIgnoreCase("up") && msg_type.equalsIgnoreCase("device_state_info")) {
                            ReturnValue returnValue = new ReturnValue();
                            returnValue.recvierCallBack = recvierCallBack;
                            returnValue.result = data;
                            Message msg = mHandler.obtainMessage();
                            msg.what = GlobalConstant.DEVICES_SUCCESS;
                            msg.obj = returnValue;
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                returnValue.msg = errormsg;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.RCV_FAILURE;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        }, isNeedBack, 3000);
    }

    /**
     * Addresses the device by dev_id instead of room and name. func_value is any Object, put into
     * the map as given, and sendDataToServerTest receives true and 3000 every time.
     */
    public void deviceControl(int dev_id, String func_command, Object func_value, RecvierCallBack recvierCallBack) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "device_control");
        map.put("command", "control");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("dev_id", dev_id);
        map.put("func_command", func_command);
        map.put("func_value", func_value);
        controlUtils.sendDataToServerTest(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                org.json.JSONObject jsonObject;
                try {
                    jsonObject = new org.json.JSONObject(data.toString());
                    String commanddirection = "",
                            msg_type = "";
                    if (jsonObject.has("command")) {
                        commanddirection = jsonObject.getString("command");
                    }
                    if (jsonObject.has("msg_type")) {
                        msg_type = jsonObject.getString("msg_type");
                    }
                    if (!StringUtil.isEmpty(commanddirection) && !StringUtil.isEmpty(msg_type)) {
                        if (commanddirection.equalsIgnoreCase("up") && msg_type.equalsIgnoreCase("device_state_info")) {
                            ReturnValue returnValue = new ReturnValue();
                            returnValue.recvierCallBack = recvierCallBack;
                            returnValue.result = data;
                            Message msg = mHandler.obtainMessage();
                            msg.what = GlobalConstant.DEVICES_SUCCESS;
                            msg.obj = returnValue;
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                returnValue.msg = errormsg;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.RCV_FAILURE;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        }, true, 3000);
    }

    /**
     * Skips ReturnValue and mHandler: the listener goes straight to controlUtils, so replies are
     * not filtered and are not moved onto this object's handler thread.
     */
    public void deviceControl(int dev_id, String func_command, org.json.JSONObject func_value, XhcGetDataBackListener xhcGetDataBackListener) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "device_control");
        map.put("command", "control");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("dev_id", dev_id);
        map.put("func_command", func_command);
        map.put("func_value", func_value);

        controlUtils.sendDataToServer(map, xhcGetDataBackListener);
    }

    /**
     * The most general dev_id form: the caller picks both values that reach sendDataToServerTest,
     * named here flag and millisTime. func_value is a string, and successes still pass the
     * state-info filter.
     */
    public void deviceControl(int dev_id, String func_command, String func_value, RecvierCallBack recvierCallBack, boolean flag, long millisTime) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "device_control");
        map.put("command", "control");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("dev_id", dev_id);
        map.put("func_command", func_command);
        map.put("func_value", func_value);
        controlUtils.sendDataToServerTest(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                org.json.JSONObject jsonObject;
                try {
                    jsonObject = new org.json.JSONObject(data.toString());
                    String commanddirection = "",
                            msg_type = "";
                    if (jsonObject.has("command")) {
                        commanddirection = jsonObject.getString("command");
                    }
                    if (jsonObject.has("msg_type")) {
                        msg_type = jsonObject.getString("msg_type");
                    }
                    if (!StringUtil.isEmpty(commanddirection) && !StringUtil.isEmpty(msg_type)) {
                        if (commanddirection.equalsIgnoreCase("up") && msg_type.equalsIgnoreCase("device_state_info")) {
                            ReturnValue returnValue = new ReturnValue();
                            returnValue.recvierCallBack = recvierCallBack;
                            returnValue.result = data;
                            Message msg = mHandler.obtainMessage();
                            msg.what = GlobalConstant.DEVICES_SUCCESS;
                            msg.obj = returnValue;
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                returnValue.msg = errormsg;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.RCV_FAILURE;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        }, flag, millisTime);
    }

    /**
     * String-valued counterpart of the listener overload above; it has the same unfiltered
     * delivery that does not go through mHandler.
     */
    public void deviceControl(int dev_id, String func_command, String func_value, XhcGetDataBackListener xhcGetDataBackListener) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "device_control");
        map.put("command", "control");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("dev_id", dev_id);
        map.put("func_command", func_command);
        map.put("func_value", func_value);

        controlUtils.sendDataToServer(map, xhcGetDataBackListener);
    }

    /**
     * Room-and-name control with a string func_value. Apart from the value type it matches the
     * JSONObject version with a callback, including the fixed true and 3000.
     */
    public void deviceControl(String room_name, String devname, String func_command, String func_value, RecvierCallBack recvierCallBack) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "device_control");
        map.put("command", "control");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("room_name", room_name);
        map.put("device_name", devname);
        map.put("func_command", func_command);
        map.put("func_value", func_value);
        controlUtils.sendDataToServerTest(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                org.json.JSONObject jsonObject;
                try {
                    jsonObject = new org.json.JSONObject(data.toString());
                    String commanddirection = "",
                            msg_type = "";
                    if (jsonObject.has("command")) {
                        commanddirection = jsonObject.getString("command");
                    }
                    if (jsonObject.has("msg_type")) {
                        msg_type = jsonObject.getString("msg_type");
                    }
                    if (!StringUtil.isEmpty(commanddirection) && !StringUtil.isEmpty(msg_type)) {
                        if (commanddirection.equalsIgnoreCase("up") && msg_type.equalsIgnoreCase("device_state_info")) {
                            ReturnValue returnValue = new ReturnValue();
                            returnValue.recvierCallBack = recvierCallBack;
                            returnValue.result = data;
                            Message msg = mHandler.obtainMessage();
                            msg.what = GlobalConstant.DEVICES_SUCCESS;
                            msg.obj = returnValue;
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                returnValue.msg = errormsg;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.RCV_FAILURE;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        }, true, 3000);
    }

    /**
     * Listener form of the room-and-name control: no filtering and no pass through mHandler.
     */
    public void deviceControl(String room_name, String devname, String func_command, org.json.JSONObject func_value, XhcGetDataBackListener xhcGetDataBackListener) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "device_control");
        map.put("command", "control");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("room_name", room_name);
        map.put("device_name", devname);
        map.put("func_command", func_command);
        map.put("func_value", func_value);

        controlUtils.sendDataToServer(map, xhcGetDataBackListener);
    }

    /**
     * Same as the overload above but with a string func_value; the map is also written to the
     * debug log.
     */
    public void deviceControl(String room_name, String devname, String func_command, String func_value, XhcGetDataBackListener xhcGetDataBackListener) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "device_control");
        map.put("command", "control");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("room_name", room_name);
        map.put("device_name", devname);
        map.put("func_command", func_command);
        map.put("func_value", func_value);
        Log.d("fbw", "deviceControl:" + map.toString());
        controlUtils.sendDataToServer(map, xhcGetDataBackListener);
    }

    /*
        设备状态查询
        devices 需要查询状态的设备列表
     格式：[{"room_name":"西厅","dev_addr":"5555","dev_key":4},{"room_name":"西厅","dev_addr":"5555","dev_key":5}]
    */
    public void queryDeviceState(org.json.JSONArray array, final RecvierCallBack recvierCallBack, boolean isneed) {
        // The caller's JSONArray is put into the map unchanged. isneed becomes
        // sendDataToServerTest's flag, with 3000 beside it.
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "device_state_info");
        map.put("command", "query");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("devices", array);
        controlUtils.sendDataToServerTest(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                JSONObject jsonObject = JSON.parseObject(data.toString());
                // A reply that parses to null is logged and dropped, with no callback.
                if (jsonObject == null) {
                    Log.e("queryDeviceState", "data is null!!!!!!!!!!");
                    return;
                }
                String msgtype = jsonObject.getString("msg_type"),
                        str = jsonObject.getString("command");
                // Only device_state_info replies are used, and any other message type returns
                // without a callback. A reply without msg_type makes msgtype null, and equals then
                // throws.
                if (!msgtype.equals("device_state_info")) return;
                JSONArray array = jsonObject.getJSONArray("devices");
                if (null == array) {
                    Log.e("queryDeviceState", "devices is null!!!!!!!!!!");
                    return;
                }
                // The state reply's devices overwrite the shared listDevices, so a list obtained
                // earlier from a device query is replaced in the field, though not in callers that
                // still hold the old object.
                listDevices = (ArrayList<DevicesInfoEntity>) JSON.parseArray(array.toJSONString(), DevicesInfoEntity.class);
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = listDevices;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.DEVICES_SUCCESS;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                returnValue.msg = errormsg;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.RCV_FAILURE;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        }, isneed, 3000);
    }

    /**
     * Listener variant: same request, with the reply delivered by controlUtils directly and no
     * message-type check.
     */
    public void queryDeviceState(org.json.JSONArray array, XhcGetDataBackListener xhcGetDataBackListener) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "device_state_info");
        map.put("command", "query");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("devices", array);

        controlUtils.sendDataToServer(map, xhcGetDataBackListener);
    }


    /**
     * 查询场景面板按键绑定
     *
     * @param room_name       房间名
     * @param recvierCallBack 结果回调
     */
    public void queryScenePanel(String room_name, final RecvierCallBack recvierCallBack) {
        // Queries panel_device_key_bind for a room and parses the devices array into
        // ScenePanelEntity objects. Unlike the device queries, the list is local and not stored in
        // a field, and the reply's room is not checked.
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "panel_device_key_bind");
        map.put("command", "query");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("room_name", room_name);
        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                Log.d("fbw", "controlUtils.sendDataToServer onSuccess:" + data);

                ArrayList<ScenePanelEntity> listScenePanels = new ArrayList<>();
                listScenePanels = new ArrayList<>();
                JSONObject jsonObject = JSON.parseObject(data.toString());
                // A reply without devices makes array null, so toJSONString throws before anything
                // is posted.
                JSONArray array = jsonObject.getJSONArray("devices");
                listScenePanels = (ArrayList<ScenePanelEntity>) JSON.parseArray(array.toJSONString(), ScenePanelEntity.class);

                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = listScenePanels;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.DEVICES_SUCCESS;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                returnValue.msg = errormsg;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.RCV_FAILURE;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        }, false);
    }


    /**
     * 修改场景面板按键绑定
     *
     * @param dev_addr        面板地址
     * @param object_id       绑定对象id
     * @param dev_key         按键
     * @param key_name        按键名称
     * @param control_type    控制类型
     * @param func_command    功能指令名称
     * @param func_value      功能指令数据
     * @param recvierCallBack 结果回调
     */
    public void modifyScenePanel(String dev_addr, int object_id, int dev_key, String key_name, String control_type, String func_command,
                                 org.json.JSONObject func_value, final RecvierCallBack recvierCallBack) {
        // dev_addr and dev_key pick the panel key; object_id, key_name, control_type, func_command
        // and func_value are sent as given. The reply is forwarded raw, and sendDataToServer gets
        // true where queryScenePanel passes false.
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "panel_device_key_bind");
        map.put("command", "modify");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("dev_addr", dev_addr);
        map.put("object_id", object_id);
        map.put("dev_key", dev_key);
        map.put("key_name", key_name);
        map.put("control_type", control_type);
        map.put("func_command", func_command);
        map.put("func_value", func_value);
        LogUtil.e("chb11=>", "map=>" + map);
        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {

                Log.d("err","sendDataToServer---------onSuccess");

                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.DEVICES_SUCCESS;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errormsg, Object data) {

                Log.d("err","sendDataToServer---------onFailure");

                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                returnValue.msg = errormsg;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.RCV_FAILURE;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        }, true);
    }

    /*
        根据类型获取设备列表
        control_type - 控制类型
    */
    public void queryDeviceByType(String room_name, String control_type, final RecvierCallBack recvierCallBack) {
        // Same linkage_device_manager query as the LinkageEnum overload of queryDevices, but
        // control_type is a plain string, and the reply's room_name is not compared, so a reply
        // for any room reaches the callback.
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "linkage_device_manager");
        map.put("command", "query");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("room_name", room_name);
        map.put("control_type", control_type);

        LogUtil.v("chb11=>", "=====获取设备列表===map==" + map);

        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                JSONObject jsonObject = JSON.parseObject(data.toString());
                JSONArray array = jsonObject.getJSONArray("devices");
                // Replaces the shared listDevices, as the other device queries do; a reply without
                // devices throws at toJSONString before posting.
                listDevices = (ArrayList<DevicesInfoEntity>) JSON.parseArray(array.toJSONString(), DevicesInfoEntity.class);
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = listDevices;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.DEVICES_SUCCESS;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                ReturnValue returnValue = new ReturnValue();
                returnValue.recvierCallBack = recvierCallBack;
                returnValue.result = data;
                returnValue.msg = errormsg;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.RCV_FAILURE;
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        }, false);
    }

    /**
     * 添加红外遥控器，只有返回 ir_manager/add_remote 时才回调成功
     * rc_version - 遥控器版本号
     */
    public void irTelecontrollerId(int rc_version, final RecvierCallBack recvierCallBack) {
        // The request map comes from DataTogetherTool, built from rc_version alone, so its fields
        // are not set in this class.
        HashMap<String, Object> map = DataTogetherTool.irTelecontrollerId(rc_version);

        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                org.json.JSONObject jsonObject;
                try {
                    jsonObject = new org.json.JSONObject(data.toString());
                    // Replies that fail the tag check, and replies that are not JSON, produce no
                    // callback, so the caller may wait without hearing anything.
                    if(GetDataTool.judgeDataTag(jsonObject,"ir_manager","add_remote")){
                        onSuccessData(data,recvierCallBack);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                onFailureData(data,recvierCallBack,errormsg);
            }
        });
    }


    /**
     * 红外学习：学习时等待状态反馈
     * remote_id - 遥控器id
     * key_name - 按键名称
     * control_type - 控制方式
     */
    public void irLearnKeyWithWaitting(int remote_id, String key_name, int control_type, final RecvierCallBack recvierCallBack) {
        // The map is built by DataTogetherTool and sent with sendDataToServer2, which only this
        // method and irDevLink use. Every reply is forwarded unfiltered through onSuccessData or
        // onFailureData.
        HashMap<String, Object> map = DataTogetherTool.irLearnKeyWithWaitting(remote_id, key_name, control_type);
        controlUtils.sendDataToServer2(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                LogUtil.e("chb115=>", "=onSuccessdata=" + data);
                onSuccessData(data, recvierCallBack);
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                LogUtil.e("chb115=>", "=onFailuredata=" + data);
                onFailureData(data, recvierCallBack, errormsg);
            }
        });
    }

    /**
     * 红外学习开始之前调用此函数
     * remote_id - 遥控器id
     * auto_save - 是否自动保存
     * control_type - 控制方式
     */
    public void irDevLink(int remote_id, int auto_save, String control_type, final RecvierCallBack recvierCallBack) {
        // Also goes through sendDataToServer2. Replies pass unfiltered to the caller, and a null
        // success reply reaches no one because mHandler drops null results.
        HashMap<String, Object> map = DataTogetherTool.irDevLink(remote_id, auto_save, control_type);
        controlUtils.sendDataToServer2(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                onSuccessData(data, recvierCallBack);
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                onFailureData(data, recvierCallBack, errormsg);
            }
        });
    }

    /**
     * 红外学习：点击学习按钮时下发测试指令
     * remote_id - 遥控器id
     * key_name - 按键名称
     * auto_upload - 是否自动更新遥控码
     * control_type - 控制方式
     */
    public void irLearnKeyWithTest(int remote_id, String key_name, int auto_upload, String control_type, final RecvierCallBack recvierCallBack) {
        // Uses plain two-argument sendDataToServer. Successes and failures go through the shared
        // onSuccessData and onFailureData helpers without inspection.
        HashMap<String, Object> map = DataTogetherTool.irLearnkeyWithTest(remote_id, key_name, auto_upload, control_type);
        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                onSuccessData(data, recvierCallBack);
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                onFailureData(data, recvierCallBack, errormsg);
            }
        });
    }

    /**
     * 保存学习的按键
     * remote_id - 遥控器id
     * key_name - 按键名称
     * auto_save - 保存方式
     * key_id - 按键id
     */
    public void irLearnKeyWithKeep(int remote_id, String key_name, int auto_save, int key_id, final RecvierCallBack recvierCallBack) {
        // Passes false with the loading string and 3000; irLearnKeyWithDel and irDevQueryWithState
        // pass the same string and value with true.
        HashMap<String, Object> map = DataTogetherTool.irLearnKeyWithKeep(remote_id, key_name, auto_save, key_id);
        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                // These try blocks guard only the posting of the message. The caller's callback
                // runs later inside mHandler.handleMessage, outside these catches, so its
                // exceptions are not caught here.
                try {
                    onSuccessData(data, recvierCallBack);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                try {
                    onFailureData(data, recvierCallBack, errormsg);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, false, XHCApplication.getStringResources(R.string.loading), 3000);
    }

    /**
     * 删除学习的按键
     * remote_id - 遥控器id
     * key_name - 按键名称
     * auto_save - 是否自动保存
     * keys_id - 按键id列表
     */
    public void irLearnKeyWithDel(int remote_id, String key_name, int auto_save, int[] keys_id, final RecvierCallBack recvierCallBack) {
        // keys_id is an int array handed to DataTogetherTool, unlike deleteLearnKey, which builds
        // its own JSON array of key_id objects.
        HashMap<String, Object> map = DataTogetherTool.irLearnKeyWithDel(remote_id, key_name, auto_save, keys_id);
        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                onSuccessData(data, recvierCallBack);
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                onFailureData(data, recvierCallBack, errormsg);
            }
        }, true, XHCApplication.getStringResources(R.string.loading), 3000);
    }

    /**
     * 进入红外学习界面时查询遥控器列表和按键
     * control_type - 控制方式
     * state - 查询状态
     */
    public void irDevQueryWithState(int control_type, String state, final RecvierCallBack recvierCallBack) {
        // control_type is an int here, while irDevLink and irLearnKeyWithTest take it as a string;
        // the loading string and 3000 are passed with true.
        HashMap<String, Object> map = DataTogetherTool.irDevQueryWithState(control_type, state);
        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                onSuccessData(data, recvierCallBack);
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                onFailureData(data, recvierCallBack, errormsg);
            }
        }, true, XHCApplication.getStringResources(R.string.loading), 3000);
    }

    /**
     * Posts DEVICES_SUCCESS to mHandler, where a null data is dropped without calling onSuccess.
     */
    private void onSuccessData(Object data, final RecvierCallBack recvierCallBack) {
        ReturnValue returnValue = new ReturnValue();
        returnValue.recvierCallBack = recvierCallBack;
        returnValue.result = data;
        // obtainMessage takes a pooled Message already aimed at mHandler, and sendMessage queues
        // it. onSuccess therefore runs after this method returns, never inside it, and on the
        // handler's thread.
        Message msg = mHandler.obtainMessage();
        msg.what = GlobalConstant.DEVICES_SUCCESS;
        msg.obj = returnValue;
        mHandler.sendMessage(msg);
    }

    /**
     * Posts RCV_FAILURE, which mHandler forwards to onFailure even when data and errormsg are null.
     */
    private void onFailureData(Object data, final RecvierCallBack recvierCallBack, String errormsg) {
        ReturnValue returnValue = new ReturnValue();
        returnValue.recvierCallBack = recvierCallBack;
        returnValue.result = data;
        returnValue.msg = errormsg;
        // The failure path uses the same queuing as onSuccessData, so onFailure is also never
        // called synchronously from the request methods, even for getAllKeysByRemoteId's parse
        // failure.
        Message msg = mHandler.obtainMessage();
        msg.what = GlobalConstant.RCV_FAILURE;
        msg.obj = returnValue;
        mHandler.sendMessage(msg);
    }
    /***********************回调线程*************************/
    private Handler mHandler = new Handler() {
        // The anonymous Handler uses the no-argument constructor, so handleMessage runs on the
        // Looper of the thread that built this object. Every ReturnValue posted by the methods
        // above is unpacked here, in posting order.
        @Override
        public void handleMessage(android.os.Message msg) {
            // Every reply path in this class posts either DEVICES_SUCCESS, which reaches onSuccess, or
            // RCV_FAILURE, which reaches onFailure. Both of those cases call the callback without a null
            // check, so callers must pass a non-null callback.
            switch (msg.what) {
                // Neither DEVICES_SUCCESS nor RCV_FAILURE can equal 100, because switch labels
                // must differ, so no message posted by this class reaches this branch. It is the
                // only branch that checks for a null callback before calling it.
                case 100:
                    ReturnValue returnValue2 = (ReturnValue) msg.obj;
                    if (returnValue2.recvierCallBack != null)
                        returnValue2.recvierCallBack.onFailure(returnValue2.msg, returnValue2.result);
                    break;
                case GlobalConstant.DEVICES_SUCCESS:
                    ReturnValue returnValue = (ReturnValue) msg.obj;
                    // 结果为空时不回调
                    if (returnValue.result != null)
                        returnValue.recvierCallBack.onSuccess(returnValue.result);
                    break;
                // onFailure gets msg first and result second, the reverse of ReturnValue's
                // assignment order in the posting code.
                case GlobalConstant.RCV_FAILURE:
                    ReturnValue returnValue1 = (ReturnValue) msg.obj;
                    returnValue1.recvierCallBack.onFailure(returnValue1.msg, returnValue1.result);
                    break;
            }
        }
    };


}
