/*
 * Screen for adding or editing an alarm sensor: it fills a form from resource arrays and server
 * queries, lets the user pick values from drop-down lists, then checks the form and sends an add
 * or modify command. The "sensor_device" extra, read once in onCreate, picks the mode: 0 adds, 1
 * adds under the RIU of a passed entity, and 2 modifies the passed entity. onResume loads data for
 * that mode only on the first resume. Room, RIU and alarm-voice lists arrive asynchronously and
 * fill parallel arrays that the click handler and save logic later index by position. One
 * XhcGetDataBackListener gets both the voice list and the add/modify replies, and on success it
 * reports the new entity and closes the screen.
 */
package com.syrora.jiatianxia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.AlarmDeviceInfoEntity;
import com.syrora.jiatianxia.entity.RiuQueryEntity;
import com.syrora.jiatianxia.entity.RoomInfoEntity;
import com.syrora.jiatianxia.entity.RoomItem;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.AlarmDeviceControl;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RiuDeviceControl;
import com.syrora.jiatianxia.tool.RoomManageUtils;
import com.syrora.jiatianxia.utils.BlurBuilder;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.AlarmPopupWindow;
import com.syrora.support.PercentLinearLayout;
import com.syrora.support.PercentRelativeLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xhc.smarthome.opensdk.communication.XhcSendData;
import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;

public class AddAlarmDeviceActivity extends BaseActivity implements View.OnClickListener {

	private PercentRelativeLayout relayoutSensorName;
	private PercentRelativeLayout relayoutSensorAddr;
	private PercentRelativeLayout relayoutSensorRiu;
	private PercentRelativeLayout relayoutSensorSecuritymode;
	private PercentRelativeLayout relayoutSensorType;
	private PercentRelativeLayout relayoutSensorCamera;
	private PercentRelativeLayout relayoutSensorAlarmsound;

	private PercentLinearLayout layoutRoot;
	private Button btnSensorName;
	private Button btnSensorAddr;
	private Button btnSensorSiu;
	private Button btnSensorSecurityMode;
	private Button btnSensorType;
	private Button btnSensorCamera;
	private Button btnSensorAlarmSound;
	private Button btnAddalarmSave;
	private Button btnCancel;
	private TextView tvSensorSecurityMode;
	private TextView tvSensorAddr;
	private TextView tvSensorRiu;
	private EditText etvSensorName;
	private TextView tvSensorType;
	private TextView tvSensorCamera;
	private TextView tvSensorAlarmSound;

	private PopupWindow myPopupWindow;
	private String[] sensorNameArray;
	private String[] sensorAddrArray;
	private String[] sensorRiuNameArray;
	private String[] sensorTypeArray;
	private String[] alarmSoundArray;
	private String[] sensorCameraTypeArray;
	private String[] sensorSecurityModeArray;
	
	/**
	 * Values worked out from the form by sendAddSensorDevice just before sending;
	 * SensorSecurityMode and soundFileName keep their values between save attempts, so a lookup
	 * that finds nothing leaves the earlier result in place.
	 */
	private String SensorAlarmSoundType;
	private String SensorType;
	private String SensorCamera;
	private int SensorRiu;
	private String sensorName;
	/**
	 * Name the entity had when the screen opened; it is passed with the new name to
	 * Modify_AlarmDevice, and a modify is not sent when it is empty or "null".
	 */
	private String oldSensorName;
	private String sensorAddr;
	private String soundFileName;
	private int SensorSecurityMode;
	/**
	 * Unlike sensorSecurityModeArray, this array is indexed by security mode number minus one,
	 * both when showing a stored mode and when turning the chosen text back into a number.
	 */
	private String[] securityModeArray;
	/**
	 * Mode from the intent: 0 add, 1 add under the entity's RIU, 2 modify; only 2 makes save send
	 * a modify.
	 */
	private int flagRcv;
	private AlarmDeviceInfoEntity entity;
	/**
	 * Runs in step with sensorRiuNameArray, so row i of the RIU popup maps to sensorRiuIdArray[i].
	 */
	private int[] sensorRiuIdArray;
	/**
	 * RIU id sent on save; 0 means none picked and blocks saving. It comes from the entity in
	 * modes 1 and 2, otherwise only from picking a row in the RIU popup.
	 */
	private int setRiu_id;
	private AlarmDeviceControl alarmDeviceControl;

	private int selectSecurityMode = 1;
	private RoomItem roomItem;
	private ArrayList<RoomInfoEntity> roomlistDate = new ArrayList<RoomInfoEntity>();
	private ArrayList<RiuQueryEntity> listRiuQueryEntity = new ArrayList<RiuQueryEntity>();

	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View lv_return;
	@ViewInject(id = R.id.tv_title)
	TextView textViewTitle;
	@ViewInject(click = "onClick", id = R.id.iv_top_add)
	ImageView ivAddSensor;
	@ViewInject(id = R.id.rl_sensor_type_root)
	PercentRelativeLayout rl_sensor_type_root;

