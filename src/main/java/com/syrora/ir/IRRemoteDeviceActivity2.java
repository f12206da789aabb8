/*
 * Shows a grid of remote-control device categories and, once one is tapped, opens the next IR
 * screen for it. Each cell comes from a numeric string in the items array. The string's value
 * indexes igProNa for the label, and its position in the grid picks the icon from igPro. A tap
 * maps the grid position to a device type code, stored in devPro, and sets devName. setData then
 * branches on the "style" launch extra: 0 opens IRSearchActivity, and 1 opens IRMathActivity with
 * the received dev_info. For 2, it requests a remote id and, on a matching reply, posts message 10
 * so the handler opens DevIirLearnDoingActivity. The skin registration done in initData is undone
 * in onDestroy.
 */
package com.syrora.ir;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.changeskin.SkinManager;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.activity.ir.DevIirLearnDoingActivity;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.GetDataTool;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IRRemoteDeviceActivity2 extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private GridView dev_iir_link_type_gv;
    /**
     * Display names, indexed by the numeric value stored in each items entry rather than by grid
     * position.
     */
    public static String[] igProNa = XHCApplication
            .getArrayResources(R.array.dev_iir_pro_to_na);
    private CommonAdapter<String> adapter;
    private ArrayList<String> data;
    private TextView tvName;
    private TextView title;
    private String devName;

    /**
     * Each entry is a numeric string: its value selects the label in igProNa, and its list
     * position selects the icon in igPro.
     */
    private static String[] items = XHCApplication
            .getArrayResources(R.array.dev_iir_pro_to_num);

    /**
     * Icons in grid order, so cell i shows igPro[i]; this order must match the order of items.
     */
    private int[] igPro = {R.drawable.remote_search_aircondition_icon,
            R.drawable.remote_search_tv_icon,
            R.drawable.remote_search_tvtop_box,
            R.drawable.remote_search_dvd_icon,
            R.drawable.remote_search_iptv_icon,
            R.drawable.remote_search_speaker_icon};

    /**
     * Launch mode from the "style" extra, defaulting to 0; it picks the branch taken in setData.
     */
    private int style;

    private DevicesInfoEntity devInfo;
    /**
     * Filled from the "remote_id" of an accepted add_remote reply, just before handler message 10
     * forwards it.
     */
    private int devRemoteId;
    /**
     * Device type code sent on as "device_id" or "dev_pro"; it starts at 0 and is set on each tap.
     */
    private int devPro = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_iir_control_study);
        // Views are bound first because initData attaches the adapter to the grid found here.
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        ((Button) findViewById(R.id.back)).setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.ir_read_remote);
        dev_iir_link_type_gv = (GridView) findViewById(R.id.dev_iir_link_type_gv);
        dev_iir_link_type_gv.setOnItemClickListener(this);
    }

    @Override
    protected void registerListeners() {

    }

    private void initData() {
        Intent intent = getIntent();
        style = intent.getIntExtra("style", 0);// 0默认 1 设备进来
        // 更换对应皮肤时调用
        SkinManager.getInstance().register(this);
        // A skin change is requested only when a skin package path is set.
        String skinPkgPath = XHCApplication.bg;
        if (!StringUtil.isEmpty(skinPkgPath)) {
            SkinManager.getInstance().changeSkin(skinPkgPath);
        }
        // 设置布局数据
        data = new ArrayList<String>();
        // Copies items into data in the same order, so a list position equals the array index.
        for (int i = 0; i < items.length; i++) {
            data.add(items[i]);
        }
        adapter = new CommonAdapter<String>(context, data,
                R.layout.dev_iir_link_type_gv_widght) {
            @Override
            public void convert(ViewHolder helper, String item, int position) {
                PercentLinearLayout dev_iir_link_gv_widght_ll = (PercentLinearLayout) helper.getView(R.id.dev_iir_link_gv_widght_ll);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dev_iir_link_gv_widght_ll.getLayoutParams();
                // Each cell is sized to a third of the grid's width and a quarter of its height,
                // e.g. a 900x1200 px grid gives 300x300 px cells. Before the grid is laid out,
                // getWidth and getHeight return 0.
                layoutParams.width = dev_iir_link_type_gv.getWidth() / 3;
                layoutParams.height = dev_iir_link_type_gv.getHeight() / 4;
                dev_iir_link_gv_widght_ll.setLayoutParams(layoutParams);
                //设置品牌和logo
                PercentLinearLayout dev_iir_link_gv_widght_ll2 = (PercentLinearLayout) helper.getView(R.id.dev_iir_link_gv_widght_ll);
                ImageView dev_iir_link_gv_widght_ig = (ImageView) helper
                        .getView(R.id.dev_iir_link_gv_widght_ig);
                tvName = (TextView) helper
                        .getView(R.id.dev_iir_link_gv_widght_tv);
                // 设置布局数据
                dev_iir_link_gv_widght_ll2.setVisibility(View.VISIBLE);
                // The label is looked up by the item's numeric value, e.g. item "2" shows
                // igProNa[2].
                tvName.setText(igProNa[Integer.parseInt(item)]);
                // A non-empty item gets the logo at its grid position; otherwise the icon is made
                // INVISIBLE, so it still takes up its space.
                if (!item.isEmpty()) {
                    dev_iir_link_gv_widght_ig.setBackgroundResource(igPro[position]);// 设置logo
                } else {
                    dev_iir_link_gv_widght_ig.setVisibility(View.INVISIBLE);
                }
            }
        };
        dev_iir_link_type_gv.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        LogUtil.e("chb114=>", "=i=>" + position);

        // Positions 0 to 3 map to codes 1 to 4, position 4 to 7 and position 5 to 9. For example,
        // the fifth tile sends 7. Any other position keeps the previous devPro.
        switch (position){
            case 0:
                devPro = 1;
                break;
            case 1:
                devPro = 2;
                break;
            case 2:
                devPro = 3;
                break;
            case 3:
                devPro = 4;
                break;
            case 4:
                devPro = 7;
                break;
            case 5:
               devPro = 9;
                break;
        }


        LogUtil.e("chb114=>", "=devPro=>" + devPro);

        // The default device name comes from the tapped entry's value and is passed later as
        // "dev_name".
        devName = igProNa[Integer.parseInt(data.get(position))];// 设置默认设备名称
        setData();
    }

    /**
     * 选择品牌
     */
    private void setData() {
        Intent intent;
        // Any style other than 0, 1 or 2 makes a tap do nothing beyond setting devPro and devName.
        switch (style) {
            case 0:
                // 用不同设备的品牌文件
                intent = new Intent(IRRemoteDeviceActivity2.this,
                        IRSearchActivity.class);
                intent.putExtra("device_id", devPro);
                startActivity(intent);// 跳到设备对应品牌的红外库
                break;
            case 1:
                // Style 1 forwards the dev_info extra this activity was started with.
                devInfo = (DevicesInfoEntity) getIntent()
                        .getSerializableExtra("dev_info");// 默认设备
                intent = new Intent(this, IRMathActivity.class);
                intent.putExtra("device_id", devPro);
                intent.putExtra("dev_info", devInfo);
                startActivity(intent);// 跳到设备对应品牌的红外库
                break;
            case 2:
                devInfo = (DevicesInfoEntity) getIntent()
                        .getSerializableExtra("dev_info");// 默认设备
                DeviceManageUtils devUtil = new DeviceManageUtils(IRRemoteDeviceActivity2.this);
                // Style 2 asks for a remote id for this device; navigation happens only from the
                // callback.
                devUtil.irTelecontrollerId(devInfo.getDev_id(), new
                        RecvierCallBack() {

                            @Override
                            public void onSuccess(Object result) {

                                try {
                                    // A null result shows a data-error toast and stops without
                                    // navigating.
                                    if (result == null) {
                                        ToastUtil
                                                .showLong(
                                                        IRRemoteDeviceActivity2.this,
                                                        getResources()
                                                                .getString(
                                                                        R.string.tips_data_error));
                                        return;
                                    }

                                    JSONObject object = new JSONObject(result
                                            .toString());

                                    // Only an ir_manager/add_remote reply whose dev_id equals this
                                    // device's id is used; any other reply is dropped silently.
                                    if (GetDataTool.judgeDataTag(object,
                                            "ir_manager", "add_remote")) {
                                        if (object.getInt("dev_id") == devInfo
                                                .getDev_id()) {
                                            devRemoteId = object
                                                    .getInt("remote_id");
                                            // Navigation goes through handler message 10, which
                                            // reads devRemoteId, devPro, devInfo and devName at
                                            // the time it is handled.
                                            handler.sendEmptyMessage(10);
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A malformed reply is only printed to the log, so the user
                                    // sees nothing.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(String errorNo, Object result) {
                                ToastUtil.show(IRRemoteDeviceActivity2.this,
                                        "fail");
                            }
                        });
                break;
        }
    }

    /**
     * Only message 10 is handled: it opens the learning screen with the remote id, type code,
     * device and default name. Any other what value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    Intent intent = new Intent(
                            IRRemoteDeviceActivity2.this,
                            DevIirLearnDoingActivity.class);
                    intent.putExtra("dev_remote_id", devRemoteId);
                    intent.putExtra("dev_pro", devPro);
                    intent.putExtra("dev_info", devInfo);
                    intent.putExtra("dev_name", devName);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the SkinManager registration made in initData.
        SkinManager.getInstance().unregister(this);
    }

}
