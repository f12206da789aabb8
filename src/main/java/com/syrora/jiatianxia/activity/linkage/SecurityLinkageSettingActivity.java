/*
 * Screen for adding or editing one security linkage, a rule that ties a sensor, an arming mode and
 * a daily time window to an action. onCreate builds the LinkagePopUtil helper, then reads the
 * intent, sets the title and loads data. When an id is given, getData fetches the saved linkage
 * and fills the form before querying the gateway's sensor list; otherwise it only queries the
 * sensors. Pickers run through LinkagePopUtil and report chosen times back through
 * deviceTypeListener. Save checks the form and passes all values to saveScurityLink.
 */
package com.syrora.jiatianxia.activity.linkage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.activity.device.AirControlActivity2;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.AlarmDeviceInfoEntity;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.entity.SecurityLinkageEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceControlUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.SecurityLinkageUtils;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.AlarmPopupWindow;
import com.syrora.support.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the LinkDataUtilMonitor for linkDataUtil, which calls deviceTypeListener with
 * either a device to configure or a picked time.
 */
public class SecurityLinkageSettingActivity extends BaseActivity implements View.OnClickListener, LinkDataUtilMonitor {
	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View returnBack;
	@ViewInject(click = "onClick", id = R.id.btn_top_save)
	Button btnSave;
	@ViewInject(id = R.id.relayout_security_linkage_security)
	PercentRelativeLayout relayoutSecurity;
	@ViewInject(id = R.id.relayout_security_linkage_sensor)
	PercentRelativeLayout relayoutSensor;
	// sensor_name ,security_mode,opt_type,IFNO
	@ViewInject(id = R.id.tv_sensor_name)
	TextView tvSensorName;
	@ViewInject(click = "onClick", id = R.id.btn_sensor_name)
	Button btn_sensor_name;
	@ViewInject(id = R.id.etv_linkage_name)
	EditText etvLinkageName;
	@ViewInject(id = R.id.tv_security_mode)
	TextView tvSecurityMode;
	@ViewInject(click = "onClick", id = R.id.btn_security_mode)
	Button btn_security_mode;
	@ViewInject(click = "onClick", id = R.id.tv_security_starttime)
	TextView tvStartTime;
	@ViewInject(click = "onClick", id = R.id.tv_security_endtime)
	TextView tvEndTime;
	@ViewInject(click = "onClick", id = R.id.tv_security_opt_1)
	TextView tvOpt_1;
	// start datapicker
	private PopupWindow starttimePopupWindow;
	// security_mode
	private int securityMode = -1;
	/**
	 * -1 means a new linkage is being created; any other value is the id of the linkage being
	 * edited, and it changes the title, the load path and the result toasts.
	 */
	private int securityLinkageId = -1;
	private SecurityLinkageEntity entity;
	/**
	 * Read from the intent and passed to saveScurityLink unchanged; this screen never edits it.
	 */
	private int securityLinkageState = 0;// 默认关闭

