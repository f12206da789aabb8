/*
 * Edits a lock device's name, room, linked scene and an hourly start/end window, then saves them
 * as a "lock_linkage" modify message. onCreate takes the device entity from the intent and fills
 * the name and room views. Each onResume starts a chain of three requests: rooms, then scenes,
 * then the lock's stored settings. The last of these fills the time texts and marks the matching
 * scene. Popups and grid clicks change the shared fields startHour, endHour, roomName and
 * scneInfo. Saving reads these fields and the view texts, sends the map, and on success returns
 * the updated entity with result code 1.
 */
package com.syrora.jiatianxia.activity.device;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.entity.LockLinkageInfo;
import com.syrora.jiatianxia.entity.NewDevicesInfoEntity;
import com.syrora.jiatianxia.entity.RoomInfoEntity;
import com.syrora.jiatianxia.entity.SceneInfo;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceControlUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RoomManageUtils;
import com.syrora.jiatianxia.tool.SceneManageUtils;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.datetime.NumericWheelAdapter;
import com.syrora.jiatianxia.view.datetime.WheelView;
import com.syrora.jiatianxia.view.switchbutton.CheckSwitchButton;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;
import com.syrora.support.PercentRelativeLayout;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LockEditActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    @ViewInject(id = R.id.etv_device_name)
    EditText etDeviceName; // 編輯設備名字編輯框
    /**
     * Read from the "dev_info_entity" intent extra. On a successful save it is updated from the
     * views and sent back under the same key.
     */
    private DevicesInfoEntity device;
    @ViewInject(click = "onClick", id = R.id.gv_room_type)
    GridView gridView; // 場景gridview
    /**
     * Set by the lock query and by confirming the hour wheel, and passed to the wheel as its first
     * item. modifyLock does not read these fields; it parses the hours back out of tvStartTime and
     * tvEndTime.
     */
    private int startHour;
    private int endHour;
    @ViewInject(id = R.id.tv_title)
    TextView textViewTitle; // 頂部欄文本
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    View lv_return;// 返回鍵
    @ViewInject(click = "onClick", id = R.id.iv_top_add)
    ImageView btnAdd; // 右上角保存功能鍵
    @ViewInject(click = "onClick", id = R.id.tv_dev_room)
    TextView tvDevRoom; // 房間名窗口
    @ViewInject(click = "onClick", id = R.id.tv_start_time)
    TextView tvStartTime; // 開始時間
    @ViewInject(click = "onClick", id = R.id.tv_end_time)
    TextView tvEndTime; // 結束時間
    private CheckSwitchButton switchButton; // 定時切換按鈕
    @ViewInject(id = R.id.relayout_dev_room)
    PercentRelativeLayout relayoutDevRoom; // 房間字符所在表格
    private PopupWindow starttimePopupWindow; // 彈出窗口
    private PopupWindow roomPopupWindow; // 房間窗口
    /**
     * Replaced by the list each room request returns. It backs the room popup's adapter and its
     * click lookups.
     */
    private List<RoomInfoEntity> roomList = new ArrayList<>();// 房間容器
    @ViewInject(id = R.id.layout_gv_root)
    LinearLayout rootlayout;
    /**
     * Replaced by each scene query's result. The grid adapter is pointed at the new list in
     * initSceneView, and the lock query marks entries of it as selected.
     */
    private List<SceneInfo> sceneInfos = new ArrayList<>();// 場景容器
    /**
     * The scene that is sent as the linkage on save. Null means none is linked, and modifyLock
     * then sends 0.
     */
    private SceneInfo scneInfo; // 場景對象
    private CommonAdapter<SceneInfo> sceneInfoAdapter;
    /**
     * Only filled when roomList has entries. While it is null or empty, tapping the room field
     * shows a tip and reloads rooms instead of opening the picker.
     */
    String[] arrayRooms = null; // 房間名字符数组
    /**
     * Seeded from the device's own room in initViews, so a save works without opening the picker.
     * A room tap in the popup replaces it.
     */
    String roomName = ""; // 房間名稱
    private CommonAdapter<NewDevicesInfoEntity> adapter = null;

    /**
     * initData must run before initViews, because initViews reads device for the name and room
     * texts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_edit);
        initData();
        initViews();
    }

    private void initData() {
        device = (DevicesInfoEntity) getIntent().getSerializableExtra("dev_info_entity");
    }

    /**
     * Runs on every return to this screen. The lock query at the end of the chain then overwrites
     * the time texts and scene selection with the values the server holds.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getRooms();// 初始化房間信息

    }

    @Override
    protected void initViews() {
        textViewTitle.setText(getString(R.string.edit_fingerprint));
        btnAdd.setImageResource(R.drawable.air_485_save);
        etDeviceName.setText(device.getDev_name());
        // The switch is not bound by the injection annotation, so it is looked up here. Its
        // listener at the end of the class does nothing.
        switchButton = (CheckSwitchButton) findViewById(R.id.cb_time);
        switchButton.setOnCheckedChangeListener(this);

        this.roomName = device.getRoom_name();
        tvDevRoom.setText(device.getRoom_name());

    }

    /**
     * 查詢場景
     */
    private void querrySceneInfos() {
        // 查詢場景
        SceneManageUtils sceneManageUtils = new SceneManageUtils(context);
        sceneManageUtils.queryScene(new RecvierCallBack() {
            @Override
            public void onSuccess(Object result) {
                // 场景信息列表
                sceneInfos.clear();
                sceneInfos = (List<SceneInfo>) result;
                initSceneView();

                // Runs only after the scene list is in place, so the lock's stored scene value can
                // be matched against it.
                querryLockInfos();
            }

            @Override
            public void onFailure(String failureType, Object result) {
            }
        }, false);
    }

    /**
     * 加载场景列表视图
     */
    private void initSceneView() {
        // The adapter is built once. Later loads hand it the current list and notify it, and the
        // click listener is set again each time.
        if (sceneInfoAdapter == null) {
            sceneInfoAdapter = new CommonAdapter<SceneInfo>(LockEditActivity.this.context, sceneInfos,
                    R.layout.item_quick_select) {

                @Override
                public void convert(ViewHolder helper, SceneInfo sceneInfo, int position) {

                    PercentFrameLayout layout_quick_item = helper.getView(R.id.layout_quick_item);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout_quick_item
                            .getLayoutParams();
                    // Item size comes from the grid root's width. For a width of 1080, the height
                    // is 1080 / 4 - 40 = 230 and the weight is 270.
                    layoutParams.height = (rootlayout.getWidth() / 4) - 40;
                    layoutParams.weight = rootlayout.getWidth() / 4;
                    layout_quick_item.setLayoutParams(layoutParams);

                    TextView tv_quick_name = helper.getView(R.id.tv_quick_name);
                    ImageView iv_quick_type = helper.getView(R.id.iv_quick_type);
                    ImageView iv_quick_select = helper.getView(R.id.iv_quick_select);
                    if (sceneInfo != null) {

                        tv_quick_name.setText(sceneInfo.getScene_name());
                        try {
                            if (sceneInfo.isIs_select()) {
                                iv_quick_select.setVisibility(View.VISIBLE);
                            } else {
                                iv_quick_select.setVisibility(View.GONE);
                            }

                            int res_id = 0;
                            // Values above 7 use the custom icon. Values from 0 to 7 look up
                            // "scene_" plus the value, so a value of 3 asks for scene_3.
                            if (sceneInfo.getScene_value() > 7) {
                                res_id = context.getResources().getIdentifier(
                                        "scene_custom", "drawable", context.getPackageName());
                            } else {
                                String str_img = "scene_" + sceneInfo.getScene_value();
                                res_id = context.getResources().getIdentifier(
                                        str_img, "drawable", context.getPackageName());
                            }
                            // getIdentifier returns 0 when no drawable has that name, for example
                            // for a negative value. The custom icon is used in that case.
                            res_id = (res_id == 0) ?
                                    context.getResources().getIdentifier("scene_custom", "drawable",
                                            context.getPackageName()) : res_id;
                            // Exceptions from this block are swallowed, so a failing item shows no
                            // icon and the rest of the grid still binds.
                            Picasso.with(context).load(res_id).error(R.drawable.ic_launcher).into(iv_quick_type);
                        } catch (Exception e) {
                        }
                    }
                }
            };
            gridView.setAdapter(sceneInfoAdapter);
        } else {
            sceneInfoAdapter.setmDatas(sceneInfos);
            sceneInfoAdapter.notifyDataSetChanged();
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // scneInfo keeps the clicked scene, or none when this click deselects it. Every
                // other scene is cleared, so at most one is marked.
                scneInfo = sceneInfos.get(position);
                // Clicking an already selected scene first clears all the others, then toggles
                // that scene off and sets scneInfo to null. Clicking an unselected scene selects
                // it alone.
                for (int i = 0; i < sceneInfos.size(); i++) {
                    if (i == position) {
                    } else {
                        sceneInfos.get(i).setIs_select(false);
                    }
                }
                if (!sceneInfos.get(position).isIs_select()) {
                    sceneInfos.get(position).setIs_select(true);
                } else {
                    sceneInfos.get(position).setIs_select(false);
                    scneInfo = null;
                }
                sceneInfoAdapter.setmDatas(sceneInfos);
                sceneInfoAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void registerListeners() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_left_tab: // 左边返回键
                finish();
                break;
            case R.id.iv_top_add: // 保存设备
                modifyLock();
                break;
            case R.id.tv_start_time: // 开始时间
                LogUtil.f("tvStartTime:" + startHour);
                // Type 1 writes to the start field and type 0 to the end field. The wheel opens at
                // the hour last loaded or picked.
                initStartTimePopupWindow(startHour, 0, v, 1);
                break;
            case R.id.tv_end_time: // 结束时间
                LogUtil.f("endSeconds:" + endHour);
                initStartTimePopupWindow(endHour, 0, v, 0);
                break;
            case R.id.tv_dev_room: // 房间类型
                List<String> list = new ArrayList<>();
                // Before the first room reply, or after one with no rooms, there is nothing to
                // pick. The tip is shown and the rooms are requested again.
                if (arrayRooms == null || arrayRooms.length < 1) {
                    ToastUtil.show(context, R.string.tip_no_room_data);
                    getRooms();
                    return;
                }
                for (int i = 0; i < arrayRooms.length; i++) {
                    list.add(arrayRooms[i]);
                }
                // The popup lists roomList directly; arrayRooms serves only as the check above.
                initDropPopupWindow(relayoutDevRoom);
                break;
            default:
                break;
        }
    }

    /**
     * 修改锁界面
     */
    private void modifyLock() {
        // The checks run in order: an empty name, a name over 20 characters after trimming, then a
        // missing room. The first failure shows its toast and stops the save.
        String name = etDeviceName.getText().toString().trim();
        if (StringUtil.isEmpty(name)) {
            ToastUtil.show(context, R.string.tip_set_dev_name);
            return;
        }
        if (name.length() > 20) {
            ToastUtil.show(context, R.string.str_toast114);
            return;
        }
        // The room name can arrive from the entity as the literal text "null", which is treated
        // like no room.
        if (TextUtils.isEmpty(roomName) || "null".equalsIgnoreCase(roomName)) {
            ToastUtil.show(context, R.string.tip_no_select_room);
            return;
        }
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("msg_type", "lock_linkage");
        map.put("command", "modify");// 修改命令
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("dev_id", device.getDev_id());
        map.put("room_name", roomName);
        map.put("dev_name", name);
        // scneInfo is set by the lock query matching a scene or by a grid click; a lock with
        // neither is saved with no scene, 0, the value the lock query reads back as none.
        map.put("linkage_scene_value", scneInfo == null ? 0 : scneInfo.getScene_value());
        // Only the hour parts are kept here, for the equality check below.
        int startTime = 0, endTime = 0;// 開始與結束時間
        String str_start_time = tvStartTime.getText().toString().trim();
        // A text such as "08:30" is longer than two characters and splits into "08" and "30".
        // These are sent as strings, and Integer.valueOf("08") gives 8. A shorter text, such as
        // before the lock query has filled it, sends integer zeros.
        if (str_start_time.length() > 2) {
            String[] str_startH = str_start_time.split(":");
            startTime = Integer.valueOf(str_startH[0]);
            map.put("start_h", str_startH[0]);
            map.put("start_m", str_startH[1]);
        } else {
            map.put("start_h", 0);
            map.put("start_m", 0);
        }
        String str_end_time = tvEndTime.getText().toString().trim();
        if (str_end_time.length() > 2) {
            String[] str_endH = str_end_time.split(":");
            endTime = Integer.valueOf(str_endH[0]);
            map.put("end_h", str_endH[0]);
            map.put("end_m", str_endH[1]);
        } else {
            map.put("end_h", 0);
            map.put("end_m", 0);
        }
        // The switch state is not read, so every save sends is_enable as 1.
        map.put("is_enable", 1);
        // Only the hours are compared. "08:00" and "08:30" both give 8 and are rejected, and so
        // are two unfilled fields, which both give 0. The map is already built at this point but
        // is never sent.
        if (startTime == endTime) {
            ToastUtil.show(context, R.string.str_toast70);
            return;
        }
        DeviceControlUtils deviceControlUtils = new DeviceControlUtils(context);
        deviceControlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object result) {
                try {

                    ToastUtil.show(context, getString(R.string.save_ok));

                    Intent intent = new Intent();
                    // The entity takes the texts as they are now shown, and is returned with
                    // result code 1 under the same extra key it was read from.
                    device.setRoom_name(tvDevRoom.getText().toString().trim());
                    device.setDev_name(etDeviceName.getText().toString().trim());
                    intent.putExtra("dev_info_entity", device);
                    setResult(1, intent);
                    finish();

                } catch (Exception e) {
                    LogUtil.f("Exception:" + e.toString());
                }
            }

            @Override
            public void onFailure(String failureType, Object errorMsg) {
                // Only the "time_out" failure type gets its own message; every other type shows
                // the generic failure tip.
                if (failureType.equals("time_out")) {
                    ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast47));
                } else {
                    ToastUtil.show(context, R.string.tip_operate_failure);
                }
            }
        }, true);
    }

    /**
     * 房間數據加載至容器中
     */
    protected void initRoomViews() {
        // When the reply has no rooms, arrayRooms keeps its previous value, which is null until a
        // non-empty list has arrived.
        if (roomList.size() > 0) {
            arrayRooms = new String[roomList.size()];
            for (int i = 0; i < roomList.size(); i++) {
                arrayRooms[i] = roomList.get(i).getRoom_name();
            }
        }
    }

    /**
     * Asks the server for this device's stored linkage and parses the reply text into a
     * LockLinkageInfo with fastjson.
     */
    private void querryLockInfos() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("msg_type", "lock_linkage");
        map.put("command", "query");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("dev_id", device.getDev_id());
        // 设备控制工具
        DeviceControlUtils deviceControlUtils = new DeviceControlUtils(context);
        deviceControlUtils.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                LogUtil.f("-------lock info data : " + data.toString());
                LockLinkageInfo lockInfo = JSON.parseObject(data.toString(), LockLinkageInfo.class);

                String str_times = "";
                int hour = lockInfo.getStartHour();
                // startHour and endHour hold an hour from 0 to 23, which is used as the
                // wheel's starting item.
                startHour = hour;
                // Each hour and minute is padded to two digits. Hour 7 and minute 5 give "07:05",
                // and 14 and 30 give "14:30".
                if (hour > 9) {
                    str_times = str_times + hour;
                } else {
                    str_times = str_times + "0" + hour;
                }

                int min = lockInfo.getStartMin();
                if (min > 9) {
                    str_times = str_times + ":" + min + "";
                } else {
                    str_times = str_times + ":0" + min;

                }
                String enddatetime = "";
                int endhour = lockInfo.getEndHour();
                if (endhour > 9) {
                    enddatetime = enddatetime + endhour + "";
                } else {
                    enddatetime = enddatetime + "0" + endhour;
                }
                endHour = endhour;
                int endmin = lockInfo.getEndMin();
                if (endmin > 9) {
                    enddatetime = enddatetime + ":" + endmin + "";
                } else {
                    enddatetime = enddatetime + ":0" + endmin;

                }

                tvStartTime.setText(str_times);
                tvEndTime.setText(enddatetime);


                // Every scene whose value equals the stored one is marked selected. If none
                // matches, nothing new is marked and scneInfo keeps its earlier value. The adapter
                // used here was created by initSceneView just before this query ran.
                for (int j = 0; j < sceneInfos.size(); j++) {
                    SceneInfo sceneInfo = sceneInfos.get(j);
                    if (sceneInfo.getScene_value() == lockInfo.getSceneValue()) {
                        sceneInfo.setIs_select(true);
                        sceneInfos.set(j, sceneInfo);
                        scneInfo = sceneInfos.get(j);

                        sceneInfoAdapter.setmDatas(sceneInfos);
                        sceneInfoAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(String failureType, Object errorMsg) {
                if (failureType.equals("time_out")) {
                    ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast47));
                } else {
                    ToastUtil.show(context, R.string.tip_operate_failure);
                }
            }
        }, false);
    }

    /**
     * 查詢房間列表
     */
    private void getRooms() {
        RoomManageUtils roomManageUtils = new RoomManageUtils(context);
        roomManageUtils.getAllRooms(new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                // A null reply ends the chain here. A failed room request still goes on to load
                // scenes.
                if (data != null) {
                    roomList.clear();
                    roomList = (List<RoomInfoEntity>) data;
                    initRoomViews();

                    // Scenes load only after the room request returns, and the lock settings only
                    // after scenes. A failed scene query stops the rest of the chain.
                    querrySceneInfos();
                }
            }

            @Override
            public void onFailure(String failureType, Object errorMsg) {
                querrySceneInfos();
            }
        });
    }

    /**
     * 初始化時間窗口
     *
     * @param currentHour  初始選中的小時
     * @param position 未使用
     * @param v        顯示所選時間的文本
     * @param type     1開始時間 0結束時間
     */
    private void initStartTimePopupWindow(final int currentHour, final int position, final View v, final int type) {
        // Sizes come from the display. On a screen 1080 wide and 1920 high, each wheel row is 1920
        // / 25 = 76 px and the popup is 972 px wide.
        final int width = getWindowManager().getDefaultDisplay().getWidth();
        final int height = getWindowManager().getDefaultDisplay().getHeight() / 25;
        final View outerView = getLayoutInflater().inflate(R.layout.dialog_timing_time_set_lock, null);
        final WheelView hour = (WheelView) outerView.findViewById(R.id.hour);
        hour.setItemHight(height);
        // The wheel offers hours 0 to 23 and wraps around, so scrolling past 23 returns to 0.
        hour.setAdapter(new NumericWheelAdapter(0, 23));
        hour.setLabel(getString(R.string.hours));
        hour.setCyclic(true);

        TextView minsView = (TextView) outerView.findViewById(R.id.mins);

        hour.setCurrentItem(currentHour);

        final Button btnTimeSet = (Button) outerView.findViewById(R.id.btn_time_set);
        final Button btnTimeCencel = (Button) outerView.findViewById(R.id.btn_time_cancel);

        btnTimeSet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String endSelect;
                Date today = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String str_cur = sdf.format(today);
                if (1 == type) {
                    endSelect = "";
                    // Picked times always get ":00" minutes. Choosing item 9 shows "09:00", which
                    // replaces any minutes the lock query had shown.
                    if (hour.getCurrentItem() < 10 && hour.getCurrentItem() >= 0) {
                        endSelect = endSelect + "0" + hour.getCurrentItem();
                    } else {
                        endSelect = endSelect + hour.getCurrentItem();
                    }
                    endSelect = endSelect + ":00";
                    startHour = Integer.valueOf(hour.getCurrentItem());
                } else {
                    endSelect = "";
                    if (hour.getCurrentItem() < 10 && hour.getCurrentItem() >= 0) {
                        endSelect = endSelect + "0" + hour.getCurrentItem();
                    } else {
                        endSelect = endSelect + hour.getCurrentItem();
                    }
                    endSelect = endSelect + ":00";
                    endHour = hour.getCurrentItem();
                }
                ((TextView) v).setText(endSelect);
                starttimePopupWindow.dismiss();
            }
        });

        btnTimeCencel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                starttimePopupWindow.dismiss();
            }
        });
        // The popup is focusable and is built anew on each tap; the field always holds the latest
        // one, and both buttons dismiss it.
        starttimePopupWindow = new PopupWindow(outerView, (int) (width * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        starttimePopupWindow.setOutsideTouchable(false);
        starttimePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        starttimePopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

    }

    /**
     * 出現下拉式列表
     *
     * @param v view
     */
    private void initDropPopupWindow(View v) {
        // Shows the loaded rooms in a grid popup centred over the given view. Tapping a room sets
        // roomName and the room text, then closes the popup.
        View contentView;

        LayoutInflater inflater = context.getLayoutInflater();
        contentView = inflater.inflate(R.layout.dialog_air485_room_select, null);
        // This local rootlayout hides the field of the same name, so room items are sized from the
        // popup's own root. A root 600 px high gives items 100 px high.
        PercentLinearLayout rootlayout = (PercentLinearLayout) contentView.findViewById(R.id.layout_gv_root);
        GridView gvRoomType = (GridView) contentView.findViewById(R.id.gv_room_type);
        ImageButton btnSwitch = (ImageButton) contentView.findViewById(R.id.ibtn_switch);

        btnSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup field is cleared after dismissal, and this check keeps a second close
                // from acting on a popup that is already gone.
                if (roomPopupWindow != null && roomPopupWindow.isShowing()) {
                    roomPopupWindow.dismiss();
                    roomPopupWindow = null;
                }

            }
        });

        CommonAdapter<RoomInfoEntity> adapter = new CommonAdapter<RoomInfoEntity>(context, roomList,
                R.layout.item_s_dev_modify) {

            @Override
            public void convert(final ViewHolder helper, RoomInfoEntity roomInfoEntity, int position) {

                PercentFrameLayout layout_room_type_item = helper.getView(R.id.layout_room_type_item);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout_room_type_item
                        .getLayoutParams();
                layoutParams.height = rootlayout.getHeight() / 6;
                layout_room_type_item.setLayoutParams(layoutParams);

                TextView tvDevRoom = helper.getView(R.id.tv_dev_room_modify);
                if (roomInfoEntity != null) {
                    tvDevRoom.setText(roomInfoEntity.getRoom_name());
                }
            }
        };
        gvRoomType.setAdapter(adapter);
        gvRoomType.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 房间选择界面

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // A failing lookup is swallowed, and the popup is still closed below.
                    RoomInfoEntity roomInfoEntity = roomList.get(position);
                    roomName = roomInfoEntity.getRoom_name();
                    tvDevRoom.setText(roomName);
                } catch (Exception e) {
                }
                if (roomPopupWindow != null && roomPopupWindow.isShowing()) {
                    roomPopupWindow.dismiss();
                    roomPopupWindow = null;
                }
            }
        });

        roomPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        roomPopupWindow.setOutsideTouchable(false);
        roomPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        roomPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    /**
     * The timing switch has no handler logic, so toggling it does not change what is saved.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }
}
