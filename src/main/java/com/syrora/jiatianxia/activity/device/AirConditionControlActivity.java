/*
 * Remote-control screen for an air conditioner identified by the RoomName and DevName intent
 * extras. Each button sends one fixed numeric command value with power "on" through
 * DeviceManageUtils.deviceControl, after showing a short progress dialog. The reply is parsed, and
 * when its first device matches this room and name, that device's state refreshes the two-digit
 * temperature images, the power icon on the top button, and the mode and fan-speed icons. initData
 * draws the default "26" before any reply arrives.
 */
package com.syrora.jiatianxia.activity.device;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.view.extendlayout.TipHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 空调控制，温度以数字图片显示
 */
public class AirConditionControlActivity extends BaseActivity implements
		OnClickListener {

	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	@ViewInject(click = "onClick", id = R.id.iv_top_add)
	ImageView ivAdd;
	@ViewInject(click = "onClick", id = R.id.btn_air_temp_add)
	Button btnAirTempAdd;
	@ViewInject(click = "onClick", id = R.id.btn_air_temp_sub)
	Button btnAirTempSub;
	@ViewInject(id = R.id.iv_temp_one)
	ImageButton ivTempOne;
	@ViewInject(id = R.id.iv_temp_two)
	ImageButton ivTempTwo;
	@ViewInject(id = R.id.iv_air_mode)
	ImageView ivAirMode;
	@ViewInject(click = "onClick", id = R.id.btn_air_mode)
	Button btnAirMode;
	@ViewInject(id = R.id.iv_air_wind_speed)
	ImageView ivAirWindSpeed;
	@ViewInject(click = "onClick", id = R.id.btn_air_wind_speed)
	Button btnAirWindSpeed;
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View returnView;
	private String dev_room_name;
	private String dev_name;
	private String power;
	/**
	 * mode and amount hold the last reported mode and fan-speed codes; they only change when a
	 * matching reply arrives.
	 */
	private int mode;
	private int amount;

	private boolean is_open = false;
	/**
	 * The default shown until a device reply supplies a new value, which is stored as the reported
	 * string.
	 */
	private String temp = "26";
	private int irAddType;

	/**
	 * Indexed by a decimal digit 0–9 to pick its LCD-style image.
	 */
	int[] numIcon = new int[] { R.drawable.lcd_num_0, R.drawable.lcd_num_1,
			R.drawable.lcd_num_2, R.drawable.lcd_num_3, R.drawable.lcd_num_4,
			R.drawable.lcd_num_5, R.drawable.lcd_num_6, R.drawable.lcd_num_7,
			R.drawable.lcd_num_8, R.drawable.lcd_num_9 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aircondition_control);
		initViews();
		initData();
	}

	private void initData() {
		irAddType = getIntent().getIntExtra("ir_add_type", 0);
		setTempShow(Integer.parseInt(temp));
	}

	@Override
	protected void initViews() {
		tvTitle.setText(getString(R.string.airc_remote_control));
		ivAdd.setImageDrawable(getResources().getDrawable(
				R.drawable.air_con_open));

		dev_room_name = getIntent().getStringExtra("RoomName");
		dev_name = getIntent().getStringExtra("DevName");
	}

	@Override
	protected void registerListeners() {

	}

	@Override
	public void onClick(View v) {

		// Each control maps to one fixed command value for sendCMD; the top power button sends
		// 800.
		switch (v.getId()) {
		case R.id.lv_left_tab:

			finish();
			break;
		case R.id.btn_air_temp_add:
			sendCMD(811);
			break;
		case R.id.btn_air_temp_sub:
			sendCMD(812);
			break;
		case R.id.btn_air_mode:
			sendCMD(832);
			break;
		case R.id.btn_air_wind_speed:
			sendCMD(833);
			break;
		case R.id.iv_top_add:
			sendCMD(800);
			break;
		default:
			break;
		}

	}

	/*
	 * 发送命令
	 */
	private void sendCMD(int value) {
		showProgressDialog(getString(R.string.realplay_loading), 1000L, false);
		JSONObject jsonObject = new JSONObject();
		try {
			// power is always "on" in the payload, whatever the device's current state.
			jsonObject.put("power", "on");
			jsonObject.put("value", value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Vibration feedback only happens when both names are set; the command is sent either way.
		if (!StringUtil.isEmpty(dev_room_name) && !StringUtil.isEmpty(dev_name))
			TipHelper.Vibrate(context, 100L);

		new DeviceManageUtils(context).deviceControl(dev_room_name, dev_name,
				"on", jsonObject, new RecvierCallBack() {

					@Override
					public void onSuccess(Object data) {
						Log.d("success", "" + data);
						if (data == null)
							return;

						try {
							// data is parsed as JSON text, and only element 0 of "devices" is
							// inspected.
							JSONObject json = new JSONObject(data.toString());
							JSONArray jsonArray = json.getJSONArray("devices");
							if (jsonArray == null)
								return;

							if (jsonArray.length() > 0) {
								JSONObject object = jsonArray
										.getJSONObject(0);
								String devName = object.getString("dev_name");// 得到是哪一个设备
								String roomName = object
										.getString("room_name");
								// Replies for any other device are ignored, so this screen only
								// reflects its own unit.
								if (devName.equals(dev_name)
										&& roomName.equals(dev_room_name)) {
									String dev_state = object
											.getString("dev_state");

									// dev_state arrives as a JSON string inside the object, so it
									// is parsed a second time.
									JSONObject js = new JSONObject(dev_state
											.toString());
									amount = js.getInt("amount");
									temp = js.getString("temp");
									power = js.getString("power");
									mode = js.getInt("mode");
									setTempShow(Integer.valueOf(temp));

									if (power.equals("on")) {
										ivAdd.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.air_con_open));

									} else {
										ivAdd.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.air_con_close));

									}

									// Mode codes 0–4 select the dry, cold, auto, tongfeng and warm
									// icons; any other code leaves the previous icon.
									if (mode == 1) {
										ivAirMode
												.setBackgroundResource(R.drawable.air_con_cold);
									} else if (mode == 4) {
										ivAirMode
												.setBackgroundResource(R.drawable.air_con_warm);
									} else if (mode == 3) {
										ivAirMode
												.setBackgroundResource(R.drawable.air_con_tongfeng);
									} else if (mode == 0) {
										ivAirMode
												.setBackgroundResource(R.drawable.air_con_dry);
									} else if (mode == 2) {
										ivAirMode
												.setBackgroundResource(R.drawable.air_con_auto);
									}

									// Fan codes 0–3 select auto, low, mid and high; other values
									// leave the icon unchanged.
									if (amount == 0) {
										ivAirWindSpeed
												.setBackgroundResource(R.drawable.air_con_auto);
									} else if (amount == 1) {
										ivAirWindSpeed
												.setBackgroundResource(R.drawable.air_wind_speed_low);
									} else if (amount == 2) {
										ivAirWindSpeed
												.setBackgroundResource(R.drawable.air_wind_speed_mid);
									} else if (amount == 3) {
										ivAirWindSpeed
												.setBackgroundResource(R.drawable.air_wind_speed_hig);
									}

								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String msg, Object errorMsg) {
						Log.d("error", "" + msg);
					}
				}, false);
	}

	// 设置温度显示
	private void setTempShow(int temp) {
		// Zero shows "00". A value of 10 or more is split into its first two decimal digits, e.g.
		// 26 → "2","6" → numIcon[2], numIcon[6]. Values from 1 to 9 and negatives fall through
		// both branches and leave the images as they were.
		if (temp == 0) {
			ivTempOne.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.lcd_num_0));
			ivTempTwo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.lcd_num_0));
		} else if (temp >= 10) {
			String mTemp = String.valueOf(temp);
			int temp1 = Integer.valueOf(mTemp.substring(0, 1));
			int temp2 = Integer.valueOf(mTemp.substring(1, 2));
			ivTempOne.setBackgroundResource(numIcon[temp1]);
			ivTempTwo.setBackgroundResource(numIcon[temp2]);

		}
	}

}
