/*
 * Second step of adding a host: shows the Wi-Fi instructions. Its Next button opens the host list
 * and then the system Wi-Fi settings on top of it.
 */
package com.syrora.jiatianxia.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.ioc.ViewInject;

/**
 * 模块管理
 * 
 * 
 */
public class AddHostManageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Fields are bound through ViewInject, with click = "onClick" sending taps on back and next to
	 * onClick; initViews needs them bound once setContentView returns.
	 */
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View back;
	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	@ViewInject(id = R.id.btn_top_save)
	Button btnSave;
	@ViewInject(id = R.id.tv_content)
	TextView tvContent;
	@ViewInject(click = "onClick", id = R.id.bt_next_action)
	TextView btNextAction;
	@ViewInject(id = R.id.img_indicateor)
	ImageView imgIndicateor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_host_manager);
		initViews();
	}

	@Override
	protected void initViews() {
		// Same header setup as the first host step, with the Wi-Fi text and image.
		btnSave.setVisibility(View.GONE);
		tvTitle.setText(getResources().getText(R.string.add_host_manager_title));
		tvContent.setText(getResources().getText(R.string.add_host_manager_wifi));
		btNextAction.setText(getResources().getText(R.string.add_host_manager_next));
		imgIndicateor.setBackgroundResource(R.drawable.img_host_manager_wifi);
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
		case R.id.bt_next_action:
			// The host list starts first and the settings second, so the settings are shown on top
			// and leaving them lands on the host list.
			Intent intent = new Intent(this, HostManageListActivity.class);
			startActivity(intent);
			Intent wifiIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
			startActivity(wifiIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * wifi是否连接
	 */
	public boolean isWifiConnect() {
		// Reads the Wi-Fi NetworkInfo from ConnectivityManager and returns its isConnected state.
		ConnectivityManager conMann = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = conMann.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mWifi.isConnected() == true) {
			return true;
		}
		return false;
	}
}
