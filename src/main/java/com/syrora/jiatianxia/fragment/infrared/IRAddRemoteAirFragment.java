/*
 * Screen for adding an infrared air-conditioner remote. It takes the brand name, brand id and a
 * list of model entries from its arguments, and loads the user's rooms each time it resumes. The
 * user picks a model and a room from drop-down popups, and that choice is stored in shared fields.
 * On save it sends either an air_download request for a known model or an air_query request for
 * the brand when the "other" model (remoteid "-1") was picked. The cloud response then adds the
 * device to the room, or opens IRAirTestFragment with the candidate remotes.
 */
package com.syrora.jiatianxia.fragment.infrared;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.activity.IRDevManageActivity;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.Keytype;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.entity.IRAirModelsEntity;
import com.syrora.jiatianxia.entity.IRDeviceEntity;
import com.syrora.jiatianxia.entity.RoomInfoEntity;
import com.syrora.jiatianxia.fragment.BaseFragment;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RoomManageUtils;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;
import com.syrora.support.PercentRelativeLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import xhc.smarthome.opensdk.communication.XhcSendData;
import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;

/**
 * Popup clicks, the save handler and the response callback all read and write the same selection
 * fields, so the order is: pick a model, optionally change the room, enter a name, then save.
 */
public class IRAddRemoteAirFragment extends BaseFragment implements android.view.View.OnClickListener {

    /*----------控件-----------*/
    /**
     * 对话框
     */
    private PopupWindow myPopupWindow;
    /**
     * 提示信息
     */
    @ViewInject(id = R.id.tv_add_tip)
    TextView tvDevTip;
    /**
     * 空调型号组层
     */
    @ViewInject(id = R.id.relayout_ir_model)
    PercentRelativeLayout relayoutModel;
    /**
     * 空调型号
     */
    @ViewInject(click = "onClick", id = R.id.tv_ir_air_model)
    TextView tvIrModel;
    /**
     * 空调型号按钮
     */
    @ViewInject(click = "onClick", id = R.id.btn_ir_air_model)
    Button btnAirModel;
    /**
     * 房间组层
     */
    @ViewInject(id = R.id.relayout_ir_dev_room)
    PercentRelativeLayout relayoutDevRoom;
    /**
     * 房间选择按钮
     */
    @ViewInject(click = "onClick", id = R.id.btn_ir_dev_room)
    Button btn_ir_dev_room;
    /**
     * 空调品牌
     */
    @ViewInject(click = "onClick", id = R.id.tv_ir_air_brand)
    TextView tvBrand;
    /**
     * 房间名称
     * */
    @ViewInject(id = R.id.tv_ir_dev_room)
    TextView tvDevRoom;
    /**
     * 遥控器名称
     */
    @ViewInject(id = R.id.etv_ir_remote_name)
    EditText etvRemoteName;
    /**
     * 空白区域
     */
    @ViewInject(click = "onClick", id = R.id.layout_root)
    PercentLinearLayout layout_root;
    /**
     * 保存按钮
     */
    @ViewInject(click = "onClick", id = R.id.btn_save)
    Button btnSave;

    /*-------------变量---------------*/

    /**
     * 设备对象
     */
    private IRDeviceEntity irDeviceEntity;
    /**
     * Copied from the host activity's device entity in onCreateView and sent with every cloud
     * request. It stays null if that activity has no device.
     */
    String select_plug_token;
    /**
     * Read from the name field on save and read again later by the response callback when the
     * device is created or the test screen is opened.
     */
    private String remoteName;
    /**
     * 选中的空调型号id
     */
    private String select_remoteid;
    String select_type_value;
    /**
     * 空调品牌id
     */
    private long irBrandId;
    /**
     * 房间是否已经获取过
     */
    private boolean is_getRoom;
    /**
     * 房间列表
     */
    private List<RoomInfoEntity> roomList = new ArrayList<RoomInfoEntity>();
    private List<IRDeviceEntity> irDevList = new ArrayList<IRDeviceEntity>();
    int select_riuId = -1;
    String select_DevType = null;
    /**
     * Room names in roomList order. It stays null until the first successful room load, and the
     * room button checks for that.
     */
    String[] arrayRooms = null;
    /**
     * Starts as the first loaded room and changes when the user picks a room. It is the room the
     * device is added to after a successful download.
     */
    String roomName = "";
    /**
     * 遥控按键信息
     */
    private HashMap<String, Object> typeHashMap;
    /**
     * Each entry supplies a display name (getModel) and a remoteid. An entry whose remoteid is
     * "-1" stands for the "other" model.
     */
    private List<IRAirModelsEntity> listModels;
    /**
     * 设备类型
     */
    private List<DevicesInfoEntity> devTypeList = new ArrayList<DevicesInfoEntity>();

