/*
 * Shows the alarm log list, which is loaded from the server page by page through pull-to-refresh
 * and load-more, with a swipe-to-delete menu on each row. An intent that carries an "alarm_time"
 * extra also opens an alarm popup, and that popup leads to a gesture-password disarm request. On
 * each resume, myHandler message 2 refreshes the list or reconnects the remote server. Message 1,
 * posted 3 s after an alarm intent, shows the popup and refreshes. onRefresh and onLoadMore share
 * the paging state in total, count, is_newmsg, counts and listdata, and handler's RCVDATA stops
 * the pull animations a second after each request. A broadcast receiver closes both popups on a
 * disarm action and brings a pending message 1 forward when the remote connection comes on.
 */
package com.syrora.jiatianxia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.SecurityModeEnum;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.dialog.MyPopupwindow;
import com.syrora.jiatianxia.entity.AlarmRecorderEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceControlUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.DateUtil;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.MD5;
import com.syrora.jiatianxia.utils.ScreenUtils;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.gesturelockview.GestureLockView;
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

import org.json.JSONException;

import xhc.smarthome.opensdk.communication.XhcSendData;
import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;
import xhc.smarthome.opensdk.service.SocketServer;

/**
 * The back tab sends clicks to onClick, and the list's pull-down and pull-up gestures arrive
 * through IXListViewListener as onRefresh and onLoadMore.
 */
public class AlarmRecorderActivity extends BaseActivity implements View.OnClickListener, SwipeMenuListView.IXListViewListener {

    @ViewInject(id=R.id.tv_title)
    TextView textViewTitle;
    @ViewInject(id=R.id.lv_left_tab,click="onClick")
    View lv_return;

    private SwipeMenuListView listView;
    /**
     * Backs the adapter, but can be replaced by a new list when new records are put in front, so
     * the code passes it to the adapter again through setmDatas after each change.
     */
    private List<AlarmRecorderEntity> listdata = new ArrayList<AlarmRecorderEntity>();
    private CommonAdapter<AlarmRecorderEntity> adapter;

    /**
     * Stores the time of the last finished load under "alarmrecord_refresh_time", and the list
     * header shows it.
     */
    private SharedPreferences refreshTime;
    /**
     * What code used with handler to run onLoad one second after a query is sent.
     */
    private int RCVDATA=0x1010;
    /**
     * log_total from the latest query reply, compared with listdata.size() to decide whether
     * records are still missing.
     */
    private int counts=0;

    /**
     * Set by onCreate and onNewIntent and cleared by the next onResume, so each delivered intent
     * schedules the alarm popup once rather than on every resume.
     */
    private boolean isAlarmFromPush=false;
    /**
     * Alarm notice popup. It is nulled when closed so the isShowing checks treat it as gone.
     */
    private PopupWindow popSecurityAlarm;
    /**
     * Gesture-password disarm popup, opened from the alarm popup's button and closed by a
     * successful disarm reply or a disarm broadcast.
     */
    private PopupWindow myPopupWindow;
    /**
     * Status line in the disarm popup, cleared on each gesture and set to the password error text
     * on a failed reply.
     */
    private TextView tvPwdInfo;
    private MyPopupwindow mMyPopupwindow = new MyPopupwindow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag and refreshTime must be set before onResume, because message 2 posted there
        // calls onRefresh, which reads refreshTime.
        super.onCreate(savedInstanceState);
        isAlarmFromPush=true;
        setContentView(R.layout.activity_alarm_recorder);
        refreshTime = getSharedPreferences("refreshtime", Context.MODE_PRIVATE);
        initViews();
        // Registers the receiver that onDestroy unregisters.
        registerListeners();

