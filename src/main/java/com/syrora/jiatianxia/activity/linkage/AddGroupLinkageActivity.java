/*
 * Lets the user add one device step to a group linkage or edit an existing step, by picking a
 * room, a device in that room, an operation and an interval of 1 to 60, then sending the step
 * through GroupLinkageUtils. onCreate reads the intent extras and the cached function lists,
 * initViews fills the labels from any step being edited, and getAllRooms starts the chain of room
 * list, then getDevicebyRoom, then getDevFuncList. The room, device and operation buttons all fill
 * one shared listData list and open one PopupWindow. The popup's mode argument (1 room, 2 device,
 * 3 operation) decides which of devSelect, devId, functionCommand and functionValue a pick
 * updates. Save reads those fields, and onActivityResult replaces the operation when the
 * air-conditioner screen returns.
 */
package com.syrora.jiatianxia.activity.linkage;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.ir.SyroraManager;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.activity.device.AirControlActivity2;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.LinkageEnum;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.DeviceFunctionsEntity;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.entity.GroupSinglesEntity;
import com.syrora.jiatianxia.entity.LinkageOptEntity;
import com.syrora.jiatianxia.entity.RoomInfoEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.GroupLinkageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RoomManageUtils;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.support.PercentRelativeLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xhc.smarthome.XHC_Cmd_name;