	/**
	 * Set at the end of the first onResume so that returning to the screen does not reload data or
	 * overwrite what the user typed.
	 */
	Boolean mHasLoadedOnce = false;
	/**
	 * Checkbox states for the four security-mode rows, shared by the adapter and the item-click
	 * handler; they outlive each popup, so reopening one shows the earlier ticks.
	 */
	boolean is_select1 = false;
	boolean is_select2 = false;
	boolean is_select3 = false;
	boolean is_select4 = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.safegard_popwindow_add_alarmdevice);
		// initArrayData must come before initView, which reads element 0 of these arrays, and
		// initView before registerListeners, which attaches listeners to the views it looks up.
		this.initArrayData();
		this.initView();
		this.registerListeners();
		Intent getIntent = getIntent();
		 flagRcv = getIntent.getIntExtra("sensor_device", 0);

		if (flagRcv != 0) {
			Log.d("flagRcv", "flagRcv = " + flagRcv);
			// Starts with an empty entity, then swaps in the serialized one only when the "code"
			// bundle holds an AlarmDeviceInfoEntity.
			entity = new AlarmDeviceInfoEntity();
			Bundle bundle = new Bundle();
			bundle = getIntent.getBundleExtra("code");
			Serializable serSensor_info = bundle.getSerializable("sensor_device_info");
			if (null != serSensor_info && serSensor_info instanceof AlarmDeviceInfoEntity) {
				entity = (AlarmDeviceInfoEntity) serSensor_info;
			}
		}
	}

	private void initArrayData() {
		Resources resources = getResources();

		sensorTypeArray = resources.getStringArray(R.array.alarmtype);
		sensorCameraTypeArray = resources.getStringArray(R.array.cameraTypeArray);
		sensorSecurityModeArray = resources.getStringArray(R.array.securityMode);
		securityModeArray = resources.getStringArray(R.array.securityModeArray);
	}

	private void initView() {

		ivAddSensor.setVisibility(View.GONE);
		textViewTitle.setText(getResources().getString(R.string.add_sensor));
		layoutRoot = (PercentLinearLayout) findViewById(R.id.layout_root);
		etvSensorName = (EditText) findViewById(R.id.etv_sensor_name);
		
		tvSensorAddr = (TextView) findViewById(R.id.tv_sensor_addr);
		tvSensorRiu = (TextView) findViewById(R.id.tv_sensor_riu);
		tvSensorSecurityMode = (TextView) findViewById(R.id.tv_sensor_securitymode);
		tvSensorType = (TextView) findViewById(R.id.tv_sensor_type);
		tvSensorCamera = (TextView) findViewById(R.id.tv_sensor_camera);
		tvSensorAlarmSound = (TextView) findViewById(R.id.tv_sensor_alarmsound);
		
		// Defaults to the first entry of each list; in modify mode onResume later overwrites the
		// type and security-mode text.
		tvSensorType.setText(sensorTypeArray[0]);
		tvSensorCamera.setText(sensorCameraTypeArray[0]);
		tvSensorSecurityMode.setText(sensorSecurityModeArray[0]);

		btnAddalarmSave = (Button) findViewById(R.id.btn_addalarm_save);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnSensorAddr = (Button) findViewById(R.id.btn_sensor_addr);
		btnSensorName = (Button) findViewById(R.id.btn_sensor_name);
		btnSensorSecurityMode = (Button) findViewById(R.id.btn_sensor_securitymode);
		btnSensorType = (Button) findViewById(R.id.btn_sensor_type);
		btnSensorCamera = (Button) findViewById(R.id.btn_sensor_camera);
		btnSensorAlarmSound = (Button) findViewById(R.id.btn_sensor_alarmsound);
		btnSensorSiu = (Button) findViewById(R.id.btn_sensor_riu);

		relayoutSensorName = (PercentRelativeLayout) findViewById(R.id.relayout_sensor_name);
		relayoutSensorAddr = (PercentRelativeLayout) findViewById(R.id.relayout_sensor_addr);
		relayoutSensorRiu = (PercentRelativeLayout) findViewById(R.id.relayout_sensor_riu);
		relayoutSensorSecuritymode = (PercentRelativeLayout) findViewById(R.id.relayout_sensor_securitymode_select);
		relayoutSensorType = (PercentRelativeLayout) findViewById(R.id.relayout_sensor_type);
		relayoutSensorCamera = (PercentRelativeLayout) findViewById(R.id.relayout_sensor_camera);
		relayoutSensorAlarmsound = (PercentRelativeLayout) findViewById(R.id.relayout_sensor_alarmsound);
	}

	/**
	 * Loads all rooms. value 1 means the user tapped the address row with no list loaded yet, so
	 * the popup opens once rooms arrive; any other value instead goes on to load RIUs if none is
	 * shown.
	 */
	private void initData(final int value) {

		RoomManageUtils manager = new RoomManageUtils(context);
		manager.getAllRooms(new RecvierCallBack() {
			@Override
			public void onSuccess(Object data) {
				roomlistDate.clear();
				// The callback data replaces the list object outright; nothing is kept from the
				// earlier list.
				roomlistDate = ((ArrayList<RoomInfoEntity>) data);

				if (roomlistDate.size() > 0) {
					// Mode 1 keeps the address text as it is; other modes show the first room. The
					// address actually sent comes from sensorAddr, not from this text.
					if (flagRcv != 1) {
						tvSensorAddr.setText(roomlistDate.get(0).getRoom_name());
					}
					sensorAddrArray = new String[roomlistDate.size()];

					for (int i = 0; i < roomlistDate.size(); i++) {
						sensorAddrArray[i] = roomlistDate.get(i).getRoom_name();
					}
				}
				
				// Runs even when no rooms came back; sensorAddrArray may then be null, and
				// initMyPopupWindow shows a "no data" toast.
				if(value == 1){ //地址
					initMyPopupWindow(tvSensorAddr, sensorAddrArray, relayoutSensorAddr, 0);
				}else if (TextUtils.isEmpty(tvSensorRiu.getText().toString())) {
					QueryRiuInfo("", "safety");
				}
				
			}

			@Override
			public void onFailure(String strMsg, Object data) {

			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mHasLoadedOnce) {
			return;
		}
		
		// Adding: the room load chains into the RIU query, which may chain into the voice query.
		if (flagRcv == 0) {//新增的情况
			initData(0);
		} else if(flagRcv == 1){
			// Adding under a known RIU: the RIU row is locked to the entity's RIU and only the
			// voice list is fetched.
			QueryAlarmSoundType();
			btnSensorSiu.setVisibility(View.INVISIBLE);
			relayoutSensorRiu.setEnabled(false);
			tvSensorRiu.setText(entity.getRiu_name());
			
			setRiu_id = entity.getRiu_id();
			sensorAddr = entity.getSensor_addr();
			
			// The open/close sensor type row is shown only for RIUs of class "safe_builtin".
			if(entity.getRiu_class_type().equals("safe_builtin")){
				rl_sensor_type_root.setVisibility(View.VISIBLE);
			}else{
				rl_sensor_type_root.setVisibility(View.GONE);
			}
			
		} else if (flagRcv == 2) {// 修改的情况
			// Returning here skips setting mHasLoadedOnce, so the next resume tries again.
			if (entity == null)
				return;

			sensorAddr = entity.getSensor_addr();

			btnSensorSiu.setVisibility(View.INVISIBLE);
			relayoutSensorRiu.setEnabled(false);
			textViewTitle.setText(getResources().getString(R.string.modifysensor));

			etvSensorName.setText(entity.getSensor_name());
			// The address text is cleared, while the stored address is kept in sensorAddr and sent
			// unchanged on save.
			tvSensorAddr.setText("");
			tvSensorRiu.setText(entity.getRiu_name());

			// Modes 1 to 8 map to securityModeArray[mode - 1]; e.g. mode 5 shows element 4.
			// Anything else, including 15, shows element 0.
			if ((entity.getSecurity_mode() > 0) && (entity.getSecurity_mode() <= 8)) {
				tvSensorSecurityMode.setText(securityModeArray[entity.getSecurity_mode() - 1]);
			} else {
				tvSensorSecurityMode.setText(securityModeArray[0]);
			}
			
			if(entity.getRiu_class_type().equals("safe_builtin")){
				rl_sensor_type_root.setVisibility(View.VISIBLE);
				// A stored type of "open" (any case) shows the first type entry; any other value
				// shows the second.
				tvSensorType.setText("open".equalsIgnoreCase(entity.getSensor_type()) ? sensorTypeArray[0]
						: sensorTypeArray[1]);
			}else{
				rl_sensor_type_root.setVisibility(View.GONE);
			}
			
			tvSensorAlarmSound.setText(entity.getAlarm_type());
			
			setRiu_id = entity.getRiu_id();
			oldSensorName = entity.getSensor_name();
			// The voice list is needed so the sound name can be matched to a file when saving; in
			// this mode the reply does not overwrite the name or sound fields.
			QueryAlarmSoundType();
			
		}
		mHasLoadedOnce = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BlurBuilder.recycle();
		// Passing -1 for both animations here comes after super.onDestroy, while the activity is
		// finishing.
		overridePendingTransition(-1, -1);
	}

	private void applyBlur() {
		layoutRoot.setBackgroundDrawable(new BitmapDrawable(getResources(), BlurBuilder.blur(layoutRoot)));
		BlurBuilder.isBlurFlag();
	}

	/**
	 * Checks the form in a fixed order, shows a toast and stops at the first missing value, then
	 * sends Modify_AlarmDevice in mode 2 or Add_AlarmDevice otherwise. The reply comes back
	 * through xhcBackListener.
	 */
	private void sendAddSensorDevice() {
		sensorName = etvSensorName.getText().toString();										// 传感器名称
		
		// A sensor with no address is sent with address "100".
		if (TextUtils.isEmpty(sensorAddr) || "null".equalsIgnoreCase(sensorAddr)) {
			sensorAddr = "100";
		}
		if (TextUtils.isEmpty(tvSensorRiu.getText().toString())) {
			ToastUtil.show(context, R.string.tips_no_riu);
			return;
		}
		// Both the RIU text and a nonzero setRiu_id are needed; a name shown by QueryRiuInfo does
		// not set the id by itself.
		if (setRiu_id != 0) {
			SensorRiu = setRiu_id;
		} else {
			ToastUtil.show(context, R.string.tips_no_riu);
			return;
		}
		if (TextUtils.isEmpty(tvSensorSecurityMode.getText().toString().trim())) {
			ToastUtil.show(context, R.string.tips_no_alarmtype);
			return;
		}

		// Turns the security-mode text into a number by position: a match at index 2 gives mode 3.
		// With no match the field keeps its previous value.
		for (int i = 0; i < securityModeArray.length; i++) {
			if (securityModeArray[i].equals(tvSensorSecurityMode.getText().toString().trim())) {
				SensorSecurityMode = i + 1;
				break;
			}
			
		}	

		// 0 (never set) becomes 1, and 8 (the last entry) is sent as 15; other values go out as
		// found.
		if (SensorSecurityMode == 0) {
			SensorSecurityMode = 1;
		} else if (SensorSecurityMode == 8) {
			SensorSecurityMode = 15;
		}
		
		// Text equal to the first type entry (ignoring case) becomes "open"; anything else becomes
		// "close".
		SensorType = sensorTypeArray[0].equalsIgnoreCase(tvSensorType.getText().toString()) ? "open" : "close";

		SensorCamera = tvSensorCamera.getText().toString();
		SensorAlarmSoundType = tvSensorAlarmSound.getText().toString().trim();
		if (TextUtils.isEmpty(SensorAlarmSoundType) || "null".equalsIgnoreCase(SensorAlarmSoundType)) {
			ToastUtil.show(context, R.string.tips_no_selectall);
			return;
		}

		if (sensorNameArray == null)
			return;
		// The chosen sound name is matched against the voice names, and the file at the same
		// index, minus ".wav", is sent, e.g. "x.wav" becomes "x". There is no break, so with
		// duplicate names the last match wins.
		for (int i = 0; i < sensorNameArray.length; i++) {

			if (SensorAlarmSoundType.equals(sensorNameArray[i])) {
				soundFileName = alarmSoundArray[i];
				soundFileName = soundFileName.replace(".wav", "");
			}
		}

		if (TextUtils.isEmpty(soundFileName) || "null".equalsIgnoreCase(soundFileName)) {
			ToastUtil.show(context, R.string.tips_no_alarmsound);
			return;
		}
		if (TextUtils.isEmpty(sensorName) || TextUtils.isEmpty(sensorAddr) || TextUtils.isEmpty(SensorAlarmSoundType)) {
			ToastUtil.show(context, R.string.tips_no_selectall);
			return;
		}
		Log.e("Add_AlarmDevice", sensorName + SensorType + SensorRiu + sensorAddr + soundFileName + SensorAlarmSoundType + SensorCamera+SensorSecurityMode);
		
		// Forced to "0" after logging, so the camera choice shown on screen is never sent.
		SensorCamera = "0";																		//一直为0不用改动
		// A modify needs the old name; without it the method only logs and returns.
		if (flagRcv == 2) {
			if(TextUtils.isEmpty(oldSensorName) || "null".equalsIgnoreCase(oldSensorName)) {
				Log.e("oldSensorName", "oldname is null");
				return;
			}
			
			alarmDeviceControl.Modify_AlarmDevice(sensorName, oldSensorName, SensorType, SensorRiu, sensorAddr, soundFileName,
					SensorAlarmSoundType, 0, SensorCamera, SensorSecurityMode);
		} else {
			
			alarmDeviceControl.Add_AlarmDevice(sensorName, SensorType, SensorRiu, sensorAddr, soundFileName,
					SensorAlarmSoundType, 0, SensorCamera, SensorSecurityMode);
		}

	}

	/**
	 * Shows a drop-down list of the given strings under the anchor view. Picking a row writes its
	 * text into mview; for the RIU field it also sets setRiu_id, and for the security-mode field
	 * it toggles a checkbox and recomputes the mode while keeping the popup open. type is passed
	 * to the adapter, where 1 shows checkboxes.
	 */
	public void initMyPopupWindow(final View mview, final String[] list, View view,final int type) {
		
		View contentView = getLayoutInflater().inflate(R.layout.alarm_add_popwindow_listview, null);
		ListView listView = (ListView) contentView.findViewById(R.id.listview_alarm_popwindow);

		// Null or empty lists show a toast instead of a popup.
		if(list == null || list.length == 0){
			ToastUtil.show(context, R.string.tips_no_load_data);
			return;
		}
			
		ArrayList<String> data = new ArrayList<String>();
		for (int i = 0; i < list.length; i++) {
			data.add(list[i]);

		}

		int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		int dialogWidth = getWindowManager().getDefaultDisplay().getWidth();
		int windowsHeight = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.3);
		
		final MyPopwindowAdapter adapter = new MyPopwindowAdapter(data, context, type);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((TextView) mview).setText((list[position]).toString());									// 设置显示
				
				// Relies on sensorRiuIdArray being filled in step with the name list passed here.
				if (mview.equals(tvSensorRiu)) {															// 区分不同的数据,进行取值
					setRiu_id = sensorRiuIdArray[position];													// 设置对应的RIU的ID
				}
				
				// The four ticks form a 4-bit number with row 3 as the high bit: rows 0 and 2
				// ticked give "0101" = 5, shown as securityModeArray[4]. This branch calls
				// entity.setSecurity_mode, so entity must be non-null.
				if(mview.equals(tvSensorSecurityMode)){
					
					ViewHolder tag = (ViewHolder) view.getTag();
					tag.cbSelectSecurity.toggle();														

					// 判断原来状态，取反新状态
					if(position == 0){
						is_select1 = tag.cbSelectSecurity.isChecked();
					}
					if(position == 1){
						is_select2 = tag.cbSelectSecurity.isChecked();
					}
					if(position == 2){
						is_select3 = tag.cbSelectSecurity.isChecked();
					}
					if(position == 3){
						is_select4 = tag.cbSelectSecurity.isChecked();
					}
					adapter.getIsSelected().put(position, tag.cbSelectSecurity.isChecked());
					
					String byte1 = is_select1 ? "1" : "0";
					String byte2 = is_select2 ? "1" : "0";
					String byte3 = is_select3 ? "1" : "0";
					String byte4 = is_select4 ? "1" : "0";
					
					// Ticking row 3 clears the other three bits, so the result is then always 8.
					byte1 = is_select4 ? "0" : byte1;
					byte2 = is_select4 ? "0" : byte2;
					byte3 = is_select4 ? "0" : byte3;
					
					String bit8 = "";
					bit8 = bit8 + byte4 + byte3 + byte2 + byte1;
					Log.e("", bit8);
					int security = Integer.valueOf(bit8, 2);
					
					// With nothing ticked the mode falls back to 1, the same as ticking row 0
					// alone.
					if(security == 0){
						security = 1;
					}
					entity.setSecurity_mode(security);
					tvSensorSecurityMode.setText(securityModeArray[security - 1]);
				}else{
					// Single-choice lists close as soon as a row is picked.
					myPopupWindow.dismiss();
				}
			}
		});

		// Up to four rows wrap their content; five or more are capped at 30% of the screen height
		// and scroll.
		if (list.length < 5) {
			dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			dialogHeight = windowsHeight;
		}
		
		// Every popup takes the width of the RIU row, whichever row it opens under. The true flag
		// makes it focusable.
		myPopupWindow = new PopupWindow(contentView, relayoutSensorRiu.getWidth(), dialogHeight, true);

		myPopupWindow.setOutsideTouchable(false);
		myPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// A window just built is not showing, so this shows it under the row, raised by 5 pixels.
		if (myPopupWindow.isShowing()) {
			myPopupWindow.dismiss();
		} else {
			myPopupWindow.showAsDropDown(view, 0, -5);
		}
	}

	@Override
	protected void initViews() {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.lv_left_tab:
			finish();
			break;
		case R.id.btn_sensor_addr:
		case R.id.relayout_sensor_addr:
			// No room list yet: load it and open the popup from the callback. An empty list is
			// reloaded without opening.
			if (sensorAddrArray == null){
				initData(1);
			}else if (sensorAddrArray.length < 1) {
				initData(0);
			}else{
				initMyPopupWindow(tvSensorAddr, sensorAddrArray, relayoutSensorAddr, 0);
			}

				
			break;
		case R.id.btn_sensor_name:
			if (sensorNameArray == null) {
				QueryAlarmSoundType();
			} else {
				// The voice names double as name suggestions for the sensor name field.
				initMyPopupWindow(etvSensorName, sensorNameArray, relayoutSensorName, 0);
			}
			break;
		case R.id.btn_sensor_type:
		case R.id.relayout_sensor_type:
			initMyPopupWindow(tvSensorType, sensorTypeArray, relayoutSensorType, 0);
			break;
		case R.id.btn_sensor_alarmsound:
		case R.id.relayout_sensor_alarmsound:
			if (alarmSoundArray == null) {
				QueryAlarmSoundType();
			} else {
				// The popup lists voice names, while alarmSoundArray holds the matching files that
				// save looks up by the same index.
				initMyPopupWindow(tvSensorAlarmSound, sensorNameArray, relayoutSensorAlarmsound, 0);
			}
			break;
		case R.id.btn_sensor_camera:
		case R.id.relayout_sensor_camera:
			initMyPopupWindow(tvSensorCamera, sensorCameraTypeArray, relayoutSensorCamera, 0);
			break;
		case R.id.btn_sensor_riu:
		case R.id.relayout_sensor_riu:
			// No RIU list yet: query it; this tap does not open a popup. An empty list does
			// nothing.
			if (sensorRiuNameArray == null)
				QueryRiuInfo("", "safety");
			else {
				if (sensorRiuNameArray.length < 1) {
					return;
				}
				initMyPopupWindow(tvSensorRiu, sensorRiuNameArray, relayoutSensorRiu, 0);
			}
			break;
		case R.id.btn_sensor_securitymode:
		case R.id.relayout_sensor_securitymode_select:
		// Security mode uses AlarmPopupWindow with the current entity and type 1, not
		// initMyPopupWindow.
		AlarmPopupWindow alarmP = new AlarmPopupWindow(context, entity);
		alarmP.initMyPopupWindow(tvSensorSecurityMode, sensorSecurityModeArray, relayoutSensorSecuritymode, 1, relayoutSensorSecuritymode.getWidth());
			break;

		default:
			break;
		}
	}

	/**
	 * Queries RIUs by name and class type and, on the UI thread, rebuilds listRiuQueryEntity and
	 * the parallel RIU name and id arrays from the "rius" array. Failures and bad JSON leave the
	 * old values unchanged.
	 */
	private void QueryRiuInfo(String riu_name, String riu_classType) {
		final RiuDeviceControl riuDeviceControl = new RiuDeviceControl(context, xhcBackListener);
		riuDeviceControl.Query_RiuDevice(riu_name, riu_classType, new RecvierCallBack() {

			@Override
			public void onSuccess(final Object data) {

				AddAlarmDeviceActivity.this.context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String jsonString = data.toString();
						try {
							JSONObject obje = new JSONObject(jsonString);
							JSONArray riuArray = obje.getJSONArray("rius");
							// An empty "rius" array leaves the old lists and the RIU text
							// unchanged.
							if (riuArray.length() > 0) {
								listRiuQueryEntity.clear();
								sensorRiuNameArray = new String[riuArray.length()];
								sensorRiuIdArray = new int[riuArray.length()];

								for (int i = 0; i < riuArray.length(); i++) {
									JSONObject ri = (JSONObject) riuArray.get(i);
									RiuQueryEntity item = new RiuQueryEntity();
									item.setRiu_name(ri.getString("riu_name"));
									item.setRiu_id(ri.getInt("riu_id"));
									item.setBrand_logo(ri.getString("brand_logo"));
									item.setRiu_class_type(ri.getString("riu_class_type"));
									item.setRiu_addr(ri.getString("riu_addr"));
									item.setRiu_state(ri.getInt("riu_state"));
									item.setHost_mac(ri.getString("host_mac"));
									item.setRiu_communication(ri.getString("riu_communication"));
									listRiuQueryEntity.add(item);
									sensorRiuNameArray[i] = ri.getString("riu_name");
									sensorRiuIdArray[i] = ri.getInt("riu_id");
								}

								// Shows the first RIU's name except in mode 1, where the entity's
								// RIU stays.
								if (flagRcv != 1) {
									tvSensorRiu.setText(sensorRiuNameArray[0]);
								}

								// Loads voices only while the name field is empty, as their reply
								// fills that field.
								if (TextUtils.isEmpty(etvSensorName.getText().toString())) {
									QueryAlarmSoundType();
								}
								return;
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

			}

			@Override
			public void onFailure(String strMsg, Object data) {

			}
		});
	}

	/**
	 * Sends an alarm-voice query on a background thread; the reply comes back to xhcBackListener's
	 * IDataBackSuccess.
	 */
	private void QueryAlarmSoundType() {
		new Thread(new Runnable() {
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("msg_type", "alarm_voice_info");
				params.put("command", "query");
				params.put("from_role", "phone");
				params.put("from_account", XHCApplication.FROM_ACCOUNT);
				XhcSendData.sendMessage(params, xhcBackListener);
			};
		}).start();
	}

	/**
	 * Shared listener for the voice query, the RIU control and AlarmDeviceControl; both callbacks
	 * post their work to the UI thread before touching views.
	 */
	private XhcGetDataBackListener xhcBackListener = new XhcGetDataBackListener() {
		@Override
		public void IDataBackSuccess(final String msgtype, final String command, final String data) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (msgtype.equals("alarm_voice_info")) {
						if (command.equals("query")) {
							try {
								JSONObject obje = new JSONObject(data);
								JSONArray voicesArray = obje.getJSONArray("voices");

								// Fills the voice-name and voice-file arrays in step; an empty
								// list leaves them as they were.
								if (voicesArray.length() > 0) {
									sensorNameArray = new String[voicesArray.length()];
									alarmSoundArray = new String[voicesArray.length()];
									for (int i = 0; i < voicesArray.length(); i++) {
										JSONObject ri = (JSONObject) voicesArray.get(i);
										sensorNameArray[i] = ri.getString("voice_name");
										alarmSoundArray[i] = ri.getString("voice_file");
									}
									
									// When not modifying, the first voice becomes the default
									// sensor name and alarm sound.
									if (flagRcv != 2) {
										
										etvSensorName.setText(sensorNameArray[0]);
										tvSensorAlarmSound.setText(sensorNameArray[0]);
										
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else if (msgtype.equals("sensor_manager")) {
						if (command.equals("add")) {
							Intent it = new Intent();
							try {
								// Parses the reply into a JSON object and back to text before
								// binding it to the entity class; any failure is swallowed and the
								// intent goes out without the entity.
								AlarmDeviceInfoEntity newEntity = JSON.parseObject(JSON.parseObject(data.toString()).toJSONString(),
										AlarmDeviceInfoEntity.class);

								// The reply is given the RIU class type and name from the passed
								// entity, when there is one.
								if (entity != null) {
									newEntity.setRiu_class_type(entity.getRiu_class_type());
									newEntity.setRiu_name(entity.getRiu_name());
								}
								it.putExtra("alarm_dev_info", newEntity);
							} catch (Exception e) {

							}
							// An add is reported by broadcast; a modify is returned with setResult
							// instead.
							it.setAction("updata_serson_entity");
							sendBroadcast(it);

							context.finish();
							// Clears the notification whose id is one above the alarm message
							// notification id.
							XHCApplication.getInstance().getMessageNotificatioManager()
									.cancel(XHCApplication.getInstance().getAlarmMessageNotificationId() + 1);

						} else if (command.equals("modify")) {
							// The modify result carries is_modify true and result code 8, the same
							// code the cancel button returns without the entity.
							Intent it = new Intent(context, SensorManagementActivity.class);
							try {
								AlarmDeviceInfoEntity newEntity = JSON.parseObject(JSON.parseObject(data.toString()).toJSONString(),
										AlarmDeviceInfoEntity.class);

								newEntity.setRiu_class_type(entity.getRiu_class_type());
								newEntity.setRiu_name(entity.getRiu_name());
								it.putExtra("alarm_dev_info", newEntity);
							} catch (Exception e) {

							}
							it.setAction("updata_serson_entity");
							it.putExtra("is_modify", true);

							// Reads entity without a null check, so this branch relies on the
							// entity passed in mode 2.
							context.setResult(8, it);
							context.finish();
							XHCApplication.getInstance().getMessageNotificatioManager()
									.cancel(XHCApplication.getInstance().getAlarmMessageNotificationId() + 1);
						}

					}

				}
			});

		}

		@Override
		public void IDataBackError(final String errorCode, final String data) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.e("IDataBackError", errorCode + data);
					// "same" and "sql_error" both show the duplicate-name toast; "exists" has its
					// own, and any other code shows a generic failure.
					if (errorCode.equals("same")) {
						ToastUtil.show(context, R.string.tip_name_same);
						LogUtil.e("chb11", "======22222=======");
					} else if (errorCode.equals("exists")) {
						ToastUtil.show(context, R.string.tip_exists);
					} else if(errorCode.equals("sql_error")){
						ToastUtil.show(context, R.string.tip_name_same);
						LogUtil.e("chb11", "======3333=======");
					} else {
						ToastUtil.show(context, R.string.tip_operate_failure);
					}
				}
			});

		}
	};

	@Override
	protected void registerListeners() {

		// Must run before any save, since sendAddSensorDevice uses alarmDeviceControl directly.
		alarmDeviceControl = new AlarmDeviceControl(xhcBackListener);
		btnSensorAddr.setOnClickListener(this);
		btnSensorName.setOnClickListener(this);
		btnSensorSecurityMode.setOnClickListener(this);
		btnSensorType.setOnClickListener(this);
		btnSensorCamera.setOnClickListener(this);
		btnSensorAlarmSound.setOnClickListener(this);
		btnSensorSiu.setOnClickListener(this);

		relayoutSensorRiu.setOnClickListener(this);
		relayoutSensorAddr.setOnClickListener(this);
		relayoutSensorSecuritymode.setOnClickListener(this);
		relayoutSensorType.setOnClickListener(this);
		relayoutSensorCamera.setOnClickListener(this);
		relayoutSensorAlarmsound.setOnClickListener(this);

		// Save does not close the screen; it closes only when the add or modify reply arrives.
		btnAddalarmSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.e("chb1=>", "-----保存添加------");
				sendAddSensorDevice();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel returns result code 8 with no entity.
				Intent it = new Intent(context, SensorManagementActivity.class);
				setResult(8, it);
				LogUtil.e("chb1=>", "-----取消添加------");
				finish();
			}
		});

	}

	/**
	 * List adapter for the drop-down popups. With flag 1 each row shows a checkbox whose state
	 * comes from isSelected, keyed by row position 0 to 3.
	 */
	private class MyPopwindowAdapter extends BaseAdapter {
		ArrayList<String> list = null;
		private LayoutInflater inflater = null;
		Context context;
		int flag = 0;
		private HashMap<Integer, Boolean> isSelected; // 用来记录是否被选中

		public MyPopwindowAdapter(ArrayList<String> al, Context context, int flag) {
			this.list = al;
			this.context = context;
			this.flag = flag;
			this.inflater = LayoutInflater.from(context);
			isSelected = new HashMap<Integer, Boolean>();
			initDate();
		}

		/**
		 * Copies the four shared flags into the map. In mode 2 it also decodes the entity's mode
		 * bitwise: 5 sets rows 0 and 2, 8 sets row 3. It only turns flags on; values such as 15
		 * match none of the cases.
		 */
		private void initDate() {
			getIsSelected().put(0, is_select1);
			getIsSelected().put(1, is_select2);
			getIsSelected().put(2, is_select3);
			getIsSelected().put(3, is_select4);
			
			if(flagRcv == 2){

				int security = entity.getSecurity_mode();
				
				if(security == 1 || security == 3 || security == 5 || security == 7){
					getIsSelected().put(0, true);
					is_select1 = true;
				}
				if(security == 2 || security == 3 || security == 6 || security == 7){
					getIsSelected().put(1, true);
					is_select2 = true;
				}
				if(security == 4 || security == 5 || security == 6 || security == 7){
					getIsSelected().put(2, true);
					is_select3 = true;
				}
				if(security == 8){
					getIsSelected().put(3, true);
					is_select4 = true;
				}
				
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder = null;
			if (view != null) {
				holder = (ViewHolder) view.getTag();
			} else {
				view = inflater.inflate(R.layout.alarm_add_popwindow_item, viewGroup, false);
				holder = new ViewHolder();
				holder.tvPopItem = (TextView) view.findViewById(R.id.tv_pop_item);
				holder.cbSelectSecurity = (CheckBox) view.findViewById(R.id.cb_select_security);
				
				view.setTag(holder);
			}
			
			// Rows are recycled, so the checkbox is shown or hidden and its state reset on every
			// bind.
			if(flag == 1){
				holder.cbSelectSecurity.setVisibility(View.VISIBLE);
				holder.cbSelectSecurity.setChecked(getIsSelected().get(i));
			}else{
				holder.cbSelectSecurity.setVisibility(View.GONE);
			}

			if (list != null && list.size() > 0) {
				Log.e("tvPopItem", "list.size(): " + list.size());
				Log.e("tvPopItem", "tvPopItem: " + list.get(i).toString());
				holder.tvPopItem.setText(list.get(i).toString());
			}
			return view;
		}

		/**
		 * The item-click handler writes into this same map, so the checkbox state survives rows
		 * being recycled while scrolling.
		 */
		public HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}

		public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
			this.isSelected = isSelected;
		}
	}

	/**
	 * Caches the two child views of a popup row in the row's tag, so getView and the item-click
	 * handler can reach them without looking them up again.
	 */
	private class ViewHolder {
		
		TextView tvPopItem; 
		CheckBox cbSelectSecurity;

	}
}