        LogUtil.v("jpush1","alarmRecorderActivity onCreate");

    }

    @Override
    protected void initViews() {
        textViewTitle.setText(getString(R.string.safegard_recoder));
        listView = (SwipeMenuListView) findViewById(R.id.lv_alarm_recorder);
        // Pulling down calls onRefresh and pulling up calls onLoadMore; both send the same query.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);


        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem openItem = new SwipeMenuItem(XHCApplication.getContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                openItem.setWidth(dp2px(90));
                // set item title
                openItem.setTitle(getString(R.string.delete));
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);
          listView. setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu,int index) {
                // The creator adds only one item, so index 0 is the delete action.
                switch (index) {
                    case 0:
                        // The row is captured now, before the confirmation dialog, so a confirm
                        // acts on the row that was swiped.
                        final AlarmRecorderEntity deleteEntity = listdata.get(position);
                        // The delete request is sent only if the user confirms in this dialog.
                        mMyPopupwindow.showDefineDialog(context, getString(R.string.tip_delete_recorder), getString(R.string.tip_delete_content), listView, new DialogPopupCallBack() {
                            @Override
                            public void onClick(PopupWindow pop, Object obj) {

                                // deleteEntity is the row swiped when the menu opened, kept by
                                // reference so later list changes do not shift it.
                                HashMap<String, Object> map = deleteAlarmRecorder(deleteEntity.getLog_id());
                             // Sends the delete request, which names the record only by its
                             // log_id.
                             DeviceControlUtils du= new DeviceControlUtils(context);
                               du.sendDataToServer(map, new RecvierCallBack() {
                                   @Override
                                   public void onSuccess(Object obj) {
                                       try {
                                           listdata.remove(deleteEntity);
                                       } catch (Exception e) {

                                       }

                                       // The row is removed, the list redrawn and the dialog
                                       // closed only on success. On failure the list is unchanged
                                       // and the dialog stays open.
                                       adapter.notifyDataSetChanged();
                                       mMyPopupwindow.popupWindowDismiss();
                                   }

                                   @Override
                                   public void onFailure(String errCode, Object obj) {

                                   }
                               });

                            }
                        });
                        break;
                }
                return false;
            }
        });

    }

    @Override
    protected void registerListeners() {
        // Listens only for the remote-connected and native-disarm actions that sdkConnectBroadcast
        // handles.
        IntentFilter filter=new IntentFilter();
        filter.addAction(GlobalConstant.SDK_CONNECT_REMOTE_STATE_ON);
        filter.addAction(GlobalConstant.NATIVE_SECURITY_DISARM);
        registerReceiver(sdkConnectBroadcast,filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drops any alarm-popup message still pending, so at most the one scheduled below waits.
        myHandler.removeMessages(1);
        LogUtil.v("jpush1","alarmRecorderActivity onresume");

        // Each resume either reloads the list or reconnects the remote server, depending on the
        // connection state.
        myHandler.sendEmptyMessage(2);

        //判断是否为点推送消息进入
        if(!isAlarmFromPush){
            return;
        }else{
            // Cleared so a later resume, for example after returning from another screen, does not
            // reopen the popup for the same intent.
            isAlarmFromPush=false;
        }
        Intent intent = getIntent();
        if (intent != null) {
            String alarmTime = intent.getStringExtra("alarm_time");
            if (alarmTime != null) {
                // If the alarm popup is already open, its texts take the new intent's type and
                // time in place. The time shows its first ten characters on one line and the rest
                // on the next.
                if (popSecurityAlarm!=null&&popSecurityAlarm.isShowing()) {
                    String time = alarmTime.substring(0, 10) + "\n" + alarmTime.substring(10);
                    popName.setText(getIntent().getStringExtra("alarm_type"));
                    popTime.setText(time);
                }else{
                    // No alarm popup is queued while the disarm popup is open.
                    if(myPopupWindow!=null&&myPopupWindow.isShowing()){
                        return;
                    }
                    // The popup waits 3 s. The receiver can shorten the wait to 1 s when the
                    // remote connection comes on.
                    myHandler.sendEmptyMessageDelayed(1,3000);
                }
            }
        }


    }

    /**
     * Runs one second after each query is sent, whether or not a reply has come. It stops the
     * header and footer animations and records the current time as the last refresh, both in
     * preferences and in the header.
     */
    private void onLoad() {
        listView.resetHeaderHeight();
        listView.stopRefresh();
        listView.stopLoadMore();
        SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String refreshTimeStr = format.format(date);
        SharedPreferences.Editor edit = refreshTime.edit();
        edit.putString("alarmrecord_refresh_time", refreshTimeStr);
        // commit writes the preference synchronously before the header is updated.
        edit.commit();
        listView.setRefreshTime(refreshTimeStr);
    }

    /**
     * offset and count are record positions. For example, total 2 with count 10 asks for records
     * from offset 20, up to 10 of them.
     */
    private HashMap<String,Object> queryAlarmRecorder(int offset,int count){
        HashMap<String, Object> map =new HashMap<String, Object>();
        map.put("msg_type", "alarm_logs_info");
        map.put("command", "query");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("from_role", "phone");
        map.put("offset",offset);
        map.put("count",count);
        return map;
    }

    /**
     * Delete request for one log entry, keyed only by log_id.
     */
    private HashMap<String,Object> deleteAlarmRecorder(int log_id){
        HashMap<String, Object> map =new HashMap<String, Object>();
        map.put("msg_type", "alarm_logs_info");
        map.put("command", "delete");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("from_role", "phone");
        map.put("log_id",log_id);
        return map;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.lv_left_tab :
                finish();
                break;
        }
    }

    /**
     * Paging state shared by onRefresh and onLoadMore. total counts the full pages appended, count
     * is the page size, and is_newmsg switches from reading older pages to re-reading offset 0 for
     * new records.
     */
    int  total=0;
    int   count=10;
    boolean is_newmsg=false;
    /**
     * Asks for the page at total*count, or at offset 0 once is_newmsg is set. The reply handler
     * then appends, prepends or ignores the records according to log_total and the page size.
     */
    @Override
    public void onRefresh() {
        DeviceControlUtils du= new DeviceControlUtils(context);

        // For example, after two full pages total is 2 and the offset is 20.
        int   offset=total*count;

        HashMap<String, Object> map = queryAlarmRecorder(is_newmsg?0:offset,count);

        du.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object obj) {
                // log_total is stored in counts before the empty check, so counts is refreshed
                // even when no logs come back.
                JSONObject js = JSON.parseObject((String) obj);

                counts=js.getIntValue("log_total");
                JSONArray array=js.getJSONArray("logs");

                // An empty page leaves listdata and the adapter untouched, though RCVDATA still
                // fires below.
                if(array.size()<=0){
                    return;
                }
                List list= JSON.parseArray(array.toJSONString(), AlarmRecorderEntity.class);

                // Trace with log_total 25 and count 10: offsets 0 and 10 each return 10 and go
                // through the full-page branch, leaving total at 2. Offset 20 returns 5, which
                // appends to 25 rows and sets is_newmsg. The next query at offset 0 finds 25 == 25
                // and changes nothing.
                if(array.size()<count||is_newmsg){

                    // Returning here also skips the adapter update below.
                    if (listdata.size()==counts&&is_newmsg){
                        //最新的都扒完了
                        return;
                    }else

                    if (listdata.size()<counts&&is_newmsg){
                        // Number of records the server has beyond what the list holds. For
                        // example, log_total 25 with 23 listed gives 2, so the first 2 entries of
                        // the offset-0 page go ahead of the existing rows. A shorter page supplies
                        // only the entries it holds.
                        int newcout=counts-listdata.size();
                        List<AlarmRecorderEntity> newList=new ArrayList<AlarmRecorderEntity>();
                        for (int i=0;i<newcout&&i<list.size();i++){
                            newList.add((AlarmRecorderEntity) list.get(i));
                        }
                        newList.addAll(listdata);
                        listdata.clear();
                        // Now points to newList, and setmDatas below passes it to the adapter.
                        listdata=newList;
                    }else if( listdata.size()<counts&&is_newmsg==false){
                        //旧记录已取完，之后只取最新的
                        listdata.addAll(list);
                        is_newmsg=true;
                    }

                }else{

                    // A full page advances total, so the next offset moves on by count.
                    total++;
                    listdata.addAll(list);
                    is_newmsg=false;
                }

                // The adapter is created on the first non-empty reply. Whichever of onRefresh and
                // onLoadMore gets there first decides the row binding, and only this version sets
                // row heights.
                if(adapter == null) {
                    adapter = new CommonAdapter<AlarmRecorderEntity>(context, listdata, R.layout.item_alarm_recorder_listview) {
                        @Override
                        public void convert(ViewHolder helper, AlarmRecorderEntity entity, int position) {

                            PercentLinearLayout  layout_recorder_item=helper.getView(R.id.layout_recorder_item);
                            LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) layout_recorder_item.getLayoutParams();
                            // Integer arithmetic: for example, a 1920 px screen gives rows 174 px
                            // high.
                            layoutParams.height= ScreenUtils.getScreenHeight(context)*1/11;
                            layout_recorder_item.setLayoutParams(layoutParams);

                            TextView tv_alarm_recorder_num=helper.getView(R.id.tv_alarm_recorder_num);
                            TextView tv_alarm_recorder_sersonname=helper.getView(R.id.tv_alarm_recorder_sersonname);
                            TextView tv_alarm_recorder_starttime=helper.getView(R.id.tv_alarm_recorder_starttime);
                            TextView tv_alarm_recorder_endtime=helper.getView(R.id.tv_alarm_recorder_endtime);

                            if(listdata.size()>0){
                                // Row numbers are 1-based list positions, not log ids.
                                tv_alarm_recorder_num.setText(""+(position + 1));
                                tv_alarm_recorder_sersonname.setText(String.valueOf(entity.getSensor_name()));

                                SimpleDateFormat sim_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                // The product is formatted as milliseconds, in the device's
                                // default time zone.
                                String   alarm_start_time=sim_format.format(entity.getAlarm_start_time()*1000);
                              String   alarm_stop_time=sim_format.format(entity.getAlarm_stop_time()*1000);
                                tv_alarm_recorder_starttime.setText(alarm_start_time+"");
                                tv_alarm_recorder_endtime.setText(alarm_stop_time+"");
                            }
                        }


                    };
                    listView.setAdapter(adapter);
                }else{


                    // Passes the current list reference, which matters after the prepend branch
                    // replaced listdata.
                    adapter.setmDatas(listdata);
                    adapter.notifyDataSetChanged();
                }




            }

            @Override
            public void onFailure(String errCode, Object obj) {

            }
        });

        // The header shows the stored last-refresh time, or the current time if none has been
        // stored yet.
        String refreshTimeStr = "";
        if (TextUtils.isEmpty(refreshTime.getString("alarmrecord_refresh_time", ""))) {
            SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            refreshTimeStr = format.format(date);
        } else {
            refreshTimeStr = refreshTime.getString("alarmrecord_refresh_time","");
        }
        listView.setRefreshTime(refreshTimeStr);
        // Scheduled independently of the reply, so the animation stops after one second even when
        // no reply arrives.
        handler.sendEmptyMessageDelayed(RCVDATA, 1000);
    }

    @Override
    public void onLoadMore() {


        DeviceControlUtils du= new DeviceControlUtils(context);

        int   offset=total*count;

        HashMap<String, Object> map = queryAlarmRecorder(is_newmsg?0:offset,count);

        du.sendDataToServer(map, new RecvierCallBack() {
            @Override
            public void onSuccess(Object obj) {
                JSONObject js = JSON.parseObject((String) obj);

                counts=js.getIntValue("log_total");
                JSONArray array=js.getJSONArray("logs");

                if(array.size()<=0){
                    return;
                }
                List list= JSON.parseArray(array.toJSONString(), AlarmRecorderEntity.class);

                if(array.size()<count||is_newmsg){

                    if (listdata.size()==counts&&is_newmsg){
                        //最新的都扒完了
                        return;
                    }else

                    if (listdata.size()<counts&&is_newmsg){
                        // Same prepend as in onRefresh: log_total minus the rows held, taken from
                        // the front of the offset-0 page.
                        int newcout=counts-listdata.size();
                        List<AlarmRecorderEntity> newList=new ArrayList<AlarmRecorderEntity>();
                        for (int i=0;i<newcout&&i<list.size();i++){
                            newList.add((AlarmRecorderEntity) list.get(i));
                        }
                        newList.addAll(listdata);
                        listdata.clear();
                        listdata=newList;
                    }else if( listdata.size()<counts&&is_newmsg==false){
                        //旧记录已取完，之后只取最新的
                        listdata.addAll(list);
                        is_newmsg=true;
                    }

                }else{

                    total++;
                    listdata.addAll(list);
                    is_newmsg=false;
                }

                if(adapter == null) {
                    // This binding leaves row heights at their layout size.
                    adapter = new CommonAdapter<AlarmRecorderEntity>(context, listdata, R.layout.item_alarm_recorder_listview) {
                        @Override
                        public void convert(ViewHolder helper, AlarmRecorderEntity entity, int position) {

                            TextView tv_alarm_recorder_num=helper.getView(R.id.tv_alarm_recorder_num);
                            TextView tv_alarm_recorder_sersonname=helper.getView(R.id.tv_alarm_recorder_sersonname);
                            TextView tv_alarm_recorder_starttime=helper.getView(R.id.tv_alarm_recorder_starttime);
                            TextView tv_alarm_recorder_endtime=helper.getView(R.id.tv_alarm_recorder_endtime);

                            if(listdata.size()>0){
                                tv_alarm_recorder_num.setText(""+(position + 1));
                                tv_alarm_recorder_sersonname.setText(String.valueOf(entity.getSensor_name()));
                                // Times are seconds since the epoch, as in the onRefresh adapter.
                                SimpleDateFormat sim_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                // The long factor makes the multiplication 64-bit before
                                // formatting.
                                tv_alarm_recorder_starttime.setText(sim_format.format(entity.getAlarm_start_time()*1000L)+"");
                                tv_alarm_recorder_endtime.setText(sim_format.format(entity.getAlarm_stop_time()*1000L)+"");
                            }
                        }


                    };
                    listView.setAdapter(adapter);
                }else{


                    adapter.setmDatas(listdata);
                    adapter.notifyDataSetChanged();
                }




            }

            @Override
            public void onFailure(String errCode, Object obj) {

            }
        });


        String refreshTimeStr = "";
        if (TextUtils.isEmpty(refreshTime.getString("alarmrecord_refresh_time", ""))) {
            SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            refreshTimeStr = format.format(date);
        } else {
            refreshTimeStr = refreshTime.getString("alarmrecord_refresh_time","");
        }
        listView.setRefreshTime(refreshTimeStr);
        handler.sendEmptyMessageDelayed(RCVDATA, 1000);
    }

    /**
     * Ends a pull cycle one second after a query: onLoad stops the animations, then the list is
     * redrawn.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == RCVDATA){
                onLoad();
                // The adapter stays null until a query returns at least one record.
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Set when the alarm popup is inflated and reused to update its texts in place while it is
     * showing.
     */
    private TextView popName = null;
    private TextView popTime = null;
    private BroadcastReceiver sdkConnectBroadcast=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            LogUtil.v("jpush1=>","=推送msg=>"+action);
            // A disarm closes both popups and nulls them, so later isShowing checks see neither.
            if(action.equals(GlobalConstant.NATIVE_SECURITY_DISARM)){
                if (popSecurityAlarm!=null){
                    popSecurityAlarm.dismiss();
                    popSecurityAlarm=null;
                }
                if (myPopupWindow!=null){
                    myPopupWindow.dismiss();
                    myPopupWindow=null;
                }
            }else if(action.equals(GlobalConstant.SDK_CONNECT_REMOTE_STATE_ON)){
                // Acts only when an alarm popup message is pending, moving it to one second from
                // now. Otherwise the broadcast has no effect here.
                if (myHandler.hasMessages(1)){
                    myHandler.removeMessages(1);
                    myHandler.sendEmptyMessageDelayed(1,1000);
                }
            }
        }
    };

    private Handler myHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    //显示推送消息对话框
                    removeMessages(1);
                    showSecurityAlarm();
                    onRefresh();
                    break;
                case 2:
                    // When not connected, this pass only reconnects and does not load the list.
                    if(SocketServer.isConnectRemoteServer()){
                        LogUtil.v("jpush1","alarmRecorderActivity RemoteServer connect");
                        onRefresh();
                    }else{
                        SocketServer.disConnectRemoteServer();
                        SocketServer.ConnectRemoteServer();
                    }
                    break;
            }
        }


    };

    /**
     * Reads the alarm_time and alarm_type extras from the current intent, which onNewIntent keeps
     * up to date. It updates an open alarm popup, or builds one centred over the title at 90% of
     * the screen width. It does nothing while the disarm popup is open.
     */
    public void showSecurityAlarm(){
        LogUtil.v("jpush1","alarmRecorderActivity showSecurityAlarm");
        Intent intent = getIntent();
        if (intent != null) {
            try{
                String alarmTime = intent.getStringExtra("alarm_time");
                LogUtil.v("jpush1","alarmRecorderActivity alarm_time=>"+alarmTime);
                if (alarmTime != null) {

                    // A time shorter than ten characters throws here and is caught below, so no
                    // popup appears.
                    String time = alarmTime.substring(0, 10) + "\n" + alarmTime.substring(10);

                    if (popSecurityAlarm!=null&&popSecurityAlarm.isShowing()) {
                        popName.setText(intent.getStringExtra("alarm_type"));
                        popTime.setText(time);
                        return;
                    }else {
                        if(myPopupWindow!=null&&myPopupWindow.isShowing()){
                            return;
                        }
                    }

                    LogUtil.v("jpush1","alarmRecorderActivity showAlarmDialog");
                    View alarmView = getLayoutInflater().inflate(R.layout.safegard_popwindow_security_alarm_window, null);
                    View btn_withdraw_security = alarmView.findViewById(R.id.btn_withdraw_security);
                    popName = (TextView) alarmView.findViewById(R.id.tv_title);
                    popTime = (TextView) alarmView.findViewById(R.id.tv_time);

                    popName.setText(intent.getStringExtra("alarm_type"));
                    popTime.setText(time);

                    // For example, a 1080 px wide display gives a 972 px popup.
                    int width = context.getWindowManager().getDefaultDisplay().getWidth();
                    popSecurityAlarm = new PopupWindow(alarmView,(int) (width * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    // Setting a background drawable is what lets the PopupWindow close on a touch
                    // outside it.
                    popSecurityAlarm.setOutsideTouchable(true);
                    popSecurityAlarm.setBackgroundDrawable(new BitmapDrawable());
                    popSecurityAlarm.showAtLocation(textViewTitle, Gravity.CENTER,0,0);

                    btn_withdraw_security.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Nulling the field makes later checks treat the alarm popup as gone
                            // before the disarm popup opens.
                            popSecurityAlarm.dismiss();
                            popSecurityAlarm=null;
                            initMyPopupWindow();//弹出手势密码撤防框
                        }
                    });
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds the disarm popup around a gesture pad whose finished pattern is sent as the disarm
     * password.
     */
    public void initMyPopupWindow() {
        View view = getLayoutInflater().inflate(R.layout.dialog_alarm_cancel_lock, null);
        int width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.9);
        tvPwdInfo = (TextView) view.findViewById(R.id.tv_alarm_updata_pwd);


        GestureLockView mGestureLockView = (GestureLockView) view.findViewById(R.id.gv_alarm_update_lock);
        mGestureLockView.setIsSetting(false,true);

        mGestureLockView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void OnGestureFinish(boolean success) {

            }

            @Override
            public void OnSettingFinish(String result) {
                // Clears the previous error on each attempt. A pattern result shorter than 3
                // characters only shows a toast and sends nothing.
                tvPwdInfo.setText("");
                if (result.length() < 3) {
                    ToastUtil.show(context, R.string.password_short);
                } else {
                    // Asks the server to switch to the rmSecurity mode, using the drawn pattern as
                    // the password.
                    senddata("modify", result, SecurityModeEnum.rmSecurity.getValue());
                }
            }
        });

        myPopupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        myPopupWindow.setOutsideTouchable(true);
        myPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // A freshly built window is not showing yet, so the else branch runs and shows it.
        if (myPopupWindow.isShowing()) {
            myPopupWindow.dismiss();
            myPopupWindow = null;
        } else {
            myPopupWindow.showAtLocation(textViewTitle, Gravity.CENTER,0,0);
        }
    }

    /**
     * Sends a security_mode_change request and handles the reply. Success replies are handled on
     * the UI thread and can close the disarm popup. Error replies show the password error text.
     */
    private void senddata(final String command, final String password, final String securityMode) {

        XhcGetDataBackListener listener = new XhcGetDataBackListener() {
            @Override
            public void IDataBackSuccess(final String msgtype, final String command, final String back) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.v("jpush1","alarmRecorderActivity IDataBackSuccess success msgtype = "+msgtype +";command = "+command);
                        // Only replies to a security_mode_change "modify" request are handled.
                        if ("security_mode_change".equals(msgtype) && "modify".equals(command)) {
                            // Keeps the requested mode when the reply has no readable
                            // security_mode.
                            String mode = securityMode;
                            try {
                                org.json.JSONObject obj = new org.json.JSONObject(back);
                                mode = obj.getString("security_mode");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            LogUtil.v("jpush1","alarmRecorderActivity chefang success security_mode = "+mode);
                            // In the rmSecurity mode the popup closes only if result is "success"
                            // or cannot be read. Any other result shows the error and keeps the
                            // popup open.
                            if (mode.equals(SecurityModeEnum.rmSecurity.getValue())) {
                                try {
                                    org.json.JSONObject js = new org.json.JSONObject(back);
                                    String result = js.getString("result");
                                    if (result.equals("success")) {
                                    } else {
                                        tvPwdInfo.setText(R.string.pwd_error);
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (myPopupWindow != null) {
                                    myPopupWindow.dismiss();
                                    myPopupWindow = null;
                                }
                            }
                    }}
                });
            }

            @Override
            public void IDataBackError(String arg0, String ret) {
                try {
                    LogUtil.v("jpush1","alarmRecorderActivity chefang fail");
                    org.json.JSONObject object = new org.json.JSONObject(ret);
                    if ("security_mode_change".equals(object.getString("msg_type"))
                            && "modify".equals(object.getString("command"))
                            && "password_error".equals(object.getString("result"))) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (myPopupWindow != null) {
                                    tvPwdInfo.setText(R.string.pwd_error);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Request fields sent to the device. The password is added only for the "modify" command.
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("msg_type", "security_mode_change");
        data.put("command", command);
        data.put("from_account", XHCApplication.FROM_ACCOUNT);
        data.put("from_role", "phone");
        data.put("security_mode", securityMode);
        if (command.equals("modify")) {
            // The pattern is sent as its MD5 hash.
            data.put("password", MD5.Md5(password));
        }
        // 日志中不输出密码
        HashMap<String, Object> logData = new HashMap<String, Object>(data);
        // Removing the key from the copy leaves the password in data, which is the map that is
        // sent.
        logData.remove("password");
        LogUtil.v("jpush1","alarmRecorderActivity chefang map = "+logData.toString());
        // The listener above receives the reply to this message.
        XhcSendData.sendMessage(data, listener);
    }


    /**
     * For example, 90 dp on a display with density 3.0 gives 270 px.
     */
    private int dp2px(int i) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in registerListeners, which runs from onCreate.
        unregisterReceiver(sdkConnectBroadcast);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // onNewIntent runs before the next onResume, so setting the flag and the intent here makes
        // that resume handle the new alarm extras.
        isAlarmFromPush=true;
        super.onNewIntent(intent);
        setIntent(intent);
        LogUtil.v("jpush1","alarmRecorderActivity onNewIntent");
    }
}