public class AddGroupLinkageActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View returnBack;
	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	@ViewInject(id = R.id.tv_group_name)
	TextView tvGroupName;
	@ViewInject(click = "onClick", id = R.id.btn_top_save)
	Button btnSave;
	@ViewInject(click = "onClick", id = R.id.btn_group_dev)
	Button btnDev;
	@ViewInject(click = "onClick", id = R.id.btn_group_opt)
	Button btnOpt;
	@ViewInject(click = "onClick", id = R.id.btn_dev_room)
	Button btnRoom;
	@ViewInject(id = R.id.tv_group_room)
	TextView tvGroupRoom;
	@ViewInject(id = R.id.tv_group_dev)
	TextView tvGroupDev;
	@ViewInject(id = R.id.tv_group_opt)
	TextView tvGroupOpt;
	@ViewInject(id = R.id.etv_group_interval_time)
	EditText etvIntervalTime;
	@ViewInject(id = R.id.relayout_group_room)
	PercentRelativeLayout relayoutGroupRoom;
	@ViewInject(id = R.id.relayout_group_dev)
	PercentRelativeLayout relayoutGroupDev;
	@ViewInject(id = R.id.relayout_group_opt)
	PercentRelativeLayout relayoutGroupOpt;

	/**
	 * Step being edited, read from the "modify_grouplinkage_dev" bundle; null means a new step is
	 * being added, which also picks the title and makes the first room the default.
	 */
	private GroupSinglesEntity groupSinglesEntity = null;
	private String grouplinkName = null;// 当前组合联动的名字
	/**
	 * Group ID passed to addDeviceToGroup on the add path.
	 */
	private int group_linkage_id = 0;
	/**
	 * On save, 1 takes the add path; any other value takes the modify path, which sends only when
	 * groupSinglesEntity is non-null.
	 */
	private int workMode = 0;// 组合组合联动的 : 1, 单个组合联动:0
	/**
	 * Save passes this plus one to addDeviceToGroup, e.g. 3 existing steps send 4.
	 */
	private int singlesTotal = 0;// 组合联动的设备总数
	private int intervalTime;
	/**
	 * Cleared before an add request and set back only in its failure callback, so repeated taps
	 * while a request is pending send one request.
	 */
	private boolean isSave = true;

	private List<RoomInfoEntity> rooms = new ArrayList<RoomInfoEntity>();
	/**
	 * 选中一个设备
	 */
	private int devSelect = -1;
	/**
	 * -1 means no device chosen yet; the modify path then looks the ID up by the device label.
	 */
	private int devId = -1;
	/**
	 * Together with functionValue this is the operation that save sends. It is set from the edited
	 * step, from a mode 3 popup pick, or to "ir_transport" by the air-conditioner screen's result.
	 */
	private String functionCommand = "";
	private JSONObject functionValue = null;
	// 设备功能列表
	private List<HashMap<String, Object>> funcList = new ArrayList<>();
	// 所有的设备列表
	private List<DevicesInfoEntity> allDevList = new ArrayList<>();
	// 设备-可联动-功能命令列表-联动使用的 缓存数据
	private List<LinkageOptEntity> linkagedevList = new ArrayList<>();
	private List<DevicesInfoEntity> devRoomList = new ArrayList<>();
	/**
	 * Backing list for every popup. Each opener refills it just before showing, and the item click
	 * reads it by position, so it must stay unchanged while a popup is open.
	 */
	private List<String> listData = new ArrayList<>();

	private PopupWindow dropPopupWindow;
	/**
	 * Functions of the selected device's type, index-aligned with listData while the operation
	 * popup is open, so a pick's position maps to its command.
	 */
	private List<DeviceFunctionsEntity> devFuncList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grouplinkage_add);
		Intent intent = getIntent();
		final Bundle bundleExtra = intent
				.getBundleExtra("modify_grouplinkage_dev");

		if (bundleExtra != null) {
			Serializable serializableExtra = bundleExtra.getSerializable("group_singer_dev");
			if(serializableExtra!=null&&serializableExtra instanceof GroupSinglesEntity){
				groupSinglesEntity = (GroupSinglesEntity)serializableExtra;
			}
		}

		// getExtras() is used without a null check, so the activity must be started with extras.
		grouplinkName = intent.getExtras().getString(
				"group_linkage_name");// 当前组合联动的名字
		group_linkage_id = intent.getExtras().getInt(
				"group_linkage_id", 0);// 当前组合联动的ID
		workMode = intent.getExtras().getInt("group_linkage_workmode",
				0);// 组合联动的 : 1, 单个组合联动:0
		singlesTotal = intent.getExtras().getInt(
				"group_singles_Total", 0);// 当前组合联动的设备总数

		// Loads the cached per-type lists of linkage functions (an empty list when none is cached
		// yet). The same key is written back in both getDevFuncList variants, so all three places
		// must keep using one key.
		linkagedevList = (List<LinkageOptEntity>) mCache
				.getAsObject("com.syrora.jiatianxiadev_func_command_linkage_list");
		// The cache returns null before anything has been stored; an empty list lets the lookups
		// below run unchanged.
		if (linkagedevList == null) linkagedevList = new ArrayList<>();

		// Labels from the edited step are set before getAllRooms, whose callback relies on
		// groupSinglesEntity for the room to load.
		initViews();

		getAllRooms();

	}

	@Override
	protected void initViews() {
		tvGroupName.setText(grouplinkName);
		if (groupSinglesEntity == null) {
			tvTitle.setText(XHCApplication.getContext().getString(
					R.string.str_addgrouplinkage));
		} else {
			tvTitle.setText(XHCApplication.getContext().getString(
					R.string.str_udpategrouplinkage));
		}

		if (groupSinglesEntity != null) {
			// The interval, room and device labels come straight from the stored step; devSelect
			// is found later by name in getDevicebyRoom mode 1.
			etvIntervalTime
					.setText(String.valueOf(groupSinglesEntity.getInter_time()));
			tvGroupRoom.setText(groupSinglesEntity.getRoom_name());
			tvGroupDev.setText(groupSinglesEntity.getDevice_name());
			try {
				functionCommand = groupSinglesEntity.getFunc_command();
				LogUtil.e("chb112=>", "=getFunc_value==>" + groupSinglesEntity.getFunc_value());
				LogUtil.e("chb112=>", "=functionCommand=11=>" + functionCommand);
				tvGroupOpt
						.setText(XHC_Cmd_name.getCmdNameByCmd(groupSinglesEntity
								.getFunc_command()));// 功能code
				// getFunc_value must hold JSON text; if parsing fails, functionValue stays null
				// and the label keeps the command name set just above.
				functionValue = new JSONObject(groupSinglesEntity.getFunc_value());
				// Values carrying "ctemp" get their label from SyroraManager instead of the
				// command name.
				if (functionValue.has("ctemp")) {
					tvGroupOpt.setText(SyroraManager.getInstance().getActionText(functionValue));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 请求 房间数据
	protected void getAllRooms() {
		RoomManageUtils roomManageUtils = new RoomManageUtils(context);
		// The callback expects t to be a List<RoomInfoEntity> and appends the room names to
		// listData. A failure or a null result leaves the room label empty, so save and the device
		// button stop with their toasts.
		roomManageUtils.getAllRooms(new RecvierCallBack() {

			@Override
			public void onSuccess(Object t) {
				if (t != null) {
					rooms.clear();
					rooms = (List<RoomInfoEntity>) t;
					for (int i = 0; i < rooms.size(); i++) {
						listData.add(rooms.get(i).getRoom_name());
					}

					// 设置房间信息
					if (groupSinglesEntity != null) {
						// Editing loads the stored room's devices in mode 1, which keeps the
						// stored labels and only locates the device; a new step defaults to the
						// first room in mode 0.
						getDevicebyRoom(groupSinglesEntity.getRoom_name(), 1);
					} else if (!listData.isEmpty()) {
						tvGroupRoom.setText(listData.get(0));
						getDevicebyRoom(listData.get(0), 0);
					}
				}
			}

			@Override
			public void onFailure(String msg, Object t) {

			}
		});
	}

	/**
	 * Rebuilds devRoomList from allDevList, keeping entries whose room name exactly equals
	 * roomName; a null roomName throws.
	 */
	private void getRoomDevList(String roomName) {
		devRoomList.clear();
		for (int i = 0; i < allDevList.size(); i++) {
			if (roomName.equals(allDevList.get(i).getRoom_name())) {
				devRoomList.add(allDevList.get(i));
			}
		}
	}

	// 获取房间的设备
	private void getDevicebyRoom(String room_name, final int mode) {
		// 根据房间名称获取该房间下所有的设备id和设备名称
		LogUtil.d("------------------------------" + room_name);
		// Both lists are cleared before the asynchronous query, so until it answers the device
		// button sees an empty room and shows its no-devices toast.
		DeviceManageUtils deviceManageUtils = new DeviceManageUtils(context);
		devRoomList.clear();
		funcList.clear();
		deviceManageUtils.queryDevices(room_name, LinkageEnum.COMB,
				new RecvierCallBack() {

					@Override
					public void onSuccess(Object t) {
						if (t != null) {
							devRoomList.clear();
							// The result list replaces devRoomList, and an empty room returns
							// here, leaving devSelect and devId as they were.
							devRoomList = (List<DevicesInfoEntity>) t;
							if (devRoomList.size() <= 0) {
								return;
							}
							// Mode 1 matches the stored device name and the last match wins. devId
							// is not set here, so the modify path on save finds it by name. If
							// nothing matches, devSelect stays -1 and the operation button does
							// nothing.
							if (mode == 1) {// 初始化
								for (int j = 0; j < devRoomList.size(); j++) {
									if (groupSinglesEntity.getDevice_name()
											.equals(
													devRoomList.get(j)
															.getDev_name())) {
										devSelect = j;
									}
								}
							} else {
								// Mode 0 selects the first device and starts fetching its type's
								// linkage functions into the cache ahead of any tap on the
								// operation button.
								devSelect = 0;
								devId = devRoomList.get(devSelect).getDev_id();
								tvGroupDev.setText(devRoomList.get(devSelect)
										.getDev_name());
								getDevFuncList(devRoomList.get(devSelect)
										.getDev_class_type());
							}
						}
					}

					@Override
					public void onFailure(String msg, Object t) {
						ToastUtil.show(context,
								XHCApplication.getContext().getString(
										R.string.str_toast80));
					}

				});
	}

	/**
	 * Cache-filling fetch with no popup. It skips the five listed types and any type already in
	 * linkagedevList. Otherwise it asks the server for the type's "linkage" functions and appends
	 * one LinkageOptEntity to the cache.
	 */
	private void getDevFuncList(final String dev_class_type) {
		/**
		 * 非 485，非空调设备
		 */
		LogUtil.d("--------- dev_class_type : " + dev_class_type);
		if (dev_class_type.equals("aircondition_485")
				|| dev_class_type.equals("airnut") || dev_class_type.equals("camera")
				|| dev_class_type.equals("tv")|| dev_class_type.equals("aircondition")) {
			return;
		}
		boolean exist = false;
		// Linear search by type; e.g. if "light" is already cached, no request is sent.
		for (int j = 0; j < linkagedevList.size(); j++) {
			if (linkagedevList.get(j).getDev_class_type()
					.equals(dev_class_type)) {
				exist = true;
				break;
			}
		}
		if (exist) {
			return;
		}

		DeviceManageUtils deviceManageUtils = new DeviceManageUtils(context);
		// 根据设备类型获取设备可联动的功能列表
		deviceManageUtils.queryDeviceFunction(dev_class_type, "linkage",
				new RecvierCallBack() {
					@Override
					public void onSuccess(Object t) {
						if (t != null) {
							try {
								JSONObject entity2 = new JSONObject(t.toString());
								// A reply whose dev_class_type differs from the requested one is
								// dropped, so functions are never stored under the wrong type.
								if (!dev_class_type.equals(entity2
										.getString("dev_class_type"))) {
									return;
								}
								// If "functions" is missing, optJSONArray returns null and the
								// loop throws. The catch below logs it, and nothing is cached.
								JSONArray functions = entity2
										.optJSONArray("functions");

								LinkageOptEntity obj = new LinkageOptEntity();
								obj.setDev_class_type(entity2
										.getString("dev_class_type"));
								List<DeviceFunctionsEntity> functionsList = new ArrayList<DeviceFunctionsEntity>();
								for (int j = 0; j < functions.length(); j++) {
									JSONObject jsonObject = (JSONObject) functions
											.get(j);
									DeviceFunctionsEntity ent = new DeviceFunctionsEntity();
									ent.setFunc_name(jsonObject
											.getString("func_name"));
									ent.setFunc_command(jsonObject
											.getString("func_command"));
									functionsList.add(ent);
								}
								obj.setFunctions(functionsList);
								// 添加到缓存
								linkagedevList.add(obj);
								// The whole list is written back, so the cache always holds every
								// type fetched so far.
								mCache.put(
										"com.syrora.jiatianxiadev_func_command_linkage_list",
										(Serializable) linkagedevList);
							} catch (Exception e) {
								Log.e("queryDeviceFunction", e.toString());
							}
						} else {
							ToastUtil.showLong(context, context.getResources()
									.getString(R.string.tips_data_error));
							return;
						}
					}

					@Override
					public void onFailure(String msg, Object t) {

					}
				});

	}

	/**
	 * Fetch used after a cache miss from the operation button. It excludes only airnut, camera and
	 * tv, so air conditioners that do not use the dedicated screen still get a function list. It
	 * does not check the cache itself.
	 */
	private void getDevFuncList(final String dev_class_type,final View view) {
		/**
		 * 排除 airnut、camera、tv 设备
		 */
		LogUtil.f("2 params--------- dev_class_type : " + dev_class_type);
		if (dev_class_type.equals("airnut")
				|| dev_class_type.equals("camera")
				|| dev_class_type.equals("tv")) {
			return;
		}

		DeviceManageUtils deviceManageUtils = new DeviceManageUtils(context);
		// 根据设备类型获取设备可联动的功能列表
		deviceManageUtils.queryDeviceFunction1(dev_class_type, "linkage",
				new RecvierCallBack() {
					@Override
					public void onSuccess(Object t) {
						try {
							// Unlike the single-argument variant, a null reply shows the
							// data-error toast inside the try.
							if (t == null) {
								ToastUtil.showLong(context, context
										.getResources().getString(
												R.string.tips_data_error));
								return;
							}
							JSONObject entity2 = new JSONObject(t.toString());
							JSONArray functions = entity2
									.optJSONArray("functions");
							// The function array is read before the type check, but the type check
							// still drops mismatched replies before anything is cached.
							if (!dev_class_type.equals(entity2
									.getString("dev_class_type"))) {
								return;
							}

							LinkageOptEntity obj = new LinkageOptEntity();
							obj.setDev_class_type(entity2
									.getString("dev_class_type"));
							List<DeviceFunctionsEntity> functionsList = new ArrayList<DeviceFunctionsEntity>();
							for (int j = 0; j < functions.length(); j++) {
								JSONObject jsonObject = (JSONObject) functions
										.get(j);
								DeviceFunctionsEntity ent = new DeviceFunctionsEntity();
								ent.setFunc_name(jsonObject
										.getString("func_name"));
								ent.setFunc_command(jsonObject
										.getString("func_command"));
								functionsList.add(ent);
							}
							obj.setFunctions(functionsList);
							// 添加到缓存
							linkagedevList.add(obj);
							mCache.put("com.syrora.jiatianxiadev_func_command_linkage_list",
									(Serializable) linkagedevList);

							// 列出设备的功能
							if(view!=null){
								devFuncList = new ArrayList<DeviceFunctionsEntity>();
								devFuncList = obj.getFunctions();
								listData.clear();
								for (int j = 0; j < devFuncList.size(); j++) {
									listData.add(devFuncList.get(j).getFunc_name());
								}
								// 点击启动联动选择
								initDropPopupWindow(relayoutGroupOpt, tvGroupOpt, 3);
							}
						} catch (Exception e) {
							Log.e("queryDeviceFunction", e.toString());
						}
					}

					@Override
					public void onFailure(String msg, Object t) {

					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab:
			finish();
			break;
		case R.id.btn_top_save:
			GroupLinkageUtils groupLinkageUtils = new GroupLinkageUtils(context);
			// All three values are read from the labels, so they describe what the user last saw,
			// not necessarily the selected indexes.
			final String dev_name = tvGroupDev.getText().toString();
			final String room_name = tvGroupRoom.getText().toString();
			final String func_name = tvGroupOpt.getText().toString();

			// Checks run in order room, device, operation, interval, and the first failure shows
			// its toast and stops. A label holding the text "null" counts as empty.
			if (StringUtil.isEmpty(room_name)) {
				ToastUtil.show(context,
						XHCApplication.getContext().getString(R.string.str_toast40));
				return;
			}

			if (TextUtils.isEmpty(dev_name) || "null".equals(dev_name)) {
				ToastUtil.show(context,
						XHCApplication.getContext().getString(R.string.str_toast38));
				return;
			}
			if (TextUtils.isEmpty(func_name) || "null".equals(func_name)) {
				ToastUtil.show(context,
						XHCApplication.getContext().getString(R.string.str_toast82));
				return;
			}
			if (StringUtil.isEmpty(etvIntervalTime.getText().toString().trim())) {
				ToastUtil.show(context,
						XHCApplication.getContext().getString(R.string.str_toast83));
				return;
			}
			// Non-numeric text leaves 0, which the range check rejects; e.g. "75" and "0" are
			// refused and "30" is accepted.
			intervalTime = 0;
			try {
				intervalTime = Integer.valueOf(etvIntervalTime.getText()
						.toString().trim());
			} catch (Exception e) {
			}
			if (intervalTime > 60 || intervalTime < 1) {
				ToastUtil.show(context,
						XHCApplication.getContext().getString(R.string.str_toast84));
				return;
			}

			LogUtil.e("chb112=>", "=functionCommand=22=>" + functionCommand);

			// 1:组合联动 0:单个组合联动
			if (workMode == 1) {
				if (isSave) {
					isSave = false;

					groupLinkageUtils.addDeviceToGroup(group_linkage_id,
							devId, functionCommand, functionValue,
							singlesTotal + 1, intervalTime,
							new RecvierCallBack() {
								@Override
								public void onSuccess(Object t) {
									LogUtil.e("chb112=>", "=data=onSuccess11=>" + t.toString());
									ToastUtil.show(context,
											XHCApplication.getContext().getString(
													R.string.str_toast41));
									Intent resultIntent = new Intent();
									resultIntent.putExtra(
											"group_addSuccess",
											1);
									GroupSinglesEntity data = new GroupSinglesEntity();
									data.setControl_id(devId);
									data.setDevice_name(dev_name);
									data.setRoom_name(room_name);
									data.setFunc_command(functionCommand);
									data.setInter_time(intervalTime);
									data.setFunc_value(functionValue.toString());
									resultIntent.putExtra(
											"add_dev_info", data);
									// The caller receives the new step in
									// "add_dev_info".
									setResult(RESULT_OK, resultIntent);
									finish();
								}

								@Override
								public void onFailure(String msg, Object t) {
									isSave = true;
									LogUtil.e("chb112=>", "=data=onFailure11=>" + t.toString());
								}
							});
				}
			} else {
				// Needed when editing without picking a device, since mode 1 never sets devId; the
				// last device with a matching name wins.
				if (devId == -1) {// 未选择设备
					for (int i = 0; i < devRoomList.size(); i++) {
						if (devRoomList.get(i).getDev_name().equals(dev_name)) {
							devId = devRoomList.get(i).getDev_id();
						}
					}
				}
				LogUtil.e("chb112=>", "=functionCommand=33=>" + functionCommand);
				// Modify keeps the stored control ID and sequence number, and only device,
				// operation and interval change. Success returns the original intent with
				// RESULT_OK.
				if (groupSinglesEntity != null) {
					groupLinkageUtils.modifySingerGroup(
							groupSinglesEntity.getControl_id(), devId,
							functionCommand, functionValue,
							groupSinglesEntity.getDev_seq(), intervalTime,
							new RecvierCallBack() {
								@Override
								public void onSuccess(Object t) {
									LogUtil.e("chb112=>", "=data=oonSuccess22=>" + t.toString());
									ToastUtil.show(
											context,
											XHCApplication.getContext().getString(
													R.string.str_toast59));
									setResult(RESULT_OK, getIntent());
									finish();
								}

								@Override
								public void onFailure(String msg, Object t) {
									LogUtil.e("chb112=>", "=data=onFailure22=>" + t.toString());
								}
							});
				}

			}
			break;
		case R.id.btn_group_dev:// 选择设备

			// A room must be chosen and its device list loaded before the device popup can open.
			if (TextUtils.isEmpty(tvGroupRoom.getText().toString())
					|| "null".equals(tvGroupRoom.getText().toString())) {
				ToastUtil.show(context,
						XHCApplication.getContext().getString(R.string.str_toast33));
				return;
			}

			if (devRoomList.size() == 0) {// 该房间没有可用的设备
				ToastUtil.show(context,
						XHCApplication.getContext().getString(R.string.str_toast81));
				return;
			}
			listData.clear();
			// IR sockets and IR remotes are removed from devRoomList itself, not only from
			// listData, so a popup position in mode 2 indexes the same device in devRoomList.
			for (Iterator<DevicesInfoEntity> iterator = devRoomList.iterator(); iterator
					.hasNext();) {
				DevicesInfoEntity next = iterator.next();
				/**
				 * 过滤掉红外插座和红外遥控器
				 */
				if ("ir_socket".equals(next.getDev_class_type())
						|| "ir_remote".equals(next
								.getDev_class_type())) {
					iterator.remove();
				} else {
					listData.add(next.getDev_name());
				}
			}

			initDropPopupWindow(relayoutGroupDev, tvGroupDev, 2);
			// The previous operation belonged to the old device, so its label is cleared;
			// functionCommand itself keeps its old value until a new operation is picked.
			tvGroupOpt.setText("");
			break;
		case R.id.btn_group_opt:// 设备操作项(功能选择)
			// Guards against no selection (-1) and against an index past the end after the list
			// was reloaded or filtered.
			if (devRoomList != null && devSelect <= devRoomList.size() - 1&&devSelect>=0) {
				DevicesInfoEntity devEntity = devRoomList.get(devSelect);
				String dev_class_type = devEntity.getDev_class_type();
				String brand_logo = devEntity.getBrand_logo();
				
				LogUtil.e("chb11=>", "=dev_type=>" + dev_class_type);
				// Only syrora_ir air conditioners use the dedicated control screen. The value
				// passed in is, in order, the stored step value when nothing is selected yet, then
				// the current selection, then an empty string.
				if (dev_class_type.equals("aircondition")
						&& "syrora_ir".equals(brand_logo)) {// 智能空调
					Intent intent = new Intent(this,AirControlActivity2.class);
					intent.putExtra("devEntity", devEntity);
					if(functionValue==null && groupSinglesEntity != null && groupSinglesEntity.getFunc_value()!=null){
						intent.putExtra("funValue", groupSinglesEntity.getFunc_value());
					}else if(functionValue != null){
						intent.putExtra("funValue", functionValue.toString());
					}else{
						intent.putExtra("funValue", "");
					}
					startActivityForResult(intent, 100);
				} else {
					// On a cache hit the type's functions fill listData and the operation popup
					// opens at once; on a miss the two-argument fetch opens it when the reply
					// arrives.
					for (int j = 0; j < linkagedevList.size(); j++) {
						if (dev_class_type.equals(linkagedevList.get(j)
								.getDev_class_type())) {
							devFuncList = linkagedevList.get(j).getFunctions();
							listData.clear();
							for (int i = 0; i < devFuncList.size(); i++) {
								LogUtil.e("chb11=>","=getFunc_name=>"+devFuncList.get(i).getFunc_name());
								listData.add(devFuncList.get(i).getFunc_name());
							}
							// 点击启动联动选择
							initDropPopupWindow(relayoutGroupOpt, tvGroupOpt, 3);
							return;
						}
					}
					// 缓存中没有该设备类型的功能列表
					getDevFuncList(dev_class_type,relayoutGroupOpt);
				}
			}
			break;
		case R.id.btn_dev_room:// 选择房间
			// Rebuilt from rooms each time because the other popups reuse listData. The device and
			// operation labels are cleared because they belonged to the previous room.
			listData.clear();
			for (int i = 0; i < rooms.size(); i++) {
				listData.add(rooms.get(i).getRoom_name());
			}
			// 每次选择房间只有房间名字
			initDropPopupWindow(relayoutGroupRoom, tvGroupRoom, 1);
			tvGroupDev.setText("");
			tvGroupOpt.setText("");// 功能操作
			break;
		default:
			break;

		}
	}

	// 下拉框选择数据
	private void initDropPopupWindow(View pwRoot, final View showView, final int mode) {

		// Builds a new list popup over listData for each opening; mode tells the click handler
		// which selection to update.
		View view = getLayoutInflater().inflate(R.layout.dialog_select_dev, null);
		ListView listView = (ListView) view.findViewById(R.id.lv_dev_select);

		listView.setAdapter(new CommonAdapter<String>(context, listData,
				R.layout.item_select_group_listview) {
			@Override
			public void convert(ViewHolder viewHolder, String item, int position) {
				TextView tvContent = (TextView) viewHolder.getView(R.id.tv_content);
				tvContent.setText(item);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				((TextView) showView).setText(listData.get(position));
				// Picking a room reloads its devices in mode 0, which also selects the first
				// device and sets its label.
				if (mode == 1) {
					getDevicebyRoom(listData.get(position), 0);
				} else if (mode == 2) {
					devSelect = position;
					devId = devRoomList.get(devSelect).getDev_id();
				} else if (mode == 3) {
					// The operation value depends on how many functions the type has. With more
					// than two, "on" gives power on with value "0" and every other command gives
					// power off with value "0". With two or fewer, "on" gives value "100", "off"
					// gives "0", and any other command leaves the object empty. E.g. a
					// two-function list with "on" yields {"power":"on","value":"100"}.
					functionCommand = devFuncList.get(position)
							.getFunc_command();
					functionValue = new JSONObject();
					try {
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
				}
				LogUtil.e("chb11=>", "=mode==>" + mode);
				// Dismissing and nulling the field means each opener builds a fresh popup.
				if (dropPopupWindow != null && dropPopupWindow.isShowing()) {
					dropPopupWindow.dismiss();
					dropPopupWindow = null;
				}
			}
		});
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		int height2 = this.getWindowManager().getDefaultDisplay().getHeight();

		// 选项超过 5 个时限制高度，否则自适应
		int height = -2;
		if (listData.size() > 5) {
			height = (int) (height2 * 0.4);
		}
		// The popup is as wide as the row it drops from, and it is focusable, so it takes input
		// while shown.
		dropPopupWindow = new PopupWindow(view, pwRoot.getWidth(), height, true);
		dropPopupWindow.setOutsideTouchable(false);
		dropPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		dropPopupWindow.showAsDropDown(pwRoot, 0, 0);
	}

	@Override
	protected void registerListeners() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.e("chb11=>", "==requestCode=>"+requestCode+"=resultCode="+resultCode);
		// Accepts only request 100 answered with result code 100 and non-null data; other results
		// leave the operation untouched.
		if(requestCode==100&&resultCode==100&&data!=null){
			String strData = data.getStringExtra("functionValue");
			LogUtil.e("chb11=>", "==strData==>"+strData);
			try {
				// The command is set before parsing, so invalid JSON leaves "ir_transport" paired
				// with the previous functionValue and the old label.
				functionCommand = "ir_transport";
				functionValue = new JSONObject(strData);
				tvGroupOpt.setText(SyroraManager.getInstance().getActionText(functionValue));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}

}
