/*
 * Lets the user pick what a linkage rule acts on, either a group (control_type "comb") or one
 * device operation ("single"), and passes that target with the rule's other settings to the
 * security, timing or environment linkage helpers. The init*Data methods load an existing rule's
 * target into shared fields (object_id, control_type, control_id, functionCommand, functionValue,
 * room and device names) and write a summary into a caller's TextView. initOptPopupWindow opens
 * the option dialog, and its buttons route through onClick, which fetches groups, rooms, devices
 * and device functions on demand and opens drop lists whose item clicks update those same fields.
 * The save* methods read the fields at call time, so they must run after the picks are made.
 * Chosen times and IR air conditioner devices are reported back through LinkDataUtilMonitor
 * instead.
 */
package com.syrora.jiatianxia.activity.linkage;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.ir.SyroraManager;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.DeviceFunctionsEntity;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.entity.EnvLinkageEntity;
import com.syrora.jiatianxia.entity.GroupLinkageEntity;
import com.syrora.jiatianxia.entity.LinkageOptEntity;
import com.syrora.jiatianxia.entity.RoomInfoEntity;
import com.syrora.jiatianxia.entity.SecurityLinkageEntity;
import com.syrora.jiatianxia.entity.TimingLinkageEntity;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.ENVLinkageUtils;
import com.syrora.jiatianxia.tool.GroupLinkageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RoomManageUtils;
import com.syrora.jiatianxia.tool.SecurityLinkageUtils;
import com.syrora.jiatianxia.tool.TimingLinkageUtils;
import com.syrora.jiatianxia.utils.ACache;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.datetime.NumericWheelAdapter;
import com.syrora.jiatianxia.view.datetime.WheelView;
import com.syrora.support.PercentLinearLayout;
import com.syrora.support.PercentRelativeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xhc.smarthome.XHC_Cmd_name;

public class LinkagePopUtil implements OnClickListener {

	/**
	 * Activity used to inflate layouts, read window size and build the manage helpers.
	 */
	private Activity context;
	/**
	 * Created by initOptPopupWindow; btn_save and btn_cancel dismiss it, so those clicks need that
	 * method to have run first.
	 */
	private PopupWindow optPopupWindow;
	/**
	 * The drop list now on screen; set back to null after a pick.
	 */
	private PopupWindow dropPopupWindow;
	private CheckBox cbOptGroup;
	private CheckBox cbOptSingleDev;
	private PercentLinearLayout layoutGroup;
	private PercentLinearLayout layoutDevSet;
	private PercentRelativeLayout relayoutGroup;
	private PercentRelativeLayout relayoutDevRoom;
	private PercentRelativeLayout relayoutDevName;
	private PercentRelativeLayout relayoutDevOpt;
	private TextView tvGroupName;
	private TextView tvRoomName;
	private TextView tvDevName;
	private TextView tvDevOpt;

	/**
	 * Null means not fetched yet, so onClick fetches the groups instead of showing them; once
	 * loaded the list is kept for the life of this object.
	 */
	private List<GroupLinkageEntity> groupList;
	private List<LinkageOptEntity> linkagedevList;
	private List<RoomInfoEntity> roomList;
	/**
	 * Devices from the last room query. setDeviceData replaces it with the chosen room's filtered
	 * subset, and mode 2 positions and devIndex index into that subset.
	 */
	private List<DevicesInfoEntity> roomDevList;

	private PopupWindow starttimePopupWindow;
	private LinkDataUtilMonitor linkDataUtilMonitor;

	/**
	 * Anchor window for every drop list; this class never assigns it, so callers must set it
	 * before a drop list opens.
	 */
	public View parientView;
	/**
	 * Position of the device picked in drop mode 2; -1 means none was picked, and
	 * setResetDeviceData then matches the device by dev_name.
	 */
	private int devIndex = -1;
	/**
	 * Functions shown in the last mode 3 list; a mode 3 pick indexes into it.
	 */
	private List<DeviceFunctionsEntity> devFuncList;
	/**
	 * Target id: a group's comb_control_id (drop mode 0) or a device's dev_id (drop mode 2).
	 */
	public int object_id;
	private String dev_name;
	private String room_name;
	/**
	 * Id taken from the loaded rule; passed to the security and environment modify calls.
	 */
	public int control_id;
	public String control_type;
	private TextView tvView;
	/**
	 * Command for a single device target; "ir_transport" marks an IR action whose display text is
	 * built from functionValue.
	 */
	public String functionCommand = "";
	/**
	 * True while the single device option is selected; btn_save branches on it to save a device or
	 * a group.
	 */
	private boolean is_Cotrol;
	/**
	 * Parameters sent with functionCommand, such as the power and value keys built in drop mode 3.
	 */
	private JSONObject functionValue;
	/**
	 * Static, so one cache is shared by every instance and clearCache affects them all.
	 */
	private static ACache mCache = ACache.get(XHCApplication.getContext());

