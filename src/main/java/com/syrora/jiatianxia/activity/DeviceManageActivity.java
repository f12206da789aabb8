/*
 * Lists the account's devices grouped by room in a swipe-menu list and lets the user edit, delete
 * or add devices. onResume and pull-to-refresh both call onRefresh, which clears listData and asks
 * the server for devices 20 at a time. recvierCallBack keeps requesting the next page until the
 * reply offset reaches dev_total, then caches the list, groups it into one Category per room
 * label, installs a CategoryAdapter and loads the room list. The handler closes the refresh header
 * when data arrives or 5 seconds after each request. Swipe actions open an edit popup or a delete
 * confirmation, and each successful change calls onRefresh again.
 */
package com.syrora.jiatianxia.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.adapter.category.Category;
import com.syrora.jiatianxia.adapter.category.CategoryAdapter;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.dialog.MyPopupwindow;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.entity.RiuTypeEntity;
import com.syrora.jiatianxia.entity.RoomInfoEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceControlUtils;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RoomManageUtils;
import com.syrora.jiatianxia.utils.BlurBuilder;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenu;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuCreator;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuItem;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView.IXListViewListener;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.syrora.support.PercentLinearLayout;
import com.syrora.support.PercentRelativeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * The anonymous Handler below holds a reference to this activity, which is why the HandlerLeak
 * lint warning is suppressed.
 */
@SuppressLint("HandlerLeak")
public class DeviceManageActivity extends BaseActivity implements OnClickListener, IXListViewListener {

    @ViewInject(id = R.id.layout_root)
    PercentLinearLayout layoutRoot;
    @ViewInject(id = R.id.lv_device)
    SwipeMenuListView listView;
    @ViewInject(id = R.id.tv_title)
    TextView textViewTitle;
    @ViewInject(click = "onClick", id = R.id.iv_top_add)
    ImageView ivAddDev;
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    View lv_return;

    private CategoryAdapter mCustomBaseAdapter;

    private PopupWindow myPopupWindow;

    /**
     * Accumulates every page of the current query; onRefresh clears it and each reply's devices
     * are appended, so it only holds a complete list after the last page.
     */
    private List<DevicesInfoEntity> listData = new ArrayList<DevicesInfoEntity>();
    private ArrayList<Category> itemDevList;
    private PopupWindow addDevPopupWindow;

    /**
     * Private preferences file holding the last refresh time as a formatted string under
     * devicemanage_refresh_time; onLoad writes it and onRefresh shows it when a pull starts.
     */
    private SharedPreferences refreshTime;

    private List<RiuTypeEntity> riuTypeList = new ArrayList<RiuTypeEntity>();
    private List<String> roomNameList;
    private List<RoomInfoEntity> roomList = new ArrayList<RoomInfoEntity>();
    private List<String> room_groupkey = new ArrayList<String>();

    private List<DevicesInfoEntity> devRoomTag = new ArrayList<DevicesInfoEntity>();
    String riuTypeName[] = null;
    String riuType[] = null;

    String[] arrayRooms = null;

    /**
     * Index in arrayRooms whose name matches the edited device's room; it is only set on a match
     * and is not reset between popups.
     */
    private int select_value = -1;

    private PopupWindow roomPopupWindow;
    /**
     * Anchor view for the room drop-down, set when the edit action is chosen and passed to
     * initDropPopupWindow.
     */
    private View parientView;

    /**
     * Set by initModifyPopupWindow and read by initDropPopupWindow for the drop-down's width and
     * position, so the edit popup must be built first.
     */
    private PercentRelativeLayout relayoutRoom;
    /**
     * Room chosen in the edit popup; the save button reads it back from tvDropRoom before sending
     * the change.
     */
    String devRoomName = "";

    TextView tvDropRoom;
    /**
     * Message code posted when a device reply has been handled; -1 is the other code, used as the
     * refresh timeout.
     */
    private int RCVDATA = 4144;

    private MyPopupwindow mMyPopupwindow = new MyPopupwindow();

