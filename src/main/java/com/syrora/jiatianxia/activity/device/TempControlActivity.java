/*
 * Shows a control panel for one temperature-control device, picked by the room and device names
 * passed in the launching intent. On each resume it asks the device for its state and draws that
 * state with setControlView. Clicks on power, temperature, fan speed, mode and timer each send one
 * command through DeviceManageUtils. Each success reply goes through setTempControlState, which
 * draws the panel again. The fields mode, wind_mode, set_tmpr, power and the timer values change
 * only from device replies and the timer popup, and the click handlers work out the next command
 * from them, so the panel follows the device rather than local guesses.
 */
package com.syrora.jiatianxia.activity.device;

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
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.entity.TempCotrolEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.datetime.NumericWheelAdapter;
import com.syrora.jiatianxia.view.datetime.OnWheelChangedListener;
import com.syrora.jiatianxia.view.datetime.WheelView;
import com.syrora.jiatianxia.view.switchbutton.CheckSwitchButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 温控面板
 *
 */
public class TempControlActivity extends BaseActivity implements OnClickListener {

	/** 返回键 */
	@ViewInject(id = R.id.lv_left_tab, click = "onClick")
	View returnView;

	@ViewInject(id = R.id.iv_temp_one)
	ImageButton ivTempOne;
	@ViewInject(id = R.id.iv_temp_two)
	ImageButton ivTempTwo;

	@ViewInject(id = R.id.btn_air_temp_add, click = "onClick")
	Button btnAirTempAdd;
	@ViewInject(id = R.id.btn_air_temp_sub, click = "onClick")
	Button btnAirTempSub;
	@ViewInject(id = R.id.btn_air_timer_set, click = "onClick")
	Button btnTimerSetting;
	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	@ViewInject(id = R.id.btn_air_wind_speed, click = "onClick")
	Button btnAirWindSpeed;
	@ViewInject(id = R.id.btn_air_mode, click = "onClick")
	Button btnAirMode;
	@ViewInject(id = R.id.tv_temp_showsettemp, click = "onClick")
	TextView tvSetTempShow;
	@ViewInject(id = R.id.iv_top_add, click = "onClick")
	ImageView ivAdd;
	@ViewInject(id = R.id.iv_air_wind_speed)
	ImageView ivAirWindSpeed;
	@ViewInject(id = R.id.tv_air_mode, click = "onClick")
	TextView tvAirMode;
	@ViewInject(id = R.id.iv_air_mode)
	ImageView ivAirMode;
	
	@ViewInject(id = R.id.tv_time_show)
	TextView tvTimeShow;
	@ViewInject(id = R.id.tv_timer_state)
	TextView tvTimerState;
	
	/**
	 * Mirrors the last power state the device reported. It decides whether the power button sends
	 * "on" or "off" and which timer labels are shown.
	 */
	private boolean is_open = false;
	private String roomName, devName;
	/**
	 * Holds the command string for the current action. onClick resets it to null on each click.
	 */
	String func_command;

	/**
	 * The mode, power and fan speed last reported by the device. Each stays null until the first
	 * state reply arrives.
	 */
	private String mode;
	private String power;
	private String wind_mode;

	/**
	 * set_tmpr is the target temperature and real_tmpr is the measured one. The plus and minus
	 * buttons step from set_tmpr, not from any displayed text.
	 */
	private int set_tmpr;
	private int real_tmpr;
	
	private PopupWindow setTimePopupWindow;
	/**
	 * Timer hour and minute, first taken from the device state, then overwritten by the popup's
	 * Set button. They seed the wheels the next time the popup opens.
	 */
	private int tempHour;
	private int tempMin;
	