	/**
	 * A new instance starts in group mode with an empty function value and no cached device
	 * functions.
	 */
	public LinkagePopUtil(Activity context, LinkDataUtilMonitor linkDataUtilMonitor) {
		this.context = context;
		this.linkDataUtilMonitor = linkDataUtilMonitor;
		is_Cotrol = false;
		functionValue = new JSONObject();
		linkagedevList = new ArrayList<LinkageOptEntity>();
	}

	public void initData(SecurityLinkageEntity mSecurityEntity, TextView tvView) {
		// Requires a non-null control type. A "single" target shows "room;device;command name",
		// and a group shows only dev_name, which for groups holds the group name.
		StringBuffer Act_name = new StringBuffer();
		object_id = mSecurityEntity.getObject_id();
		room_name = mSecurityEntity.getRoom_name();
		dev_name = mSecurityEntity.getDev_name();
		control_type = mSecurityEntity.getSecurity_control_type();
		control_id = mSecurityEntity.getSecurity_control_id();
		functionCommand = mSecurityEntity.getFunc_command();
		if (control_type.equals("single")) {
			is_Cotrol = true;
			tvView.setText(Act_name.append(mSecurityEntity.getRoom_name() + ";").append(mSecurityEntity.getDev_name() + ";")
					.append(XHC_Cmd_name.getCmdNameByCmd(mSecurityEntity.getFunc_command())).toString());
			try {
				// If parsing throws, the old functionValue is kept and the IR text is skipped,
				// leaving the combined summary.
				functionValue = new JSONObject(mSecurityEntity.getFunc_value().toString());
				// IR actions have no fixed command name, so the summary is replaced by the text
				// the IR manager builds from the parsed value.
				if (functionCommand.equals("ir_transport")) {
					tvView.setText(SyroraManager.getInstance().getActionText(functionValue));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			is_Cotrol = false;
			tvView.setText(mSecurityEntity.getDev_name());
		}
	}

	public void initEnvData(EnvLinkageEntity entity, TextView tvView) {
		control_type = entity.getEnvir_control_type();
		object_id = entity.getEnvir_object_id();
		room_name = entity.getControl_room_name();
		dev_name = entity.getControl_dev_name();
		control_id = entity.getEnvir_control_id();
		functionCommand = entity.getFunc_command();
		// Matched ignoring case here, unlike the security and timing loaders.
		if (control_type.equalsIgnoreCase("single")) {
			is_Cotrol = true;
			functionCommand = entity.getFunc_command();
			try {
				functionValue = new JSONObject(entity.getFunc_value().toString());
				tvView.setText(entity.getControl_room_name() + ";" + entity.getControl_dev_name() + ";"
						+ XHC_Cmd_name.getCmdNameByCmd(functionCommand));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs even when parsing failed, and then uses whatever functionValue already held.
			if (functionCommand.equals("ir_transport")) {
				tvView.setText(SyroraManager.getInstance().getActionText(functionValue));
			}
		} else {
			// A group target drops any command and value, so saving it sends an empty command and
			// an empty JSON object.
			is_Cotrol = false;
			functionCommand = "";
			functionValue = new JSONObject();
			tvView.setText(entity.getControl_dev_name());
		}
	}

	public void setActionText(JSONObject mFunctionValue) {
		// Records an IR action as the current operation; the dialog label is updated only if the
		// dialog has been built.
		if (tvDevOpt != null)
			tvDevOpt.setText(SyroraManager.getInstance().getActionText(mFunctionValue));
		functionCommand = "ir_transport";
		functionValue = mFunctionValue;
	}

	/**
	 * Fills the linkage target from a timing linkage entry.
	 * 
	 * @param entity
	 * @param tvView
	 */
	public void initTimingData(TimingLinkageEntity entity, TextView tvView) {
		try {
			object_id = entity.getObject_id();
			room_name = entity.getRoom_name();
			dev_name = entity.getDev_name();
			control_type = entity.getTimer_control_type();
			control_id = entity.getTimer_control_id();
			functionCommand = entity.getFunc_command();
			// Only this parse can throw, so all fields above are always set before any exception.
			functionValue = new JSONObject(entity.getFunc_value().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringBuffer Act_name = new StringBuffer();
		// Reads the type from the entity, not the field, though both hold the same value after the
		// block above.
		if (entity.getTimer_control_type().equals("single")) {
			is_Cotrol = true;
			tvView.setText(Act_name.append(entity.getRoom_name() + ";").append(entity.getDev_name() + ";")
					.append(XHC_Cmd_name.getCmdNameByCmd(entity.getFunc_command())).toString());
		} else {
			// Any type other than "single" is treated as a group and shows dev_name.
			is_Cotrol = false;
			tvView.setText(entity.getDev_name());
		}
		// Parsed again after the summary is set, so an IR action text overrides the summary for
		// either type.
		try {
			functionValue = new JSONObject(entity.getFunc_value().toString());
			if (functionCommand.equals("ir_transport")) {
				tvView.setText(SyroraManager.getInstance().getActionText(functionValue));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the dialog for choosing a group or a single device operation.
	 * 
	 * @param v
	 */
	public void initOptPopupWindow(View v) {
		LayoutInflater mLayoutInflater = context.getLayoutInflater();
		// Each call inflates a new dialog and rebinds every view field, so later drop lists and
		// saves write into the newest dialog.
		View popView = mLayoutInflater.inflate(R.layout.dialog_timing_opt_set, null);
		cbOptGroup = (CheckBox) popView.findViewById(R.id.cb_opt_group);
		cbOptSingleDev = (CheckBox) popView.findViewById(R.id.cb_opt_single_dev);
		layoutGroup = (PercentLinearLayout) popView.findViewById(R.id.layout_group);
		layoutDevSet = (PercentLinearLayout) popView.findViewById(R.id.layout_dev_set);
		relayoutGroup = (PercentRelativeLayout) popView.findViewById(R.id.relayout_group);
		relayoutDevRoom = (PercentRelativeLayout) popView.findViewById(R.id.relayout_dev_room);
		relayoutDevName = (PercentRelativeLayout) popView.findViewById(R.id.relayout_dev_name);
		relayoutDevOpt = (PercentRelativeLayout) popView.findViewById(R.id.relayout_dev_opt);
		tvGroupName = (TextView) popView.findViewById(R.id.tv_group_name);
		tvRoomName = (TextView) popView.findViewById(R.id.tv_room_name);
		tvDevName = (TextView) popView.findViewById(R.id.tv_dev_name);
		tvDevOpt = (TextView) popView.findViewById(R.id.tv_dev_opt);
		Button btnGroupName = (Button) popView.findViewById(R.id.btn_group_name);
		Button btnRoomName = (Button) popView.findViewById(R.id.btn_room_name);
		Button btnDevName = (Button) popView.findViewById(R.id.btn_dev_name);
		Button btnDevOpt = (Button) popView.findViewById(R.id.btn_dev_opt);
		Button btnSave = (Button) popView.findViewById(R.id.btn_save);
		Button btnCancel = (Button) popView.findViewById(R.id.btn_cancel);

		// Must come after the lookups above, because it writes the loaded target into these views.
		setPopData();

		// The clicked view receives the summary on save, so it must be a TextView.
		tvView = (TextView) v;

		btnGroupName.setOnClickListener(this);
		btnRoomName.setOnClickListener(this);
		btnDevName.setOnClickListener(this);
		btnDevOpt.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		int screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
		// Sized to 90% of the screen width, e.g. 972 px on a 1080 px screen, and focusable so it
		// takes input.
		optPopupWindow = new PopupWindow(popView, (int) (0.9 * screenWidth), LayoutParams.WRAP_CONTENT, true);
		optPopupWindow.setOutsideTouchable(false);
		optPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		optPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	public void initDropPopupWindow(View view, final View tvView, final List<String> list, final int mode) {
		LayoutInflater layoutInflater = context.getLayoutInflater();
		View popView = layoutInflater.inflate(R.layout.dialog_select_dev, null);
		ListView lvDev = (ListView) popView.findViewById(R.id.lv_dev_select);

		// Rows show the strings in list order, so a clicked position also indexes the source list
		// each caller built the strings from.
		CommonAdapter<String> adapter = new CommonAdapter<String>(context, list, R.layout.item_select_dev_listview) {

			@Override
			public void convert(ViewHolder helper, String item, int position) {
				TextView tvContent = helper.getView(R.id.tv_content);
				tvContent.setText(item);
			}
		};
		lvDev.setAdapter(adapter);

		lvDev.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((TextView) tvView).setText(list.get(position));
				// mode: 0 group, 1 room, 2 device, 3 device function, otherwise passed to the monitor
				switch (mode) {
				// Picking a group clears any device command, so the group is saved with an empty
				// command and value.
				case 0:
					functionCommand = "";
					functionValue = new JSONObject();
					// Valid because setGroupData builds the strings from groupList in the same
					// order.
					object_id = groupList.get(position).getComb_control_id();
					break;
				case 1:
					// Picking a room starts an async device query; with flag 1 the device list
					// opens when the data arrives.
					getDevList(1, list.get(position));
					break;
				case 2:
					// Kept so setResetDeviceData uses this exact entry instead of matching by
					// name.
					devIndex = position;
					DevicesInfoEntity mDevicesInfoEntity = roomDevList.get(position);
					object_id = mDevicesInfoEntity.getDev_id();
					break;
				case 3:
					functionCommand = devFuncList.get(position).getFunc_command();
					functionValue = new JSONObject();
					try {
						// With more than two functions, "on" and any other command both get value
						// "0". With two or fewer, "on" gets "100", "off" gets "0", and any other
						// command leaves the object empty. Example: a two entry list and a pick of
						// "on" gives {"power":"on","value":"100"}.
						if (devFuncList.size() > 2) {
							if ("on".equals(functionCommand)) {
								functionValue.put("power", "on");
								functionValue.put("value", "0");
							} else {
								functionValue.put("power", "off");
								functionValue.put("value", "0");
							}
						} else {
							if ("on".equals(functionCommand)) {
								functionValue.put("power", "on");
								functionValue.put("value", "100");
							} else if ("off".equals(functionCommand)) {
								functionValue.put("power", "off");
								functionValue.put("value", "0");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					// Any other mode passes the position to the monitor with no device and a time
					// of -1.
					LogUtil.e("chb115=>", "=position=>" + position);
					linkDataUtilMonitor.deviceTypeListener(null, null, position, -1);
					break;
				}
				// The drop list closes after every pick, whatever the mode.
				if (dropPopupWindow != null && dropPopupWindow.isShowing()) {
					dropPopupWindow.dismiss();
					dropPopupWindow = null;
				}
			}
		});

		int screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = context.getWindowManager().getDefaultDisplay().getHeight();
		// Lists longer than four items are capped at 40% of the screen height, e.g. 768 px on a
		// 1920 px screen; shorter lists wrap their content. Width matches the anchor row.
		int height = list.size() > 4 ? (int) (0.4 * screenHeight) : LayoutParams.WRAP_CONTENT;
		dropPopupWindow = new PopupWindow(popView, view.getWidth(), height, true);
		dropPopupWindow.setOutsideTouchable(false);
		dropPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int x = location[0];
		// Opens at the anchor's left edge, 92% of the way down it, e.g. an anchor at y 500 that is
		// 100 px tall gives y 592, so it slightly overlaps the row's bottom.
		int y = (int) (location[1] + view.getHeight() * 0.92);
		dropPopupWindow.showAtLocation(parientView, Gravity.NO_GRAVITY, x, y);
	}

	/**
	 * Shows the hour/minute picker and reports the chosen time in seconds.
	 * 
	 * @param tvTime
	 * @param hours
	 * @param min
	 * @param view
	 */
	public void initStartTimePopupWindow(final TextView tvTime, int hours, int min, View view) {
		int screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
		// Each wheel row is 1/25 of the screen height, e.g. 76 px on a 1920 px screen.
		int wheelHight = context.getWindowManager().getDefaultDisplay().getHeight() / 25;
		LayoutInflater layoutInflater = context.getLayoutInflater();
		View popView = layoutInflater.inflate(R.layout.dialog_timing_time_set, null);
		final WheelView hourWV = (WheelView) popView.findViewById(R.id.hour);
		hourWV.setItemHight(wheelHight);
		// Hours run 0 to 23 and minutes 0 to 59, both wrapping around. Because both ranges start
		// at 0, the initial hours and min are used directly as item indexes.
		hourWV.setAdapter(new NumericWheelAdapter(0, 23));
		hourWV.setLabel(XHCApplication.getStringResources(R.string.hours));
		hourWV.setCyclic(true);
		final WheelView minutsWV = (WheelView) popView.findViewById(R.id.mins);
		minutsWV.setItemHight(wheelHight);
		minutsWV.setAdapter(new NumericWheelAdapter(0, 59));
		minutsWV.setLabel(XHCApplication.getStringResources(R.string.minute));
		minutsWV.setCyclic(true);
		hourWV.setCurrentItem(hours);
		minutsWV.setCurrentItem(min);
		Button btnSet = (Button) popView.findViewById(R.id.btn_time_set);
		Button btnCancel = (Button) popView.findViewById(R.id.btn_time_cancel);
		btnSet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Date date = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String curTime = dateFormat.format(date);
				String hours;
				// Pads to two digits, e.g. 7 becomes "07".
				if (hourWV.getCurrentItem() < 10 && hourWV.getCurrentItem() >= 0)
					hours = "0" + hourWV.getCurrentItem();
				else
					hours = "" + hourWV.getCurrentItem();
				String minutes;
				if (minutsWV.getCurrentItem() < 10 && minutsWV.getCurrentItem() >= 0)
					minutes = "0" + minutsWV.getCurrentItem();
				else
					minutes = "" + minutsWV.getCurrentItem();
				// Seconds since midnight, e.g. 07:30 gives 7*3600 + 30*60 = 27000. It is sent with
				// position -1 so the monitor can tell it apart from a drop list pick.
				int time = hourWV.getCurrentItem() * 60 * 60 + minutsWV.getCurrentItem() * 60;
				LogUtil.e("chb115=>", "=time=>" + time);
				linkDataUtilMonitor.deviceTypeListener(null, null, -1, time);
				starttimePopupWindow.dismiss();
				String timeStr = hours + ":" + minutes;
				tvTime.setText(timeStr);
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel leaves the label and the monitor untouched.
				starttimePopupWindow.dismiss();

			}
		});
		int width = (int) (screenWidth * 0.9);
		starttimePopupWindow = new PopupWindow(popView, width, LayoutParams.WRAP_CONTENT, true);
		starttimePopupWindow.setOutsideTouchable(false);
		starttimePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		starttimePopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	public void setPopData() {
		// A null control type leaves the dialog in its layout defaults; a loaded target requires a
		// non-null functionCommand.
		if (control_type != null) {
			if (control_type.equals("single")) {
				cbOptSingleDev.setChecked(true);
				cbOptGroup.setChecked(false);
				layoutDevSet.setVisibility(View.VISIBLE);
				layoutGroup.setVisibility(View.GONE);
				tvRoomName.setText(room_name);
				tvDevName.setText(dev_name);

				// Commands other than these three leave the operation label empty.
				if (functionCommand.equals("ir_transport")) {
					tvDevOpt.setText(SyroraManager.getInstance().getActionText(functionValue));
				} else if (functionCommand.equals("on")) {
					tvDevOpt.setText(XHCApplication.getStringResources(R.string.open_state));
				} else if (functionCommand.equals("off")) {
					tvDevOpt.setText(XHCApplication.getStringResources(R.string.colse_state));
				}

			} else {
				cbOptGroup.setChecked(true);
				cbOptSingleDev.setChecked(false);
				layoutDevSet.setVisibility(View.GONE);
				layoutGroup.setVisibility(View.VISIBLE);
				// Groups store their name in dev_name, so it doubles as the group label.
				tvGroupName.setText(dev_name);
			}
		}
	}

	public void onOptSelect(View v) {
		// The two checkboxes act as a radio pair: unchecking one checks the other, so exactly one
		// layout is visible and is_Cotrol follows the single device box. This class does not
		// register this method as a listener.
		switch (v.getId()) {
		case R.id.cb_opt_group:
			if (cbOptGroup.isChecked()) {
				cbOptSingleDev.setChecked(false);
				layoutDevSet.setVisibility(View.GONE);
				layoutGroup.setVisibility(View.VISIBLE);
				is_Cotrol = false;
			} else {
				cbOptSingleDev.setChecked(true);
				layoutDevSet.setVisibility(View.VISIBLE);
				layoutGroup.setVisibility(View.GONE);
				is_Cotrol = true;
			}
			break;
		case R.id.cb_opt_single_dev:
			if (cbOptSingleDev.isChecked()) {
				cbOptGroup.setChecked(false);
				layoutDevSet.setVisibility(View.VISIBLE);
				layoutGroup.setVisibility(View.GONE);
				is_Cotrol = true;
			} else {
				cbOptGroup.setChecked(true);
				layoutDevSet.setVisibility(View.GONE);
				layoutGroup.setVisibility(View.VISIBLE);
				is_Cotrol = false;
			}
			break;

		default:
			break;
		}
	}

	public void setGroupData() {
		// A null list does nothing here; onClick fetches it first. An empty list only shows a
		// toast.
		if (groupList != null) {
			if (!groupList.isEmpty()) {
				LogUtil.v("chb111", "===3=====");
				List<String> strList = new ArrayList<String>();
				for (int i = 0; i < groupList.size(); i++) {
					strList.add(groupList.get(i).getComb_control_name());
				}
				initDropPopupWindow(relayoutGroup, tvGroupName, strList, 0);
			} else {
				ToastUtil.show(XHCApplication.getContext(),
						XHCApplication.getContext().getString(R.string.str_toast63));
			}
		}
	}

	public void setRoomData() {
		if (roomList != null) {
			if (!roomList.isEmpty()) {
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < roomList.size(); i++) {
					list.add(roomList.get(i).getRoom_name());
				}
				initDropPopupWindow(relayoutDevRoom, tvRoomName, list, 1);
				// Device and operation labels are cleared as soon as the room list opens, before
				// any room is picked, because they belong to the old room.
				tvDevName.setText("");
				tvDevOpt.setText("");
			} else {
				ToastUtil.show(XHCApplication.getContext(),
						XHCApplication.getContext().getString(R.string.tips_no_load_room));
			}
		}
	}

	public void setDeviceData(String roomName) {
		if (roomDevList != null) {
			if (!roomDevList.isEmpty()) {
				// The filtered list replaces roomDevList, so mode 2 positions and devIndex refer
				// to this room's devices only.
				roomDevList = filterListData(roomDevList, roomName);
				List<String> list = filterStringData(roomDevList);
				initDropPopupWindow(relayoutDevName, tvDevName, list, 2);
				// A new device list invalidates the chosen operation.
				tvDevOpt.setText("");
			} else {
				ToastUtil.show(XHCApplication.getContext(),
						XHCApplication.getContext().getString(R.string.tips_no_load_data));
			}
		}
	}

	private void setResetDeviceData() {
		String devType = "";
		String brandLogo = null;
		DevicesInfoEntity deviceEntity = null;
		// The device comes from the drop pick when there is one. Otherwise it is matched by
		// dev_name, which must be non-null; with no match, devType stays "" and brandLogo stays
		// null.
		if (devIndex != -1) {
			devType = roomDevList.get(devIndex).getDev_class_type();
			brandLogo = roomDevList.get(devIndex).getBrand_logo();
			deviceEntity = roomDevList.get(devIndex);
		} else {
			for (DevicesInfoEntity devicesInfoEntity : roomDevList) {
				if (dev_name.equals(devicesInfoEntity.getDev_name())) {
					devType = devicesInfoEntity.getDev_class_type();
					brandLogo = devicesInfoEntity.getBrand_logo();
					deviceEntity = devicesInfoEntity;
					break;
				}
			}
		}

		// IR air conditioners are configured through the monitor instead of a function list
		LogUtil.e("chb11=>", "=dev_type=>" + devType);
		// Brand is compared with the constant first, so a null brandLogo simply fails the test.
		if (devType.equals("aircondition") && "syrora_ir".equals(brandLogo)) {
			LogUtil.e("chb115=>", "=functionValue=>" + functionValue);
			linkDataUtilMonitor.deviceTypeListener(deviceEntity, functionValue, -1, -1);
			return;
		}

		// linkagedevList caches each type's functions, so a type is fetched from the server once
		// and then shown from here.
		for (LinkageOptEntity linkageOptEntity : linkagedevList) {
			if (devType.equals(linkageOptEntity.getDev_class_type())) {
				devFuncList = linkageOptEntity.getFunctions();
				List<String> strList = new ArrayList<String>();
				for (int i = 0; i < devFuncList.size(); i++) {
					strList.add(devFuncList.get(i).getFunc_name());
				}
				initDropPopupWindow(relayoutDevOpt, tvDevOpt, strList, 3);
				return;
			}
		}
		// Reached when no cached entry matches, including devType "", which is also sent to the
		// query.
		getDevFuncList(devType, relayoutDevOpt, tvDevOpt);
	}

	/**
	 * Loads the linkage functions of a device type and shows them in a drop-down list.
	 */
	private void getDevFuncList(String dev_class_type, final View dropView, final View showView) {
		// These two types never get a function list, so the operation button does nothing for
		// them.
		if (dev_class_type.equals("airnut") || dev_class_type.equals("camera"))
			return;
		// A type already cached is not fetched again.
		for (int i = 0; i < linkagedevList.size(); i++) {
			if (linkagedevList.get(i).getDev_class_type().equals(dev_class_type)) {
				return;
			}
		}
		DeviceManageUtils mDeviceManageUtils = new DeviceManageUtils(context);
		// Async; the list opens only from the callback, and responses naming another device type
		// are ignored.
		mDeviceManageUtils.queryDeviceFunction(dev_class_type, "linkage", new RecvierCallBack() {

			@Override
			public void onSuccess(Object data) {
				try {
					if (data == null) {
						ToastUtil.showLong(context, context.getResources().getString(R.string.tips_data_error));
						return;
					}

					JSONObject responseObject = new JSONObject(data.toString());
					if (!dev_class_type.equals(responseObject.getString("dev_class_type"))) {
						return;
					}
					JSONArray functions = responseObject.optJSONArray("functions");
					LinkageOptEntity mLinkageOptEntity = new LinkageOptEntity();
					mLinkageOptEntity.setDev_class_type(responseObject.getString("dev_class_type"));
					List<DeviceFunctionsEntity> functionsList = new ArrayList<DeviceFunctionsEntity>();
					// Each function needs both func_name and func_command; a missing key throws
					// and ends the whole parse.
					for (int j = 0; j < functions.length(); j++) {
						JSONObject jsonObject = (JSONObject) functions.get(j);
						DeviceFunctionsEntity entity = new DeviceFunctionsEntity();
						entity.setFunc_name(jsonObject.getString("func_name"));
						entity.setFunc_command(jsonObject.getString("func_command"));
						functionsList.add(entity);
					}
					mLinkageOptEntity.setFunctions(functionsList);
					// Cached so the next request for this type opens the list without a query.
					linkagedevList.add(mLinkageOptEntity);
					devFuncList = mLinkageOptEntity.getFunctions();
					List<String> strList = new ArrayList<String>();
					for (int i = 0; i < devFuncList.size(); i++) {
						strList.add(devFuncList.get(i).getFunc_name());
					}
					initDropPopupWindow(dropView, showView, strList, 3);
				} catch (Exception e) {
					Log.e("queryDeviceFunction", e.toString());
				}

			}

			@Override
			public void onFailure(String errormsg, Object data) {

			}
		});
	}

	/**
	 * Loads all rooms.
	 * 
	 * @param context
	 */
	private void getRoomList(Context context) {
		// Fetched rooms are stored and the room list opens at once through setRoomData.
		new RoomManageUtils(context).getAllRooms(new RecvierCallBack() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object data) {
				// Stores the rooms and opens the list as soon as they arrive.
				roomList = (List<RoomInfoEntity>) data;
				setRoomData();
			}

			@Override
			public void onFailure(String errormsg, Object data) {
				LogUtil.v("chb1111", ":errormsg:" + errormsg + ";data:" + data);
			}
		});
	}

	/**
	 * Loads the controllable devices of a room.
	 */
	private void getDevList(final int flag, final String roomName) {
		DeviceManageUtils deviceManageUtils = new DeviceManageUtils(context);
		// Queries devices of the room for the "security_control" purpose and replaces roomDevList
		// with the result.
		deviceManageUtils.queryDeviceByType(roomName, "security_control", new RecvierCallBack() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object data) {
				roomDevList = (List<DevicesInfoEntity>) data;
				// Flag 1 opens the device list; other flags (2 from the operation button) go
				// straight on to building the operation list.
				if (flag == 1) {
					setDeviceData(roomName);
				} else {
					setResetDeviceData();
				}

			}

			@Override
			public void onFailure(String errormsg, Object data) {

			}
		});
	}

	/**
	 * Loads all linkage groups.
	 * 
	 * @param context
	 */
	private void getGroupList(Context context) {
		LogUtil.v("chb1111", ":\u83b7\u53d6\u8054\u52a8\u7ec4\u5408:");
		// Fetched groups are stored and opened through setGroupData.
		new GroupLinkageUtils(context).queryAllGroupLinkage(new RecvierCallBack() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object data) {
				// Like rooms, groups open the list as soon as they arrive.
				groupList = (List<GroupLinkageEntity>) data;
				setGroupData();
			}

			@Override
			public void onFailure(String errormsg, Object data) {
				LogUtil.v("chb1111", ":errormsg22:" + errormsg);
			}
		});
	}

