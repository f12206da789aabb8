/*
 * Searches for background-audio devices. initViews sends a search request with riu_id 6 through
 * DeviceControlUtils. Each successful reply is parsed with fastjson into a BackAudioRes and added
 * to infos, unless an entry with the same MAC address is already there. The refresh icon sends the
 * same request again without clearing infos, so repeated searches only add new devices. A tapped
 * row is passed to AddDevice with dev_select_fragment 22.
 */
package com.syrora.jiatianxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.adapter.BackAudioAdapter;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.BackAudioRes;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceControlUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 添加背景音乐
 */
public class BackaudioSearchActivity extends BaseActivity implements View.OnClickListener {

    private ArrayList<BackAudioRes> infos;
    private BackAudioAdapter adapter;
    private ListView listView;
    private BackAudioRes backAudioRes;
    private static final int BACKAUDIO_RIU_ID = 6;
    @ViewInject(id = R.id.tv_title)
    TextView textViewTitle;
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    View lv_return;
    @ViewInject(id = R.id.iv_fresh, click = "onClick")
    ImageView ivFresh;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_search_backaudio);
        // infos must exist before initViews, because initViews starts the search whose callback
        // appends to this list.
        infos = new ArrayList<BackAudioRes>();
        initViews();
        registerListeners();
    }

    private void initData() {
        new DeviceControlUtils(context).sendDataToServer(getSearchDeviceParam(), new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                LogUtil.d("data : " + data);
                // data is turned into text with toString before parsing, so the reply's string
                // form must be the JSON.
                BackAudioRes backAudioRes = JSON.parseObject(data.toString(), BackAudioRes.class);
                if (infos.size() == 0) {
                    infos.add(backAudioRes);
                } else {
                    // 仅在列表中没有相同MAC地址时添加
                    boolean exists = false;
                    for (int i = 0; i < infos.size(); i++) {
                        if (infos.get(i).getMacAddress().equals(backAudioRes.getMacAddress())) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        infos.add(backAudioRes);
                    }
                }

                // A new adapter is built and set on every reply, so the list always shows the
                // current infos. The notify call that follows acts on that fresh adapter.
                adapter = new BackAudioAdapter(context, infos);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errormsg, Object data) {
                LogUtil.d("errormsg : " + errormsg + " data : " + data);
                // Only a "time_out" failure is shown to the user. Any other failure is only
                // logged.
                if (errormsg.equals("time_out")) {
                    ToastUtil.show(context, getString(R.string.no_device));
                }
            }
        }, true);
    }

    private HashMap<String, Object> getSearchDeviceParam() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Body of the search request. from_account carries this phone's MAC address from
        // XHCApplication.
        params.put("msg_type", "new_device_manager");
        params.put("command", "search");
        params.put("from_account", XHCApplication.getMacAddress());
        params.put("from_role", "phone");
        params.put("riu_id", BACKAUDIO_RIU_ID);
        return params;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    protected void initViews() {
        textViewTitle.setText(getString(R.string.add_bg_music));
        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int pos, long id) {
                // pos indexes infos, the same list the current adapter was built from.
                backAudioRes = (BackAudioRes) infos.get(pos);
                Intent intent = new Intent(BackaudioSearchActivity.this, AddDevice.class);
                intent.putExtra("dev_select_fragment", 22);
                intent.putExtra("bean", backAudioRes);
                startActivity(intent);
            }
        });
        // The first search starts only after the views and the row click listener are in place.
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_left_tab:
                finish();
                break;
            case R.id.iv_fresh:
                initData();
                break;
        }
    }
}
