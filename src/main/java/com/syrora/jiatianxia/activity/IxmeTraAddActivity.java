package com.syrora.jiatianxia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixmetra.IxmeTraManager;
import com.ixmetra.IxmeTraWifiSettingActivity;
import com.ixmetra.SystemValue;
import com.ixmetra.entity.IxmeTraEntity;
import com.syrora.ir.smartconnection.IRAddDeviceActivity;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.ui.CommomDialog;

import java.util.Locale;

/**
 * 添加 IxmeTra 摄像头: the user enters the camera's UID and its own user name and password, the
 * camera is connected over P2P through IxmeTraManager, and once it is online the user goes on
 * either to the camera's Wi-Fi setting (IxmeTraWifiSettingActivity) or straight to adding it to a
 * room (IRAddDeviceActivity); both take the camera as the "device" extra.
 */
public class IxmeTraAddActivity extends BaseActivity implements View.OnClickListener {

	/** Camera states as IxmeTraManager reports them (P2P library / BridgeService codes). */
	private static final int STATUS_CONNECTING = 0;
	private static final int STATUS_INITIALING = 1;
	private static final int STATUS_ON_LINE = 2;
	private static final int STATUS_INVALID_ID = 5;
	private static final int STATUS_DEVICE_NOT_ON_LINE = 6;
	private static final int STATUS_CONNECT_TIMEOUT = 7;
	private static final int STATUS_USER_PWD_ERROR = 8;

	/** The state is checked every second, for at most 30 seconds. */
	private static final int MSG_CHECK_STATUS = 1;
	private static final long CHECK_INTERVAL = 1000;
	private static final int CONNECT_TIMEOUT = 30 * 1000;

	@ViewInject(id = R.id.tv_title)
	TextView textViewTitle;
	@ViewInject(id = R.id.lv_left_tab, click = "onClick")
	View lv_return;
	@ViewInject(id = R.id.et_ixmetra_uid)
	EditText etUid;
	@ViewInject(id = R.id.et_ixmetra_user)
	EditText etUser;
	@ViewInject(id = R.id.et_ixmetra_pwd)
	EditText etPwd;
	@ViewInject(id = R.id.btn_ixmetra_connect, click = "onClick")
	Button btnConnect;

