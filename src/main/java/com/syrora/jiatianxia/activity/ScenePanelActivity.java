/*
 * Edits the binding of one scene-panel key. onCreate reads the key and its panel from the
 * launching Intent, fills in the name and action text, and starts asynchronous queries for rooms
 * and for the scenes, group linkages or per-room devices a key can target. Query callbacks fill
 * shared lists (devRoomList, groupList, sceneList, roomList) and set is_query_* flags. The select
 * buttons open a drop-down through initDropPopupWindow built from those lists, so a button tapped
 * before its list has loaded only starts the query and must be tapped again. A pick in the
 * drop-down writes object_id, func_command and func_value, which the save button sends with
 * modifyScenePanel; the unbind button instead sends a delete request for dev_key on dev_addr.
 */
package com.syrora.jiatianxia.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.DevManageEntity;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.entity.GroupLinkageEntity;
import com.syrora.jiatianxia.entity.RoomInfoEntity;
import com.syrora.jiatianxia.entity.SceneInfo;
import com.syrora.jiatianxia.entity.ScenePanelEntity;
import com.syrora.jiatianxia.entity.ScenePanelKeyEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceControlUtils;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.GroupLinkageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RoomManageUtils;
import com.syrora.jiatianxia.tool.SceneManageUtils;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each view annotated with click = "onClick" names the single onClick switch below as its handler.
 */
public class ScenePanelActivity extends BaseActivity implements View.OnClickListener {
	// top
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View returnView;
	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	@ViewInject(click = "onClick", id = R.id.btn_top_save)
	Button btnSave;
	@ViewInject(click = "onClick", id = R.id.btn_panel_dev_unbind)
	Button btnUnbind;
	@ViewInject(click = "onClick", id = R.id.btn_panel_dev_select)
	Button btn_panel_dev_select;
	@ViewInject(id = R.id.tv_panel_dev_select)
	TextView tvDevSelect;

	@ViewInject(click = "onClick", id = R.id.btn_panel_dev_opt)
	Button btn_panel_dev_opt;
	@ViewInject(id = R.id.tv_panel_dev_opt)
	TextView tvDevOpt;// 按钮动作选择

	@ViewInject(id = R.id.layout_panel_room_root)
	PercentLinearLayout roomLayout;

	@ViewInject(click = "onClick", id = R.id.btn_panel_room_select)
	Button btn_panel_room_select;
	@ViewInject(id = R.id.tv_panel_room_select)
	TextView tvRoomSelect;

	@ViewInject(id = R.id.etv_key_name)
	EditText etvKeyName; // 按钮名称

	@ViewInject(id = R.id.tv_key_dev_select_name)
	TextView tvDevSelectName;

	@ViewInject(id = R.id.tv_panel_control_type)
	TextView tvControlType;

	@ViewInject(id = R.id.layout_panel_opt)
	PercentLinearLayout optLayout;

	/**
	 * The key being edited, taken from the Intent bundle; save does nothing while it is null.
	 */
	ScenePanelKeyEntity entity;

	/**
	 * Panel that holds all keys; a successful unbind clears the matching entries in its dev_keys
	 * list, in memory only.
	 */
	ScenePanelEntity scenePanelEntity;

	/**
	 * Id of the bound target: a device id in single mode, a comb_control_id in comb mode, or a
	 * scene value in scene mode. Save refuses 0 except in scene mode.
	 */
	int object_id = 0;
	/**
	 * Key index on the panel, sent unchanged with both save and unbind.
	 */
	int dev_key = 0;
	String key_name = "";
	String control_type = "";
	/**
	 * Action word sent with a save: on/off for devices, start/stop for linkages, empty for scenes.
	 */
	String func_command = "";
	String dev_addr = "";

	
	
