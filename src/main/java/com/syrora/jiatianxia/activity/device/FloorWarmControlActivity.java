/*
 * Lets the user view and control one floor-heating device named by the "RoomName" and "DevName"
 * intent extras. Each resume queries the device state through DeviceManageUtils and passes the
 * returned list to setControlView. That method copies the reported power, temperatures, mode and
 * morning/afternoon schedule into fields and redraws the screen. Button clicks send control
 * commands whose replies go through setTempControlState back into setControlView, so the screen
 * changes only once the device answers. Schedule edits made in the popups change the fields
 * locally, set is_change and show the save button; saving sends them all as one "time_set"
 * command.
 */
package com.syrora.jiatianxia.activity.device;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.entity.FloorWarmEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.datetime.NumericWheelAdapter;
import com.syrora.jiatianxia.view.datetime.OnWheelChangedListener;
import com.syrora.jiatianxia.view.datetime.WheelView;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every injected view declared with click = "onClick" is routed to onClick below, which switches
 * on the view id.
 */
public class FloorWarmControlActivity extends BaseActivity implements
        OnClickListener {

	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	
	@ViewInject(id = R.id.tv_fw_cur_temp)
	TextView tvFwTempShow;
	
	@ViewInject(id = R.id.iv_temp_one)
	ImageButton ivTempOne;
	
	@ViewInject(id = R.id.iv_temp_two)
	ImageButton ivTempTwo;
	
	@ViewInject(id = R.id.layout_fw_auto)
	PercentLinearLayout layoutAuto;
	
	@ViewInject(id = R.id.layout_fw_manual)
	PercentLinearLayout layoutManual;

	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View returnView;

	@ViewInject(click = "onClick", id = R.id.tv_temp_showsettemp)
	TextView tvSetTempValue;

	@ViewInject(click = "onClick", id = R.id.btn_fw_temp_add)
	Button btnTempAdd;

	@ViewInject(click = "onClick", id = R.id.btn_fw_temp_sub)
	Button btnTempSub;

	@ViewInject(click = "onClick", id = R.id.iv_top_add)
	ImageView ivAdd;
	
	@ViewInject(click = "onClick", id = R.id.btn_fw_auto_mode)
	Button btnAutoMode;

	@ViewInject(click = "onClick", id = R.id.btn_fw_manual_mode)
	Button btnManualMode;

	@ViewInject(click = "onClick", id = R.id.btn_fw_auto_set_save)
	Button btnAutoSave;

	@ViewInject(click = "onClick", id = R.id.tv_am_temp)
	TextView tvAmTemp;

	@ViewInject(click = "onClick", id = R.id.tv_pm_temp)
	TextView tvPmTemp;

	@ViewInject(click = "onClick", id = R.id.tv_am_starttime)
	TextView tvAmStarttime;

	@ViewInject(click = "onClick", id = R.id.tv_am_endtime)
	TextView tvAmEndtime;

	@ViewInject(click = "onClick", id = R.id.tv_pm_starttime)
	TextView tvPmStarttime;

	@ViewInject(click = "onClick", id = R.id.tv_pm_endtime)
	TextView tvPmEndtime;

	
	/**
	 * Mirrors the last reported power state and decides whether the power button sends "off" or
	 * "on".
	 */
	private boolean is_open = false;
	/**
	 * Set when a popup edit changes a schedule value, and cleared by setControlView whenever
	 * device state is redrawn. The save button sends only when it is true.
	 */
	private boolean is_change = false;
	private boolean is_setTemp = false;

	private String roomName;
	private String devName;
	private String power;
	/**
	 * Either "manual" or anything else, which the view treats as auto; it is used to skip mode
	 * commands that would change nothing.
	 */
	private String current_mode;
	/**
	 * Target temperature as last reported. The add and subtract buttons step from this value, not
	 * from anything edited locally.
	 */
	private int set_temp;
	private int current_temp;

	/**
	 * Schedule values from the last state report, edited in place by the popups and sent together
	 * by "time_set". Hours are kept as 0 to 23, so the afternoon wheel position is stored plus 12.
	 */
	private int am_temp;
	private int am_start_hour;
	private int am_start_minute;
	private int am_stop_hour;
	private int am_stop_minute;
	private int pm_temp;
	private int pm_start_hour;
	private int pm_start_minute;
	private int pm_stop_hour;
	private int pm_stop_minute;
	
	private PopupWindow setTimePopupWindow;
	private PopupWindow setTempPopupWindow;

	/**
	 * Reset to null at the start of each click and then filled with the command name for that
	 * click.
	 */
	String func_command;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev_floorwarm_control);

		Intent intent = getIntent();
		roomName = intent.getStringExtra("RoomName");
		devName = intent.getStringExtra("DevName");
		// The device is not queried here; onResume runs after onCreate and fetches the state.
		initViews();
	}

	@Override
	protected void initViews() {
		tvTitle.setText(getString(R.string.dev_floorwarm));
		// Shows the "on" icon before any state arrives, even though is_open starts false; the
		// first state report replaces both.
		ivAdd.setImageDrawable(getResources()
                .getDrawable(R.drawable.tv_open));
	}

	@Override
	protected void registerListeners() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without both names there is nothing to query, and the screen keeps its initial look.
		// Querying on every resume refreshes the state when the user returns to this screen.
		if (!StringUtil.isEmpty(roomName) && !StringUtil.isEmpty(devName)) {
			JSONObject jsonObj = new JSONObject();
			// The query takes an array of room/device pairs; here it holds just this one device.
			JSONArray jarray = new JSONArray();
			try {
				jsonObj.put("room_name", roomName);
				jsonObj.put("dev_name", devName);
				jarray.put(jsonObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			new DeviceManageUtils(context).queryDeviceState(jarray,
					new RecvierCallBack() {
						@Override
						public void onSuccess(Object obj) {
							if (obj == null) {
								ToastUtil.showLong(
										context,
										context.getResources().getString(
												R.string.tips_data_error));
								return;
							}
							List<DevicesInfoEntity> list = new ArrayList<>();
							// The callback delivers the device list as an Object; it is cast and
							// drawn directly.
							list = (List<DevicesInfoEntity>) obj;
							setControlView(list);
						}

						@Override
						public void onFailure(String returnMsg, Object obj) {

						}
					}, false);
		}
	}

	@Override
	public void onClick(View v) {
		func_command = null;
		switch (v.getId()) {
		case R.id.lv_left_tab:
			finish();
			break;
		case R.id.btn_fw_temp_add:
			func_command = "temperature";
			JSONObject jsonObjTempAdd = new JSONObject();
			int temp_add;
			// The target is kept within 16 to 36: at 36 the add button only shows a warning and
			// sends nothing, while at 35 it sends {"value":36}. The new value appears only when
			// the device reply comes back through setTempControlState.
			if (set_temp < 36) {
				temp_add = set_temp + 1;
			} else {
				ToastUtil.show(context, R.string.tip_temp_too_hight);
				return;
			}
			try {
				jsonObjTempAdd.put("value", temp_add);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendCotrolDate(func_command, jsonObjTempAdd.toString());
			break;

		case R.id.btn_fw_temp_sub:
			func_command = "temperature";
			JSONObject jsonObjTempSub = new JSONObject();
			int temp_sub;
			// Lower bound of 16: at 16 a warning is shown and no command is sent; at 17
			// {"value":16} is sent.
			if (set_temp > 16) {
				temp_sub = set_temp - 1;
			} else {
				ToastUtil.show(context, R.string.tip_temp_too_low);
				return;
			}
			try {
				jsonObjTempSub.put("value", temp_sub);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendCotrolDate(func_command, jsonObjTempSub.toString());
			break;
			
		case R.id.iv_top_add:
			// Sent with an empty parameter object and without the success toast the other commands
			// show; the reply still redraws the screen.
			if (is_open) {
				func_command = "off";
			} else {
				func_command = "on";
			}
			new DeviceManageUtils(context).deviceControl(roomName, devName,
					func_command, new JSONObject(),
					new RecvierCallBack() {
						@Override
						public void onSuccess(Object obj) {
							setTempControlState(obj);
						}

						@Override
						public void onFailure(String returnMsg, Object obj) {

						}
					});
			break;
		case R.id.btn_fw_auto_mode: 
			// Choosing the mode that is already reported sends nothing.
			if("auto".equals(current_mode)){
				return;
			}
			func_command = "auto";
			sendCotrolDate(func_command, new JSONObject());
			break;
		case R.id.btn_fw_manual_mode: 
			if("manual".equals(current_mode)){
				return;
			}
			func_command = "manual";
			sendCotrolDate(func_command, new JSONObject());
			break;
		case R.id.btn_fw_auto_set_save: 
			// Nothing has been edited since the last state report, so there is nothing to save.
			if(!is_change){
				return;
			}
			func_command = "time_set";
			// Each period's times are compared as minutes since midnight; the stop time may equal
			// the start but not come before it. For example, a morning start of 08:30 (510) with a
			// stop of 08:15 (495) shows the morning error and sends nothing.
			if(am_stop_hour*60+am_stop_minute < am_start_hour*60+am_start_minute){
				ToastUtil.show(context, R.string.tip_am_time_error);
				return;
			}
			if(pm_stop_hour*60+pm_stop_minute < pm_start_hour*60+pm_start_minute){
				ToastUtil.show(context, R.string.tip_pm_time_error);
				return;
			}
			// All ten schedule values are sent, not just the edited ones. They go as a JSON string
			// through the overload that reports failures.
			JSONObject jsonObjSaveTimeSet = new JSONObject();
			try {
				jsonObjSaveTimeSet.put("am_temp", am_temp);
				jsonObjSaveTimeSet.put("am_start_hour", am_start_hour);
				jsonObjSaveTimeSet.put("am_start_minute", am_start_minute);
				jsonObjSaveTimeSet.put("am_stop_hour", am_stop_hour);
				jsonObjSaveTimeSet.put("am_stop_minute", am_stop_minute);
				jsonObjSaveTimeSet.put("pm_temp", pm_temp);
				jsonObjSaveTimeSet.put("pm_start_hour", pm_start_hour);
				jsonObjSaveTimeSet.put("pm_start_minute", pm_start_minute);
				jsonObjSaveTimeSet.put("pm_stop_hour", pm_stop_hour);
				jsonObjSaveTimeSet.put("pm_stop_minute", pm_stop_minute);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendCotrolDate(func_command, jsonObjSaveTimeSet.toString());
			break;

		// The popups only edit fields and labels locally. The mode argument 1 marks a start time
		// and 0 a stop time.
		case R.id.tv_am_temp:
			initSetTempPopupWindow(am_temp, "am", v);
			break;
		case R.id.tv_pm_temp:
			initSetTempPopupWindow(pm_temp, "pm", v);
			break;

		case R.id.tv_am_starttime:
			initStartTimePopupWindow(am_start_hour, am_start_minute, "am", 1, v);
			break;

		case R.id.tv_am_endtime:
			initStartTimePopupWindow(am_stop_hour, am_stop_minute, "am", 0, v);
			break;

		case R.id.tv_pm_starttime:
			initStartTimePopupWindow(pm_start_hour, pm_start_minute, "pm", 1, v);
			break;

		case R.id.tv_pm_endtime:
			initStartTimePopupWindow(pm_stop_hour, pm_stop_minute, "pm", 0, v);
			break;

		default:
			break;
		}
	}

	/**
	 * Sends a command with a JSONObject parameter; on success it shows a toast and redraws from
	 * the reply. Its failure callback does nothing.
	 */
	private void sendCotrolDate(String func_command, JSONObject jsonObject){
		new DeviceManageUtils(context).deviceControl(roomName, devName,
				func_command, jsonObject, new RecvierCallBack() {
					@Override
					public void onSuccess(Object obj) {
						ToastUtil.show(context, R.string.tip_operate_succeed);
						setTempControlState(obj);
					}

					@Override
					public void onFailure(String returnMsg, Object obj) {
						
					}
				});
	}
	
	/**
	 * Same as the overload above, but it takes the parameters as a JSON string and shows a failure
	 * toast when the command fails.
	 */
	private void sendCotrolDate(String func_command, String jsonObject){
		new DeviceManageUtils(context).deviceControl(roomName, devName,
				func_command, jsonObject, new RecvierCallBack() {
					@Override
					public void onSuccess(Object obj) {
						ToastUtil.show(context, R.string.tip_operate_succeed);
						setTempControlState(obj);
					}

					@Override
					public void onFailure(String returnMsg, Object obj) {
						ToastUtil.show(context, R.string.tip_operate_failure);
					}
				});
	}
	
	/**
	 * Replies are fastjson text. Only a "device_state_info" message with command "up" carries a
	 * device list, and only such a message redraws the screen; other replies are ignored.
	 */
	private void setTempControlState(Object obj) {
		if (obj == null) {
			ToastUtil.showLong(context,
					context.getResources().getString(R.string.tips_data_error));
			return;
		}
		com.alibaba.fastjson.JSONObject jsonobject = JSON.parseObject(obj
				.toString());
		if (jsonobject.getString("msg_type")
				.equals("device_state_info")
				&& jsonobject.getString("command").equals("up")) {
			com.alibaba.fastjson.JSONArray jarray = jsonobject.getJSONArray("devices");
			List<DevicesInfoEntity> list = new ArrayList<>();
			list = JSON.parseArray(jarray.toJSONString(), DevicesInfoEntity.class);
			setControlView(list);
		}
	}
	
	private void setControlView(List<DevicesInfoEntity> list){
		// Unsaved popup edits are dropped here, because the fields below are overwritten with the
		// device's values and the save button is hidden again.
		is_change = false;
		btnAutoSave.setVisibility(View.GONE);
		// An empty list only resets the save state. Only the first entry is used, and it is
		// skipped when it names a different device; an entry with an empty name is accepted.
		if(list.size()>0){
			String dev_name = list.get(0).getDev_name();
			if(!StringUtil.isEmpty(dev_name) && !dev_name.equals(devName) ){
				return;
			}
			// dev_state holds the device's state as a JSON string, which is parsed and then mapped
			// onto FloorWarmEntity.
			String jsonValue = list.get(0).getDev_state();
			com.alibaba.fastjson.JSONObject devStateJson = JSON.parseObject(jsonValue);
			if(devStateJson == null){
				return;
			}
			FloorWarmEntity floorWarm = JSON.parseObject(devStateJson.toJSONString(), FloorWarmEntity.class);
			power = floorWarm.getPower();
			current_temp = floorWarm.getCurrent_temp();
			set_temp = floorWarm.getSet_temp();
			current_mode = floorWarm.getCurrent_mode();
			
			am_temp = floorWarm.getAm_temp();
			am_start_hour = floorWarm.getAm_start_hour();
			am_start_minute = floorWarm.getAm_start_minute();
			am_stop_hour = floorWarm.getAm_stop_hour();
			am_stop_minute = floorWarm.getAm_stop_minute();
			pm_temp = floorWarm.getPm_temp();
			pm_start_hour = floorWarm.getPm_start_hour();
			pm_start_minute = floorWarm.getPm_start_minute();
			pm_stop_hour = floorWarm.getPm_stop_hour();
			pm_stop_minute = floorWarm.getPm_stop_minute();
			
			// An empty power value leaves the icon and is_open as they were.
			if (!StringUtil.isEmpty(power)) {
				if (power.equals("on")) {
					ivAdd.setImageDrawable(getResources()
			                .getDrawable(R.drawable.tv_open));
					is_open = true;
				} else {
					ivAdd.setImageDrawable(getResources()
			                .getDrawable(R.drawable.air_con_close));
					is_open = false;
				}
			}
			// The current room temperature goes to a text label with a degree sign, while the
			// target temperature is drawn with digit images by setTempShow.
			tvFwTempShow.setText(XHCApplication.getStringResources(R.string.current_temp) + String.valueOf(current_temp)+ "℃");
			setTempShow(set_temp);
			//定时器
			tvAmTemp.setText(String.valueOf(am_temp));
			// Hours and minutes from 0 to 9 get a leading zero, so hour 7 and minute 5 become
			// "07:05". The same formatting is repeated for the other three times.
			String am_start_time = "";
			if(am_start_hour < 10 && am_start_hour >= 0){
				am_start_time = "0" + am_start_hour;
			} else {
				am_start_time = am_start_hour+"";
			}
			if(am_start_minute < 10 && am_start_minute >= 0){
				am_start_time = am_start_time + ":0" + am_start_minute;
			} else {
				am_start_time = am_start_time + ":"+ am_start_minute;
			}
			tvAmStarttime.setText(am_start_time);
			
			String am_stop_time = "";
			if(am_stop_hour < 10 && am_stop_hour >= 0){
				am_stop_time = "0" + am_stop_hour;
			} else {
				am_stop_time = am_stop_hour+"";
			}
			if(am_stop_minute < 10 && am_stop_minute >= 0){
				am_stop_time = am_stop_time + ":0" + am_stop_minute;
			} else {
				am_stop_time = am_stop_time + ":"+ am_stop_minute;
			}
			tvAmEndtime.setText(am_stop_time);
			
			tvPmTemp.setText(String.valueOf(pm_temp));
			String pm_start_time = "";
			if(pm_start_hour < 10 && pm_start_hour >= 0){
				pm_start_time = "0" + pm_start_hour;
			} else {
				pm_start_time = pm_start_hour+"";
			}
			if(pm_start_minute < 10 && pm_start_minute >= 0){
				pm_start_time = pm_start_time + ":0" + pm_start_minute;
			} else {
				pm_start_time = pm_start_time + ":"+ pm_start_minute;
			}
			tvPmStarttime.setText(pm_start_time);
			
			String pm_stop_time = "";
			if(pm_stop_hour < 10 && pm_stop_hour >= 0){
				pm_stop_time = "0" + pm_stop_hour;
			} else {
				pm_stop_time = pm_stop_hour+"";
			}
			if(pm_stop_minute < 10 && pm_stop_minute >= 0){
				pm_stop_time = pm_stop_time + ":0" + pm_stop_minute;
			} else {
				pm_stop_time = pm_stop_time + ":"+ pm_stop_minute;
			}
			tvPmEndtime.setText(pm_stop_time);
			// Any mode other than "manual", including none, shows the auto layout with the auto
			// button highlighted.
			if("manual".equals(current_mode)){
				layoutAuto.setVisibility(View.GONE);
				layoutManual.setVisibility(View.VISIBLE);
				btnAutoMode.setBackgroundDrawable(getResources().getDrawable(R.drawable.air_con_btn_bg));
				btnManualMode.setBackgroundDrawable(getResources().getDrawable(R.drawable.air_con_btn_selected));
			} else {
				layoutManual.setVisibility(View.GONE);
				layoutAuto.setVisibility(View.VISIBLE);
				btnManualMode.setBackgroundDrawable(getResources().getDrawable(R.drawable.air_con_btn_bg));
				btnAutoMode.setBackgroundDrawable(getResources().getDrawable(R.drawable.air_con_btn_selected));
			}
		}
	}


	/**
	 * 初始化时间设置弹窗
	 */
	private void initStartTimePopupWindow(int hour, int minute,
			final String timeMode, final int mode, final View dropView) {
		// Builds and shows a popup with hour and minute wheels for one schedule time. Item heights
		// are a 25th of the screen height, and text size matches the morning temperature label.
		// timeMode picks the morning or afternoon period, mode 1 edits the start time and 0 the
		// stop time, and dropView is the label that receives the chosen time.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		View timePopupView = getLayoutInflater().inflate(
				R.layout.dialog_timing_time_set, null);
		int tempSize = (int) tvAmTemp.getTextSize();
		int wheelViewHeight = height / 25;
		
		final WheelView hours = (WheelView) timePopupView
				.findViewById(R.id.hour);
		hours.setTextSize(tempSize);
		hours.setItemHight(wheelViewHeight);
		// Morning hours run from 0 to 12 and afternoon hours from 12 to 23, so a stored afternoon
		// hour is shown at position hour - 12; for example, 15 is item 3.
		if ("am".equals(timeMode)) {
			hours.setAdapter(new NumericWheelAdapter(0, 12));
		} else {
			hours.setAdapter(new NumericWheelAdapter(12, 23));
		}
		hours.setLabel(getResources().getString(R.string.hours));
		hours.setCyclic(true);
		final WheelView mins = (WheelView) timePopupView
				.findViewById(R.id.mins);
		mins.setTextSize(tempSize);
		mins.setItemHight(wheelViewHeight);
		mins.setAdapter(new NumericWheelAdapter(0, 59));
		mins.setLabel(getResources().getString(R.string.minute));
		mins.setCyclic(true);
		
		if ("am".equals(timeMode)) {
			hours.setCurrentItem(hour);
			mins.setCurrentItem(minute);
		} else {
			hours.setCurrentItem(hour - 12);
			mins.setCurrentItem(minute);
		}
		hours.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Log.d("", oldValue + "---" + newValue);
				// When the wheel reaches item 12, which on the morning wheel is hour 12, the
				// minute wheel is reduced to a single 0 so a morning time cannot go past 12:00.
				// Any other item restores minutes 0 to 59.
				if (newValue == 12) {
					mins.setCurrentItem(00);
					mins.setAdapter(new NumericWheelAdapter(0, 0));
					mins.setCyclic(false);
				} else {
					mins.setAdapter(new NumericWheelAdapter(0, 59));
					mins.setCyclic(true);
				}
			}
		});

		final Button setButton = (Button) timePopupView
				.findViewById(R.id.btn_time_set);
		Button cancelButton = (Button) timePopupView
				.findViewById(R.id.btn_time_cancel);
		setButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The label text is built from wheel positions, with a leading zero below 10. For
				// an afternoon time, position 3 gives "03", which is turned back into 15, so the
				// label reads "15:MM"; the field likewise stores the position plus 12.
				String hour = "";
				if(hours.getCurrentItem() < 10 && hours.getCurrentItem() >= 0){
					hour = "0" + hours.getCurrentItem();
				} else {
					hour = hours.getCurrentItem()+"";
				}
				String minute = "";
				if(mins.getCurrentItem() < 10 && mins.getCurrentItem() >= 0){
					minute = "0" + mins.getCurrentItem();
				} else {
					minute = mins.getCurrentItem()+"";
				}
				String tempStr = "";
				if ("am".equals(timeMode)) {
					tempStr = hour + ":" + minute;
					if (mode == 1) {
						// A field is written and is_change set only when the chosen value differs,
						// so confirming an unchanged time does not show the save button.
						if (am_start_hour != hours.getCurrentItem()) {
							am_start_hour = hours.getCurrentItem();
							is_change = true;
						}
						if (am_start_minute != mins.getCurrentItem()) {
							is_change = true;
							am_start_minute = mins.getCurrentItem();
						}
					} else {
						if (am_stop_hour != hours.getCurrentItem()) {
							am_stop_hour = hours.getCurrentItem();
							is_change = true;
						}
						if (am_stop_minute != mins.getCurrentItem()) {
							is_change = true;
							am_stop_minute = mins.getCurrentItem();
						}
					}
				} else {
					tempStr = (Integer.valueOf(hour) + 12) + ":" + minute;
					if (mode == 1) {
						if (pm_start_hour != hours.getCurrentItem() + 12) {
							pm_start_hour = hours.getCurrentItem() + 12;
							is_change = true;
						}
						if (pm_start_minute != mins.getCurrentItem()) {
							is_change = true;
							pm_start_minute = mins.getCurrentItem();
						}
					} else {
						if (pm_stop_hour != hours.getCurrentItem() + 12) {
							pm_stop_hour = hours.getCurrentItem() + 12;
							is_change = true;
						}
						if (pm_stop_minute != mins.getCurrentItem()) {
							is_change = true;
							pm_stop_minute = mins.getCurrentItem();
						}
					}
				}
				((TextView) dropView).setText(tempStr);
				if(is_change){
					btnAutoSave.setVisibility(View.VISIBLE);
				}
				setTimePopupWindow.dismiss();
				setTempPopupWindow = null;
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setTimePopupWindow.dismiss();
				setTempPopupWindow = null;
			}
		});
		// The popup is 90% of the screen width, focusable and centred, and touches outside it do
		// not close it.
		setTimePopupWindow = new PopupWindow(timePopupView,
				(int) (width * 0.9), LayoutParams.WRAP_CONTENT, true);
		setTimePopupWindow.setOutsideTouchable(false);
		setTimePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		setTimePopupWindow.showAtLocation(dropView, Gravity.CENTER, 0, 0);

	}

	/**
	 * 初始化温度设置弹窗
	 */
	private void initSetTempPopupWindow(int temp, final String timeMode,
			final View dropView) {
		// Builds and shows a wheel popup for the morning or afternoon schedule temperature, chosen
		// from 16 to 36. The wheel position is the temperature minus 16, so 22 is item 6. timeMode
		// "am" edits am_temp and any other value edits pm_temp, while dropView is the label that
		// shows the choice.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		View timePopupView = getLayoutInflater().inflate(
				R.layout.dialog_fw_temp_set, null);

		final WheelView temps = (WheelView) timePopupView
				.findViewById(R.id.temps);
		temps.setAdapter(new NumericWheelAdapter(16, 36));
		temps.setTextSize((int) tvAmTemp.getTextSize());
		temps.setItemHight(height / 25);
		temps.setCyclic(true);
		temps.setCurrentItem(temp - 16);
		temps.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

			}
		});

		final Button setButton = (Button) timePopupView
				.findViewById(R.id.btn_time_set);
		Button cancelButton = (Button) timePopupView
				.findViewById(R.id.btn_time_cancel);
		setButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((TextView) dropView).setText((temps.getCurrentItem() + 16)
						+ "");
				if ("am".equals(timeMode)) {
					// Only a changed value sets is_change and shows the save button; the new
					// temperature is sent only when save is pressed.
					if(am_temp != temps.getCurrentItem() + 16){
						is_change = true;
						am_temp = temps.getCurrentItem() + 16;
					}
				} else {
					if(pm_temp != temps.getCurrentItem() + 16){
						is_change = true;
						pm_temp = temps.getCurrentItem() + 16;
					}
				}
				if(is_change){
					btnAutoSave.setVisibility(View.VISIBLE);
				}
				setTempPopupWindow.dismiss();
				setTempPopupWindow = null;
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setTempPopupWindow.dismiss();
				setTempPopupWindow = null;
			}
		});
		setTempPopupWindow = new PopupWindow(timePopupView, (int) (width * 0.9),
				LayoutParams.WRAP_CONTENT, true);
		setTempPopupWindow.setOutsideTouchable(false);
		setTempPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		setTempPopupWindow.showAtLocation(dropView, Gravity.CENTER, 0, 0);

	}

	/**
	 * On any message, clears is_setTemp and redraws the target temperature digits from set_temp.
	 */
	Handler mHandler = new Handler() {
		
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            is_setTemp = false;
            setTempShow(set_temp);
        }
    };
	
    /**
     * Digit images indexed by digit value, so numIcon[7] is the image for 7.
     */
    int[] numIcon = {R.drawable.lcd_num_0, R.drawable.lcd_num_1, R.drawable.lcd_num_2,R.drawable.lcd_num_3,R.drawable.lcd_num_4,
    		R.drawable.lcd_num_5,R.drawable.lcd_num_6,R.drawable.lcd_num_7,R.drawable.lcd_num_8,R.drawable.lcd_num_9};
    
    /**
     * Draws the target temperature as two digit images, and 0 shows "00". From 10 upward the first
     * two decimal digits are used, so 25 gives numIcon[2] and numIcon[5]. Values from 1 to 9 leave
     * both images unchanged.
     */
    private void setTempShow(int temp){
    	if(temp == 0){
			ivTempOne.setBackgroundDrawable(getResources().getDrawable(R.drawable.lcd_num_0));
			ivTempTwo.setBackgroundDrawable(getResources().getDrawable(R.drawable.lcd_num_0));
		} else if(temp >= 10){
			String temps = String.valueOf(temp);
			int one = Integer.valueOf(temps.substring(0, 1));
			int two = Integer.valueOf(temps.substring(1, 2));
			ivTempOne.setBackgroundResource(numIcon[one]);
			ivTempTwo.setBackgroundResource(numIcon[two]);
		}
    }
    
}
