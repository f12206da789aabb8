/*
 * Shows a swipeable list of rooms, lets the user rename, add or delete them, and returns the
 * updated list to the caller. The list arrives in the launching intent under "room_list" and is
 * held in roomList, which backs the CommonAdapter. Tapping a row opens ResetRoomNameActivity and
 * swiping reveals a delete button that calls RoomManageUtils.deleteRooms. The add button opens
 * AddRoomActivity, and its result triggers a full reload through getRooms. Leaving by the back tab
 * or the hardware back key hands roomList back with result code 1000.
 */
package com.syrora.jiatianxia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.RoomInfoEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RoomManageUtils;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenu;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuCreator;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuItem;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RoomNameListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @ViewInject(id = R.id.lv_host_list, click = "onClick")
    SwipeMenuListView listView;

    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    View back;

    private CommonAdapter adapter;
    /**
     * Backing data for the adapter; it is replaced wholesale by the intent extra or the getRooms
     * result, edited in place by rename and delete, and returned to the caller on exit.
     */
    private List<RoomInfoEntity> roomList;
    private RoomInfoEntity roomInfoEntity;

    @ViewInject(click = "onClick", id = R.id.iv_top_add)
    ImageView btn_top_add;

    @ViewInject(id = R.id.rl_view)
    RelativeLayout rl_view;

    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;

    /**
     * Index into roomList of the row opened for renaming; set in onItemClick and read in
     * onActivityResult when the rename screen returns.
     */
    private int position;

    private RoomManageUtils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        initViews();
        initData();
        initSwipeMenu();
    }

    private void initData() {
        roomList = new ArrayList<RoomInfoEntity>();
        utils = new RoomManageUtils(this);
        // The adapter is created on an empty list first so the view has an adapter even when the
        // intent carries no room list.
        adapter = new CommonAdapter<RoomInfoEntity>(this, roomList, R.layout.item_address_list) {

            @Override
            public void convert(ViewHolder holder, RoomInfoEntity address, int position) {
                TextView tv_info_name = holder.getView(R.id.tv_addr);
                tv_info_name.setText(address.getRoom_name());
            }
        };
        listView.setAdapter(adapter);

        Intent intent = getIntent();
        if (intent != null) {
            // When the extra is present, the adapter is pointed at that list; otherwise it keeps
            // showing the empty list.
            roomList = (List<RoomInfoEntity>) intent.getSerializableExtra("room_list");
            if (roomList != null) {
                adapter.setmDatas(roomList);
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    protected void initViews() {
        rl_view.setVisibility(View.GONE);
        tvTitle.setText(getResources().getText(R.string.str_reset_room_list_title));
        listView.setOnItemClickListener(this);
    }

    protected void initSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Each row gets one menu item, so the menu index passed to the click listener is
                // always that delete item.
                SwipeMenuItem deleteItem = new SwipeMenuItem(XHCApplication.getContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 63, 0x25)));
                // Width scales with screen density; for example, at density 2.0 the 90 dp button
                // is 180 px wide.
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitle(getString(R.string.delete));
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        // Pull-to-refresh and load-more are turned off, so the list only scrolls and swipes.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                LogUtil.v("chb116=>", "删除房间操作position::" + position);
                // The row is removed from roomList inside deleteRoomName only after the server
                // reports success.
                deleteRoomName(roomList.get(position));
                return false;
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_add:
                // Request code 200 is matched in onActivityResult, where a 200 result reloads the
                // room list.
                startActivityForResult(new Intent(context, AddRoomActivity.class), 200);
                break;
            case R.id.lv_left_tab:
                setResultData();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResultData();
        }
        // The result is already set and finish requested before the default back handling runs.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns result code 1000 with the current roomList, so renames and deletions made here reach
     * the caller.
     */
    private void setResultData() {
        Intent data = new Intent();
        data.putExtra("room_list", (Serializable) roomList);
        setResult(1000, data);
        finish();
    }

    private void getRooms() {
        // On success the whole list is replaced by the server copy; on failure the error is only
        // logged and the shown list is left unchanged.
        utils.getAllRooms(new RecvierCallBack() {

            @Override
            public void onSuccess(Object obj) {
                if (obj != null) {
                    roomList = (List<RoomInfoEntity>) obj;
                    if (roomList != null) {
                        adapter.setmDatas(roomList);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(String msg, Object obj) {
                LogUtil.e("chb119==>", "===errormsg==>" + msg);
            }

        });
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // list positions are offset by one against roomList
        if (arg2 > 0) {
            // The row index is one past the list index, so tapping row 3 opens roomList entry 2;
            // the index is saved so the reply can be written back to the same slot.
            position = arg2 - 1;
            roomInfoEntity = roomList.get(position);
            Intent intent = new Intent(context, ResetRoomNameActivity.class);
            intent.putExtra("room", roomList.get(position));
            startActivityForResult(intent, 100);
        }
    }

    private void deleteRoomName(final RoomInfoEntity room) {
        // The room is identified to the server by its name, with "yes" passed as the second
        // argument.
        utils.deleteRooms(room.getRoom_name(), "yes", new RecvierCallBack() {

            @Override
            public void onSuccess(Object obj) {
                ToastUtil.show(context, R.string.tip_operate_succeed);
                // The local copy is changed only after the server confirms, which keeps the list
                // in step with the stored rooms.
                roomList.remove(room);
                adapter.setmDatas(roomList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg, Object obj) {
                ToastUtil.show(context, R.string.tip_operate_failure);
            }
        });
    }


    @Override
    protected void registerListeners() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == 100
                && data != null) {
            // A missing "operate" extra counts as 1; only operate 1 puts the returned room into
            // the saved slot, and any other value just redraws the list.
            int operate = data.getIntExtra("operate", 1);
            if (operate == 1) {
                roomInfoEntity = (RoomInfoEntity) data.getSerializableExtra("room");
                roomList.set(position, roomInfoEntity);
            }
            adapter.setmDatas(roomList);
            adapter.notifyDataSetChanged();
        }

        // A 200 result from AddRoomActivity reloads every room from the server rather than
        // inserting the new one locally.
        if (requestCode == 200 && resultCode == 200) {
            getRooms();
        }
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

}
