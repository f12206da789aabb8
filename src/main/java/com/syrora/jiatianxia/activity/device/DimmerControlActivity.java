/*
 * Screen for a dimmable light. It takes a QuickViewEntity from the intent, renders power and
 * brightness from its dev_state JSON in initData, and sends on, off or brightness commands through
 * DeviceManageUtils.deviceControl. The button handlers never change power or curBrightness
 * themselves. Instead, the shared callBack waits for a device_state_info update for this dimmer,
 * stores the new state on device and re-runs initData, and that is what moves both the screen and
 * the local fields forward. The +/- buttons request brightness in steps of 10, clamped to 10..100.
 */
package com.syrora.jiatianxia.activity.device;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.entity.QuickViewEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ToastUtil;

import java.util.List;

import org.json.JSONObject;

public class DimmerControlActivity extends BaseActivity implements View.OnClickListener{

	private QuickViewEntity device;// 传进来的设备对象

	@ViewInject(id = R.id.tv_title)TextView tvTitle;
	@ViewInject(click="onClick", id = R.id.lv_left_tab)View	returnView;
	@ViewInject(id = R.id.lighting)ImageView lighting;
	@ViewInject(click="onClick", id = R.id.light_switch)Button lightSwitch;
	@ViewInject(click="onClick", id = R.id.light_add)ImageButton lightAdd;
	@ViewInject(click="onClick", id = R.id.light_sub)ImageButton lightSub;
	
	/**
	 * Last brightness read from dev_state. The +/- buttons compute their requests from it, so
	 * repeated taps before an update arrives all request the same value.
	 */
	private int curBrightness = 10;
	/**
	 * Last power read from dev_state; only "on" and "off" change the switch image.
	 */
	private String power = "off";
	DeviceManageUtils deviceManageUtils = new DeviceManageUtils(context);
	JSONObject funcValue = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev_control_dimmer);
		
		this.initViews();

		device = (QuickViewEntity) getIntent().getSerializableExtra("device");// 获取传进来的设备对象
		// initViews clears the title, so the device name has to be set after it.
		tvTitle.setText(device.getDev_name());
		initData();
	}
	
	
	private void initData() {
		if(device == null){
			return;
		}
		LogUtil.i("chb11","device.getDev_state() = " + device.getDev_state());
		
		try {
			JSONObject lightState = new JSONObject(device.getDev_state());
			// getString and getInt throw on a missing key. If "value" is missing, power is already
			// updated while curBrightness and the images keep their old values.
			power = lightState.getString("power");
			curBrightness = lightState.getInt("value");
			// Rounds down to a multiple of 10 to pick an icon: 47 gives 40, and 0 to 9 give 0,
			// which is bumped to 10 so light_icon_big0 is never requested.
			Integer index = curBrightness / 10 * 10;
			if(index == 0){
				index = 10;
			}
			// The drawable is looked up by name in this package; getIdentifier returns 0 when no
			// such name exists.
			lighting.setImageResource(getResources().getIdentifier("light_icon_big"+index, "drawable", "com.syrora.jiatianxia"));
			if(power.equals("on")){
				lightSwitch.setBackgroundResource(R.drawable.switch_on);
			}else if(power.equals("off")){
				lightSwitch.setBackgroundResource(R.drawable.switch_off);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void registerListeners() {

	}

	@Override
	protected void initViews() {
		ImageView iv_top_add = (ImageView) findViewById(R.id.iv_top_add);
		iv_top_add.setVisibility(View.GONE);
		tvTitle.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab: // 左上角返回按钮
			finish();
			break;
		case R.id.light_switch:
			try {
				funcValue = new JSONObject();
				funcValue.put("value", 0);
				// Toggles against the last reported power: "on" sends "off" with value 0, and
				// anything else sends "on" with the remembered brightness.
				if(power.equals("on")){
					funcValue.put("value", 0);
					deviceManageUtils.deviceControl(device.getQuick_control_id(),"off", funcValue.toString(),callBack);
				}else{
					funcValue.put("value", curBrightness);
					deviceManageUtils.deviceControl(device.getQuick_control_id(),"on", funcValue.toString(),callBack);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.light_add:
			if(power.equals("off")){
				return;
			}
			// At 100 the tap is ignored. Otherwise one step of 10 is requested, capped at 100; for
			// example, 95 becomes 105 and is capped to 100.
			if(curBrightness == 100){
				return;
			}
			int brightness2 = curBrightness + 10;
			if(brightness2 > 100)
				brightness2 = 100;
			LogUtil.i("chb11","brightness2 = " + brightness2);
			try {
				funcValue = new JSONObject();
				funcValue.put("power", "on");
				funcValue.put("value", brightness2);
				deviceManageUtils.deviceControl(device.getQuick_control_id(), "brightness", funcValue.toString(), callBack);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		case R.id.light_sub:
			if(power.equals("off")){
				return;
			}
			// At exactly 10 the tap is ignored. Otherwise one step down is requested, floored at
			// 10; for example, 15 gives 5, which is raised to 10.
			if(curBrightness == 10){
				return;
			}
			int brightness = curBrightness - 10;
			if(brightness < 10)
				brightness = 10;
			LogUtil.i("chb11","brightness = " + brightness);
			
			try {
				funcValue = new JSONObject();
				funcValue.put("power", "on");
				funcValue.put("value", brightness);
				deviceManageUtils.deviceControl(device.getQuick_control_id(), "brightness", funcValue.toString(), callBack);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
		
	}
	
	RecvierCallBack callBack = new RecvierCallBack() {
		
		@Override
		public void onSuccess(Object Data) {
			if(Data == null){
				return;
			}
			LogUtil.i("chb11", "data = " + Data.toString());
			try {
				JSONObject data = new JSONObject(Data.toString());
				String msg_type = data.getString("msg_type");
				String command = data.getString("command");
				// Only pushed state updates with command "up" are acted on; other replies are
				// ignored.
				if(msg_type.equals("device_state_info") && "up".equals(command)){
					com.alibaba.fastjson.JSONObject devJson = JSON.parseObject(Data.toString());
					String array = devJson.getJSONArray("devices").toJSONString();
					List<DevicesInfoEntity>  devicesInfoEntitys = JSON.parseArray(array, DevicesInfoEntity.class);
					if(devicesInfoEntitys.size() > 0){
						
						// Only the first entry of devices is inspected, so an update listing this
						// dimmer later in the array is ignored.
						DevicesInfoEntity devEntity = devicesInfoEntitys.get(0);
						// The entry must be a dimmer whose dev_id equals the quick-control id used
						// for sending, so updates for other devices don't overwrite this screen.
						if(devEntity != null  && device !=null 
								&& devEntity.getDev_class_type().equals("dimmer") 
								&& devEntity.getDev_id() == device.getQuick_control_id()){
							device.setDev_state(devEntity.getDev_state());
							// Re-rendering through initData also refreshes power and curBrightness
							// for the next tap.
							initData();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		@Override
		public void onFailure(String errormsg, Object errordata2) {
			// Any failure shows one generic toast, and the local state is left as it was.
			ToastUtil.show(context, R.string.tip_operate_failure);
		}
	};

}
