/*
 * Lets the user pick devices, room by room, for the quick controls held by QuickSelectActivity.
 * Rooms are fetched once; choosing a room shows its devices in a grid, loaded from the server the
 * first time and served from a per-room cache after that. Tapping a device toggles its tick and
 * adds or removes a matching entry in the device quick list, within a slot budget shared with
 * links and scenes. Saving turns the activity's combined quick list into JSON, sends it through
 * QuickControllUtils and, on success, clears that list and finishes the activity.
 */
package com.syrora.jiatianxia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.activity.QuickSelectActivity;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.DevManageEntity;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.entity.QuickViewEntity;
import com.syrora.jiatianxia.entity.RoomInfoEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.QuickControllUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RoomManageUtils;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuickDevFragment extends BaseFragment implements View.OnClickListener{

    @ViewInject(id = R.id.lv_quick_dev)
    ListView listView;
    @ViewInject(id = R.id.layout_gv_root)
    PercentLinearLayout rootlayout;
    @ViewInject(id = R.id.gv_room_type, click = "onClick")
    GridView gridView;
    private View rootView;
    /**
     * Set true only when the room list arrives, so a failed fetch leaves it false and the next
     * resume or lazy load tries again.
     */
    private boolean mHasLoadedOnce = false;
    private CommonAdapter<RoomInfoEntity> roomAdapter;
    private CommonAdapter<DevicesInfoEntity> adapter;

    /**
     * Devices of the selected room. The field is replaced rather than changed when the room
     * changes, so the adapter must be re-pointed with setmDatas each time.
     */
    private List<DevicesInfoEntity> devRoomList = new ArrayList<>();
    private List<RoomInfoEntity> roomList = new ArrayList<>();

    /**
     * Device entries chosen for quick control. They are matched to devices by comparing
     * quick_control_id with dev_id, and the list is written back to QuickSelectActivity after
     * every toggle.
     */
    List<QuickViewEntity> quicksList = new ArrayList<>();

    private List<String> devgetList = new ArrayList<>();
    /**
     * Per-room cache searched by room name in onRefresh before any query. An entry is added only
     * when the fetched list is non-empty and its first device carries the requested room name, so
     * a room with no usable devices is queried again on every tap.
     */
    private List<DevManageEntity> listData = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept across view re-creation, so later calls reuse it instead of
        // inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_quick_dev, container, false);
        }
        // Binds the annotated fields to views in rootView. It must come before initViews, which
        // uses listView, gridView and rootlayout.
        BaseActivity.initInjectedView(this, rootView);
        quicksList = QuickSelectActivity.getDevQuickList();
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Until the rooms have loaded, each resume retries the fetch. After that, resuming does
        // nothing here.
        if (!mHasLoadedOnce) {
            onRefreshDate();
        }
    }

    @Override
    protected void lazyLoad() {
        // Once loaded, only the adapters are refreshed; otherwise the room fetch starts.
        if (mHasLoadedOnce) {
            initViews();
        } else {
            onRefreshDate();
        }
    }

    private void onRefreshDate() {
        RoomManageUtils roomManageUtils = new RoomManageUtils(context);
        roomManageUtils.getAllRooms(new RecvierCallBack() {
            @Override
            public void onSuccess(Object arg0) {
                mHasLoadedOnce = true;
                if (roomList != null) {
                    roomList = new ArrayList<>();
                }
                roomList.clear();
                // The callback result is cast and replaces roomList. A null result skips the
                // adapter update and leaves the room list empty.
                roomList = (List<RoomInfoEntity>) arg0;
                if (roomList != null) {
                    // roomAdapter was built over the earlier list object, so it has to be pointed
                    // at the new one before notifying.
                    roomAdapter.setmDatas(roomList);
                    roomAdapter.notifyDataSetChanged();
                    if (roomList.size() > 0) {
                        // The first room is highlighted and its devices are loaded at once; for
                        // rooms [Kitchen, Bedroom], Kitchen is selected and queried.
                        roomAdapter.changeSelected(0);
                        onRefresh(roomList.get(0).getRoom_name());
                    }
                }
            }
            @Override
            public void onFailure(String arg0, Object arg1) {

            }
        });
    }

    private void initViews() {
        if (adapter == null) {
            // Both adapters are created once. Later calls only notify them, so they keep their
            // current data.
            adapter = new CommonAdapter<DevicesInfoEntity>(context, devRoomList, R.layout.item_quick_select) {
                @Override
                public void convert(ViewHolder helper, final DevicesInfoEntity item, int p) {
                    PercentFrameLayout layout = helper.getView(R.id.layout_quick_item);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
                    // Each tile is sized from the root width: for an 800 px root the height is
                    // 800/4 - 40 = 160 and the weight is 200.
                    layoutParams.height = rootlayout.getWidth() / 4 - 40;
                    layoutParams.weight = rootlayout.getWidth() / 4;
                    layout.setLayoutParams(layoutParams);
                    TextView tv_quick_name = helper.getView(R.id.tv_quick_name);
                    ImageView quick_type = helper.getView(R.id.iv_quick_type);
                    ImageView quick_select = helper.getView(R.id.iv_quick_select);
                    if (item != null) {
                        tv_quick_name.setText(item.getDev_name());
                        try {
                            // The tick shows for devices whose is_select flag is set, which
                            // onRefresh syncs with the quick list.
                            if(item.isIs_select()){
                                quick_select.setVisibility(View.VISIBLE);
                            }else{
                                quick_select.setVisibility(View.GONE);
                            }
                            // A missing drawable gives id 0, which Picasso rejects by throwing,
                            // so the fallback icon is loaded in its place.
                            int drawable = context.getResources().getIdentifier("dev_icon_" + item.getDev_class_type(), "drawable", context.getPackageName());
                            if (drawable == 0) {
                                drawable = R.drawable.ic_launcher;
                            }
                            Picasso.with(context).load(drawable).error(R.drawable.ic_launcher).into(quick_type);
                        } catch (Exception e) {

                        }
                    }
                }
            };
            gridView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // The listener is attached again on every initViews call, replacing the previous one.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    // Un-ticking removes only the first quick entry whose id matches the device.
                    if (devRoomList.get(position).isIs_select()) {
                        devRoomList.get(position).setIs_select(false);
                        for (int i = 0; i < quicksList.size(); i++) {
                            if (quicksList.get(i).getQuick_control_id() == devRoomList.get(position).getDev_id()) {
                                quicksList.remove(i);
                                break;
                            }
                        }
                    } else {
                        // devices, links and scenes share a total of 20 quick slots
                        int allMax = 20;
                        // Example: with 3 link and 5 scene entries, 12 slots remain for devices;
                        // if 12 device entries already exist, a toast is shown and the tap is
                        // ignored without changing the tick.
                        allMax = allMax - QuickSelectActivity.getLinkQuickList().size();
                        allMax = allMax - QuickSelectActivity.getSceneQuickList().size();
                        if (QuickSelectActivity.getDevQuickList().size() >= allMax) {
                            ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast8));
                            return;
                        }
                        devRoomList.get(position).setIs_select(true);
                        boolean isContinu = false;
                        // A matching entry may already exist even though the tick was off, so a
                        // second entry is added only when none is found.
                        for (int i = 0; i < quicksList.size(); i++) {
                            if (quicksList.get(i).getQuick_control_id() == devRoomList.get(position).getDev_id()) {
                                isContinu = true;
                                break;
                            }
                        }
                        if (!isContinu) {
                            DevicesInfoEntity info = devRoomList.get(position);
                            LogUtil.f("DevicesInfoEntity entity:" + info.getDev_additional());
                            // For this brand, dev_additional is parsed as a JSON object and the
                            // brand and server_ip keys are filled in only when absent, the latter
                            // from the device's net address. If parsing fails, the text stays as
                            // it was and the entry is still added.
                            if ("syrora_ir".equals(info.getBrand_logo())) {
                                try {
                                    JSONObject obj = new JSONObject(info.getDev_additional());
                                    if (!obj.has("brand"))
                                        obj.put("brand", "syrora_ir");
                                    if (!obj.has("server_ip"))
                                        obj.put("server_ip", info.getDev_net_addr());
                                    info.setDev_additional(obj.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // dev_name fills both name arguments and dev_class_type fills both
                            // type arguments; room, state and additional data are copied from the
                            // device.
                            quicksList.add(QuickViewEntity.inputQuickView(0, 0, info.getDev_name(), info.getDev_id(), "single", info.getDev_name(), info.getDev_class_type(), info.getDev_class_type(), 1, info.getRoom_name(), info.getDev_state(), info.getDev_additional()));
                        }
                    }
                    // The list is stored back on the activity, then the adapter is re-pointed and
                    // notified so the ticks redraw.
                    QuickSelectActivity.setDevQuickList(quicksList);
                    adapter.setmDatas(devRoomList);
                    adapter.notifyDataSetChanged();
                }catch(Exception e){

                }

            }
        });

        if (roomAdapter == null) {
            roomAdapter = new CommonAdapter<RoomInfoEntity>(context, roomList, R.layout.item_quick_room_name) {
                @Override
                public void convert(ViewHolder helper, final RoomInfoEntity item, int p) {
                    TextView tv_quick_name = helper.getView(R.id.tv_common_name);
                    if (item != null) {
                        tv_quick_name.setText(item.getRoom_name());
                    }
                }
            };
            listView.setAdapter(roomAdapter);
        } else {
            roomAdapter.notifyDataSetChanged();
        }
        // Tapping a room highlights it and shows its devices from the cache or the server.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                roomAdapter.changeSelected(position);
                onRefresh(roomList.get(position).getRoom_name());
            }
        });
    }

    private void onRefresh(String roomName) {
        try{
            // A cache hit reuses the stored list, including the is_select flags left by earlier
            // toggles, and makes no query.
            for (int i = 0; i < listData.size(); i++) {
                if (listData.get(i).getRoomName().equals(roomName)) {
                    devRoomList = listData.get(i).getDevList();
                    adapter.setmDatas(devRoomList);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
            DeviceManageUtils deviceManageUtils = new DeviceManageUtils(context);
            // The room name is sent with the other two arguments as they stand. The result arrives
            // later in the callback, outside this try block.
            deviceManageUtils.queryDevices(roomName, "", "no",new RecvierCallBack() {
                @Override
                public void onSuccess(Object arg0) {
                    // A null result gives a data-error toast and keeps the grid as it is.
                    if(arg0 == null) {
                        ToastUtil.showLong(getContext(),XHCApplication.getStringResources(R.string.tips_data_error));
                        return;
                    }
                    devRoomList = new ArrayList<>();
                    List<DevicesInfoEntity> list = (List<DevicesInfoEntity>) arg0;
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            // Devices of class airnut, camera, panel, lock, ir_socket and
                            // ir_remote are left out of the grid; every other class is kept.
                            if(!list.get(i).getDev_class_type().equals("airnut") && !list.get(i).getDev_class_type().equals("camera") && !list.get(i).getDev_class_type().equals("panel") && !list.get(i).getDev_class_type().equals("lock")){
                                if(!list.get(i).getDev_class_type().equals("ir_socket") && !list.get(i).getDev_class_type().equals("ir_remote")){
                                    devRoomList.add(list.get(i));
                                }
                            }
                        }
                    }
                    if (quicksList != null && devRoomList!=null) {
                        // Only a non-empty list whose first device has the requested room name is
                        // cached and has its ticks synced. Otherwise the list is shown with the
                        // flags it came with.
                        if(devRoomList.size()>0 && devRoomList.get(0).getRoom_name().equals(roomName)) {
                            devgetList.add(devRoomList.get(0).getRoom_name());
                            DevManageEntity devManageEntity = new DevManageEntity();
                            devManageEntity.setDevList(devRoomList);
                            devManageEntity.setRoomName(roomName);
                            listData.add(devManageEntity);
                            if (quicksList != null) {
                                // Each device is ticked if any quick entry has its id and
                                // un-ticked otherwise, which takes devices times entries
                                // comparisons.
                                for (int i = 0; i < devRoomList.size(); i++) {
                                    boolean isContinu = false;
                                    for (int c = 0; c < quicksList.size(); c++) {
                                        if (devRoomList.get(i).getDev_id() == quicksList.get(c).getQuick_control_id()) {
                                            isContinu = true;
                                            devRoomList.get(i).setIs_select(true);
                                            break;
                                        }
                                    }
                                    if (!isContinu) {
                                        devRoomList.get(i).setIs_select(false);
                                    }
                                }
                            }
                        }
                        // The adapter is re-pointed even when the filtered list is empty, which
                        // clears the grid.
                        adapter.setmDatas(devRoomList);
                        adapter.notifyDataSetChanged();
                    }
                }
                @Override
                public void onFailure(String arg0, Object arg1) {

                }
            });
        }catch(Exception e){

        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.lv_left_tab) {
            context.finish();
        } else if(id == R.id.btn_top_save) {
            JSONArray jsArray = new JSONArray();
            List<QuickViewEntity> quickViewArray = new ArrayList<>();
            // The list saved is the activity's combined quick list from getQuicksList, not only
            // the device entries held here.
            quickViewArray = QuickSelectActivity.getQuicksList();
            // Each entry's icon_index is its position in the list: 0, 1, 2 and so on.
            int icon_index = 0;
            for (int i = 0; i < quickViewArray.size(); i++) {
                JSONObject jsObject = new JSONObject();
                try {
                    QuickViewEntity entity = quickViewArray.get(i);
                    jsObject.put("quick_control_id", entity.getQuick_control_id());
                    jsObject.put("quick_control_name", entity.getQuick_control_name());
                    jsObject.put("quick_control_type", entity.getQuick_control_type());
                    jsObject.put("icon_size", entity.getIcon_size());
                    jsObject.put("icon_name", entity.getIcon_name());
                    jsObject.put("room_name", entity.getRoom_name());
                    jsObject.put("icon_index", icon_index);
                    jsObject.put("dev_class_type", StringUtil.isEmpty(entity.getDev_class_type()) ? "" : entity.getDev_class_type());
                    // quick_additional is always sent as the text of an empty JSON object.
                    jsObject.put("quick_additional", new JSONObject().toString());
                    jsObject.put("dev_name", entity.getQuick_control_name());
                    // An empty dev_state becomes an empty object. Otherwise it is parsed, and a
                    // parse error skips the remaining fields, but the object is still appended and
                    // the index still advances.
                    jsObject.put("dev_state", StringUtil.isEmpty(entity.getDev_state()) ? new JSONObject() : new JSONObject(entity.getDev_state()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                jsArray.put(jsObject);
                icon_index++;
            }
            QuickControllUtils controllUtils = new QuickControllUtils(context);
            controllUtils.modiryQuick(jsArray, new RecvierCallBack() {
                @Override
                public void onSuccess(Object arg0) {
                    // On success the combined list is reset to an empty list, the local list is
                    // cleared and read again from the activity, and the activity closes. A failure
                    // changes nothing and the screen stays open.
                    QuickSelectActivity.setQuicksList(new ArrayList<QuickViewEntity>());
                    quicksList.clear();
                    quicksList = QuickSelectActivity.getDevQuickList();
                    context.finish();
                }
                @Override
                public void onFailure(String arg0, Object arg1) {

                }
            }, true);
        }
    }
}
