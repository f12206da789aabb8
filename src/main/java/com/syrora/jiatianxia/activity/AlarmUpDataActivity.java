/*
 * Alarm screen that lists the sensors currently raising an alarm, plays each distinct alarm sound
 * from the app's raw resources in rotation, and closes once the alarm is disarmed. The first alarm
 * arrives as a serialized entity in the launching intent. Later alarms arrive as JSON in
 * ALARM_UPDATA broadcasts, which rebuild listdata for the adapter and add new sounds to listSound.
 * listSound, soundIndex and mPlayer are shared by the broadcast handler, startPlayer and the
 * completion listener, and a handler message restarts a timer that stops playback after
 * alarmDuration seconds. Disarming goes through a gesture popup whose pattern is sent, hashed, as
 * a security_mode_change modify request. A success reply or a NATIVE_SECURITY_DISARM broadcast
 * stops the sound and finishes the activity.
 */
package com.syrora.jiatianxia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.SecurityModeEnum;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.AlarmDeviceInfoEntity;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.MD5;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.gesturelockview.GestureLockView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xhc.smarthome.opensdk.communication.XhcSendData;
import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;

public class AlarmUpDataActivity  extends BaseActivity{

    private PopupWindow myPopupWindow;
    private TextView tvPwdInfo;
    private Button btnAlarmAancel;
    private ListView listView_updata;
    /**
     * Rows shown by the adapter; each sensor_alarm broadcast clears and refills it, keeping one
     * entry per sensor_name.
     */
    private ArrayList<AlarmDeviceInfoEntity> listdata;
    private AlarmDeviceInfoEntity entity;
    private ImageView ivBack;
    private CommonAdapter<AlarmDeviceInfoEntity> adapter;
    /**
     * Current player, or null when nothing is playing; startPlayer replaces it, while
     * stopPlayingVoiceTips and the error listener release it and set it to null.
     */
    private MediaPlayer mPlayer;

    /**
     * resId1 keeps the last raw id looked up by getRawId. alarmDuration is the auto-stop delay in
     * seconds, read from the launching intent and refreshed by every broadcast, defaulting to 300
     * when the extra is absent.
     */
    private int resId1,alarmDuration;

    /**
     * Handles both registered actions; the duration extra is read before the action test, so a
     * disarm broadcast carrying alarm_duration also updates it.
     */
    private BroadcastReceiver mybroadcastReceive = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action_name = intent.getAction();
            Log.e("smarthome","alarmupdataactivity receiver action = " + action_name );
            final String data = intent.getStringExtra("data");
            alarmDuration =  intent.getIntExtra("alarm_duration",300);
            if (action_name.equals(GlobalConstant.ALARM_UPDATA)) {

//                跟新界面

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject;

                        try {
                            jsonObject = new JSONObject(data);
                            // Only sensor_alarm messages update the screen; any other msg_type is
                            // ignored.
                            if (!"sensor_alarm".equals(jsonObject.getString("msg_type"))) {
                                return;
                            }
                            // Any absent key or wrong type from here on throws JSONException,
                            // caught at the end, which skips the adapter refresh.
                            JSONArray sensorArray = jsonObject.getJSONArray("sensors");

                            // An empty sensors array leaves the current list and sounds untouched.
                            if (sensorArray.length()>0) {
                                if (null == listdata) {
                                    listdata = new ArrayList<>();
                                }
                                // The list is rebuilt from this message alone, so sensors not
                                // named in the latest message drop off the screen.
                                listdata.clear();
                                for (int i = 0; i < sensorArray.length(); i++) {
                                    AlarmDeviceInfoEntity entity = new AlarmDeviceInfoEntity();
                                    JSONObject sensor = (JSONObject) sensorArray.get(i);
                                    entity.setSensor_name(sensor.getString("sensor_name"));
                                    entity.setRiu_name(sensor.getString("riu_name"));
                                    entity.setSensor_addr(sensor.getString("sensor_addr"));
                                    entity.setAlarm_type(sensor.getString("alarm_type"));
                                    entity.setAlarm_delay(sensor.getInt("alarm_delay"));
                                    entity.setAlarm_sound(sensor.getString("alarm_sound"));

                                    // Only logs the sound name; playback is driven by listSound
                                    // below.
                                    if (!TextUtils.isEmpty(sensor.getString("alarm_sound")) && !"null".equalsIgnoreCase(sensor.getString("alarm_sound"))) {
                                        Log.e("alarm_sound","alarm_sound = " + sensor.getString("alarm_sound"));
                                    }

                                    // Keeps the first entry per sensor_name, so sensors A, B, A
                                    // give the list A, B. The empty-list case is handled
                                    // separately below because this check only runs on a non-empty
                                    // list.
                                    boolean isExist = false;
                                    if (listdata.size() > 0){
                                        for (int j = 0; j < listdata.size(); j++) {
                                            if (sensor.getString("sensor_name").equals(listdata.get(j).getSensor_name())) {
                                                isExist = true;
                                            }
                                        }
                                        if (!isExist) {
                                            listdata.add(entity);
                                        }
                                    }

                                    if (listdata.size() == 0) {
                                        listdata.add(entity);
                                    }

                                    // listSound is not cleared per message, so it collects every
                                    // distinct alarm_sound seen since playback last stopped. A new
                                    // sound joins the rotation and restarts the stop timer.
                                    boolean isExist_alarmSound = false;
                                    if (listSound.size() > 0){
                                        for (int j = 0; j < listSound.size(); j++) {
                                            if (sensor.getString("alarm_sound").equals(listSound.get(j))){
                                                isExist_alarmSound = true;
                                                break;
                                            }
                                        }
                                        if (!isExist_alarmSound){
                                            listSound.add(entity.getAlarm_sound());
                                            mHandler.sendEmptyMessage(8193);//刷新延时关闭的时间
                                        }
                                    }

                                    // An empty listSound means nothing is queued, as after
                                    // stopPlayingVoiceTips has emptied it, so this sound begins a
                                    // new playback and arms the stop timer.
                                    if (listSound.size() == 0){
                                        Log.e("smarthome","listSound.size() =" + listSound.size());
                                        listSound.add(sensor.getString("alarm_sound"));
                                        stopPlayingVoiceTips();
                                        startPlayer(getRawId(listSound.get(0)));
                                        mHandler.sendEmptyMessage(8193);
                                    }

                                }
                                adapter.setmDatas(listdata);
                                adapter.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }else if (action_name.equals(GlobalConstant.NATIVE_SECURITY_DISARM)) {

                if (myPopupWindow != null){
                    myPopupWindow.dismiss();
                    myPopupWindow = null;
                }
                stopPlayingVoiceTips();
                finish();
            }
        }
    };