    /**
     * Both message codes end the pull-to-refresh via onLoad; only RCVDATA also redraws the
     * adapter, and the -1 timeout posted by onRefresh fires even when data already arrived.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == RCVDATA) {
                onLoad();
                if (mCustomBaseAdapter != null) {
                    mCustomBaseAdapter.notifyDataSetChanged();
                }
            } else if (msg.what == -1) {
                onLoad();
            }
        }
    };

    /**
     * Handles each page reply from the device query; it reissues itself for the next page, so one
     * refresh can run this callback several times in a row.
     */
    private RecvierCallBack recvierCallBack = new RecvierCallBack() {
        @Override
        public void onSuccess(Object object) {
            JSONObject data = JSON.parseObject(object.toString());
            // Replies without a dev_total key are ignored entirely, leaving listData and the
            // adapter as they were.
            if (data.containsKey("dev_total")) {
                int dev_total = data.getIntValue("dev_total");
                int offset = data.getIntValue("offset");
                JSONArray array = data.getJSONArray("devices");
                List<DevicesInfoEntity> listEntities = new ArrayList<>();
                // A reply with no devices array only ends the refresh and returns, so no grouping
                // or adapter update happens for that reply.
                if (array == null) {
                    handler.sendEmptyMessage(RCVDATA);
                    return;
                }
                // The page's devices are appended to what earlier pages left in listData.
                listEntities = JSON.parseArray(array.toJSONString(), DevicesInfoEntity.class);
                if (listEntities != null) {
                    listData.addAll(listEntities);
                }

                // Totals of 20 or fewer fit in one page (count is 20 in queryAlldev), so the else
                // branch builds the list straight away.
                if (dev_total > 20) {
                    // The two tests together reduce to dev_total > offset. With dev_total 45,
                    // replies at offsets 0, 20 and 40 request offsets 20, 40 and 60; only the
                    // reply carrying offset 60 reaches the grouping branch.
                    if ((dev_total > offset && dev_total <= (offset + 20)) ||  dev_total > (offset + 20)) {
                        DeviceControlUtils deviceControl = new DeviceControlUtils(context);
                        deviceControl.sendDataToServer(queryAlldev(offset + 20), recvierCallBack);
                    } else {
                        // The full list is stored in the shared cache and the linkage list entry
                        // is emptied.
                        mCache.put("com.syrora.jiatianxiadeviceList", listData);
                        mCache.put("com.syrora.jiatianxiadev_func_command_linkage_list", "");
                        if (listData != null) {
                            // Collects distinct room labels in first-seen order, mapping an empty
                            // or "null" room name to the str_toast36 text, the same mapping
                            // roomLabel applies below.
                            roomNameList = new ArrayList<String>();
                            for (int i = 0; i < listData.size(); i++) {
                                String room_name = listData.get(i).getRoom_name();
                                if (TextUtils.isEmpty(room_name) || "null".equalsIgnoreCase(room_name)) {
                                    room_name = XHCApplication.getContext().getString(R.string.str_toast36);
                                }
                                if (!roomNameList.contains(room_name)) {
                                    roomNameList.add(room_name);
                                }

                            }

                            // One Category is made per distinct room name. It holds every device
                            // whose room label (room name, or str_toast36 when empty) equals it.
                            itemDevList = new ArrayList<>();
                            for (int i = 0; i < roomNameList.size(); i++) {
                                Category category = new Category(roomNameList.get(i));
                                for (int j = 0; j < listData.size(); j++) {
                                    if (roomLabel(listData.get(j).getRoom_name()).equals(roomNameList.get(i))) {
                                        category.addItem(listData.get(j));
                                    }
                                }

                                itemDevList.add(category);
                            }
                            // A fresh adapter is created for each completed query rather than
                            // updating the old one.
                            mCustomBaseAdapter = new CategoryAdapter(context, itemDevList);

                            // The view type of every adapter position is passed to the list along
                            // with the adapter.
                            List<Integer> mHeaderNumList = new ArrayList<>();
                            for (int i = 0; i < mCustomBaseAdapter.getCount(); i++) {
                                mHeaderNumList.add(mCustomBaseAdapter.getItemViewType(i));
                            }
                            listView.setAdapter(mCustomBaseAdapter, mHeaderNumList);


                            // Closes the refresh header, then fetches the room list used by the
                            // edit popup.
                            handler.sendEmptyMessage(RCVDATA);
                            getRooms(0);
                        }
                    }
                }else {
                    // Single-page case: same caching, grouping and adapter setup as the multi-page
                    // branch above, run right after the first reply.
                    mCache.put("com.syrora.jiatianxiadeviceList", listData);
                    mCache.put("com.syrora.jiatianxiadev_func_command_linkage_list", "");
                    if (listData != null) {
                        roomNameList = new ArrayList<String>();
                        for (int i = 0; i < listData.size(); i++) {
                            String room_name = listData.get(i).getRoom_name();
                            if (TextUtils.isEmpty(room_name) || "null".equalsIgnoreCase(room_name)) {
                                room_name = XHCApplication.getContext().getString(R.string.str_toast36);
                            }
                            if (!roomNameList.contains(room_name)) {
                                roomNameList.add(room_name);
                            }

                        }

                        itemDevList = new ArrayList<>();
                        for (int i = 0; i < roomNameList.size(); i++) {
                            Category category = new Category(roomNameList.get(i));
                            for (int j = 0; j < listData.size(); j++) {
                                if (roomLabel(listData.get(j).getRoom_name()).equals(roomNameList.get(i))) {
                                    category.addItem(listData.get(j));
                                }
                            }

                            itemDevList.add(category);
                        }
                        mCustomBaseAdapter = new CategoryAdapter(context, itemDevList);

                        List<Integer> mHeaderNumList = new ArrayList<>();
                        for (int i = 0; i < mCustomBaseAdapter.getCount(); i++) {
                            mHeaderNumList.add(mCustomBaseAdapter.getItemViewType(i));
                        }
                        listView.setAdapter(mCustomBaseAdapter, mHeaderNumList);


                        handler.sendEmptyMessage(RCVDATA);
                        getRooms(0);
                    }
                }
            }
        }

        // Failures are not reported; the refresh header is then closed only by the delayed -1
        // message from onRefresh.
        @Override
        public void onFailure(String erroMsg, Object errorNo) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manage);