	/**
	 * selectType and control_type are compared against these entries by index throughout: 0 is
	 * single, 1 is comb, 2 is scene.
	 */
	String[] controlType = new String[] { "single", "comb", "scene" };// “普通设备单控”、“联动设备控制”、“情景模式”
	// 联动设备开关状态
	String[] optdevType = new String[] { "on", "off" }; // 开/关
	// 组合控制开关状态
	String[] optgroupType = new String[] { "start", "stop" }; // 开/关
	/**
	 * Each flag becomes true after the first successful response of its query. The device-select
	 * handler reads is_query_group and is_query_scene to choose between opening the list and
	 * fetching it, while is_query_dev stops later device responses from overwriting the first
	 * pre-filled selection.
	 */
	private boolean is_query_dev = false;
	private boolean is_query_group = false;
	private boolean is_query_scene = false;
	/**
	 * Current control type, empty until set; onCreate sets it to scene when a key is present, and
	 * the first device response sets it to single when none is.
	 */
	private String selectType = "";

	private PopupWindow mpopupWindow;
	/**
	 * Devices of the room most recently loaded, filtered to controllable types; a mode 1 pick
	 * indexes straight into this list, so its order must match the names shown.
	 */
	private List<DevicesInfoEntity> devRoomList = new ArrayList<DevicesInfoEntity>();
	/**
	 * Room names whose devices have already been fetched; queryDevice checks it as a cache before
	 * sending a request.
	 */
	private List<String> devgetList = new ArrayList<String>();
	/**
	 * One entry per fetched room that returned devices, pairing the room name with its filtered
	 * device list.
	 */
	private List<DevManageEntity> listData = new ArrayList<DevManageEntity>();

	private List<ScenePanelEntity> scenePanelList = new ArrayList<ScenePanelEntity>();
	private List<ScenePanelKeyEntity> scenePanelKeyList = new ArrayList<ScenePanelKeyEntity>();
	
	private String scenePanelName;
	private String roomName;
	private List<RoomInfoEntity> roomList;