    /**
     * Distinct alarm sound names in the order first seen; the completion listener cycles through
     * them and stopPlayingVoiceTips empties it.
     */
    private List<String> listSound = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarmupdata);
        initView();
        registerListeners();
        Log.e("AlarmUpDataActivity","AlarmUpDataActivity启动了");
        Intent intent = getIntent();
        entity = new AlarmDeviceInfoEntity();
        // The launching intent must carry the alarm_updata bundle; its sensor_alarm_updata value
        // seeds the list only when it is an AlarmDeviceInfoEntity.
        Bundle bundle = intent.getBundleExtra("alarm_updata");
        alarmDuration = intent.getIntExtra("alarm_duration",300);
        listdata = new ArrayList<>();
        Serializable data = bundle.getSerializable("sensor_alarm_updata");

        if (data != null) {
            if (data instanceof AlarmDeviceInfoEntity) {
                if (listdata.size()>0) {
                    listdata.clear();
                }
                entity = (AlarmDeviceInfoEntity) data;
                listdata.add(entity);

                // The sound list starts with this entity's alarm_sound, so the first player and
                // the completion listener agree on index 0.
                if (listSound!= null){
                    listSound.clear();
                }
                listSound.add(entity.getAlarm_sound());

                startPlayer(getRawId(listSound.get(0)));

                // Arms the auto-stop timer for the first alarm.
                mHandler.sendEmptyMessage(8193);

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                Log.e("listdata size", "" + listdata.size());
            }
        }

        // The adapter is built after listdata is filled, so the intent's entity shows as the first
        // row.
        adapter = new CommonAdapter<AlarmDeviceInfoEntity>(context,listdata,R.layout.item_alarm_update_listview) {
            @Override
            public void convert(ViewHolder viewHolder, AlarmDeviceInfoEntity item, int position) {

                TextView tvNum = viewHolder.getView(R.id.tv_alarmupdata_num);
                TextView tvSensorName = viewHolder.getView(R.id.tv_alarmupdata_sensorname);
                TextView tvAlarmType = viewHolder.getView(R.id.tv_alarmupdata_soundtype);
                TextView tvRiuName = viewHolder.getView(R.id.tv_alarmupdata_riutype);

                // Rows are numbered from 1: position 0 shows "1".
                tvNum.setText(""+(position+1));
                tvSensorName.setText(item.getSensor_name());
                tvAlarmType.setText(item.getAlarm_type());
                tvRiuName.setText(item.getRiu_name());

            }
        };
        listView_updata.setAdapter(adapter);
        // The receiver is registered only after the adapter exists, because ALARM_UPDATA handling
        // calls adapter methods; onDestroy unregisters it.
        registerBraodCast();
    }

    /**
     * Message 8193 restarts the auto-stop timer; it is sent whenever a first or new alarm sound is
     * queued.
     */
    Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 8193){
                // Removing the pending stop first keeps at most one stop queued, so each new sound
                // pushes the deadline out; with alarmDuration 300 the stop runs 300000 ms after
                // the latest restart.
                mHandler.removeCallbacks(runnable);
                mHandler.postDelayed(runnable,alarmDuration * 1000);
            }
        }

    };

    /**
     * When the timer expires, the player is stopped and released and listSound emptied; the sensor
     * list stays on screen.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            stopPlayingVoiceTips();
        }
    };


    /**
     * Left empty; initView does the view lookups and is called directly from onCreate before
     * registerListeners.
     */
    @Override
    protected void initViews() {

    }

    private void initView() {

        ivBack = (ImageView) findViewById(R.id.iv_updata_back);
        btnAlarmAancel = (Button) findViewById(R.id.btn_alarm_cancel);
        listView_updata = (ListView) findViewById(R.id.lv_alarm_updata);
    }

    @Override
    protected void registerListeners() {


        listView_updata.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // The on-screen back icon just finishes the activity, and onDestroy then stops the sound;
        // the hardware back key is consumed in dispatchKeyEvent.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Cancelling the alarm requires passing the gesture check in the popup.
        btnAlarmAancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initMyPopupWindow();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown cancels the pending auto-stop before releasing the player, then unregisters the
        // receiver registered in onCreate.
        mHandler.removeCallbacks(runnable);
        stopPlayingVoiceTips();
        listdata.clear();
        unregisterReceiver(mybroadcastReceive);
    }

    private void registerBraodCast(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(GlobalConstant.NATIVE_SECURITY_DISARM);
        filter.addAction(GlobalConstant.ALARM_UPDATA);
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so it is not exposed
        // to other apps; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mybroadcastReceive, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mybroadcastReceive,filter);
        }
    }
    /**
     * 手势解锁弹窗
     */
    public void initMyPopupWindow(){

        View mView = getLayoutInflater().inflate(R.layout.dialog_alarm_cancel_lock,
                null);
        getWindowManager().getDefaultDisplay().getWidth();
        getWindowManager().getDefaultDisplay().getHeight();

        tvPwdInfo =(TextView) mView.findViewById(R.id.tv_alarm_updata_pwd);

        GestureLockView mLockView = (GestureLockView) mView.findViewById(R.id.gv_alarm_update_lock);
        mLockView.setIsSetting(false,true);

        mLockView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void OnGestureFinish(boolean success) {

            }

            @Override
            public void OnSettingFinish(String passWord) {
                // The drawn pattern arrives as a string; patterns shorter than 3 characters are
                // rejected with a toast, and others are sent as a modify request asking for
                // rmSecurity mode.
                tvPwdInfo.setText("");
                if (passWord.length() < 3) {
                    ToastUtil.show(context, R.string.password_short);
                    return;
                } else {
                    senddata("modify", passWord, SecurityModeEnum.rmSecurity.getValue());
                }
            }
        });

        // The popup is as wide as the list, wraps its content height and takes focus; it is shown
        // centred over the list.
        myPopupWindow = new PopupWindow(mView, listView_updata.getWidth(),LayoutParams.WRAP_CONTENT, true);
        myPopupWindow.setOutsideTouchable(true);
        myPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        if (myPopupWindow.isShowing()) {
            myPopupWindow.dismiss();
            myPopupWindow = null;
        } else {
            myPopupWindow.showAtLocation(listView_updata, Gravity.CENTER,
                    0, 0);
        }
    }

    /**
     *
     * @param commandString 发送的命令字
     * @param password 手势密码
     * @param security_mode 模式
     */
    private void senddata(String commandString,String password,String security_mode){

        // Captured for the callbacks, which fall back to it when the reply's security_mode cannot
        // be read.
        final String securityMode = security_mode;
        XhcGetDataBackListener xhcGetDataBackListener = new XhcGetDataBackListener() {

            @Override
            public void IDataBackSuccess(final String msgtype, final String command, final String data) {

                LogUtil.v("smarthome", "chefang success data = " + data);
                // The reply is handled on the UI thread because it may update tvPwdInfo, dismiss
                // the popup and finish the activity.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if ("security_mode_change".equals(msgtype)) {
                            if ("modify".equals(command)) {
                                // Defaults to the requested mode; a reply that parses overrides it
                                // with its own security_mode.
                                String commandmode = securityMode;

                                try {
                                    JSONObject json = new JSONObject(data);
                                    commandmode =  json.getString("security_mode");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Only a reply for rmSecurity can close the screen; a result other
                                // than success shows the password error and leaves the popup open
                                // for another try.
                                if (commandmode.equals(SecurityModeEnum.rmSecurity.getValue()) ) {
                                    try {
                                        JSONObject json = new JSONObject(data);
                                        if (!json.getString("result").equals("success")) {
                                            tvPwdInfo.setText(R.string.pwd_error);
                                            return;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (myPopupWindow != null && myPopupWindow.isShowing()) {
                                        myPopupWindow.dismiss();
                                        myPopupWindow = null;
                                    }
                                    stopPlayingVoiceTips();
                                    finish();
                                }
                            }
                        }
                    }
                });
            }
            @Override
            public void IDataBackError(String msgtype, String data) {

                // Error data is parsed as JSON; only a password_error result for a modify request
                // is shown, and only while the popup exists, since tvPwdInfo belongs to the
                // popup's view.
                try {
                    JSONObject json = new JSONObject(data);
                    if ("security_mode_change".equals(json.getString("msg_type")) && "modify".equals(json.getString("command"))) {
                        if ("password_error".equals(json.getString("result"))) {
                            context.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    if (myPopupWindow != null) {
                                        tvPwdInfo.setText(R.string.pwd_error);
                                    }
                                }
                            });

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // Request fields: message type, command, sender account and role, and target mode.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("msg_type", "security_mode_change");
        map.put("command", commandString);
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("from_role", "phone");
        map.put("security_mode", securityMode);

        // modify 命令附带密码校验
        if (commandString.equals("modify")) {
            // The gesture string goes into the request only as its MD5 hash.
            map.put("password", MD5.Md5(password));
        }
        LogUtil.v("jpush1", "chefang  command = " + commandString + ", security_mode = " + securityMode);
        XhcSendData.sendMessage(map, xhcGetDataBackListener);
    }
    /**
     * Does nothing when no player exists; otherwise it pauses a playing clip, releases the player
     * and empties listSound, so the next sensor_alarm broadcast starts playback afresh.
     */
    public void stopPlayingVoiceTips() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
            mPlayer.release();
            listSound.clear();
            mPlayer = null;
        }
    }

    /**
     * Looks up a raw resource named "xhc" plus the sound name, so sound "2" resolves "xhc2";
     * getIdentifier returns 0 when no such resource exists.
     */
    private int getRawId(String value) {
        Log.e("resId1","name=" + value);
        resId1 = getResources().getIdentifier("xhc" + value, "raw",
                context.getPackageName());
        Log.e("resId1","resId1=" + resId1);
        return resId1;
    }
    int soundIndex = 0;

    /**
     * Creates a fresh player for a raw resource and starts it; callers release any earlier player
     * first (the completion listener releases its clip before calling here), and setup exceptions
     * are only printed.
     */
    private void startPlayer(int resId) {

        // soundIndex counts players started and is read by the completion listener as the index of the
        // next sound in listSound.
        soundIndex ++;
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(listener);
        mPlayer.setOnErrorListener(errorListener);

        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/"
                + resId);
        try {
            mPlayer.setDataSource(AlarmUpDataActivity.this, uri);
            // prepare is synchronous, so start can follow at once.
            mPlayer.prepare();
            mPlayer.start();
            Log.e("mPlayer.start()", "开始播放");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chains playback: each finished clip is released and the next sound started, rotating through
     * listSound. Trace with sounds a and b: after a, soundIndex is 1 and b plays (soundIndex
     * becomes 2); after b, 2 wraps to 0, a plays and soundIndex becomes 1, and so on.
     */
    private MediaPlayer.OnCompletionListener listener =  new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer arg0) {

            if (listSound.size() > 1){

                if (soundIndex >= listSound.size()){
                    soundIndex = 0;
                }

                if (soundIndex < listSound.size()){
                    arg0.stop();
                    arg0.release();
                    startPlayer(getRawId(listSound.get(soundIndex)));
                }
            } else if (listSound.size() == 1){
                // A single sound loops; soundIndex is reset here so startPlayer leaves it at 1.
                soundIndex = 0;
                arg0.stop();
                arg0.release();
                startPlayer(getRawId(listSound.get(0)));
            }else {

                // With no sounds queued the clip is released and no new player starts.
                arg0.stop();
                arg0.release();
            }
        }
    };

    /**
     * Releases the failed player and clears mPlayer only if it is the current one. Returning false
     * marks the error as unhandled, which MediaPlayer follows by calling the completion listener.
     */
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener(){

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {

            mp.pause();
            mp.stop();
            mp.release();
            if (mp == mPlayer) {
                mPlayer = null;
            }

            return false;
        }
    };

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes the first back-key press so the hardware back key does not leave the alarm
        // screen; other keys go through the normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            return true;
        }

        return super.dispatchKeyEvent(event);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }
}
