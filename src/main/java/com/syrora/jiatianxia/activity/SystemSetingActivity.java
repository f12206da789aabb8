package com.syrora.jiatianxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.base.BasicSettingActivity;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.minihost.MiniHostDescActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统设置: the settings hub, opened from the "me" tab (grid cell 5) and again after the mini host
 * has taken its Wi-Fi settings. Each row opens one host or app settings screen; the screens these
 * open (add room, add device, SMS alarm numbers, the mini host's Wi-Fi page and so on) are reached
 * from there. None of the entries needs extras from its opener.
 */
public class SystemSetingActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	@ViewInject(id = R.id.tv_title)
	TextView tv_title;
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View lv_left_tab;
	@ViewInject(id = R.id.lv_system_setting)
	ListView listView;

	/**
	 * Row labels, in the order of SETTING_SCREENS: row i opens SETTING_SCREENS[i].
	 */
	private static final int[] SETTING_NAMES = new int[] { R.string.basic_settings,
			R.string.room_management, R.string.device_management, R.string.riu_management,
			R.string.str_panidmanage, R.string.sensor_management, R.string.alarm_setting,
			R.string.double_control_management, R.string.minihost_setting, R.string.str_skinsetting };

	private static final Class<?>[] SETTING_SCREENS = new Class<?>[] { BasicSettingActivity.class,
			RoomManageActivity.class, DevManageActivity2.class, RiuManageActivity.class,
			PanidManageActivity.class, SensorManagementActivity.class, AlarmOutputActivity.class,
			DoubleControlManageActivity.class, MiniHostDescActivity.class, SkinManageActivity.class };

	private List<String> listdata = new ArrayList<String>();
	private CommonAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_setting);
		initViews();
		registerListeners();
	}

	@Override
	protected void initViews() {
		tv_title.setText(getString(R.string.system_setting));
		listdata.clear();
		for (int name : SETTING_NAMES) {
			listdata.add(getString(name));
		}
		adapter = new CommonAdapter<String>(context, listdata, R.layout.item_system_setting) {

			@Override
			public void convert(ViewHolder holder, String item, int position) {
				TextView tv_setting_name = holder.getView(R.id.tv_setting_name);
				tv_setting_name.setText(item);
			}
		};
		listView.setAdapter(adapter);
	}

	@Override
	protected void registerListeners() {
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < 0 || position >= SETTING_SCREENS.length) {
			return;
		}
		startNewActivity(new Intent(context, SETTING_SCREENS[position]), 1);
	}
}
