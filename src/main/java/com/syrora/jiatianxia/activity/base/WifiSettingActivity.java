/*
 * Lists the Wi-Fi networks reported through NetSetManageUtils and lets the user join one by
 * entering its password in a popup. onCreate builds the list and calls onRefresh at once. The
 * query result replaces listData, stores connect_ssid and posts a message to the handler, which
 * finishes the pull-to-refresh animation through onLoad. onLoad records the finish time in the
 * "refreshtime" preferences, and onRefresh shows that stored time while the next query runs.
 * Tapping a row opens showWifiConnect, whose confirm button passes the typed password to a
 * callback that asks NetSetManageUtils to connect and dismisses the popup only on success.
 */
package com.syrora.jiatianxia.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.entity.WifiInfoEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.NetSetManageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.ScreenUtils;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView;
import com.syrora.support.PercentLinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WifiSettingActivity extends BaseActivity implements
        View.OnClickListener, SwipeMenuListView.IXListViewListener {

    @ViewInject(id = R.id.tv_title)
    TextView textViewTitle;
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    View lv_return;
    @ViewInject(id = R.id.wifi_set_listview)
    SwipeMenuListView listView;

    /**
     * Backing list for the adapter. onRefresh swaps in a new list object, so the new list has to
     * be handed to the adapter each time.
     */
    private List<WifiInfoEntity> listData = new ArrayList<>();
    private CommonAdapter<WifiInfoEntity> adapter;
    /**
     * The SSID reported as connected, which may be wrapped in double quotes; convert strips them
     * before comparing.
     */
    private String connect_ssid;

    /**
     * Message code for a successful list load; -1 marks the timeout message posted by onRefresh.
     */
    private int RCVDATA = 0x1020;
    private SharedPreferences refreshTime;
    /**
     * Both message codes end the refresh through onLoad; only the load code also redraws the rows.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == RCVDATA) {
                onLoad();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (msg.what == -1) {
                onLoad();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_wifi);
        refreshTime = getSharedPreferences("refreshtime", Context.MODE_PRIVATE);
        initViews();
        // Loads the list right away rather than waiting for a pull gesture.
        onRefresh();
    }

    /**
     * @Description: 初始化Views
     */
    @Override
    protected void initViews() {
        textViewTitle.setText(getString(R.string.wifi_setting));

        // Only pull-down refresh is enabled; onLoadMore is empty, so there is no paging.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        adapter = new CommonAdapter<WifiInfoEntity>(context, listData, R.layout.item_wifi_list) {

            @Override
            public void convert(ViewHolder helper, WifiInfoEntity item, int position) {

                PercentLinearLayout layout = (PercentLinearLayout) helper.getView(R.id.ly_wifi_setting);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                // Each row is one eleventh of the screen height. For example, 1920 / 11 gives 174
                // pixels with integer division.
                params.height = ScreenUtils.getScreenHeight(WifiSettingActivity.this.context) * (1) / 11;
                layout.setLayoutParams(params);

                TextView tvName = (TextView) helper.getView(R.id.tv_wifi_name);
                TextView tvConnected = (TextView) helper.getView(R.id.tv_wifi_connected);
                ImageView ivLevel = (ImageView) helper.getView(R.id.iv_wifi_level);
                if (item == null)
                    return;
                tvName.setText(item.getSsid());
                // Hidden first so that a recycled row never keeps the connected label from an
                // earlier item; it is shown only for a configured network whose SSID equals
                // connect_ssid.
                tvConnected.setVisibility(View.GONE);

                if (item.getConfig().equals("yes")) {
                    if (!StringUtil.isEmpty(connect_ssid)) {
                        // Stripping the quotes turns a connect_ssid of "\"Home\"" into Home, which
                        // then matches an item whose SSID is Home.
                        if (item.getSsid().equals(connect_ssid.replace("\"", ""))) {
                            tvConnected.setVisibility(View.VISIBLE);
                            tvConnected.setText(WifiSettingActivity.this.context
                                    .getString(R.string.wifi_connected));

                        } else {
                            tvConnected.setVisibility(View.GONE);
                        }
                    }

                } else
                    tvConnected.setVisibility(View.GONE);
                // The level maps to five icons in 10-unit bands from 0 down to -100; for example,
                // -65 falls in the band from -70 to -60 and shows wifi_level_2. A level above 0 or
                // below -100 sets no image.
                int level = item.getLevel();
                if (level >= -50 && level <= 0) {
                    ivLevel.setImageResource(R.drawable.wifi_level_4);
                } else if (level >= -60 && level < -50) {
                    ivLevel.setImageResource(R.drawable.wifi_level_3);
                } else if (level >= -70 && level < -60) {
                    ivLevel.setImageResource(R.drawable.wifi_level_2);
                } else if (level >= -80 && level < -70) {
                    ivLevel.setImageResource(R.drawable.wifi_level_1);
                } else if (level >= -100 && level < -80) {
                    ivLevel.setImageResource(R.drawable.wifi_level_0);
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The clicked position is one higher than the data index, so row position 1 reads
                // listData element 0.
                final WifiInfoEntity entity = listData.get(position - 1);
                showWifiConnect(context, entity.getSsid(), view,
                        new DialogPopupCallBack() {

                            @Override
                            public void onClick(final PopupWindow pWindow,
                                                Object obj) {
                                // This runs only after the popup's confirm check, so obj is the
                                // trimmed, non-empty password text.
                                NetSetManageUtils netSetMagnager = new NetSetManageUtils(
                                        context);
                                netSetMagnager.connectWifi(entity.getSsid(),
                                        obj.toString(), new RecvierCallBack() {

                                            @Override
                                            public void onSuccess(Object obj) {
                                                ToastUtil
                                                        .show(context,
                                                                R.string.wifi_connect_set);
                                                // The popup closes only on success; on failure it
                                                // stays open with the typed password so the user can
                                                // try again.
                                                pWindow.dismiss();
                                            }

                                            @Override
                                            public void onFailure(String flag,
                                                                  Object obj) {
                                                ToastUtil
                                                        .show(context,
                                                                R.string.wifi_connect_fail);
                                            }
                                        });
                            }
                        });

            }
        });
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_left_tab:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The query answers asynchronously, while the refresh time and the timeout below are set
        // immediately, before any reply.
        NetSetManageUtils netManager = new NetSetManageUtils(context);
        netManager.queryWifiList(new RecvierCallBack() {

            @Override
            public void onSuccess(Object obj) {
                JSONObject json = JSON.parseObject(obj.toString());
                JSONArray jsonArray = json.getJSONArray("wifis");

                // The old entries are emptied here, and the parsed array below takes the list's
                // place, so the rows reflect only the latest reply.
                if (listData == null) {
                    listData = new ArrayList<WifiInfoEntity>();
                } else {
                    listData.clear();
                }
                listData = JSON
                        .parseArray(jsonArray.toJSONString(), WifiInfoEntity.class);
                // Stored before the adapter is notified, so the rows redrawn next compare against
                // the fresh value.
                connect_ssid = json.getString("connect_ssid");
                if (listData != null) {
                    // Hands the adapter the new list object, because the list it held was cleared
                    // above.
                    adapter.setmDatas(listData);
                    adapter.notifyDataSetChanged();
                    // Posting RCVDATA makes the handler stop the refresh header and record the
                    // finish time.
                    handler.sendEmptyMessage(RCVDATA);
                }

            }

            @Override
            public void onFailure(String flag, Object obj) {

            }
        });
        String refreshTimeValue = "";
        // Before the first completed refresh nothing is stored, so the current time is shown
        // instead.
        if (TextUtils.isEmpty(refreshTime.getString(
                "wifisetting_refresh_time", ""))) {
            refreshTimeValue = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new Date());
        } else {
            refreshTimeValue = refreshTime.getString("wifisetting_refresh_time",
                    "");
        }
        listView.setRefreshTime(refreshTimeValue);
        // Ends the refresh animation after 3 seconds even if the query never answers.
        handler.sendEmptyMessageDelayed(-1, 3000);
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Collapses the header, stops both the refresh and load-more states, and stores the current
     * time under "wifisetting_refresh_time" so that the next onRefresh can show it.
     */
    private void onLoad() {

        // 刷新完成 回缩header
        listView.resetHeaderHeight();
        listView.stopRefresh();
        listView.stopLoadMore();
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String refreshTimeValue = sdf.format(date);
        SharedPreferences.Editor editor = refreshTime.edit();
        editor.putString("wifisetting_refresh_time", refreshTimeValue);
        // commit writes synchronously, so the value is in place before the next refresh reads it.
        editor.commit();
        listView.setRefreshTime(refreshTimeValue);
    }

    /**
     * Shared by the confirm and cancel listeners of the latest connect popup; each showWifiConnect
     * call replaces it.
     */
    private PopupWindow mPopupWindow = null;

    private void showWifiConnect(final Activity activity, final String name,
                                 View parentView, final DialogPopupCallBack dialogCallBack) {
        View dialogUpdate = LayoutInflater.from(activity).inflate(
                R.layout.dialog_custom_wifi_connect, null);
        final TextView title = (TextView) dialogUpdate
                .findViewById(R.id.tv_dialog_title);
        final EditText etvConnect = (EditText) dialogUpdate
                .findViewById(R.id.etv_dialog_content);
        Button btnConfirm = (Button) dialogUpdate.findViewById(R.id.btn_sure);
        Button btnCancel = (Button) dialogUpdate.findViewById(R.id.btn_cancel);
        title.setText(name);
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Nothing happens without a callback or a built popup, and after a valid entry the
                // popup stays open until the callback dismisses it.
                if (dialogCallBack != null && mPopupWindow != null) {
                    String text = etvConnect.getText().toString().trim();

                    // Empty input and the literal text "null" in any letter case are both refused
                    // with a prompt; for example, " NULL " trims to NULL and is rejected.
                    if (TextUtils.isEmpty(text) || "null".equalsIgnoreCase(text)) {
                        ToastUtil.show(activity, R.string.wifi_input_pw);

                    } else
                        dialogCallBack.onClick(mPopupWindow, text);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPopupWindow != null && mPopupWindow.isShowing())
                    mPopupWindow.dismiss();
            }
        });

        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        activity.getWindowManager().getDefaultDisplay().getHeight();
        // The width is 90 percent of the display, e.g. 972 pixels on a 1080-wide display; the
        // popup is focusable so its password field can take keyboard input.
        mPopupWindow = new PopupWindow(dialogUpdate, (int) (width * 0.9),
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // Centred on the screen; the tapped row only supplies the window the popup attaches to.
        mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

}