    /**
     * 是否为"其他"型号
     */
    private boolean is_model_other;
    /**
     * 存储品牌型号名称
     */
    private String[] arrModelName;
    /**
     * 存储品牌型号值
     */
    private String[] arrModelValue;


    /**
     * Views are injected before any field such as tvDevTip is used. The host is cast to
     * IRDevManageActivity, so this fragment only works inside that activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        Log.d("fbw", getClass().getSimpleName());
        View view = inflater.inflate(R.layout.fragment_dev_add_ir_air, parent,
                false);
        BaseActivity.initInjectedView(this, view);
        tvDevTip.setText(XHCApplication.getContext().getString(
                R.string.str_addremote));
        typeHashMap = Keytype.getRemoteKeyInfo();

        /*当前设备信息*/
        irDeviceEntity = ((IRDevManageActivity) getActivity())
                .getIRdevInfo();
        // With no device entity, select_plug_token stays null and later requests carry a null plug
        // token.
        if (irDeviceEntity != null)
            select_plug_token = irDeviceEntity.getPlug_token();

        Bundle bundle = getArguments();
        if (bundle != null) {
            /*空调型号列表*/
            listModels = new ArrayList<IRAirModelsEntity>();
            // The list created on the line above is replaced here. Bundle.getSerializable returns
            // null when the key is absent, and the model button then returns without showing a
            // popup.
            listModels = (List<IRAirModelsEntity>) bundle.getSerializable("ir_air_models");
            String facName = bundle.getString("ir_air_brand");
            irBrandId = bundle.getLong("ir_air_brand_id");
            if (!StringUtil.isEmpty(facName)) {
                tvBrand.setText(facName);
            } else {
                tvBrand.setText(facName);
            }
        } else {
            tvBrand.setText("");
        }

        return view;
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, but getRooms returns at once after a load has succeeded, so
        // rooms are fetched only until one load works.
        getRooms();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_save:
                /*获取遥控器名称*/
                remoteName = etvRemoteName.getText().toString();
                // An empty name stops the save with a toast, and no request is sent.
                if (StringUtil.isEmpty(remoteName)) {
                    ToastUtil.show(context, XHCApplication.getContext().getString(
                            R.string.str_toast101));
                    return;
                }

                // is_model_other is set only by the model popup. A known model downloads its codes
                // by remoteid, while "other" asks the cloud for the brand's remotes to test.
                if (!is_model_other) {
                    /*发送数据给云端*/
                    HashMap<String, Object> sendHashMap = new HashMap<String, Object>();
                    sendHashMap.put("msg_type", "air_brand_manager");
                    sendHashMap.put("command", "air_download");
                    sendHashMap.put("from_role", "phone");
                    sendHashMap.put("from_account", XHCApplication.FROM_ACCOUNT);
                    sendHashMap.put("remoteid", select_remoteid);
                    sendHashMap.put("plug_token", select_plug_token);
                    sendHashMap.put("brand", "tiqiaa");
                    XhcSendData.sendMessage(sendHashMap, getDataBackListener);
                } else {
                    /*发送数据给云端*/
                    HashMap<String, Object> sendHashMap = new HashMap<String, Object>();
                    sendHashMap.put("msg_type", "air_brand_manager");
                    sendHashMap.put("command", "air_query");
                    sendHashMap.put("from_role", "phone");
                    sendHashMap.put("from_account", XHCApplication.FROM_ACCOUNT);
                    // The query sends an empty remoteid together with brandid, so the lookup is by
                    // brand instead of by model.
                    sendHashMap.put("remoteid", "");
                    sendHashMap.put("brandid", irBrandId);
                    sendHashMap.put("plug_token", select_plug_token);
                    sendHashMap.put("brand", "tiqiaa");
                    XhcSendData.sendMessage(sendHashMap, getDataBackListener);
                }
                break;

