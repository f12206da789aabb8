/*
 * Shows the "my" tab: the logged-in user name, the gateway's display name and IP, and a grid of
 * seven entries that open other screens. Host data comes from a "controller_info_manager" query
 * sent through DeviceControlUtils; its reply fills the fields, mHostInfo and
 * GlobalConstant.CONTROL_TYPE, and sets is_flag so lazyLoad skips repeat queries until onStop or a
 * host-search click clears it. A decor-view layout listener switches the name field between view
 * and edit mode by watching the visible window height, and the save button sends a "modify"
 * message. A broadcast receiver registered on create/start and unregistered on stop re-queries
 * when an SDK connection comes up.
 */
package com.syrora.jiatianxia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.AboutAppActivity1;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.activity.HostManageActivity;
import com.syrora.jiatianxia.activity.SafeManageActivity;
import com.syrora.jiatianxia.activity.SceneManageActivity;
import com.syrora.jiatianxia.activity.SystemSetingActivity;
import com.syrora.jiatianxia.activity.device.BoxControlActivity;
import com.syrora.jiatianxia.activity.linkage.LinkageManageActivity;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.db.bean.HostInfo;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceControlUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.ShowErrorInfo;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;
import com.videogo.ui.util.ActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import xhc.smarthome.opensdk.service.SocketServer;

