/*
 * A form for adding a background-audio device to a room. onCreateView reads the device passed in
 * the arguments and fills the MAC and network-address fields from it. Every onResume fetches the
 * room list, and initViews turns it into names and picks a default room. Tapping the room text
 * opens a centered popup grid of rooms, and choosing one sets roomName. Save checks the fields in
 * order and then calls DeviceManageUtils.addDeviceToRoom; on success it removes the cached
 * device-list entry.
 */
package com.syrora.jiatianxia.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.BackAudioRes;
import com.syrora.jiatianxia.entity.NewDevicesInfoEntity;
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

public class DevAddBackaudioMusicFragment extends BaseFragment implements View.OnClickListener {
    @ViewInject(id = R.id.etv_device_id)
    EditText etvDevId;
    @ViewInject(id = R.id.etv_device_mac)
    EditText etvDevMac;
    @ViewInject(id = R.id.etv_device_net_addr)
    EditText etvDevNetAddr;
    @ViewInject(id = R.id.etv_device_name)
    EditText etvDevName;
    @ViewInject(id = R.id.relayout_dev_room)
    PercentRelativeLayout relayoutDevRoom;
    @ViewInject(id = R.id.tv_dev_room, click = "onClick")
    TextView tvDevRoom;
    @ViewInject(id = R.id.layout_root, click = "onClick")
    PercentLinearLayout layout_root;
    @ViewInject(id = R.id.btn_save, click = "onClick")
    Button btnSave;

    /**
     * The arguments must hold a BackAudioRes under the key "bean", because onCreateView casts it
     * and uses it at once with no null check.
     */
    private BackAudioRes backAudioRes;
    /**
     * The getRooms callback replaces this list as a whole. The popup grid's adapter and its item
     * clicks both index into whichever list is current.
     */
    private List<RoomInfoEntity> roomList = new ArrayList<>();

    /**
     * Room names in the same order as roomList, built by initViews. It stays null until a fetch
     * returns at least one room, and the room picker will not open while it is null or empty.
     */
    String[] arrayRooms = null;
    /**
     * The selected room name, where empty means no selection. Save rejects both empty and the
     * literal text "null".
     */
    String roomName = "";

