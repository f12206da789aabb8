/*
 * Lets the user send a Wi-Fi SSID and password to the mini host and shows the outcome. onCreate
 * registers this activity as the MiniHostManager listener. onResume prefills the SSID from the
 * phone's current Wi-Fi, and tapping the name offers scanned SSIDs in a CommomDialog. The send
 * button requires both fields to be non-empty, asks the manager to broadcast the config and shows
 * a progress dialog with a 6000 ms value and loadingCallback. The result arrives on the receiver
 * thread and is moved to the UI thread to close the dialog, show a toast and, on success, open
 * SystemSetingActivity.
 */
package com.syrora.minihost;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.activity.SystemSetingActivity;
import com.syrora.jiatianxia.dialog.DialogImpl;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.utils.WifiTools;
import com.syrora.minihost.MiniHostManager.MiniHostListener;
import com.syrora.ui.CommomDialog;
import com.syrora.ui.CommomDialog.OnDialogItemClickListener;

import java.util.List;

public class MiniHostWifiSettingActivity extends BaseActivity implements OnClickListener, MiniHostListener {

	private WifiTools wifiTool;
	private EditText wifi_password;
	private TextView wifi_name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.minihost_conn_config);
		initViews();
		MiniHostManager.getInstance().setMiniHostListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume, so the SSID is refreshed each time the screen returns and
		// replaces any name picked earlier.
		wifiTool = new WifiTools(getApplicationContext());
		
		String get_wifi_name=wifiTool.getCurrentWifiInfo().getSSID();
		if(get_wifi_name==null){
			get_wifi_name="";
		}
		// Strips double quotes, e.g. a reported SSID "Home" in quotes is shown as Home.
		wifi_name.setText(get_wifi_name.replace("\"", ""));
	
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void initViews() {
		LinearLayout title_left=(LinearLayout)findViewById(R.id.lv_left_tab);
		title_left.setOnClickListener(this);
		TextView textview=(TextView)findViewById(R.id.minihost_config_txt1);
		textview.setText(Html.fromHtml(String.format(getString(R.string.minihost_config_txt2) )));
		
		Button to_conn     = (Button)findViewById(R.id.to_conn);
		to_conn.setOnClickListener(this);
		wifi_password      = (EditText)findViewById(R.id.wifi_password);
		wifi_name          = (TextView)findViewById(R.id.wifi_name);
		wifi_name.setOnClickListener(this);
		
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the listener keeps later replies away from this activity. Closing the
		// connection ends the receive loop until the next send restarts it.
		MiniHostManager.getInstance().setMiniHostListener(null);
		MiniHostManager.getInstance().closeMiniHostConnect();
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
		case R.id.to_conn:
			String ssid=wifi_name.getText().toString().trim();
			// Both values are trimmed before the empty check, so whitespace-only input is rejected
			// and a password is sent without leading or trailing spaces.
			String password=wifi_password.getText().toString().trim();
			if (TextUtils.isEmpty(password) || TextUtils.isEmpty(ssid)) {
				ToastUtil.show(this, getString(R.string.tip_cannot_empty));
			} else {
				MiniHostManager.getInstance().configMinihostWifi(ssid, password);
				dialog.showProgressDialog(this, null, 6000L, loadingCallback);
			}
			break;
		case R.id.wifi_name:
			List<String> wifiArray = wifiTool.getScanSSIDsResult();
			// With no scan results, the tap does nothing.
			if (wifiArray != null && wifiArray.size() > 0) {
				popListDialog(wifiArray);
			}
			
			break;
		}
		
 
	}
	
 
	
	/**
	 * Field initialisers run before onCreate, so dialog and loadingCallback exist before any click
	 * can use them.
	 */
	DialogImpl dialog=new DialogImpl();
	DialogPopupCallBack loadingCallback=new DialogPopupCallBack() {
		@Override
		public void onClick(PopupWindow window, Object obj) {
			ToastUtil.show(MiniHostWifiSettingActivity.this,getString(R.string.str_toast89));
		}
	};
	
	
	public void popListDialog(final List<String> wifiArray ){
        // This local dialog shadows the progress dialog field only within this method.
        final CommomDialog dialog = new CommomDialog(this,R.style.Dialog,wifiArray,new OnDialogItemClickListener() {
            @Override
            public void onDialogItemClick(int position) {
                // The position indexes the same list the dialog was built from.
                wifi_name.setText(wifiArray.get(position));
               
            }
        });
        dialog.show();
    }

	@Override
	public void miniHostWifiConfigResult( boolean success) {
		// Invoked from MiniHostConnection's receiver thread, so the dialog, toast and navigation
		// work is posted to the main thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				dialog.stopLoadingDialogShow();
				if (!success) {
					ToastUtil.show(MiniHostWifiSettingActivity.this, getString(R.string.wifi_connect_fail));
					return;
				}
				ToastUtil.show(MiniHostWifiSettingActivity.this, getString(R.string.connect_success));
				 Intent intent = new Intent();
                 intent.setClass(MiniHostWifiSettingActivity.this, SystemSetingActivity.class);
                 startActivity(intent);
			}
		}
		);		
	}
	
	
}
