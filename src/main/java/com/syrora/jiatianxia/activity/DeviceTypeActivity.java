/*
 * Shows a grid of device types for adding a new device and opens the matching add screen when one
 * is tapped. Each cell's label comes from the device_type_text_list string array, and its icon
 * comes from imgs at the same position. The position also selects the switch case in onItemClick,
 * so the string array, imgs and the cases must stay in the same order. onCreate sets the layout,
 * fills the title in initViews, then builds the adapter and click listener in initData.
 */
package com.syrora.jiatianxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.ir.SyroraManager;
import com.syrora.ir.smartconnection.IRDeviceAddDescriActivity;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.device.Air485BrandActivity;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.ioc.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class DeviceTypeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The back tab's click is routed by the injection to onClick, which finishes this screen.
     */
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    View lv_return;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;
    private CommonAdapter adapter;
    private List<String> listdata;
    @ViewInject(id = R.id.grid_view)
    private GridView grid_view;
    //图标资源
    private int[] imgs = new int[]{
            R.drawable.img_device_control,
            R.drawable.img_device_intelligence_control,
            R.drawable.img_device_dimmer,
            R.drawable.img_device_onoff,
            R.drawable.img_device_panel,
            R.drawable.img_device_curtains,
            R.drawable.img_device_temp,
            R.drawable.img_device_floor,
            R.drawable.img_device_wind,
            R.drawable.img_device_metering_socket,
            R.drawable.img_device_security,
            R.drawable.img_device_music,
            R.drawable.img_device_lock,
            R.drawable.img_device_air,
            R.drawable.img_device_air_detection,
            R.drawable.img_device_socket,
            R.drawable.img_device_camera,
            R.drawable.img_device_router
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_type);
        initViews();
        initData();
    }

    private void initData() {
        // The resource array is copied into a growable list because the adapter is built over a
        // List rather than a String array.
        String[] datalist = getResources().getStringArray(R.array.device_type_text_list);
        listdata = new ArrayList<String>();
        for (String str : datalist) {
            listdata.add(str);
        }
        // convert runs once for each visible cell, binding the label and the icon for that
        // position from the row layout's two views.
        adapter = new CommonAdapter<String>(context, listdata, R.layout.gridview_device_item) {
            @Override
            public void convert(ViewHolder holder, String item, int position) {
                TextView tv = (TextView) holder.getView(R.id.tv_device);
                ImageView img = (ImageView) holder.getView(R.id.img_device);
                tv.setText(item);
                // The icon is looked up by position, not by label. If the string array ever has
                // more than 18 items, this index throws for the extra cells.
                img.setBackgroundResource(imgs[position]);
            }
        };
        grid_view.setAdapter(adapter);
        grid_view.setOnItemClickListener(this);
    }

    @Override
    protected void initViews() {
        tv_title.setText(getResources().getString(R.string.str_adddev));
    }

    @Override
    protected void registerListeners() {
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_left_tab:
                finish();
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each case chooses a target screen and the extras that screen reads. dev_select_fragment
        // and dev_ZigBee_type are passed on to AddDevice.
        Intent intent = null;
        switch (position) {
            // Positions 0 and 1 open the same IR add screen. They differ only in the style string
            // set on the shared SyroraManager.
            case 0:
                // The IR style is stored on the shared SyroraManager instance rather than put on
                // the intent, so it must be set before the IR add screen starts.
                SyroraManager.getInstance().setIr_style("ir_socket");
                intent = new Intent(this, IRDeviceAddDescriActivity.class);
                break;
            case 1:
                //遥控
                SyroraManager.getInstance().setIr_style("ir_remote");
                intent = new Intent(this, IRDeviceAddDescriActivity.class);
                break;
            // Positions 2 to 9 and 17 all open AddDevice with dev_select_fragment 0 and differ
            // only in dev_ZigBee_type. Positions 2 to 9 send their own position number. Position
            // 17 sends 10, not 17, so the type is not always equal to the position.
            case 2://ZB2
                intent = new Intent(this, AddDevice.class);
                intent.putExtra("dev_select_fragment", 0);
                intent.putExtra("dev_ZigBee_type", 2);
                break;
            case 3://ZB3
                intent = new Intent(this, AddDevice.class);
                intent.putExtra("dev_select_fragment", 0);
                intent.putExtra("dev_ZigBee_type", 3);
                break;
            case 4://ZB4
                intent = new Intent(this, AddDevice.class);
                intent.putExtra("dev_select_fragment", 0);
                intent.putExtra("dev_ZigBee_type", 4);
                break;
            case 5://ZB5
                intent = new Intent(this, AddDevice.class);
                intent.putExtra("dev_select_fragment", 0);
                intent.putExtra("dev_ZigBee_type", 5);
                break;
            case 6://ZB6
                intent = new Intent(this, AddDevice.class);
                intent.putExtra("dev_select_fragment", 0);
                intent.putExtra("dev_ZigBee_type", 6);
                break;
            case 7://ZB7
                intent = new Intent(this, AddDevice.class);
                intent.putExtra("dev_select_fragment", 0);
                intent.putExtra("dev_ZigBee_type", 7);
                break;
            case 8://ZB8
                intent = new Intent(this, AddDevice.class);
                intent.putExtra("dev_select_fragment", 0);
                intent.putExtra("dev_ZigBee_type", 8);
                break;
            case 9://计量插座
                intent = new Intent(this, AddDevice.class);
                intent.putExtra("dev_select_fragment", 0);
                intent.putExtra("dev_ZigBee_type", 9);
                break;
            // Positions 10, 12 and 15 also open AddDevice, but with dev_select_fragment 1, 8 and 6
            // and no ZigBee type extra.
            case 10://安防
                intent = new Intent(this, AddDevice.class);
                intent.putExtra("dev_select_fragment", 1);
                break;
            case 11://背景音乐
                intent = new Intent(this, SelectBackgroundMusicBrandActivity.class);
                break;
            case 12://门锁
                intent = new Intent(this, AddDevice.class);
                intent.putExtra("dev_select_fragment", 8);
                break;
            // Position 13 matches the img_device_air icon and opens the 485 air brand list.
            case 13:
                intent = new Intent(this, Air485BrandActivity.class);
                break;
            case 14://空气检测
                intent = new Intent(this, AirDetectionActivity.class);
                break;
            case 15://智能插座
                intent = new Intent(this, com.syrora.jiatianxia.activity.AddDevice.class);
                intent.putExtra("dev_select_fragment", 6);
                break;
            case 16://摄像头
                intent = new Intent(this, DeviceBrandListActivity.class);
                break;
            case 17://ZB10
                intent = new Intent(this, AddDevice.class);
                intent.putExtra("dev_select_fragment", 0);
                intent.putExtra("dev_ZigBee_type", 10);
                break;
            default:
                break;
        }
        // Starts whichever intent the matching case built.
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
