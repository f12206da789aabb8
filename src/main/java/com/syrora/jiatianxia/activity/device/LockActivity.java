/*
 * Shows a lock device's unlock records in a swipe list. Records are fetched from the server in
 * pages of ten through DeviceControlUtils query messages, and deleted one at a time through delete
 * messages. onCreate reads the device from the intent, builds the spinner and list, then calls
 * onRefresh. Pull-to-refresh and load-more run onRefresh and onLoadMore, which share the logs list
 * and the paging fields total, count and is_newmsg. Each reply either appends a full page, appends
 * a final short page and switches to offset-0 queries, or puts newly counted rows at the front.
 * setRefreshData posts a delayed message whose handler runs onLoad to end the list's refresh state
 * and save the refresh time.
 */
package com.syrora.jiatianxia.activity.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.dialog.MyPopupwindow;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.entity.UnlockingLog;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceControlUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ScreenUtils;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenu;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuCreator;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuItem;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView;
import com.syrora.support.PercentLinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LockActivity extends BaseActivity implements
        View.OnClickListener, SwipeMenuListView.IXListViewListener {

    /**
     * Key under which onLoad saves the last refresh time inside the "refreshtime" preferences file
     * opened in onCreate, and which setRefreshData reads back.
     */
    private static final String SP_NAME = "unlocking_refresh_time";
    @ViewInject(id = R.id.tv_title)
    TextView textViewTitle;
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    View lv_return;
    @ViewInject(click = "onClick", id = R.id.tv_edit)
    TextView tvEdit;
    @ViewInject(click = "onClick", id = R.id.tv_alarm_log)
    TextView tvAlarmLog;
    /**
     * Four period labels shown by the spinner; initData fills them before initSpinner builds the
     * spinner adapter.
     */
    private ArrayList<String> dateList;
    private Spinner mySpinner;
    private ArrayAdapter<String> adapter;
    private CommonAdapter<UnlockingLog> unlockingAdapter;
    private SwipeMenuListView listView;
    /**
     * Records shown in the list. The prepend branch of the query callbacks replaces this field
     * with a new list, and setmDatas then passes that list to the adapter.
     */
    private ArrayList<UnlockingLog> logs = new ArrayList<UnlockingLog>();
    /**
     * Message code posted by setRefreshData and matched in handler.
     */
    private int RCVDATA = 4112;
    /**
     * Record total last reported by the server as log_total; the callbacks compare it with
     * logs.size() to decide whether rows are missing.
     */
    private int counts = 0;
    private SharedPreferences refreshTime;
    @ViewInject(id = R.id.iv_state)
    TextView tvSate;

    /**
     * Device entity from the starting intent; it is forwarded to LockEditActivity and replaced by
     * the entity that activity returns.
     */
    private DevicesInfoEntity device;

    /**
     * One popup helper serves the delete confirmation; the delete callbacks dismiss this same
     * instance.
     */
    private MyPopupwindow mMyPopupwindow = new MyPopupwindow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        // Must be opened before onRefresh, because setRefreshData reads it as soon as the first
        // query has been sent.
        refreshTime = this.getSharedPreferences("refreshtime",
                Context.MODE_PRIVATE);
        // Order matters: initData fills dateList for the spinner, initViews creates the adapter
        // that the refresh callback updates, and onRefresh sends the first query.
        initData();
        initViews();
        onRefresh();

    }

    private void initData() {
        // Null when the intent carries no dev_info_entity; in this class it is only passed on to
        // LockEditActivity.
        device = (DevicesInfoEntity) getIntent().getSerializableExtra(
                "dev_info_entity");

        // 时间段
        dateList = new ArrayList<String>();
        dateList.add(getString(R.string.all_days));
        dateList.add(getString(R.string.seven_days));
        dateList.add(getString(R.string.fifty_days));
        dateList.add(getString(R.string.thrity_days));
    }

    @Override
    protected void initViews() {
        textViewTitle.setText(getString(R.string.fingerprint_state));
        initSpinner();
        initListView();
    }

    private void initSpinner() {
        mySpinner = (Spinner) findViewById(R.id.spinner);
        adapter = new ArrayAdapter<String>(LockActivity.this,
                android.R.layout.simple_spinner_item, dateList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mySpinner.setAdapter(adapter);
        mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Only recolours the selected label white. The chosen period is never sent,
                // because every query puts time_interval 0.
                TextView tv = (TextView) view;
                tv.setTextColor(getResources().getColor(R.color.white));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initListView() {

        listView = (SwipeMenuListView) findViewById(R.id.lv_residential);
        // Registers this activity as the listener, so the list calls back into onRefresh and
        // onLoadMore.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(XHCApplication
                        .getContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
                        37)));
                // 90 dp converted through dp2px, e.g. 180 px on a screen with density 2.0.
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitle(getString(R.string.delete));
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);

            }
        };

        listView.setMenuCreator(creator);

        // step 2. listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu,
                                           int index) {
                // position indexes logs directly, so the adapter must show this same list in the
                // same order.
                UnlockingLog logInfo = logs.get(position);
                switch (index) {
                    case 0:
                        // 删除
                        showDeleteDialog(position);
                        break;
                }
                return false;
            }
        });

        // Null on the call from onCreate, so the adapter is built here; the else branch only
        // refreshes an existing adapter.
        if (unlockingAdapter == null) {
            unlockingAdapter = new CommonAdapter<UnlockingLog>(context, logs,

                    R.layout.item_unlocking_log) {

                @Override
                public void convert(ViewHolder viewHolder, UnlockingLog item,
                                    int position) {
                    // 设置每一个item的高度
                    PercentLinearLayout layoutItem = (PercentLinearLayout) viewHolder
                            .getView(R.id.layout_friend_item);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutItem
                            .getLayoutParams();
                    // Each row is one eleventh of the screen height, e.g. a 1920 px screen gives
                    // 1920 / 11 = 174 px after integer division.
                    layoutParams.height = ScreenUtils
                            .getScreenHeight(context) * 1 / 11;
                    layoutItem.setLayoutParams(layoutParams);

                    TextView typeView = (TextView) viewHolder
                            .getView(R.id.tv_type);
                    TextView userNameView = (TextView) viewHolder
                            .getView(R.id.tv_username);
                    TextView dateView = (TextView) viewHolder
                            .getView(R.id.tv_date);
                    TextView timeView = (TextView) viewHolder
                            .getView(R.id.tv_date2);

                    if (logs.size() > 0) {

                        // Type codes 0 to 4 map to fingerprint, password, face, card and key; any
                        // other code leaves the label text unchanged.
                        switch (item.getType()) {
                            case 0:

                                typeView.setText(getString(R.string.by_fingerprint));
                                break;
                            case 1:

                                typeView.setText(getString(R.string.by_password));
                                break;
                            case 2:

                                typeView.setText(getString(R.string.by_face));
                                break;
                            case 3:
                                typeView.setText(getString(R.string.by_card));
                                break;
                            case 4:
                                typeView.setText(getString(R.string.by_key));
                                break;
                        }

                        userNameView.setText(item.getUsername());
                        String date = item.getDate();
                        // Precondition: getDate() holds a date and a time separated by a space;
                        // without a space split[1] throws.
                        String[] split = date.split(" ");
                        dateView.setText(split[0]);
                        timeView.setText(split[1]);
                    }

                }

            };

            listView.setAdapter(unlockingAdapter);
        } else {
            // list已经存在，更新数据
            unlockingAdapter.setmDatas(logs);
            unlockingAdapter.notifyDataSetChanged();
        }
    }

    private void showDeleteDialog(final int position) {
        // The popup is anchored to listView, and the callback's onClick runs when the user
        // confirms.
        mMyPopupwindow.showDefineDialog(context, getString(R.string.tip_delete_recorder),
                getString(R.string.tip_delete_content), listView,
                new DialogPopupCallBack() {
                    @Override
                    public void onClick(PopupWindow popupWindow, Object msg) {
                        DeviceControlUtils controlUtils = new DeviceControlUtils(context);
                        // The entry at position is read when the delete is confirmed. Its id is
                        // sent, and that same entry is removed only after the server reports
                        // success.
                        final UnlockingLog entry = logs.get(position);
                        HashMap<String, Object> parmMap = getDeleteParmMap(entry.getId());

                        // Both outcomes close the popup, but only success changes the list.
                        controlUtils.sendDataToServer(parmMap,
                                new RecvierCallBack() {

                                    @Override
                                    public void onSuccess(Object msg) {
                                        LogUtil.f("showDeleteDialog  onSuccess:" + msg.toString());
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // An entry that is no longer in the list is left
                                                // alone. The adapter is refreshed and the dialog
                                                // closed either way.
                                                try {
                                                    logs.remove(entry);
                                                } catch (Exception e) {
                                                    LogUtil.f("showDeleteDialog  Exception:" + e.toString());
                                                }

                                                unlockingAdapter.setmDatas(logs);
                                                unlockingAdapter.notifyDataSetChanged();
                                                mMyPopupwindow.popupWindowDismiss();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(String errorMsg,
                                                          Object json) {
                                        // On failure the record stays in logs and the popup simply
                                        // closes.
                                        mMyPopupwindow.popupWindowDismiss();
                                    }

                                });
                    }
                }

        );
    }

    private int dp2px(int dp) {
        // Scales by the screen's display metrics, and the int cast truncates any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void registerListeners() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_alarm_log:
                // Opens the alarm log screen with no extras.
                startActivity(new Intent(this, LockAlarmLogActivity.class));
                break;
            case R.id.tv_edit:
                // Request code 1 pairs with onActivityResult, which reads the edited device back.
                Intent intent = new Intent(this, LockEditActivity.class);
                intent.putExtra("dev_info_entity", device);
                startActivityForResult(intent, 1);
                break;
            case R.id.lv_left_tab:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.f("requestCode:" + requestCode);
        LogUtil.f("resultCode:" + resultCode);
        switch (requestCode) {
            case 1:
                // Only result code 1 with non-null data replaces device; any other result keeps
                // the current entity.
                if (resultCode == 1 && data != null) {
                    device = (DevicesInfoEntity) data
                            .getSerializableExtra("dev_info_entity");
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {

        DeviceControlUtils controlUtils = new DeviceControlUtils(context);
        // The offset counts the full pages already appended, e.g. total 2 and count 10 give offset
        // 20. Once is_newmsg is set the offset is always 0, so the first page is fetched again.
        int offset = total * count;
        if (is_newmsg) {
            offset = 0;
        }
        HashMap<String, Object> parmMap = getQuerryParmMap(offset, count);
        controlUtils.sendDataToServer(parmMap, new RecvierCallBack() {

            @Override
            public void onSuccess(Object msg) {
                JSONObject object = JSON
                        .parseObject((String) msg);
                // counts is overwritten on every reply, including one with an empty page.
                counts = object.getIntValue("log_total");

                JSONArray logs_array = object.getJSONArray("logs");
                // An empty page returns before any merge; the refresh still ends because
                // setRefreshData ran right after the query was sent.
                if (logs_array.size() <= 0) {
                    return;

                }
                List<UnlockingLog> newLogs = JSON.parseArray(logs_array.toJSONString(),UnlockingLog.class);
                // A short page, or any page in offset-0 mode, goes to the merge branch. Only a
                // full page outside that mode appends and advances total.
                if (logs_array.size() < count || is_newmsg) {
                    // No new rows: the list already holds as many records as the server counts.
                    if (logs.size() == counts && is_newmsg) {
                        return;
                    }
                    if (logs.size() < counts && is_newmsg) {
                        // 数据库的条数比当前列表大、is_new情况下添加数据到列表最前段
                        int dv = Math.min(counts - logs.size(), newLogs.size());
                        ArrayList<UnlockingLog> kong = new ArrayList<>();
                        for (int i = 0; i < dv; i++) {
                            kong.add(newLogs.get(i));
                        }
                        kong.addAll(logs);
                        // The old list is emptied and the field now points at the merged list;
                        // setmDatas below passes the merged list to the adapter.
                        logs.clear();
                        logs = kong;


                    } else if (logs.size() < counts && !is_newmsg) {
                        // The first pass ends with a short page. With count 10 and log_total 23,
                        // full pages at offsets 0 and 10 raise total to 2, the page at offset 20
                        // has 3 rows, logs reaches 23 and is_newmsg becomes true.
                        logs.addAll(newLogs);
                        is_newmsg = true;// 该次刷新全部查出，下一次从数据库取
                    }
                } else {
                    logs.addAll(newLogs);
                    // is_newmsg is cleared only here, and this branch needs it already false, so
                    // once set it stays set for the activity's life.
                    is_newmsg = false;
                    total++;
                }

                // Built only when no adapter exists yet; rows from this adapter do not get the
                // one-eleventh height that initListView applies.
                if (unlockingAdapter == null) {
                    unlockingAdapter = new CommonAdapter<UnlockingLog>(context, logs,

                            R.layout.item_unlocking_log) {

                        @Override
                        public void convert(ViewHolder viewHolder, UnlockingLog item,
                                            int position) {
                            TextView typeView = (TextView) viewHolder
                                    .getView(R.id.tv_type);
                            TextView userNameView = (TextView) viewHolder
                                    .getView(R.id.tv_username);
                            TextView dateView = (TextView) viewHolder
                                    .getView(R.id.tv_date);
                            TextView timeView = (TextView) viewHolder
                                    .getView(R.id.tv_date2);

                            if (logs.size() > 0) {

                                switch (item.getType()) {
                                    case 0:

                                        typeView.setText(getString(R.string.by_fingerprint));
                                        break;
                                    case 1:

                                        typeView.setText(getString(R.string.by_password));
                                        break;
                                    case 2:

                                        typeView.setText(getString(R.string.by_face));
                                        break;
                                    case 3:
                                        typeView.setText(getString(R.string.by_card));
                                        break;
                                    case 4:
                                        typeView.setText(getString(R.string.by_key));
                                        break;
                                }

                                userNameView.setText(item.getUsername());
                                String date = item.getDate();
                                String[] split = date.split(" ");
                                dateView.setText(split[0]);
                                timeView.setText(split[1]);
                            }

                        }

                    };

                    listView.setAdapter(unlockingAdapter);
                } else {
                    // list已经存在，更新数据
                    unlockingAdapter.setmDatas(logs);
                    unlockingAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String errorMsg, Object json) {
            }

        });
        // Runs right after the query is sent, not in the callback, so onLoad ends the refresh one
        // second later whatever the reply.
        setRefreshData();
    }

    private HashMap<String, Object> getQuerryParmMap(int offset, int count) {
        // Query request for count rows starting at offset for this account; time_interval is
        // always 0.
        HashMap<String, Object> parmMap = new HashMap<String, Object>();
        parmMap.put("msg_type", "unlock_record");
        parmMap.put("command", "query");
        parmMap.put("from_role", "phone");
        parmMap.put("from_account", XHCApplication.FROM_ACCOUNT);
        parmMap.put("count", count);
        parmMap.put("offset", offset);
        parmMap.put("time_interval", 0);
        return parmMap;
    }

    private HashMap<String, Object> getDeleteParmMap(int id) {
        // Delete request that names one record by its server id.
        HashMap<String, Object> parmMap = new HashMap<String, Object>();
        parmMap.put("msg_type", "unlock_record");
        parmMap.put("command", "delete");
        parmMap.put("from_role", "phone");
        parmMap.put("from_account", XHCApplication.FROM_ACCOUNT);
        parmMap.put("id", id);
        LogUtil.f("getDeleteParmMap:" + parmMap.toString());
        return parmMap;
    }

    private void querryUnlockInfos(int offest, final int count) {
        // Same query and merge as onRefresh, but it reads the reply with toString and updates the
        // adapter with no null check, so initListView must have run first. This method never
        // schedules onLoad.
        HashMap<String, Object> parmMap = getQuerryParmMap(offest, count);
        DeviceControlUtils controlUtils = new DeviceControlUtils(context);
        controlUtils.sendDataToServer(parmMap,
                new RecvierCallBack() {

                    @Override
                    public void onSuccess(Object msg) {

                        LogUtil.d("-------unlocking info data : " + msg.toString());
                        JSONObject object = JSON.parseObject(msg.toString());
                        counts = object.getIntValue("log_total");

                        JSONArray log_array = object.getJSONArray("logs");
                        if (log_array.size() <= 0) {
                            return;
                        }
                        // The cast relies on parseArray returning an ArrayList.
                        ArrayList<UnlockingLog> newLogs = (ArrayList<UnlockingLog>) JSON.parseArray(object.getString("logs"), UnlockingLog.class);
                        if (log_array.size() < count || is_newmsg) {
                            if (logs.size() == counts && is_newmsg) {
                                return;
                            }
                            if (logs.size() < counts && is_newmsg) {
                                // 数据库的条数比当前列表大、is_new情况下添加数据到列表最前段
                                int dv = Math.min(counts - logs.size(), newLogs.size());
                                ArrayList<UnlockingLog> kong = new ArrayList<>();
                                for (int i = 0; i < dv; i++) {
                                    kong.add(newLogs.get(i));
                                }
                                kong.addAll(logs);
                                logs.clear();
                                logs = kong;

                            } else if (logs.size() < counts && !is_newmsg) {
                                logs.addAll(newLogs);
                                is_newmsg = true;// 该次刷新全部查出，下一次从数据库取
                            }
                        } else {
                            logs.addAll(newLogs);
                            is_newmsg = false;
                            total++;
                        }
                        unlockingAdapter.setmDatas(logs);
                        unlockingAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onFailure(String errorMsg, Object json) {
                        // A reply of "time_out" shows the timeout toast; any other error shows the
                        // generic failure toast. errorMsg must not be null here.
                        if (errorMsg.equals("time_out")) {
                            ToastUtil.show(context, XHCApplication
                                    .getContext().getString(R.string.str_toast47));
                        } else {
                            ToastUtil.show(context, R.string.tip_operate_failure);
                        }
                    }
                }, false);
    }

    private void onLoad() {
        // Ends both the refresh and the load-more state, then records the current time as the last
        // refresh time.
        listView.resetHeaderHeight();
        listView.stopRefresh();
        listView.stopLoadMore();

        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(d);
        SharedPreferences.Editor editor = refreshTime.edit();//获取编辑器
        editor.putString(SP_NAME, time);
        // commit writes synchronously, so the saved time is in place before the next
        // setRefreshData reads it.
        editor.commit();//提交修改
        listView.setRefreshTime(time);
    }



    /**
     * Number of full pages appended so far; multiplied by count it gives the next offset until
     * is_newmsg is set.
     */
    int total = 0;
    /**
     * Page size sent as count with every query and used to spot a short last page.
     */
    int count = 10;
    /**
     * Once true, every query asks for offset 0 and the merge only puts new rows at the front.
     */
    boolean is_newmsg = false;

    @Override
    public void onLoadMore() {
        DeviceControlUtils controlUtils = new DeviceControlUtils(context);
        // Same offset rule as onRefresh: total pages times count, or 0 once is_newmsg is set.
        int offset = total * count;
        if (is_newmsg) {
            offset = 0;
        }
        HashMap<String, Object> parmMap = getQuerryParmMap(offset, count);
        // Unlike onRefresh, every exit of this callback and onFailure calls setRefreshData, so
        // load-more ends one second after the reply, not after the send.
        controlUtils.sendDataToServer(parmMap, new RecvierCallBack() {

            @Override
            public void onSuccess(Object msg) {
                JSONObject object = JSON
                        .parseObject((String) msg);
                counts = object.getIntValue("log_total");

                JSONArray logs_array = object.getJSONArray("logs");
                // An empty page still posts the delayed onLoad before returning.
                if (logs_array.size() <= 0) {
                    setRefreshData();
                    return;

                }
                List<UnlockingLog> newLogs = JSON.parseArray(logs_array.toJSONString(),UnlockingLog.class);
                if (logs_array.size() < count || is_newmsg) {
                    if (logs.size() == counts && is_newmsg) {
                        // Same no-new-rows exit as in onRefresh, still scheduling onLoad so that
                        // load-more ends.
                        setRefreshData();
                        return;
                    }
                    if (logs.size() < counts && is_newmsg) {
                        // 数据库的条数比当前列表大、is_new情况下添加数据到列表最前段
                        int dv = Math.min(counts - logs.size(), newLogs.size());
                        ArrayList<UnlockingLog> kong = new ArrayList<>();
                        for (int i = 0; i < dv; i++) {
                            kong.add(newLogs.get(i));
                        }
                        kong.addAll(logs);
                        logs.clear();
                        logs = kong;


                    } else if (logs.size() < counts && !is_newmsg) {
                        // A final short page is appended, and later loads switch to offset-0
                        // queries.
                        logs.addAll(newLogs);
                        is_newmsg = true;// 该次刷新全部查出，下一次从数据库取
                    }
                } else {
                    logs.addAll(newLogs);
                    is_newmsg = false;
                    total++;
                }

                // Built only when no adapter exists yet; this copy also skips the row-height rule
                // of initListView.
                if (unlockingAdapter == null) {
                    unlockingAdapter = new CommonAdapter<UnlockingLog>(context, logs,

                            R.layout.item_unlocking_log) {

                        @Override
                        public void convert(ViewHolder viewHolder, UnlockingLog item,
                                            int position) {
                            TextView typeView = (TextView) viewHolder
                                    .getView(R.id.tv_type);
                            TextView userNameView = (TextView) viewHolder
                                    .getView(R.id.tv_username);
                            TextView dateView = (TextView) viewHolder
                                    .getView(R.id.tv_date);
                            TextView timeView = (TextView) viewHolder
                                    .getView(R.id.tv_date2);

                            if (logs.size() > 0) {

                                switch (item.getType()) {
                                    case 0:

                                        typeView.setText(getString(R.string.by_fingerprint));
                                        break;
                                    case 1:

                                        typeView.setText(getString(R.string.by_password));
                                        break;
                                    case 2:

                                        typeView.setText(getString(R.string.by_face));
                                        break;
                                    case 3:
                                        typeView.setText(getString(R.string.by_card));
                                        break;
                                    case 4:
                                        typeView.setText(getString(R.string.by_key));
                                        break;
                                }

                                userNameView.setText(item.getUsername());
                                String date = item.getDate();
                                String[] split = date.split(" ");
                                dateView.setText(split[0]);
                                timeView.setText(split[1]);
                            }

                        }

                    };

                    listView.setAdapter(unlockingAdapter);
                } else {
                    // list已经存在，更新数据
                    unlockingAdapter.setmDatas(logs);
                    unlockingAdapter.notifyDataSetChanged();
                }
                // Posts the delayed onLoad that ends load-more.
                setRefreshData();
            }

            @Override
            public void onFailure(String errorMsg, Object json) {
                // A failed load still posts the delayed onLoad, so the footer does not stay in the
                // loading state.
                setRefreshData();
            }

        });
    }
    private void setRefreshData() {
        String time;
        // getString defaults to an empty string, so a key that was never saved falls back to the
        // current time.
        if (TextUtils.isEmpty(refreshTime.getString(SP_NAME, ""))) {
            Date d = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            time = sdf.format(d);
        } else {
            time = refreshTime.getString(SP_NAME, "");
        }
        // Shows the previous refresh time; onLoad then replaces it with the current time one
        // second later.
        listView.setRefreshTime(time);
        // Each call posts its own message, so two calls in a row run onLoad twice.
        handler.sendEmptyMessageDelayed(RCVDATA, 1 * 1000);
    }

    /**
     * Created in a field initializer with no looper argument, so it uses the looper of the thread
     * that constructs the activity.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == RCVDATA) {
                onLoad();
                // Skips the refresh when a message arrives before any adapter exists.
                if (unlockingAdapter != null) {
                    unlockingAdapter.notifyDataSetChanged();
                }
            }
        }
    };


}
