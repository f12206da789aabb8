/*
 * Lists the hosts that answer a UDP search broadcast and lets the user pick one. onResume calls
 * onRefresh. onRefresh registers the reply listener, sends the search and schedules a 3-second
 * message that ends the pull-refresh state. Replies arrive on the listener, and each reply also
 * sends that message at once. Replies carrying server_ip are parsed on the UI thread and added
 * unless their server_ip is already listed. onPause empties the list, so every resume starts from
 * an empty list. Tapping a row either opens the IR Wi-Fi setting screen for one fixed address or
 * asks whether to switch to that host.
 */
package com.syrora.jiatianxia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syrora.ir.smartconnection.IRWifiSettingActivity;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.adapter.Info.SmallHostInfo;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.utils.DateFormatUtil;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.udpdata.ISearchDeviceListener;
import com.syrora.jiatianxia.utils.udpdata.SocketUDPUtil;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuCreator;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView;
import com.syrora.ui.CommomDialog;

import java.util.ArrayList;

public class HostManageListActivity extends BaseActivity implements View.OnClickListener,
        SwipeMenuListView.IXListViewListener, AdapterView.OnItemClickListener {

    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(id = R.id.btn_top_save)
    Button btnSave;
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    View back;
    @ViewInject(click = "onClick", id = R.id.lv_host_list)
    SwipeMenuListView listView;

    private CommonAdapter adapter;
    private ArrayList<SmallHostInfo> listdata;
    private SwipeMenuCreator creator;
    /**
     * This is the message code sent to handler. handler ignores msg.what, so any message ends the
     * refresh.
     */
    private int RCVDATA = 0x1020;
    private Gson mGson;
    /**
     * Set when the user confirms a switch. The next non-search reply containing "success" clears
     * it and also clears SocketUDPUtil.isUdpRunning.
     */
    private boolean isCheckHost = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_list);
        mGson = new Gson();
        initViews();
        initData();
    }

    private void initData() {
        listdata = new ArrayList<SmallHostInfo>();
        adapter = new CommonAdapter<SmallHostInfo>(this, listdata, R.layout.item_host_manager_listview) {
            @Override
            public void convert(ViewHolder holder, SmallHostInfo item, int position) {
                TextView tvIp = (TextView) holder.getView(R.id.tv_host_ip);
                TextView tvTitle = (TextView) holder.getView(R.id.tv_host_title);
                holder.getView(R.id.view_line);

                tvIp.setText(item.getServer_ip());
                tvTitle.setText(item.getGatename());
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void initViews() {
        btnSave.setVisibility(View.GONE);
        tvTitle.setText(getResources().getText(R.string.add_host_manager_title));
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setMenuCreator(creator);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void registerListeners() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        onRefresh();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The list is emptied here because onResume runs a new search that rebuilds it. Keeping it
        // would show hosts that no longer answer.
        listdata.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // This is a fallback timeout: if no reply comes, the refresh header still stops after 3000
        // ms. Each refresh queues its own message.
        handler.sendEmptyMessageDelayed(RCVDATA, 3000);
        // 添加设备广播监听
        SocketUDPUtil.setSearchDeviceResult(iConnectServerListener);
        SocketUDPUtil.searchMainControl();
        listView.setRefreshTime(DateFormatUtil.getRefreshTime());
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Resets the header and stops both the refresh and load-more states. It then records the
     * current time as the last refresh and shows it.
     */
    private void onLoad() {
        listView.resetHeaderHeight();
        listView.stopRefresh();
        listView.stopLoadMore();
        DateFormatUtil.setRefreshTime();
        listView.setRefreshTime(DateFormatUtil.getRefreshTime());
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
        LogUtil.v("chb116=>", "=点击小主机条目=>" + position);
        // Position 0 is not a data row here. Row n maps to listdata index n - 1, so tapping
        // position 1 reads listdata.get(0).
        if (position > 0) {
            LogUtil.v("chb116=>", "=点击小主机条目=>" + listdata.get(position - 1).getServer_ip());
            // 192.168.192.1
            if ("192.168.192.1".equals(listdata.get(position - 1).getServer_ip())) {
                Intent intent = new Intent(this, IRWifiSettingActivity.class);
                intent.putExtra("from", "hostmanager");
                startActivityForResult(intent, 1000);
            } else {
                CommomDialog dialog = new CommomDialog(this, R.style.Dialog, getString(R.string.host_manage_list_switchover),
                        new CommomDialog.OnDialogClickListener() {
                            @Override
                            public void onOk(Dialog dialog) {
                                // The flag is set before deviceIpUnlikeliness sends its request,
                                // so the listener can match the "success" reply to this switch.
                                isCheckHost = true;
                                SocketUDPUtil.deviceIpUnlikeliness();
                                Intent intent = new Intent(HostManageListActivity.this, MainActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                            }
                        });
                dialog.setNegativeButton(getString(R.string.dev_iir_lookfor_dialog_loading_no));
                dialog.setPositiveButton(getString(R.string.dev_iir_lookfor_dialog_loading_ok));
                dialog.show();
            }
        }

    }

    /**
     * Called on the UDP thread, so it only posts work to the UI thread and touches no views
     * directly.
     */
    private ISearchDeviceListener iConnectServerListener = new ISearchDeviceListener() {

        public void ISearchDeviceBack(final String receiveData) {
            try {
                LogUtil.e("responds:=>", "--返回数据-device->" + receiveData);
                // Every reply, host or not, ends the refresh state at once instead of waiting for
                // the 3-second timeout.
                handler.sendEmptyMessage(RCVDATA);

                if (receiveData.contains("server_ip")) {
                    LogUtil.e("listdata", "=device==>" + receiveData);
                    // This clears SocketUDPUtil's running flag on the first reply that carries
                    // server_ip.
                    SocketUDPUtil.isUdpRunning = false;
                    // The rows change on the UI thread: this listener runs on the UDP thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                addHostData(receiveData);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    if (isCheckHost) {
                        if (receiveData.contains("success")){
                            isCheckHost = false;
                            SocketUDPUtil.isUdpRunning = false;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Rows are de-duplicated by server_ip, and the first reply for an address is kept. For
     * example, two replies both reporting server_ip X leave one row, holding the first reply's
     * SmallHostInfo.
     */
    private void addHostData(String resStr) {
        // A reply whose msg_type is missing makes equals throw; the exception is caught where
        // this is called. Only "search" messages add rows.
        SmallHostInfo info = mGson.fromJson(resStr, SmallHostInfo.class);
        if (info.getMsg_type().equals("search")) {
            String serverIp = info.getServer_ip();
            boolean isAdd = true;
            for (int i = 0; i < listdata.size(); i++) {
                LogUtil.e("listdata", "=mac==>" + serverIp);
                LogUtil.e("listdata", "=mac2==>" + listdata.get(i).getServer_ip());
                if (listdata.get(i).getServer_ip().equals(serverIp)) {
                    isAdd = false;
                }
            }
            if (isAdd) {
                listdata.add(info);
            }

            // The adapter is handed the same list it already holds, and then it is told to redraw.
            adapter.setmDatas(listdata);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * dp convert to px
     */
    private int dp2px(int dp) {
        // Converts density-independent pixels to pixels for the current screen. For example, 10 dp
        // at density 2.0 gives 20, and the cast truncates any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * 收到任何消息都结束刷新状态，UI线程
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onLoad();
        }
    };

}