	/**
	 * Start and end of the daily window in seconds since midnight. They stay 0 on a new linkage
	 * until a time is picked, and only deviceTypeListener or the loaded entity set them.
	 */
	private int startSeconds;
	private int endSeconds;
	private String[] sensorSecurityModeArray;
	private String[] securityModeArray;
	/**
	 * Replaced as a whole when querySensor succeeds, so the sensor picker offers nothing until
	 * that reply arrives.
	 */
	private List<AlarmDeviceInfoEntity> sensorList = new ArrayList<AlarmDeviceInfoEntity>();
	private LinkagePopUtil linkDataUtil;
	/**
	 * 1 when the start-time picker was opened last, 2 for the end time; deviceTypeListener reads
	 * it to decide which field the picked value fills.
	 */
	private int timeMode;
	private AlarmDeviceInfoEntity alarmDeviceInfoEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_linkage);
		// Created before getData runs, because the load callback calls linkDataUtil.initData.
		linkDataUtil = new LinkagePopUtil(this, this);
		// Must run before initViews, which picks the title from the securityLinkageId read here.
		initData();
		initViews();
		getData();
	}

	@Override
	protected void registerListeners() {
	}

	@Override
	protected void initViews() {
		if (securityLinkageId != -1) {
			tvTitle.setText(XHCApplication.getContext().getString(R.string.str_updatesecuritylinkage));
		} else {
			tvTitle.setText(XHCApplication.getContext().getString(R.string.str_addsecuritylinkage));
		}
	}

	protected void initData() {
		Intent intent = getIntent();
		// 获取安防联动ID
		securityLinkageId = intent.getIntExtra("security_linkage_id", -1);
		securityLinkageState = intent.getIntExtra("security_linkage_workmode", 0);
		sensorSecurityModeArray = getResources().getStringArray(R.array.securityMode);
		securityModeArray = getResources().getStringArray(R.array.securityModeArray);
		alarmDeviceInfoEntity = new AlarmDeviceInfoEntity();
	}

	protected void getData() {
		if (securityLinkageId != -1) {
			// 修改安防联动
			SecurityLinkageUtils linkageUtils = new SecurityLinkageUtils(context);
			linkageUtils.querySecurityLinkage(securityLinkageId, new RecvierCallBack() {
				@Override
				public void onSuccess(Object t) {
					// 更新UI
					entity = (SecurityLinkageEntity) t;
					etvLinkageName.setText(entity.getSecurity_control_name());
					tvSensorName.setText(entity.getSensor_name());
					securityMode = entity.getSecurity_mode();
					// The stored code 15 is shown as the eighth entry. For example, 15 becomes 8,
					// which shows securityModeArray[7]. Any value outside 1..8 shows the first
					// entry.
					if (securityMode == 15) {
						securityMode = 8;
					}
					if (securityMode <= 8 && securityMode > 0) {
						tvSecurityMode.setText(securityModeArray[securityMode - 1]);
					} else {
						tvSecurityMode.setText(securityModeArray[0]);
					}
					alarmDeviceInfoEntity.setSecurity_mode(securityMode);
					startSeconds = entity.getStart_time();
					// Drops the seconds and zero-pads hours and minutes: 30600 gives hour 8 and
					// minute 30, shown as "08:30".
					int hour = startSeconds / 60 / 60;
					int minute = (startSeconds / 60) % 60;
					String sHour = hour < 10 && hour >= 0 ? "0" + hour : hour + "";
					String sMinute = minute < 10 && minute >= 0 ? "0" + minute : minute + "";
					tvStartTime.setText(sHour + ":" + sMinute);
					endSeconds = entity.getStop_time();
					hour = endSeconds / 60 / 60;
					minute = (endSeconds / 60) % 60;
					sHour = hour < 10 && hour >= 0 ? "0" + hour : hour + "";
					sMinute = minute < 10 && minute >= 0 ? "0" + minute : minute + "";
					tvEndTime.setText(sHour + ":" + sMinute);
					linkDataUtil.initData(entity, tvOpt_1);
					// The sensor query starts only after the linkage has loaded, so on the edit
					// path both requests run one after the other.
					querySensor();
				}

				@Override
				public void onFailure(String result, Object obj) {
					ToastUtil.show(context, R.string.tip_operate_failure);
					// A linkage that cannot be loaded closes the screen rather than leaving an
					// empty edit form.
					finish();
				}
			}, false);
		} else {
			querySensor();
		}
	}

	@Override
	public void onClick(View parintView) {
		// 隐藏系统键盘
		imm.hideSoftInputFromWindow(parintView.getWindowToken(), 0);
		switch (parintView.getId()) {
		// 保存安防联动设置
		case R.id.btn_top_save:
			String controlName = etvLinkageName.getText().toString().trim();
			String sensorName = tvSensorName.getText().toString();
			if (StringUtil.isEmpty(controlName) || StringUtil.isEmpty(sensorName)) {
				ToastUtil.show(context, R.string.tip_same_empty);
				return;
			}
			// The mode is the 1-based position of the shown text in securityModeArray. If no entry
			// matches, it stays -1.
			securityMode = -1;
			for (int i = 0; i < securityModeArray.length; i++) {
				if (securityModeArray[i].equals(tvSecurityMode.getText().toString().trim())) {
					securityMode = i + 1;
					break;
				}
			}
			// Reverses the load mapping: text that matches nothing saves as mode 1, and the eighth
			// entry saves as 15.
			if (securityMode == -1) {
				securityMode = 1;
			} else if (securityMode == 8) {
				securityMode = 15;
			}
			if (StringUtil.isEmpty(tvStartTime.getText().toString())) {
				ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast67));
				return;
			}
			if (StringUtil.isEmpty(tvEndTime.getText().toString())) {
				ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast68));
				return;
			}
			if (StringUtil.isEmpty(tvOpt_1.getText().toString())) {
				ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast69));
				return;
			}
			// Windows may not cross midnight. For example, start 28800 (08:00) and end 25200
			// (07:00) give -3600 and are rejected, and equal times give 0 and are rejected too.
			int time = endSeconds - startSeconds;
			if (time < 0) {
				// 开始时间不能大于结束时间
				ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast66));
				return;
			} else if (time == 0) {
				// 开始时间和结束时间不能相同
				ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast70));
				return;
			}
			SecurityLinkageUtils linkageUtils = new SecurityLinkageUtils(context);
			// object_id is the target chosen earlier through the action picker in linkDataUtil. On
			// failure the screen stays open so the user can retry.
			linkDataUtil.saveScurityLink(linkageUtils, securityLinkageId, controlName, securityLinkageState, sensorName, securityMode, startSeconds, endSeconds, linkDataUtil.object_id, new RecvierCallBack() {
				@Override
				public void onSuccess(Object t) {
					if (securityLinkageId != -1) {
						ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast59));
					} else {
						ToastUtil.show(context, R.string.tip_operate_succeed);
					}
					finish();
				}

				@Override
				public void onFailure(String result, Object obj) {
					if (securityLinkageId != -1) {
						ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast60));
					} else {
						ToastUtil.show(context, R.string.tip_operate_failure);
					}
				}
			});
			break;
		// 返回
		case R.id.lv_left_tab:
			finish();
			break;
		case R.id.btn_security_mode:// 选择安防模式
			AlarmPopupWindow menuWindow = new AlarmPopupWindow(context, alarmDeviceInfoEntity);
			// The popup lists sensorSecurityModeArray, while save matches the text against
			// securityModeArray. Its choice is written into tvSecurityMode and
			// alarmDeviceInfoEntity.
			menuWindow.initMyPopupWindow(tvSecurityMode, sensorSecurityModeArray, relayoutSecurity, 1, relayoutSecurity.getWidth());
			break;
		case R.id.btn_sensor_name: // 选择关联设备
			List<String> list1 = new ArrayList<String>();
			// Names come from the latest sensor list. If querySensor has not yet succeeded, the
			// list is empty.
			for (int i = 0; i < sensorList.size(); i++) {
				list1.add(sensorList.get(i).getSensor_name());
			}
			// linkDataUtil keeps the clicked view in parientView for use by its popup.
			linkDataUtil.parientView = parintView;
			linkDataUtil.initDropPopupWindow(relayoutSensor, tvSensorName, list1, 4);
			break;
		case R.id.tv_security_opt_1:// 设备列表
			linkDataUtil.parientView = parintView;
			linkDataUtil.initOptPopupWindow(parintView);
			break;
		case R.id.tv_security_starttime:// 开始时间
			// Opens the picker at the current start hour and minute; a new linkage starts at
			// 00:00.
			int sTime = startSeconds / 60 / 60;
			int minute = (startSeconds / 60) % 60;
			timeMode = 1;
			linkDataUtil.initStartTimePopupWindow(tvStartTime, sTime, minute, parintView);
			break;
		case R.id.tv_security_endtime:// 结束时间
			int eTime = endSeconds / 60 / 60;
			minute = (endSeconds / 60) % 60;
			timeMode = 2;
			linkDataUtil.initStartTimePopupWindow(tvEndTime, eTime, minute, parintView);
			break;
		default:
			break;
		}
	}

	/**
	 * Entry point for action-selection views; it closes the keyboard and then hands the view to
	 * linkDataUtil.
	 */
	public void onOptSelect(View parIntView) {
		imm.hideSoftInputFromWindow(parIntView.getWindowToken(), 0);
		linkDataUtil.onOptSelect(parIntView);
	}

	private void querySensor() {
		DeviceControlUtils deviceControlUtils = new DeviceControlUtils(context);
		deviceControlUtils.sendDataToServer(Query_AlarmDevice(""), new RecvierCallBack() {
			@Override
			public void onSuccess(Object obj) {
				String dataString = (String) obj;
				com.alibaba.fastjson.JSONObject data = JSON.parseObject(dataString);
				com.alibaba.fastjson.JSONArray listDevice = data.getJSONArray("sensors");
				// A reply without "sensors" yields an empty list instead of a null one. On failure
				// the previous list is kept.
				if (listDevice == null) {
					listDevice = new com.alibaba.fastjson.JSONArray();
				}
				ArrayList<AlarmDeviceInfoEntity> sensorList2 = (ArrayList<AlarmDeviceInfoEntity>) JSON.parseArray(listDevice.toJSONString(), AlarmDeviceInfoEntity.class);
				// 查出来的网关内安防设备列表
				sensorList = sensorList2;
			}

			@Override
			public void onFailure(String result, Object obj) {
			}
		});
	}

	/**
	 * Builds the sensor_manager "query" request sent as the phone role for the current account.
	 * querySensor passes an empty sensor_name.
	 */
	public HashMap<String, Object> Query_AlarmDevice(String query_text) {
		HashMap<String, Object> optMap = new HashMap<String, Object>();
		optMap.put("msg_type", "sensor_manager");
		optMap.put("command", "query");
		optMap.put("from_role", "phone");
		optMap.put("from_account", XHCApplication.FROM_ACCOUNT);
		optMap.put("sensor_name", query_text);
		return optMap;
	}

	@Override
	public void deviceTypeListener(DevicesInfoEntity devInfo, JSONObject param, int position, int value) {
		LogUtil.e("chb11=>", "==监听设备类型是不是空调设备==>");
		// A non-null device means an air-conditioner action was chosen and must be set up on its
		// own screen. Otherwise a value other than -1 is a picked time of day.
		if (devInfo != null) {
			// 跳转到空调界面
			Intent intent = new Intent(context, AirControlActivity2.class);
			intent.putExtra("devEntity", devInfo);
			intent.putExtra("funValue", param.toString() == null ? "" : param.toString());
			startActivityForResult(intent, 100);
		} else if (value != -1) {
			// Any timeMode other than 1, including the default 0, writes endSeconds.
			if (timeMode == 1) {
				// 定时开始时间
				startSeconds = value;
			} else {
				// 定时结束时间
				endSeconds = value;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.e("chb11=>", "==requestCode=>" + requestCode + "=resultCode=" + resultCode);
		// Only a reply to the request sent from deviceTypeListener, with result code 100 and data,
		// is accepted.
		if (requestCode == 100 && resultCode == 100 && data != null) {
			String strData = data.getStringExtra("functionValue");
			LogUtil.e("chb11=>", "==strData==>" + strData);
			try {
				// The command is set before the JSON is parsed, so it stays "ir_transport" even if
				// parsing throws and setActionText never runs.
				linkDataUtil.functionCommand = "ir_transport";
				linkDataUtil.setActionText(new JSONObject(strData));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