	private List<GroupLinkageEntity> groupList = new ArrayList<GroupLinkageEntity>();
	private List<SceneInfo> sceneList = new ArrayList<SceneInfo>();
	/**
	 * Parameters sent with a save. They are parsed from the key's stored string in onCreate and
	 * built in the action drop-down for single devices; for comb and scene, save replaces them
	 * with an empty object.
	 */
	private JSONObject func_value;
	private View parientView;
	/**
	 * True when the launching screen marks the key as already bound; it shows the unbind button
	 * and keeps the stored key name.
	 */
	private boolean panel_key_bind;
	/**
	 * Room used for device lookup; starts from the dev_room_name extra and changes with each room
	 * pick.
	 */
	private String room_name;
	/**
	 * Control-type labels loaded by initViews; onCreate reads index 0, so initViews must run
	 * before the key is displayed.
	 */
	String[] controlTypeName;
	/**
	 * Labels for the two action choices; index 0 pairs with on/start and index 1 with off/stop.
	 */
	String[] optTypeName;
	/**
	 * Expects the Intent to carry a PanelKeyInfo bundle holding ScenePanelKey and
	 * ScenePanelEntity. optTypeName and controlTypeName are both loaded before the key fields are
	 * copied and labelled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_panel);
		optTypeName = getResources().getStringArray(R.array.open_or_close);
		initViews(); //初始化控件
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("PanelKeyInfo");
		dev_addr = intent.getStringExtra("dev_addr");
		scenePanelName = intent.getStringExtra("scene_panel_name");
		roomName = intent.getStringExtra("room_name");
		room_name = getIntent().getStringExtra("dev_room_name");
		Log.d("panel", "onCreate dev_addr:" + dev_addr + "room_name:" + room_name);
		Log.d("panel", "onCreate dev_room_name:" + room_name + "scene_panel_name:" + scenePanelName);
		panel_key_bind = getIntent().getBooleanExtra("panel_key_bind", false);

		if (panel_key_bind) {
			btnUnbind.setVisibility(View.VISIBLE);
		}
		// Any object that is not a ScenePanelKeyEntity is ignored and leaves entity null, which
		// later makes save return at once.
		Object scenePanelKey = bundle.getSerializable("ScenePanelKey");
		// 这个bundle的ScenePanelKey不为空的时候，如果里面有数据，则进行状态的显示。
		if(scenePanelKey!=null){
			if (scenePanelKey instanceof ScenePanelKeyEntity) {
				entity = (ScenePanelKeyEntity) scenePanelKey;
			}
		}

		scenePanelEntity = (ScenePanelEntity) bundle.getSerializable("ScenePanelEntity");
		if (entity != null) { // 按钮信息
			// An unbound key starts with an empty name, so the user must type one, because save
			// rejects an empty name.
			if (!panel_key_bind) {
				key_name = "";
			} else {
				key_name = entity.getKey_name();
			}
			object_id = entity.getObject_id();
			dev_key = entity.getDev_key();
			control_type = entity.getControl_type();
			func_command = entity.getFunc_command();
			// A missing or malformed stored string leaves func_value null. That is harmless for
			// scene and comb, since save replaces it, but it makes a single-device save return
			// early.
			try {
				func_value = new JSONObject(entity.getFunc_value());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// With selectType set to scene here, the check below hides the action row and the
			// dispatch after it fetches the scene list, whose response resolves object_id to a
			// scene name.
			selectType = "scene";
			tvDevSelectName.setText(controlTypeName[0]+"：");
			etvKeyName.setText(key_name);
			// Maps the stored command back to a label: on and start show optTypeName[0], off and
			// stop show optTypeName[1], and any other value leaves the action text empty.
			if(func_command.equals("on")){
				tvDevOpt.setText(optTypeName[0]);
			}else if(func_command.equals("off")){
				tvDevOpt.setText(optTypeName[1]);
			}else if(func_command.equals("start")){
				tvDevOpt.setText(optTypeName[0]);
			}else if(func_command.equals("stop")){
				tvDevOpt.setText(optTypeName[1]);
			}
			if (selectType.equals(controlType[2])) {
				optLayout.setVisibility(View.GONE);
			}

			if ("single".equals(selectType)) { // 按钮绑定控制类型
				roomLayout.setVisibility(View.VISIBLE);
				if (!StringUtil.isEmpty(room_name)) {
					queryDevice(room_name);
				}
			} else if ("comb".equals(selectType)) { // 按钮绑定控制类型联动
				optLayout.setVisibility(View.GONE);
				queryGroupLinkage();
			} else if ("scene".equals(selectType)) {
				querySceneList();
			}
		}
		if (!StringUtil.isEmpty(room_name)) {
			tvRoomSelect.setText(room_name);
		}
		// Runs whether or not a key was passed; when rooms exist, its response triggers another
		// target query for the current selectType.
		queryRoomList();
	}

	@Override
	protected void initViews() {
		tvTitle.setText(XHCApplication.getContext().getString(R.string.str_panelsetting));
		initArrayData();
	}

	private void initArrayData() {
		controlTypeName = getResources().getStringArray(R.array.select_dev_opt_type1);
	}

	@Override
	protected void registerListeners() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab:
			finish();
			break;
		// Checks run in this order: key name, target text, action text (single mode only),
		// object_id, then func_value. The first three show a toast; the object_id and func_value
		// checks return silently.
		case R.id.btn_top_save: // 保存按钮信息
			if (entity == null) {
				return;
			}
			String key_name = etvKeyName.getText().toString();
			String tvDevSelection = tvDevSelect.getText().toString();
			String tvDevOption = tvDevOpt.getText().toString();

			if (StringUtil.isEmpty(key_name)) {
				ToastUtil.show(context, R.string.tip_input_key_name);
				return;
			}
			// 控制类型为空时默认为情景模式
			if (StringUtil.isEmpty(control_type)) {
				control_type = controlType[2];
			}

			if (StringUtil.isEmpty(tvDevSelection)) {
				ToastUtil.show(context, R.string.tip_same_empty);
				return;
			}
			if (StringUtil.isEmpty(tvDevOption) && selectType.equals(controlType[0])) {
				ToastUtil.show(context, R.string.tip_same_empty);
				return;
			}

			// Example: in single mode with no device picked, object_id stays 0 and the save stops
			// here; in scene mode an id of 0 passes through.
			if (object_id == 0) {
				if (!selectType.equals(controlType[2])) {
					return;
				}
			}

			if (selectType.equals(controlType[2])) {
				// 情景模式和联动控制时，func_value为空对象
				func_value = new JSONObject();
			} else if (selectType.equals(controlType[1])) {
				func_value = new JSONObject();
			}
			if (func_value == null) {
				return;
			}
			// On success the screen closes; on failure it stays open with a timeout toast, so the
			// user can retry with the same fields. Both outcomes post their UI work with
			// runOnUiThread.
			new DeviceManageUtils(context).modifyScenePanel(dev_addr, object_id, dev_key, key_name, control_type, func_command, func_value, new RecvierCallBack() {

				@Override
				public void onSuccess(Object obj) {

					LogUtil.e("chb11=>", "modifyScenePanel       onSuccess" + obj);

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ScenePanelActivity.this.finish();
						}

					});
				}

				@Override
				public void onFailure(String msg, Object obj) {
					LogUtil.e("chb11=>", msg + obj);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ToastUtil.show(context, R.string.device_so_timeout);
						}

					});
				}

			});
			break;
			// Sends a delete command addressed by dev_key and dev_addr; on success the form is
			// cleared and the unbind button is hidden.
			case R.id.btn_panel_dev_unbind:
				// 解绑设备
				HashMap<String, Object> map = new HashMap<>();
				map.put("msg_type", "panel_device_key_bind");
				map.put("command", "delete");
				map.put("from_role", "phone");
				map.put("from_account", XHCApplication.FROM_ACCOUNT);
				map.put("dev_key", dev_key);
				map.put("dev_addr", dev_addr);
				DeviceControlUtils dc = new DeviceControlUtils(context);
				dc.sendDataToServer(map, new RecvierCallBack() {

					@Override
					public void onSuccess(Object obj) { // 显示到最新。只改变当前页面的按钮所对应的主机按钮的设置
						ToastUtil.show(context, R.string.tip_operate_succeed);
						btnUnbind.setVisibility(View.GONE);
						etvKeyName.setText("");
						tvDevSelect.setText("");
						tvDevOpt.setText("");
						tvRoomSelect.setText("");
						tvDevSelectName.setText(controlTypeName[0]+"：");

						
						// Entries whose key_name equals the edited key's name get object_id -1 and
						// an empty control_type. Because matching is by name, two keys sharing a
						// name would both be cleared.
						List<ScenePanelKeyEntity> dev_keys = scenePanelEntity.getDev_keys();
						for(int i=0;i<dev_keys.size();i++){
							ScenePanelKeyEntity scenePanelKeyEntity = dev_keys.get(i);
							if(scenePanelKeyEntity.getKey_name().equals(entity.getKey_name())){
								scenePanelKeyEntity.setObject_id(-1);
								scenePanelKeyEntity.setControl_type("");
							}
						}
						scenePanelEntity.setDev_keys(dev_keys);
					}

					@Override
					public void onFailure(String msg, Object obj) {
					}

				}, true);
				break;
			case R.id.btn_panel_dev_select: // 选择设备
				List<String> nameList = null;
				if (selectType.equals(controlType[0])) {
					// A room counts as loaded only if listData has an entry for it; otherwise its
					// devices are fetched, and the user taps again once they arrive.
					boolean is_query_roomDev = false;
					for (int i = 0; i < listData.size(); i++) {
						if (listData.get(i).getRoomName().equals(room_name)) {
							is_query_roomDev = true;
						}
					}
					if (!is_query_roomDev) {
						queryDevice(room_name);
						return;
					}

					nameList = new ArrayList<>();
					for (int i = 0; i < devRoomList.size(); i++) {
						nameList.add(devRoomList.get(i).getDev_name());
					}
				} else if (selectType.equals(controlType[1])) {
					if (!is_query_group) {
						queryGroupLinkage();
						return;
					}
					nameList = new ArrayList<>();
					for (int i = 0; i < groupList.size(); i++) {
						nameList.add(groupList.get(i).getComb_control_name());
					}
				} else if (selectType.equals(controlType[2])) {
					if (!is_query_scene) {
						querySceneList();
						return;
					}
					nameList = new ArrayList<>();
					for (int i = 0; i < sceneList.size(); i++) {
						nameList.add(sceneList.get(i).getScene_name());
					}
				}

				// 初始化POP
				initDropPopupWindow(tvDevSelect, tvDevSelect, nameList, 1);
				break;
			// Devices and linkages get the two optTypeName labels; a scene gets a single perform
			// label, and picking it only clears func_command.
			case R.id.btn_panel_dev_opt: // 选择执行动作
				List<String> nameList2 = new ArrayList<>();
				if (!selectType.equals(controlType[2])) {
					for (int i = 0; i < optTypeName.length; i++) {
						nameList2.add(optTypeName[i]);
					}
				} else {
					nameList2.add(XHCApplication.getContext().getString(R.string.str_perform));
				}
				initDropPopupWindow(tvDevOpt, tvDevOpt, nameList2, 2);
				break;
			// roomList is never null here because queryRoomList creates it before sending the
			// request; while that request is pending, the list is empty.
			case R.id.btn_panel_room_select:
				// 选择房间
				List<String> roomNameList = new ArrayList<>();
				for (int i = 0; i < roomList.size(); i++) {
					roomNameList.add(roomList.get(i).getRoom_name());
				}
				initDropPopupWindow(tvRoomSelect, tvRoomSelect, roomNameList, 3);
				break;
		}
	}

	/**
	 * Finds the panel whose dev_addr equals this screen's, keeps its keys in scenePanelKeyList,
	 * and then closes the screen whether or not a match was found.
	 */
	private void queryScenePanel(String dev_addr) {
		DeviceManageUtils dm = new DeviceManageUtils(context);
		context.showProgressDialog(getResources().getString(R.string.str_logining3));
		dm.queryScenePanel(dev_addr, new RecvierCallBack() {

					@Override
					public void onSuccess(Object obj) {
						context.stopProgressDialog();
						if (obj == null) {
							ToastUtil.showLong(context, context.getResources().getString(R.string.tips_data_error));
							return;
						}
						if (scenePanelList != null) {
							scenePanelList.clear();
						}
						scenePanelList = (List<ScenePanelEntity>) obj;
						ScenePanelEntity panelInfo = new ScenePanelEntity();
						for (int i = 0; i < scenePanelList.size(); i++) {
							if (!ScenePanelActivity.this.dev_addr.equals(scenePanelList.get(i).getDev_addr())) {
								continue;
							}
							scenePanelKeyList.clear();
							panelInfo = scenePanelList.get(i);
							scenePanelKeyList = scenePanelList.get(i).getDev_keys();
							break;
						}
						finish();
					}

					@Override
					public void onFailure(String msg, Object obj) {

					}

				});

	}

