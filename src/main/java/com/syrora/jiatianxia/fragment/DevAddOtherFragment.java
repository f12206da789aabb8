/*
 * A form for adding a device to a room through a chosen RIU entry. Each onResume starts a chain of
 * queries: getRooms fills roomList, then initViews builds arrayRooms and picks a default room.
 * Next, getRius loads riuList and auto-selects its first entry, and getDevTypeByRiu loads
 * devTypeList for that entry. The room, RIU and type buttons open one shared drop-down built by
 * initDropPopupWindow, whose mode decides which selection it writes. The save button checks
 * roomName, select_riuId, select_DevType and the text fields before calling addDeviceToRoom.
 */
package com.syrora.jiatianxia.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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
import com.syrora.jiatianxia.tool.RiuManageUtils;
import com.syrora.jiatianxia.tool.RoomManageUtils;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;
import com.syrora.support.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class DevAddOtherFragment extends BaseFragment implements View.OnClickListener{

    @ViewInject(id = R.id.tv_dev_room)
    TextView tvDevRoom;
    @ViewInject(id = R.id.tv_dev_riu)
    TextView tvDevRiu;
    @ViewInject(id = R.id.tv_dev_type)
    TextView tvDevType;
    @ViewInject(id = R.id.relayout_dev_room)
    PercentRelativeLayout relayoutDevRoom;
    @ViewInject(id = R.id.relayout_dev_riu)
    PercentRelativeLayout relayoutDevRiu;
    @ViewInject(id = R.id.relayout_dev_type)
    PercentRelativeLayout relayoutDevType;
    @ViewInject(id = R.id.etv_device_id)
    EditText etvDevId;
    @ViewInject(id = R.id.etv_device_name)
    EditText etvDevName;
    @ViewInject(id = R.id.etv_device_mac)
    EditText etvDevMac;
    @ViewInject(id = R.id.etv_device_net_addr)
    EditText etvDevNetAddr;
    /**
     * Filled in onCreateView with the text for this kind of device.
     */
    @ViewInject(id = R.id.tv_add_tip)
    TextView tvDevTip;//设备提示
    /**
     * Replaced by the callback's list on each successful room query, and read only by initViews.
     */
    private List<RoomInfoEntity> roomList = new ArrayList<>();
    /**
     * Entries keep the same order as the RIU drop-down, so a popup position indexes straight into
     * this list.
     */
    private List<RiuQueryEntity> riuList = new ArrayList<>();

    @ViewInject(click = "onClick", id = R.id.btn_dev_room)
    Button btnDevRoom;
    @ViewInject(click = "onClick", id = R.id.btn_dev_riu)
    Button btnDevRiu;
    @ViewInject(click = "onClick", id = R.id.btn_dev_type)
    Button btnDevType;
    @ViewInject(click = "onClick", id = R.id.layout_root)
    PercentLinearLayout layout_root;
    @ViewInject(click = "onClick", id = R.id.btn_save)
    Button btnSave;

    /**
     * The drop-down currently shown; it is dismissed and nulled once an item is picked.
     */
    private PopupWindow myPopupWindow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_add_safegard, container, false);

        // Injection must run before tvDevTip is used on the next line, or the field would still be
        // null.
        BaseActivity.initInjectedView(this, view);
        tvDevTip.setText(context.getString(R.string.add_other_dev));
        return view;
    }

    /**
     * -1 means no RIU is selected; the type button and save both stop early on it.
     */
    int select_riuId = -1;
    /**
     * Stays null until a type is picked, and is reset to null whenever another RIU is chosen.
     */
    String select_DevType = null;

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes rooms and, through the callbacks, the RIU and type
        // lists as well.
        getRooms();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dev_room://房间
                List<String> rooms = new ArrayList<>();
                // arrayRooms is only built once a room list arrives; if it is missing, a refetch
                // starts and the user has to tap again.
                if (arrayRooms == null || arrayRooms.length < 1) {
                    ToastUtil.show(context, R.string.tip_no_room_data);
                    getRooms();
                    return;
                }
                for (int i = 0; i < arrayRooms.length; i++) {
                    rooms.add(arrayRooms[i]);
                }
                initDropPopupWindow(relayoutDevRoom, tvDevRoom, rooms, 0);
                break;
            case R.id.btn_dev_riu://网关
                List<String> riuData = new ArrayList<>();
                // With no RIU data loaded yet, the query is restarted instead of opening an empty
                // popup.
                if (riuList.size() < 1) {
                    ToastUtil.show(context, R.string.tip_no_riu_data);
                    getRius();
                    return;
                }
                for (int i = 0; i < riuList.size(); i++) {
                    riuData.add(riuList.get(i).getRiu_name());
                }
                initDropPopupWindow(relayoutDevRiu, tvDevRiu, riuData, 1);
                break;
            case R.id.btn_dev_type:
                // Types depend on a chosen RIU, so before one is chosen the tap is ignored without
                // any message.
                if (select_riuId == -1) {
                    return;
                }
                // An empty type list starts a fresh query and shows no popup; a later tap shows
                // the loaded types.
                if (devTypeList.size() < 1) {
                    getDevTypeByRiu(select_riuId);
                    return;
                }
                List<String> typeData = new ArrayList<>();
                for (int i = 0; i < devTypeList.size(); i++) {
                    typeData.add(devTypeList.get(i).getDev_class_name());
                }
                initDropPopupWindow(relayoutDevType, tvDevType, typeData, 2);
                break;
            case R.id.layout_root:
                // Tapping the background hides the soft keyboard.
                InputMethodManager manager = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
                manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.btn_save:
                if (select_riuId == -1) {
                    ToastUtil.show(context, R.string.tip_select_riu);
                    return;
                }
                String devMac = etvDevMac.getText().toString().trim();
                String devNetAddr = etvDevNetAddr.getText().toString().trim();
                String devType = select_DevType;
                String name = etvDevName.getText().toString();
                if (StringUtil.isEmpty(name)) {
                    ToastUtil.show(context, R.string.tip_set_dev_name);
                    return;
                }
                if (TextUtils.isEmpty(devType)) {
                    ToastUtil.show(context, R.string.tip_select_dev_type);
                    return;
                }
                // A room name equal to the text "null", in any case, is rejected the same as an
                // empty one.
                if (TextUtils.isEmpty(roomName) || "null".equalsIgnoreCase(roomName)) {
                    ToastUtil.show(context, R.string.tip_no_select_room);
                    return;
                }
                // Either the MAC or the network address is enough; only when both are blank is
                // save refused.
                if (StringUtil.isEmpty(devMac) && StringUtil.isEmpty(devNetAddr)) {
                    ToastUtil.show(context, R.string.tip_no_mac_net_addr);
                    return;
                }
                DeviceManageUtils deviceManageUtils = new DeviceManageUtils(context);
                deviceManageUtils.addDeviceToRoom(roomName, select_riuId,devType, name, devMac, devNetAddr, 0, "bc", "", new JSONObject(), "", new RecvierCallBack() {

                    @Override
                    public void onSuccess(Object obj) {
                        // Drops the cache entry under this key after a successful add.
                        mCache.remove("com.syrora.jiatianxiadeviceList");
                        ToastUtil.show(context, R.string.tip_add_success);
                    }

                    @Override
                    public void onFailure(String errorNo, Object strMsg) {
                        // The "out_of_limit" code gets its own message, and any other code gets
                        // the generic failure toast.
                        if (errorNo.equals("out_of_limit")){
                            ToastUtil.show(context, XHCApplication.getStringResources(R.string.str_toast47));
                        }else {
                            ToastUtil.show(context, R.string.tip_operate_failure);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }


    /**
     * Builds arrayRooms from roomList and keeps roomName if it is still one of them; otherwise it
     * defaults to the first room. For example, with rooms [Hall, Bed] and roomName "", the label
     * and roomName both become Hall. An empty roomList leaves arrayRooms and roomName unchanged.
     */
    protected void initViews() {
        if (roomList.size() > 0) {
            arrayRooms = new String[roomList.size()];
            for (int i = 0; i < roomList.size(); i++) {
                arrayRooms[i] = roomList.get(i).getRoom_name();
            }
            if (!Arrays.asList(arrayRooms).contains(roomName)) {
                tvDevRoom.setText(arrayRooms[0]);
                roomName = arrayRooms[0];
            }
        }
    }

    /**
     * 获取房间数据
     */
    private void getRooms() {
        RoomManageUtils roomManageUtils = new RoomManageUtils(context);
        roomManageUtils.getAllRooms(new RecvierCallBack() {

            @Override
            public void onSuccess(Object obj) {
                // A null result is ignored, so neither initViews nor the RIU query runs.
                if (obj != null) {
                    roomList.clear();
                    // clear empties the old list object before the reference is swapped to the
                    // callback's list.
                    roomList = (List<RoomInfoEntity>) obj;
                    initViews();
                    // The RIU query is chained here, so it only runs after rooms have loaded.
                    getRius();
                }
            }

            @Override
            public void onFailure(String errorNo, Object strMsg) {

            }
        });
    }

    /**
     * 获取网关数据
     */
    private void getRius() {
        RiuManageUtils riuManageUtils = new RiuManageUtils(context);
        riuManageUtils.Query_RiuDevice("", "other", new RecvierCallBack() {

            @Override
            public void onSuccess(Object obj) {
                if (riuList != null) {
                    riuList.clear();
                }
                // The field now refers to the callback's list object.
                riuList = (List<RiuQueryEntity>) obj;
                // The first RIU is auto-selected and its types are queried, which overwrites any
                // earlier choice each time this runs.
                if (riuList.size() > 0) {
                    tvDevRiu.setText(riuList.get(0).getRiu_name());
                    select_riuId = riuList.get(0).getRiu_id();
                    getDevTypeByRiu(select_riuId);
                } else {
                    ToastUtil.show(context, R.string.tip_no_riu_data);
                }
            }

            @Override
            public void onFailure(String errorNo, Object strMsg) {

            }
        });

    }

    /**
     * 查询设备支持类型数据
     */
    private void getDevTypeByRiu(int riuId) {
        DeviceManageUtils deviceManageUtils = new DeviceManageUtils(context);
        deviceManageUtils.queryDeviceType(riuId, new RecvierCallBack() {

            @Override
            public void onSuccess(Object obj) {
                // A null result keeps the previous type list and shows a data-error toast.
                if (null == obj) {
                    ToastUtil.showLong(context, context.getResources().getString(R.string.tips_data_error));
                    return;
                }
                if (devTypeList != null) {
                    devTypeList.clear();
                }
                devTypeList = (List<DevicesInfoEntity>) obj;
            }

            @Override
            public void onFailure(String errorNo, Object strMsg) {
                // Emptying the list makes the next type tap run the query again.
                devTypeList.clear();
                ToastUtil.show(context, R.string.tip_operate_failure);
            }
        });

    }


    private CommonAdapter<NewDevicesInfoEntity> adapter = null;
    /**
     * Positions line up with the type drop-down entries, so mode 2 reads the class type by index.
     */
    private List<DevicesInfoEntity> devTypeList = new ArrayList<>();

    /**
     * 显示下拉选择弹窗
     */
    private void initDropPopupWindow(final View parent, final View tv, final List<String> list, final int mode) {
        View viewDialog = context.getLayoutInflater().inflate(R.layout.dialog_select_dev, null);
        ListView listView = (ListView) viewDialog.findViewById(R.id.lv_dev_select);
        CommonAdapter ctrlAdapter = new CommonAdapter<String>(context, list, R.layout.item_select_dev_listview) {

            @Override
            public void convert(ViewHolder holder, String item, int position) {
                TextView textView = (TextView) holder.getView(R.id.tv_content);
                textView.setText(item);
            }
        };

        listView.setAdapter(ctrlAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) tv).setText(list.get(position));
                if (mode == 0) {
                    roomName = list.get(position);
                }
                // Changing the RIU clears the chosen type and its label, then reloads the types
                // for the new RIU.
                if (mode == 1) {
                    select_riuId = riuList.get(position).getRiu_id();
                    select_DevType = null;
                    tvDevType.setText("");
                    getDevTypeByRiu(select_riuId);//查询设备支持类型
                } else if (mode == 2) {
                    select_DevType = devTypeList.get(position).getDev_class_type();
                }

                if (myPopupWindow != null && myPopupWindow.isShowing()) {
                    myPopupWindow.dismiss();
                    myPopupWindow = null;
                }
            }
        });
        int mWidth = context.getWindowManager().getDefaultDisplay().getWidth();
        int mHeigh = context.getWindowManager().getDefaultDisplay().getHeight();
        // With more than five entries the height is capped at 40% of the screen, e.g. 1920 px
        // gives 768; otherwise it wraps its content. The width always matches the anchor row.
        if (list.size() > 5) {
            myPopupWindow = new PopupWindow(viewDialog, parent.getWidth(), (int) (mHeigh * 0.4), true);
        } else {
            myPopupWindow = new PopupWindow(viewDialog, parent.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        myPopupWindow.setOutsideTouchable(false);
        myPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Shown under the anchor row, shifted up by 5 px.
        myPopupWindow.showAsDropDown(parent, 0, -5);

    }

    /**
     * Stays null until initViews runs with a non-empty room list.
     */
    String[] arrayRooms = null;
    /**
     * An empty string means no room is chosen, and save refuses it.
     */
    String roomName = "";

    /**
     * Left empty; data loading is driven from onResume instead.
     */
    @Override
    protected void lazyLoad() {

    }
}
