/*
 * Shows the current user's type-1 offline messages, read from a local database, in a swipe list
 * with pull-to-refresh. onCreateView injects the views, reads the "title" argument, builds the
 * list in initView, then calls onRefresh, which reloads rows through initDatas and posts handler
 * messages that end in onLoad, which stops the refresh header and saves the refresh time to
 * SharedPreferences. Swiping a row offers a confirmed delete. Tapping an unread row reports it to
 * the remote server, marks it read locally and then shows its text in a popup. After a delete or a
 * mark-read, a recount goes to the host activity through onResidentialListener1, which onAttach
 * requires the activity to implement.
 */
package com.syrora.jiatianxia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.dialog.MyPopupwindow;
import com.syrora.jiatianxia.entity.MsgOfflineEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.RemoteControlUtils;
import com.syrora.jiatianxia.utils.DBManager;
import com.syrora.jiatianxia.utils.DataBaseHelper;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenu;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuCreator;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuItem;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OffLineMsgFragment1 extends BaseFragment implements View.OnClickListener,
        SwipeMenuListView.IXListViewListener {


    /**
     * Filled in by initInjectedView in onCreateView, and its clicks are routed to onClick.
     */
    @ViewInject(id = R.id.lv_msg_offline, click = "onClick")
    SwipeMenuListView listView;

    private View rootView;
    private FragmentManager manager;
    private FragmentTransaction transaction;
    /**
     * SharedPreferences file "refreshtime", which keeps the last refresh time under the key
     * msg_offline1_refresh_time.
     */
    private SharedPreferences refreshTime;
    private DBManager dbManager;
    private String userName;
    private CommonAdapter<MsgOfflineEntity> adapter;
    private List<MsgOfflineEntity> listDataAll = new ArrayList<MsgOfflineEntity>();
    /**
     * The list the adapter shows. initDatas replaces this reference with a new query result, which
     * is why the adapter is handed it again with setmDatas.
     */
    private List<MsgOfflineEntity> listData = new ArrayList<MsgOfflineEntity>();// 住宅消息

    private String title;

    private MyPopupwindow mMyPopupwindow = new MyPopupwindow();
    /**
     * Set in onAttach; used to push the recount after a delete or a mark-read.
     */
    private onResidentialListener1 listener;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept, so a recreated view reuses it, but injection and loading
        // still run on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_offline, container, false);
        }
        ((BaseActivity) context).initInjectedView(this, rootView);
        refreshTime = context.getSharedPreferences("refreshtime", Context.MODE_PRIVATE);
        Bundle bundle = getArguments(); //获得传过来的数据
        // Requires arguments to have been set; without them getArguments returns null and this
        // line throws.
        title = bundle.getString("title");
        LogUtil.e("chb11=>", "=1=title=>" + title);
        initView();
        // Called directly, so the first display loads data and also starts the three-second
        // fallback that ends the refresh.
        onRefresh();

        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Drops pending RCVDATA and -1 messages so onLoad does not touch the list after the view
        // is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private void initDatas() {

        if (dbManager == null) {
            dbManager = new DBManager(context, DataBaseHelper.dataBaseName, null,
                    DataBaseHelper.VERSION);
        }
        // If no current user name is stored, userName keeps its previous value, which is null on
        // the first load.
        if (context.getFromSharedPreferences("com.syrora.jiatianxia_userinfo",
                "curUserName") != null) {
            userName = (String) context.getFromSharedPreferences(
                    "com.syrora.jiatianxia_userinfo", "curUserName");
        }

        // The query uses -1 as its third argument here, while both recounts below query with 0.
        listData = dbManager.queryOfflineMsg(1, userName, -1);// 1-住宅消息
        // Queued to the handler, so it runs only after this method returns, after the adapter
        // update below.
        handler.sendEmptyMessage(RCVDATA);
        if (adapter != null){
            adapter.setmDatas(listData);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void lazyLoad() {
    }

    private void initView() {

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        XHCApplication.getContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitle(getString(R.string.delete));
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setMenuCreator(creator);

        // step 2. listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // The creator adds a single item, so index 0 is the delete button.
                switch (index) {
                    case 0:

                        mMyPopupwindow.showDefineDialog(context, context.getString(R.string.delete_msg), context.getString(R.string.delete_this_msg), listView, new DialogPopupCallBack() {

                            @Override
                            public void onClick(PopupWindow popupWindow, Object object) {
                                try {

                                    // Rows are matched by user, message type and create time. Only
                                    // an exact count of 1 removes the row and closes the popup; a
                                    // count of 0 or more than 1 leaves both unchanged.
                                    long counts = dbManager.deleteOfflineMsg(userName, listData.get(position).getMsgtype(), listData.get(position).getCreatetime());
                                    if (counts == 1) {
                                        try {
                                            listData.remove(position);
                                        } catch (Exception e) {
                                        }
                                        adapter.setmDatas(listData);
                                        adapter.notifyDataSetChanged();
                                        // Recounts with the third argument 0 and sends the size to
                                        // the activity. The query runs twice: once for the null
                                        // check and once for the size.
                                        if (dbManager.queryOfflineMsg(1, userName, 0) != null) {
                                            listener.onCounts1(dbManager.queryOfflineMsg(1, userName, 0).size());
                                        }
                                        mMyPopupwindow.popupWindowDismiss();
                                    }
                                } catch (Exception e) {
                                    LogUtil.e("chb11=>", "delete offline msg failed: " + e);
                                    mMyPopupwindow.popupWindowDismiss();
                                    ToastUtil.show(context, R.string.tip_operate_failure);
                                }
                            }
                        });

                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });

        /**
         * 点击消息事件
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MsgOfflineEntity item = new MsgOfflineEntity();
                try {

                    // The click position is one higher than the listData index; for example,
                    // position 1 reads element 0.
                    item = listData.get(position - 1);
                    if (item.getIsRead() == 0) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        // Command 1100 goes to the remote server with sender, receiver and create
                        // time before the local update, whatever the database result is.
                        map.put("cmd", 1100);
                        map.put("fromusername", item.getFromusername());
                        map.put("tousername", item.getTousername());
                        map.put("createtime", item.getCreatetime());
                        RemoteControlUtils.getInstance().sendDataToRemoteServer(map);
                        // Marks the row read (1), keyed by message type and display time rather
                        // than create time.
                        long counts = dbManager.updateOfflineMsg(item.getMsgtype(), 1, item.getTime());
                        if (counts == 1) {
                            item.setIsRead(1);
                            listData.set(position - 1, item);
                            adapter.setmDatas(listData);
                            if (dbManager.queryOfflineMsg(1, userName, 0) != null) {
                                listener.onCounts1(dbManager.queryOfflineMsg(1, userName, 0).size());
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e("chb11=>", "=1=item click failed=>" + e.toString());
                }
                // If the lookup threw, item is still the freshly built entity. The popup appears
                // only when both title and content are non-empty.
                if (!StringUtil.isEmpty(item.getTitle()) && !StringUtil.isEmpty(item.getContent()))
                    mMyPopupwindow.showResidentialMsg(context, item.getTitle(), item.getContent(), view, null);
            }
        });

        if (adapter == null) {
            adapter = new CommonAdapter<MsgOfflineEntity>(context, listData,
                    R.layout.item_msg_info) {

                @Override
                public void convert(ViewHolder helper,
                                    MsgOfflineEntity item, int position) {
                    ImageView msg_type_icon = helper.getView(R.id.iv_msg_type);
                    ImageView msg_read_state_icon = helper.getView(R.id.iv_msg_read_state);
                    TextView msg_title = helper.getView(R.id.tv_msg_title);
                    TextView msg_time = helper.getView(R.id.tv_msg_time);
                    TextView msg_content = helper.getView(R.id.tv_msg_content);
                    // Fills the row only while listData has entries. Every row gets the same type
                    // icon.
                    if (listData.size() > 0) {
                        msg_type_icon.setImageResource(R.drawable.msg_icon_1);
                        // Each carriage return or newline becomes "; " on its own, so "a\r\nb"
                        // shows as "a; ; b".
                        msg_content.setText(StringUtil.isEmpty(item.getContent()) ? "" : item.getContent().replaceAll("\r|\n", "; "));
                        msg_content.setEllipsize(TextUtils.TruncateAt.END);
                        msg_title.setText(item.getTitle());
                        msg_time.setText(item.getTime());
                        LogUtil.e("chb11=>", "=1==>" + item.getFromusername());
                        // The unread marker is hidden only for isRead 1 and is shown for any other
                        // value.
                        if (item.getIsRead() == 1) {
                            msg_read_state_icon.setVisibility(View.GONE);
                        } else {

                            msg_read_state_icon.setVisibility(View.VISIBLE);
                        }

                    }
                }

            };
            // Attached once; when the adapter already exists, the else branch only rebinds its
            // data.
            listView.setAdapter(adapter);
        } else {
            adapter.setmDatas(listData);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    public void onRefresh() {
        String time = "";
        // Shows the stored time of the last completed refresh, or the current time if none is
        // stored yet.
        if (TextUtils.isEmpty(refreshTime.getString("msg_offline1_refresh_time",
                ""))) {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            time = sdf.format(date);
        } else {
            time = refreshTime.getString("msg_offline1_refresh_time", "");
        }
        listView.setRefreshTime(time);
        // The -1 message ends the refresh after three seconds. Both this and RCVDATA call onLoad,
        // so onLoad normally runs twice per refresh.
        handler.sendEmptyMessageDelayed(-1, 3000);
        // Cleared before the query so no stale rows stay in the list that the adapter holds.
        listData.clear();
        initDatas();
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Stops the header and footer, then writes the current time as the new last-refresh time.
     */
    private void onLoad() {
        listView.resetHeaderHeight();
        listView.stopRefresh();
        listView.stopLoadMore();

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(date);
        SharedPreferences.Editor editor = refreshTime.edit();
        editor.putString("msg_offline1_refresh_time", time);
        // commit writes synchronously, so the next onRefresh reads this value.
        editor.commit();
        listView.setRefreshTime(time);
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Message code for a completed database load; -1 is the timeout code that onRefresh posts.
     */
    private int RCVDATA = 4128;
    /**
     * Created without an explicit Looper, so it delivers on the thread that constructs the
     * fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == RCVDATA) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                onLoad();
            } else if (msg.what == -1) {
                onLoad();
            }
        }
    };


    /**
     * Implemented by the host activity to receive the recounted size after each delete or
     * mark-read.
     */
    public interface onResidentialListener1 {
        public void onCounts1(int counts);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // onResidentialListener1.
        listener = (onResidentialListener1) activity;
    }


}
