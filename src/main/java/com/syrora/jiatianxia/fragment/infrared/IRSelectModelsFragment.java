/*
 * Asks a server, through DeviceControlUtils, for the model list of one infrared remote brand, then
 * turns each model into a letter-tagged User and sorts the list. The list is shown with
 * pull-to-refresh and a letter side bar. initData reads the arguments (plug_token, ir_remote_type,
 * ir_brand_id, isOfficial) before the first onRefresh. The sendData callback posts RCVDATA to the
 * handler, which rebuilds the rows through freshData and stops the refresh animation. Tapping a
 * model opens IRaddRemoteFragment directly, while the appended "other" row first queries the
 * server and then opens a TV matching or air test fragment. While attached to IRDevManageActivity,
 * the activity forwards back presses to this fragment.
 */
package com.syrora.jiatianxia.fragment.infrared;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.IRDevManageActivity;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.IRAirModelsEntity;
import com.syrora.jiatianxia.fragment.BaseFragment;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceControlUtils;
import com.syrora.jiatianxia.tool.FragmentBackListener;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.DateFormatUtil;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.OnItemClickListener;
import com.syrora.jiatianxia.view.contactListView.ChineseToEnglish;
import com.syrora.jiatianxia.view.contactListView.CompareSort;
import com.syrora.jiatianxia.view.contactListView.SideBarView;
import com.syrora.jiatianxia.view.contactListView.User;
import com.syrora.jiatianxia.view.contactListView.UserAdapter;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择对应型号
 */
public class IRSelectModelsFragment extends BaseFragment implements View.OnClickListener, SideBarView.LetterSelectListener, FragmentBackListener, SwipeMenuListView.IXListViewListener, OnItemClickListener {
    /**
     * Pull-to-refresh list of model rows; its header views shift list positions, which
     * setListviewPosition corrects for.
     */
    SwipeMenuListView mListview;
    TextView mTip;
    View rootView;
    UserAdapter mAdapter;
    private SideBarView sideBarView;

    /**
     * Rows handed to the adapter; freshData rebuilds them from modelsList, and a library tab
     * switch clears them while a new request is in flight.
     */
    private List<User> users;
    private long irBrandId;
    private String plug_token;
    /**
     * Value 1 sends "TV" as dev_class_type and any other value sends "aircondition"; the item
     * click paths act only on 1 (TV) or 2 (air conditioner).
     */
    private int ir_remote_type;
    /**
     * Replaced by each successfully parsed response and read by freshData; it starts as an empty
     * list so a failed first request still renders just the "other" row.
     */
    private List<IRAirModelsEntity> modelsList;
    private int type = 0;//1 获取本地机型库 ; 默认 0 获取官方机型库
    /**
     * Click wiring is bound by method name to onClick during initInjectedView.
     */
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    View lv_return;
    //机型是否是来自官方或者是本地机型库的 按钮
    TextView official, usersTV;

    @ViewInject(id = R.id.tv_title)
    TextView textViewTitle;

