/*
 * Runs the home screen: a weather header and a grid of quick-control tiles that open device
 * screens, show popups or send commands directly. onCreate and onResume post message 104, whose
 * handler calls lazyLoad, and that sends a tile query through QuickControllUtils with the shared
 * dataBackListener. The reply replaces listdata, sorts it by icon_index, appends a blank trailing
 * "add" tile through setData, and posts 32832 so the handler rebinds the adapter. Pushed device
 * state updates patch matching tiles and any open popup, and long press toggles a delete mode
 * whose confirmation sends the remaining tiles back as a modify. Weather comes from stored
 * coordinates or a city lookup in a bundled SQLite database, travels through getWeather and
 * message 100, and ends in setWeatherData.
 */
package com.syrora.jiatianxia.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.AddressListActivity;
import com.syrora.jiatianxia.activity.MainActivity;
import com.syrora.jiatianxia.activity.QuickSelectActivity;
import com.syrora.jiatianxia.activity.device.Air485ControlActivity;
import com.syrora.jiatianxia.activity.device.AirConditionControlActivity;
import com.syrora.jiatianxia.activity.device.AirConditionControlForDiyActivity;
import com.syrora.jiatianxia.activity.device.AirControlActivity2;
import com.syrora.jiatianxia.activity.device.AudioControlActivity;
import com.syrora.jiatianxia.activity.device.CurtainCotrolActivity;
import com.syrora.jiatianxia.activity.device.DVDControlActivity;
import com.syrora.jiatianxia.activity.device.DimmerControlActivity;
import com.syrora.jiatianxia.activity.device.FloorWarmControlActivity;
import com.syrora.jiatianxia.activity.device.IPTVControlActivity;
import com.syrora.jiatianxia.activity.device.TempControlActivity;
import com.syrora.jiatianxia.activity.device.TvControlActivity;
import com.syrora.jiatianxia.activity.device.TvTopBoxControlActivity;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogDevControl;
import com.syrora.jiatianxia.dialog.DialogImpl;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.dialog.MyPopupwindow;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.entity.MusicEntity;
import com.syrora.jiatianxia.entity.QuickViewEntity;
import com.syrora.jiatianxia.tool.DataTogetherTool;
import com.syrora.jiatianxia.tool.DeviceControlUtils;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.QuickControllUtils;
import com.syrora.jiatianxia.tool.SceneManageUtils;
import com.syrora.jiatianxia.utils.AssetsDatabaseManager;
import com.syrora.jiatianxia.utils.DateUtil;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.RunningTaskUtil;
import com.syrora.jiatianxia.utils.SortListUtils;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.utils.network.HttpManager;
import com.syrora.jiatianxia.utils.network.listener.HttpListener;
import com.syrora.jiatianxia.utils.network.parser.ResultData;
import com.syrora.support.PercentRelativeLayout;
import com.syrora.ui.SocketInfoPop;
import com.squareup.okhttp.Request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import xhc.smarthome.opensdk.communication.XhcSendData;
import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;

/**
 * Acts as its own listener for the address panel click and for tap and long press on grid cells,
 * so the listeners, the Handler and the network callbacks all share the fields below.
 */
