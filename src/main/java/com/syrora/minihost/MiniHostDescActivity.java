/*
 * Walks the user through two steps, using the to_conn button's tag as the state. With tag 0, a tap
 * opens the system Wi-Fi settings, switches the label to the next-step text and sets tag 1. With
 * tag 1, a tap opens MiniHostWifiSettingActivity. Back, from the title bar or the system, resets
 * tag 1 to tag 0 and the original label instead of leaving; only with tag 0 does it finish.
 */
package com.syrora.minihost;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;

public class MiniHostDescActivity extends BaseActivity implements OnClickListener {

	private Button to_conn;
 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.minihost_conn_desc);
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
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
		textview.setText(Html.fromHtml(String.format(getString(R.string.minihost_config_txt1) )));
		to_conn     = (Button)findViewById(R.id.to_conn);
		// Starts in step 0; onClick and onBackPressed read this Integer tag as the current step.
		to_conn.setTag(0);
		to_conn.setOnClickListener(this);
		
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
		case R.id.lv_left_tab:
			// Routed through onBackPressed so the title-bar button follows the same step logic as
			// system back.
			onBackPressed(); 
			break;
		case R.id.to_conn:
			if((int)to_conn.getTag()==0){
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				to_conn.setTag(1);
				to_conn.setText(R.string.next_button_txt);
			}else{
				to_config();
			}
			break;
		}
	}
	
	@Override 
	public void  onBackPressed(){
		if((int)to_conn.getTag()==1){
			to_conn.setTag(0);
			to_conn.setText(R.string.to_connect);
		}else{
			finish();
		}
	}
	
	private void to_config(){
		Intent mintent = new Intent();
		mintent.setClass(this, MiniHostWifiSettingActivity.class);
		startActivity(mintent);
	}
	
	
}