    /**
     * Order matters: injection must fill textViewTitle before init uses it, and init must create
     * mListview and mAdapter before initData triggers onRefresh.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("fbw", getClass().getSimpleName());
        rootView = inflater.inflate(R.layout.fragment_infrared_selectbrand, container, false);
        context.initInjectedView(this, rootView);
        init(rootView);
        initData();
        return rootView;
    }

    //加载控件
    private void init(View convertView) {
        textViewTitle.setText(XHCApplication.getContext().getString(R.string.str_selecttype));
        mListview = (SwipeMenuListView)convertView.findViewById(R.id.listview);
        mListview.setXListViewListener(this);
        mListview.setPullRefreshEnable(true);
        mListview.setPullLoadEnable(false);
        sideBarView = (SideBarView)convertView.findViewById(R.id.sidebarview);
        mTip = (TextView)convertView.findViewById(R.id.tip);
        // The adapter starts with an empty list so the view can show before any response arrives.
        List<User> data = new ArrayList<User>();
        mAdapter = new UserAdapter(context, this);
        mAdapter.setData(data);
        mListview.setAdapter(mAdapter);
        sideBarView.setOnLetterSelectListen(this);
    }

    //设置数据
    private void initData() {
        // Both lists are created before onRefresh so the handler's freshData never meets a null
        // list.
        modelsList = new ArrayList<>();
        users = new ArrayList<>();
        // Without arguments the fields keep their defaults (null token, type 0, brand id 0) and
        // the request is still sent.
        Bundle bundle = getArguments();
        if (bundle != null) {
            plug_token = bundle.getString("plug_token");
            ir_remote_type = bundle.getInt("ir_remote_type");
            irBrandId = bundle.getLong("ir_brand_id");
            boolean isOfficial = bundle.getBoolean("isOfficial");
            // The library tabs are wired only in this case; otherwise official and usersTV stay
            // null and their click cases are never reached.
            if (isOfficial) {
                rootView.findViewById(R.id.select_isOfficial).setVisibility(View.VISIBLE);
                official = (TextView) rootView.findViewById(R.id.official_lib);
                official.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                usersTV = (TextView) rootView.findViewById(R.id.users_lib);
                official.setOnClickListener(this);
                usersTV.setOnClickListener(this);
            }
        }
        // First load goes through the same path as a pull-down refresh.
        onRefresh();
    }

    //点击处理
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_left_tab://返回
                int count = context.getSupportFragmentManager().getBackStackEntryCount();
                context.getSupportFragmentManager().popBackStack();
                break;
            // Each tab switch re-sends the request with the new type, then empties the visible
            // list right away; the response later refills it through the handler.
            case R.id.official_lib://官方机型库
                official.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                usersTV.setTextColor(getResources().getColor(android.R.color.white));
                type = 0;//获取官方机型库
                sendData();
                users.clear();
                mAdapter.setData(users);
                mAdapter.refresh();
                break;
            case R.id.users_lib:
                official.setTextColor(getResources().getColor(android.R.color.white));
                usersTV.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                type = 1;//获取本地机型库
                sendData();
                users.clear();
                mAdapter.setData(users);
                mAdapter.refresh();
                break;
        }
    }

    //跳转fragment
    private void switchFragment(Fragment targetFragment) {
        // Replaces the whole container without a back stack entry, unlike the item click paths,
        // which hide this fragment and add the next one.
        context.getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment_common, targetFragment).commit();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registers as back listener and turns interception on so the activity hands back presses
        // to onbackForward; onDetach undoes both.
        if (activity instanceof IRDevManageActivity) {
            ((IRDevManageActivity) activity).setBackListener(this);
            ((IRDevManageActivity) activity).setInterception(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() instanceof IRDevManageActivity) {
            ((IRDevManageActivity) getActivity()).setBackListener(null);
            ((IRDevManageActivity) getActivity()).setInterception(false);
        }
    }

    /**
     * A back press pops one entry, returning to whatever fragment was hidden when this one was
     * added.
     */
    @Override
    public void onbackForward() {
        context.getSupportFragmentManager().popBackStack();
    }

    /**
     * Builds the model-list request; isOfficial carries type as an int, 0 for the official library
     * and 1 for the local one.
     */
    public void sendData() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_type", "air_brand_manager");
        map.put("command", "air_control");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        if (ir_remote_type == 1) {
            map.put("dev_class_type", "TV");
        } else {
            map.put("dev_class_type", "aircondition");
        }