	/**
	 * The array order is the order the mode button cycles through. Indexes 3 and 4 block fan-speed
	 * changes, and index 2 limits the fan speeds.
	 */
	private String[] tempMode = new String[] { "mode_cool", "mode_hot",
			"mode_wind", "mode_coolsleep", "mode_hotsleep" };
	/**
	 * The array order is the order the fan-speed button cycles through. Index 3 is left out of the
	 * cycle while the mode is tempMode[2].
	 */
	private String[] windSpeed = new String[] { "wind_low", "wind_middle",
			"wind_height", "wind_auto" };
	/**
	 * The array index equals the digit the drawable shows, so setTempShow can index it directly
	 * with a digit.
	 */
	int[] numIcon = new int[] { 
			R.drawable.lcd_num_0,R.drawable.lcd_num_1,R.drawable.lcd_num_2,R.drawable.lcd_num_3,R.drawable.lcd_num_4,R.drawable.lcd_num_5,
			R.drawable.lcd_num_6,R.drawable.lcd_num_7,R.drawable.lcd_num_8,R.drawable.lcd_num_9};

	/** 收到消息时按设定温度刷新数码管显示 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Draws the target temperature on the digit images, whereas setControlView draws the
			// measured temperature there.
			setTempShow(set_tmpr);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev_temp_control);

		// If either extra is missing or empty, onResume skips the state query and the panel stays
		// in its initial state.
		roomName = getIntent().getStringExtra("RoomName");
		devName = getIntent().getStringExtra("DevName");

		initViews();
	}

	@Override
	protected void initViews() {
		tvTitle.setText(getString(R.string.dev_temp_control));
		ivAdd.setImageDrawable(getResources()
				.getDrawable(R.drawable.tv_open));
	}

	@Override
	protected void registerListeners() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(StringUtil.isEmpty(roomName) || StringUtil.isEmpty(devName)){
			return;
		}
		// The query body is an array holding one object, {"room_name": ..., "dev_name": ...}.
		JSONObject tempObj = new JSONObject();
		JSONArray tempArray = new JSONArray();
		try {
			tempObj.put("room_name", roomName);
			tempObj.put("dev_name", devName);
			tempArray.put(tempObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		DeviceManageUtils dm = new DeviceManageUtils(context);
		
		dm.queryDeviceState(tempArray, new RecvierCallBack() {

			@Override
			public void onSuccess(Object obj) {
				// A null result shows a data-error toast and leaves the panel unchanged.
				if(null == obj){
					ToastUtil.showLong(context, context.getResources().getString(R.string.tips_data_error));
					return ;
				}
				List<DevicesInfoEntity> infoList = new ArrayList<>();
				// The result is cast unchecked, so the query must deliver a list of
				// DevicesInfoEntity.
				infoList = (List<DevicesInfoEntity>) obj;
				setControlView(infoList);
			}
			
			@Override
			public void onFailure(String msg, Object errorCode) {
				
			}
		}, false);
	}

	@Override
	public void onClick(View arg0) {
		func_command = null;
		switch (arg0.getId()) {
		case R.id.iv_top_add:// 开关控制
			// The command is chosen from the last reported power state. is_open changes only when
			// a reply arrives, so taps made before the reply send the same command again.
			if (is_open) {
				func_command = "off";
			} else {
				func_command = "on";
			}
			// The reply is handled like every other command, by parsing it and drawing the panel
			// again if it is a state update.
			new DeviceManageUtils(context).deviceControl(roomName, devName, func_command, new JSONObject(), new RecvierCallBack() {
				
				@Override
				public void onSuccess(Object obj) {
					setTempControlState(obj);
				}
				
				@Override
				public void onFailure(String msg, Object errorCode) {
				}
			});
			break;
		case R.id.lv_left_tab:
			finish();
			break;
		case R.id.btn_air_temp_add:// 温度＋
			func_command = "temperature";
			JSONObject valueJson = new JSONObject();
			int i = set_tmpr;
			// The target range is 16 to 36. At 36 no request is sent; otherwise it sends set_tmpr
			// + 1, so 24 sends {"value":25}. The display waits for the device's reply.
			if (i >= 36) {
				ToastUtil.show(context,R.string.tip_temp_too_hight);
				return;
			}
			i++;
			try {
				valueJson.put("value", i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendCotrolDate(func_command, valueJson.toString());
			break;
		case R.id.btn_air_temp_sub:// 温度-
			func_command = "temperature";
			JSONObject jsonObjTempSub = new JSONObject();
			int j = set_tmpr;
			// At 16 no request is sent; otherwise it sends set_tmpr - 1, so 24 sends {"value":23}.
			if (j <= 16) {
				ToastUtil.show(context,R.string.tip_temp_too_low);
				return;
			}
			j--;
			try {
				jsonObjTempSub.put("value", j);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendCotrolDate(func_command, jsonObjTempSub.toString());
			break;
		case R.id.btn_air_timer_set:// 时间设定
			// The popup opens with the wheels set to the last known timer hour and minute.
			initStartTimePopupWindow(tempHour, tempMin, arg0);
			break;
		case R.id.btn_air_wind_speed:// 风速
			// With no speed reported yet, the cycle starts as if the speed were wind_low.
			if(StringUtil.isEmpty(wind_mode)){
				wind_mode = windSpeed[0];
			}
			if(!StringUtil.isEmpty(mode)){
				// In either sleep mode a toast is shown instead of sending a speed change.
				if(mode.equals(tempMode[3]) || mode.equals(tempMode[4])){
					ToastUtil.show(context, R.string.tip_not_supported_set_speed);
					return;
				}
			}
			// Finds the current speed's index and picks the next one. In mode_wind the cycle is
			// low, middle, height, low; in other modes auto follows height. For example,
			// wind_height gives wind_auto in mode_cool and wind_low in mode_wind. If wind_mode
			// matches no entry, func_command stays null when sent.
			for (int k = 0; k < windSpeed.length; k++) {
				if (wind_mode.equals(windSpeed[k])) {
					if(tempMode[2].equals(mode)){//通风模式风速控制只有 低-中-高
						if(k == 2){
							func_command = windSpeed[0];
						}else{
							func_command = windSpeed[k + 1];
						}
					}else{
						if(k == 3){
							func_command = windSpeed[0];
						}else{
							func_command = windSpeed[k + 1];
						}
					}
					break;
				}
			}
			// The speed name itself is the command, sent with an empty JSON value.
			sendCotrolDate(func_command, new JSONObject());
			break;
		case R.id.btn_air_mode:// 制冷暖风模式切换
			// With no mode reported yet, the cycle starts from mode_cool.
			if(StringUtil.isEmpty(mode)){
				mode = tempMode[0];
			}
			// Sends the mode after the current one, wrapping from the last back to the first:
			// cool, hot, wind, coolsleep, hotsleep, then cool again. For example, mode_wind sends
			// mode_coolsleep.
			for (int q = 0; q < tempMode.length; q++) {
				if (mode.equals(tempMode[q])) {
					if(q == 4){
						func_command = tempMode[0];
					}else{
						func_command = tempMode[q + 1];
					}
					break;
				}
			}
			sendCotrolDate(func_command, new JSONObject());
			break;

		default:
			break;
		}
	}
	
	/**
	 * 向家居主机发送设备控制数据
	 * @param command
	 * @param value
	 */
	private void sendCotrolDate(String command,JSONObject value){
		// This overload takes the value as a JSONObject and is used for commands that carry no
		// value, such as speed and mode. The reply goes to setTempControlState.
		new DeviceManageUtils(context).deviceControl(roomName, devName, command, value, new RecvierCallBack() {
			
			@Override
			public void onSuccess(Object obj) {
				setTempControlState(obj);
			}
			
			@Override
			public void onFailure(String msg, Object errorCode) {
			}
		});
	}
	
