/*
 * Shows a pull-to-refresh, load-more list of residential entries fetched from a remote server with
 * command 1048 for the province, city and zone ids passed in the launching Intent, and returns the
 * tapped entry's username and nickname as the activity result. onCreate sets the layout, opens the
 * refresh-time preferences, runs initViews to read the ids, wire the list and load the current
 * user name, then calls onRefresh for the first page. onRefresh and onLoadMore share the paging
 * state and merge each response into listdata before creating or updating one CommonAdapter. Each
 * request also posts a delayed handler message that stops the list's indicators and stores a
 * refresh timestamp.
 */
package com.syrora.jiatianxia.activity;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.FriendEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceControlUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RemoteControlUtils;
import com.syrora.jiatianxia.utils.ScreenUtils;
import com.syrora.jiatianxia.utils.StringUtil;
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

/**
 * The list calls back into onRefresh and onLoadMore through IXListViewListener, registered in
 * initViews.
 */
public class ResidentialSelectActivity extends BaseActivity implements View.OnClickListener, SwipeMenuListView.IXListViewListener {

    /**
     * The annotation names onClick as the click handler, and onClick finishes the activity for
     * this view's id.
     */
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    View lv_return;
    @ViewInject(id = R.id.tv_title)
    TextView textViewTitle;

    /**
     * Stays null when the preference read fails; onRefresh then shows a toast and sends no
     * request.
     */
    private String username;
    private CommonAdapter<FriendEntity> adapter;
    /**
     * The prepend branch in the response handlers can replace this with a new list, so the adapter
     * is handed the current list after each merge.
     */
    private List<FriendEntity> listdata = new ArrayList<>();
    private SwipeMenuListView listView;
    /**
     * String forms of int extras; a missing extra becomes "0".
     */
    private String selectProId;
    private String selectCityId;
    private String selectZoneId;

    /**
     * Message code that tells the handler to end the refresh or load-more state.
     */
    private int RCVDATA = 0x1010;
    private SharedPreferences refreshTime;
    /**
     * Holds the "total" field of the last response, the entry count the server reports for the
     * query.
     */
    private int counts = 0;
    /**
     * Number of full pages appended so far; the request offset is total * count, with count as the
     * page size.
     */
    int total = 0;
    int count = 10;
    /**
     * Set to true once a short page has been appended. From then on requests use offset 0, and
     * only entries beyond the current list size are prepended.
     */
    boolean is_newmsg = false;
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // onLoad runs before the redraw so the header and footer indicators stop even when no
            // response has arrived.
            if (msg.what == RCVDATA) {
                onLoad();
                if (adapter != null){
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_select_residential);

        // Mode 0 is Context.MODE_PRIVATE; this file holds only the last refresh time string.
        refreshTime = getSharedPreferences("refreshtime", 0);


        // initViews must run first because onRefresh reads username, the select ids and listView.
        initViews();
        onRefresh();
    }