	/**
	 * On success, replaces roomList with the response, or with an empty list when the response is
	 * null, before reloading targets for the current selectType.
	 */
	private void queryRoomList() { // 查询房间列表
		if (roomList == null) {
			roomList = new ArrayList<>();
		}
		RoomManageUtils rm = new RoomManageUtils(context);
		rm.getAllRooms(new RecvierCallBack() {

			@Override
			public void onSuccess(Object obj) {
				roomList = (List<RoomInfoEntity>) obj;
				if (roomList == null) {
					roomList = new ArrayList<>();
				}
				if (roomList.size() > 0) { // 有房间时才继续查询
					if ("single".equals(selectType)) { // 按钮绑定控制类型

						if (!StringUtil.isEmpty(room_name)) {
							queryDevice(room_name);
						}
					} else if ("comb".equals(selectType)) { // 按钮绑定控制类型联动
						queryGroupLinkage();
					} else if ("scene".equals(selectType)) {
						querySceneList();
					}
				}
			}

			@Override
			public void onFailure(String msg, Object obj) {

			}

		});
	}

	/**
	 * Serves a cached room straight from listData without a request. Otherwise it fetches the
	 * room's devices, and the room is recorded in devgetList only after a non-null response.
	 */
	private void queryDevice(final String room_name) {
		for (int i = 0; i < devgetList.size(); i++) {
			if (room_name.equals(devgetList.get(i))) {
				for (int j = 0; j < listData.size(); j++) {
					if (listData.get(j).getRoomName().equals(room_name)) {
						devRoomList = listData.get(j).getDevList();
						if(devRoomList.size()>0){
							tvDevOpt.setText(devRoomList.get(0).getDev_name());
						}
						break;
					}
				}
				return;
			}
		}
		DeviceManageUtils dm = new DeviceManageUtils(context);
		dm.queryDevices(room_name, "", "no", new RecvierCallBack() {

			@Override
			public void onSuccess(Object obj) {

				if (obj == null) {
					ToastUtil.showLong(XHCApplication.getContext(), XHCApplication.getStringResources(R.string.tips_data_error));
					return;
				}
				List<DevicesInfoEntity> listDevice = new ArrayList<>();
				devgetList.add(room_name);

				listDevice = (List<DevicesInfoEntity>) obj;
				if (listDevice.size() > 0) {
					DevManageEntity dev = new DevManageEntity();
					devRoomList = new ArrayList<>();
					for (int i = 0; i < listDevice.size(); i++) {
						String type = listDevice.get(i).getDev_class_type();
						// Only light, curtain, dimmer and socket types are kept; for example, a
						// room returning [light_two, another type] yields a devRoomList holding
						// just the light_two device.
						if (type.equals("light_one") || type.equals("light_two") || type.equals("light_three") || type.equals("light_four") || type.equals("curtain") || type.equals("curtain_one") || type.equals("dimmer") || type.equals("socket")) { //设备可以是灯、窗帘、调光、开关。
							devRoomList.add(listDevice.get(i));
						}
					}
					dev.setDevList(devRoomList);
					dev.setRoomName(room_name);
					listData.add(dev);
				}

				// Only the first device response fills in a selection. With no key, the first
				// device becomes the target and the mode switches to single; with a non-zero id in
				// single mode, the device whose id matches is shown.
				if (!is_query_dev) {
					if (devRoomList.size() > 0) {
						if (entity == null) {
							tvDevSelect.setText(devRoomList.get(0).getDev_name());
							control_type = controlType[0];
							object_id = devRoomList.get(0).getDev_id();
							selectType = controlType[0];
						}
						if (object_id != 0) {
							if (selectType.equals(controlType[0])) {
								for (int i = 0; i < devRoomList.size(); i++) {
									if (object_id == devRoomList.get(i).getDev_id()) {
										String deviceName = devRoomList.get(i).getDev_name();
										tvDevSelect.setText(deviceName);
										break;
									}
								}
							}
						}
					}
				}

				is_query_dev = true;
			}

			@Override
			public void onFailure(String msg, Object obj) {

			}

		});
	}

