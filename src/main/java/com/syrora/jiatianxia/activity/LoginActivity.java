/*
 * Runs the sign-in screen: it checks the typed account and password, makes sure the remote socket
 * connection is up, sends a login request and, on success, saves the credentials and opens the
 * main screen. A Handler orders the steps. Message 1 reconnects and arms a 10-second timeout
 * (message 3). The connect-on broadcast becomes message 2, which sends the login only if is_login
 * was set. Message 3 tears the session down. Saved accounts in DBManager prefill the fields, can
 * start an automatic login at launch, and fill a drop-down popup whose rows select or delete an
 * account.
 */
package com.syrora.jiatianxia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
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
import com.syrora.jiatianxia.utils.ScreenUtils;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;
import com.syrora.support.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import xhc.smarthome.opensdk.service.SocketServer;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(click = "onClick", id = R.id.btn_login_load)
	Button btnLogin; // 登录

	@ViewInject(click = "onClick", id = R.id.tv_login_register)
	TextView tvRegister; // 注册

	@ViewInject(click = "onClick", id = R.id.tv_login_find_pw)
	TextView tvFindPw; // 找回密码

	@ViewInject(click = "onClick", id = R.id.etv_login_username)
	EditText etvUserName; // 用户名

	@ViewInject(click = "onClick", id = R.id.etv_login_password)
	EditText etvPassWord; // 密码

	@ViewInject(click = "onClick", id = R.id.iv_select_user)
	ImageView ivSelectUser;

	@ViewInject(id = R.id.rl_login_username)
	PercentRelativeLayout rlLoginUsername;

	@ViewInject(id = R.id.cb_auto_login)
	CheckBox cbAutoLogin;

	private Login_Adapter mylogAdapter;
	private List<HashMap<String, Object>> userList;
	/**
	 * Set just before asking the handler to reconnect; message 2 clears it as it sends, so one
	 * connect broadcast produces at most one login, and timeout or failure also clears it.
	 */
	private boolean is_login;
	private PopupWindow popView;

	@ViewInject(click = "onClick", id = R.id.privacy_policy)
	TextView tvPrivacyPolicy;

	private SdkConnectBroadcast sdkConnectBroadcast;

	private DBManager dbHelper;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 reconnects, 2 sends a pending login once connected, 3 is the login
			// timeout.
			switch (msg.what) {
			case 1:
				// Reconnects from scratch; the login request is not sent here but waits for the
				// connect-on broadcast, which arrives as message 2.
				SocketServer.disConnectRemoteServer();
				SocketServer.ConnectRemoteServer();
				context.showProgressDialog(XHCApplication.getStringResources(R.string.str_logining),
						10000, false);
				// Removing any queued timeout before posting a new one keeps a single timeout
				// alive, so a repeated attempt restarts the 10 s window instead of stacking
				// timeouts.
				handler.removeMessages(3);
				handler.sendEmptyMessageDelayed(3, 10000);
				break;
			case 2:
				Log.e("login", "=Login======221211========0x002=> is_login = " + is_login);
				// Broadcasts that arrive while the flag is clear, such as a reconnect after the
				// request was already sent, do nothing.
				if (is_login) {
					is_login = false;
					Login();
				}
				break;

			// Reached 10 s after the last arming unless onSuccess or onFailure removed it first;
			// it resets the global login state and closes the socket.
			case 3:
				try {
					handler.removeMessages(3);
					ToastUtil.show(context, getString(R.string.login_overtime));
					GlobalConstant.REMOTE_LOGIN = false;
					SocketServer.setFromUsername(null);
					SocketServer.setLoginRemoteServerState(false);
					SocketServer.disConnectServer();
					is_login = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_activity);
		initViews();
		sdkConnectBroadcast = new SdkConnectBroadcast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(GlobalConstant.SDK_CONNECT_REMOTE_STATE_ON);
		intentFilter.addAction(GlobalConstant.SDK_CONNECT_REMOTE_STATE_OFF);
		// Only the connect-on action has an effect (it posts message 2); the receiver is
		// unregistered in onDestroy.
		registerReceiver(sdkConnectBroadcast, intentFilter);

		
		etvPassWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Pressing Done on the password keyboard runs the same path as the login button,
				// but without the internet check.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etvPassWord.getWindowToken(), 0);
					if (isLoginReady()) {
						// When already connected, the request goes out at once with its own
						// timeout; otherwise is_login is set and message 1 connects, after which
						// the broadcast sends the login.
						if(SocketServer.isConnectRemoteServer()) {
							context.showProgressDialog(
									XHCApplication.getStringResources(R.string.str_logining),
									10000, false);
							handler.removeMessages(3);
							handler.sendEmptyMessageDelayed(3, 10000);
							Login();
							Log.e("login",
									"SocketServer.isConnectRemoteServer() =Login======221211========0x003=>2");
						} else {
							is_login = true;
							handler.sendEmptyMessage(1);
							Log.e("login", "=Login======221211========0x001=>2");
						}
					}
					// Returning true consumes the Done action so the keyboard does not handle it
					// further.
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void initViews() {
		// The helper must exist before initLoginUserName runs, since that method returns early
		// when dbHelper is null.
		dbHelper = new DBManager(context, DataBaseHelper.dataBaseName, null, DataBaseHelper.VERSION);
		initLoginUserName();
	}

	@Override
	protected void registerListeners() {
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Stays true while this screen is visible; onSuccess sets it false just before
		// MainActivity is started.
		XHCAppConfig.logging = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sdkConnectBroadcast != null) {
			unregisterReceiver(sdkConnectBroadcast);
		}
		// Dropping every queued message stops a pending timeout or login from acting on the
		// destroyed activity.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login_load:
			// Without an internet connection only a toast is shown and nothing is sent.
			if (!NetStateCheck.getInstance().isConnectingToInternet()) {
				ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast12));
				return;
			}
			if (isLoginReady()) {
				if(SocketServer.isConnectRemoteServer()) {
					context.showProgressDialog(
							XHCApplication.getStringResources(R.string.str_logining),
							10000, false);
					handler.removeMessages(3);
					handler.sendEmptyMessageDelayed(3, 10000);
					Login();
					Log.e("login",
							"SocketServer.isConnectRemoteServer() =Login======221211========0x003=>3");
				} else {
					is_login = true;
					handler.sendEmptyMessage(1);
					Log.e("login", "=Login======221211========0x001=>3");
				}
			}
			break;
		case R.id.tv_login_register:
			// The result comes back in onActivityResult, which fills the username from the
			// registration.
			startActivityForResult(new Intent(context, RegisterActivity.class), 1);
			break;
		case R.id.tv_login_find_pw:
			Intent intent = new Intent(context, RegisterActivity.class);
			// The register screen doubles as password recovery, switched by the findpassword
			// extra.
			intent.putExtra("findpassword", true);
			startActivity(intent);
			break;
		case R.id.iv_select_user:
			popView = null;
			if (popView != null) {
				if (!popView.isShowing()) {
					popView.showAsDropDown(rlLoginUsername, 0, -3);
				} else {
					popView.dismiss();
				}
			} else {
				// The account list is read from the database on every tap; with no saved accounts
				// a toast is shown instead of the popup.
				String[] userNames = dbHelper.queryAllUserName();
				if (userNames.length > 0) {
					initPopView(userNames);
					// A freshly built popup is not yet showing, so it opens under the username
					// row, raised by 3 px.
					if (!popView.isShowing()) {
						popView.showAsDropDown(rlLoginUsername, 0, -3);
					} else {
						popView.dismiss();
					}
				} else {
					ToastUtil.show(context, getString(R.string.tip_no_data));
				}
			}
			break;
		case R.id.privacy_policy:
			startActivityForResult(new Intent(context, PolicyActivity.class), 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so RESULT_OK from either screen started with code 1 sets the
		// name from registName and empties the password.
		if (resultCode == RESULT_OK) {
			etvUserName.setText("" + data.getStringExtra("registName"));
			etvPassWord.setText("");
		}
	}

	// 判断登录账号信息是否完整且合法
	private boolean isLoginReady() {
		// Both fields are trimmed before checking. The order is: either field empty, then the name
		// must pass the phone or email check, then the password needs at least 6 characters. For
		// example "  abc12 " trims to 5 and is rejected. Each failure shows its own toast.
		String userName = etvUserName.getText().toString().trim();
		String passWord = etvPassWord.getText().toString().trim();
		if (StringUtil.isEmpty(userName) || StringUtil.isEmpty(passWord)) {
			ToastUtil.show(context, R.string.tip_same_empty);
			return false;
		} else {
			boolean checkPhone = XHCAppConfig.checkPhone(userName);
			if (!checkPhone && !XHCAppConfig.isEmail(userName)) {
				// 账户输入错误
				ToastUtil.show(context, getString(R.string.input_phone_or_email));
				return false;
			} else {
				// 判断密码
				if (passWord.length() < 6) {
					// 密码长度不能少于6位数
					ToastUtil.show(context, getString(R.string.password_too_short));
					return false;
				} else {
					return true;
				}
			}
		}
	}

	
	/**
	 * 登录请求
	 */
	private void Login() {
		// Captured as finals for the callback, where exactly these values are saved on success.
		final String loginName = etvUserName.getText().toString().trim();
		final String loginPassWord = etvPassWord.getText().toString().trim();
		context.clearCache();
		// Marked logged-out until onSuccess sets it true again.
		SocketServer.setLoginRemoteServerState(false);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("cmd", 1026);
		data.put("account", loginName);
		data.put("passwd", loginPassWord);
		data.put("logintype", 0);
		data.put("type", 3);
		data.put("phonetype", 0);
		String phoneToken;
		PackageManager packageManager = context.getPackageManager(); // 获取packagemanager
		try {
			// If this lookup or anything below throws, the outer catch only prints the error and
			// no request is sent; the timeout armed by the caller then reports the failure.
			packageManager.getPackageInfo(context.getPackageName(), 1);
			// 获取手机唯一标识
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei;
			try {
				// Without phone permission getDeviceId throws SecurityException and the Android ID
				// is used instead; the token is that id, then "_xhc_android_", then the account
				// name.
				imei = telephonyManager.getDeviceId();
			} catch (SecurityException e) {
				imei = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
			phoneToken = imei + "_xhc_android_" + loginName;
			data.put("token", phoneToken);
			Log.e("login", "==token=> set");
			// The helper gets the same progress text and 10000 ms; both callbacks below cancel
			// this activity's own timeout.
			RemoteControlUtils.getInstance().sendDataToRemoteServer(context, 1026, data,
					new RecvierCallBack() {
						@Override
						public void onSuccess(Object response) {
							context.stopProgressDialog();
							handler.removeMessages(3);
							// The checkbox is stored as 1 or 0 with the password;
							// initLoginUserName reads it back to restore the checkbox.
							if (cbAutoLogin.isChecked()) {
								dbHelper.insertOrUpdate(loginName, loginPassWord, 1);
							} else {
								dbHelper.insertOrUpdate(loginName, loginPassWord, 0);
							}
							// Credentials go to the userinfo preferences; systemSet/isAutoLogin is
							// always written true here, and startup auto-login requires it
							// together with the checkbox.
							putInSharedPreferences("com.syrora.jiatianxia_userinfo",
									"curUserName", loginName);
							putInSharedPreferences("com.syrora.jiatianxia_userinfo",
									"curUserPassword", loginPassWord);
							putInSharedPreferences("com.syrora.jiatianxia_userinfo",
									"isAuotLogin", cbAutoLogin.isChecked());
							context.putInSharedPreferences("systemSet", "isAutoLogin", true);
							XHCAppConfig.setUserName(loginName);
							XHCAppConfig.setUserPassWord(loginPassWord);

							dbHelper.deleteMsgRcv(-1, loginName, null);
							SocketServer.setLoginRemoteServerState(true);
							SocketServer.setFromUsername(loginName);

							// The remote target is read from hostconnect preferences keyed by
							// account name; an empty result leaves the current target unchanged.
							String toUser = (String) context
									.getFromSharedPreferences("hostconnect", loginName);
							if (!StringUtil.isEmpty(toUser)) {
								SocketServer.setToUsername(toUser);
								XHCAppConfig.setRemoteCotrolName(toUser);
							}
							XHCAppConfig.logging = false;
							context.startNewActivity(new Intent(context, MainActivity.class), 1);
							// The global flag is set after MainActivity is started, and then this
							// screen finishes.
							GlobalConstant.REMOTE_LOGIN = true;
							LoginActivity.this.finish();
						}

						@Override
						public void onFailure(String errorCode, Object strMsg) {
							context.stopProgressDialog();
							handler.removeMessages(3);
							Log.e("login", "onFailure2===>" + errorCode);
							// Three specific error codes each get their own message; any other
							// code shows the timeout message.
							if (errorCode.equals("58")) {
								ToastUtil.show(context,
										getString(R.string.tip_account_logged));
							} else if (errorCode.equals("54")) {
								ToastUtil.show(context, getString(R.string.password_error));
							} else if (errorCode.equals("53")) {
								ToastUtil.show(context, getString(R.string.tip_account_no_exist));
							} else {
								ToastUtil.show(context, getString(R.string.login_overtime));
							}

							// Same teardown as the timeout case, plus closing the remote
							// connection, so the next attempt reconnects through message 1.
							GlobalConstant.REMOTE_LOGIN = false;
							SocketServer.setFromUsername(null);
							SocketServer.setLoginRemoteServerState(false);
							SocketServer.disConnectRemoteServer();
							SocketServer.disConnectServer();
							is_login = false;
						}
					}, false, XHCApplication.getContext()
							.getString(R.string.str_logining), 10000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initLoginUserName() {
		if (dbHelper == null) {
			return;
		}
		// The first name returned prefills the form with its stored password and saved checkbox
		// state.
		final String[] userNames = dbHelper.queryAllUserName();

		if (userNames.length > 0) {
			String userName = userNames[0];
			etvUserName.setText(userName);
			String password = dbHelper.queryPasswordByName(userName);

			int isSaved = dbHelper.queryIsSavedByName(userName);
			if (isSaved == 1) {
				cbAutoLogin.setChecked(true);
			} else {
				cbAutoLogin.setChecked(false);

			}
			etvPassWord.setText(password);
		}
		// Added after the prefill, so prefilling does not wipe the password; any later change to
		// the name clears it, so a stored password never goes out under another name.
		etvUserName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				etvPassWord.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Auto-login needs the restored checkbox, an internet connection and systemSet/isAutoLogin
		// set to true; it then takes the reconnect path through message 1.
		if (cbAutoLogin.isChecked()) {
			if (!NetStateCheck.getInstance().isConnectingToInternet()) {
				ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast12));
				return;
			}
			if (context.getFromSharedPreferences("systemSet", "isAutoLogin") == null
					|| !(Boolean) context.getFromSharedPreferences("systemSet", "isAutoLogin")) {
				return;
			}
			is_login = true;
			handler.sendEmptyMessage(1);
			Log.e("login", "=Login======221211========0x001=>0");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (dbHelper != null) {
			dbHelper.cleanup();
		}
	}

	/**
	 * The same list object is reused and refilled; it is also the adapter's data, so row deletions
	 * act on it.
	 */
	private void initPopView(String[] userNames) {
		if (userList == null) {
			userList = new ArrayList<HashMap<String, Object>>();
		} else {
			userList.clear();
		}
		for (int i = 0; i < userNames.length; i++) {
			// Caps the popup at 20 accounts; later names are left out.
			if (i >= 20) {
				break;
			}
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("name", userNames[i]);
			hashMap.put("drawable", R.drawable.login_text_delete);
			userList.add(hashMap);
		}

		if (userList == null) {
			return;
		}
		mylogAdapter = new Login_Adapter(this, userList, R.layout.dropdown_item, new String[] {
				"name", "drawable" }, new int[] { R.id.textview, R.id.delete });

		ListView listView = new ListView(this);
		listView.setAdapter(mylogAdapter);
		// The popup is as wide as the username row. Focusable, outside-touchable and given a
		// background, so a tap outside dismisses it.
		popView = new PopupWindow(listView, rlLoginUsername.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popView.setFocusable(true);
		popView.setOutsideTouchable(true);
		popView.setBackgroundDrawable(getResources().getDrawable(R.color.white));
	}

	private class SdkConnectBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The off action is accepted but ignored.
			if (action.equals(GlobalConstant.SDK_CONNECT_REMOTE_STATE_ON)) {
				handler.sendEmptyMessage(2);
			} else if (action.equals(GlobalConstant.SDK_CONNECT_REMOTE_STATE_OFF)) {

			}
		}
	}

	/**
	 * Caches a row's delete button and label so recycled rows skip findViewById.
	 */
	class ViewHolder {
		private ImageButton btn;
		private TextView tv;
	}

	public class Login_Adapter extends SimpleAdapter {

		private Context context;
		private List<HashMap<String, Object>> data;

		public Login_Adapter(Context context, List<HashMap<String, Object>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			// Counts the shared userList, so removals in the delete handler show once
			// notifyDataSetChanged is called.
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.dropdown_item, null);
				PercentLinearLayout ll = (PercentLinearLayout) view
						.findViewById(R.id.ly_login_user_item);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll.getLayoutParams();
				// Row height is a fixed share of screen height, for example 1920 / 12.5 = 153.6,
				// truncated to 153 px.
				double height = ScreenUtils.getScreenHeight(LoginActivity.this.context) * 1 / 12.5;
				params.height = (int) height;
				ll.setLayoutParams(params);
				holder.btn = (ImageButton) view.findViewById(R.id.delete);
				holder.tv = (TextView) view.findViewById(R.id.textview);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(data.get(position).get("name").toString());
			// Listeners are reattached on every bind so they capture the current position.
			holder.tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position indexes a fresh database query, relying on it returning names in
					// the same order the popup was built from.
					String[] userNames = dbHelper.queryAllUserName();
					// The name is set before the password because the username watcher clears the
					// password on each name change.
					etvUserName.setText(userNames[position]);

					etvPassWord.setText(dbHelper.queryPasswordByName(userNames[position]));

					if (dbHelper.queryIsSavedByName(userNames[position]) == 0) {
						cbAutoLogin.setChecked(false);
					} else {
						cbAutoLogin.setChecked(true);
					}
					popView.dismiss();
				}
			});
			// Deletes the account at this row from the database and the list, then rebuilds the
			// popup and shows it under the username field if any accounts remain.
			holder.btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popView != null) {
						popView.dismiss();
					}
					String[] userNames = dbHelper.queryAllUserName();
					if (userNames.length > 0) {
						dbHelper.delete(userNames[position]);
						userList.remove(position);
						mylogAdapter.notifyDataSetChanged();
					}
					String[] userNamesRe = dbHelper.queryAllUserName();
					if(userNamesRe.length > 0) {
						popView = null;
						initPopView(userNamesRe);
						popView.showAsDropDown(etvUserName);
					}else {
						popView.dismiss();
					}
				}
			});
			return view;
		}
	}
}
