/*
 * Menu screen offering two air detectors: one tile opens AddDevice with dev_select_fragment set to
 * 4, the other opens AnjuxiaActivity, and the back tab closes the screen.
 */
package com.syrora.jiatianxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.ioc.ViewInject;

/**
 * 量量熊 空气检测 安居侠 空气检测
 * 
 */
public class AirDetectionActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(id = R.id.tv_title)
	TextView textViewTitle;
	@ViewInject(id = R.id.lv_left_tab, click = "onClick")
	View lv_return;

	@ViewInject(id=R.id.iv_airnut,click="onClick")
	ImageView airnut;
	@ViewInject(id=R.id.iv_anjuxia,click="onClick")
	ImageView anjuxia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_detection_ui);
		initViews();
		registerListeners();
	}


	protected void initViews() {
		textViewTitle.setText(getString(R.string.air_detector));
	}

	/**
	 * Left empty; taps reach onClick through the click names declared on the injected views.
	 */
	protected void registerListeners() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.lv_left_tab:
			finish();
			break;
			
		case R.id.iv_airnut:
			Intent intent1 = new Intent(AirDetectionActivity.this, AddDevice.class);
			// The only difference from a plain AddDevice launch is this integer extra.
			intent1.putExtra("dev_select_fragment", 4);
			startActivity(intent1);
			break;
			
		case R.id.iv_anjuxia:
			Intent intent2 = new Intent(AirDetectionActivity.this, AnjuxiaActivity.class);
			startActivity(intent2);
			break;
		}
	}
	
}
