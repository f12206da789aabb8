/*
 * Prepares Wi-Fi credentials for device setup. Each resume refreshes the shown network name from
 * the current connection, and tapping the name opens a picker of scanned SSIDs. Next requires a
 * non-empty name and password before routing. For "hostmanager", a confirm dialog leads to
 * connectTCP, which waits for a UDP reply containing "success" and then finishes with result code
 * 1.
 */
package com.syrora.ir.smartconnection;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.AnjuxiaDeviceListActivity;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.utils.WifiTools;
import com.syrora.jiatianxia.utils.udpdata.ISearchDeviceListener;
import com.syrora.jiatianxia.utils.udpdata.SocketUDPUtil;
import com.syrora.ui.CommomDialog;

import java.util.List;

/**
 * Collects the Wi-Fi name and password and routes them by the "from" extra. "hostmanager" sends
 * them to the host over SocketUDPUtil, "ir_syrora" opens IRSocketDevicesActivity, and "anjuxia"
 * opens AnjuxiaDeviceListActivity.
 */
public class IRWifiSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private Button back;
	private Button ir_next;
	private EditText ir_wifi_password;
	private TextView ir_wifi_name;
	private LayoutInflater mInflater;
	private WifiTools wifiTool;
	private String name;
	private String password;
	/**
	 * Null when the intent has no "from" extra; then Next passes validation but showDialog does
	 * nothing.
	 */
	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_wifi_setting_ui);
		mInflater = LayoutInflater.from(this);
		initViews();
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			from = intent.getStringExtra("from");
		}
		// The button label depends on the caller: "hostmanager" gets the confirm wording, and
		// every other caller gets the next-step wording.
		if (from != null && from.equals("hostmanager")) {
			ir_next.setText(getString(R.string.dev_iir_lookfor_dialog_loading_ok));
		} else {
			ir_next.setText(getString(R.string.ir_next));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Created here rather than in onCreate; the name click handler relies on it having been
		// set by a resume first.
		wifiTool = new WifiTools(this.getApplicationContext());
		// A null SSID becomes "" so the replace call below cannot fail. Double quotes around the
		// SSID are stripped before display.
		String netName = wifiTool.getCurrentWifiInfo().getSSID();
		if (netName == null) {
			netName = "";
		}
		ir_wifi_name.setText(netName.replace("\"", ""));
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
		super.onDestroy();
	}

	@Override
	protected void registerListeners() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ir_next:
			name = ir_wifi_name.getText().toString().trim();
			// Both values are trimmed, so a password of only spaces counts as empty and shows the
			// toast, and so does an open network with no password.
			password = ir_wifi_password.getText().toString().trim();
			
			if (!TextUtils.isEmpty(password)&&!TextUtils.isEmpty(name)) {
				showDialog();
			} else {
				ToastUtil.show(IRWifiSettingActivity.this, getString(R.string.tip_cannot_empty));
			}
			break;
		case R.id.ir_wifi_name:
			// Anjuxia setup keeps the currently connected network name and offers no picker.
			if(from!=null && from.equals("anjuxia")){
				return;
			}
			List<String> list = wifiTool.getScanSSIDsResult();
			// No picker when there are no scan results or only one, for example when only the
			// current network is visible.
			if(list == null || list.size()<=1){
				return ;
			}
			popListDialog(list);
			break;
		default:
			break;
		}
	}

	public void popListDialog(final List<String> wifiArray) {
		CommomDialog dialog = new CommomDialog(this, R.style.Dialog, wifiArray,
				new CommomDialog.OnDialogItemClickListener() {
					@Override
					public void onDialogItemClick(int position) {
						LogUtil.d("popListDialog onDialogItemClick--------position..."+position);
						// Only changes the shown name, which onClick reads again when Next is
						// pressed.
						ir_wifi_name.setText(wifiArray.get(position));
					}
				});
		dialog.show();
	}

	private void showDialog() {
		if(from != null){
			if(from.equals("hostmanager")){
				// Host setup asks for confirmation first. Cancel closes the dialog without sending
				// anything.
				CommomDialog dialog = new CommomDialog(this, R.style.Dialog, getString(R.string.host_manage_wifi_setting), new CommomDialog.OnDialogClickListener() {
					
					@Override
					public void onOk(Dialog dialog) {
						connectTCP();
					}
					
					@Override
					public void onCancel(Dialog dialog) {
					}
				});
				dialog.setNegativeButton(getString(R.string.dev_iir_lookfor_dialog_loading_no));
				dialog.setPositiveButton(getString(R.string.dev_iir_lookfor_dialog_loading_ok));
				dialog.show();
			}else if(from.equals("ir_syrora")){
				Intent intent = new Intent(this,IRSocketDevicesActivity.class);
				intent.putExtra("iir_wifi_na", name);
				intent.putExtra("iir_wifi_pd", password);
				startActivity(intent);
			}else if(from.equals("anjuxia")){
				Intent intent = new Intent(this,AnjuxiaDeviceListActivity.class);
				intent.putExtra("iir_wifi_na", name);
				intent.putExtra("iir_wifi_pd", password);
				startActivity(intent);
			}
		}
	}
	
	private void connectTCP() {
		showProgressDialog(getString(R.string.host_manage_list_net),
				10000L, false);
		// The listener is set before the credentials are sent so that an early reply reaches it.
		SocketUDPUtil.setSearchDeviceResult(iConnectServerListener);
		SocketUDPUtil.connectHostWifi(name, password);
	}

	private ISearchDeviceListener iConnectServerListener = new ISearchDeviceListener() {
		@Override
		public void ISearchDeviceBack(String searchResult) {
			try {
				LogUtil.e("responds:=>", "--连接WiFi-device->" + searchResult);
				// A plain substring check, so any reply that contains "success" counts. Other
				// replies leave the screen open.
				if (searchResult.contains("success")) {
					// Clears SocketUDPUtil's shared running flag before leaving.
					SocketUDPUtil.isUdpRunning=false;
					// Result code 1 tells the caller that the host accepted the Wi-Fi settings.
					setResult(1);
					IRWifiSettingActivity.this.finish();
				} 
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

		}
	};

}
