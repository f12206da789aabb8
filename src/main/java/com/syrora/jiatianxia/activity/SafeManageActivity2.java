/*
 * Shows and changes the home security mode (at home, away, sleeping, disarmed) through the
 * XhcSendData message channel. Each time the screen resumes it sends a "query" request, and each
 * mode row or label sends a "modify" request with that mode. Both requests go through senddata,
 * whose callback highlights the active mode's label in red and sets the other three to white. A
 * modify reply also plays the sound for that mode, while a query reply stays silent.
 */
package com.syrora.jiatianxia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.SecurityModeEnum;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.SoundPoolManager;
import com.syrora.jiatianxia.utils.MD5;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import xhc.smarthome.opensdk.communication.XhcSendData;
import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;

public class SafeManageActivity2 extends BaseActivity implements View.OnClickListener {

    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    View lv_return;
    /**
     * These four labels are shown as one group in which only the active mode is red; every branch
     * in the senddata callback recolours all four.
     */
    private TextView tvComeBack;
    private TextView tvLeaving;
    private TextView tvSleeping;
    private TextView tvRemoveWarn;

    @ViewInject(id = R.id.tv_title)
    TextView textViewTitle;
    private PercentLinearLayout rlComeBack;
    private PercentLinearLayout rlLeaving;
    private PercentLinearLayout rlGoBed;
    private PercentLinearLayout rlFactoryMaintenance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safesetting);
        initViews();
        registerListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying on every resume keeps the highlight in step with changes made elsewhere; the
        // mode is empty because a query only reads it.
        senddata("query", "");
    }

    @Override
    protected void initViews() {
        textViewTitle.setText(XHCApplication.getContext().getString(R.string.str_safemanager));
        rlComeBack = (PercentLinearLayout) findViewById(R.id.rl_comeback);
        rlLeaving = (PercentLinearLayout) findViewById(R.id.rl_leaving);
        rlGoBed = (PercentLinearLayout) findViewById(R.id.rl_gobed);
        rlFactoryMaintenance = (PercentLinearLayout) findViewById(R.id.rl_factory_maintenance);
        tvComeBack = (TextView) findViewById(R.id.tv_comeback);
        tvLeaving = (TextView) findViewById(R.id.tv_leaving);
        tvSleeping = (TextView) findViewById(R.id.tv_sleeping);
        tvRemoveWarn = (TextView) findViewById(R.id.tv_remove_warn);
    }

    @Override
    protected void registerListeners() {
        rlComeBack.setOnClickListener(this);
        rlLeaving.setOnClickListener(this);
        rlGoBed.setOnClickListener(this);
        rlFactoryMaintenance.setOnClickListener(this);
        tvComeBack.setOnClickListener(this);
        tvLeaving.setOnClickListener(this);
        tvSleeping.setOnClickListener(this);
        tvRemoveWarn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each mode has a row container and a label, and both send the same modify request, so a
        // tap anywhere on the row works.
        switch (v.getId()) {
            case R.id.tv_comeback:
            case R.id.rl_comeback:
                senddata("modify", SecurityModeEnum.atHome.getValue());//在家
                break;
            case R.id.tv_leaving:
            case R.id.rl_leaving:
                senddata("modify", SecurityModeEnum.outHome.getValue());//离家
                break;
            case R.id.tv_sleeping:
            case R.id.rl_gobed:
                senddata("modify", SecurityModeEnum.sleep.getValue());//就寝
                break;
            case R.id.tv_remove_warn:
            case R.id.rl_factory_maintenance:
                senddata("modify", SecurityModeEnum.rmSecurity.getValue());//取消防护
                break;
            case R.id.lv_left_tab:
                finish();
                break;
        }

    }

    /**
     * Builds a "security_mode_change" message for the given command and mode, sends it, and
     * updates the labels from the reply.
     */
    private void senddata(final String command, final String security_mode) {

        XhcGetDataBackListener listener = new XhcGetDataBackListener() {
            @Override
            public void IDataBackSuccess(final String msgtype, final String command, final String data) {
                // The reply may arrive off the main thread, so all view changes and sounds are
                // posted to the UI thread.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (msgtype.equals(msgtype) && !"null".equalsIgnoreCase(command)
                                && !TextUtils.isEmpty(msgtype)) {

                            // no sound when the mode was only queried
                            boolean firstQuery = false;
                            // For a modify reply the reply data is not parsed; the labels show the
                            // mode that was requested.
                            String security = security_mode;
                            if (command.equals("query")) {
                                // For a query the mode comes from the "security_mode" field of the
                                // JSON reply; if parsing fails, security stays as the empty string
                                // passed by onResume.
                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    security = jsonObject.getString("security_mode");
                                    firstQuery = true;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (security.equals(SecurityModeEnum.atHome.getValue())) {
                                tvComeBack.setTextColor(context.getResources().getColor(R.color.red));
                                tvLeaving.setTextColor(context.getResources().getColor(R.color.white));
                                tvSleeping.setTextColor(context.getResources().getColor(R.color.white));
                                tvRemoveWarn.setTextColor(context.getResources().getColor(R.color.white));

                                // firstQuery is true only after a query reply was parsed, so a
                                // mode sound plays only when the user changed the mode.
                                if (!firstQuery) {
                                    SoundPoolManager.getInstance().playSound(R.raw.zaijia);
                                }
                            } else if (security.equals(SecurityModeEnum.outHome.getValue())) {
                                tvComeBack.setTextColor(context.getResources().getColor(R.color.white));
                                tvLeaving.setTextColor(context.getResources().getColor(R.color.red));
                                tvSleeping.setTextColor(context.getResources().getColor(R.color.white));
                                tvRemoveWarn.setTextColor(context.getResources().getColor(R.color.white));

                                if (!firstQuery) {
                                    SoundPoolManager.getInstance().playSound(R.raw.waichu);
                                }
                            } else if (security.equals(SecurityModeEnum.sleep.getValue())) {
                                tvComeBack.setTextColor(context.getResources().getColor(R.color.white));
                                tvLeaving.setTextColor(context.getResources().getColor(R.color.white));
                                tvSleeping.setTextColor(context.getResources().getColor(R.color.red));
                                tvRemoveWarn.setTextColor(context.getResources().getColor(R.color.white));

                                if (!firstQuery) {
                                    SoundPoolManager.getInstance().playSound(R.raw.jiuqing);
                                }
                            } else if (security.equals(SecurityModeEnum.rmSecurity.getValue())) {
                                tvComeBack.setTextColor(context.getResources().getColor(R.color.white));
                                tvLeaving.setTextColor(context.getResources().getColor(R.color.white));
                                tvSleeping.setTextColor(context.getResources().getColor(R.color.white));
                                tvRemoveWarn.setTextColor(context.getResources().getColor(R.color.red));

                                if (!firstQuery) {
                                    SoundPoolManager.getInstance().playSound(R.raw.chefang);
                                }
                            }

                        } else {
                            // Any other reply shows the message type to the user as a toast.
                            ToastUtil.show(context, msgtype);
                        }

                    }
                });
            }

            @Override
            public void IDataBackError(final String errortype, String errorMsg) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Send failures show the error type in a long toast and leave the labels
                        // unchanged.
                        ToastUtil.showLong(context, errortype);
                    }
                });
            }
        };

        // Every request carries the same keys; a query sends an empty security_mode.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("msg_type", "security_mode_change");
        map.put("command", command);
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("from_role", "phone");
        map.put("security_mode", security_mode);
        // Only a modify request that disarms carries a password, the MD5 hash of a fixed string;
        // every other request sends an empty password.
        if (command.equals("modify") && security_mode.equals(SecurityModeEnum.rmSecurity.getValue())) {
            String password = MD5.Md5("<DISARM_PASSWORD>");
            map.put("password", password);
        } else {
            map.put("password", "");
        }
        // The request is sent without waiting; the labels change only when the listener is called
        // back.
        XhcSendData.sendMessage(map, listener);
    }

}