	private IxmeTraEntity camera;
	private int waited;
	/** True once the camera was found online and handed on to the next screen. */
	private boolean handedOn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ixmetra_add_ui);
		initViews();
		registerListeners();
	}

	@Override
	protected void initViews() {
		textViewTitle.setText(getString(R.string.ixmetra_add_title));
		// Fill in the camera last entered in this session, if any.
		if (!TextUtils.isEmpty(SystemValue.deviceId)) {
			etUid.setText(SystemValue.deviceId);
		}
		if (!TextUtils.isEmpty(SystemValue.deviceName)) {
			etUser.setText(SystemValue.deviceName);
		}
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
		case R.id.btn_ixmetra_connect:
			connectCamera();
			break;
		default:
			break;
		}
	}

	private void connectCamera() {
		// UIDs are printed in capitals; spaces typed by the user are dropped.
		String uid = etUid.getText().toString().replace(" ", "").trim().toUpperCase(Locale.US);
		String user = etUser.getText().toString().trim();
		// Camera passwords may be empty, so only the UID and the user are required.
		String pwd = etPwd.getText().toString().trim();
		if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(user)) {
			ToastUtil.show(this, R.string.tip_cannot_empty);
			return;
		}
		// A previous attempt for another camera is dropped.
		if (camera != null && !uid.equals(camera.getUid())) {
			IxmeTraManager.getInstance().disconnect(camera.getUid());
		}
		camera = new IxmeTraEntity();
		camera.setUid(uid);
		camera.setUser(user);
		camera.setPwd(pwd);
		SystemValue.deviceId = uid;
		SystemValue.deviceName = user;
		SystemValue.devicePass = pwd;
		handedOn = false;

		// Any connection already open to this camera is closed first, so the camera checks the
		// user and password entered here.
		IxmeTraManager manager = IxmeTraManager.getInstance();
		manager.disconnect(uid);
		manager.connect(this, camera);
		showProgressDialog(getString(R.string.ixmetra_connecting), CONNECT_TIMEOUT, false,
				new DialogPopupCallBack() {

					@Override
					public void onClick(PopupWindow popupWindow, Object extraObject) {
						handler.removeMessages(MSG_CHECK_STATUS);
						connectFailed(R.string.pppp_status_connect_timeout);
					}
				});
		waited = 0;
		handler.removeMessages(MSG_CHECK_STATUS);
		handler.sendEmptyMessage(MSG_CHECK_STATUS);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != MSG_CHECK_STATUS || camera == null) {
				return;
			}
			int status = IxmeTraManager.getInstance().getStatus(camera.getUid());
			LogUtil.v("ixmetra", "IxmeTraAddActivity status " + camera.getUid() + " = " + status);
			switch (status) {
			case STATUS_ON_LINE:
				stopProgressDialog();
				onCameraOnline();
				break;
			case STATUS_CONNECTING:
			case STATUS_INITIALING:
				waited += CHECK_INTERVAL;
				// The progress dialog's own timeout reports the end of the wait.
				if (waited < CONNECT_TIMEOUT) {
					sendEmptyMessageDelayed(MSG_CHECK_STATUS, CHECK_INTERVAL);
				}
				break;
			case STATUS_INVALID_ID:
				stopProgressDialog();
				connectFailed(R.string.ixmetra_invalid_uid);
				break;
			case STATUS_DEVICE_NOT_ON_LINE:
				stopProgressDialog();
				connectFailed(R.string.ixmetra_offline);
				break;
			case STATUS_CONNECT_TIMEOUT:
				stopProgressDialog();
				connectFailed(R.string.pppp_status_connect_timeout);
				break;
			case STATUS_USER_PWD_ERROR:
				stopProgressDialog();
				connectFailed(R.string.ixmetra_user_pwd_error);
				break;
			default:
				// Connect failed, disconnected, or the state was dropped.
				stopProgressDialog();
				connectFailed(R.string.ixmetra_connect_failed);
				break;
			}
		}
	};

	private void connectFailed(int tipRes) {
		if (camera != null) {
			IxmeTraManager.getInstance().disconnect(camera.getUid());
		}
		ToastUtil.show(this, tipRes);
	}

	/**
	 * The camera answers with this user and password: it can now get the home Wi-Fi, or, when it
	 * stays on its current network (e.g. a cable), be added to a room right away.
	 */
	private void onCameraOnline() {
		handedOn = true;
		CommomDialog dialog = new CommomDialog(this, R.style.Dialog,
				getString(R.string.ixmetra_set_wifi_ask),
				new CommomDialog.OnDialogClickListener() {

					@Override
					public void onOk(Dialog dialog) {
						Intent intent = new Intent(IxmeTraAddActivity.this,
								IxmeTraWifiSettingActivity.class);
						intent.putExtra("device", camera);
						startNewActivity(intent, 1);
					}

					@Override
					public void onCancel(Dialog dialog) {
						Intent intent = new Intent(IxmeTraAddActivity.this,
								IRAddDeviceActivity.class);
						intent.putExtra("device", camera);
						startNewActivity(intent, 1);
					}
				});
		dialog.setCancelable(false);
		dialog.setNegativeButton(getString(R.string.cancel));
		dialog.setPositiveButton(getString(R.string.allright));
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		handler.removeMessages(MSG_CHECK_STATUS);
		// An attempt that never got the camera online is closed; a camera handed on stays
		// connected for the Wi-Fi setting and the play screen.
		if (camera != null && !handedOn) {
			IxmeTraManager.getInstance().disconnect(camera.getUid());
		}
		super.onDestroy();
	}
}