	/**
	 * This overload takes the value as an already serialized JSON string and is used for the
	 * temperature and timer commands.
	 */
	private void sendCotrolDate(String command,String value){
		new DeviceManageUtils(context).deviceControl(roomName, devName, command, value, new RecvierCallBack() {
			
			@Override
			public void onSuccess(Object obj) {
				setTempControlState(obj);
			}
			
			@Override
			public void onFailure(String msg, Object errorCode) {
			}
		});
	}
	
	/**
	 * 接受到 设置控制返回
	 * @param obj
	 */
	private void setTempControlState(Object obj){
		// A null reply shows a data-error toast and changes nothing.
		if(null == obj){
			ToastUtil.showLong(context, context.getResources().getString(R.string.tips_data_error));
			return ;
		}
		// The reply text is parsed with fastjson. Only msg_type "device_state_info" with command
		// "up" draws the panel again; any other reply is ignored.
		com.alibaba.fastjson.JSONObject returnObj = JSON.parseObject(obj.toString());
		String msgType = returnObj.getString("msg_type");
		if(msgType.equals("device_state_info")){
			String command = returnObj.getString("command");
			if(command.equals("up")){
				com.alibaba.fastjson.JSONArray DeviceArray = returnObj.getJSONArray("devices");
				ArrayList<DevicesInfoEntity> infoList = new ArrayList<>();
				// The "devices" array is mapped to DevicesInfoEntity objects, and the same drawing
				// path as the resume query is reused.
				infoList = (ArrayList<DevicesInfoEntity>) JSON.parseArray(DeviceArray.toJSONString(), DevicesInfoEntity.class);
				setControlView(infoList);
			}
		}
	}
	
