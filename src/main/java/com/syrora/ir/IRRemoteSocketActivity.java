/*
 * Shows one IR controller: its name, a grid and count of the remotes passed in by intent, and live
 * temperature and humidity. onCreate binds views before getData fills the title and count.
 * registerBroadcast runs before the state query, and the receiver is unregistered in onDestroy.
 * Buttons open search, match or learning screens for devInfo, and one button reveals the remote
 * overlay, which closes when tapped. Tapping a remote maps its class type to a control screen.
 * Readings are shown only when a broadcast arrives whose dev_id equals devInfo's.
 */
package com.syrora.ir;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrora.ir.smartconnection.bean.IRDeviceTempandHumEntity;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.activity.device.AirControlActivity2;
import com.syrora.jiatianxia.activity.device.AudioControlActivity;
import com.syrora.jiatianxia.activity.device.DVDControlActivity;
import com.syrora.jiatianxia.activity.device.IPTVControlActivity;
import com.syrora.jiatianxia.activity.device.TvControlActivity;
import com.syrora.jiatianxia.activity.device.TvTopBoxControlActivity;
import com.syrora.jiatianxia.activity.ir.DevIirLinkActivity;
import com.syrora.jiatianxia.activity.ir.DevIirSearchActivity;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红外控制器界面实现
 */