    @Override
    protected void initViews() {
        textViewTitle.setText(XHCApplication.getContext().getString(R.string.str_selectresidential));

        // getIntExtra falls back to 0, so a missing extra is sent as the string "0".
        selectProId= getIntent().getIntExtra("SelectProId", 0)+"";
        selectCityId= getIntent().getIntExtra("SelectCityId", 0)+"";
        selectZoneId= getIntent().getIntExtra("SelectZoneId", 0)+"";

        listView = (SwipeMenuListView) findViewById(R.id.dialog_lv_residential);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        XHCApplication.getContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(201, 201,
                        206)));
                // set item width
                openItem.setWidth(dp2px(90));
                // set item title
                openItem.setTitle(getString(R.string.update));
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        XHCApplication.getContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249,
                        63, 37)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set item title
                deleteItem.setTitle(getString(R.string.delete));
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is not treated as data, so list data index is position - 1; tapping
                // position 3 returns listdata entry 2.
                if (position>0){
                    adapter.changeSelected(position);
                    Intent intent = new Intent();
                    intent.putExtra("ResidentialName",listdata.get(position-1).getUsername());
                    intent.putExtra("ResidentialDisname",listdata.get(position-1).getNickname());
                    // The caller receives RESULT_OK with ResidentialName from getUsername and
                    // ResidentialDisname from getNickname.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // Any exception is swallowed, which leaves username null and makes onRefresh stop at its
        // empty check.
        try {
            if (context.getFromSharedPreferences("com.syrora.jiatianxia_userinfo", "curUserName") != null) {
                username = (String) getFromSharedPreferences("com.syrora.jiatianxia_userinfo", "curUserName");
            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void registerListeners() {

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Ends both list indicators, then saves the current time under select_residential_refresh_time
     * so the next request can display it.
     */
    private void onLoad() {
        listView.resetHeaderHeight();
        listView.stopRefresh();
        listView.stopLoadMore();
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(date);
        SharedPreferences.Editor editor = refreshTime.edit();
        editor.putString("select_residential_refresh_time", time);
        // commit writes synchronously on the calling thread, which is the handler's thread here.
        editor.commit();
        listView.setRefreshTime(time);
    }

    /**
     * Packs the query for command 1048; offset and count page through the server's result list.
     */
    private HashMap<String, Object> queryResidential(String username,String country,String province,String city,String area,int offset,int count) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cmd",1048);
        params.put("username", username);
        params.put("country", country);
        params.put("province", province);
        params.put("city", city);
        params.put("area", area);
        params.put("count", count);
        params.put("offset", offset);
        return params;
    }

    public void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.lv_left_tab:
                finish();
                break;
        }
    }


    @Override
    public void onRefresh() {
        new DeviceControlUtils(context);
        // For example total 2 and count 10 give offset 20; in is_newmsg mode the offset is forced
        // to 0.
        int offset = total*count;
        if (is_newmsg) {
            offset = 0;
        }


        // With no user name, no request is sent and no handler message is posted.
        if (StringUtil.isEmpty(username)){
            ToastUtil.show(context,"缺少用户信息");
            return;
        }

        // The callback runs when the server answers; the code after this call runs at once and
        // does not wait for it.
        RemoteControlUtils
                .getInstance().sendDataToRemoteServer(context, 1048,
                queryResidential(username,"1",selectProId,selectCityId,selectZoneId,offset,count), new RecvierCallBack() {
                    @Override
                    public void onSuccess(Object response) {

                        JSONObject jsonObject = JSON
                                .parseObject((String) response);
                        // Responses for any other command are ignored and leave the list
                        // unchanged.
                        if (jsonObject.getIntValue("cmd") !=  1048) {
                            return;
                        }
                        // counts is updated before the merge, so the prepend logic below compares
                        // against the newest server total.
                        counts = jsonObject.getIntValue("total");
                        JSONArray jsonarr = jsonObject.getJSONArray("resultlist");
                        // A response without resultlist leaves listdata and the adapter untouched.
                        if(jsonarr==null) return;
                        List<FriendEntity> msgresponses = JSON.parseArray(jsonarr.toJSONString(), FriendEntity.class);

                        int begin = 0;
                        // A full page outside is_newmsg mode is appended and advances the page;
                        // with count 10, a 10-entry response moves total from 0 to 1 and the next
                        // offset to 10.
                        if (msgresponses.size() >= count && !is_newmsg) {
                            total++;
                            listdata.addAll(msgresponses);
                            is_newmsg = false;
                        } else {
                            int listsize = listdata.size();
                            int intervalcount = 0;
                            List<FriendEntity> temp = null;
                            // In is_newmsg mode, a list that already holds the server total has
                            // nothing new, so the handler returns before touching the adapter.
                            if (listsize == counts && is_newmsg) {
                                return;
                            }
                            // In is_newmsg mode the response starts at offset 0, so only the first
                            // counts - listsize entries are prepended. For example, counts 25 and
                            // listsize 23 take two entries. A shorter response supplies only the
                            // entries it holds.
                            if (listsize < counts && is_newmsg) {
                                intervalcount = counts - listsize;
                                temp = new ArrayList<>();
                                while (begin < intervalcount && begin < msgresponses.size()) {
                                    temp.add(msgresponses.get(begin));
                                    begin++;
                                }

                                // Existing entries follow the new leading ones, keeping the
                                // server's order where newer entries come first.
                                temp.addAll(listdata);
                                listdata.clear();
                                listdata = temp;
                            } else if (listsize < counts && !is_newmsg) {
                                listdata.addAll(msgresponses);
                                is_newmsg = true;
                            }

                        }


                        // The first response that gets this far creates the adapter over listdata;
                        // later ones reuse it.
                        if (adapter == null) {
                            adapter = new CommonAdapter<FriendEntity>(
                                    context, listdata,
                                    R.layout.item_residential_listview) {

                                @Override
                                public void convert(ViewHolder holder, FriendEntity item, final int position) {

                                    PercentLinearLayout layout_friend_item=(PercentLinearLayout) holder.getView(R.id.layout_friend_item);
                                    LinearLayout.LayoutParams layout_param=(LinearLayout.LayoutParams) layout_friend_item.getLayoutParams();
                                    // Each row is one eleventh of the screen height; a 1920 px
                                    // screen gives 174 px rows after integer division.
                                    layout_param.height= (ScreenUtils.getScreenHeight(context)*1)/11;
                                    layout_friend_item.setLayoutParams(layout_param);
                                    TextView dsiname = (TextView) holder.getView(R.id.tv_disname);
                                    if (listdata.size() > 0){
                                        dsiname.setText(item.getNickname());
                                    }
                                }
                            };
                            listView.setAdapter(adapter);
                        } else {
                            // setmDatas is needed because listdata may now be a different list
                            // object than the one the adapter was built with.
                            adapter.setmDatas(listdata);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(String err, Object errCode) {

                    }
                }, false, null,0);

        String time_str = null;
        // Shows the last stored refresh time, or the current time when none has been stored yet.
        if (TextUtils.isEmpty(refreshTime.getString("select_residential_refresh_time", ""))) {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            time_str = sdf.format(date);
        } else {
            time_str = refreshTime.getString("select_residential_refresh_time", "");
        }

        listView.setRefreshTime(time_str);

        // Posted one second after sending, whether or not a response has arrived, so the
        // indicators stop on a fixed delay.
        handler.sendEmptyMessageDelayed(RCVDATA, 1000);
    }

    /**
     * Repeats onRefresh's request and merge logic with the same shared paging state, but without
     * the empty user name check.
     */
    @Override
    public void onLoadMore() {
        //加载更多


        new DeviceControlUtils(context);
        // The same offset rule as onRefresh: the next page after total full pages, or 0 once
        // is_newmsg is set.
        int offset = total*count;
        if (is_newmsg) {
            offset = 0;
        }

        RemoteControlUtils
                .getInstance().sendDataToRemoteServer(context, 1048,
                queryResidential(username,"1",selectProId,selectCityId,selectZoneId,offset,count), new RecvierCallBack() {
                    @Override
                    public void onSuccess(Object response) {

                        JSONObject jsonObject = JSON
                                .parseObject((String) response);
                        if (jsonObject.getIntValue("cmd") !=  1048) {
                            return;
                        }
                        counts = jsonObject.getIntValue("total");
                        JSONArray jsonarr = jsonObject.getJSONArray("resultlist");
                        if(jsonarr==null) return;
                        List<FriendEntity> msgresponses = JSON.parseArray(jsonarr.toJSONString(), FriendEntity.class);

                        int begin = 0;
                        // Full pages advance total exactly as in onRefresh, so either entry point
                        // continues the same paging.
                        if (msgresponses.size() >= count && !is_newmsg) {
                            total++;
                            listdata.addAll(msgresponses);
                            is_newmsg = false;
                        } else {
                            int listsize = listdata.size();
                            int intervalcount = 0;
                            List<FriendEntity> temp = null;
                            // Nothing is merged once the list already matches the server total in
                            // is_newmsg mode.
                            if (listsize == counts && is_newmsg) {
                                return;
                            }
                            // Prepends the first counts - listsize entries of an offset 0
                            // response. A shorter response supplies only the entries it holds.
                            if (listsize < counts && is_newmsg) {
                                intervalcount = counts - listsize;
                                temp = new ArrayList<>();
                                while (begin < intervalcount && begin < msgresponses.size()) {
                                    temp.add(msgresponses.get(begin));
                                    begin++;
                                }

                                temp.addAll(listdata);
                                listdata.clear();
                                listdata = temp;
                            } else if (listsize < counts && !is_newmsg) {
                                // Marks the end of paging so later calls query from offset 0 and
                                // only prepend.
                                listdata.addAll(msgresponses);
                                is_newmsg = true;
                            }

                        }


                        // Whichever of onRefresh or onLoadMore succeeds first creates the adapter.
                        if (adapter == null) {
                            adapter = new CommonAdapter<FriendEntity>(
                                    context, listdata,
                                    R.layout.item_residential_listview) {

                                @Override
                                public void convert(ViewHolder holder, FriendEntity item, final int position) {

                                    PercentLinearLayout layout_friend_item=(PercentLinearLayout) holder.getView(R.id.layout_friend_item);
                                    LinearLayout.LayoutParams layout_param=(LinearLayout.LayoutParams) layout_friend_item.getLayoutParams();
                                    layout_param.height= (ScreenUtils.getScreenHeight(context)*1)/11;
                                    layout_friend_item.setLayoutParams(layout_param);
                                    TextView dsiname = (TextView) holder.getView(R.id.tv_disname);
                                    if (listdata.size() > 0){
                                        dsiname.setText(item.getNickname());
                                    }
                                }
                            };
                            listView.setAdapter(adapter);
                        } else {
                            adapter.setmDatas(listdata);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(String err, Object errCode) {

                    }
                }, false, null,0);

        String time_str = null;
        if (TextUtils.isEmpty(refreshTime.getString("select_residential_refresh_time", ""))) {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            time_str = sdf.format(date);
        } else {
            time_str = refreshTime.getString("select_residential_refresh_time", "");
        }

        listView.setRefreshTime(time_str);

        // The same fixed one-second delay as in onRefresh ends the load-more footer.
        handler.sendEmptyMessageDelayed(RCVDATA, 1000);
    }




    /**
     * Converts dp to pixels using the screen density and truncates toward zero; 90 dp at density
     * 2.0 gives 180 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }



}