	/**
	 * 根据设备状泰 更新控制界面
	 * @param list 设备状态集合
	 */
	private void setControlView(List<DevicesInfoEntity> list){
		// An empty list changes nothing, and only the first entry is used.
		if(list.size() > 0){
			// dev_state is itself a JSON string and is parsed a second time. A result of null
			// stops here.
			com.alibaba.fastjson.JSONObject stateObj = JSON.parseObject(list.get(0).getDev_state());
			if(stateObj == null){
				return ;
			}
			// A state whose device name differs from this panel's device is ignored. An entry with
			// no name is accepted.
			String tempDevName = list.get(0).getDev_name();
			if(!StringUtil.isEmpty(tempDevName)){
				if(!tempDevName.equals(devName)){
					return ;
				}
			}
			
			// Copies the device state into the activity fields, which the click handlers read to
			// work out the next command.
			TempCotrolEntity tempControlEntity = JSON.parseObject(stateObj.toJSONString(), TempCotrolEntity.class);
			wind_mode = tempControlEntity.getWind_mode();
			power = tempControlEntity.getPower();
			set_tmpr = tempControlEntity.getSet_tmpr();
			real_tmpr = tempControlEntity.getReal_tmpr();
			tempHour = tempControlEntity.getHour();
			tempMin = tempControlEntity.getMinute();
			mode = tempControlEntity.getMode();

			// An empty power value leaves both the icon and is_open as they were.
			if (!StringUtil.isEmpty(power)) {
				if (power.equals("on")) {
					ivAdd.setImageDrawable(getResources().getDrawable(
							R.drawable.tv_open));
					is_open = true;
				} else {
					ivAdd.setImageDrawable(getResources().getDrawable(
							R.drawable.air_con_close));
					is_open = false;
				}
			}
			
			// An unrecognised non-empty speed shows the low-speed icon.
			if(!StringUtil.isEmpty(wind_mode)){
				if("wind_low".equals(wind_mode)){
					ivAirWindSpeed.setImageDrawable(getResources().getDrawable(R.drawable.air_wind_speed_low));
				}else if("wind_middle".equals(wind_mode)){
					ivAirWindSpeed.setImageDrawable(getResources().getDrawable(R.drawable.air_wind_speed_mid));
				}else if("wind_height".equals(wind_mode)){
					ivAirWindSpeed.setImageDrawable(getResources().getDrawable(R.drawable.air_wind_speed_hig));
				}else if("wind_auto".equals(wind_mode)){
					ivAirWindSpeed.setImageDrawable(getResources().getDrawable(R.drawable.air_con_auto));
				}else{
					ivAirWindSpeed.setImageDrawable(getResources().getDrawable(R.drawable.air_wind_speed_low));
				}
			}
			
			// The sleep modes disable the fan-speed button, matching the check in onClick. An
			// unrecognised mode leaves the mode views unchanged.
			if (!StringUtil.isEmpty(mode)) {
				if ("mode_cool".equals(mode)) {
					ivAirMode.setImageDrawable(getResources().getDrawable(
							R.drawable.air_con_cold));
					tvAirMode.setText(getString(R.string.mode_cold));
					btnAirWindSpeed.setEnabled(true);
				} else if ("mode_hot".equals(mode)) {
					ivAirMode.setImageDrawable(getResources().getDrawable(
							R.drawable.air_con_warm));
					tvAirMode.setText(getString(R.string.mode_warm));
					btnAirWindSpeed.setEnabled(true);
				} else if ("mode_wind".equals(mode)) {
					ivAirMode.setImageDrawable(getResources().getDrawable(
							R.drawable.air_con_tongfeng));
					tvAirMode.setText(getString(R.string.mode_wind));
					btnAirWindSpeed.setEnabled(true);
				} else if ("mode_coolsleep".equals(mode)) {
					ivAirMode.setImageDrawable(getResources().getDrawable(
							R.drawable.air_con_cold_sleep));
					tvAirMode.setText(getString(R.string.mode_cold_sleep));
					btnAirWindSpeed.setEnabled(false);
				} else if ("mode_hotsleep".equals(mode)) {
					ivAirMode.setImageDrawable(getResources().getDrawable(
							R.drawable.air_con_warm_sleep));
					tvAirMode.setText(getString(R.string.mode_warm_sleep));
					btnAirWindSpeed.setEnabled(false);
				}
			}
			
			// The digit images show the measured temperature, while the text below shows the
			// target.
			setTempShow(real_tmpr);

			tvSetTempShow.setText(set_tmpr + "℃");
			String tempShow = "";
			// Pads single digits to two places, so hour 7 and minute 5 show "07:05". Negative
			// values are not padded.
			tempShow += (tempHour < 10 && tempHour >= 0) ? ("0" + tempHour) : (tempHour + "");
			tempShow += ":";
			tempShow += (tempMin < 10 && tempMin >= 0) ? ("0" + tempMin) : (tempMin + "");
			tvTimeShow.setText(tempShow);
			// The timer label follows the power state: when the device is on, it offers the
			// closing timer, and otherwise the opening one.
			if(is_open){
				tvTimerState.setText(getString(R.string.closeone));
			}else{
				tvTimerState.setText(getString(R.string.openone));
			}
		}
	}
	