            case R.id.tv_ir_air_brand:
                // Replaces this screen with brand selection and keeps it on the back stack under
                // "fragment", so Back returns here. It passes the plug token and remote type 2.
                IRSelectBrandFragment irBrandFragment = new IRSelectBrandFragment();
                FragmentTransaction ft = context.getSupportFragmentManager()
                        .beginTransaction();
                ft.replace(R.id.layout_fragment_common, irBrandFragment);
                ft.addToBackStack("fragment");
                Bundle bundle2 = new Bundle();
                bundle2.putString("plug_token", select_plug_token);
                bundle2.putInt("ir_remote_type", 2);
                irBrandFragment.setArguments(bundle2);
                ft.commit();
                break;

            case R.id.btn_ir_air_model:
                List<String> modelList = new ArrayList<String>();

                if (listModels == null)
                    return;

                // Two parallel arrays are built so that a popup position maps back to a remoteid.
                // For example, picking the second row gives arrModelValue[1]. An empty list shows
                // no popup and keeps any earlier arrays.
                if (listModels.size() > 0) {
                    arrModelName = new String[listModels.size()];
                    arrModelValue = new String[listModels.size()];
                    for (int i = 0; i < listModels.size(); i++) {
                        arrModelName[i] = listModels.get(i).getModel();
                        arrModelValue[i] = listModels.get(i).getRemoteid();
                    }

                    for (int i = 0; i < listModels.size(); i++) {
                        modelList.add(listModels.get(i).getModel());
                    }

                    initDropPopupWindow(relayoutModel, tvIrModel, modelList, 3);
                }
                break;

            case R.id.btn_ir_dev_room:
                List<String> roomsList = new ArrayList<String>();
                // If rooms have not loaded, a toast is shown and a new load is attempted instead
                // of an empty popup.
                if (arrayRooms == null || arrayRooms.length < 1) {
                    ToastUtil.show(context, R.string.tip_no_room_data);
                    getRooms();
                    return;
                }

                for (int i = 0; i < arrayRooms.length; i++) {
                    roomsList.add(arrayRooms[i]);
                }
                initDropPopupWindow(relayoutDevRoom, tvDevRoom, roomsList, 2);
                break;

