/*
 * Edits a security host's alarm settings held on the server: arm delay, disarm delay, alarm
 * duration and siren volume. onResume sends a security_manager query through DeviceControlUtils
 * and fills the form from the JSON reply; the save button validates the form and sends a modify
 * message with the same keys. Alarm duration is shown in minutes but exchanged in seconds. The
 * remote management row opens RemoteSafeActivity.
 */
package com.syrora.jiatianxia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceControlUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmOutputActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(id = R.id.tv_title)
	TextView textViewTitle;
	@ViewInject(id = R.id.lv_left_tab, click = "onClick")
	View lv_return;
	@ViewInject(id = R.id.btn_top_save, click = "onClick")
	Button btnTopSave;
	@ViewInject(id = R.id.rl_remote_management, click = "onClick")
	View remoteManagement;
	private EditText etvAlarm_set_delay;
	private EditText etvAlarm_rm_delay;
	private EditText etvAlarm_duration;
	private RadioButton rbtAlarm_fast;
	private RadioButton rbtAlarm_delay;
	private SeekBar sbAlarm_volume;
	private RadioGroup rgAlarm_rm_delay;

	// 布防延时
	private int setDelay;
	// 撤防延时
	private int rmDelay;
	// 报警时长
	private int alarmDuration;
	// 报警音量
	private int alarmVolume;
	/**
	 * Not editable here; kept from the query reply only so it can be sent back unchanged in the
	 * modify message.
	 */
	private int alarmBetween;
	private DeviceControlUtils control;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_alarm_out_setting);
		initViews();
	}

	/**
	 * Runs each time the screen comes back, for example from RemoteSafeActivity, so the form is
	 * reloaded from the server and unsaved edits are overwritten when the reply arrives.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		control = new DeviceControlUtils(context);
		control.sendDataToServer(queryAlarmInfo(), new RecvierCallBack() {

			@Override
			public void onSuccess(Object object2) {
				try {
					// All five values are parsed before any view changes, so a missing or
					// non-integer key throws and leaves the form untouched.
					final JSONObject jo = new JSONObject(object2.toString());
					setDelay = jo.getInt("set_security_delay");
					rmDelay = jo.getInt("rm_security_delay");
					alarmDuration = jo.getInt("alarm_duration");
					alarmVolume = jo.getInt("alarm_volume");
					alarmBetween = jo.getInt("alarm_between");

					etvAlarm_set_delay.setText(String.valueOf(setDelay));
					etvAlarm_set_delay.setSelection(String.valueOf(setDelay)
							.length());
					sbAlarm_volume.setProgress(alarmVolume);
					// The server gives seconds and the field shows whole minutes: 600 becomes 10,
					// and 90 would be cut down to 1.
					etvAlarm_duration.setText(String.valueOf(alarmDuration / 60));
					etvAlarm_duration.setSelection(String.valueOf(alarmDuration/60).length());
					// A disarm delay of 0 selects the immediate option; any other value selects
					// the delayed option and shows the number.
					if (rmDelay == 0) {
						rgAlarm_rm_delay.check(R.id.rbt_alarm_fast);
						etvAlarm_rm_delay.setText("0");
					} else {
						rgAlarm_rm_delay.check(R.id.rbt_alarm_delay);
						etvAlarm_rm_delay.setText(String.valueOf(rmDelay));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String error, Object msg) {

			}
		});
	}

	@Override
	protected void initViews() {

		textViewTitle.setText(getString(R.string.alarm_setting));
		etvAlarm_set_delay = (EditText) findViewById(R.id.etv_alarm_set_delay);
		etvAlarm_rm_delay = (EditText) findViewById(R.id.etv_alarm_rm_delay);
		etvAlarm_duration = (EditText) findViewById(R.id.etv_alarm_duration);
		rgAlarm_rm_delay = (RadioGroup) findViewById(R.id.rg_alarm_rm_delay);
		rbtAlarm_fast = (RadioButton) findViewById(R.id.rbt_alarm_fast);
		rbtAlarm_delay = (RadioButton) findViewById(R.id.rbt_alarm_delay);
		sbAlarm_volume = (SeekBar) findViewById(R.id.sb_alarm_volume);
		// Volume can range from 0 to 15, and the progress is sent unchanged as alarm_volume.
		sbAlarm_volume.setMax(15);

		rgAlarm_rm_delay
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
					}
				});

	}

	/**
	 * Request body for reading the settings; the reply's keys are the ones parsed in onResume.
	 */
	private HashMap<String, Object> queryAlarmInfo() {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("msg_type", "security_manager");
		dataMap.put("command", "query");
		dataMap.put("from_role", "phone");
		dataMap.put("from_account", XHCApplication.FROM_ACCOUNT);
		return dataMap;
	}

	/**
	 * The keys mirror the query reply, so duration must already be in seconds when passed in.
	 */
	private HashMap<String, Object> saveAlarmInfo(int setDelay, int rmDelay,
			int volume, int duration, int min) {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("msg_type", "security_manager");
		dataMap.put("command", "modify");
		dataMap.put("from_role", "phone");
		dataMap.put("from_account", XHCApplication.FROM_ACCOUNT);
		dataMap.put("set_security_delay", setDelay);
		dataMap.put("rm_security_delay", rmDelay);
		dataMap.put("alarm_volume", volume);
		dataMap.put("alarm_duration", duration);
		dataMap.put("alarm_between", min);
		return dataMap;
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

		// Checks run in order, and the first failure shows a toast and stops before anything is
		// sent.
		case R.id.btn_top_save:
			if (TextUtils.isEmpty(etvAlarm_set_delay.getText().toString()
					.trim())) {
				ToastUtil.show(context, R.string.tips_no_selectall);
				return;
			}

			setDelay = Integer.valueOf(etvAlarm_set_delay.getText().toString()
					.trim());

			// The accepted arm delay is 0 to 90 inclusive.
			if (setDelay < 0 || setDelay > 90) {
				ToastUtil.show(context, R.string.tips_input_valid_value);
				return;
			}

			if (TextUtils.isEmpty(etvAlarm_duration.getText().toString()
					.trim())) {
				ToastUtil.show(context, R.string.tips_no_selectall);
				return;
			}
			int durationMin = Integer.valueOf(etvAlarm_duration.getText()
					.toString().trim());
			// Only 5 to 60 minutes are accepted; 10, for example, is sent as 600 seconds.
			if (durationMin < 5 || durationMin > 60) {
				ToastUtil.show(context, R.string.tips_input_valid_value);
				return;
			}
			// 转换成秒
			alarmDuration = durationMin * 60;
			alarmVolume = sbAlarm_volume.getProgress();

			// With the immediate option the delay text is ignored and 0 is sent; otherwise the
			// typed value is sent as it is.
			if (rbtAlarm_fast.isChecked()) {
				rmDelay = 0;
			} else {
				if (TextUtils.isEmpty(etvAlarm_rm_delay.getText().toString()
						.trim())) {
					ToastUtil.show(context, R.string.tips_no_selectall);
					return;
				}
				rmDelay = Integer.valueOf(etvAlarm_rm_delay.getText()
						.toString().trim());
			}

			control = new DeviceControlUtils(context);
			// alarmBetween is sent as last read from the server. Before the query answers it is 0.
			control.sendDataToServer(saveAlarmInfo(setDelay, rmDelay,
					alarmVolume, alarmDuration, alarmBetween),
					new RecvierCallBack() {

						@Override
						public void onSuccess(Object object2) {
							// The toast only reports the server's answer; the form keeps what was
							// typed.
							ToastUtil.show(context,
									R.string.tip_operate_succeed);
						}

						@Override
						public void onFailure(String error, Object msg) {
							ToastUtil.show(context,
									R.string.tip_operate_failure);
						}
					});

			break;
		case R.id.rl_remote_management:
			Intent intent = new Intent(AlarmOutputActivity.this,
					RemoteSafeActivity.class);
			startActivity(intent);
			context.overridePendingTransition(-1, -1);

			break;
		}
	}

	/**
	 * Decodes the resource, scales it to newW by newH with filtering and wraps it in a drawable; a
	 * bitmap whose density is 0 gets the screen's density as its target.
	 */
	public BitmapDrawable getNewDrawable(Activity aty, int resId, int newW,
			int newH) {
		Bitmap img = BitmapFactory.decodeResource(aty.getResources(), resId);
		Bitmap nImg = Bitmap.createScaledBitmap(img, newW, newH, true);
		BitmapDrawable bmd = new BitmapDrawable(nImg);

		if (bmd.getBitmap().getDensity() == 0) {
			bmd.setTargetDensity(aty.getResources().getDisplayMetrics());
		}
		return bmd;
	}

}
