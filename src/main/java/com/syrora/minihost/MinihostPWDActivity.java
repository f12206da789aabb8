/*
 * A screen that edits either the access point password or its name, chosen by the "minihost"
 * intent extra. On save it checks the input and sends a "wifi_setting" modify message that fills
 * only one of ssid or password. It then shows a progress dialog for up to 6000 ms. The shared
 * listener reacts only to "wifi_setting" replies: it stops that dialog, then on "success" shows a
 * toast and closes the screen, and on error shows a failure toast.
 */
package com.syrora.minihost;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogImpl;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

import xhc.smarthome.opensdk.communication.XhcSendData;
import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;

public class MinihostPWDActivity extends BaseActivity implements View.OnClickListener {

	private EditText etPwd;
	/**
	 * Default mode; only the exact value "password" selects the password layout and length check,
	 * and any other value gets the name layout.
	 */
	private String mode = "password";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ixmetra_pwd_setting_ui);
		Intent intent = getIntent();
		if (null != intent) {
			mode = intent.getStringExtra("minihost");
		}
		// getStringExtra gives null when the extra is absent, so fall back to password mode. Every
		// later mode.equals call relies on mode never being null.
		if (mode == null) {
			mode = "password";
		}
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		LinearLayout lvLeft = (LinearLayout) findViewById(R.id.lv_left_tab);
		lvLeft.setOnClickListener(this);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		TextView save = (TextView) findViewById(R.id.save);
		save.setOnClickListener(this);
		TextView tvPwd = (TextView) findViewById(R.id.pwd);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		// Name mode switches the field to plain text and clears its hint, so the name is typed
		// visibly.
		if (mode.equals("password")) {
			tvTitle.setText(R.string.accesspoint_pwd);
			tvPwd.setText(R.string.accesspoint_pwd);
		} else {
			tvTitle.setText(R.string.accesspoint_name);
			tvPwd.setText(R.string.accesspoint_name);
			etPwd.setInputType(InputType.TYPE_CLASS_TEXT);
			etPwd.setHint("");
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
		case R.id.save:
			// The text is trimmed before checking, so surrounding spaces are neither counted nor
			// sent.
			String pwd = etPwd.getText().toString().trim();
			if (mode.equals("password")) {
				// Passwords must be 8 to 11 characters after trimming: "abc12345" (8) passes,
				// while a 12-character value or one trimmed down to 7 shows pwd_hint1 and sends
				// nothing.
				if (TextUtils.isEmpty(pwd) || pwd.length() < 8
						|| pwd.length() > 11) {
					ToastUtil.show(MinihostPWDActivity.this, R.string.pwd_hint1);
					return;
				}
			}else if (mode.equals("name")) {
				if (TextUtils.isEmpty(pwd)) {
					ToastUtil.show(MinihostPWDActivity.this, R.string.tip_cannot_empty);
					return;
				}
			}
			// The field not being edited goes out as an empty string; any mode other than
			// "password" sends the text as ssid.
			if (mode.equals("password")) {
				minihostAccessPointSetting("", pwd, listener);
			}else{
				minihostAccessPointSetting(pwd, "", listener);
			}
			// The progress dialog opens after the message is sent, with a 6000 ms limit and
			// loadingCallback, which shows str_toast32.
			dialog.showProgressDialog(context, null, 6000L, loadingCallback);
			break;
		}
	}

	/**
	 * Both callbacks parse the reply as JSON and ignore any msg_type other than "wifi_setting".
	 */
	private XhcGetDataBackListener listener = new XhcGetDataBackListener() {
		
		@Override
		public void IDataBackSuccess(String dev_type, String dev_sub_type, String data) {
			if (data != null) {
				LogUtil.v("minihost", "MinihostPWDActivity IDataBackSuccess data " + data);
				try {
					JSONObject json = new JSONObject(data);
					// A missing "msg_type" or "result" key throws and is caught below. A result
					// other than "success" stops the dialog but shows no toast and keeps the
					// screen open.
					if (json.getString("msg_type").equals("wifi_setting")) {
						dialog.stopLoadingDialogShow();
						if (json.getString("result").equals("success")) {
							// 设置成功
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									ToastUtil.show(MinihostPWDActivity.this,R.string.tip_operate_succeed);
									finish();
								}
							});
						} 
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void IDataBackError(String errorCode, String data) {
			// The whole error path runs inside runOnUiThread, including parsing the reply and
			// stopping the dialog.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (data != null) {
						LogUtil.v("minihost", "MinihostPWDActivity IDataBackError data " + data + ";errorCode = " + errorCode);
						try {
							JSONObject json = new JSONObject(data);
							if (json.getString("msg_type").equals("wifi_setting")) {
								dialog.stopLoadingDialogShow();
								
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										ToastUtil.show(MinihostPWDActivity.this,R.string.tip_operate_failure);
									}
								});
							} 
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});

		}
	};
	
	/**
	 * The listener above can use dialog because its methods only run after the activity is built
	 * and every field is set.
	 */
	DialogImpl dialog = new DialogImpl(); 
	DialogPopupCallBack loadingCallback = new DialogPopupCallBack() {

		@Override
		public void onClick(PopupWindow dialog, Object extraObject) {
			ToastUtil.show(MinihostPWDActivity.this, R.string.str_toast32);
		}
	};


	/**
	 * Builds the modify request. from_account comes from the application-wide
	 * XHCApplication.FROM_ACCOUNT, and the reply goes to the given listener.
	 */
	public void minihostAccessPointSetting(String ssid, String password,
			XhcGetDataBackListener listener) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msg_type", "wifi_setting");
		params.put("command", "modify");
		params.put("from_role", "phone");
		params.put("from_account", XHCApplication.FROM_ACCOUNT);
		params.put("ssid", ssid);
		params.put("password", password);
		XhcSendData.sendMessage(params, listener);
	}
}
