/*
 * Screen for registering a new account or resetting a password, chosen by the boolean intent extra
 * "findpassword". The send-code button checks the network and may open the remote socket
 * connection first, then sendyanzheng sends command 1024 for the phone or email typed in. When the
 * server accepts, the send time is saved to shared preferences and mHandler with runnable runs a
 * 180-second countdown on the button, sharing remindTime and counts. Submit validates the fields
 * and sends command 1028 (reset) or 1025 (register). A successful registration returns the name
 * and password to the caller. onDestroy clears every pending handler message and post.
 */
package com.syrora.jiatianxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.XHCAppConfig;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RemoteControlUtils;
import com.syrora.jiatianxia.utils.DBManager;
import com.syrora.jiatianxia.utils.DataBaseHelper;
import com.syrora.jiatianxia.utils.NetStateCheck;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import java.util.HashMap;

import xhc.smarthome.opensdk.service.SocketServer;

public class RegisterActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Each field is bound by ViewInject, and click="onClick" sends taps to onClick; the switch
     * there only handles the back tab, send-code, save and show-password ids, so taps on the other
     * bound views do nothing.
     */
    @ViewInject(click = "onClick",id=R.id.lv_left_tab)
    View lv_return;
    @ViewInject(id = R.id.tv_title)
    TextView textViewTitle;
    @ViewInject(click = "onClick", id = R.id.btn_send_auth_code)
    Button btnSendAuthCode;
    @ViewInject(click = "onClick", id = R.id.btn_top_save)
    Button btnSave;
    @ViewInject(click = "onClick", id = R.id.etv_user_name)
    EditText etvUsername;
    @ViewInject(click = "onClick", id = R.id.etv_password)
    EditText etvPassword;
    @ViewInject(click = "onClick", id = R.id.etv_input_auth_code)
    EditText etvAuthcode;
    @ViewInject(click = "onClick", id = R.id.iv_show_pw)
    ImageView ivShowPW;
    @ViewInject(id = R.id.tv_resgist_pw)
    TextView tvResgistPw;



    @ViewInject(click = "onClick", id = R.id.etv_password_sure)
    EditText etvPwsure;
    @ViewInject(click = "onClick", id = R.id.ly_register_pw_sure)
    PercentLinearLayout ly_register_pw_sure;
    /**
     * True while etvPassword shows plain text; only that field is toggled, never the confirmation
     * field.
     */
    private boolean is_visible = false;

    @ViewInject(click = "onClick", id = R.id.ly_register_pw)
    PercentLinearLayout lyRegisterPW;



    /**
     * Set true once the server accepts a code request.
     */
    private boolean is_send_authcode = false;
    /**
     * Also stored under "authcode"/"rcv_time"; 0 means no countdown is pending.
     */
    private long remindTime; // 最后发送验证码的时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();

    }

    @Override
    protected void initViews() {
        // Read before any click can happen, because onClick and sendyanzheng both branch on it; a
        // missing extra defaults to false, meaning registration mode.
        is_findPw = getIntent().getBooleanExtra("findpassword",false);
        if (!is_findPw){
            textViewTitle.setText(getString(R.string.register));
            // Only reset mode compares the confirmation field, so it is hidden when registering.
            ly_register_pw_sure.setVisibility(View.GONE);
        }else {
            textViewTitle.setText(getString(R.string.retrieve_password));
            tvResgistPw.setText(getString(R.string.new_password));
            etvUsername.setHint(getString(R.string.input_retrieve_account));
            ly_register_pw_sure.setVisibility(View.VISIBLE);
        }
        btnSave.setText(getString(R.string.submit));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every queued message and every posted runnable, so the repeating
        // countdown stops and cannot touch the button after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void registerListeners() {


    }

    @Override
    public void onClick(View v) {
        // Read on every click; they are final because the server callbacks below capture them.
        final String username = etvUsername.getText().toString();
        final String passwd = etvPassword.getText().toString();
        final String authCode = etvAuthcode.getText().toString();
        switch (v.getId()) {

            case R.id.btn_send_auth_code:
                if (!NetStateCheck.getInstance().isConnectingToInternet()) {
                    ToastUtil.show(context, context.getString(R.string.str_toast12));
                    return;
                }
                // The password row is shown as soon as a code is requested, even before the server
                // answers.
                lyRegisterPW.setVisibility(View.VISIBLE);
                // When the SDK state is 0 and the socket is not connected, the code request is
                // delayed: the connection is opened, a progress dialog is shown, and message 3
                // calls sendyanzheng 2000 ms later; otherwise the request goes out at once.
                if (GlobalConstant.SDK_REMOTE_CONNECT_STATE==0&& !SocketServer.isConnectRemoteServer()){
                    SocketServer.ConnectRemoteServer();
                    showProgressDialog(null,2000,true);
                    Log.d("string", "SocketServer.ConnectRemoteServer()-----");
                    mHandler.sendEmptyMessageDelayed(3,2000);
                }else {
                    sendyanzheng();
                }


                break;

            case R.id.btn_top_save:
                // The code is checked first so an empty code gets its own prompt; the combined
                // check below then catches an empty name or password.
                if (StringUtil.isEmpty(authCode)) {
                    ToastUtil.show(context, getString(R.string.input_auto_code));
                    return;
                }
                if (StringUtil.isEmpty(username) || StringUtil.isEmpty(passwd) || StringUtil.isEmpty(authCode)) {
                    ToastUtil.show(context, R.string.tip_same_empty);
                    return;
                }
                // Length must be 6 to 16 inclusive; for example "abc" (3) and a 17-character
                // password are both rejected.
                if (passwd.length() < 6 || passwd.length() > 16) {
                    ToastUtil.show(context, getString(R.string.hint_input_password));
                    return;
                }
                // The name must match the phone or the email rule; the toast wording depends on
                // the mode.
                if (!XHCAppConfig.checkPhone(username) && !XHCAppConfig.isEmail(username)) {
                    if (! is_findPw) {
                        ToastUtil.show(context, getString(R.string.input_phone_or_email));
                    } else {
                        ToastUtil.show(context, getString(R.string.tip_register_username_error));
                    }
                    return;
                }
                // The value 3 goes out as "type" for a reset and as "regtype" for a registration,
                // the same regtype that sendyanzheng sends.
                Integer regType = Integer.valueOf(3);
                final HashMap<String, Object> map = new HashMap<String, Object>();
                if (is_findPw){
                    // Exact string match with the confirmation field; any difference stops the
                    // reset before a request is sent.
                    if (!etvPwsure.getText().toString().equals(passwd)){
                        ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast7));
                        return;
                    }
                    map.put("cmd", 1028);
                    map.put("username", username);
                    map.put("passwd", passwd);
                    map.put("type", regType);
                    map.put("checkcode", authCode);
                    RemoteControlUtils.getInstance().sendDataToRemoteServer(context, 1028,
                            map,new RecvierCallBack() {
                                @Override
                                public void onSuccess(Object obj) {

                                    ToastUtil.show(context, getString(R.string.tip_password_has_reset));
                                    // After a reset the username is upserted into the local
                                    // database with an empty string and 0; two seconds later
                                    // XHCAppConfig.Logout is called and the screen closes.
                                    DBManager dbc = new DBManager(context, DataBaseHelper.dataBaseName, null, DataBaseHelper.VERSION);
                                    dbc.insertOrUpdate(etvUsername.getText().toString(), "", 0);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            XHCAppConfig.Logout(context, null);
                                            finish();
                                        }
                                    }, 2000);

                                }

                                @Override
                                public void onFailure(String code,Object obj) {
                                    // Only 50, 51 and 52 produce a toast; any other failure code
                                    // is silent.
                                    if (code.equals("50")) {
                                        ToastUtil.show(context, getString(R.string.tip_register_username_exist));
                                    } else if (code.equals("51")) {
                                        ToastUtil.show(context, getString(R.string.tip_auth_code_error));
                                    } else if (code.equals("52")) {
                                        ToastUtil.show(context, getString(R.string.tip_auth_code_time_out));
                                    }
                                }
                            }, true,null, 5 * 1000);

                }else {
                    map.put("cmd", 1025);
                    // The account is keyed as "phone" or "email" depending on which rule the name
                    // matched, with phone checked first.
                    if (XHCAppConfig.checkPhone(username))
                        map.put("phone", username);
                    else if (XHCAppConfig.isEmail(username))
                        map.put("email", username);
                    else
                        return;
                    map.put("passwd", passwd);
                    map.put("regtype", regType);
                    // The key is sent spelled "athurity" with the value 2.
                    map.put("athurity", 2);
                    map.put("checkcode", authCode);
                    RemoteControlUtils.getInstance().sendDataToRemoteServer(context, 1025,
                            map, new RecvierCallBack() {
                                @Override
                                public void onSuccess(Object obj) {

                                    ToastUtil.show(context, getString(R.string.tip_register_success));
                                    // After 1500 ms (500 × 3) the username and password are handed
                                    // back to the caller with RESULT_OK, so the caller receives
                                    // the new credentials.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent i = new Intent();
                                            i.putExtra("registName", username);
                                            i.putExtra("registPassword", passwd);
                                            context.setResult(RESULT_OK, i);
                                            finish();
                                        }
                                    }, 500 * 3);
                                }

                                @Override
                                public void onFailure(String code,Object obj) {
                                    if (code.equals("50")) {
                                        ToastUtil.show(context, getString(R.string.tip_register_username_exist));
                                    } else if (code.equals("51")) {
                                        ToastUtil.show(context, getString(R.string.tip_auth_code_error));
                                    } else if (code.equals("52")) {
                                        ToastUtil.show(context, getString(R.string.tip_auth_code_time_out));
                                    }
                                }
                            }, true,null, 5 * 1000);
                }



                break;

            case R.id.iv_show_pw:
                // Swaps between plain and masked display and flips is_visible to match.
                if (!is_visible) {
                    etvPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    is_visible = true;
                } else {
                    etvPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    is_visible = false;
                }
                break;

            case R.id.lv_left_tab:
                finish();
                break;
        }
    }

    /**
     * A shared map reused by every send; sendyanzheng clears it first so a "phone" key from an
     * earlier request cannot sit beside a new "email" key.
     */
    HashMap<String, Object> sendMap = new HashMap<String, Object>();
    private boolean is_findPw;

    /**
     * Validates the typed name, then asks the server (command 1024) to send a verification code to
     * it.
     */
    private void sendyanzheng() {

        final String username = etvUsername.getText().toString();
        if (StringUtil.isEmpty(username)) {
            ToastUtil.show(context, getString(R.string.input_username));
            return;
        }
        boolean checkPhone = XHCAppConfig.checkPhone(username);
        boolean isEmail = XHCAppConfig.isEmail(username);
        // The name passes if either the email rule or the phone rule accepts it.
        if (!isEmail) {
            if (!checkPhone) {
                ToastUtil.show(context,getString(R.string.tip_register_username_error));
                return;
            }
        }

        sendMap.clear();
        sendMap.put("cmd", 1024);
        // If both rules accept the name, only "phone" is sent.
        if (checkPhone) {
            sendMap.put("phone", username);
        } else if (isEmail) {
            sendMap.put("email", username);
        }

        // type 0 requests a registration code and 1 a password-reset code.
        if (! is_findPw) {
            sendMap.put("type", 0);
        }else {
            sendMap.put("type", 1);
        }
        sendMap.put("regtype", 3);
        RemoteControlUtils.getInstance().sendDataToRemoteServer(context, 1024,
                sendMap,
                new RecvierCallBack() {

                    @Override
                    public void onSuccess(Object obj) {
                        // Saving the time before sending message 1 matters, because case 1 reads
                        // the saved time back to decide whether to start the countdown.
                        lyRegisterPW.setVisibility(View.VISIBLE);
                        is_send_authcode = true;
                        remindTime = System.currentTimeMillis();
                        putInSharedPreferences("authcode", "rcv_time", remindTime);
                        mHandler.sendEmptyMessage(1);
                        ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast6));
                    }

                    @Override
                    public void onFailure(String code,Object obj) {
                        // A "-1" failure is only logged; "53" is handled only for code requests,
                        // not on submit.
                        if (code.equals("-1")) {
                            Log.d("AuthCode", "返回超时");
                        } else if (code.equals("50")) {
                            ToastUtil.show(context, getString(R.string.tip_register_username_exist));
                        } else if (code.equals("51")) {
                            ToastUtil.show(context, getString(R.string.tip_auth_code_error));
                        } else if (code.equals("52")) {
                            ToastUtil.show(context, getString(R.string.tip_auth_code_time_out));
                        } else if (code.equals("53")) {
                            ToastUtil.show(context, getString(R.string.tip_account_no_exist));
                        }
                    }
                }, true, null, 5 * 1000);

    }
    // 0: start countdown now, 1: resume countdown from saved time, 2: countdown finished, 3: retry sending after connecting
    private Handler mHandler = new Handler() {
        // Runs on the thread that created mHandler and drives the countdown button state shared
        // with runnable.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:
                    // With no saved time, 0 is stored; then now − 0 is far beyond 180000 ms, so no
                    // countdown starts. Right after a successful send the difference is near 0, so
                    // the button is disabled and runnable starts at once.
                    if (getFromSharedPreferences("authcode", "rcv_time")==null) {
                        remindTime = 0L;
                        putInSharedPreferences("authcode", "rcv_time", remindTime);
                    }else
                        remindTime = (Long)getFromSharedPreferences("authcode", "rcv_time");
                    if (System.currentTimeMillis() - remindTime <= 3 * 60 * 1000) {
                        btnSendAuthCode.setEnabled(false);
                        mHandler.postDelayed(runnable, 0);
                    }
                    break;

                case 2:
                    // Clears the saved time, re-enables the button with its normal label and
                    // cancels the pending runnable so ticking stops.
                    remindTime = 0;
                    putInSharedPreferences("authcode", "rcv_time", remindTime);
                    btnSendAuthCode.setEnabled(true);
                    btnSendAuthCode.setText(getString(R.string.get_auto_code));
                    mHandler.removeCallbacks(runnable);
                    break;
                // Sent 2000 ms after the socket connection was opened; it hides the progress
                // dialog and then requests the code.
                case 3:
                    Log.d("string", "handler--------send------");
                    stopProgressDialog();
                    sendyanzheng();
                    break;


                // Starts a countdown stamped with the current time without waiting for a server
                // reply.
                case 0:
                    remindTime = System.currentTimeMillis();
                    putInSharedPreferences("authcode", "rcv_time", remindTime);
                    btnSendAuthCode.setEnabled(false);
                    mHandler.postDelayed(runnable, 0);

                    break;

            }
        };
    };
    /**
     * Seconds left on the button, matching the 3-minute window checked against remindTime.
     */
    int counts = 180;
    Runnable runnable = new Runnable() {
        public void run() {
            long nowTime = System.currentTimeMillis();
            // Inside the window the count is rebuilt from elapsed time, so it stays right after
            // delays; for example 30500 ms elapsed gives 180 − 30 = 150, shown as 149 after the
            // decrement. Past the window it only decrements.
            if (nowTime - remindTime <= 3 * 60 * 1000) {
                counts = 180 - (int) ((nowTime - remindTime) / 1000);
            }
            counts--;
            String send_text = getString(R.string.again_acquire) + "\n" + counts
                    + getString(R.string.seconds_later);
            btnSendAuthCode.setText(send_text);
            // The next tick is posted before the end check; message 2 is handled before that 1000
            // ms post fires, and its removeCallbacks cancels it. For example, at 179000 ms elapsed
            // counts becomes 1, then 0, which shows 0 and sends 2.
            mHandler.postDelayed(this, 1000);
            if (counts <= 0) {
                mHandler.sendEmptyMessage(2);
            }
        }
    };
}
