/*
 * Adds newly discovered Zigbee devices of one kind to the home. It lists devices not yet assigned
 * to a room and lets the user pick one, switch it on or off to test it, delete it, or name it and
 * place it in a room. The device kind comes from an integer fragment argument, which getNewDevice
 * maps to a type string for DeviceManageUtils.queryNewDevice. On resume, rooms load first through
 * RoomManageUtils, and their callback fills the room picker through initViews and then queries
 * devices; the router kind skips rooms and hides naming and saving. The selection state (dataList,
 * selectPosition, devicesInfoEntity) is set by list taps and reset after a successful save or
 * delete, and both of those re-query the list.
 */
package com.syrora.jiatianxia.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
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

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.activity.NameLengthFilter;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.dialog.MyPopupwindow;
import com.syrora.jiatianxia.entity.NewDevicesInfoEntity;
import com.syrora.jiatianxia.entity.RoomInfoEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RoomManageUtils;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;
import com.syrora.support.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DevAddZigbeeFragment extends BaseFragment implements
        View.OnClickListener {
    @ViewInject(id = R.id.relayout_dev_room)
    PercentRelativeLayout relayoutroom;
    @ViewInject(id = R.id.tv_dev_room)
    TextView tvDevRoom;
    @ViewInject(id = R.id.btn_dev_room, click = "onClick")
    Button btnDevRoom;
    @ViewInject(id = R.id.btn_new_dev_test, click = "onClick")
    Button btnNewDevTest;
    @ViewInject(id = R.id.btn_new_dev_delete, click = "onClick")
    Button btnNewDevDelete;
    @ViewInject(id = R.id.btn_save, click = "onClick")
    Button btnSave;

    @ViewInject(id = R.id.lv_new_device, click = "onClick")
    ListView lvNewDevice;
    @ViewInject(id = R.id.layout_new_dev_test)
    PercentLinearLayout layoutNewDev;

    @ViewInject(id = R.id.etv_device_name)
    EditText etvDevName;

    @ViewInject(id = R.id.layout_root, click = "onClick")
    PercentLinearLayout layoutRoot;

    @ViewInject(id = R.id.room_selector_ui)
    PercentRelativeLayout room_selector_ui;

    @ViewInject(id = R.id.ly_zigbee_dev_name)
    PercentLinearLayout lyDevName;

    @ViewInject(id = R.id.layout_new_dev_save)
    PercentLinearLayout layout_new_dev_save;

    @ViewInject(id = R.id.v1)
    View v1;

    /**
     * Index into dataList of the tapped row, or -1 when nothing is selected; after a successful
     * save it says which row to drop.
     */
    private int selectPosition = -1;// 设备选择位置标识

    /**
     * The tapped device, or null when nothing is selected; delete, test and save each stop with a
     * toast while it is null.
     */
    private NewDevicesInfoEntity devicesInfoEntity = null;

    /**
     * Replaced wholesale by the list that getAllRooms delivers, then turned into arrayRooms by
     * initViews.
     */
    private List<RoomInfoEntity> roomList = new ArrayList<>();

    /**
     * Both setAdapterData and every successful query replace this reference, so each swap is
     * followed by adapter.setmDatas to keep the adapter on the same list.
     */
    private List<NewDevicesInfoEntity> dataList = new ArrayList<NewDevicesInfoEntity>();
    private CommonAdapter<NewDevicesInfoEntity> adapter = null;

    private PopupWindow myPopupWindow;

    /**
     * Chooses the command for the next test press: false means on, true means off; it flips on
     * each press and resets when a new row is tapped.
     */
    private boolean is_test = false;
    /**
     * Read from the argument "dev_ZigBee_type"; values 2 to 10 map to type strings in
     * getNewDevice, 10 being router, and any other value queries with an empty type.
     */
    private int zigbeeType = 0;// 默认

    /**
     * Room names in roomList order, null until rooms load; the room button refuses to open the
     * picker while this is null or empty.
     */
    String[] arrayRooms = null;

    /**
     * Room the save request uses, set either by the default choice in initViews or by a dropdown
     * pick; save refuses when it is empty or "null".
     */
    String roomName = "";

    /**
     * Shows the delete confirmation, and the delete success callback dismisses it.
     */
    private MyPopupwindow mMyPopupwindow = new MyPopupwindow();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The views are injected before initViews and setAdapterData touch them, and initData
        // reads the argument before onResume needs zigbeeType.
        View contentView = inflater.inflate(R.layout.fragment_dev_add_zigbee,
                container, false);
        // init inject view
        BaseActivity.initInjectedView(this, contentView);
        initData();
        initViews();
        setAdapterData();// 设置适配器
        registerListeners();

        return contentView;
    }

    /**
     * The adapter starts on an empty list, so no rows show until getNewDevice delivers data.
     */
    private void setAdapterData() {
        dataList = new ArrayList<NewDevicesInfoEntity>();
        adapter = new CommonAdapter<NewDevicesInfoEntity>(context, dataList,
                R.layout.item_add_new_device) {

            @Override
            public void convert(ViewHolder holder,
                    NewDevicesInfoEntity newDevicesInfoEntity, int position) {

                TextView tvNun = (TextView) holder.getView(R.id.tv_dev_num);
                TextView tvName = (TextView) holder
                        .getView(R.id.tv_new_dev_name);
                TextView tvMac = (TextView) holder
                        .getView(R.id.tv_new_dev_mac);
                // Rows are numbered from one: position 0 shows "1".
                tvNun.setText("" + (position + 1));

                // A class name that is empty or the literal "null" shows the unknown-device label
                // instead.
                if (!TextUtils.isEmpty(newDevicesInfoEntity.getDev_class_name())
                        && !"null".equalsIgnoreCase(newDevicesInfoEntity
                                .getDev_class_name())) {

                    // For the three multi-gang lights and curtains the key is appended, so class
                    // name "X" with key "2" shows "X-2".
                    if (newDevicesInfoEntity.getDev_class_type().equals(
                            "light_two")
                            || newDevicesInfoEntity.getDev_class_type().equals(
                                    "light_three")
                            || newDevicesInfoEntity.getDev_class_type().equals(
                                    "light_four")
                            || newDevicesInfoEntity.getDev_class_type().equals(
                                    "curtain")) {
                        tvName.setText(newDevicesInfoEntity.getDev_class_name()
                                + "-" + newDevicesInfoEntity.getDev_key());
                    } else {
                        tvName.setText(newDevicesInfoEntity.getDev_class_name());
                    }
                } else {
                    tvName.setText(DevAddZigbeeFragment.this.context.getString(R.string.unknow_dev));
                }

                // Concatenating with "" makes a null address show as the text "null" instead of
                // throwing.
                tvMac.setText(newDevicesInfoEntity.getDev_addr() + "");
            }
        };

        lvNewDevice.setAdapter(adapter);
        lvNewDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int index,
                    long id) {

                // The ListView index goes straight into dataList because the adapter was given
                // this same list through setmDatas.
                devicesInfoEntity = dataList.get(index);
                // The name field is prefilled by the same rule as the row text, with the cursor at
                // the end; with no class name the field keeps what it had.
                if (!StringUtil.isEmpty(devicesInfoEntity.getDev_class_name())) {
                    String devName = "";
                    if (devicesInfoEntity.getDev_class_type().equals(
                            "light_two")
                            || devicesInfoEntity.getDev_class_type().equals(
                                    "light_three")
                            || devicesInfoEntity.getDev_class_type().equals(
                                    "light_four")
                            || devicesInfoEntity.getDev_class_type().equals(
                                    "curtain")) {
                        devName = devicesInfoEntity.getDev_class_name() + "-"
                                + devicesInfoEntity.getDev_key();

                    } else {
                        devName = devicesInfoEntity.getDev_class_name();
                    }
                    etvDevName.setText(devName);
                    etvDevName.setSelection(devName.length());
                }

                selectPosition = index;
                adapter.changeSelected(index);
                // Reset so the first test of a newly picked device sends "on".
                is_test = false;
            }
        });
    }

    private void initData() {
        // Bundle.getInt returns 0 when the key is absent, and 0 matches no type in getNewDevice.
        zigbeeType = this.getArguments().getInt("dev_ZigBee_type");// zigbee

    }

    @Override
    public void onResume() {
        super.onResume();
        XHCApplication.getInstance().clearTypeNotify(1);
        // The router kind (10) queries devices right away and hides the name, save and room
        // controls; every other kind loads rooms first and queries devices from that callback.
        // Either way the list is refetched on every resume.
        if (zigbeeType != 10) {
            getRooms();
        } else {
            // 添加路由器不用选择房间
            getNewDevice();
            lyDevName.setVisibility(View.GONE);
            layout_new_dev_save.setVisibility(View.GONE);
            room_selector_ui.setVisibility(View.GONE);
            v1.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_dev_room:
            // The room names are copied into a list for the dropdown adapter.
            List<String> strings = new ArrayList<String>();
            if (arrayRooms == null || arrayRooms.length < 1) {
                ToastUtil.show(context,
                        context.getString(R.string.tip_no_room_data));
                return;
            }
            for (int i = 0; i < arrayRooms.length; i++) {
                strings.add(arrayRooms[i]);
            }

            initDropPopupWindow(relayoutroom, tvDevRoom, strings, 0);
            break;
        case R.id.btn_new_dev_delete:// 删除
            deleteDevice();
            break;
        case R.id.btn_new_dev_test:// 测试
            testDevice();

            break;
        case R.id.btn_save:// 确定保存
            // The checks run in order: over 20 characters, empty or "null", no selected device,
            // empty name, no room, then the lock type. The first failing check shows its toast and
            // stops.
            String testNmae = etvDevName.getText().toString();
            if (testNmae.length() > 20) {
                ToastUtil.show(context, getString(R.string.str_toast114));
                return;
            }
            if (TextUtils.isEmpty(testNmae)
                    || "null".equalsIgnoreCase(testNmae)) {
                ToastUtil.show(context, R.string.str_toast116);
                return;
            }
            if (dataList.size() < 0) {
                ToastUtil.show(context, getString(R.string.tip_no_zigbee_data));
                return;
            }
            if (devicesInfoEntity == null) {
                ToastUtil.show(context, R.string.tip_no_select_dev);
                return;
            }

            if (TextUtils.isEmpty(etvDevName.getText().toString())) {
                ToastUtil.show(context, getString(R.string.tip_set_dev_name));
                return;
            }

            if (TextUtils.isEmpty(roomName) || "null".equalsIgnoreCase(roomName)) {
                ToastUtil.show(context, getString(R.string.tip_no_select_room));
                return;
            }

            if (devicesInfoEntity != null) {

                // Lock devices are refused here, before any request is made.
                if (devicesInfoEntity.getDev_class_type().equals("lock")) {
                    ToastUtil.show(context, getString(R.string.tip_nonsupport_dev));
                    return;
                }
                DeviceManageUtils deviceManageUtils = new DeviceManageUtils(
                        context);
                // Sends the typed name, not the prefilled class name, together with the selected
                // device's id, type, address, network address, key, state and version.
                deviceManageUtils.addDeviceToRoom(roomName,
                        devicesInfoEntity.getRiu_id(),
                        devicesInfoEntity.getDev_class_type(), testNmae,
                        devicesInfoEntity.getDev_addr(),
                        devicesInfoEntity.getDev_net_addr(),
                        devicesInfoEntity.getDev_key(), "bc",
                        devicesInfoEntity.getDev_state(), new JSONObject(),
                        devicesInfoEntity.getDev_version(),
                        new RecvierCallBack() {
                            @Override
                            public void onSuccess(Object data) {
                                // Drops the cached device list under this key, so the next read
                                // fetches it again with the added device.
                                mCache.remove("com.syrora.jiatianxiadeviceList");
                                ToastUtil.show(context,
                                        context.getString(R.string.tip_add_success));

                                // 将设置过的设备移除
                                if (selectPosition >= 0) {
                                    dataList.remove(selectPosition);
                                    devicesInfoEntity = null;
                                    adapter.setmDatas(dataList);
                                    adapter.notifyDataSetChanged();
                                    adapter.changeSelected(-1);
                                    selectPosition = -1;
                                }

                                getNewDevice();
                            }

                            @Override
                            public void onFailure(String errormsg, Object data) {
                                LogUtil.d("errormsg : " + errormsg
                                        + " " + data.toString());
                                // Only "out_of_limit" gets a toast; every other failure is only
                                // logged.
                                if (errormsg.equals("out_of_limit")) {
                                    ToastUtil
                                            .show(
                                                    context,
                                                    XHCApplication
                                                            .getStringResources(
                                                                    R.string.str_toast47));
                                }
                            }
                        });
            }
            break;
        case R.id.layout_root:
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Tapping the root layout hides the soft keyboard.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            break;
        default:
            break;
        }
    }

    /**
     * Asks for confirmation in a popup anchored at the room row; on confirm it deletes by
     * new_dev_id, and on success it drops the row, clears the selection and re-queries.
     */
    private void deleteDevice() {
        if (devicesInfoEntity == null) {
            ToastUtil
                    .show(context, context.getString(R.string.tip_no_select_dev));
            return;
        }

        mMyPopupwindow.showDefineDialog(context,
                context.getString(R.string.delete_dev),
                getString(R.string.delete_new_dev), relayoutroom,
                new DialogPopupCallBack() {

                    @Override
                    public void onClick(PopupWindow mPopupWindow, Object obj) {
                        DeviceManageUtils manageUtils = new DeviceManageUtils(
                                context);
                        manageUtils.deleteNewDevice(devicesInfoEntity.getNew_dev_id(),
                                new RecvierCallBack() {

                            @Override
                            public void onSuccess(Object data) {
                                ToastUtil.show(context, R.string.tip_operate_succeed);
                                mMyPopupwindow.popupWindowDismiss();
                                // Relies on selectPosition still pointing at the row that was
                                // tapped before the dialog opened.
                                dataList.remove(selectPosition);
                                adapter.setmDatas(dataList);
                                adapter.notifyDataSetChanged();
                                adapter.changeSelected(-1);
                                selectPosition = -1;
                                devicesInfoEntity = null;
                                getNewDevice();
                            }

                            @Override
                            public void onFailure(String errormsg,
                                    Object data) {
                                ToastUtil.show(context,
                                        R.string.tip_operate_failure);
                            }
                        });
                    }
                });

    }

    /**
     * Sends a test to the selected device by new_dev_id, alternating between on and off on
     * successive presses.
     */
    private void testDevice() {
        if (devicesInfoEntity == null) {
            ToastUtil
                    .show(context, context.getString(R.string.tip_no_select_dev));
            return;
        }

        DeviceManageUtils manageUtils = new DeviceManageUtils(context);
        JSONObject jsonObject = new JSONObject();
        try {
            // The first press builds power "on" with value "100", and the next builds power "off"
            // with value "0".
            if (!is_test) {
                jsonObject.put("power", "on");
                jsonObject.put("value", "100");
            } else {
                jsonObject.put("power", "off");
                jsonObject.put("value", "0");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Flipped before the request goes out, so presses alternate whether or not the request
        // succeeds.
        is_test = !is_test;
        // A success re-queries the list; a failure is ignored.
        manageUtils.testNewDevice(devicesInfoEntity.getNew_dev_id(),
                new RecvierCallBack() {

                    @Override
                    public void onSuccess(Object data) {
                        getNewDevice();
                    }

                    @Override
                    public void onFailure(String errormsg, Object data) {

                    }
                });

    }

    @Override
    protected void lazyLoad() {

    }

    protected void initViews() {

        // NameLengthFilter caps the name field at 20, which matches the length check in onClick.
        InputFilter[] filters = { new NameLengthFilter(context, 20) };
        etvDevName.setFilters(filters);

        // Runs twice: from onCreateView while roomList is still empty (nothing happens), and again
        // after rooms load. Each reload keeps an earlier pick that is still listed and otherwise
        // selects the first room.
        if (roomList.size() > 0) {
            arrayRooms = new String[roomList.size()];
            for (int i = 0; i < roomList.size(); i++) {
                arrayRooms[i] = roomList.get(i).getRoom_name();
            }
            // With rooms [A, B] and an earlier pick of B, B stays selected; with roomName "" the
            // label and roomName become A.
            if (!Arrays.asList(arrayRooms).contains(roomName)) {
                tvDevRoom.setText(arrayRooms[0]);
                roomName = arrayRooms[0];
            }
        }

    }

    /**
     * 获取房间列表
     */
    private void getRooms() {
        RoomManageUtils roomManageUtils = new RoomManageUtils(context);
        // Rooms are loaded before devices so that roomName has a default by the time the user
        // saves.
        roomManageUtils.getAllRooms(new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {

                // A successful call with null data changes nothing and does not query devices.
                if (data != null) {
                    roomList.clear();
                    roomList = (List<RoomInfoEntity>) data;
                    initViews();
                    getNewDevice();
                }
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                ToastUtil.show(context,
                        XHCApplication.getStringResources(R.string.tips_data_error));
                // After a failure devices are still queried, so the list shows without rooms; save
                // then refuses until a room exists.
                getNewDevice();
            }
        });
    }

    /**
     * Maps zigbeeType to the type string the server filters by: 2 gives dimmer, 3 light, 4 panel,
     * 5 curtain, 6 thermostat, 7 floor_warm, 8 fresh_air_system, 9 socket and 10 router.
     */
    private void getNewDevice() {
        DeviceManageUtils manageUtils = new DeviceManageUtils(context);
        String zigbeeDevType = "";
        // dimmer----------灯调光，light----------普通灯回路，curtain----------窗帘，
        // panel----------框架，fresh_air_system-----------新风型号，floor_warm--------地暖
        // socket-------------插座
        if (zigbeeType == 2) {
            zigbeeDevType = "dimmer";
        } else if (zigbeeType == 3) {
            zigbeeDevType = "light";
        } else if (zigbeeType == 4) {
            zigbeeDevType = "panel";
        } else if (zigbeeType == 5) {
            zigbeeDevType = "curtain";
        } else if (zigbeeType == 6) {// 暖通
            zigbeeDevType = "thermostat";
        } else if (zigbeeType == 7) {
            zigbeeDevType = "floor_warm";
        } else if (zigbeeType == 8) {
            zigbeeDevType = "fresh_air_system";
        } else if (zigbeeType == 9) {
            zigbeeDevType = "socket";
        } else if (zigbeeType == 10) {
            zigbeeDevType = "router";
        }

        // A non-empty result shows the test and delete area and rebinds the adapter; an empty
        // result hides that area.
        manageUtils.queryNewDevice(zigbeeDevType, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (data != null) {

                    dataList = (List<NewDevicesInfoEntity>) data;
                    if (!dataList.isEmpty()) {
                        layoutNewDev.setVisibility(View.VISIBLE);
                        adapter.setmDatas(dataList);// 设置数据
                        adapter.notifyDataSetChanged();

                    } else {
                        layoutNewDev.setVisibility(View.GONE);
                    }
                } else {

                    // A successful call with null data shows a data-error toast.
                    ToastUtil.showLong(getContext(),
                            XHCApplication.getStringResources(R.string.tips_data_error));
                }
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                // A failed query is only logged, and the current list stays on screen.
                LogUtil.e("chb112", "=onFailure=errormsg=>" + errormsg
                        + ";data=>" + data);
            }
        });
    }

    /**
     * 初始化下拉窗口
     */
    private void initDropPopupWindow(final View view, final View showView,
            final List<String> list, int index) {

        // Builds a dropdown under the given anchor view from the list of strings, and a picked
        // item is written into showView and roomName.
        View dropView = context.getLayoutInflater().inflate(
                R.layout.dialog_select_dev, null);
        final ListView lvDropList = (ListView) dropView
                .findViewById(R.id.lv_dev_select);
        lvDropList.setAdapter(new CommonAdapter<String>(context, list,
                R.layout.item_select_dev_listview) {

            @Override
            public void convert(ViewHolder holder, String itemData,
                    int position) {

                TextView tvContent = (TextView) holder
                        .getView(R.id.tv_content);
                tvContent.setText(itemData);
            }
        });

        lvDropList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                    int position, long id) {

                ((TextView) showView).setText(list.get(position));
                // The pick updates roomName directly, and the popup is dismissed and its reference
                // cleared.
                roomName = list.get(position);
                if (myPopupWindow != null && myPopupWindow.isShowing()) {
                    myPopupWindow.dismiss();
                    myPopupWindow = null;
                }
            }
        });

        context.getWindowManager().getDefaultDisplay().getWidth();
        // Screen height limits the size of long lists.
        int height = context.getWindowManager().getDefaultDisplay().getHeight();

        // With more than five items the height is fixed at 40% of the screen, so 1920 px gives
        // 768; shorter lists wrap their content. The width always matches the anchor view.
        if (list.size() > 5) {
            myPopupWindow = new PopupWindow(dropView, view.getWidth(),
                    (int) (height * 0.4), true);
        } else {
            myPopupWindow = new PopupWindow(dropView, view.getWidth(),
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }

        // The last constructor argument makes the popup focusable, so taps outside it do not close
        // it while touch goes to its list.
        myPopupWindow.setOutsideTouchable(false);

        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        myPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Shown directly below the anchor, shifted up by 5 pixels.
        myPopupWindow.showAsDropDown(view, 0, -5);
    }

    protected void registerListeners() {

    }
}