public class MyInfoFragment extends BaseFragment implements View.OnClickListener,
		TextView.OnEditorActionListener, AdapterView.OnItemClickListener {
	@ViewInject(id = R.id.tv_host_account)
	TextView tvHostAccount;
	@ViewInject(id = R.id.tv_host_ip)
	TextView tvHostIp;
	@ViewInject(id = R.id.iv_host_icon)
	ImageView ivHostIcon;
	@ViewInject(id = R.id.host_name)
	EditText etHostName;
	@ViewInject(id = R.id.tv_title)
	TextView tv_title;
	@ViewInject(id = R.id.pl_editor)
	PercentLinearLayout plEditor;
	@ViewInject(click = "onClick", id = R.id.zfj_btn_save)
	Button btnSave;
	@ViewInject(id = R.id.ly_hostip_root)
	PercentLinearLayout lyHostip;
	@ViewInject(id = R.id.ly_user_root)
	PercentLinearLayout lyUserAccount;
	@ViewInject(click = "onClick", id = R.id.ly_host_search)
	View btnSelectHost;
	@ViewInject(click = "onClick", id = R.id.zfj_btn_edit)
	Button zfj_btn_edit;
	@ViewInject(id = R.id.lv_left_tab)
	PercentLinearLayout lv_left_tab;
	@ViewInject(id = R.id.lv_device_list)
	GridView listView;

	private InputMethodManager imm;
	private View rootView;
	private String oldDisplayName;
	private SdkConnectBroadcast sdkConnectBroadcast;
	private ViewTreeObserver.OnGlobalLayoutListener softInputListener;
	private String username;
	private CommonAdapter adapter;
	/**
	 * Set to true only after a reply has been parsed without error; while true, lazyLoad returns
	 * without querying.
	 */
	private boolean is_flag;
	private boolean isPrepared;
	private boolean mHasLoadedOnce = false;
	/**
	 * Stays -1 until a query reply is parsed; it is passed to HostManageActivity as "HostType".
	 */
	private int control_dev_type = -1;
	private HostInfo mHostInfo = new HostInfo();
	private List<String> listdata = new ArrayList<>();
	/**
	 * Index-aligned with the seven labels added in setAdapterData and with the positions in
	 * onItemClick, so all three must change together.
	 */
	private int[] imgs = new int[] { R.drawable.main_safe_management,
			R.drawable.main_sence_management, R.drawable.main_smart_link,
			R.drawable.dev_icon_camera, R.drawable.main_remote_control,
			R.drawable.main_setting, R.drawable.main_about };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run before setAdapterData, because the adapter that setAdapterData fills
		// is created inside initView.
		rootView = inflater.inflate(R.layout.fragment_myinfo, container, false);
		username = (String) context.getFromSharedPreferences(
				"com.syrora.jiatianxia_userinfo", "curUserName");

		initView();
		setReceiver();
		addSoftInputListener();
		setAdapterData();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The listener sits on the activity's decor view, which outlives this fragment's views, so
		// it is removed here to stop it from touching the discarded views.
		if (softInputListener != null) {
			context.getWindow().getDecorView().getViewTreeObserver()
					.removeGlobalOnLayoutListener(softInputListener);
			softInputListener = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStop unregisters and nulls the receiver, so this registers a new one on return; on the
		// first start the one from onCreateView already exists and is kept.
		if (sdkConnectBroadcast == null) {
			setReceiver();
		}
	}

	private void setAdapterData() {
		// Cleared first so that a repeated call does not append a second set of seven labels.
		listdata.clear();
		listdata.add(XHCApplication.getStringResources(R.string.safe_management));
		listdata.add(XHCApplication
				.getStringResources(R.string.scene_management));
		listdata.add(XHCApplication
				.getStringResources(R.string.smart_linkage));
		listdata.add(XHCApplication
				.getStringResources(R.string.camera_vedio));
		listdata.add(XHCApplication
				.getStringResources(R.string.box_remote_control));
		listdata.add(XHCApplication
				.getStringResources(R.string.system_setting));
		listdata.add(XHCApplication
				.getStringResources(R.string.about));
		// listdata is the same list handed to the adapter's constructor; the call sets it again
		// and refreshes the grid.
		adapter.setmDatas(listdata);
		adapter.notifyDataSetChanged();
	}

	private void setReceiver() {
		sdkConnectBroadcast = new SdkConnectBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalConstant.SDK_CONNECT_STATE_ON);
		filter.addAction(GlobalConstant.SDK_CONNECT_REMOTE_STATE_ON);
		context.registerReceiver(sdkConnectBroadcast, filter);
	}

	@Override
	protected void lazyLoad() {
		// isPrepared and mHasLoadedOnce both become true only in initView, so nothing is queried
		// before the views are injected or while the fragment is hidden.
		if (!isPrepared || !isVisible || !mHasLoadedOnce) {
			return;
		}
		if (is_flag) {
			return;
		}
		LogUtil.v("chb116:", "=======我界面====lazyload=== gethostInfo");
		getHostInfo();
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.v("chb116:", "=======我界面====onResume===");
		// The edit button is hidden on every resume; the layout listener shows it again once it
		// sees the keyboard closed.
		zfj_btn_edit.setVisibility(View.GONE);
		// Queries only when visible and either the main control or the remote server connection is
		// up.
		if (isVisible
				&& (SocketServer.isConnectMainControlServer() || SocketServer
						.isConnectRemoteServer())) {
			LogUtil.v("chb116:", "=======我界面====onResume=== gethostInfo");
			getHostInfo();
		}
	}

	private void initView() {
		BaseActivity.initInjectedView(this, rootView);
		tv_title.setText(XHCApplication.getStringResources(R.string.str_my));
		lv_left_tab.setVisibility(View.GONE);
		isPrepared = true;
		mHasLoadedOnce = true;
		LogUtil.v("chb116:", "=======我界面====initview=== gethostInfo");
		// Runs before the adapter exists, which is fine because getHostInfo only touches the
		// injected views and mHostInfo.
		getHostInfo();
		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		adapter = new CommonAdapter<String>(getContext(), listdata,
				R.layout.gv_device_item) {

			@Override
			public void convert(ViewHolder holder, String item, int position) {
				TextView tv_device_name = holder
						.getView(R.id.tv_device_name);
				ImageView img_icon = holder.getView(R.id.img_icon);
				tv_device_name.setText(item);
				// position indexes imgs directly, so a label list longer than seven would throw
				// ArrayIndexOutOfBoundsException.
				img_icon.setBackgroundResource(imgs[position]);
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		etHostName.setOnEditorActionListener(this);
	}

	// 监听软键盘弹出和隐藏
	private void addSoftInputListener() {

		// Watching the decor view lets the listener see the window shrink when the soft keyboard
		// opens.
		final View decorView = context.getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(
				softInputListener = new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect rect = new Rect();
						decorView.getWindowVisibleDisplayFrame(rect);
						// 计算出可见屏幕的高度
						int displayHight = rect.bottom - rect.top;
						// 获得屏幕整体的高度
						int hight = decorView.getHeight();

						// The keyboard counts as closed when the visible height exceeds two thirds
						// of the decor height, with integer division first. For a 1920-pixel
						// decor, 1920/3*2 = 1280, so 1920 visible means view mode and 1000 visible
						// means edit mode.
						if (displayHight > hight / 3 * 2) {
							plEditor.setBackgroundResource(0);
							etHostName.setCursorVisible(false);
							// This runs on every layout pass while the keyboard is closed, so any
							// unsaved text is replaced by the last confirmed name.
							etHostName.setText(oldDisplayName);
							etHostName.setGravity(Gravity.LEFT);
							btnSave.setVisibility(View.GONE);
							zfj_btn_edit.setVisibility(View.VISIBLE);
						} else {
							// Moves the cursor to the end of the current name when editing starts.
							etHostName.setSelection(etHostName.getText()
									.length());
							etHostName.setGravity(Gravity.CENTER);
							etHostName.setCursorVisible(true);
							btnSave.setVisibility(View.VISIBLE);
							zfj_btn_edit.setVisibility(View.GONE);
							plEditor.setBackgroundResource(R.drawable.bg_edittext_blue_stroke3);
						}
					}
				});
	}

	// ==============================================================修改网关的display
	// name
	private void ChangeDisplayName(String account, final String displayname) {
		// The message carries the same routing keys as the query in getHostInfo, plus the new name
		// and the gateway account.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("msg_type", "controller_info_manager");
		map.put("command", "modify");
		map.put("from_role", "phone");
		map.put("from_account", XHCApplication.FROM_ACCOUNT);
		map.put("displayname", displayname);
		map.put("account", account);
		DeviceControlUtils deviceControlUtils = new DeviceControlUtils(context);
		deviceControlUtils.sendDataToServer(map, new RecvierCallBack() {

			@Override
			public void onSuccess(Object data) {
				LogUtil.d("recv data:" + data.toString());
				ToastUtil.show(context, R.string.tip_operate_succeed);
				// Only a confirmed change updates oldDisplayName, which the layout listener and
				// the failure path restore into the field.
				oldDisplayName = displayname;
				plEditor.setBackgroundResource(0);
				etHostName.setCursorVisible(false);
				etHostName.setText(oldDisplayName);
				etHostName.setGravity(Gravity.LEFT);
				btnSave.setVisibility(View.GONE);
				zfj_btn_edit.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(String errorMessage, Object errorData) {
				// On failure the field goes back to the previous confirmed name and view mode.
				new ShowErrorInfo(context, errorMessage).show();
				plEditor.setBackgroundResource(0);
				etHostName.setCursorVisible(false);
				etHostName.setText(oldDisplayName);
				etHostName.setGravity(Gravity.LEFT);
				btnSave.setVisibility(View.GONE);
				zfj_btn_edit.setVisibility(View.VISIBLE);
			}
		}, false);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Clearing is_flag lets the next lazyLoad call query the host again after returning from
		// host management.
		case R.id.ly_host_search:
			is_flag = false;
			Intent intent = new Intent(context, HostManageActivity.class);
			intent.putExtra("HostName", etHostName.getText().toString());
			intent.putExtra("HostIP", tvHostIp.getText());
			intent.putExtra("HostType", control_dev_type);
			startActivity(intent);
			break;
		case R.id.zfj_btn_edit:
			// Toggling opens the keyboard; the layout listener then switches the field into edit
			// mode.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.zfj_btn_save:
			// The IP stays null until a query reply has been parsed, so saving is refused before
			// the gateway is known.
			if (mHostInfo.getIp() != null) {
				String displayname = etHostName.getText().toString();
				LogUtil.d("displayname:" + displayname);
				// toString never returns null, so in practice this blocks an empty name.
				if (displayname == null || "".equals(displayname)) {
					ToastUtil.showLong(context,
							XHCApplication.getStringResources(R.string.str_toast101));
					return;
				}
				ChangeDisplayName(mHostInfo.getAccount(), displayname);
				// Hiding the keyboard makes the listener show oldDisplayName until onSuccess
				// stores and shows the new name.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				ToastUtil.show(context,
						R.string.zfj_str_gateway__no_get_host);
			}
			break;
		default:
			break;
		}
	}

	private void getHostInfo() {
		// String concatenation turns a null username into the text "null" rather than throwing.
		tvHostAccount.setText("" + username);
		// Sets the IP row's visibility before the reply; the reply handler overrides it.
		if (GlobalConstant.SDK_CONNECT_STATE == 1) {
			lyHostip.setVisibility(View.VISIBLE);
		} else {
			lyHostip.setVisibility(View.INVISIBLE);
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("msg_type", "controller_info_manager");
		map.put("command", "query");
		map.put("from_role", "phone");
		map.put("from_account", XHCApplication.FROM_ACCOUNT);
		DeviceControlUtils deviceControlUtils = new DeviceControlUtils(context);
		deviceControlUtils.sendDataToServer(map, new RecvierCallBack() {

			@Override
			public void onSuccess(Object data) {
				LogUtil.d("recv data:" + data);

				try {
					// getString and getInt throw if a key is missing; the catch below then leaves
					// is_flag false, so a later lazyLoad or onResume retries.
					JSONObject json = new JSONObject(data.toString());
					String displayname = json.getString("displayname");
					String server_ip = json.getString("server_ip");
					control_dev_type = json.getInt("control_dev_type");

					mHostInfo.setControl_dev_type(control_dev_type);
					mHostInfo.setIp(server_ip);
					mHostInfo.setDisplayname(displayname);
					oldDisplayName = displayname;
					if (!StringUtil.isEmpty(displayname)) {
						etHostName.setText(displayname);
						// Non-empty names are also cached under key "dispaly" in the private
						// preferences file of the same name.
						SharedPreferences preferences = context
								.getSharedPreferences("dispaly",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("dispaly", displayname);
						editor.commit();

					} else {
						etHostName.setText("");
					}
					// Both branches show or hide the IP the same way; only the string prefix
					// differs.
					if (SocketServer.isConnectMainControlServer()) {
						if (!StringUtil.isEmpty(server_ip)) {
							lyHostip.setVisibility(View.VISIBLE);
							tvHostIp.setText("" + server_ip);
						} else {
							lyHostip.setVisibility(View.INVISIBLE);
							tvHostIp.setText("");
						}
					} else {
						if (!StringUtil.isEmpty(server_ip)) {
							lyHostip.setVisibility(View.VISIBLE);
							tvHostIp.setText(server_ip);
						} else {
							lyHostip.setVisibility(View.INVISIBLE);
							tvHostIp.setText("");
						}
					}
					// Publishes the device type globally, where other code can read it.
					GlobalConstant.CONTROL_TYPE = control_dev_type;
					// 优化加载
					is_flag = true;
				} catch (Exception e) {
					e.printStackTrace();
				}

				
			}

			// Failures are ignored; is_flag stays unchanged, so the next trigger queries again.
			@Override
			public void onFailure(String errorMessage, Object errorData) {
			}
		}, false);
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId,
			KeyEvent keyEvent) {
		// Returning false leaves the editor action to the default handling.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {
		// Positions follow the label order built in setAdapterData.
		switch (position) {
		case 0:
			startActivity(new Intent(context, SafeManageActivity.class));
			break;
		case 1:
			startActivity(new Intent(context, SceneManageActivity.class));
			break;
		case 2:
			startActivity(new Intent(context, LinkageManageActivity.class));
			break;
		case 3:
			try {
				// API level 14 is Android 4.0; older systems get a not-supported toast. The camera
				// entry initializes the SDK and goes to its login only when an SDK instance
				// exists.
				if (Build.VERSION.SDK_INT >= 14) {
					XHCApplication.getInstance().initSDK();
					if (XHCApplication.getOpenSDK() != null) {
						ActivityUtils.goToLoginAgain(context);
					}else {
						ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast90));
					}
				} else {
					ToastUtil.show(context,
							R.string.tip_system_not_support_function);
				}
			} catch (Exception e) {
				ToastUtil.show(context,
						R.string.tip_get_system_version_fail);
			}
			break;
		case 4:
			startActivity(new Intent(context, BoxControlActivity.class));
			break;
		case 5:
			startActivity(new Intent(context, SystemSetingActivity.class));
			break;
		case 6:
			startActivity(new Intent(context, AboutAppActivity1.class));
			break;

		default:
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clearing is_flag makes the next visible lazyLoad re-query after the fragment restarts.
		is_flag = false;
		if (sdkConnectBroadcast != null) {
			// Nulling after unregistering prevents a second unregister and lets onStart register a
			// new receiver.
			context.unregisterReceiver(sdkConnectBroadcast);
			sdkConnectBroadcast = null;
		}
	}

	/**
	 * Re-queries host info when a connection comes up, but only while the fragment is visible.
	 */
	private class SdkConnectBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			String action = intent.getAction();
			if (action.equals(GlobalConstant.SDK_CONNECT_STATE_ON)) {
				if (isVisible) {
					LogUtil.v("chb116:", "=======我界面====connect on=== gethostInfo");
					getHostInfo();
				}
			} else if (action.equals(GlobalConstant.SDK_CONNECT_REMOTE_STATE_ON)) {
				// A remote connection triggers a query only when GlobalConstant.REMOTE_LOGIN is
				// also true.
				if (isVisible && GlobalConstant.REMOTE_LOGIN) {
					LogUtil.v("chb116:", "=======我界面====remote connect on=== gethostInfo");
					getHostInfo();
				}
			}
		}
	}

}