        // Must be set before any refresh, since onRefresh and onLoad both read and write it.
        refreshTime = getSharedPreferences("refreshtime", Context.MODE_PRIVATE);

        initViews();
        registerListeners();
    }

    @Override
    protected void initViews() {

        textViewTitle.setText(getString(R.string.device_management));

        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Menu items are added in order, so index 0 is the update action and index 1 is the
            // delete action in onMenuItemClick.
            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(XHCApplication.getContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
                // set item width
                openItem.setWidth(dp2px(90));
                // set item title
                openItem.setTitle(getString(R.string.update));
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(XHCApplication.getContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitle(getString(R.string.delete));
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);

            }
        };
        // Only pull-to-refresh is enabled; load-more is off and its footer hidden, since paging is
        // driven by recvierCallBack instead.
        listView.setPullLoadEnable(false);
        listView.getmFooterView().setVisibility(View.GONE);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Rows whose adapter view type is 0 get no menu action; only other rows are cast
                // to DevicesInfoEntity below.
                if (mCustomBaseAdapter.getItemViewType(position) == 0) {
                    return false;
                }

                DeviceManageUtils deviceManageUtils = new DeviceManageUtils(context);

                switch (index) {
                    case 0:
                        // Cleared so an earlier popup's room choice is not carried into this edit.
                        devRoomName = null;
                        DevicesInfoEntity devItem = (DevicesInfoEntity) mCustomBaseAdapter.getItem(position);
                        // The room is passed through roomLabel, so a device without a room arrives
                        // as the str_toast36 text, which the popup shows as blank.
                        initModifyPopupWindow(devItem.getDev_id(), roomLabel(devItem.getRoom_name()), devItem.getDev_name(), devItem
                                .getDev_addr(), devItem.getDev_net_addr());

                        // Index is always 0 in this branch, so the stored anchor is the list's
                        // first visible child.
                        parientView = listView.getChildAt(index);
                        break;
                    case 1:
                        // Deletion runs only after the user confirms in the dialog; the device is
                        // looked up again from the adapter at that moment.
                        mMyPopupwindow.showDefineDialog(context, getString(R.string.tip_dialog_info),
                                getString(R.string.tip_delete_device), listView, new DialogPopupCallBack() {

                                    @Override
                                    public void onClick(PopupWindow popupWindow, Object object) {

                                        DevicesInfoEntity item = (DevicesInfoEntity) mCustomBaseAdapter.getItem(position);
                                        deviceManageUtils.deleteDevice(item.getDev_id(), new RecvierCallBack() {
                                            @Override
                                            public void onSuccess(Object object) {
                                                // Sets the shared QUICK_CHANGE flag, then closes the
                                                // dialog and reloads the list so the deleted row
                                                // disappears.
                                                GlobalConstant.QUICK_CHANGE = true;
                                                ToastUtil.show(context, R.string.tip_operate_succeed);
                                                mMyPopupwindow.popupWindowDismiss();
                                                onRefresh();
                                            }

                                            @Override
                                            public void onFailure(String erroMsg, Object errorNo) {
                                                ToastUtil.show(context, R.string.tip_operate_failure);
                                            }
                                        });

                                    }
                                });
                        break;
                    default:
                        break;
                }

                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to this screen, including after AddDevice finishes.
        onRefresh();
    }

    /**
     * Maps an empty room name, or the literal string "null" in any case, to the str_toast36 text;
     * every other value is returned unchanged.
     */
    private String roomLabel(String room_name) {
        if (TextUtils.isEmpty(room_name) || "null".equalsIgnoreCase(room_name)) {
            return XHCApplication.getContext().getString(R.string.str_toast36);
        }
        return room_name;
    }

    /**
     * Converts dp to pixels with the display density; at density 2.0, 90 dp gives 180 px,
     * truncated toward zero.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void registerListeners() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the blur helper's resources, then passes -1 for both transition animations on
        // exit.
        BlurBuilder.recycle();
        overridePendingTransition(-1, -1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_left_tab:
                finish();
                break;
            case R.id.iv_top_add:
                initAddPopupWindow(v);
                LogUtil.e("chb", "==点击加号=>");
                break;
            default:
                break;
        }
    }

    /**
     * Builds the add-device menu: eight options share one MyListener, which chooses the AddDevice
     * category from the tapped view's id.
     */
    private void initAddPopupWindow(View view) {
        View contentView = getLayoutInflater().inflate(R.layout.dialog_dev_add_select, null);
        TextView tvZigbeeDeV = (TextView) contentView.findViewById(R.id.tv_select_zigbee);
        TextView tvSafeGuard = (TextView) contentView.findViewById(R.id.tv_select_safety);
        TextView tvAir = (TextView) contentView.findViewById(R.id.tv_select_air_condition);
        TextView tvMusic = (TextView) contentView.findViewById(R.id.tv_select_music);
        TextView tvAirDetect = (TextView) contentView.findViewById(R.id.tv_select_air_check);
        TextView tvCamera = (TextView) contentView.findViewById(R.id.tv_select_camera);
        TextView tvInfrared = (TextView) contentView.findViewById(R.id.tv_select_infrared);
        TextView tvSmartLock = (TextView) contentView.findViewById(R.id.tv_select_lock);

        MyListener listenr = new MyListener();
        tvZigbeeDeV.setOnClickListener(listenr);
        tvSafeGuard.setOnClickListener(listenr);
        tvAir.setOnClickListener(listenr);
        tvMusic.setOnClickListener(listenr);
        tvAirDetect.setOnClickListener(listenr);
        tvCamera.setOnClickListener(listenr);
        tvInfrared.setOnClickListener(listenr);
        tvSmartLock.setOnClickListener(listenr);

        Display display = getWindowManager().getDefaultDisplay();
        int x = display.getWidth();
        int y = display.getHeight();
        // The popup is half the screen width and focusable; on a 1080x1920 display it is 540 px
        // wide and shown 192 px below the top-right corner.
        addDevPopupWindow = new PopupWindow(contentView, (int) (x * 0.5), WindowManager.LayoutParams.WRAP_CONTENT,
                true);
        addDevPopupWindow.setOutsideTouchable(false);
        addDevPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        addDevPopupWindow.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, 0, (int) (y * 0.1));

    }

    @Override
    public void onRefresh() {

        // Shows the stored last refresh time in the header, or the current time when none has been
        // stored.
        String refreshtime = "";
        if (TextUtils.isEmpty(refreshTime.getString("devicemanage_refresh_time","")))   {
            Date nowTime = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
            refreshtime = df.format(nowTime);// new Date()为获取当前系统时间
        } else {
            refreshtime = refreshTime.getString("devicemanage_refresh_time", "");
        }
        listView.setRefreshTime(refreshtime);
        // Timeout: closes the refresh header after 5 seconds whether or not a reply came.
        handler.sendEmptyMessageDelayed(-1, 5000);
        if (listData != null) {
            // Emptied before the request, since recvierCallBack only appends to it.
            listData.clear();
        }
        DeviceControlUtils deviceControl = new DeviceControlUtils(context);
        // Starts the paging chain at offset 0; later pages are requested by recvierCallBack with
        // the plain two-argument call.
        deviceControl.sendDataToServer(queryAlldev(0), recvierCallBack, true, "", 5000);
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Closes the header and footer, and stores and shows the current time as the last refresh
     * time.
     */
    private void onLoad() {
        listView.resetHeaderHeight();
        listView.stopRefresh();
        listView.stopLoadMore();
        Date nowTime = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
        String time = df.format(nowTime);// new Date()为获取当前系统时间

        // commit writes synchronously, so the new time is saved before the header text is updated.
        Editor editor = refreshTime.edit();// 获取编辑器
        editor.putString("devicemanage_refresh_time", time);
        editor.commit();// 提交修改

        listView.setRefreshTime(time);
    }

    /**
     * Builds the edit popup for one device; the address and network address are only carried
     * through to the save request unchanged.
     */
    private void initModifyPopupWindow(int dev_id, String roomName, String devName,
                                       final String dev_addr, final String dev_net_addr) {
        View contentView = getLayoutInflater().inflate(R.layout.dialog_device_modify, null);
        Display display = getWindowManager().getDefaultDisplay();
        int x = display.getWidth();
        int y = display.getHeight();

        relayoutRoom = (PercentRelativeLayout) contentView.findViewById(R.id.relayout_dev_room);
        final EditText etvDeviceName = (EditText) contentView.findViewById(R.id.etv_device_name);

        tvDropRoom = (TextView) contentView.findViewById(R.id.tv_dev_room);
        // The no-room label is shown as an empty field, so saving fails until a real room is
        // picked.
        if (XHCApplication.getContext().getString(R.string.str_toast36).equals(roomName)){
            tvDropRoom.setText("");
        }else{
            tvDropRoom.setText("" + roomName);
        }

        etvDeviceName.setText(devName);
        Button btnRoom = (Button) contentView.findViewById(R.id.btn_dev_room);
        Button btnSave = (Button) contentView.findViewById(R.id.btn_save);
        Button btnCance = (Button) contentView.findViewById(R.id.btn_cancel);

        // With rooms already loaded, fills arrayRooms and finds the current room's index;
        // otherwise fetches rooms with mode 1, which shows the popup again once they arrive.
        if (roomList.size() > 0) {
            arrayRooms = new String[roomList.size()];
            for (int i = 0; i < roomList.size(); i++) {
                arrayRooms[i] = roomList.get(i).getRoom_name();
                if (roomName.equals(roomList.get(i).getRoom_name())) {
                    select_value = i;
                }
            }
        } else {
            getRooms(1);
        }

        // The item list is read from roomList when the button is tapped, so rooms loaded after the
        // popup opened are included.
        btnRoom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> items = new ArrayList<String>();
                for (int i = 0; i < roomList.size(); i++) {
                    items.add(roomList.get(i).getRoom_name());
                }
                initDropPopupWindow(parientView, tvDropRoom, items);
            }
        });

        final int finalDev_id = dev_id;
        btnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.show(context, "====保存===");
                // The saved room comes from the visible field, which the drop-down or the initial
                // room name filled.
                devRoomName = tvDropRoom.getText().toString();

                // Rejects an empty room or the literal "null", including a device whose room
                // showed as blank.
                if (TextUtils.isEmpty(devRoomName) || "null".equalsIgnoreCase(devRoomName)) {
                    ToastUtil.show(context, R.string.tip_same_empty);
                    return;
                }

                String strName = etvDeviceName.getText().toString();
                if (strName.isEmpty() || "".equals(strName)) {
                    ToastUtil.show(context, R.string.tip_set_dev_name);
                    return;
                }

                // Address and network address are resent as received; only the room and name can
                // change here.
                String strAddr =dev_addr ;
                String network =dev_net_addr ;
                DeviceManageUtils deviceManageUtils = new DeviceManageUtils(context);
                // On success the shared QUICK_CHANGE flag is set, the popup is closed and the list
                // is reloaded; on failure the popup stays open.
                deviceManageUtils.modifyDevice(finalDev_id, devRoomName, strName, strAddr, network, null,
                        new RecvierCallBack() {
                            @Override
                            public void onSuccess(Object object) {
                                GlobalConstant.QUICK_CHANGE = true;
                                ToastUtil.show(context, R.string.tip_operate_succeed);
                                myPopupWindow.dismiss();
                                onRefresh();
                            }

                            @Override
                            public void onFailure(String erroMsg, Object errorNo) {
                                ToastUtil.show(context, R.string.tip_operate_failure);
                            }
                        });
            }
        });

        btnCance.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // myPopupWindow is read at tap time, so the listeners work even though the window
                // is created below them.
                if (myPopupWindow != null && myPopupWindow.isShowing()) {
                    myPopupWindow.dismiss();
                }
            }
        });


        // Focusable popup 95% of the screen width, centered over the list and shifted 20 px down.
        myPopupWindow = new PopupWindow(contentView, (int) (x * 0.95), WindowManager.LayoutParams.WRAP_CONTENT, true);
        myPopupWindow.setOutsideTouchable(false);
        myPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        myPopupWindow.showAtLocation(listView, Gravity.CENTER, 0, 20);

    }

    /**
     * Shows a list of names beneath relayoutRoom; tapping one writes it into winView, which must
     * be a TextView, and into devRoomName.
     */
    private void initDropPopupWindow(View parentView, final View winView, final List<String> items) {
        @SuppressWarnings("static-access")
        View dropDowView = getLayoutInflater().inflate(R.layout.dialog_select_dev, null);

        ListView listView = (ListView) dropDowView.findViewById(R.id.lv_dev_select);

        CommonAdapter<String> mAdapter = new CommonAdapter<String>(context, items,
                R.layout.item_select_dev_listview) {
            @Override
            public void convert(ViewHolder holder, String item, final int position) {
                TextView textView = (TextView) holder.getView(R.id.tv_content);
                textView.setText(item);
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) winView).setText(items.get(position));
                // devRoomName is set here too, though the save button rereads it from the field.
                devRoomName = items.get(position).toString();
                // The window is dropped after dismissal, so each tap on the room button builds a
                // new one.
                if (roomPopupWindow != null && roomPopupWindow.isShowing()) {
                    roomPopupWindow.dismiss();
                    roomPopupWindow = null;
                }
            }
        });
        Display d = getWindowManager().getDefaultDisplay();
        int width = d.getWidth();
        int height = d.getHeight();

        int popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Up to five rooms wrap their content; more cap the height at 40% of the screen, for
        // example 768 px on a 1920 px tall display.
        if (items.size() > 5) {
            popupHeight = (int) (height * 0.4);
        }
        // The drop-down takes the room row's current width, so the edit popup must already be laid
        // out.
        roomPopupWindow = new PopupWindow(dropDowView, relayoutRoom.getWidth(), popupHeight, true);
        roomPopupWindow.setOutsideTouchable(false);
        roomPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        relayoutRoom.getLocationOnScreen(location);
        int xPos = location[0];
        int yPos = location[1];
        // Placed at the room row's screen position, 90% of its height down; a row at y 800 and 100
        // px tall puts it at y 890.
        roomPopupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, xPos, (int) (yPos + relayoutRoom.getHeight() * 0.9));
    }

    /**
     * Loads every room into roomList; with switchs 1 it also dismisses and reshows an open edit
     * popup centered with no offset.
     */
    private void getRooms(final int switchs) {
        RoomManageUtils rommutils = new RoomManageUtils(context);
        rommutils.getAllRooms(new RecvierCallBack() {
            @Override
            public void onSuccess(Object object) {
                if (object != null) {
                    roomList.clear();
                    // The callback result is assumed to be a List<RoomInfoEntity>; the old list is
                    // emptied and then replaced by that object.
                    roomList = (List<RoomInfoEntity>) object;
                    if (switchs == 1) {
                        if (myPopupWindow != null && myPopupWindow.isShowing()) {
                            myPopupWindow.dismiss();
                            myPopupWindow.showAtLocation(listView, Gravity.CENTER, 0, 0);
                        }
                    }

                    // With devices loaded, each device's room name and device name are copied into
                    // an org.json array.
                    if (listData.size() > 0) {

                        DeviceManageUtils deviceManageUtils = new DeviceManageUtils(context);
                        org.json.JSONArray array = new org.json.JSONArray();
                        try {
                            for (int i = 0; i < listData.size(); i++) {
                                org.json.JSONObject object1 = new org.json.JSONObject();
                                object1.put("room_name", listData.get(i).getRoom_name());
                                object1.put("dev_name", listData.get(i).getDev_name());
                                array.put(object1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }

            @Override
            public void onFailure(String erroMsg, Object errorNo) {

            }
        });
    }

    /**
     * Builds one page request for all devices of the current account, with empty room and name
     * filters.
     */
    private HashMap<String, Object> queryAlldev(int offset) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("msg_type", "device_manager");
        data.put("command", "query");
        data.put("from_role", "phone");
        data.put("from_account", XHCApplication.FROM_ACCOUNT);
        data.put("room_name", "");
        data.put("query_all", "yes");
        data.put("dev_name", "");
        data.put("offset", offset);
        // Page size 20 matches the step recvierCallBack adds to offset when it requests the next
        // page.
        data.put("count", 20);
        return data;
    }

    /**
     * Opens AddDevice with a category index chosen from the tapped option, then closes the add
     * menu.
     */
    private class MyListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.tv_select_zigbee:
                    intent = new Intent(DeviceManageActivity.this, AddDevice.class);
                    intent.putExtra("dev_select_fragment", 0);
                    break;
                case R.id.tv_select_safety:
                    intent = new Intent(DeviceManageActivity.this, AddDevice.class);
                    intent.putExtra("dev_select_fragment", 1);
                    break;
                case R.id.tv_select_music:
                    intent = new Intent(DeviceManageActivity.this, AddDevice.class);
                    intent.putExtra("dev_select_fragment", 2);
                    break;
                case R.id.tv_select_air_condition:
                    LogUtil.e("chb", "==点击空调=>");
                    intent = new Intent(DeviceManageActivity.this, AddDevice.class);
                    intent.putExtra("dev_select_fragment", 3);
                    break;
                case R.id.tv_select_air_check:
                    intent = new Intent(DeviceManageActivity.this, AddDevice.class);
                    intent.putExtra("dev_select_fragment", 4);
                    break;
                case R.id.tv_select_camera:
                    intent = new Intent(DeviceManageActivity.this, AddDevice.class);
                    intent.putExtra("dev_select_fragment", 5);
                    break;
                case R.id.tv_select_infrared:
                    intent = new Intent(DeviceManageActivity.this, AddDevice.class);
                    intent.putExtra("dev_select_fragment", 6);
                    break;
                case R.id.tv_select_lock:
                    intent = new Intent(DeviceManageActivity.this, AddDevice.class);
                    // The lock option passes 8, not 7; unmatched ids fall back to 0, the same as
                    // the zigbee option.
                    intent.putExtra("dev_select_fragment", 8);
                    break;
                default:
                    intent = new Intent(DeviceManageActivity.this, AddDevice.class);
                    intent.putExtra("dev_select_fragment", 0);
                    break;
            }
            // The menu is closed before the new screen starts so it is not left open on return.
            if (addDevPopupWindow != null && addDevPopupWindow.isShowing()) {
                addDevPopupWindow.dismiss();
            }
            startActivity(intent);
            // Passing -1 for both animations is applied to the transition into AddDevice.
            context.overridePendingTransition(-1, -1);
        }
    }
}