	private void queryGroupLinkage() {
		GroupLinkageUtils gl = new GroupLinkageUtils(context);
		gl.queryAllGroupLinkage(new RecvierCallBack() {

			@Override
			public void onSuccess(Object obj) {
				// The whole list is replaced on each response. The name of the linkage whose
				// comb_control_id equals object_id is shown only in comb mode and only for a
				// non-zero id.
				groupList = (List<GroupLinkageEntity>) obj;
				if (groupList.size() > 0) {
					if (object_id != 0) {
						if (selectType.equals(controlType[1])) {
							// 这一步，是查询联动设备。然后根据联动的object_id，来遍历。来获得联动设备的name
							for (int i = 0; i < groupList.size(); i++) {
								if (object_id == groupList.get(i).getComb_control_id()) {
									String comb_control_name = groupList.get(i).getComb_control_name();
									tvDevSelect.setText(comb_control_name);
								}
							}
						}
					}

				}
				is_query_group = true;
			}

			@Override
			public void onFailure(String msg, Object obj) {

			}

		});

	}

	private void querySceneList() {
		SceneManageUtils sm = new SceneManageUtils(context);
		sm.queryScene(new RecvierCallBack() {

			@Override
			public void onSuccess(Object obj) {
				sceneList = (List<SceneInfo>) obj;
				is_query_scene = true;
				if (sceneList.size() > 0) {
					if (selectType.equals(controlType[2])) {
						for (int i = 0; i < sceneList.size(); i++) {
							// Scenes are matched by scene value. No zero check is made here, so an
							// object_id of 0 selects a scene whose value is 0.
							if (object_id == sceneList.get(i).getScene_value()) {
								String scene_name = sceneList.get(i).getScene_name();
								tvDevSelect.setText(scene_name);
							}
						}
					}
				}
			}

			@Override
			public void onFailure(String msg, Object obj) {

			}

		});
	}