public class HomeFragment1 extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    /**
     * The tile grid. It is looked up again in initViews and given a new adapter in initData each
     * time the view is created.
     */
    private GridView listView;
    /**
     * Tiles in display order. After setData the last entry is a placeholder with an empty
     * quick_control_name, which convert draws as the "add" cell. The query reply and
     * onActivityResult assign a new list object, so the adapter must be handed the new reference
     * through setmDatas.
     */
    private List<QuickViewEntity> listdata = new ArrayList<QuickViewEntity>();
    private TextView tv_address, tv_time, tv_temp, tv_temp2, tv_weather_content, tv_pm;
    private PercentRelativeLayout pr_addr;
    private ImageView img_weather;
    private RelativeLayout rl_weather;
    /**
     * City name shown in tv_address and passed to AddressListActivity and queryWeather. It starts
     * as a string resource and is replaced from preferences in initData or from the picker result
     * in onActivityResult.
     */
    private String address = XHCApplication.getStringResources(R.string.str_beijing);
    private View rootView;
    private CommonAdapter adapter;
    /**
     * When true, convert shows a delete badge on every real tile, and onItemClick sends taps on
     * any position except the last to deleteImageOnclick. Long press flips it; lazyLoad, message
     * 103 and any ordinary tap reset it.
     */
    private boolean isDelete = false;
    /**
     * Reassigned by every convert call, so it ends up holding only the badge of the most recently
     * bound cell.
     */
    private ImageView img_delete;

    /**
     * strWeathers is indexed by weatherType and strEvns by qlty in setWeatherData. strWinds
     * contributes only its first and last entries, which are placed around the wind scale value.
     */
    private String[] strWeathers = XHCApplication.getArrayResources(R.array.weather_type_text_list);
    private String[] strEvns = XHCApplication.getArrayResources(R.array.evn_type_text_list);
    private String[] strWinds = XHCApplication.getArrayResources(R.array.wind_type_text_list);

    /**
     * Created afresh on each tap of a "socket" tile. While it still has a popup window, pushed
     * state for socket devices is forwarded to it instead of to freshAndAudio.
     */
    SocketInfoPop dialogSocketInfo;

    /**
     * Created as a field with the no-argument constructor, so it is bound to the looper of the
     * thread that builds the fragment. Listener and HTTP callbacks post here so that adapter and
     * view changes run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes: 100 shows weather from the bundle, 32832 rebinds the grid, 101 and 102 only
            // toast, 103 finishes a delete, and 104 reloads the tile list.
            switch (msg.what) {
                case 100: {
                    Bundle bd = msg.getData();
                    if (bd != null) {
                        rl_weather.setVisibility(View.VISIBLE);
                        // The key "msg" must match the bundle key written in getWeather's
                        // onSuccess.
                        String weatherJson = bd.getString("msg");
                        setWeatherData(weatherJson);
                    }
                }
                break;
                case 32832: {
                    // setmDatas comes before notifyDataSetChanged because listdata may now be a
                    // different list object from the one the adapter holds.
                    adapter.setmDatas(listdata);
                    adapter.notifyDataSetChanged();
                    break;
                }
                case 101: {   //操作成功
                    ToastUtil.show(context,R.string.tip_operate_succeed);
                    break;
                }

                case 102: {// 模块执行中
                    ToastUtil.show(context,R.string.tip_executing);
                    break;
                }

                case 103: { // 修改快捷控制
                    // Reached after a successful modify reply. It closes the delete confirmation
                    // popup and leaves delete mode before redrawing.
                    mMyPopupwindow.popupWindowDismiss();
                    isDelete = false;
                    ToastUtil.show(context,R.string.tip_operate_succeed);
                    // Removes the first element equal to toBeDeleteEntity. If no element matches,
                    // the list stays as it is.
                    listdata.remove(toBeDeleteEntity);
                    adapter.setmDatas(listdata);
                    adapter.notifyDataSetChanged();
                    break;
                }
                case 104:{
                    // removeMessages drops any other queued 104, so the delayed posts from
                    // onCreate and onResume together cause only one query.
                    lazyLoad();
                    removeMessages(104);
                }
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.v("chb116=>","homefragment1 oncreateView");

        // The inflated view is kept across view recreation, so it is inflated only the first time.
        // initViews, initData and register still run on every call, which rebuilds the listeners,
        // the adapter and the weather request.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home1, container, false);
        }
        initViews();
        initData();
        register();
        return rootView;
    }

    @Override
    protected void lazyLoad() {
        LogUtil.v("chb116=>","homefragment1 lazyLoad");

        isDelete = false;
        getQuicksList();
    }

    /**
     * Appends the placeholder "add" tile only when the list is empty or its last entry has a
     * non-empty name, so repeated calls never stack placeholders. Example: [A, B] becomes [A, B,
     * blank], and a second call leaves it unchanged.
     */
    protected void setData() {
        if (listdata.size() == 0
                || !listdata.get(listdata.size() - 1).getQuick_control_name().equals("")) {
            // All three fields are set to "" so that convert draws the add cell and onItemClick
            // takes the picker path rather than the "device not exist" toast, which it shows only
            // for a null dev_class_type.
            QuickViewEntity quickViewEntity = new QuickViewEntity();
            quickViewEntity.setQuick_control_name("");
            quickViewEntity.setQuick_control_type("");
            quickViewEntity.setDev_class_type("");
            listdata.add(quickViewEntity);
        }

    }

    /**
     * Must run after initViews because it writes to tv_address and listView. The placeholder is
     * added before the adapter is created, so the add cell shows even before the first query
     * reply.
     */
    private void initData() {
        setData();
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "smarthome", Context.MODE_PRIVATE);
        address = sharedPreferences.getString("address",
                XHCApplication.getStringResources(R.string.str_beijing));
        tv_address.setText(address);
        String lng = sharedPreferences.getString("longitude", "");
        LogUtil.v("chb116=>", "longitude = " + lng);
        // A stored longitude takes priority: the coordinate request body holds log, lat and day 1.
        // Without one, the province if stored, or else the city itself, is used as the PROVINCE
        // value for the database lookup in queryWeather.
        if (!TextUtils.isEmpty(lng)) {
            String lat = sharedPreferences.getString("lat", "");
            LogUtil.v("chb116=>", "lat = " + lat);
            try {
                JSONObject o = new JSONObject();
                o.put("log", lng);
                o.put("lat", lat);
                o.put("day", 1);
                getWeather(o.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String province = sharedPreferences.getString("province", "");
            LogUtil.v("chb116=>", "province = " + province);
            if (!TextUtils.isEmpty(province)) {
                queryWeather(province, address);
            } else {
                queryWeather(address, address);
            }
        }
        // Binds one grid cell per entry. A real tile shows its name and an icon chosen by
        // icon_size, quick_control_type and device state, while the placeholder shows only the add
        // layout.
        adapter = new CommonAdapter<QuickViewEntity>(getContext(), listdata, R.layout.gv_device_item) {
            @Override
            public void convert(ViewHolder helper, QuickViewEntity item, int position) {
                LinearLayout ll_add = (LinearLayout) helper.getView(R.id.ll_add);
                LinearLayout ll_view = (LinearLayout) helper.getView(R.id.ll_view);
                TextView tv_device_name = (TextView) helper.getView(R.id.tv_device_name);
                ImageView img_icon = (ImageView) helper.getView(R.id.img_icon);
                img_delete = (ImageView) helper.getView(R.id.img_delete);
                if (isDelete) {
                    img_delete.setVisibility(View.VISIBLE);
                } else {
                    img_delete.setVisibility(View.GONE);
                }

                // An empty name marks the placeholder; every other entry is drawn as a real tile.
                if (!"".equals(item.getQuick_control_name())) {
                    ll_view.setVisibility(View.VISIBLE);
                    ll_add.setVisibility(View.GONE);
                    tv_device_name.setText(item.getQuick_control_name());

                    try {
                        String strType = item.getQuick_control_type();
                        int id = 0;
                        // icon_size 1 selects one icon set and any other size selects a second
                        // one. They differ in the scene icons and in how a failed state parse
                        // falls back.
                        if (item.getIcon_size() == 1) {
                            if (strType.equals("scene")) {
                                // Scene ids up to 7 map to drawable "scene_" plus the id, so id 3
                                // gives scene_3; higher ids share scene_custom.
                                if (item.getQuick_control_id() <= 7)
                                    id = context.getResources().getIdentifier(
                                            "scene_" + item.getQuick_control_id(),
                                            "drawable", context.getPackageName());
                                else
                                    id = context.getResources().getIdentifier("scene_custom",
                                            "drawable", context.getPackageName());
                                img_icon.setBackgroundResource(id);
                            } else if (strType.equals("comb")) {
                                id = context.getResources().getIdentifier("link_group",
                                        "drawable", context.getPackageName());
                                img_icon.setBackgroundResource(id);
                            } else if (strType.equals("single")) {
                                try {
                                    // dev_state is JSON whose "power" value picks the icon. For
                                    // icon_name "lamp", "on" tries dev_icon_on_lamp and anything
                                    // else tries dev_icon_lamp.
                                    if (!StringUtil.isEmpty(item.getDev_state())) {
                                        JSONObject jsonstate = new JSONObject(item.getDev_state());
                                        if (jsonstate.getString("power").equals("on")) {
                                            id = context.getResources().getIdentifier(
                                                    "dev_icon_on_" + item.getIcon_name(),
                                                    "drawable", context.getPackageName());
                                        } else {
                                            id = context.getResources().getIdentifier(
                                                    "dev_icon_" + item.getIcon_name(),
                                                    "drawable", context.getPackageName());
                                        }
                                    }
                                    // getIdentifier returns 0 when no drawable has that name and
                                    // is never called when dev_state is empty, so id 0 falls back
                                    // to the plain off-state icon.
                                    if (id == 0) {
                                        id = context.getResources().getIdentifier(
                                                "dev_icon_" + item.getIcon_name(),
                                                "drawable", context.getPackageName());
                                    }
                                    img_icon.setBackgroundResource(id);
                                } catch (Exception e) {
                                    id = context.getResources().getIdentifier(
                                            "dev_icon_" + item.getIcon_name(),
                                            "drawable", context.getPackageName());
                                    if (id != 0) {
                                        img_icon.setBackgroundResource(id);
                                    } else {
                                        img_icon.setBackgroundResource(R.drawable.ic_launcher);
                                    }
                                }
                            } else {
                                img_icon.setBackgroundResource(R.drawable.ic_launcher);
                            }
                        } else {
                            // In the second size set every scene shares main_enter regardless of
                            // its id.
                            if (strType.equals("scene")) {
                                id = context.getResources().getIdentifier("main_enter",
                                        "drawable", context.getPackageName());
                                img_icon.setBackgroundResource(id);
                            } else if (strType.equals("comb")) {
                                id = context.getResources().getIdentifier("link_group",
                                        "drawable", context.getPackageName());
                                img_icon.setBackgroundResource(id);
                            } else if (strType.equals("single")) {
                                try {
                                    if (!StringUtil.isEmpty(item.getDev_state())) {
                                        JSONObject jsonstate = new JSONObject(item.getDev_state());
                                        if (jsonstate.getString("power").equals("on")) {
                                            id = context.getResources().getIdentifier(
                                                    "dev_icon_on_"
                                                            + item.getIcon_name().toString(),
                                                    "drawable", context.getPackageName());
                                        } else {
                                            id = context.getResources().getIdentifier(
                                                    "dev_icon_" + item.getIcon_name().toString(),
                                                    "drawable", context.getPackageName());
                                        }
                                    }
                                    if (id == 0) {
                                        id = context.getResources().getIdentifier(
                                                "dev_icon_" + item.getIcon_name().toString(),
                                                "drawable", context.getPackageName());
                                    }
                                    img_icon.setBackgroundResource(id);
                                } catch (Exception e) {
                                    img_icon.setBackgroundResource(R.drawable.ic_launcher);
                                }
                            } else {
                                img_icon.setBackgroundResource(R.drawable.ic_launcher);
                            }
                        }
                    } catch (Exception e) {
                    }
                } else {
                    ll_view.setVisibility(View.GONE);
                    // The badge is hidden here even in delete mode, so the add cell never shows
                    // one.
                    img_delete.setVisibility(View.GONE);
                    ll_add.setVisibility(View.VISIBLE);
                }

            }
        };
        listView.setAdapter(adapter);

    }

    /**
     * Called once per view creation, before initData, to look up views and attach this fragment as
     * the listener.
     */
    protected void initViews() {
        listView = (GridView) rootView.findViewById(R.id.lv_device_list);
        tv_address = (TextView) rootView.findViewById(R.id.tv_address);
        tv_time = (TextView) rootView.findViewById(R.id.tv_time);
        tv_temp = (TextView) rootView.findViewById(R.id.tv_temp);
        tv_temp2 = (TextView) rootView.findViewById(R.id.tv_temp2);
        tv_weather_content = (TextView) rootView.findViewById(R.id.tv_weather_content);
        tv_pm = (TextView) rootView.findViewById(R.id.tv_pm);
        img_weather = (ImageView) rootView.findViewById(R.id.img_weather);
        pr_addr = (PercentRelativeLayout) rootView.findViewById(R.id.pr_addr);
        rl_weather = (RelativeLayout) rootView.findViewById(R.id.rl_weather);
        // The date and weekday are written once, when the view is created.
        tv_time.setText(DateUtil.getShortDateString(new Date()) + " " + DateUtil.getWeek());
        pr_addr.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // When RunningTaskUtil.isZh returns false the address panel is set to INVISIBLE rather
        // than GONE, so it stays clickable-free but keeps its space in the layout.
        if(RunningTaskUtil.isZh(getContext())){
            pr_addr.setVisibility(View.VISIBLE);
        }else {
            pr_addr.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Empty hook, called last from onCreateView.
     */
    protected void register() {
    }

    /**
     * Loading dialog shared by most commands. Replies in dataBackListener stop it, and
     * loadingCallback is passed in when it is shown.
     */
    DialogImpl dialog = new DialogImpl();
    /**
     * Serialized device state used in two places: the light toggle writes the outgoing value here,
     * and updataView stores the pushed state here before copying it into a tile.
     */
    private String changeValue;
    /**
     * The single listener given to every request this fragment sends. Replies are told apart by
     * arg0 (message type) and arg1 (command), and most branches act only when from_account equals
     * XHCApplication.FROM_ACCOUNT.
     */
    private XhcGetDataBackListener dataBackListener = new XhcGetDataBackListener() {

        @Override
        public void IDataBackError(String arg0, final String arg1) {
            LogUtil.v("chb117=>", "==arg0=>" + arg0 + ";==arg1=>" + arg1);

            // "executing" needs no parsing and is shown through message 102. Every other error
            // payload is read as JSON from arg1.
            if (arg0 != null && arg0.equals("executing")) {// 模块执行中
                dialog.stopLoadingDialogShow();
                mHandler.sendEmptyMessage(102);

            } else {
                try {
                    JSONObject object = new JSONObject(arg1);
                    String from_account = object.getString("from_account");
                    if (XHCApplication.FROM_ACCOUNT.equals(from_account)) {
                        dialog.stopLoadingDialogShow();
                        String msg_type = object.getString("msg_type");
                        String command = object.getString("command");
                        // Only a failed modify of the quick panel gets a visible reaction: the
                        // delete popup closes and a failure toast appears. Other failures just
                        // stop the loading dialog.
                        if (msg_type.equals("quick_control_manager") && "modify".equals(command)) {// 修改快捷面板
                            mMyPopupwindow.popupWindowDismiss();
                            ToastUtil.show(context,R.string.tip_operate_failure);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        @Override
        public void IDataBackSuccess(String arg0, String arg1, String arg2) {
            LogUtil.v("chb117=>", "==data=>" + arg2);
            // 数据异常
            if (arg2 == null) {
                ToastUtil.showLong(context, context.getResources().getString(R.string.tips_data_error));
                return;
            }
            // Device state pushes are not filtered by from_account. Only the first device in the
            // "devices" array is used, and the UI work is moved onto the main thread with
            // runOnUiThread.
            if (arg0.equals("device_state_info") && "up".equals(arg1)) {
                dialog.stopLoadingDialogShow();
                com.alibaba.fastjson.JSONObject object = JSON.parseObject(arg2.toString());
                final JSONArray array = object.getJSONArray("devices");
                List<DevicesInfoEntity> listData = JSON.parseArray(array.toJSONString(), DevicesInfoEntity.class);
                if (listData.size() > 0) {
                    final DevicesInfoEntity entity = listData.get(0);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updataView(entity);
                            // An update for a socket device goes to the socket popup when it has a
                            // window. Otherwise an update for fresh air or audio goes to
                            // freshAndAudio, but only when that popup has a window.
                            if(dialogSocketInfo != null && dialogSocketInfo.getPopupWindow() != null
                                    && "socket".equals(entity.getDev_class_type())){
                                dialogSocketInfo.devInfoFresh(entity);
                            } else if (freshAndAudio.getPopupWindow() != null) {
                                if ("fresh_air_system".equals(entity.getDev_class_type())){
                                    // The fresh air popup expects a QuickViewEntity, so the device
                                    // id is copied into quick_control_id alongside the room, state
                                    // and name.
                                    QuickViewEntity fresh_entity=new QuickViewEntity();
                                    fresh_entity.setQuick_control_id(entity.getDev_id());
                                    fresh_entity.setRoom_name(entity.getRoom_name());
                                    fresh_entity.setDev_state(entity.getDev_state());
                                    fresh_entity.setDev_name(entity.getDev_name());
                                    freshAndAudio.freshAirUIRefresh(fresh_entity);
                                } else if ("audio".equals(entity.getDev_class_type())){
                                    freshAndAudio.audioFresh(entity);
                                }
                            }
                        }
                    });
                }
            } else {
                try {
                    // org.json is used here only to read from_account. The quick list itself is
                    // parsed with fastjson below.
                    JSONObject object = new JSONObject(arg2);
                    String from_account = object.getString("from_account");
                    if (XHCApplication.FROM_ACCOUNT.equals(from_account)) {
                        dialog.stopLoadingDialogShow();
                        // A query reply replaces listdata outright, sorts it by icon_index with
                        // SortListUtils, adds the placeholder and asks the handler to rebind. This
                        // work happens on the callback's thread, and only the rebind goes through
                        // the handler.
                        if (arg0.equals("quick_control_manager") && "query".equals(arg1)) {// 查询快捷面板
                            com.alibaba.fastjson.JSONObject object2 = JSON.parseObject(arg2.toString());
                            JSONArray strjsonarr = object2.getJSONArray("quicks");
                            listdata = JSON.parseArray(strjsonarr.toJSONString(), QuickViewEntity.class);

                            if (listdata != null) {
                                SortListUtils o = new SortListUtils();
                                o.sort(listdata, true, "icon_index");
                                if (listdata != null) {
                                    setData();
                                    mHandler.sendEmptyMessage(32832);
                                }
                            }
                        } else if (arg0.equals("quick_control_manager") && "modify".equals(arg1)) {// 修改快捷面板
                            mHandler.sendEmptyMessage(103);
                        } else if (arg0.equals("combination_control_manager") && "start".equals(arg1)) {// 情景联动控制
                            mHandler.sendEmptyMessage(101);
                        } else if (arg0.equals("scene_info") && "control".equals(arg1)) {// 情景联动控制
                            mHandler.sendEmptyMessage(101);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    };

    /**
     * Confirmation popup for deletion. toBeDeleteEntity is set in deleteImageOnclick and read
     * again by message 103 after the server confirms.
     */
    MyPopupwindow mMyPopupwindow = new MyPopupwindow();
    private QuickViewEntity toBeDeleteEntity = null;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pr_addr: {
                Intent intent = new Intent(context, AddressListActivity.class);
                intent.putExtra("province", address);
                intent.putExtra("tag", 1);
                startActivityForResult(intent, 200);
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        QuickViewEntity quickViewEntity = listdata.get(position);
        if (isDelete && listdata.size() - 1 != position) {
            deleteImageOnclick(view, quickViewEntity);
        } else {
            // An ordinary tap leaves delete mode, but the grid is not redrawn here, so badges stay
            // visible until the next rebind.
            isDelete = false;
            String strType = quickViewEntity.getQuick_control_type();
            LogUtil.v("chb116=>", "==type==>" + strType);
            if (quickViewEntity.getDev_class_type() == null) {
                ToastUtil.show(context,R.string.device_not_exist);
            } else {
                // An empty type marks the placeholder. The whole list, placeholder included, is
                // passed to QuickSelectActivity, and its result comes back under request code 100.
                if (!"".equals(strType))
                    switch (strType) {
                        case "single":// 单操作
                            switch (quickViewEntity.getDev_class_type()) {
                                // Order of checks: isDIY equal to 1 opens the DIY screen, then the
                                // IR brand in quick_additional opens AirControlActivity2, and
                                // anything else opens the generic screen by room and device name.
                                // Each break inside the try leaves the inner switch. A parse
                                // failure is logged and opens nothing.
                                case "aircondition": {
                                    try {
                                        JSONObject jsonObject = new JSONObject(quickViewEntity.getQuick_additional());
                                       //针对选取预设码新增附加字段isDIY
                                        if(jsonObject.has("isDIY") && jsonObject.getInt("isDIY") == 1 )
                                        {
                                            Intent intent = new Intent(context, AirConditionControlForDiyActivity.class);
                                            intent.putExtra("id", quickViewEntity.getQuick_control_id());
                                            intent.putExtra("DevName", quickViewEntity.getDev_name());
                                            intent.putExtra("additional",quickViewEntity.getQuick_additional());
                                            startActivity(intent);
                                            break;

                                        }
                                    //针对家天下ir控制器
                                    if (jsonObject.has("brand")) {
                                        if (jsonObject.getString("brand").equals("syrora_ir")) {
                                            // A DevicesInfoEntity is built from the tile because
                                            // the IR screens take a "devEntity" extra. server_ip
                                            // becomes dev_net_addr only when present.
                                            DevicesInfoEntity entitytmp = new DevicesInfoEntity();
                                            entitytmp.setDev_name(quickViewEntity.getDev_name());
                                            entitytmp.setRoom_name(quickViewEntity.getRoom_name());
                                            entitytmp.setBrand_logo("syrora_ir");
                                            entitytmp.setDev_id(quickViewEntity.getQuick_control_id());
                                            JSONObject json = new JSONObject(quickViewEntity.getQuick_additional());
                                            if (json.has("server_ip")) {
                                                entitytmp.setDev_net_addr(json.getString("server_ip"));
                                            }
                                            entitytmp.setDev_additional(quickViewEntity.getQuick_additional());
                                            Intent intent = new Intent(context, AirControlActivity2.class);
                                            intent.putExtra("devEntity", entitytmp);
                                            startActivity(intent);
                                            break;
                                        }
                                    }
                                        Intent intent = new Intent(context, AirConditionControlActivity.class);
                                        intent.putExtra("RoomName", quickViewEntity.getRoom_name());
                                        intent.putExtra("DevName", quickViewEntity.getDev_name());
                                        startActivity(intent);

                                    } catch (Exception e) {
                                        LogUtil.f("DeviceFragment XHC_DeviceClassType.AIRCONDITION onclick exception:" + e.toString());
                                    }
                                    break;
                                }
                                case "tv": {
                                    try {
                                        // Unlike the air conditioner case, a parse failure here
                                        // still falls through to the generic TvControlActivity
                                        // below. Only the IR brand path breaks out early.
                                        JSONObject jsonObject = new JSONObject(quickViewEntity.getQuick_additional());
                                        //针对家天下ir控制器
                                        if (jsonObject.has("brand")) {
                                            if (jsonObject.getString("brand").equals("syrora_ir")) {
                                                DevicesInfoEntity entitytmp = new DevicesInfoEntity();
                                                entitytmp.setDev_name(quickViewEntity.getDev_name());
                                                entitytmp.setRoom_name(quickViewEntity.getRoom_name());
                                                entitytmp.setBrand_logo("syrora_ir");
                                                entitytmp.setDev_id(quickViewEntity.getQuick_control_id());
                                                JSONObject json = new JSONObject(quickViewEntity.getQuick_additional());
                                                if (json.has("server_ip")) {
                                                    entitytmp.setDev_net_addr(json.getString("server_ip"));
                                                }
                                                entitytmp.setDev_additional(quickViewEntity.getQuick_additional());
                                                Intent intent = new Intent(context, TvControlActivity.class);
                                                intent.putExtra("devEntity", entitytmp);
                                                startActivity(intent);
                                                break;
                                            }
                                        }} catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    Intent intent = new Intent(context, TvControlActivity.class);
                                    intent.putExtra("RoomName", quickViewEntity.getRoom_name());
                                    intent.putExtra("DevName", quickViewEntity.getDev_name());
                                    startActivity(intent);
                                    break;
                                }
                                // Set-top box, amplifier, DVD and IPTV tiles open a screen only
                                // for "syrora_ir" devices; any other brand does nothing on tap.
                                case "stb": {
                                    try {
                                        JSONObject jsonObject = new JSONObject(quickViewEntity.getQuick_additional());
                                        //针对家天下ir控制器
                                        if (jsonObject.has("brand")) {
                                            if (jsonObject.getString("brand").equals("syrora_ir")) {
                                                DevicesInfoEntity entitytmp = new DevicesInfoEntity();
                                                entitytmp.setDev_name(quickViewEntity.getDev_name());
                                                entitytmp.setRoom_name(quickViewEntity.getRoom_name());
                                                entitytmp.setBrand_logo("syrora_ir");
                                                entitytmp.setDev_id(quickViewEntity.getQuick_control_id());
                                                JSONObject json = new JSONObject(quickViewEntity.getQuick_additional());
                                                if (json.has("server_ip")) {
                                                    entitytmp.setDev_net_addr(json.getString("server_ip"));
                                                }
                                                entitytmp.setDev_additional(quickViewEntity.getQuick_additional());
                                                Intent intent = new Intent(context, TvTopBoxControlActivity.class);
                                                intent.putExtra("devEntity", entitytmp);
                                                startActivity(intent);
                                                break;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                }
                                case "amplifier": {
                                    try {
                                        JSONObject jsonObject = new JSONObject(quickViewEntity.getQuick_additional());
                                        //针对家天下ir控制器
                                        if (jsonObject.has("brand")) {
                                            if (jsonObject.getString("brand").equals("syrora_ir")) {
                                                DevicesInfoEntity entitytmp = new DevicesInfoEntity();
                                                entitytmp.setDev_name(quickViewEntity.getDev_name());
                                                entitytmp.setRoom_name(quickViewEntity.getRoom_name());
                                                entitytmp.setBrand_logo("syrora_ir");
                                                entitytmp.setDev_id(quickViewEntity.getQuick_control_id());
                                                JSONObject json = new JSONObject(quickViewEntity.getQuick_additional());
                                                if (json.has("server_ip")) {
                                                    entitytmp.setDev_net_addr(json.getString("server_ip"));
                                                }
                                                entitytmp.setDev_additional(quickViewEntity.getQuick_additional());
                                                Intent intent = new Intent(context, AudioControlActivity.class);
                                                intent.putExtra("devEntity", entitytmp);
                                                startActivity(intent);
                                                break;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                }
                                case "dvd": {
                                    try {
                                        JSONObject jsonObject = new JSONObject(quickViewEntity.getQuick_additional());
                                        //针对家天下ir控制器
                                        if (jsonObject.has("brand")) {
                                            if (jsonObject.getString("brand").equals("syrora_ir")) {
                                                DevicesInfoEntity entitytmp = new DevicesInfoEntity();
                                                entitytmp.setDev_name(quickViewEntity.getDev_name());
                                                entitytmp.setRoom_name(quickViewEntity.getRoom_name());
                                                entitytmp.setBrand_logo("syrora_ir");
                                                entitytmp.setDev_id(quickViewEntity.getQuick_control_id());
                                                JSONObject json = new JSONObject(quickViewEntity.getQuick_additional());
                                                if (json.has("server_ip")) {
                                                    entitytmp.setDev_net_addr(json.getString("server_ip"));
                                                }
                                                entitytmp.setDev_additional(quickViewEntity.getQuick_additional());
                                                Intent intent = new Intent(context, DVDControlActivity.class);
                                                intent.putExtra("devEntity", entitytmp);
                                                startActivity(intent);
                                                break;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                }
                                case "iptv": {
                                    try {
                                        JSONObject jsonObject = new JSONObject(quickViewEntity.getQuick_additional());
                                        //针对家天下ir控制器
                                        if (jsonObject.has("brand")) {
                                            if (jsonObject.getString("brand").equals("syrora_ir")) {
                                                DevicesInfoEntity entitytmp = new DevicesInfoEntity();
                                                entitytmp.setDev_name(quickViewEntity.getDev_name());
                                                entitytmp.setRoom_name(quickViewEntity.getRoom_name());
                                                entitytmp.setBrand_logo("syrora_ir");
                                                entitytmp.setDev_id(quickViewEntity.getQuick_control_id());
                                                JSONObject json = new JSONObject(quickViewEntity.getQuick_additional());
                                                if (json.has("server_ip")) {
                                                    entitytmp.setDev_net_addr(json.getString("server_ip"));
                                                }
                                                entitytmp.setDev_additional(quickViewEntity.getQuick_additional());
                                                Intent intent = new Intent(context, IPTVControlActivity.class);
                                                intent.putExtra("devEntity", entitytmp);
                                                startActivity(intent);
                                                break;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                }
                                // Toggles power. A state whose "power" is "on" sends command "off"
                                // with value 0, and anything else sends "on" with value 100; an
                                // empty dev_state sends nothing. Example:
                                // {"power":"on","value":80} sends "off" with
                                // {"power":"on","value":0}, since only the value key is rewritten.
                                case "light_one":
                                case "light_two":
                                case "light_three":
                                case "light_four":
                                case "socket_pro": {
                                    try {
                                        String power_state = "on";
                                        if (!StringUtil.isEmpty(quickViewEntity.getDev_state())) {
                                            JSONObject jsonstate = new JSONObject(quickViewEntity.getDev_state());
                                            if (jsonstate.getString("power").equals("on")) {
                                                power_state = "off";
                                                changeValue = jsonstate.put("value", 0)
                                                        .toString();
                                            } else {
                                                changeValue = jsonstate.put("value", 100)
                                                        .toString();
                                            }
                                        } else {
                                            break;
                                        }
                                        DeviceManageUtils deviceManageUtils = new DeviceManageUtils(context);
                                        // The loading dialog is shown before the command is sent,
                                        // with a 3000 ms argument, and stays up until a reply
                                        // stops it.
                                        dialog.showProgressDialog(getActivity(), null, 3000, loadingCallback);
                                        deviceManageUtils.deviceControl(
                                                quickViewEntity.getQuick_control_id(),
                                                power_state,
                                                new JSONObject(changeValue), dataBackListener);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                }
                                case "dimmer": {
                                    Intent intent = new Intent(context, DimmerControlActivity.class);
                                    // Unlike most cases, the whole QuickViewEntity is passed as
                                    // the "device" extra.
                                    intent.putExtra("device", quickViewEntity);
                                    startActivity(intent);
                                    break;
                                }
                                case "fresh_air_system": {
                                    // The popup is owned by freshAndAudio. Later state pushes for
                                    // this device are forwarded to it from IDataBackSuccess while
                                    // it has a window.
                                    freshAndAudio.FreshAirDialog(quickViewEntity,context,view,dataBackListener,dialog,loadingCallback);
                                    break;
                                }
                                case "floor_warm": {
                                    Intent intent = new Intent(context, FloorWarmControlActivity.class);
                                    intent.putExtra("RoomName", quickViewEntity.getRoom_name());
                                    intent.putExtra("DevName",quickViewEntity.getDev_name());
                                    startActivity(intent);
                                    break;
                                }
                                case "aircondition_485": {
                                    Intent intent = new Intent(context, Air485ControlActivity.class);
                                    intent.putExtra("RoomName", quickViewEntity.getRoom_name());
                                    intent.putExtra("DevName",quickViewEntity.getDev_name());
                                    intent.putExtra("DeviceId", quickViewEntity.getQuick_control_id());
                                    intent.putExtra("brand_logo", quickViewEntity.getBrand_logo());

                                    startActivity(intent);
                                    break;
                                }
                                case "ir_remote":
                                case "ir_socket": {
                                    // Sends a state query for the IR device built by
                                    // DataTogetherTool from the id and additional data. It uses
                                    // its own DialogImpl with 1500 ms and no callback instead of
                                    // the shared dialog.
                                    DeviceControlUtils deviceControlUtils = new DeviceControlUtils(
                                            getActivity());
                                    deviceControlUtils.sendDataToServer(DataTogetherTool
                                            .irDevQueryWithState(quickViewEntity.getQuick_control_id(),
                                                    quickViewEntity.getQuick_additional()), dataBackListener);
                                    DialogImpl dialog1 = new DialogImpl();
                                    dialog1.showProgressDialog(getActivity(), null, 1500, null);

                                    break;
                                }

                                case "curtain":
                                case "curtain_one":{
                                    Intent intent=new Intent(context, CurtainCotrolActivity.class);
                                    // The curtain screen receives state and class type as well as
                                    // the names, so it can draw the current position at once.
                                    DevicesInfoEntity devicesInfoEntity=new DevicesInfoEntity();
                                    devicesInfoEntity.setDev_name(quickViewEntity.getDev_name());
                                    devicesInfoEntity.setRoom_name(quickViewEntity.getRoom_name());
                                    devicesInfoEntity.setDev_id(quickViewEntity.getQuick_control_id());
                                    devicesInfoEntity.setDev_class_type(quickViewEntity.getDev_class_type());
                                    devicesInfoEntity.setDev_state(quickViewEntity.getDev_state());
                                    intent.putExtra("dev_info_entity",devicesInfoEntity);
                                    startActivity(intent);
                                    break;
                                }
                                case "thermostat":{
                                    Intent intent_control = new Intent(context, TempControlActivity.class);
                                    intent_control.putExtra("RoomName", quickViewEntity.getRoom_name());
                                    intent_control.putExtra("DevName", quickViewEntity.getDev_name());
                                    startActivity(intent_control);
                                }break;

                                case "audio":{
                                    // If dev_state cannot be parsed into a MusicEntity, an empty
                                    // one is used so the music popup still opens.
                                    MusicEntity mediaEntity;
                                    try {
                                        mediaEntity=JSON.parseObject(quickViewEntity.getDev_state(),MusicEntity.class);
                                    }catch (Exception e){
                                        mediaEntity=new MusicEntity();
                                    }
                                    freshAndAudio.MusicDialog(quickViewEntity,mediaEntity,context,view,dataBackListener,dialog,loadingCallback);
                                    break;
                                }
                                //普通开关
                                case "socket": {
                                    DevicesInfoEntity devicesInfoEntity=new DevicesInfoEntity();
                                    devicesInfoEntity.setDev_name(quickViewEntity.getDev_name());
                                    devicesInfoEntity.setRoom_name(quickViewEntity.getRoom_name());
                                    devicesInfoEntity.setDev_id(quickViewEntity.getQuick_control_id());
                                    devicesInfoEntity.setDev_state(quickViewEntity.getDev_state());
                                    // Replacing dialogSocketInfo on every tap makes the listener
                                    // forward socket updates to the newest popup.
                                    dialogSocketInfo=new SocketInfoPop();
                                    dialogSocketInfo.SocketInfoDialog(context,devicesInfoEntity,view,dataBackListener);
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                        case "comb": { // 组合操作
                            // The combination start message is built by hand. Its reply comes back
                            // as combination_control_manager/start and becomes message 101.
                            HashMap<String, Object> hashMap = new HashMap<String, Object>();
                            hashMap.put("msg_type", "combination_control_manager");
                            hashMap.put("command", "start");
                            hashMap.put("from_account", XHCApplication.FROM_ACCOUNT);
                            hashMap.put("from_role", "phone");
                            hashMap.put("comb_control_id", quickViewEntity.getQuick_control_id());
                            XhcSendData.sendMessage(hashMap, dataBackListener);
                            dialog.showProgressDialog(getActivity(), null, 2000, loadingCallback);

                        }
                        break;

                        case "scene": {// 情景

                            // The scene reply comes back as scene_info/control and becomes message
                            // 101.
                            SceneManageUtils sceneManageUtils = new SceneManageUtils(context);
                            sceneManageUtils.sceneControl(quickViewEntity.getQuick_control_id(), dataBackListener);

                            dialog.showProgressDialog(getActivity(), null, 2000, loadingCallback);
                        }
                        break;

                        default:
                            break;
                    }
                else {
                    Intent intent = new Intent(context, QuickSelectActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("quicksList", (Serializable) listdata);
                    intent.putExtra("bundle_quickslist", bundle);
                    startActivityForResult(intent, 100);
                }

            }
        }
    }

    /**
     * Given to the loading dialogs and device popups here. Its only effect is a toast when the
     * dialog invokes it.
     */
    DialogPopupCallBack loadingCallback = new DialogPopupCallBack() {

        @Override
        public void onClick(PopupWindow dialog, Object obj) {
            ToastUtil.show(context,context.getString(R.string.str_toast89));
        }

    };

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.v("chb116=>", "==长按事件=>" + isDelete);
        // After setData the list holds at least the placeholder, so the size check passes in
        // practice and each long press flips delete mode.
        if (listdata.size() > 0) {
            if (isDelete) {
                isDelete = false;
            } else {
                isDelete = true;
            }
            adapter.notifyDataSetChanged();
        }
        // Returning true consumes the long press, so no item click fires for the same touch.
        return true;
    }

    /**
     * Sends the quick panel query. The reply is handled in dataBackListener under
     * quick_control_manager/query.
     */
    private void getQuicksList() {
        LogUtil.v("chb116=>", "getQuicksList");
        QuickControllUtils quickControllUtils = new QuickControllUtils(context);
        quickControllUtils.queryQuick(dataBackListener);

    }

    /**
     * Finds the first "single" tile whose control id equals the pushed device id and stores the
     * new state on it. It is synchronized on the fragment instance, and any exception is
     * swallowed.
     */
    private synchronized void updataView(DevicesInfoEntity entity) {
        try {
            changeValue = entity.getDev_state();
            int index = -1;
            for (int j = 0; j < listdata.size(); j++) {
                if (entity.getDev_id() == listdata.get(j).getQuick_control_id()
                        && listdata.get(j).getQuick_control_type().equals("single")) {
                    index = j;
                    break;
                }
            }
            if (index != -1) {
                QuickViewEntity entit = listdata.get(index);
                entit.setDev_state(changeValue);
                listdata.set(index, entit);

                // The grid is redrawn only when the fragment is visible and the app is in the
                // foreground. Otherwise the tile keeps the new state and shows it at the next
                // rebind.
                if (isVisible && RunningTaskUtil.isApplicationBroughtToBackground(XHCApplication.getContext()) != true) {
                    if (listdata != null) {
                        setData();
                        mHandler.sendEmptyMessage(32832);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Remembers the tile and shows a confirmation anchored to the tapped cell. Nothing is sent
     * until the user confirms.
     */
    public void deleteImageOnclick(View view, final QuickViewEntity quickViewEntity) {
        toBeDeleteEntity = quickViewEntity;
        mMyPopupwindow.showDefineDialog(context,
                context.getString(R.string.delete_prompt),
                context.getString(R.string.tip_delete_quick_type),
                view, new DialogPopupCallBack() {

                    @Override
                    public void onClick(PopupWindow dialog1, Object obj) {
                        org.json.JSONArray jsonArray = new org.json.JSONArray();
                        // templist refers to the same list object as listdata, so the tile leaves
                        // the on-screen list as soon as the user confirms, before any server
                        // reply.
                        List<QuickViewEntity> templist = listdata;
                        templist.remove(toBeDeleteEntity);
                        for (QuickViewEntity tempquick : templist) {
                            try {
                                // The placeholder has an empty name and is left out, so the server
                                // receives only real tiles. dev_name is filled from
                                // quick_control_name, and a null dev_class_type is sent as "".
                                if (!tempquick.getQuick_control_name().isEmpty()) {
                                    JSONObject jo = new JSONObject();
                                    jo.put("quick_control_id", tempquick.getQuick_control_id());
                                    jo.put("quick_control_name", tempquick.getQuick_control_name());
                                    jo.put("quick_control_type", tempquick.getQuick_control_type());

                                    jo.put("icon_size", tempquick.getIcon_size());
                                    jo.put("icon_name", tempquick.getIcon_name());
                                    jo.put("room_name", tempquick.getRoom_name());
                                    jo.put("icon_index", tempquick.getIcon_index());
                                    jo.put("dev_class_type", StringUtil.isEmpty(tempquick.getDev_class_type()) ? "" : tempquick.getDev_class_type());
                                    jo.put("quick_additional", tempquick.getQuick_additional());
                                    jo.put("dev_name", tempquick.getQuick_control_name());
                                    jo.put("dev_state", tempquick.getDev_state());
                                    jsonArray.put(jo);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        QuickControllUtils quickControllUtils = new QuickControllUtils(context);
                        // The reply arrives as quick_control_manager/modify: success goes to
                        // message 103, and failure closes the popup with a failure toast in
                        // IDataBackError.
                        quickControllUtils.modiryQuick(jsonArray, dataBackListener);

                        dialog.showProgressDialog(getActivity(), null, 3000, loadingCallback);
                    }

                });

    }



    /**
     * Uses only the first element of "weathers". nowTmp and the min/max range are optional, but
     * weatherType, windSc and qlty are read with throwing getters, so if one is missing the rest
     * of the header stays as it was.
     */
    private void setWeatherData(String weatherJson) {
        try {
            JSONObject jsonObject = new JSONObject(weatherJson);
            if (jsonObject.has("weathers")) {
                String weathers = jsonObject.getString("weathers");
                org.json.JSONArray jsonArray = new org.json.JSONArray(weathers);
                if (jsonArray.length() > 0) {
                    JSONObject jsonObject1 = (JSONObject) jsonArray.get(0);
                    if (jsonObject1.has("nowTmp")) {
                        tv_temp.setText(jsonObject1.getString("nowTmp"));
                    }
                    if (jsonObject1.has("tmpMax")
                            && jsonObject1.has("tmpMin")) {
                        // Example: tmpMin 12 and tmpMax 20 display as "12～20℃".
                        tv_temp2.setText(jsonObject1.getString("tmpMin")
                                + "～" + jsonObject1.getString("tmpMax") + "℃");
                    }
                    int weatherType = jsonObject1
                            .getInt("weatherType");
                    // weatherType ranges pick the icon: 1 gives img_weather_0, 2 to 3 give
                    // img_weather_1, 4 to 6 and 32 to 39 give img_weather_2, 7 to 21 give
                    // img_weather_3, and 22 to 30 give img_weather_4. Values 31, 40 and above, or
                    // below 1 leave the icon unchanged.
                    if (1 == weatherType) {
                        img_weather.setBackgroundResource(R.drawable.img_weather_0);
                    } else if (2 == weatherType
                            || 3 == weatherType) {
                        img_weather.setBackgroundResource(R.drawable.img_weather_1);
                    } else if ((3 < weatherType
                            && weatherType < 7)
                            || (31 < weatherType
                            && weatherType < 40)) {
                        img_weather.setBackgroundResource(R.drawable.img_weather_2);
                    } else if (6 < weatherType
                            && weatherType < 22) {
                        img_weather.setBackgroundResource(R.drawable.img_weather_3);
                    } else if (21 < weatherType
                            && weatherType < 31) {
                        img_weather.setBackgroundResource(R.drawable.img_weather_4);
                    }
                    if(jsonObject1.has("windDir")) {
                        jsonObject1.getInt("windDir");
                    }
                    String windSc = jsonObject1
                            .getString("windSc");
                    // A weatherType that is a valid index picks its name, followed by the wind
                    // text built from strWinds[0], windSc and the last strWinds entry. Example:
                    // windSc "3" gives strWinds[0] + "3" + last entry. Larger values show only the
                    // last weather name.
                    if (strWeathers.length > weatherType)
                        tv_weather_content.setText(strWeathers[weatherType]
                                + "\t\t\t\t\t" + strWinds[0] + windSc + strWinds[strWinds.length - 1]);
                    else
                        tv_weather_content.setText(strWeathers[strWeathers.length - 1]);
                    // The PM line is written only when pm25 is present, and it uses qlty as the
                    // index into strEvns.
                    int qlty = jsonObject1.getInt("qlty");
                    if (jsonObject1.has("pm25")) {
                        String pm25 = jsonObject1.getString("pm25");
                        tv_pm.setText(XHCApplication.getStringResources(R.string.str_pm25) + "\t\t\t\t\t\t"
                                + pm25 + "\t\t\t\t\t\t\t" + strEvns[qlty]);
                    }
                    LogUtil.v("chb117=>", "==weatherType=>" + weatherType + "=\n=windDir=>0=\n=qlty=>" + qlty + "=\n=windSc=>" + windSc);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The body is a JSON string with either log and lat or cId, plus day 1. A successful result is
     * passed on as message 100 instead of touching views here. A failure is only logged and leaves
     * the header as it was.
     */
    private void getWeather(String weather) {
        HttpManager.getInstance().getWeather(new HttpListener() {

            @Override
            public void onSuccess(ResultData result, int flag) {
                if(result!=null)
                {
                    try {
                        LogUtil.v("chb117=>", "===result===>" + result.getDataStr());
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("msg",result.getDataStr());
                        msg.setData(bundle);
                        msg.what = 100;
                        mHandler.sendMessage(msg);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(int responseCode, Request request,
                                  int retryCount) {
                LogUtil.v("chb117=>", "===responseCode===>" + responseCode);

            }
        }, weather, 1);
    }

    /**
     * Looks up the city's WEATHER_ID in the bundled city_table by PROVINCE and TOWN and requests
     * weather with cId set to "CN" plus that id. Example: WEATHER_ID 12345 gives day 1 and cId
     * CN12345. With no matching row, no request is made.
     */
    public void queryWeather(String province,String town) {
        String sql = "select  * from city_table where PROVINCE=? and TOWN=?";
        AssetsDatabaseManager.initManager(context.getApplication());
        AssetsDatabaseManager manager = AssetsDatabaseManager.getManager();
        SQLiteDatabase db = manager.getDatabase("citychinaweather.db");
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(province), String.valueOf(town)});
        // moveToFirst together with the trailing break makes this loop run at most once, reading
        // only the first matching row.
        while (cursor.moveToFirst()) {
            String weather_id = cursor.getString(cursor.getColumnIndex("WEATHER_ID"));
            try {
                JSONObject o = new JSONObject();
                o.put("day", 1);
                o.put("cId", "CN"+weather_id);
                getWeather(o.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        }
        cursor.close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 100 is the tile picker, which returns the edited list as Serializable. It becomes
        // listdata, gets a placeholder if it lacks one, and is rebound directly because this
        // callback runs on the main thread.
        if (requestCode == 100) {
            if (resultCode == 100) {
                if (data != null) {
                    Bundle bundle = data.getBundleExtra("bundle_quickslist");
                    listdata = (List<QuickViewEntity>) bundle.getSerializable("quicksList");
                    setData();
                    adapter.setmDatas(listdata);
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 200) {
            // Code 200 is the city picker. The chosen city is always saved. A province also clears
            // the stored longitude, so initData takes the database path from then on; without a
            // province, any stored coordinates are used.
            if (resultCode == 200) {
                SharedPreferences sharedPreferences = this.context.getSharedPreferences(
                        "smarthome", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                address = data.getStringExtra("city");
                editor.putString("address", address);
                tv_address.setText(address);
                String province = data.getStringExtra("province");
                LogUtil.v("chb116=>","===homefragment onActivityResult===> province = "+province);
                if (!TextUtils.isEmpty(province)) {
                    editor.putString("province", province);
                    editor.putString("longitude", "");
                    editor.commit();
                    queryWeather(province, address);
                } else {
                    editor.commit();
                    String lng = sharedPreferences.getString("longitude", "");
                    if (!TextUtils.isEmpty(lng)) {
                        String lat = sharedPreferences.getString("lat", "");
                        try {
                            JSONObject o = new JSONObject();
                            o.put("log", lng);
                            o.put("lat", lat);
                            o.put("day", 1);
                            getWeather(o.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    }



    @Override
    public void onDestroyView() {
        LogUtil.v("chb116=>","homefragment1 ondestroyView");
        super.onDestroyView();
    }


    @Override
    public void onResume() {
        super.onResume();
        LogUtil.v("chb116=>","homefragment1 onResume");
        if(!mHandler.hasMessages(104)&& MainActivity.curUIIndex==0){
            mHandler.sendEmptyMessageDelayed(104, 100);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.v("chb116=>","homefragment1 onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.v("chb116=>","homefragment1 onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.v("chb116=>","homefragment1 onDestroy");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.v("chb116=>","homefragment1 onCreate");
        mHandler.sendEmptyMessageDelayed(104, 500);

    }

    /**
     * One instance serves both the fresh air and the music popups. The listener checks
     * getPopupWindow before forwarding state pushes to it.
     */
    DialogDevControl freshAndAudio = new DialogDevControl();

}