public class IRRemoteSocketActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ImageButton ir_remote_search,
            ir_remote_math,
            ir_remote_study;
    private Button ir_remote_selected;
    /**
     * temp_txt and hum_txt are filled only by the broadcast receiver.
     */
    private TextView ir_telecontroller,
            temp_txt,
            hum_txt;
    private TextView title;
    /**
     * Overlay that holds the remote grid: ir_remote_selected shows it, and tapping it or picking a
     * remote hides it.
     */
    private RelativeLayout rlremotes;
    private GridView remote_list;
    public static String nativeSqliteNa = "Syrora_Remote.db";// 全国红外控制库
    public static String[] keyLearnArray = XHCApplication
            .getArrayResources(R.array.dev_iir_copy_key_learn);// 按键学习的按钮

    private RemoteDeviceAdapter adapter;
    /**
     * Starts as the controller from "dev_iir_info", but onItemClick replaces it with the tapped
     * remote. After that, the search, match and study buttons and the receiver's dev_id check all
     * use that remote.
     */
    private DevicesInfoEntity devInfo;
    /**
     * Replaced in getData by the intent's list; the adapter reads this field directly on every
     * call.
     */
    private List<DevicesInfoEntity> devices = new ArrayList<DevicesInfoEntity>();

    private LayoutInflater mInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ir_remote_socket_ui);
        // The inflater must exist before the grid asks the adapter for views.
        mInflater = LayoutInflater.from(this);
        initViews();
        // getData needs the text views from initViews, and the temperature query needs the devInfo
        // that getData sets.
        getData();
        registerBroadcast();
        getIr_socket_temp_hum();
    }

    /**
     * 获取红外设备列表数据
     */
    private void getData() {
        Intent intent = getIntent();
        if (intent != null) {
            devInfo = (DevicesInfoEntity) intent.getSerializableExtra("dev_iir_info");
            devices = (ArrayList) intent.getSerializableExtra("ir_telecontroller_Array");
            // The count label is the title string followed by the list size, e.g. three remotes
            // append "3".
            ir_telecontroller.setText(XHCApplication.getStringResources(R.string.ir_telecontroller_title)
                    + devices.size());
            title.setText(devInfo.getDev_name());
        }
    }

    @Override
    protected void initViews() {
        temp_txt = (TextView) findViewById(R.id.temp_txt);
        hum_txt = (TextView) findViewById(R.id.hum_txt);
        remote_list = (GridView) findViewById(R.id.remote_list);
        rlremotes = (RelativeLayout) findViewById(R.id.rlremotes);
        ir_remote_math = (ImageButton) findViewById(R.id.ir_remote_math);
        ir_remote_search = (ImageButton) findViewById(R.id.ir_remote_search);
        ir_remote_study = (ImageButton) findViewById(R.id.ir_remote_study);
        ir_remote_selected = (Button) findViewById(R.id.ir_remote_selected);
        ir_telecontroller = (TextView) findViewById(R.id.ir_telecontroller);
        adapter = new RemoteDeviceAdapter();
        remote_list.setAdapter(adapter);
        ((Button) findViewById(R.id.back)).setOnClickListener(this);
        ir_remote_math.setOnClickListener(this);
        ir_remote_search.setOnClickListener(this);
        ir_remote_study.setOnClickListener(this);
        ir_remote_selected.setOnClickListener(this);
        remote_list.setOnItemClickListener(this);
        // The overlay itself is clickable, so a tap anywhere on it closes it.
        rlremotes.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
    }

    @Override
    protected void registerListeners() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBroadcast in onCreate.
        unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ir_remote_selected:
                rlremotes.setVisibility(View.VISIBLE);
                break;
            case R.id.ir_remote_search:
                intent = new Intent(this, DevIirSearchActivity.class);
                intent.putExtra("dev_info", devInfo);
                startActivity(intent);
                break;
            case R.id.ir_remote_math:
                intent = new Intent(this, DevIirLinkActivity.class);
                intent.putExtra("dev_info", devInfo);
                startActivity(intent);
                break;
            case R.id.ir_remote_study:
                intent = new Intent(this, IRRemoteDeviceActivity2.class);
                // Style 2 makes IRRemoteDeviceActivity2 request a remote id and then open the
                // learning screen.
                intent.putExtra("style", 2);
                intent.putExtra("dev_info", devInfo);
                startActivity(intent);
                break;
            case R.id.rlremotes:
                rlremotes.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
        LogUtil.e("chb11=>", "==>" + devices.get(i).getDev_class_type());
        String devClassType = null;
        devInfo = devices.get(i);
        devClassType = devInfo.getDev_class_type();
        Intent intent = null;
        // Two steps: the class type becomes an index 0 to 5, and the index picks a screen. An
        // unknown type gives -1 and leaves intent null, e.g. "stb" gives 5 and opens
        // TvTopBoxControlActivity.
        switch (devClassType) {
            case "aircondition":
                i = 0;
                break;
            case "tv":
                i = 1;
                break;
            case "iptv":
                i = 2;
                break;
            case "amplifier":
                i = 3;
                break;
            case "dvd":
                i = 4;
                break;
            case "stb":
                i = 5;
                break;
            default:
                i = -1;
                break;
        }
        switch (i) {
            case 0:
                // Air conditioners open a screen only when their brand logo is "syrora_ir".
                // Otherwise intent stays null.
                if (devInfo.getBrand_logo().equals("syrora_ir")) {//是否有新空调控制
                    intent = new Intent(context, AirControlActivity2.class);
                }
                break;
            case 1:
                intent = new Intent(context, TvControlActivity.class);
                break;
            case 2:
                intent = new Intent(context, IPTVControlActivity.class);
                break;
            case 3:
                intent = new Intent(context, AudioControlActivity.class);
                break;
            case 4:
                intent = new Intent(context, DVDControlActivity.class);
                break;
            case 5:
                intent = new Intent(context, TvTopBoxControlActivity.class);
                break;
        }
        // 无对应控制界面时不跳转
        if (intent != null) {
            intent.putExtra("devEntity", devInfo);
            startActivity(intent);
        }
        // The overlay is hidden whether or not a control screen was opened.
        rlremotes.setVisibility(View.GONE);
    }

    /**
     * 设备适配器
     */
    public class RemoteDeviceAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // Because the count is read live from devices, the list assigned in getData after the
            // adapter was set is still used.
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // New cells inflate the layout once and keep the name view in a tag; recycled cells
            // reuse the stored holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.gridview_item_ui2,
                        null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.ir_socket_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DevicesInfoEntity devEntity = (DevicesInfoEntity) getItem(i);
            // A null entry leaves the cell's existing text unchanged.
            if (devEntity != null) {
                holder.name.setText(devEntity.getDev_name());
            }
            return convertView;
        }

        class ViewHolder {
            TextView name;
        }
    }

    /**
     * Reacts only to the temperature/humidity report action and writes the values as plain text.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("syrora.ir.device.temp.hum.report")) {
                LogUtil.e("chb112=>", "=收到广播 更新界面=");
                IRDeviceTempandHumEntity tempHumInfo = (IRDeviceTempandHumEntity) intent.getSerializableExtra
                        ("syrora_ir_device_temp_hum_info");
                // Readings for other devices are ignored. Because onItemClick can change devInfo,
                // the match is against whichever device is current.
                if (tempHumInfo != null && tempHumInfo.getDev_id() == devInfo.getDev_id()) {
                    temp_txt.setText("" + tempHumInfo.getTemperature());
                    hum_txt.setText("" + tempHumInfo.getHumidity());
                }
            }
        }
    };

    /**
     * Registers the receiver for the single report action; onDestroy unregisters it.
     */
    public void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("syrora.ir.device.temp.hum.report");
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Both outcomes are ignored, so the displayed readings come only from the broadcast.
     */
    private RecvierCallBack recvierCallBack = new RecvierCallBack() {

        @Override
        public void onFailure(String errorNo, Object result) {
        }

        @Override
        public void onSuccess(Object result) {
        }
    };

    /**
     * 获取温湿度数据
     */
    public void getIr_socket_temp_hum() {
        // Sends the device id plus a JSON object {"server_ip": ...}, built from devInfo's address
        // fields, as a state query. A JSON error is only printed to the log.
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("server_ip",
                    XHCApplication.getInstance().getIirIp(devInfo.getDev_addr(), devInfo.getDev_net_addr()));
            devUtil.irDevQueryWithState(devInfo.getDev_id(), jObject.toString(), recvierCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
