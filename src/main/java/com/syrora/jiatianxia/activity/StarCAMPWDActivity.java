package com.syrora.jiatianxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixmetra.BridgeService;
import com.ixmetra.IxmeTraManager;
import com.ixmetra.SystemValue;
import com.ixmetra.entity.IxmeTraEntity;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ToastUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import vstc2.nativecaller.NativeCaller;

/**
 * Changes the password of an IxmeTra camera (from IxmeTraPlayActivity's menu). The "device" extra
 * is the host's record of the camera (DevicesInfoEntity, whose dev_additional holds
 * {deviceSerial, user, pwd}) or the camera itself (IxmeTraEntity). The new password is set on the
 * camera's account through the P2P library; once the camera applies it, the camera entity,
 * SystemValue and the host's record (device_manager:update dev_additional) get it too.
 */
public class StarCAMPWDActivity extends BaseActivity implements View.OnClickListener,
		BridgeService.WifiInterface {

	/** P2P connection states that still mean "connected" (see BridgeService). */
	private static final int STATUS_CONNECTING = 0;
	private static final int STATUS_INITIALING = 1;
	private static final int STATUS_ON_LINE = 2;

	private static final int MSG_SET_RESULT = 1;
	private static final int MSG_LINK_LOST = 2;
	private static final int MSG_SEND = 3;
	private static final long SET_TIMEOUT = 20 * 1000;

	private EditText etPwd;
	private IxmeTraEntity camera;
	private DevicesInfoEntity hostDevice;
	private String newPwd;
	/** True from the save tap until the camera answers or the wait ends. */
	private volatile boolean waiting;
	/** True while the new password waits for the camera's P2P session to come online. */
	private volatile boolean sendOnLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ixmetra_pwd_setting_ui);
		initData();
		initViews();
		if (camera == null || TextUtils.isEmpty(camera.getUid())) {
			ToastUtil.show(this, R.string.tips_data_error);
			finish();
			return;
		}
		// The camera's answers to settings arrive through BridgeService.
		BridgeService.setWifiInterface(this);
	}

	private void initData() {
		Intent intent = getIntent();
		Serializable obj = intent == null ? null : intent.getSerializableExtra("device");
		if (obj instanceof IxmeTraEntity) {
			camera = (IxmeTraEntity) obj;
		} else if (obj instanceof DevicesInfoEntity) {
			hostDevice = (DevicesInfoEntity) obj;
			camera = cameraFromAdditional(hostDevice.getDev_additional());
		}
		// Without a usable extra, the camera connected last in this session is the one meant.
		if (camera == null && !TextUtils.isEmpty(SystemValue.deviceId)) {
			camera = new IxmeTraEntity();
			camera.setUid(SystemValue.deviceId);
			camera.setUser(SystemValue.deviceName);
			camera.setPwd(SystemValue.devicePass);
		}
	}

	/**
	 * The camera as IRAddDeviceActivity stored it on the host: dev_additional
	 * {"pwd", "deviceSerial" (UID), "user"}. Null when the record holds no UID.
	 */
	private IxmeTraEntity cameraFromAdditional(String additional) {
		if (TextUtils.isEmpty(additional)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(additional);
			String uid = json.optString("deviceSerial", "");
			if (TextUtils.isEmpty(uid)) {
				return null;
			}
			IxmeTraEntity entity = new IxmeTraEntity();
			entity.setUid(uid);
			entity.setUser(json.optString("user", ""));
			entity.setPwd(json.optString("pwd", ""));
			return entity;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void initViews() {
		LinearLayout lvLeft = (LinearLayout) findViewById(R.id.lv_left_tab);
		lvLeft.setOnClickListener(this);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		TextView save = (TextView) findViewById(R.id.save);
		save.setOnClickListener(this);
		TextView tvPwd = (TextView) findViewById(R.id.pwd);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.ixmetra_pwd_title);
		tvPwd.setText(R.string.ixmetra_new_pwd);
	}

	@Override
	protected void registerListeners() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab:
			finish();
			break;
		case R.id.save:
			savePassword();
			break;
		default:
			break;
		}
	}

	private void savePassword() {
		String pwd = etPwd.getText().toString().trim();
		if (TextUtils.isEmpty(pwd)) {
			ToastUtil.show(this, R.string.tip_cannot_empty);
			return;
		}
		if (pwd.equals(camera.getPwd())) {
			ToastUtil.show(this, R.string.old_new_pw_same);
			return;
		}
		newPwd = pwd;
		String uid = camera.getUid();
		waiting = true;
		// Settings travel over the camera's P2P session; the play screen normally has it open.
		// Otherwise the new password is sent once the session is online.
		sendOnLine = IxmeTraManager.getInstance().getStatus(uid) != STATUS_ON_LINE;
		if (!IxmeTraManager.getInstance().isConnected(uid)) {
			IxmeTraManager.getInstance().connect(this, camera);
		}
		showProgressDialog(getString(R.string.str_logining3), SET_TIMEOUT, false,
				new DialogPopupCallBack() {

					@Override
					public void onClick(PopupWindow pop, Object obj) {
						waiting = false;
						ToastUtil.show(StarCAMPWDActivity.this,
								R.string.pppp_status_connect_timeout);
					}
				});
		if (!sendOnLine) {
			sendUserSetting();
		}
	}

	private void sendUserSetting() {
		String uid = camera.getUid();
		// The camera's account is the administrator slot (the third); the visitor and operator
		// slots are left empty.
		String user = TextUtils.isEmpty(camera.getUser()) ? "admin" : camera.getUser();
		int ret = NativeCaller.PPPPUserSetting(uid, "", "", "", "", user, newPwd);
		LogUtil.v("ixmetra", "PPPPUserSetting " + uid + " -> " + ret);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_RESULT:
				stopProgressDialog();
				if (msg.arg1 == 1) {
					onPasswordChanged();
				} else {
					ToastUtil.show(StarCAMPWDActivity.this, R.string.tip_operate_failure);
				}
				break;
			case MSG_LINK_LOST:
				stopProgressDialog();
				ToastUtil.show(StarCAMPWDActivity.this, R.string.pppp_status_disconnect);
				break;
			case MSG_SEND:
				if (waiting) {
					sendUserSetting();
				}
				break;
			}
		}
	};

	/**
	 * The camera took the new password: the entity and SystemValue follow, then the host's record,
	 * so the camera is connected with the new password next time.
	 */
	private void onPasswordChanged() {
		camera.setPwd(newPwd);
		if (camera.getUid().equals(SystemValue.deviceId)) {
			SystemValue.devicePass = newPwd;
		}
		if (hostDevice == null) {
			ToastUtil.show(this, R.string.tip_operate_succeed);
			finish();
			return;
		}
		JSONObject additional;
		try {
			additional = TextUtils.isEmpty(hostDevice.getDev_additional()) ? new JSONObject()
					: new JSONObject(hostDevice.getDev_additional());
		} catch (JSONException e) {
			additional = new JSONObject();
		}
		try {
			additional.put("pwd", newPwd);
			additional.put("deviceSerial", camera.getUid());
			additional.put("user", camera.getUser() == null ? "" : camera.getUser());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String devAdditional = additional.toString();
		showProgressDialog(getString(R.string.str_logining3));
		devUtil.modifyDevice(hostDevice.getDev_id(), devAdditional, new RecvierCallBack() {

			@Override
			public void onSuccess(Object result) {
				stopProgressDialog();
				hostDevice.setDev_additional(devAdditional);
				ToastUtil.show(StarCAMPWDActivity.this, R.string.tip_operate_succeed);
				finish();
			}

			@Override
			public void onFailure(String msg, Object t) {
				stopProgressDialog();
				ToastUtil.show(StarCAMPWDActivity.this, R.string.ixmetra_pwd_host_failed);
			}
		});
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		BridgeService.setWifiInterface(null);
		super.onDestroy();
	}

	// ---- answers of the camera (BridgeService, library thread) ----

	@Override
	public void callBackSetSystemParamsResult(String did, int paramType, int paramValue) {
		LogUtil.v("ixmetra", "StarCAMPWDActivity result did:" + did + " type:" + paramType
				+ " value:" + paramValue);
		if (!waiting || camera == null || did == null || !did.equals(camera.getUid())) {
			return;
		}
		waiting = false;
		handler.obtainMessage(MSG_SET_RESULT, paramValue, 0).sendToTarget();
	}

	@Override
	public void callBackPPPPMsgNotifyData(String did, int paramType, int paramValue) {
		if (!waiting || camera == null || did == null || !did.equals(camera.getUid())) {
			return;
		}
		if (paramType == 0 && paramValue == STATUS_ON_LINE && sendOnLine) {
			sendOnLine = false;
			handler.sendEmptyMessage(MSG_SEND);
			return;
		}
		// Type 0 carries the connection state; any state but connecting, initialising or online
		// means the camera will not answer.
		if (paramType == 0 && paramValue != STATUS_CONNECTING && paramValue != STATUS_INITIALING
				&& paramValue != STATUS_ON_LINE) {
			waiting = false;
			handler.sendEmptyMessage(MSG_LINK_LOST);
		}
	}

	@Override
	public void callBackWifiParams(String did, int enable, String ssid, int channel, int mode,
			int authtype, int encryp, int keyFormat, int defKey, String key1, String key2,
			String key3, String key4, int key1Bits, int key2Bits, int key3Bits, int key4Bits,
			String wpaPsk) {
	}

	@Override
	public void callBackWifiScanResult(String did, String ssid, String mac, int security,
			int dbm0, int dbm1, int mode, int channel, int isEnd) {
	}
}