    private CommonAdapter<NewDevicesInfoEntity> adapter = null;
    /**
     * Non-null only while the room grid is open. Every path that closes the grid dismisses it and
     * then sets it to null.
     */
    private PopupWindow roomPopupWindow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dev_add_backaudio_music, container, false);
        BaseActivity.initInjectedView(this, root);
        backAudioRes = (BackAudioRes) getArguments().getSerializable("bean");

        // The MAC text filled in here is what save sends as the device id, after trimming.
        etvDevMac.setText(backAudioRes.getMacAddress());
        etvDevNetAddr.setText(backAudioRes.getNetAddress());
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rooms are fetched again on every resume. A room picked before the fragment was paused is
        // kept while it is still in the fetched list; otherwise the first room is selected.
        getRooms();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_root:
                InputMethodManager mInputManager = (InputMethodManager) context.getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                // Tapping the root layout hides the soft keyboard for that window.
                mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.btn_save:
                // The id comes from the MAC field, not from etvDevId.
                String id = etvDevMac.getText().toString().trim();
                String name = etvDevName.getText().toString();
                String netAddr = etvDevNetAddr.getText().toString().trim();
                // Checks run in the order name, name length, room, MAC, address. The first one
                // that fails shows a toast and returns, so no request is sent.
                if (StringUtil.isEmpty(name)) {
                    ToastUtil.show(context, R.string.tip_set_dev_name);
                    return;
                }
                // The name is not trimmed, so spaces count toward the limit: a 21-character name,
                // spaces included, is rejected.
                if (name.length() > 20) {
                    ToastUtil.show(context, R.string.str_toast114);
                    return;
                }
                if (TextUtils.isEmpty(roomName) || "null".equalsIgnoreCase(roomName)) {
                    ToastUtil.show(context, R.string.tip_no_select_room);
                    return;
                }

                if (StringUtil.isEmpty(id)) {
                    ToastUtil.show(context, R.string.tip_no_mac_net_addr);
                    return;
                }

                // The address must be non-empty and must pass StringUtil.isMatcher.
                if (StringUtil.isEmpty(netAddr) || !StringUtil.isMatcher(netAddr)) {
                    ToastUtil.show(context, R.string.tip_no_ip_net_addr);
                    return;
                }



                // Every add sends the same module object, with zone_id fixed at 1.
                JSONObject moduleJson = new JSONObject();
                try {
                    moduleJson.put("zone_id", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The literal arguments (6, "audio", 0, "BACKAUDIO_EC7" and the empty strings) are
                // passed unchanged on every add.
                new DeviceManageUtils(context).addDeviceToRoom(roomName, 6, "audio", name, id, netAddr, 0,
                        "BACKAUDIO_EC7",
                        "", moduleJson, "", new RecvierCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        LogUtil.e("smarthome11", "=onSuccess=data==>" + data);
                        // After a successful add, the device-list entry is removed from mCache.
                        mCache.remove("com.syrora.jiatianxiadeviceList");
                        ToastUtil.show(context, R.string.tip_add_success);
                    }

                    @Override
                    public void onFailure(String errormsg, Object data) {
                        LogUtil.e("smarthome11", "=errormsg=data==>" + data);
                        // Only the error string "out_of_limit" gets its own message; every other
                        // error shows the generic failure toast.
                        if (errormsg.equals("out_of_limit")) {
                            ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast47));
                        } else {
                            ToastUtil.show(context, R.string.tip_operate_failure);
                        }
                    }
                });
                break;

            case R.id.tv_dev_room:
                List<String> lsRoom = new ArrayList<>();
                // With no rooms loaded, this shows a toast and starts a new fetch. The user has to
                // tap again once the fetch has finished.
                if (arrayRooms == null || arrayRooms.length < 1) {
                    ToastUtil.show(context, R.string.tip_no_room_data);
                    getRooms();
                    return;
                }
                for (int i = 0; i < arrayRooms.length; i++) {
                    lsRoom.add(arrayRooms[i]);
                }
                // The popup is opened on relayoutDevRoom's window but centered on the screen, not
                // placed under the field.
                initDropPopupWindow(relayoutDevRoom);
                break;
        }
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * Rebuilds arrayRooms in roomList order and does nothing if the list is empty. For example,
     * rooms [A, B] with roomName "C" selects A, while roomName "B" keeps B.
     */
    protected void initViews() {
        if (roomList.size() > 0) {
            arrayRooms = new String[roomList.size()];
            for (int i = 0; i < roomList.size(); i++) {
                arrayRooms[i] = roomList.get(i).getRoom_name();
            }
            if (TextUtils.isEmpty(roomName) || !Arrays.asList(arrayRooms).contains(roomName)) {
                tvDevRoom.setText(arrayRooms[0]);
                roomName = arrayRooms[0];
            }
        }
    }

    /**
     * A failed fetch or null data changes nothing, so the previous rooms and selection stay as
     * they were.
     */
    private void getRooms() {
        new RoomManageUtils(context).getAllRooms(new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    if (roomPopupWindow != null && roomPopupWindow.isShowing()) {
                        roomPopupWindow.dismiss();
                        roomPopupWindow = null;
                    }
                    roomList.clear();
                    // The field now points to the returned list. An open room grid is closed
                    // first, and then the previous list is emptied.
                    roomList = (List<RoomInfoEntity>) data;
                    // initViews then works from the new list, so arrayRooms and the default
                    // selection follow the latest fetch.
                    initViews();
                }
            }

            @Override
            public void onFailure(String errormsg, Object data) {
            }
        });
    }

    //选择下拉框
    private void initDropPopupWindow(View parent) {

        LayoutInflater inflater = context.getLayoutInflater();
        View dropViewLayout = inflater.inflate(R.layout.dialog_air485_room_select, null);
        // Its height is used to size each grid cell below.
        final PercentLinearLayout rootLayout = (PercentLinearLayout) dropViewLayout.findViewById(R.id.layout_gv_root);
        GridView roomGridView = (GridView) dropViewLayout.findViewById(R.id.gv_room_type);

        ImageButton btn_switch = (ImageButton) dropViewLayout.findViewById(R.id.ibtn_switch);
        btn_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (roomPopupWindow != null && roomPopupWindow.isShowing()) {
                    roomPopupWindow.dismiss();
                    roomPopupWindow = null;
                }
            }
        });

        // The adapter is given the roomList object that is current when the popup opens.
        roomGridView.setAdapter(new CommonAdapter<RoomInfoEntity>(context, roomList, R.layout.item_s_dev_modify) {
            @Override
            public void convert(ViewHolder viewHolder, RoomInfoEntity item, int position) {
                PercentFrameLayout fly = (PercentFrameLayout) viewHolder.getView(R.id.layout_room_type_item);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fly.getLayoutParams();
                // Each cell is one sixth of the grid root's height at bind time; for example, a
                // 600px root gives 100px cells.
                layoutParams.height = rootLayout.getHeight() / 6;
                fly.setLayoutParams(layoutParams);

                TextView tvName = (TextView) viewHolder.getView(R.id.tv_dev_room_modify);

                if (item != null) {
                    tvName.setText(item.getRoom_name());
                }
                return;
            }
        });

        roomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                try {
                    // pos indexes roomList directly. Any exception is swallowed, and the popup is
                    // still closed afterwards.
                    roomName = roomList.get(pos).getRoom_name();
                    tvDevRoom.setText(roomName);
                } catch (Exception e) {}
                if (roomPopupWindow != null && roomPopupWindow.isShowing()) {
                    roomPopupWindow.dismiss();
                    roomPopupWindow = null;
                }
            }
        });


        // The true argument makes the popup focusable, so it takes touches while it is open;
        // outside touches are turned off just below.
        roomPopupWindow = new PopupWindow(dropViewLayout, RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        roomPopupWindow.setOutsideTouchable(false);
        roomPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The popup is shown centered with no offset.
        roomPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

    }
}
