/*
 * Shows the gateway's basic settings screen and sends each change as a key/value map through
 * DeviceControlUtils.sendDataToServer, answering each reply with a toast. On start it queries the
 * ZigBee network switch state and then, on success or failure, the gateway's display name, which
 * is cached in hostOldName. Renaming runs in steps: a name dialog, then a gesture-lock popup whose
 * pattern is MD5-hashed and sent with the new name. The same gesture popup can instead fill the
 * three fields of the password-change popup built by modifyHostPW, picked by its mode argument.
 * Data backup and restore are single requests whose failure reply is checked for a missing-SD-card
 * result.
 */
package com.syrora.jiatianxia.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.dialog.MyPopupwindow;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceControlUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.MD5;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.gesturelockview.GestureLockView;
import com.syrora.jiatianxia.view.gesturelockview.GestureLockView.OnGestureFinishListener;
import com.syrora.jiatianxia.view.switchbutton.CheckSwitchButton;
import com.syrora.minihost.MiniHostAccessPointActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicSettingActivity extends BaseActivity implements OnClickListener {

	@ViewInject(id = R.id.tv_title)
	TextView textViewTitle;
	@ViewInject(id = R.id.cb_dev_rcv, click = "onClick")
	CheckSwitchButton switchButton;
	DeviceControlUtils utils;

	@ViewInject(id = R.id.lv_left_tab, click = "onClick")
	View lv_return;
	@ViewInject(id = R.id.rl_base_host_name, click = "onClick")
	View rl_base_host_name;
	@ViewInject(id = R.id.rl_base_host_pw, click = "onClick")
	View rl_base_host_pw;
	@ViewInject(id = R.id.rl_base_wifi, click = "onClick")
	View rl_base_wifi;
	@ViewInject(id = R.id.rl_base_net, click = "onClick")
	View rl_base_net;
	@ViewInject(id = R.id.rl_base_data_backups, click = "onClick")
	View rl_base_data_backups;

	@ViewInject(id = R.id.rl_base_data_recover, click = "onClick")
	View rl_base_data_recover;

	@ViewInject(id = R.id.minihost_accesspoint, click = "onClick")
	View minihost_accesspoint;

	/**
	 * Cached gateway display name: null until the first query answers, "" when the gateway reports
	 * an empty name or right after a rename; a non-empty value lets a tap on the name row open the
	 * edit dialog without querying first.
	 */
	String hostOldName = null;

	/**
	 * Shows the host-name edit dialog; its own dismiss is used once a name is entered.
	 */
	private MyPopupwindow mMyPopupwindow = new MyPopupwindow();

	@Override
	protected void registerListeners() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic_setting);
		// Must be created before initViews, which sends its first query through it.
		utils = new DeviceControlUtils(context);
		initViews();
	}

	@Override
	protected void initViews() {
		textViewTitle.setText(getString(R.string.basic_settings));
		// Query for the current ZigBee network switch state; the reply is read from its
		// "func_command" key.
		HashMap<String, Object> map = new HashMap<>();
		map.put("msg_type", "zigbee_network_config");
		map.put("command", "query");
		map.put("from_account", XHCApplication.FROM_ACCOUNT);
		map.put("from_role", "phone");

		context.showProgressDialog(context.getString(R.string.str_logining3),3000, false);
		utils.sendDataToServer(map, new RecvierCallBack() {

			@Override
			public void onSuccess(Object data) {
				try {
					context.stopProgressDialog();
					// A reply that is not valid JSON or lacks "func_command" throws JSONException
					// and goes to the catch branch below.
					JSONObject object = new JSONObject(data.toString());
					String statuString = object.getString("func_command");
					if (!StringUtil.isEmpty(statuString)) {
						// Any value other than "off" turns the switch on, so "on" gives true and
						// "off" gives false; an empty value leaves the switch as it is.
						switchButton.setSwitchStatus(!statuString.equals("off"));
					}
				} catch (JSONException e) {

					e.printStackTrace();
					// Returns after fetching host info so that both the error path and the normal
					// path fetch it exactly once.
					getHostInfo(false);
					return;
				}

				getHostInfo(false);
				
			}

			@Override
			public void onFailure(String msg, Object data) {
				context.stopProgressDialog();
				// Host info is still fetched when the switch query fails, so the name cache is
				// filled either way.
				getHostInfo(false);
			}
		}, false);

		// Each toggle sends a control command with "on" or "off" taken from the new checked state;
		// the switch is not set back when the request fails.
		switchButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton backbutton, boolean check) {
				HashMap<String, Object> map = new HashMap<>();
				map.put("msg_type", "zigbee_network_config");
				map.put("command", "control");
				map.put("from_account", XHCApplication.FROM_ACCOUNT);
				map.put("from_role", "phone");
				map.put("func_command", check ? "on" : "off");
				context.showProgressDialog(context.getString(R.string.str_logining3),3000, false);
				utils.sendDataToServer(map, new RecvierCallBack() {

					@Override
					public void onSuccess(Object data) {
						context.stopProgressDialog();
						ToastUtil.show(context, R.string.tip_operate_succeed);
					}

					@Override
					public void onFailure(String msg, Object data) {
						context.stopProgressDialog();
						ToastUtil.show(context, R.string.tip_operate_failure);
					}
				}, false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rl_base_host_name:
			// With a cached name the edit dialog opens at once; otherwise getHostInfo(true)
			// queries first and opens the dialog from its success callback.
			if (!StringUtil.isEmpty(hostOldName)) {
				modifyHostName();
			} else {
				getHostInfo(true);
			}
			break;
		case R.id.rl_base_host_pw:

			startActivity(new Intent(context, PasswordActivity.class));

			break;
		case R.id.rl_base_wifi:

			startActivity(new Intent(context, WifiSettingActivity.class));

			break;
		case R.id.rl_base_net:
			startActivity(new Intent(context, EthernetSettingActivity.class));
			break;

		case R.id.rl_base_data_backups:

			dataBackups();
			break;

		case R.id.rl_base_data_recover:

			dataRecover();
			break;

		case R.id.lv_left_tab:
			finish();
			break;
		case R.id.minihost_accesspoint:
			startActivity(new Intent(context, MiniHostAccessPointActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * 向服务器发送数据备份请求
	 */
	private void dataBackups() {

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("msg_type", "system_data_backup");
		map.put("command", "request");
		map.put("from_role", "phone");
		map.put("from_account", XHCApplication.FROM_ACCOUNT);

		context.showProgressDialog(context.getString(R.string.str_logining3),10000, false);
		// Passes 10000 as an extra last argument to sendDataToServer, unlike the plain requests
		// elsewhere in this class.
		utils.sendDataToServer(map, new RecvierCallBack() {

			@Override
			public void onSuccess(Object data) {
				LogUtil.e("chb11=>", "=onSuccess==data=>" + data);
				context.stopProgressDialog();
				ToastUtil.show(context, R.string.tip_data_backup_success);
			}

			@Override
			public void onFailure(String msg, Object data) {
				LogUtil.e("chb11=>", "=onFailure==data=>" + data);
				context.stopProgressDialog();
				// The failure payload is cast to String and checked for the missing-SD-card
				// result, which gets its own toast instead of the general failure message.
				if(getScardStatus((String) data)) {
					ToastUtil.show(context, R.string.data_scard_no_install);
				} else {
					ToastUtil.show(context, R.string.tip_data_backup_fail);
				}
			}
		}, false, 10000);
	}

	/**
	 * 向服务器发送数据恢复请求
	 */
	private void dataRecover() {

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("msg_type", "system_data_recovery");
		map.put("command", "request");
		map.put("from_role", "phone");
		map.put("from_account", XHCApplication.FROM_ACCOUNT);

		context.showProgressDialog(context.getString(R.string.str_logining3),3000, false);
		// Same request shape as dataBackups, but with the recovery message type.
		utils.sendDataToServer(map, new RecvierCallBack() {

			@Override
			public void onSuccess(Object data) {
				LogUtil.e("chb11=>", "=onSuccess==data=>" + data);
				context.stopProgressDialog();
				ToastUtil.show(context, R.string.tip_data_recover_success);
			}

			@Override
			public void onFailure(String msg, Object data) {
				LogUtil.e("chb11=>", "=onFailure==data=>" + data);
				context.stopProgressDialog();
				if(getScardStatus((String) data)) {
					ToastUtil.show(context, R.string.data_scard_no_install);
				} else {
					ToastUtil.show(context, R.string.tip_data_recover_fail);
				}
			}
		}, false, 10000);
	}

	/**
	 * 获取SD卡状态
	 */
	private boolean getScardStatus(String scardStatus) {
		// Returns true only when the text parses as JSON whose "result" equals "no_scard"; null
		// text, text that is not JSON, or a missing "result" key all give false.
		try {
			if(scardStatus != null) {
				JSONObject object = new JSONObject(scardStatus);
				String result = object.getString("result");
				if(result.equals("no_scard")) {
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Shows the error text in the gesture popup after a failed rename.
	 */
	private TextView tvPwdInfo;
	/**
	 * The gesture-lock popup built by initMyPopupWindow; its callbacks dismiss it once they
	 * finish.
	 */
	private PopupWindow myPopupWindow;

	@SuppressWarnings("deprecation")
	public void initMyPopupWindow(String hostName, final int mode) {
		// 获取PopupWindow弹窗布局
		View popupWindow_view = getLayoutInflater().inflate(R.layout.dialog_alarm_cancel_lock, null);
		// 设定PopupWindow尺寸
		int width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.90);
		int height = getWindowManager().getDefaultDisplay().getHeight();

		tvPwdInfo = (TextView) popupWindow_view.findViewById(R.id.tv_alarm_updata_pwd);
		tvPwdInfo.setText("");
		GestureLockView gestureLockView = (GestureLockView) popupWindow_view.findViewById(R.id.gv_alarm_update_lock);
		// Puts the lock view in a mode where a finished pattern is reported through
		// OnSettingFinish, which holds all the logic below.
		gestureLockView.setIsSetting(false, true);
		gestureLockView.setOnGestureFinishListener(new OnGestureFinishListener() {

			@Override
			public void OnGestureFinish(boolean sete_success) {

			}

			@Override
			public void OnSettingFinish(final String pwd) {
				tvPwdInfo.setText("");
				// Patterns shorter than three characters are rejected before anything is hashed or
				// stored.
				if (pwd.length() < 3) {
					ToastUtil.show(context, R.string.password_short);
					return;
				}
				// Only mode 1 sends this hash; modes 2 to 4 store the raw pattern string in a text
				// field.
				String md5_pwd = MD5.Md5(pwd);
				// Mode 1 confirms a rename by sending the new name with the hashed pattern as the
				// password; modes 2, 3 and 4 fill the old, new and confirm fields of the
				// password-change popup.
				if (mode == 1) {

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("msg_type", "controller_info_manager");
					map.put("command", "modify");
					map.put("from_role", "phone");
					map.put("from_account", XHCApplication.FROM_ACCOUNT);
					map.put("displayname", hostName);
					map.put("password", md5_pwd);

	                context.showProgressDialog(context.getString(R.string.str_logining3),3000, false);
					utils.sendDataToServer(map, new RecvierCallBack() {

						@Override
						public void onSuccess(Object data) {
							context.stopProgressDialog();
							ToastUtil.show(context, R.string.tip_operate_succeed);
							// Clears the cached name before the requery, so if that query fails
							// the next tap on the name row queries again instead of showing the
							// old name.
							hostOldName = "";
							getHostInfo(false);

							if (myPopupWindow != null && myPopupWindow.isShowing()) {
								myPopupWindow.dismiss();
							}
						}

						@Override
						public void onFailure(String msg, Object data) {
							context.stopProgressDialog();
							// On failure the popup stays open with an error line, so the user can
							// draw the pattern again.
							tvPwdInfo.setText(getString(R.string.pwd_error));

						}
					}, false);
				} else if (mode == 2) {
					etvOld_password.setText(pwd);
					if (myPopupWindow != null && myPopupWindow.isShowing()) {
						myPopupWindow.dismiss();
					}

				} else if (mode == 3) {
					etvNew_password.setText(pwd);
					if (myPopupWindow != null && myPopupWindow.isShowing()) {
						myPopupWindow.dismiss();
					}
				} else if (mode == 4) {
					etvConfirm_new_password.setText(pwd);
					if (myPopupWindow != null && myPopupWindow.isShowing()) {
						myPopupWindow.dismiss();
					}
				}
			}
		});

		// 设置PopupWindow尺寸
		myPopupWindow = new PopupWindow(popupWindow_view, width, LayoutParams.WRAP_CONTENT, true);
		myPopupWindow.setOutsideTouchable(true);
		// 显示PopupWindow
		myPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		if (myPopupWindow.isShowing()) {
			myPopupWindow.dismiss();
		} else {
			myPopupWindow.showAtLocation(textViewTitle, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * 获取网关基本信息
	 */
	private void getHostInfo(final boolean showpd) {

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("msg_type", "controller_info_manager");
		map.put("command", "query");
		map.put("from_role", "phone");
		map.put("from_account", XHCApplication.FROM_ACCOUNT);

		utils.sendDataToServer(map, new RecvierCallBack() {

			@Override
			public void onSuccess(Object data) {
				try {
					JSONObject object = new JSONObject(data.toString());
					// A reply without "displayname" throws, so the cache keeps its previous value
					// and the dialog does not open.
					String displayname = object.getString("displayname");
					if (!StringUtil.isEmpty(displayname)) {
						hostOldName = displayname;
					} else {
						hostOldName = "";
					}

					if (showpd) {
						modifyHostName();
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String msg, Object data) {
			}
		}, showpd);
	}

	/**
	 * The password-change popup built by modifyHostPW; its confirm and cancel buttons dismiss it.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * These three fields are filled only by the gesture popup in modes 2, 3 and 4 and are read
	 * when the confirm button is pressed.
	 */
	private TextView etvOld_password;
	private TextView etvNew_password;
	private TextView etvConfirm_new_password;

	public void modifyHostPW(final Activity activity, View view) {
		View inputModiyView = LayoutInflater.from(activity).inflate(R.layout.dialog_host_modify_pw, null);

		Button btn_sure = (Button) inputModiyView.findViewById(R.id.btn_sure);
		Button btn_cancel = (Button) inputModiyView.findViewById(R.id.btn_cancel);

		etvOld_password = (TextView) inputModiyView.findViewById(R.id.etv_old_password);
		etvNew_password = (TextView) inputModiyView.findViewById(R.id.etv_new_password);
		etvConfirm_new_password = (TextView) inputModiyView.findViewById(R.id.etv_confirm_new_password);

		etvOld_password.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				initMyPopupWindow("", 2);
			}
		});

		etvNew_password.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				initMyPopupWindow("", 3);
			}
		});

		etvConfirm_new_password.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				initMyPopupWindow("", 4);
			}
		});

		btn_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String old_pw = etvOld_password.getText().toString();
				String new_pw = etvNew_password.getText().toString();
				String confirm_new_pw = etvConfirm_new_password.getText().toString();
				// All three fields must hold a pattern before the new pattern is compared with its
				// confirmation.
				if (StringUtil.isEmpty(old_pw) || StringUtil.isEmpty(new_pw) || StringUtil.isEmpty(confirm_new_pw)) {
					ToastUtil.show(activity, R.string.tip_same_empty);
					return;
				}

				if (!new_pw.equals(confirm_new_pw)) {
					ToastUtil.show(activity, R.string.tip_pw_not_matching);
					return;
				}

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("msg_type", "system_password_manager");
				map.put("command", "modify");
				map.put("from_role", "phone");
				map.put("from_account", XHCApplication.FROM_ACCOUNT);
				map.put("password", old_pw);
				// The confirm field is sent as the new password; by this point the check above has
				// found it equal to the new field.
				map.put("new_password", confirm_new_pw);

		        context.showProgressDialog(context.getString(R.string.str_logining3),3000, false);
				utils.sendDataToServer(map, new RecvierCallBack() {

					@Override
					public void onSuccess(Object data) {
						context.stopProgressDialog();
						if (mPopupWindow != null && mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						}
						ToastUtil.show(activity, R.string.tip_operate_succeed);
					}

					@Override
					public void onFailure(String msg, Object data) {
						context.stopProgressDialog();
						ToastUtil.show(activity, R.string.tip_operate_failure);
					}
				}, false);

			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		});

		int mWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		int mHeight = activity.getWindowManager().getDefaultDisplay().getHeight();

		// Same 90%-of-width sizing as the gesture popup, centered on the view passed in by the
		// caller.
		mPopupWindow = new PopupWindow(inputModiyView, (int) (mWidth * 0.9), LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

	}

	private void modifyHostName() {

		mMyPopupwindow.showModifyNameDialog(context, getResources().getString(R.string.edite_host_name), hostOldName, textViewTitle, new DialogPopupCallBack() {
			@Override
			public void onClick(final PopupWindow popupWindow, Object data) {
				// A null result from the name dialog is ignored and the dialog stays open.
				if (data == null) {
					return;
				}
				String name = data.toString();

				// Closes the name dialog before the gesture popup opens, so only the gesture popup
				// is on screen while the rename is confirmed.
				mMyPopupwindow.popupWindowDismiss();
				initMyPopupWindow(name, 1);

			}
		});
	}

	@Override
	protected void onDestroy() {
		// Stops a progress dialog that a request still in flight may have left showing, before the
		// activity is torn down.
		context.stopProgressDialog();
		super.onDestroy();
	}
}
