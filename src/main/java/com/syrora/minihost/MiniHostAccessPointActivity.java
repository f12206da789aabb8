package com.syrora.minihost;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.ioc.ViewInject;

/**
 * The mini host's access point (its own hotspot), opened from the host's basic settings. It offers
 * the two settings the mini host takes for it, the hotspot name and its password; each opens
 * MinihostPWDActivity in that mode ("minihost" extra "name" or "password"), which sends the new
 * value to the host as wifi_setting "modify".
 */
public class MiniHostAccessPointActivity extends BaseActivity implements OnClickListener {

	/** MinihostPWDActivity's "minihost" extra: edit the access point name. */
	private static final String MODE_NAME = "name";
	/** MinihostPWDActivity's "minihost" extra: edit the access point password. */
	private static final String MODE_PASSWORD = "password";

	@ViewInject(id = R.id.tv_title)
	TextView tv_title;
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View lv_left_tab;
	@ViewInject(click = "onClick", id = R.id.rl_accesspoint_name)
	View rl_accesspoint_name;
	@ViewInject(click = "onClick", id = R.id.rl_accesspoint_pwd)
	View rl_accesspoint_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_minihost_accesspoint);
		initViews();
	}

	@Override
	protected void initViews() {
		tv_title.setText(R.string.minihost_accesspoint);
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
		case R.id.rl_accesspoint_name:
			toSetting(MODE_NAME);
			break;
		case R.id.rl_accesspoint_pwd:
			toSetting(MODE_PASSWORD);
			break;
		default:
			break;
		}
	}

	private void toSetting(String mode) {
		Intent intent = new Intent(this, MinihostPWDActivity.class);
		intent.putExtra("minihost", mode);
		startActivity(intent);
	}
}