	/**
	 * Removes IR sockets and remotes from the given list and returns the devices of the room.
	 * 
	 * @param allDevList
	 * @param roomName
	 * @return
	 */
	public List<DevicesInfoEntity> filterListData(List<DevicesInfoEntity> allDevList, String roomName) {
		// Example: with [lamp in Hall, ir_remote in Hall, fan in Bed] and "Hall", it returns
		// [lamp] and leaves the passed list as [lamp, fan]. A device whose room name is null is
		// never returned.
		List<DevicesInfoEntity> devList = new ArrayList<DevicesInfoEntity>();
		for (final Iterator<DevicesInfoEntity> iterator = allDevList.iterator(); iterator.hasNext();) {
			DevicesInfoEntity mInfoEntity = iterator.next();
			if ("ir_socket".equals(mInfoEntity.getDev_class_type())
					|| "ir_remote".equals(mInfoEntity.getDev_class_type())) {
				iterator.remove();
				continue;
			}
			if (roomName.equals(mInfoEntity.getRoom_name())) {
				devList.add(mInfoEntity);
			}
		}
		return devList;
	}

	public List<String> filterStringData(List<DevicesInfoEntity> roomDevList) {
		List<String> devNameList = new ArrayList<String>();
		// Names keep the order of the passed list, so a drop position indexes roomDevList. An
		// empty list shows a toast and returns an empty list, and the caller still opens an empty
		// drop list.
		if (roomDevList.size() > 0) {
			for (int i = 0; i < roomDevList.size(); i++) {
				devNameList.add(roomDevList.get(i).getDev_name());
			}
		} else {
			ToastUtil.show(XHCApplication.getContext(), XHCApplication.getContext().getString(R.string.str_toast34));
		}
		return devNameList;
	}