        map.put("brandid", irBrandId);
        map.put("plug_token", plug_token);
        map.put("brand", "tiqiaa");
        map.put("isOfficial", type);
        LogUtil.e("onLoad", "==type==>" + type);
        // The 6000 ms dialog matches the 6000 ms request timeout passed below.
        context.showProgressDialog(context.getString(R.string.str_logining3),
                6000L, false);
        new DeviceControlUtils(context).sendDataToServerTest(map,
                new RecvierCallBack() {
                    @Override
                    public void onSuccess(Object rcvObj) {
                        // Success and failure both post RCVDATA after 1000 ms, so the refresh
                        // spinner stops either way. The parse below runs in this same callback, so
                        // it normally finishes before the delayed message reads modelsList.
                        handler.sendEmptyMessageDelayed(RCVDATA, 1000);
                        context.stopProgressDialog();
                        if (rcvObj != null) {
                            JSONObject jobj;
                            try {
                                jobj = new JSONObject(rcvObj.toString());
                                // A missing key throws JSONException, which is caught below and
                                // leaves modelsList as it was.
                                String msg_type = jobj.getString("msg_type");
                                String command = jobj.getString("command");
                                if (msg_type
                                        .equals("air_brand_manager")
                                        && command.equals("air_control")) {
                                    //获取该品牌下型号列表
                                    JSONArray devInfoArray = JSON.parseArray(jobj.getString("models"));
                                    modelsList = JSON.parseArray(devInfoArray.toJSONString(), IRAirModelsEntity.class);
                                    handler.sendEmptyMessage(100);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onFailure(String errorMsg, Object errCode) {
                        context.stopProgressDialog();
                        handler.sendEmptyMessageDelayed(RCVDATA, 1000);
                    }
                }, false, 6000L);
    }

    /**
     * Rebuilds users from modelsList and files each row under the first letter of its model's
     * spelling. If that letter, upper-cased, is not A–Z (for example "3"), the row goes under "#".
     */
    public void freshData() {
        users.clear();
        for (int i = 0; i < modelsList.size(); i++) {
            IRAirModelsEntity mdEntity = modelsList.get(i);
            User us = new User();
            us.setName(mdEntity.getModel());
            us.setRemoteid(mdEntity.getRemoteid());
            String pinyin = ChineseToEnglish.getFirstSpell(mdEntity.getModel());
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                us.setLetter(sortString.toUpperCase());
            } else {
                us.setLetter("#");
            }
            users.add(us);
        }
        try {
            // Appends the "other" row with id -1 and remoteid "-1"; setOnClickItem uses the -1 id
            // to take the server-query branch instead of opening a model directly.
            User us = new User();
            us.setName(XHCApplication.getContext().getString(R.string.str_other));
            us.setLetter("#");
            us.setRemoteid("-1");//这里ID很重要
            us.setId(-1);//自己添加
            users.add(us);
            // Sorting happens after the "other" row is added, so CompareSort decides where it
            // lands among the "#" rows.
            Collections.sort(users, new CompareSort());
            mAdapter.setData(users);
            mAdapter.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Message code shared by both sendData callbacks and the handler.
     */
    private int RCVDATA = 0x1020;

    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment, so
     * freshData and the list updates run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RCVDATA) {
                // The null check covers a message arriving before init has created the adapter;
                // onLoad still runs.
                if (mAdapter != null) {
                    freshData();
                }
                onLoad();
            } else if (msg.what == -1) {
                onLoad();
            }
        }
    };

    /**
     * 停止头部和脚部进度条的转动
     */
    private void onLoad() {
        // Stops the pull header and footer animations, then stamps and shows the new refresh time.
        LogUtil.e("onLoad", "==停止头部和脚部进度条的转动==>");
        mListview.resetHeaderHeight();
        mListview.stopRefresh();
        mListview.stopLoadMore();
        DateFormatUtil.setRefreshTime();
        mListview.setRefreshTime(DateFormatUtil.getRefreshTime());
    }

    /**
     * Left empty because init disables load-more, so the list never asks for more.
     */
    @Override
    public void onLoadMore() {
    }

    /**
     * Reached both from a pull-down and from initData; it shows the last refresh time, then
     * re-requests the list.
     */
    @Override
    public void onRefresh() {
        mListview.setRefreshTime(DateFormatUtil.getRefreshTime());
        //这里直接调用我们的发送接口
        sendData();
    }

    /**
     * position indexes users, the same list given to the adapter, so it must be called only after
     * the rows it refers to exist.
     */
    private void setOnClickItem(final int position) {
        long id = users.get(position).getId();

        if (id == -1) {
            //其他
            if (ir_remote_type == 1) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("msg_type", "brand_manager");
                map.put("command", "control");
                map.put("dev_class_type", "TV");
                map.put("from_role", "phone");
                map.put("from_account", XHCApplication.FROM_ACCOUNT);
                map.put("brandid", irBrandId);
                map.put("brand", "tiqiaa");
                map.put("plug_token", plug_token);
                context.showProgressDialog(context.getString(R.string.str_logining3),
                        3000L, false);
                new DeviceControlUtils(context).sendDataToServerTest(map,
                        new RecvierCallBack() {
                            @Override
                            public void onSuccess(Object rcvObj) {
                                context.stopProgressDialog();
                                if (rcvObj != null) {
                                    JSONObject jobj;
                                    try {
                                        jobj = new JSONObject(rcvObj.toString());
                                        String msg_type = jobj.getString("msg_type");
                                        String command = jobj.getString("command");
                                        if (msg_type
                                                .equals("ir_config_manager")
                                                && command.equals("test")) {
                                            int count = jobj.getInt("remotecount");
                                            int index = jobj.getInt("remoteindex");
                                            int key = jobj.getInt("key");

                                            IRTVMatchFragment irtvMatchFragment = new IRTVMatchFragment();
                                            FragmentTransaction transaction = context.getSupportFragmentManager().beginTransaction();
                                            // Hiding instead of replacing keeps this fragment and
                                            // its list alive, so popping the back stack shows it
                                            // again unchanged.
                                            transaction.hide(IRSelectModelsFragment.this);
                                            transaction.add(R.id.layout_fragment_common, irtvMatchFragment);
                                            transaction.addToBackStack("fragment");
                                            Bundle bd = new Bundle();
                                            bd.putString("plug_token", plug_token);
                                            // For this row the remoteid passed on is "-1".
                                            bd.putString("remoteid", users.get(position).getRemoteid());
                                            bd.putInt("remotecount", count);
                                            bd.putInt("remoteindex", index);
                                            bd.putInt("key", key);
                                            bd.putInt("ir_remote_type", ir_remote_type);
                                            irtvMatchFragment.setArguments(bd);
                                            transaction.commit();

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(String errorMsg, Object errCode) {
                                context.stopProgressDialog();
                            }
                        }, false, 3000L);
            } else if (ir_remote_type == 2) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("msg_type", "air_brand_manager");
                map.put("command", "air_query");
                map.put("from_role", "phone");
                map.put("from_account", XHCApplication.FROM_ACCOUNT);
                map.put("remoteid", "");
                map.put("brandid", irBrandId);
                map.put("plug_token", plug_token);
                map.put("brand", "tiqiaa");
                context.showProgressDialog(context.getString(R.string.str_logining3),
                        5000L, false);
                // Uses sendDataToServer with a 5000 ms timeout, matching the dialog shown above.
                new DeviceControlUtils(context).sendDataToServer(map,
                        new RecvierCallBack() {
                            @Override
                            public void onSuccess(Object rcvObj) {
                                JSONObject jobj;
                                try {
                                    context.stopProgressDialog();
                                    jobj = new JSONObject(rcvObj.toString());
                                    String allRemote = jobj.getString("allremote");
                                    // An empty "allremote" closes the dialog and does nothing
                                    // else.
                                    if (!StringUtil.isEmpty(allRemote)) {
                                        JSONArray array = JSON.parseArray(allRemote);
                                        List<IRAirModelsEntity> irAirModelsEntities = new ArrayList<>();
                                        irAirModelsEntities = JSON.parseArray(array.toString(), IRAirModelsEntity.class);
                                        // A null parse result and an empty list each show their
                                        // own toast and stop. Only a non-empty list opens
                                        // IRAirTestFragment, passed as a Serializable under
                                        // "ir_air_test_list".
                                        if (irAirModelsEntities == null) {
                                            ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast96));
                                            return;
                                        }
                                        if (irAirModelsEntities.size() <= 0) {
                                            ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast95));
                                            return;
                                        }
                                        IRAirTestFragment irAirTestFragment = new IRAirTestFragment();
                                        FragmentTransaction transaction = context.getSupportFragmentManager().beginTransaction();
                                        transaction.hide(IRSelectModelsFragment.this);
                                        transaction.add(R.id.layout_fragment_common, irAirTestFragment);
                                        transaction.addToBackStack("fragment");
                                        Bundle bd = new Bundle();
                                        bd.putString("plug_token", plug_token);
                                        bd.putSerializable("ir_air_test_list", (Serializable) irAirModelsEntities);
                                        bd.putInt("ir_remote_type", ir_remote_type);
                                        irAirTestFragment.setArguments(bd);
                                        transaction.commit();

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(String errorMsg, Object errCode) {
                                context.stopProgressDialog();
                            }
                        }, false, 5000L);
            }
        } else {
            // A real model row needs no server call: IRaddRemoteFragment gets its remoteid with
            // ir_match false. The token goes under "select_plug_token" here, not the "plug_token"
            // key used by the matching fragments.
            if (ir_remote_type == 1) {
                IRaddRemoteFragment irTVMatchFragment = new IRaddRemoteFragment();
                FragmentTransaction transaction = context.getSupportFragmentManager().beginTransaction();
                transaction.hide(IRSelectModelsFragment.this);
                transaction.add(R.id.layout_fragment_common, irTVMatchFragment);
                transaction.addToBackStack("fragment");
                Bundle bd = new Bundle();
                bd.putString("select_plug_token", plug_token);
                bd.putString("remoteid", users.get(position).getRemoteid());
                bd.putInt("ir_remote_type", ir_remote_type);
                bd.putBoolean("ir_match", false);
                irTVMatchFragment.setArguments(bd);
                transaction.commit();
            } else if (ir_remote_type == 2) {

                Bundle bd = new Bundle();
                bd.putString("remoteid", users.get(position).getRemoteid());
                bd.putString("select_plug_token", plug_token);
                bd.putInt("ir_remote_type", ir_remote_type);
                bd.putBoolean("ir_match", false);
                IRaddRemoteFragment irTVMatchFragment = new IRaddRemoteFragment();
                FragmentTransaction transactionA = context.getSupportFragmentManager().beginTransaction();
                transactionA.hide(IRSelectModelsFragment.this);
                // Only the air conditioner path tags the added fragment, so it can be found later
                // by "IRaddRemoteActivity".
                transactionA.add(R.id.layout_fragment_common, irTVMatchFragment, "IRaddRemoteActivity");
                transactionA.addToBackStack("fragment");
                // Arguments are set before commit, so the new fragment has them when it is
                // created.
                irTVMatchFragment.setArguments(bd);
                transactionA.commit();

            }

        }

    }

    /**
     * Touching a side bar letter jumps the list and shows the large letter tip.
     */
    @Override
    public void onLetterSelected(String s) {
        setListviewPosition(s);
        mTip.setText(s);
        mTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLetterChanged(String s) {
        setListviewPosition(s);
        mTip.setText(s);
    }

    @Override
    public void onLetterReleased(String s) {
        mTip.setVisibility(View.GONE);
    }

    /**
     * A return of -1 means no row has that letter, and the list stays put. Otherwise header views
     * are added: a first "K" row at adapter position 5 with one header selects list position 6.
     */
    private void setListviewPosition(String s) {
        int position = mAdapter.getFirstLetterPosition(s);
        if (position != -1) {
            mListview.setSelection(position + mListview.getHeaderViewsCount());
        }
    }

    /**
     * Empty because loading starts in onCreateView through initData.
     */
    @Override
    protected void lazyLoad() {
    }

    /**
     * UserAdapter, built with this fragment as listener, calls back here with an index into users.
     */
    @Override
    public void onItemClick(int position) {
        setOnClickItem(position);
    }
}
