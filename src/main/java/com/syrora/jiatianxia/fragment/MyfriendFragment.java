/*
 * Shows the signed-in user's friend list in a swipe list that is fetched from a remote server page
 * by page, and lets the user rename or delete each entry. onCreateView inflates the layout once,
 * binds the views, builds the swipe menu and adapter in initView, reads the user name and then
 * calls onRefresh. onRefresh and onLoadMore send command 1032 with an offset of total times count.
 * They keep entries of type 0, 1 or 7, then either append them to listData or merge them in by
 * friend name; listData is the list the adapter draws from. The rename and delete menu actions
 * send commands 1036 and 1031 and change listData only on success. After each fetch a delayed
 * Handler message stops the list's refresh indicators and saves the refresh time in
 * SharedPreferences.
 */
package com.syrora.jiatianxia.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCAppConfig;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.dialog.MyPopupwindow;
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
 * The pull-to-refresh and load-more gestures of the list call back into onRefresh and onLoadMore,
 * because initView registers this fragment as the list listener.
 */
public class MyfriendFragment extends BaseFragment implements View.OnClickListener, SwipeMenuListView.IXListViewListener {
    /**
     * Null until initInjectedView runs in onCreateView; that call also routes clicks on the list
     * view to onClick.
     */
    @ViewInject(id = R.id.lv_msg_offline, click = "onClick")
    SwipeMenuListView listView;