	@Override
	public void onClick(View v) {
		// Group and room buttons show cached lists or fetch them, and the fetch callbacks open the
		// list.
		switch (v.getId()) {
		case R.id.btn_group_name:
			if (groupList != null) {
				setGroupData();
			} else {
				getGroupList(context);
			}
			break;
		case R.id.btn_room_name:
			if (roomList != null) {
				setRoomData();
			} else {
				getRoomList(context);
			}
			break;
		case R.id.btn_dev_name:
			// The room comes from the label, not room_name, so it reflects the latest pick; the
			// literal text "null" counts as empty too.
			String roomName = tvRoomName.getText().toString();
			if (TextUtils.isEmpty(roomName) || "null".equalsIgnoreCase(roomName)) {
				ToastUtil.show(XHCApplication.getContext(), XHCApplication.getStringResources(R.string.str_toast33));
				return;
			}
			if (roomDevList != null) {
				setDeviceData(roomName);
			} else {
				getDevList(1, roomName);
			}

			break;
		case R.id.btn_dev_opt:
			String devName = tvDevName.getText().toString();
			// An operation needs a device label first.
			if (StringUtil.isEmpty(devName)) {
				ToastUtil.show(XHCApplication.getContext(), XHCApplication.getStringResources(R.string.str_toast64));
				return;
			}
			// Without a device picked from the drop list, the device is matched by name, and the
			// room's devices are loaded first if needed.
			if (roomDevList != null) {
				setResetDeviceData();
			} else {
				getDevList(2, tvRoomName.getText().toString());
			}
			break;
		case R.id.btn_save:
			// Single device saving needs room, device and operation labels; object_id and the
			// function were already set by the drop picks, so saving only records the type and
			// summary.
			if (is_Cotrol) {
				room_name = tvRoomName.getText().toString();
				dev_name = tvDevName.getText().toString();
				String operator = tvDevOpt.getText().toString();
				if ((StringUtil.isEmpty(operator)) || StringUtil.isEmpty(room_name) || StringUtil.isEmpty(dev_name)) {
					ToastUtil.show(context, R.string.tip_same_empty);
					return;
				}
				control_type = "single";
				tvView.setText(room_name + ";" + dev_name + ";" + operator);
			} else {
				String groupName = tvGroupName.getText().toString();
				LogUtil.v("chb111=>", "===groupName==" + groupName);
				if (StringUtil.isEmpty(groupName)) {
					ToastUtil.show(context, R.string.tip_same_empty);
					return;
				}
				// Group saves store the group name in dev_name, matching how loaded groups are
				// shown.
				control_type = "comb";
				tvView.setText(groupName);
				dev_name = groupName;
			}
			// Reached only when the checks pass, so a save with empty labels keeps the dialog
			// open.
			optPopupWindow.dismiss();
			break;
		case R.id.btn_cancel:
			optPopupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	/***
	 * Adds a security linkage, or modifies it when securityId is not -1.
	 */
	public void saveScurityLink(SecurityLinkageUtils mSecurityLinkageUtils, final int securityId, String scName,
			int securityState, String sensorName, int securityMode, int startTime, int stopTime, int objectId,
			RecvierCallBack mCallBack) {

		// The modify call gets control_id and the passed state, while the add call sends 0 in the
		// state slot. Both use objectId from the caller, not the object_id field.
		if (securityId != -1) {
			mSecurityLinkageUtils.modifySecurityLinkage(scName, securityState, sensorName, securityMode, startTime, stopTime,
					control_type, objectId, control_id, functionCommand, functionValue, mCallBack);
		} else {
			mSecurityLinkageUtils.addSecurityLinkage(scName, 0, sensorName, securityMode, startTime, stopTime,
					control_type, objectId, functionCommand, functionValue, mCallBack);
		}

	}

	/***
	 * Adds a timing linkage, or modifies it when timing_id is not -1.
	 */
	public void saveTimingLink(TimingLinkageUtils mTimingLinkageUtils, final int timing_id, String name, int timerState,
			int timerInter, int timerWeek, int timeExe, int actionTimes, RecvierCallBack mCallBack) {
		// Unlike the security and environment save methods, the modify call gets timing_id. The
		// add call sends 0 as state, and it takes timerInter, actionTimes and timerWeek in a
		// different order than the modify call, so keep that order when editing either call.
		if (timing_id != -1) {
			mTimingLinkageUtils.modifyTimingLinkage(timing_id, name, timerState, timerInter, timerWeek, timeExe, actionTimes, control_type,
					object_id, functionCommand, functionValue, mCallBack);
		} else {
			mTimingLinkageUtils.addTimingLinkage(name, 0, timerInter, actionTimes, timerWeek, timeExe, control_type, object_id,
					functionCommand, functionValue, mCallBack);
		}
	}

	/***
	 * Adds an environment linkage, or modifies it when envir_id is not -1.
	 */
	public void saveEmvLink(ENVLinkageUtils mENVLinkageUtils, final int envir_id, String name, int envState,
			String envConditions, String temprConditions, int temperValue, String humidityConditions, int humidityValue, String pmConditions, int pmValue,
			String airqConditions, int airqValue, String methanalConditions, int methanalValue, String co2Conditions, int co2Value,
			int envDevId, RecvierCallBack mCallBack) {
		// envir_id only picks the branch; the modify call receives control_id as its first
		// argument. Add sends 0 in the state slot.
		if (envir_id != -1) {
			mENVLinkageUtils.modityEnvLinkage(control_id, name, envState, envConditions, temprConditions, temperValue, humidityConditions,
					humidityValue, pmConditions, pmValue, airqConditions, airqValue, methanalConditions, methanalValue, co2Conditions, co2Value, control_type,
					object_id, functionCommand, functionValue, envDevId, mCallBack);
		} else {
			mENVLinkageUtils.addEnvLinkage(name, 0, envConditions, temprConditions, temperValue, humidityConditions, humidityValue, pmConditions, pmValue,
					airqConditions, airqValue, methanalConditions, methanalValue, co2Conditions, co2Value, control_type, object_id, functionCommand,
					functionValue, envDevId, mCallBack);

		}
	}

	public static void clearCache() {
		// Removes five cached entries from the shared cache. Because the cache is static, this
		// affects every instance.
		mCache.remove("com.syrora.jiatianxiaroomList");
		mCache.remove("com.syrora.jiatianxiagrouplinkageList");
		mCache.remove("com.syrora.jiatianxiasecurity_linkage_dev_List");
		mCache.remove("com.syrora.jiatianxiadev_func_command_linkage_list");
		mCache.remove("com.syrora.jiatianxiadevice_aircheck_List");
	}

}
