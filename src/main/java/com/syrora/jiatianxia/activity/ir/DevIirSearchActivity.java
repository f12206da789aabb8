/*
 * Shows the infrared device search screen: it keeps the DevicesInfoEntity from the dev_info extra
 * for getDevInfo and, on a fresh start only, adds a DevIirSearchFragment to add_iir_fl inside the
 * dev_iir_link layout, the same layout DevIirLinkActivity uses.
 */
package com.syrora.jiatianxia.activity.ir;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.fragment.ir.DevIirSearchFragment;
import com.syrora.support.PercentLinearLayout;

public class DevIirSearchActivity extends BaseActivity {

	private DevicesInfoEntity devInfo;
	private TextView tvTitle;
	private PercentLinearLayout lv_left_tab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_iir_link);

		init();

		// 显示搜索设备界面
		if (savedInstanceState == null) {
			// Only on a fresh start; after recreation the fragment manager puts the earlier
			// fragment back itself.
			FragmentTransaction ft = fr.beginTransaction();
			ft.add(R.id.add_iir_fl, new DevIirSearchFragment(this));
			ft.commit();
		}
	}

	/*
	 * 读取传入的设备信息
	 */
	private void init() {
		Intent intent = getIntent();
		devInfo = (DevicesInfoEntity) intent.getSerializableExtra("dev_info");
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void registerListeners() {
		
	}

	public DevicesInfoEntity getDevInfo() {
		return devInfo;
	}
}