    private CommonAdapter<FriendEntity> adapter;
    /**
     * The adapter is built over this same list object, so adding, removing or editing entries and
     * then calling notifyDataSetChanged changes what is shown. Every entry added by a fetch has
     * cmd 1032 and showmenu 1.
     */
    private List<FriendEntity> listData = new ArrayList<FriendEntity>();
    private MyPopupwindow mMyPopupwindow = new MyPopupwindow();
    /**
     * Preferences file "refreshtime"; it holds the last refresh stamp under
     * "add_friend1_refresh_time".
     */
    private SharedPreferences refreshTime;
    /**
     * The current user's name, read from the user-info preferences in onCreateView. It is sent in
     * every request, and onRefresh sends nothing while it is empty.
     */
    private String username;
    /**
     * Counts the full pages received so far, and total * count is the next request offset. For
     * example, after three full pages of 10 the next offset is 30.
     */
    int total = 0;
    /**
     * Page size sent as "count". A response whose raw friend list has at least this many entries
     * counts as a full page.
     */
    int count = 10;
    /**
     * When true, both fetches request offset 0 and merge the result by name instead of appending
     * it; the shown code only ever assigns false.
     */
    boolean is_newmsg = false;
    /**
     * Receives the server's "total" field from each 1032 response.
     */
    private int counts = 0;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only on the first call; later calls reuse the cached rootView but
        // still rebind views, rebuild the menu and adapter, and refresh.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_offline, container, false);
        }
        // 控件初始化
        context.initInjectedView(this, rootView);
        // Opened before initView and onRefresh, because onRefresh reads the stored refresh time
        // from it straight away.
        refreshTime = context.getSharedPreferences("refreshtime", Context.MODE_PRIVATE);
        initView();
        // If the preference is missing, username keeps its previous value, which is null on the
        // first call; onRefresh then shows a toast.
        if (context.getFromSharedPreferences("com.syrora.jiatianxia_userinfo", "curUserName") != null) {
            username = (String) context.getFromSharedPreferences("com.syrora.jiatianxia_userinfo", "curUserName");
        }
        // Must come after initView and after username is read: the response callback uses adapter
        // and listView, and the request needs the name.
        onRefresh();
        return rootView;// 返回展示的页面
    }

    @Override
    public void onResume() {
        super.onResume();
    };

    private void initView() {
        // Each row gets two swipe buttons, each 90 dp wide. The order they are added fixes their
        // index in onMenuItemClick: 0 is rename, 1 is delete.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(XHCApplication.getContext());
                openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
                // dp2px converts to pixels for the current screen density; for example, 90 dp at
                // density 2.0 gives 180 px.
                openItem.setWidth(dp2px(90));
                openItem.setTitle(getString(R.string.update));
                openItem.setTitleSize(18);
                openItem.setTitleColor(0xffffffff);
                menu.addMenuItem(openItem);

                SwipeMenuItem deleteItem = new SwipeMenuItem(XHCApplication.getContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitle(getString(R.string.delete));
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(0xffffffff);
                menu.addMenuItem(deleteItem);
            }
        };
        // Only pull-to-refresh is turned on, so the pull gesture calls onRefresh; load-more by
        // pulling up is turned off.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // index is the position of the tapped button in the order create added them.
                switch (index) {
                case 0:
                    // Only entries marked with cmd 1032 can be renamed, and onRefresh and
                    // onLoadMore set that mark on every entry they keep. For other entries the tap
                    // returns false at once.
                    if (listData.get(position).getCmd() != 1032) {
                        return false;
                    } else {
                        String newName = listData.get(position).getDisname();
                        if (!StringUtil.isEmpty(newName) && newName.length() > 14 && newName.startsWith("p")
                                && newName.contains("b") && newName.contains("u") && newName.contains("f")
                                && newName.contains("r") && newName.contains("s")
                                && newName.indexOf("b") < newName.indexOf("u") && newName.indexOf("u") < newName.indexOf("f")
                                && newName.indexOf("f") < newName.indexOf("r") && newName.indexOf("r") < newName.indexOf("s")
                                && newName.indexOf("s") + 1 < newName.length()) {
                            // Rewrites a coded name into readable form before the dialog opens.
                            // For example, "p01b02u03f04r05s1" (17 characters) becomes 02 +
                            // building + 03 + unit + 04 + floor + 05 + room + 1 + number. Only the
                            // first b, u, f, r and s count. They must appear in that order, with
                            // at least one character after s; any other name is shown as it is.
                            newName = newName.substring(newName.indexOf("b") + 1, newName.indexOf("u"))
                                    + XHCApplication.getContext().getString(R.string.str_build)
                                    + newName.substring(newName.indexOf("u") + 1, newName.indexOf("f"))
                                    + XHCApplication.getContext().getString(R.string.str_unit)
                                    + newName.substring(newName.indexOf("f") + 1, newName.indexOf("r"))
                                    + XHCApplication.getContext().getString(R.string.str_floor)
                                    + newName.substring(newName.indexOf("r") + 1, newName.indexOf("s"))
                                    + XHCApplication.getContext().getString(R.string.str_room)
                                    + newName.substring(newName.indexOf("s") + 1, newName.indexOf("s") + 2)
                                    + XHCApplication.getContext().getString(R.string.str_number);
                        }
                        // The dialog opens with the decoded or plain current name as its text. Its
                        // callback receives the entered text as obj, which is cast to String.
                        mMyPopupwindow.showModifyNameDialog(context, context.getString(R.string.modify_disname),
                                newName, listView, new DialogPopupCallBack() {
                                    @Override
                                    public void onClick(final PopupWindow popupWindow, final Object obj) {
                                        final String disname = (String) obj;
                                        // Sends command 1036 for the tapped friend with the new
                                        // name. On failure nothing happens, so the dialog stays
                                        // open and the list keeps the old name.
                                        RemoteControlUtils.getInstance()
                                                .sendDataToRemoteServer(
                                                        context,
                                                        1036,
                                                        modifyFriend(listData.get(position).getFriendname(),
                                                                disname), new RecvierCallBack() {
                                                            @Override
                                                            public void onSuccess(Object obj) {
                                                                // On success the stored name becomes the text
                                                                // exactly as typed. The next bind decodes it again
                                                                // only if it matches the coded pattern.
                                                                listData.get(position).setDisname(disname);
                                                                adapter.setmDatas(listData);
                                                                adapter.notifyDataSetChanged();
                                                                mMyPopupwindow.popupWindowDismiss();
                                                            }

                                                            @Override
                                                            public void onFailure(String err, Object obj) {

                                                            }
                                                        }, true, null, 3000);
                                    }
                                });
                    }
                    break;
                case 1:
                    // Asks for confirmation first; the delete request is sent only from the
                    // dialog's callback.
                    mMyPopupwindow.showDefineDialog(context, getString(R.string.tip_delete_friend),
                            getString(R.string.tip_delete_friend_content), listView, new DialogPopupCallBack() {

                                @Override
                                public void onClick(final PopupWindow popupWindow, Object obj) {
                                    // Sends command 1031 for the tapped friend; failure leaves
                                    // both the list and the dialog as they were.
                                    RemoteControlUtils.getInstance().sendDataToRemoteServer(context,
                                            1031,
                                            deleteFriend(listData.get(position).getFriendname()),
                                            new RecvierCallBack() {
                                                @Override
                                                public void onSuccess(Object obj) {
                                                    // The "hostconnect" preferences store a friend name
                                                    // under the current user's name. The entry is
                                                    // removed when it names the friend being deleted, so
                                                    // it never points at a deleted friend.
                                                    String hostConnet = (String) XHCAppConfig.getFromSharedPreferences(
                                                            "hostconnect", username);
                                                    if (!(StringUtil.isEmpty(hostConnet)) && listData.get(position).getFriendname().equals(hostConnet)) {
                                                        XHCAppConfig.deleteFromSharedPreferences("hostconnect",
                                                                username);
                                                    }
                                                    // The popup is dismissed before the row is removed.
                                                    // position still indexes listData as it was when the
                                                    // menu was tapped.
                                                    mMyPopupwindow.popupWindowDismiss();
                                                    listData.remove(position);
                                                    adapter.notifyDataSetChanged();
                                                }

                                                @Override
                                                public void onFailure(String err, Object obj) {
                                                }
                                            }, true, null, 3000);
                                }
                            });
                    break;
                }

                // Returns false whichever button was tapped.
                return false;
            }
        });

        // Binds each FriendEntity in listData to a row of item_friend_added_listview.
        adapter = new CommonAdapter<FriendEntity>(context, listData, R.layout.item_friend_added_listview) {
            @Override
            public void convert(ViewHolder helper, FriendEntity item, int position) {
                PercentLinearLayout layout = helper.getView(R.id.layout_friend_item);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                int height = ScreenUtils.getScreenHeight(context);
                // Each row is one eleventh of the screen height, in whole pixels; for example, a
                // 2200 px screen gives 2200 / 11 = 200 px rows.
                params.height = 1 * height / 11;
                layout.setLayoutParams(params);
                ImageView mImageView = helper.getView(R.id.iv_friend_icon);
                TextView tv1 = helper.getView(R.id.tv_friend_num);
                TextView tv2 = helper.getView(R.id.tv_friend_name);
                TextView tv3 = helper.getView(R.id.tv_friend_online);

                if (listData.size() > 0) {
                    // An online value of "0" shows the online label in white; any other value
                    // shows offline in red.
                    if (item.getOnline().equals("0")) {
                        tv3.setTextColor(context.getResources().getColor(R.color.white));
                        tv3.setText(context.getResources().getString(R.string.online));
                    } else {
                        tv3.setTextColor(context.getResources().getColor(R.color.red));
                        tv3.setText(context.getResources().getString(R.string.offline));
                    }

                    // Icons exist only for types 0, 1 and 7, which are also the only types the
                    // fetches keep.
                    if (item.getType() == 0) {
                        mImageView.setImageResource(R.drawable.host_icon_shilei_item0);
                    } else if (item.getType() == 1) {
                        mImageView.setImageResource(R.drawable.host_icon_me_guan_item);
                    } else if(item.getType() == 7){
                        mImageView.setImageResource(R.drawable.host_icon_xiaozuji);
                    }

                    String disname = item.getDisname();
                    // An empty display name sets no text on tv2.
                    if (StringUtil.isEmpty(disname)) {

                    } else {
                        // Coded names are decoded the same way as in the rename action; for
                        // example, "p01b02u03f04r05s1" shows 02 building 03 unit 04 floor 05 room
                        // 1 number. Only the single character after s is used.
                        if (disname.length() > 14 && disname.startsWith("p")) {
                            if (disname.contains("b") && disname.contains("u") && disname.contains("f")
                                    && disname.contains("r") && disname.contains("s")
                                    && disname.indexOf("b") < disname.indexOf("u") && disname.indexOf("u") < disname.indexOf("f")
                                    && disname.indexOf("f") < disname.indexOf("r") && disname.indexOf("r") < disname.indexOf("s")
                                    && disname.indexOf("s") + 1 < disname.length()) {
                                tv2.setText(disname.substring(disname.indexOf("b") + 1, disname.indexOf("u"))
                                        + XHCApplication.getContext().getString(R.string.str_build)
                                        + disname.substring(disname.indexOf("u") + 1, disname.indexOf("f"))
                                        + XHCApplication.getContext().getString(R.string.str_unit)
                                        + disname.substring(disname.indexOf("f") + 1, disname.indexOf("r"))
                                        + XHCApplication.getContext().getString(R.string.str_floor)
                                        + disname.substring(disname.indexOf("r") + 1, disname.indexOf("s"))
                                        + XHCApplication.getContext().getString(R.string.str_room)
                                        + disname.substring(disname.indexOf("s") + 1, disname.indexOf("s") + 2)
                                        + XHCApplication.getContext().getString(R.string.str_number));
                            } else {
                                // Long names that start with p but do not match the b-u-f-r-s
                                // order are shown unchanged.
                                tv2.setText(disname);
                            }
                        } else {
                            // Names of 14 characters or fewer, or not starting with p, are shown
                            // as they are.
                            tv2.setText(item.getDisname());
                        }
                    }

                }
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onRefresh() {
        DeviceControlUtils mDeviceControl = new DeviceControlUtils(context);
        // Offset of the next page; for example, total = 2 and count = 10 request entries from 20.
        int offset = total * count;
        if (is_newmsg == true) {
            offset = 0;
        }
        // Without a user name no request is sent. The method returns before the refresh time is
        // shown or the stop message is posted.
        if (StringUtil.isEmpty(username)){
            ToastUtil.show(context, R.string.no_user_data);
            return;
        }
        // 获取好友列表
        RemoteControlUtils.getInstance().sendDataToRemoteServer(context, 1032,
                queryFriends(username, offset, count), new RecvierCallBack() {
                    @Override
                    public void onSuccess(Object obj) {
                        // The response arrives as a JSON string and is parsed with fastjson.
                        String objStr = (String) obj;
                        final JSONObject jsonObject = JSON.parseObject(objStr);
                        // Responses for any command other than 1032 are ignored.
                        int cmd = jsonObject.getIntValue("cmd");
                        if (cmd != 1032)
                            return;
                        counts = jsonObject.getIntValue("total");
                        JSONArray jsonArray = jsonObject.getJSONArray("friendlist");
                        // A response without a "friendlist" array leaves listData untouched.
                        if (jsonArray == null)
                            return;
                        // The array is serialized again so fastjson can map each element onto
                        // FriendEntity.
                        List<FriendEntity> item = JSON.parseArray(jsonArray.toJSONString(), FriendEntity.class);
                        List<FriendEntity> itemfinal = new ArrayList<FriendEntity>();
                        if (item.size() > 0) {
                            // 只添加类型为0、1、7的设备
                            for (int a = 0; a < item.size(); a++) {
                                if (item.get(a).getType() == 0 || item.get(a).getType() == 1|| item.get(a).getType() == 7) {

                                    // The mark lets the rename action accept the entry, and
                                    // showmenu 1 is set on every kept entry.
                                    item.get(a).setCmd(1032);
                                    item.get(a).setShowmenu(1);
                                    itemfinal.add(item.get(a));

                                }
                            }

                        }
                        // The full-page test uses the raw size before filtering. For example, 10
                        // entries with 7 of types 0, 1 or 7 raise total to 1 and append those 7
                        // without checking for duplicates. A shorter page leaves total unchanged,
                        // so the next request asks for the same offset again and its entries are
                        // merged by name.
                        if (item.size() >= count && is_newmsg == false) {
                            total++;
                            listData.addAll(itemfinal);
                            is_newmsg = false;
                        } else {
                            // New entries are added to listData inside the loop, so a name
                            // repeated within one response is also added only once.
                            if (listData.size() > 0) {
                                for (int i = 0; i < itemfinal.size(); i++) {
                                    boolean isHave = false;
                                    for (int j = 0; j < listData.size(); j++) {
                                        if (itemfinal.get(i).getFriendname().equals(listData.get(j).getFriendname())) {
                                            isHave = true;
                                            break;
                                        }
                                    }
                                    if (isHave) {

                                    } else {
                                        listData.add(itemfinal.get(i));
                                    }

                                }
                            } else {
                                // With an empty list, every kept entry is added, duplicates
                                // included.
                                listData.addAll(itemfinal);
                            }
                        }
                        // Runs only when no adapter exists yet. initView normally sets one before
                        // onCreateView calls onRefresh, so the usual path is the else branch.
                        if (adapter == null) {
                            adapter = new CommonAdapter<FriendEntity>(context, listData,
                                    R.layout.item_friend_added_listview) {
                                @Override
                                public void convert(ViewHolder helper, FriendEntity item, int position) {
                                    PercentLinearLayout layout = helper.getView(R.id.layout_friend_item);
                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                                    int height = ScreenUtils.getScreenHeight(context);
                                    params.height = 1 * height / 11;
                                    layout.setLayoutParams(params);
                                    ImageView mImageView = helper.getView(R.id.iv_friend_icon);
                                    TextView tv2 = helper.getView(R.id.tv_friend_name);
                                    TextView tv3 = helper.getView(R.id.tv_friend_online);

                                    if (listData.size() > 0) {
                                        if (item.getOnline().equals("0")) {
                                            tv3.setTextColor(context.getResources().getColor(R.color.white));
                                            // This fallback binding uses the str_online and
                                            // str_offline strings rather than online and offline.
                                            tv3.setText(XHCApplication.getContext().getString(R.string.str_online));
                                        } else {
                                            tv3.setTextColor(context.getResources().getColor(R.color.red));
                                            tv3.setText(XHCApplication.getContext().getString(R.string.str_offline));
                                        }

                                        if (item.getType() == 0) {
                                            mImageView.setImageResource(R.drawable.host_icon_shilei_item0);
                                        } else if (item.getType() == 1) {
                                            mImageView.setImageResource(R.drawable.host_icon_me_guan_item);
                                        } else if(item.getType() == 7){
                                            mImageView.setImageResource(R.drawable.host_icon_xiaozuji);
                                        }

                                        String disname = item.getDisname();
                                        if (StringUtil.isEmpty(disname)) {

                                        } else {
                                            if (disname.length() > 14 && disname.startsWith("p")) {
                                                if (disname.contains("b") && disname.contains("u")
                                                        && disname.contains("f") && disname.contains("r")
                                                        && disname.contains("s")) {
                                                    tv2.setText(disname.substring(disname.indexOf("b") + 1,
                                                            disname.indexOf("u"))
                                                            + XHCApplication.getContext().getString(R.string.str_build)
                                                            + disname.substring(disname.indexOf("u") + 1,
                                                            disname.indexOf("f"))
                                                            + XHCApplication.getContext().getString(R.string.str_unit)
                                                            + disname.substring(disname.indexOf("f") + 1,
                                                            disname.indexOf("r"))
                                                            + XHCApplication.getContext().getString(R.string.str_floor)
                                                            + disname.substring(disname.indexOf("r") + 1,
                                                            disname.indexOf("s"))
                                                            + XHCApplication.getContext().getString(R.string.str_room)
                                                            + disname.substring(disname.indexOf("s") + 1,
                                                            disname.indexOf("s") + 2)
                                                            + XHCApplication.getContext().getString(R.string.str_number));
                                                } else {
                                                    tv2.setText(disname);
                                                }
                                            } else {
                                                tv2.setText(item.getDisname());
                                            }

                                        }
                                    }
                                }
                            };
                            listView.setAdapter(adapter);
                        } else {
                            // setmDatas passes the same listData back to the adapter before
                            // redrawing.
                            adapter.setmDatas(listData);
                            adapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onFailure(String err, Object obj) {
                    }
                }, true, null, 3000);

        // 更新时间
        String lastRefreshTime = null;
        // Shows the stamp saved by the previous onLoad, or the current time if none has been saved
        // yet.
        if (TextUtils.isEmpty(refreshTime.getString(("add_friend1_refresh_time"), ""))) {
            Date date = new Date();
            SimpleDateFormat forMat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            lastRefreshTime = forMat.format(date);
        } else {
            lastRefreshTime = refreshTime.getString("add_friend1_refresh_time", "");
        }
        // The stop message below goes out 2 s after the request whether or not the response has
        // come back. onLoad then saves the new stamp.
        listView.setRefreshTime(lastRefreshTime);
        // 停止刷新
        handler.sendEmptyMessageDelayed(RCVDATA, 2000);
    }

    @Override
    public void onLoadMore() {
        // Uses the same offset rule as onRefresh but does not check username first, so an empty
        // name still goes into the request.
        int offset = total * count;
        if (is_newmsg == true) {
            offset = 0;
        };
        // 获取好友列表
        RemoteControlUtils.getInstance().sendDataToRemoteServer(context, 1032,
                queryFriends(username, offset, count), new RecvierCallBack() {
                    @Override
                    public void onSuccess(Object obj) {
                        // The parsing and filtering steps match those in onRefresh.
                        String objStr = (String) obj;
                        final JSONObject jsonObject = JSON.parseObject(objStr);
                        int cmd = jsonObject.getIntValue("cmd");
                        if (cmd != 1032)
                            return;
                        counts = jsonObject.getIntValue("total");
                        JSONArray jsonArray = jsonObject.getJSONArray("friendlist");
                        if (jsonArray == null)
                            return;
                        List<FriendEntity> item = JSON.parseArray(jsonArray.toJSONString(), FriendEntity.class);
                        List<FriendEntity> itemfinal = new ArrayList<FriendEntity>();
                        if (item.size() > 0) {
                            // 只添加类型为0、1、7的设备
                            for (int a = 0; a < item.size(); a++) {
                                if (item.get(a).getType() == 0 || item.get(a).getType() == 1|| item.get(a).getType() == 7) {
                                    item.get(a).setCmd(1032);
                                    item.get(a).setShowmenu(1);
                                    itemfinal.add(item.get(a));

                                }
                            }

                        }
                        // A full raw page raises total and is appended as it is. A shorter page is
                        // merged by friend name, and total is left unchanged.
                        if (item.size() >= count && is_newmsg == false) {
                            total++;
                            listData.addAll(itemfinal);
                            is_newmsg = false;
                        } else {
                            if (listData.size() > 0) {
                                // New entries are gathered in mList and added together after the
                                // loop. Each is checked only against listData as it was before, so
                                // two entries with the same name in one response are both added.
                                List<FriendEntity> mList = new ArrayList<FriendEntity>();

                                for (int i = 0; i < itemfinal.size(); i++) {
                                    boolean isHave = false;
                                    for (int j = 0; j < listData.size(); j++) {
                                        if (itemfinal.get(i).getFriendname().equals(listData.get(j).getFriendname())) {
                                            isHave = true;
                                            break;
                                        }
                                    }
                                    if (!isHave) {
                                        mList.add(itemfinal.get(i));
                                    }

                                }
                                listData.addAll(mList);
                            } else {
                                listData.addAll(itemfinal);
                            }
                        }
                        // Fallback adapter with the same binding as the one in onRefresh.
                        if (adapter == null) {
                            adapter = new CommonAdapter<FriendEntity>(context, listData,
                                    R.layout.item_friend_added_listview) {
                                @Override
                                public void convert(ViewHolder helper, FriendEntity item, int position) {
                                    PercentLinearLayout layout = helper.getView(R.id.layout_friend_item);
                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                                    int height = ScreenUtils.getScreenHeight(context);
                                    params.height = 1 * height / 11;
                                    layout.setLayoutParams(params);
                                    ImageView mImageView = helper.getView(R.id.iv_friend_icon);
                                    TextView tv1 = helper.getView(R.id.tv_friend_num);
                                    TextView tv2 = helper.getView(R.id.tv_friend_name);
                                    TextView tv3 = helper.getView(R.id.tv_friend_online);

                                    if (listData.size() > 0) {
                                        if (item.getOnline().equals("0")) {
                                            tv3.setTextColor(context.getResources().getColor(R.color.white));
                                            tv3.setText(XHCApplication.getContext().getString(R.string.str_online));
                                        } else {
                                            tv3.setTextColor(context.getResources().getColor(R.color.red));
                                            tv3.setText(XHCApplication.getContext().getString(R.string.str_offline));
                                        }

                                        if (item.getType() == 0) {
                                            mImageView.setImageResource(R.drawable.host_icon_shilei_item0);
                                        } else if (item.getType() == 1) {
                                            mImageView.setImageResource(R.drawable.host_icon_me_guan_item);
                                        } else if(item.getType() == 7){
                                            mImageView.setImageResource(R.drawable.host_icon_xiaozuji);
                                        }

                                        String disname = item.getDisname();
                                        if (StringUtil.isEmpty(disname)) {

                                        } else {
                                            if (disname.length() > 14 && disname.startsWith("p")) {
                                                if (disname.contains("b") && disname.contains("u")
                                                        && disname.contains("f") && disname.contains("r")
                                                        && disname.contains("s")) {
                                                    tv2.setText(disname.substring(disname.indexOf("b") + 1,
                                                            disname.indexOf("u"))
                                                            + XHCApplication.getContext().getString(R.string.str_build)
                                                            + disname.substring(disname.indexOf("u") + 1,
                                                            disname.indexOf("f"))
                                                            + XHCApplication.getContext().getString(R.string.str_unit)
                                                            + disname.substring(disname.indexOf("f") + 1,
                                                            disname.indexOf("r"))
                                                            + XHCApplication.getContext().getString(R.string.str_floor)
                                                            + disname.substring(disname.indexOf("r") + 1,
                                                            disname.indexOf("s"))
                                                            + XHCApplication.getContext().getString(R.string.str_room)
                                                            + disname.substring(disname.indexOf("s") + 1,
                                                            disname.indexOf("s") + 2)
                                                            + XHCApplication.getContext().getString(R.string.str_number));
                                                } else {
                                                    tv2.setText(disname);
                                                }
                                            } else {
                                                tv2.setText(item.getDisname());
                                            }

                                        }
                                    }
                                }
                            };
                            listView.setAdapter(adapter);
                        } else {
                            adapter.setmDatas(listData);
                            adapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onFailure(String err, Object obj) {
                    }
                }, false, null, 0);

        // 更新时间
        String lastRefreshTime = null;
        if (TextUtils.isEmpty(refreshTime.getString(("add_friend1_refresh_time"), ""))) {
            Date date = new Date();
            SimpleDateFormat forMat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            lastRefreshTime = forMat.format(date);
        } else {
            lastRefreshTime = refreshTime.getString("add_friend1_refresh_time", "");
        }
        // The stop message here comes after 1 s instead of 2 s.
        listView.setRefreshTime(lastRefreshTime);
        // 停止刷新
        handler.sendEmptyMessageDelayed(RCVDATA, 1000);
    }

    /**
     * Builds the 1032 request. For example, offset 20 and count 10 give cmd=1032, the name,
     * count=10 and offset=20. The username parameter shadows the field; both callers pass the
     * field.
     */
    private HashMap<String, Object> queryFriends(String username, int offset, int count) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("cmd", 1032);
        param.put("username", username);
        param.put("count", count);
        param.put("offset", offset);
        return param;
    }

    /**
     * Builds the 1036 rename request with the current user from the field, the friend's account
     * name, and the new display name.
     */
    private HashMap<String, Object> modifyFriend(String friendname, String disname) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("cmd", 1036);
        param.put("username", username);
        param.put("friendname", friendname);
        param.put("disname", disname);
        return param;
    }

    /**
     * Builds the 1031 delete request with the current user from the field and the friend's account
     * name.
     */
    private HashMap<String, Object> deleteFriend(String friendname) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("cmd", 1031);
        param.put("username", username);
        param.put("friendname", friendname);
        return param;
    }

    /**
     * Does nothing; loading starts from onCreateView and the list gestures.
     */
    @Override
    protected void lazyLoad() {

    }

    /**
     * 停止下拉刷新
     */
    private void onLoad() {
        // Ends both the pull-to-refresh and the load-more state. It then saves the current time
        // under "add_friend1_refresh_time". commit writes synchronously.
        listView.resetHeaderHeight();
        listView.stopRefresh();
        listView.stopLoadMore();
        Date date = new Date();
        SimpleDateFormat forMat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String refTime = forMat.format(date);
        // The key written here is the one onRefresh and onLoadMore read to show the last refresh
        // time.
        SharedPreferences.Editor myeditor = refreshTime.edit();
        myeditor.putString("add_friend1_refresh_time", refTime);
        myeditor.commit();
        listView.setRefreshTime(refTime);

    }

    /**
     * A Handler made with no Looper argument is bound to the thread that constructs the fragment.
     * The delayed stop messages therefore run on that thread 1 or 2 s after each request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // RCVDATA redraws the list, then ends both refresh states and saves the time through
            // onLoad.
            if (msg.what == RCVDATA) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                onLoad();
            } else if (msg.what == -1) {
                onLoad();
            }
        };
    };
    /**
     * Although declared after the handler, this is read only when messages are posted and handled,
     * and by then field initialization has finished.
     */
    private int RCVDATA = 0x1020;

    /**
     * dp to px
     *
     * @param dp
     * @return
     */
    private int dp2px(int dp) {
        // Converts using the fragment's display metrics, and the cast drops any fraction; for
        // example, 90 dp at density 1.5 gives 135 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

}
