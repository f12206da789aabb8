/*
 * Lets the user choose a Wi-Fi network seen by the device passed in the "device" extra, enter its
 * password, and send those settings to that device through NativeCaller. Replies arrive
 * asynchronously through the BridgeService.WifiInterface callbacks. These fill the shared wifiBean
 * and scan lists and post messages to mHandler. mHandler runs the sequence: message 1 refreshes
 * the list dialog, 2 waits 50 s after a set result, 3 reboots the device on success or reports
 * failure, and 4 opens IRAddDeviceActivity 30 s after a reboot. Callbacks carrying a different uid
 * are ignored.
 */
package com.ixmetra;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.ir.smartconnection.IRAddDeviceActivity;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.dialog.DialogImpl;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.ui.CommomDialog;
import com.ixmetra.entity.IxmeTraEntity;
import com.ixmetra.entity.WifiBean;
import com.ixmetra.entity.WifiScanBean;

import java.io.Serializable;
import java.util.ArrayList;

import vstc2.nativecaller.NativeCaller;

public class IxmeTraWifiSettingActivity extends BaseActivity implements View.OnClickListener,
        BridgeService.WifiInterface {

    private IxmeTraEntity ixmeTraDev;

    /**
     * Last paramValue from callBackSetSystemParamsResult. Message 3 treats 1 as success and 0 as
     * failure, and does nothing for any other value.
     */
    private int result = 0;

    private TextView ir_wifi_name;

    private EditText ir_wifi_password;

    private Button ir_next;

    private Button back;

    private String password;

    private String name;

    /**
     * Configuration that setWiFi sends. It is first filled from callBackWifiParams, then its ssid,
     * auth type, channel and dbm0 are overwritten when a list entry is picked.
     */
    private WifiBean wifiBean;

    /**
     * Kept parallel with wifiArray: both are appended together in callBackWifiScanResult, so
     * position i in the list dialog maps to index i here.
     */
    private ArrayList<WifiScanBean> wifiScanBeans = new ArrayList<WifiScanBean>();

    ArrayList<String> wifiArray = new ArrayList<String>();

    CommomDialog listDialog;

    DialogImpl dialog = new DialogImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ir_wifi_setting_ui);
        initViews();
        initData();
        wifiBean = new WifiBean();
        // Registers before the parameter requests so that their replies reach this activity's
        // callbacks.
        BridgeService.setWifiInterface(this);
        // ixmeTraDev must already be set by initData, because these calls read its uid.
        NativeCaller.PPPPGetSystemParams(ixmeTraDev.getUid(), 4);
        NativeCaller.PPPPGetSystemParams(ixmeTraDev.getUid(), 22);
    }

    /**
     * Leaves ixmeTraDev unchanged when there is no intent, no "device" extra, or an extra of
     * another type.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            Serializable obj = intent.getSerializableExtra("device");
            if (obj == null) {
                return;
            }
            if (obj instanceof IxmeTraEntity) {
                ixmeTraDev = (IxmeTraEntity) obj;
            }
        }

    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void initViews() {
        back = (Button) findViewById(R.id.back);
        ir_wifi_password = (EditText) findViewById(R.id.ir_wifi_password);
        ir_wifi_name = (TextView) findViewById(R.id.ir_wifi_name);
        ir_next = (Button) findViewById(R.id.ir_next);
        back.setOnClickListener(this);
        ir_next.setOnClickListener(this);
        ir_wifi_name.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Dropping pending messages stops a queued message 3 or 4 from rebooting the device or
        // starting IRAddDeviceActivity after the activity is gone. Clearing the interface stops
        // further callbacks into it.
        mHandler.removeCallbacksAndMessages(null);
        BridgeService.setWifiInterface(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ir_wifi_name:
                dialog.showProgressDialog(context, null, 10 * 1000, null);
                NativeCaller.PPPPGetSystemParams(ixmeTraDev.getUid(), 20);
                // Fresh lists are built before popListDialog, so the dialog wraps the new empty
                // wifiArray that later scan callbacks append to.
                wifiArray = new ArrayList<String>();
                wifiScanBeans = new ArrayList<WifiScanBean>();
                popListDialog();
                break;
            case R.id.ir_next:
                // Both trimmed fields must be non-empty, otherwise only a toast is shown. The 60 s
                // progress dialog gets loadingCallback.
                name = ir_wifi_name.getText().toString().trim();
                password = ir_wifi_password.getText().toString().trim();
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(name)) {
                    ToastUtil.show(this, getString(R.string.tip_cannot_empty));
                } else {
                    dialog.showProgressDialog(context, null, 60 * 1000, loadingCallback);
                    setWiFi();
                }
                break;
        }
    }

    /**
     * The dialog holds wifiArray by reference, and message 1 calls notifyDataChange as entries
     * arrive. A click copies fields from the WifiScanBean at the same position into wifiBean.
     */
    public void popListDialog() {
        listDialog = new CommomDialog(this, R.style.Dialog, wifiArray,
                new CommomDialog.OnDialogItemClickListener() {
                    @Override
                    public void onDialogItemClick(int position) {
                        ir_wifi_name.setText(wifiArray.get(position));
                        WifiScanBean wifiScanBean = wifiScanBeans.get(position);
                        wifiBean.setSsid(wifiScanBean.getSsid());
                        wifiBean.setAuthtype(wifiScanBean.getSecurity());
                        wifiBean.setChannel(wifiScanBean.getChannel());
                        wifiBean.setDbm0(wifiScanBean.getDbm0());
                    }
                });
        listDialog.show();
    }

    /**
     * Reads the untrimmed password, unlike onClick, which checked the trimmed text. Auth type 0
     * clears both key fields, 1 stores the password in key1, and any other type stores it in
     * wpa_psk. Example: auth type 2 with password "abc" gives wpa_psk "abc", and key1 keeps the
     * value from callBackWifiParams.
     */
    private void setWiFi() {
        String passWord = ir_wifi_password.getText().toString();
        if (TextUtils.isEmpty(passWord)) {
            ToastUtil.show(this, getString(R.string.wifi_selector));
            return;
        }
        if (wifiBean.getAuthtype() == 0) {
            wifiBean.setWpa_psk("");
            wifiBean.setKey1("");
        } else {
            if (TextUtils.isEmpty(passWord)) {
                ToastUtil.show(this, getString(R.string.wifi_password_is_null));
                return;
            }
            if (wifiBean.getAuthtype() == 1) {
                wifiBean.setKey1(passWord);
            } else {
                wifiBean.setWpa_psk(passWord);
            }
        }

        // Exceptions from the native call are printed and not rethrown, so the progress dialog
        // stays up.
        try {
            NativeCaller.PPPPWifiSetting(wifiBean.getDid(), wifiBean.getEnable(),
                    wifiBean.getSsid(), wifiBean.getChannel(), wifiBean.getMode(),
                    wifiBean.getAuthtype(), wifiBean.getEncryp(), wifiBean.getKeyformat(),
                    wifiBean.getDefkey(), wifiBean.getKey1(), wifiBean.getKey2(), wifiBean.getKey3(),
                    wifiBean.getKey4(), wifiBean.getKey1_bits(), wifiBean.getKey2_bits(),
                    wifiBean.getKey3_bits(), wifiBean.getKey4_bits(), wifiBean.getWpa_psk());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 获取WI-FI 列表
                    dialog.stopLoadingDialogShow();
                    listDialog.notifyDataChange();
                    break;
                case 2:// 设置结果已返回，等待后再处理
                    dialog.stopLoadingDialogShow();
                    dialog.showProgressDialog(context, null, 50000, null);
                    // The 50 s delay matches the progress dialog. Message 3 then inspects result.
                    mHandler.sendEmptyMessageDelayed(3, 50000);
                    break;
                case 3:
                    // On success the device is rebooted and message 4 is queued in 30 s, alongside
                    // a 30 s progress dialog.
                    if (result == 1) {
                        NativeCaller.PPPPRebootDevice(ixmeTraDev.getUid());
                        ToastUtil.show(IxmeTraWifiSettingActivity.this,
                                R.string.ixmetra_wifi_set_success);
                        dialog.stopLoadingDialogShow();
                        mHandler.sendEmptyMessageDelayed(4, 30 * 1000);
                        dialog.showProgressDialog(context, null, 30 * 1000, null);
                        ToastUtil.show(IxmeTraWifiSettingActivity.this,
                                R.string.zhuji_connecting_tip);
                    } else if (result == 0) {
                        dialog.stopLoadingDialogShow();
                        ToastUtil.show(IxmeTraWifiSettingActivity.this, R.string.wifi_set_failed);
                    }
                    break;
                case 4:
                    Intent intent = new Intent(IxmeTraWifiSettingActivity.this,
                            IRAddDeviceActivity.class);
                    // Forwards the same device entity to the next screen.
                    intent.putExtra("device", ixmeTraDev);
                    startActivity(intent);
                    break;

            }

        }
    };

    /**
     * Copies the device's current ssid, channel, auth type, key1 and wpa_psk into wifiBean. Enable
     * is forced to 1, while mode, encryption, key format, default key, the other keys and all bit
     * sizes are forced to 0 or empty. setWiFi later sends exactly these values.
     */
    @Override
    public void callBackWifiParams(String did, int enable, String ssid, int channel, int mode,
            int authtype, int encryp, int keyFormat, int defKey, String key1,
            String key2, String key3, String key4, int key1Bits, int key2Bits,
            int key3Bits, int key4Bits, String wpaPsk) {
        LogUtil.v("ixmetra", "did:" + did + " enable:" + enable + " ssid:" + ssid + " channel:"
                + channel + " authtype:" + authtype + " encryp:" + encryp);
        // Replies whose did differs from this device's uid are dropped before wifiBean is touched.
        if(!did.equals(ixmeTraDev.getUid())){
            return ;
        }
        wifiBean.setDid(did);
        wifiBean.setEnable(1);
        wifiBean.setSsid(ssid);
        wifiBean.setChannel(channel);
        wifiBean.setMode(0);
        wifiBean.setAuthtype(authtype);
        wifiBean.setEncryp(0);
        wifiBean.setKeyformat(0);
        wifiBean.setDefkey(0);
        wifiBean.setKey1(key1);
        wifiBean.setKey2("");
        wifiBean.setKey3("");
        wifiBean.setKey4("");
        wifiBean.setKey1_bits(0);
        wifiBean.setKey2_bits(0);
        wifiBean.setKey3_bits(0);
        wifiBean.setKey4_bits(0);
        wifiBean.setWpa_psk(wpaPsk);
        LogUtil.v("ixmetra", wifiBean.toString());

    }

    @Override
    public void callBackWifiScanResult(String did, String ssid, String mac, int security,
            int dbm0, int dbm1, int mode, int channel, int isEnd) {
        LogUtil.v(
                "ixmetra",
                "ssid:" + ssid + " mac:" + mac + " security:" + security + " dbm0" + dbm0
                        + " dbm1:" + dbm1 + " mode:" + mode + " channel:" + channel + " bEnd:"
                        + isEnd);
        if(!did.equals(ixmeTraDev.getUid())){
            return ;
        }
        // Entries stop being added once isEnd is 1, or while message 3 is pending, which is during
        // the 50 s wait after a set result. Each accepted entry posts message 1, which closes the
        // progress dialog and refreshes the list.
        if (isEnd != 1 && !mHandler.hasMessages(3)) {
            WifiScanBean info = new WifiScanBean();
            info.setDid(did);
            info.setSsid(ssid);
            info.setChannel(channel);
            info.setSecurity(security);
            info.setDbm0(dbm0);
            info.setMac(mac);
            info.setMode(mode);
            info.setDbm1(dbm1);
            wifiScanBeans.add(info);
            wifiArray.add(info.getSsid());
            mHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void callBackPPPPMsgNotifyData(String did, int paramType, int paramValue) {
    }

    @Override
    public void callBackSetSystemParamsResult(String did, int paramType, int paramValue) {
        Log.d("ixmetra", "result:" + paramValue + ";paramType = " + paramType);
        if(!did.equals(ixmeTraDev.getUid())){
            return ;
        }
        // The value is kept for message 3. Message 2 follows 1 s later and starts the 50 s wait.
        this.result = paramValue;
        mHandler.sendEmptyMessageDelayed(2, 1000);
    }

    /**
     * Passed to the 60 s progress dialog shown while settings are sent. Its onClick shows a
     * connection timeout toast.
     */
    DialogPopupCallBack loadingCallback = new DialogPopupCallBack() {

        @Override
        public void onClick(PopupWindow popup, Object t) {

            ToastUtil.show(IxmeTraWifiSettingActivity.this, R.string.pppp_status_connect_timeout);
        }
    };

    @Override
    protected void registerListeners() {}

}