	/**
	 * 初始化时间设置弹出框
	 */
	@SuppressWarnings("deprecation")
	private void initStartTimePopupWindow(int hourNum,int minNum,View v) {

		// These Display getters are deprecated, which is why this method suppresses deprecation
		// warnings.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		View popView = getLayoutInflater().inflate(R.layout.dialog_temp_timer_set,
				null);

		// Each wheel row is one twenty-fifth of the screen height, using integer division, so a
		// height of 1920 gives 76.
		int itemHeight = height / 25;

		/**
		 * 时
		 */
		final WheelView hour = (WheelView) popView.findViewById(R.id.hour);
		hour.setItemHight(itemHeight);
		// Hours run from 0 to 12.
		hour.setAdapter(new NumericWheelAdapter(0, 12));
		hour.setLabel(XHCApplication.getStringResources(R.string.hours));
		hour.setCyclic(true);
		hour.setTextSelectColor(getResources().getInteger(R.color.blue));

		/**
		 * 分
		 */
		final WheelView mins = (WheelView) popView.findViewById(R.id.mins);
		mins.setItemHight(itemHeight);
		mins.setAdapter(new NumericWheelAdapter(0, 59));
		mins.setLabel(XHCApplication.getStringResources(R.string.minute));
		mins.setCyclic(true);
		mins.setTextSelectColor(getResources().getColor(R.color.blue));
		
		// Both adapters start at 0, so the item index equals the hour or minute value.
		hour.setCurrentItem(hourNum);
		mins.setCurrentItem(minNum);