	/**
	 * Shows list in a drop-down under attachView. A pick writes the chosen text into showView and
	 * then updates state by mode: 0 for control type, 1 for target, 2 for action, 3 for room.
	 */
	private void initDropPopupWindow(View attachView, final View showView, final List<String> list, final int mode) {
		final View contentView = getLayoutInflater().inflate(R.layout.dialog_select_dev, null);
		ListView lvDevSelect = (ListView) contentView.findViewById(R.id.lv_dev_select);
		CommonAdapter<String> adapter = new CommonAdapter<String>(context, list, R.layout.item_select_dev_listview) {

			@Override
			public void convert(ViewHolder holder, String content, int position) {
				TextView contentTV = (TextView) holder.getView(R.id.tv_content);
				contentTV.setText(content);
			}

		};
		lvDevSelect.setAdapter(adapter);
		lvDevSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int idx, long arg3) {
				((TextView) showView).setText(list.get(idx));
				// A control-type pick clears the target and action texts, so an earlier pick is
				// not shown under the new type.
				if (mode == 0) {
					selectType = controlType[2];
					tvDevSelectName.setText(controlTypeName[idx]);
					control_type = selectType;
					if (!selectType.equals(controlType[2])) {
						if (!selectType.equals(controlType[1])) {
							optLayout.setVisibility(View.VISIBLE);
							roomLayout.setVisibility(View.VISIBLE);
						} else {
							optLayout.setVisibility(View.GONE);
							roomLayout.setVisibility(View.GONE);
							tvRoomSelect.setText("");
						}
					} else {
						optLayout.setVisibility(View.GONE);
						roomLayout.setVisibility(View.GONE); //房间
						tvRoomSelect.setText("");
					}
					tvDevSelect.setText(""); // 设备
					tvDevOpt.setText("");
				} else if (mode == 1) { // 选中设备列表
					// idx indexes the backing list directly, so the name lists built in onClick
					// must keep that list's order.
					if (selectType.equals(controlType[0])) {
						object_id = devRoomList.get(idx).getDev_id();
					} else if (selectType.equals(controlType[1])) {
						object_id = groupList.get(idx).getComb_control_id();
					} else if (selectType.equals(controlType[2])) {
						object_id = sceneList.get(idx).getScene_value();
					}
				} else if (mode == 2) { // 选中执行动作列表
					// Example: idx 0 in single mode gives func_command on and func_value {power:
					// on, value: 100}; idx 1 gives off with value 0.
					if (selectType.equals(controlType[0])) {
						func_command = optdevType[idx];
						JSONObject object = new JSONObject();
						try {
							if (func_command.equals("on")) {
								object.put("power", func_command);
								object.put("value", 100);
							} else {
								object.put("power", func_command);
								object.put("value", 0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						func_value = object;
					} else if (selectType.equals(controlType[1])) {
						// Linkages use the same shape with start/stop: start carries value 100 and
						// stop carries 0.
						func_command = optgroupType[idx];
						JSONObject object = new JSONObject();
						try {
							if (func_command.equals("start")) {
								object.put("power", func_command);
								object.put("value", 100);
							} else {
								object.put("power", func_command);
								object.put("value", 0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						func_value = object;
					} else if (selectType.equals(controlType[2])) {
						// A scene needs no command, and save sends an empty func_value for it.
						func_command = "";
					}
				} else if (mode == 3) { // 选中房间列表
					// Changing room clears the target and action text; the new room's devices come
					// from the cache or from a fresh request.
					room_name = list.get(idx);
					queryDevice(list.get(idx));
					tvDevSelect.setText("");
					tvDevOpt.setText("");
				}
				// Dismissing the window and nulling the reference after a pick lets the next
				// select button build a fresh one.
				if (mpopupWindow != null) {
					if (mpopupWindow.isShowing()) {
						mpopupWindow.dismiss();
						mpopupWindow = null;
					}
				}
			}

		});
		int weith = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		// Example: on a 1920-pixel-tall display, 8 entries give a 768-pixel list; with 5 or fewer
		// entries the height wraps the rows.
		if (list.size() > 5) {
			height = (int) (height * 0.4);
		} else {
			height = LayoutParams.WRAP_CONTENT;
		}

		// Width follows the key-name field, and passing true makes the popup focusable so the list
		// receives touches and key events.
		mpopupWindow = new PopupWindow(contentView, etvKeyName.getWidth(), height, true);
		mpopupWindow.setOutsideTouchable(false);
		mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mpopupWindow.showAsDropDown(attachView, 0, 0);
	}
}