            case R.id.layout_root:
                // Tapping the blank root area hides the soft keyboard opened by the name field.
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
        }
    }


    protected void initViews() {
        // Builds arrayRooms from roomList. The first room is preselected only when the room label
        // is empty, so a room the user has already picked is not overwritten.
        if (roomList.size() > 0) {
            arrayRooms = new String[roomList.size()];
            for (int i = 0; i < roomList.size(); i++) {
                arrayRooms[i] = roomList.get(i).getRoom_name();
            }
            if (StringUtil.isEmpty(tvDevRoom.getText().toString())) {
                tvDevRoom.setText(arrayRooms[0]);
                roomName = arrayRooms[0];
            }
        }
    }


    /**
     * @Title: getRooms
     * @Description: 获取房间信息
     */
    private void getRooms() {
        // is_getRoom is set only when a success brings non-null data. A failure or a null result
        // leaves it false, so the next resume or room tap tries again.
        if (is_getRoom)
            return;
        RoomManageUtils roomManageUtils = new RoomManageUtils(context);
        roomManageUtils.getAllRooms(new RecvierCallBack() {
            @Override
            public void onSuccess(Object responsdData) {
                if (responsdData != null) {
                    // The old list is emptied before the field is pointed at the returned list.
                    // The cast assumes the callback delivers a List of RoomInfoEntity.
                    roomList.clear();
                    roomList = (List<RoomInfoEntity>) responsdData;
                    is_getRoom = true;
                    initViews();
                }
            }

            @Override
            public void onFailure(String failMsgString, Object failObjString) {
            }
        });
    }


    /**
     * 初始化下拉列表 type为1时弹出对象为控制设备 type为2时弹出对象为房间 type为3时弹出对象为空调型号
     */
    @SuppressWarnings("deprecation")
    private void initDropPopupWindow(View v, final View tvShow, final List<String> list,
                                     final int type) {
        View popupView = context.getLayoutInflater().inflate(
                R.layout.dialog_select_dev, null);
        ListView lvMenu = (ListView) popupView.findViewById(R.id.lv_dev_select);
        /* 新建适配器 */
        CommonAdapter<String> auxiliaryAdapter = new CommonAdapter<String>(
                context, list, R.layout.item_select_dev_listview) {
            @Override
            public void convert(ViewHolder viewHolder, String value, int position) {
                TextView tv = (TextView) viewHolder.getView(R.id.tv_content);
                tv.setText(value);
            }
        };

        lvMenu.setAdapter(auxiliaryAdapter);
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ((TextView) tvShow).setText(list.get(position));
                if (type == 2) {
                    roomName = list.get(position);
                } else if (type == 1) {
                    select_plug_token = irDevList.get(position)
                            .getDevice_type();
                } else if (type == 3) {
                    // Rows and arrModelValue were filled in the same listModels order, so the row
                    // position indexes the matching remoteid.
                    select_remoteid = arrModelValue[position];
                    // A remoteid of "-1" marks the "other" model. The label becomes the "other"
                    // text, the button becomes a test button, and save will send air_query.
                    if (select_remoteid.equals("-1")){
                        tvIrModel.setText(XHCApplication.getContext().getString(
                                R.string.str_other));
                        btnSave.setText(XHCApplication.getContext().getString(
                                R.string.str_test));
                        is_model_other = true;
                        btnSave.setVisibility(View.VISIBLE);
                    }else{
                        is_model_other = false;
                        btnSave.setText(XHCApplication.getContext().getString(
                                R.string.str_save));
                        btnSave.setVisibility(View.VISIBLE);
                    }
                }
                // Dismissing and clearing the reference after any pick means every popup is
                // created fresh by the next button tap.
                if (myPopupWindow != null && myPopupWindow.isShowing()) {
                    myPopupWindow.dismiss();
                    myPopupWindow = null;
                }
            }
        });

        context.getWindowManager().getDefaultDisplay().getWidth();
        int mScreenH = context.getWindowManager().getDefaultDisplay().getHeight();
        // Lists longer than 5 rows are capped at 40% of the screen height. On a 1920 px screen
        // that is (int)(1920 * 0.4) = 768 px. Shorter lists wrap their content. The width always
        // matches the anchor row.
        if (list.size() > 5) {
            myPopupWindow = new PopupWindow(popupView, v.getWidth(),
                    (int) (mScreenH * 0.4), true);
        } else {
            myPopupWindow = new PopupWindow(popupView, v.getWidth(),
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }

        myPopupWindow.setOutsideTouchable(false);
        myPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Shown just below the anchor row, raised by 5 px.
        myPopupWindow.showAsDropDown(v, 0, -5);
    }


    /**
     * Nothing is deferred here, because rooms load in onResume and models come from the arguments.
     */
    @Override
    protected void lazyLoad() {

    }

    /*请求回调*/
    private XhcGetDataBackListener getDataBackListener = new XhcGetDataBackListener() {

        @Override
        public void IDataBackSuccess(String channel, String recvMsg, final String orignStr) {

            // Work is moved to the UI thread because the handler updates views and commits
            // fragment transactions.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // msg_type, command and result are all required, even for air_query. If
                        // any of them is missing, a JSONException is thrown, caught below, and the
                        // response is dropped with only a stack trace.
                        JSONObject json = new JSONObject(orignStr.toString());
                        String msgType = json.getString("msg_type");
                        String command = json.getString("command");
                        String result = json.getString("result");

                        if (msgType.equals("air_brand_manager")) {
                            if (command.equals("air_download")) {
                                // Only a "success" result is handled. Any other result for
                                // air_download produces no message.
                                if (result.equals("success")){
                                    ToastUtil.show(context, XHCApplication.getContext().getString(
                                            R.string.str_toast102));

                                    /*本地添加设备*/
                                    JSONObject object = new JSONObject();
                                    object.put("remoteid", select_remoteid);
                                    object.put("plug_token", select_plug_token);
                                    object.put("dev_class_type", "aircondition");

                                    DeviceManageUtils devSetUtils = new DeviceManageUtils(context);
                                    // The room comes from roomName and the display name from the
                                    // name typed at save time. select_remoteid is passed in two
                                    // argument positions. Success or failure is reported by toast.
                                    devSetUtils.addDeviceToRoom(roomName, -1, "aircondition", remoteName, select_remoteid, select_remoteid, 0, "tiqiaa", "",
                                            object, "", new RecvierCallBack() {
                                                @Override
                                                public void onSuccess(Object responsdData) {
                                                    ToastUtil.show(context, context.getString(R.string.tip_add_success));
                                                }

                                                @Override
                                                public void onFailure(String failMsgString, Object failObjString) {
                                                    ToastUtil.show(context, context.getString(R.string.tip_add_failure));
                                                }
                                            });

                                }
                            } else if (command.equals("air_query")) {
                                Log.d("",orignStr.toString());
                                // "allremote" is required as well. An empty value skips the test
                                // screen silently.
                                String allRemote = json.getString("allremote");
                                /*是否包含控制码*/
                                if (!StringUtil.isEmpty(allRemote)) {
                                    JSONArray jsonArray = JSON.parseArray(allRemote);
                                    List<IRAirModelsEntity> modelList = new ArrayList<IRAirModelsEntity>();
                                    // The array is turned back into text and parsed again as typed
                                    // IRAirModelsEntity objects, so the list can be passed on as a
                                    // Serializable.
                                    modelList = JSON.parseArray(jsonArray.toString(), IRAirModelsEntity.class);
                                    if (modelList != null) {
                                        if (modelList.size() > 0) {
                                            // With at least one candidate, the test screen
                                            // receives the candidates, plug token, room label text
                                            // and remote name, and is pushed onto the back stack.
                                            IRAirTestFragment irAirTestFragment = new IRAirTestFragment();
                                            FragmentTransaction ft = context
                                                    .getSupportFragmentManager().beginTransaction();
                                            ft.replace(R.id.layout_fragment_common, irAirTestFragment);
                                            ft.addToBackStack("fragment");
                                            Bundle bundle2 = new Bundle();
                                            bundle2.putString("plug_token", select_plug_token);
                                            bundle2.putSerializable("ir_air_test_list", (Serializable) modelList);
                                            bundle2.putString("room_name", tvDevRoom.getText().toString());
                                            bundle2.putString("remoteName", remoteName);
                                            irAirTestFragment.setArguments(bundle2);
                                            ft.commit();
                                        } else {
                                            // An empty candidate list and an unparseable (null)
                                            // one each get their own toast.
                                            ToastUtil.show(context, XHCApplication.getContext().getString(
                                                    R.string.str_toast95));
                                        }
                                    } else {
                                        ToastUtil.show(context, XHCApplication.getContext().getString(
                                                R.string.str_toast96));
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void IDataBackError(String channel, String recvMsg) {
            // Errors only log the channel. The user sees nothing and the form keeps its current
            // state.
            Log.e("",channel);
        }
    };
}