		/**
		 * 小时滑动改变
		 */
		hour.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Log.d("", oldValue + "---" + newValue);
				// Choosing hour 12 limits minutes to 0 and turns off wrapping, so the longest
				// timer is 12:00. Any other hour restores 0 to 59 with wrapping.
				if (newValue == 12) {
					mins.setCurrentItem(0);
					mins.setAdapter(new NumericWheelAdapter(0, 0));
					mins.setCyclic(false);
				} else {
					mins.setAdapter(new NumericWheelAdapter(0, 59));
					mins.setCyclic(true);
				}
			}
		});

		final CheckSwitchButton switchbutton = (CheckSwitchButton) popView.findViewById(R.id.sb_temp_timer);
		switchbutton.setEnabled(false);
		Button btnSet = (Button) popView.findViewById(R.id.btn_time_set);
		Button btnCancel = (Button) popView.findViewById(R.id.btn_time_cancel);
		TextView tvState = (TextView) popView.findViewById(R.id.tv_temp_timer_state);
		
		
		btnSet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Date d = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String date = sdf.format(d);
				String time = "";
				time += (hour.getCurrentItem() < 10 && hour.getCurrentItem() >= 0) ? ("0" + hour.getCurrentItem()) : (hour.getCurrentItem() + "");
				time += ":";
				time += (mins.getCurrentItem() < 10 && mins.getCurrentItem() >= 0) ? ("0" + mins.getCurrentItem()) : (mins.getCurrentItem() + "");
				// Stores the picked time before the device confirms it, so reopening the popup
				// shows this choice.
				tempHour = hour.getCurrentItem();
				tempMin = mins.getCurrentItem();
				// When the switch is checked the command is timer_on, otherwise timer_off. The
				// value is the duration in seconds, so 1 hour 30 minutes gives 3600 + 1800 = 5400.
				if(switchbutton.isChecked()){//定时开
					func_command = "timer_on";
					JSONObject jsObj = new JSONObject();
					try {
						jsObj.put("power", "off");
						jsObj.put("value", tempHour * 3600 + tempMin * 60);
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
					sendCotrolDate(func_command, jsObj.toString());
				}else{//定时关
					func_command = "timer_off";
					JSONObject jsObj = new JSONObject();
					try {
						jsObj.put("power", "off");
						jsObj.put("value", tempHour * 3600 + tempMin * 60);
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
					sendCotrolDate(func_command, jsObj.toString());
				}
				// Dismissing and clearing the field means each later open builds a new popup.
				setTimePopupWindow.dismiss();
				setTimePopupWindow = null;
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the popup without sending anything.
				setTimePopupWindow.dismiss();
				setTimePopupWindow = null;
			}
		});

		switchbutton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			}
		});
		// The switch starts opposite to the power state, so a running device defaults to the
		// closing timer.
		switchbutton.setSwitchStatus(!is_open);
		tvState.setText(is_open ? R.string.timer_close: R.string.timer_open);

		// The popup is 90% of the screen width and focusable, and it is centred over the clicked
		// view below.
		setTimePopupWindow = new PopupWindow(popView, (int) (width * 0.9),
				LayoutParams.WRAP_CONTENT, true);
		setTimePopupWindow.setOutsideTouchable(false);
		setTimePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 默认居中
		setTimePopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

	}
	
	/**
	 * A value of 0 shows "00". A value of 10 or more is split by its decimal text, so 26 becomes
	 * digits 2 and 6 and shows numIcon[2] and numIcon[6]. Values from 1 to 9, or below zero, leave
	 * both images unchanged.
	 */
	private void setTempShow(int tempValue){
		if(tempValue == 0){
			ivTempOne.setBackgroundDrawable(getResources().getDrawable(R.drawable.lcd_num_0));
			ivTempTwo.setBackgroundDrawable(getResources().getDrawable(R.drawable.lcd_num_0));
		}else if(tempValue >= 10){
			String tempA = String.valueOf(tempValue);//把十位也要计算出来
			int value01 = Integer.valueOf(tempA.substring(0,1));
			int value02 = Integer.valueOf(tempA.substring(1,2));
			ivTempOne.setBackgroundResource(numIcon[value01]);
			ivTempTwo.setBackgroundResource(numIcon[value02]);
		}
	}
}
