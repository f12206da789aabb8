/*
 * Collects an audio device's model, room, name, MAC, network address and numeric zone id, and
 * submits them through DeviceManageUtils.addDeviceToRoom. Rooms are loaded through RoomManageUtils
 * on each resume and kept in roomList, arrayRooms and roomName, which the room picker and saveData
 * both read. Both pickers are centered PopupWindows built from the same grid layout: the room
 * picker writes roomName and tvDevRoom, and the model picker writes only tvDevRiu. saveData checks
 * the fields in a fixed order and stops at the first one that fails, showing a toast for it.
 */
package com.syrora.jiatianxia.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.entity.NewDevicesInfoEntity;
import com.syrora.jiatianxia.entity.RiuQueryEntity;
import com.syrora.jiatianxia.entity.RoomInfoEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RoomManageUtils;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;
import com.syrora.support.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DevAddMusicFragment extends BaseFragment implements OnClickListener {
    @ViewInject(id = R.id.etv_device_id)
    EditText etvDevId;

    @ViewInject(id = R.id.layout_root, click = "onClick")
    PercentLinearLayout layout_root;

    @ViewInject(id = R.id.relayout_dev_room)
    PercentRelativeLayout relayoutDevRoom;

    @ViewInject(id = R.id.relayout_dev_type)
    PercentRelativeLayout relayoutDevType;

    @ViewInject(id = R.id.relayout_dev_riu)
    PercentRelativeLayout relayoutDevRiu;

    /**
     * Each popup field holds a window only while it is open; every dismiss path sets it back to
     * null, so the isShowing checks guard against stale windows.
     */
    private PopupWindow myPopupWindow;
    private PopupWindow roomPopupWindow;

    /**
     * Model names offered by the model picker; rebuilt on each tap of the model field and read by
     * that popup's adapter and click listener.
     */
    private ArrayList<String> models;

    @ViewInject(id = R.id.etv_device_mac)
    EditText etvDevMac;
    @ViewInject(id = R.id.etv_device_net_addr)
    EditText etvDevNetAddr;
    @ViewInject(id = R.id.etv_device_name)
    EditText etvDevName;
    @ViewInject(id = R.id.btn_save, click = "onClick")
    Button btnSave;
    @ViewInject(id = R.id.tv_dev_room, click = "onClick")
    TextView tvDevRoom;
    @ViewInject(id = R.id.tv_dev_riu, click = "onClick")
    TextView tvDevRiu;

    private List<RoomInfoEntity> roomList = new ArrayList<RoomInfoEntity>();
    private List<RiuQueryEntity> riuList = new ArrayList<RiuQueryEntity>();
    String select_DevType = null;
    /**
     * Room names in the same order as roomList, built only by initViews and only when a fetch
     * returned at least one room.
     */
    String[] arrayRooms = null;

    /**
     * Selected room name sent with the save request; it stays empty until a room fetch succeeds or
     * the user picks a room.
     */
    String roomName = "";

    @Override
    protected void lazyLoad() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_add_music,
                container, false);
        // Binds the @ViewInject fields to views in the inflated layout and routes the click =
        // "onClick" entries to onClick below; the fields are unusable before this runs.
        context.initInjectedView(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rooms are fetched again on every resume; a room picked earlier is kept while it is
        // still listed.
        getRooms();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_root:
                // A tap on the empty background closes the soft keyboard opened by the text
                // fields.
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.btn_save:
                saveData();
                break;
            case R.id.tv_dev_riu:
                // A fresh list is built on every tap, so the four fixed model names are always
                // what the picker shows.
                models = new ArrayList<String>();
                models.add("BSP-0504");
                models.add("BSP-0506");
                models.add("BSP-MX-100");
                models.add("BSP-MX-200");
                initModelPopupWindow(relayoutDevRiu);
                break;
            case R.id.tv_dev_room:
                List<String> list = new ArrayList<String>();
                // No room data yet, because the fetch failed or has not returned: the user is
                // told, and another fetch is started instead of opening an empty picker.
                if (arrayRooms == null || arrayRooms.length < 1) {
                    ToastUtil.show(context, R.string.tip_no_room_data);
                    getRooms();
                    return;
                }
                for (int i = 0; i < arrayRooms.length; i++) {
                    list.add(arrayRooms[i]);
                }
                // The popup reads roomList directly, not the local copy made above.
                initDropPopupWindow(relayoutDevRoom);
                break;
        }
    }


    /**
     * 保存
     */
    private void saveData() {
        //型号
        String riuName = tvDevRiu.getText().toString().trim();
        // The model comes from tvDevRiu's text, set only by the model picker, so an untouched
        // field fails the first check.
        String strDevMac = etvDevMac.getText().toString().trim();
        String strDevNetAddr = etvDevNetAddr.getText().toString().trim();
        // Unlike the other fields the name is not trimmed, so surrounding spaces are sent as
        // typed.
        String strDevName = etvDevName.getText().toString();
        if (TextUtils.isEmpty(riuName)) {
            ToastUtil.show(context, R.string.tip_no_select_model);
            return;
        }
        // Both an empty room and the literal text "null", in any letter case, count as no room
        // chosen.
        if (TextUtils.isEmpty(roomName) || "null".equalsIgnoreCase(roomName)) {
            ToastUtil.show(context, R.string.tip_no_select_room);
            return;
        }
        if (StringUtil.isEmpty(strDevName)) {
            ToastUtil.show(context, R.string.tip_set_dev_name);
            return;
        }
        if (StringUtil.isEmpty(strDevMac)) {
            ToastUtil.show(context, R.string.tip_no_mac_net_addr);
            return;
        }
        // The address must also pass StringUtil.isMatcher; either failure shows the same toast.
        if (StringUtil.isEmpty(strDevNetAddr)
                || !StringUtil.isMatcher(strDevNetAddr)) {
            ToastUtil.show(context, R.string.tip_no_ip_net_addr);
            return;
        }

        JSONObject extra = new JSONObject();
        try {
            // The device id field must hold a decimal integer for the save request to be sent
            // at all.
            extra.put("zone_id", Integer.valueOf(etvDevId.getText().toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            // The text is not trimmed, so "12" becomes 12, but "12 ", "12a" or an empty field
            // throw here and stop the save with a toast.
            e.printStackTrace();
            ToastUtil.show(context, R.string.str_toast42);
            return;
        }

        DeviceManageUtils manageUtils = new DeviceManageUtils(context);
        // The selected room, the chosen model and the three text fields go into the request
        // together with the zone_id extra built above.
        manageUtils.addDeviceToRoom(roomName, 5, "audio", strDevName,
                strDevMac, strDevNetAddr, 0, riuName, "", extra, "",
                new RecvierCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        LogUtil.e("smarthome1", "=onSuccess=data==>" + data);
                        // Drops the cached entry stored under this device-list key after a
                        // successful add, so a later read of that key can't return the list from
                        // before the add.
                        mCache.remove("com.syrora.jiatianxiadeviceList");
                        ToastUtil.show(context,
                                R.string.tip_add_success);
                    }

                    @Override
                    public void onFailure(String error, Object data) {
                        LogUtil.e("smarthome1", "=errormsg=data==>" + data);
                        // The "out_of_limit" error gets its own message, read through the
                        // application context; every other error shows the generic failure toast.
                        if (error.equals("out_of_limit")) {
                            ToastUtil.show(
                                    context,
                                    XHCApplication
                                            .getContext()
                                            .getString(
                                                    R.string.str_toast47));
                        } else {
                            ToastUtil.show(context,
                                    R.string.tip_operate_failure);
                        }
                    }
                });
    }


    protected void initViews() {

        // An empty result leaves arrayRooms and roomName as they were.
        if (roomList.size() > 0) {
            arrayRooms = new String[roomList.size()];
            for (int i = 0; i < roomList.size(); i++) {
                arrayRooms[i] = roomList.get(i).getRoom_name();
            }

            // The first room becomes the default selection so save works without opening the
            // picker. This runs after every resume; an earlier room choice that is still listed
            // is kept.
            if (!Arrays.asList(arrayRooms).contains(roomName)) {
                // Example: rooms ["Hall", "Bedroom"] with roomName "" selects "Hall"; with
                // roomName "Bedroom" the earlier choice stays.
                tvDevRoom.setText(arrayRooms[0]);
                roomName = arrayRooms[0];
            }

        }

    }


    /**
     * Asynchronous; only a non-null success result changes state, and a failure leaves the
     * previous rooms and selection in place.
     */
    private void getRooms() {
        RoomManageUtils roomManageUtils = new RoomManageUtils(context);
        roomManageUtils.getAllRooms(new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    if (roomPopupWindow != null && roomPopupWindow.isShowing()) {
                        roomPopupWindow.dismiss();
                        roomPopupWindow = null;
                    }
                    roomList.clear();
                    // The old list is cleared before the field is replaced. A room popup built
                    // earlier holds that old list object, so a showing one is closed first.
                    roomList = (List<RoomInfoEntity>) data;
                    initViews();
                }
            }

            @Override
            public void onFailure(String error, Object data) {
            }
        });
    }

    private List<DevicesInfoEntity> devTypeList = new ArrayList<DevicesInfoEntity>();

    /**
     * Asks DeviceManageUtils for the device types of the given riu id and replaces devTypeList
     * with the result. A null result shows a data-error toast and keeps the old list; a failure
     * does nothing.
     */
    private void getDevTypeByRiu(int riuid) {
        DeviceManageUtils manageUtils = new DeviceManageUtils(context);
        manageUtils.queryDeviceType(riuid, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (data == null) {
                    ToastUtil.showLong(
                            context,
                            context.getResources().getString(
                                    R.string.tips_data_error));
                    return;
                }
                if (devTypeList != null) {
                    // The old list is emptied before the field is pointed at the new result, so
                    // any other holder of the old list object sees it empty.
                    devTypeList.clear();
                }
                devTypeList = ((List<DevicesInfoEntity>) data);

            }

            @Override
            public void onFailure(String error, Object data) {
            }
        });
    }

    private CommonAdapter<NewDevicesInfoEntity> adapter = null;

    /**
     * Builds and shows the room picker. The grid is bound to the current roomList object, and the
     * close button or a pick dismisses the window and clears roomPopupWindow.
     */
    private void initDropPopupWindow(View parent) {
        View view = context.getLayoutInflater().inflate(R.layout.dialog_air485_room_select, null);
        final PercentLinearLayout rootlayout = (PercentLinearLayout) view.findViewById(R.id.layout_gv_root);
        GridView gv_room = (GridView) view.findViewById(R.id.gv_room_type);
        ImageButton ibtn_switch = (ImageButton) view.findViewById(R.id.ibtn_switch);
        ibtn_switch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (roomPopupWindow != null && roomPopupWindow.isShowing()) {
                    roomPopupWindow.dismiss();
                    roomPopupWindow = null;
                }
            }
        });
        gv_room.setAdapter(new CommonAdapter<RoomInfoEntity>(context, roomList,
                R.layout.item_s_dev_modify) {
            @Override
            public void convert(ViewHolder holder, RoomInfoEntity item,
                                int position) {
                PercentFrameLayout pfl_item = (PercentFrameLayout) holder.getView(R.id.layout_room_type_item);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pfl_item.getLayoutParams();
                // Each cell is one sixth of the popup root's height at bind time; for example, a
                // 600 px root gives 100 px cells, so about six rows fit.
                params.height = rootlayout.getHeight() / 6;
                pfl_item.setLayoutParams(params);
                TextView tv_dev_room_modify = (TextView) holder
                        .getView(R.id.tv_dev_room_modify);
                if (item != null) {
                    tv_dev_room_modify.setText(item.getRoom_name());
                }
            }
        });

        gv_room.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // A pick sets both the label and roomName, which saveData reads; any exception
                    // leaves the earlier selection unchanged, and the popup still closes.
                    roomName = roomList.get(position).getRoom_name();
                    tvDevRoom.setText(roomName);
                } catch (Exception e) {
                }
                if (roomPopupWindow != null && roomPopupWindow.isShowing()) {

                    roomPopupWindow.dismiss();
                    roomPopupWindow = null;
                }
            }
        });

        // The window is focusable and ignores outside touches, so it closes only through the close
        // button, a pick or the back key. The background drawable is what lets PopupWindow handle
        // that back-key dismissal on older platform versions.
        roomPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        roomPopupWindow.setOutsideTouchable(false);
        roomPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        roomPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }


    /**
     * Same structure as the room picker, but over models and stored in myPopupWindow. A pick only
     * sets tvDevRiu's text, which saveData later reads as the model.
     */
    private void initModelPopupWindow(View parent) {
        View view = context.getLayoutInflater().inflate(R.layout.dialog_air485_room_select, null);
        final PercentLinearLayout rootlayout = (PercentLinearLayout) view.findViewById(R.id.layout_gv_root);
        GridView gv_room = (GridView) view.findViewById(R.id.gv_room_type);
        ImageButton ibtn_switch = (ImageButton) view.findViewById(R.id.ibtn_switch);
        ibtn_switch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myPopupWindow != null && myPopupWindow.isShowing()) {
                    myPopupWindow.dismiss();
                    myPopupWindow = null;
                }
            }
        });
        gv_room.setAdapter(new CommonAdapter<String>(context, models,
                R.layout.item_s_dev_modify) {
            @Override
            public void convert(ViewHolder holder, String item,
                                int position) {
                PercentFrameLayout pfl_item = (PercentFrameLayout) holder.getView(R.id.layout_room_type_item);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pfl_item.getLayoutParams();
                // Same sizing rule as the room grid: one sixth of the root's height per cell.
                params.height = rootlayout.getHeight() / 6;
                pfl_item.setLayoutParams(params);
                TextView tv_dev_room_modify = (TextView) holder
                        .getView(R.id.tv_dev_room_modify);
                if (item != null) {
                    tv_dev_room_modify.setText(item);
                }
            }
        });

        gv_room.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The clicked position indexes models, the same list the adapter shows, so the
                    // label matches the tapped cell.
                    String str = models.get(position);
                    tvDevRiu.setText(str);

                } catch (Exception e) {
                }
                if (myPopupWindow != null && myPopupWindow.isShowing()) {

                    myPopupWindow.dismiss();
                    myPopupWindow = null;
                }
            }
        });

        myPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        myPopupWindow.setOutsideTouchable(false);
        myPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        myPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
