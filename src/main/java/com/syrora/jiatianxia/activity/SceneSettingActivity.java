/*
 * Shows and edits one scene's per-device settings, room by room. It reads the scene name, scene
 * value and modify flag from the launching intent, then loads all rooms and lists the first room's
 * "scene" devices. Each device's dev_scene string holds one state character per scene, and the
 * character at selectSceneValue decides which of the row's three radio buttons is checked.
 * Pressing a button sends a device_scene_setting message, and the JSON reply updates that device's
 * dev_scene and redraws the list. Device lists fetched per room are cached in devgetList and
 * listData so that switching back to a room needs no new query.
 */
package com.syrora.jiatianxia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.DevManageEntity;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.entity.RoomInfoEntity;
import com.syrora.jiatianxia.entity.SceneInfo;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceControlUtils;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RoomManageUtils;
import com.syrora.jiatianxia.tool.SceneManageUtils;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ScreenUtils;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView;
import com.syrora.support.PercentLinearLayout;
import com.syrora.support.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 情景设置
 */
public class SceneSettingActivity extends BaseActivity implements OnClickListener {
	/**
	 * Each field is bound to the view with the given id; the ids that also name click = "onClick"
	 * match the cases handled by onClick below.
	 */
	@ViewInject(id = R.id.tv_title)
	TextView textViewTitle;
	
	@ViewInject(click = "onClick",id = R.id.btn_top_save)
	Button btnTopSave;
	@ViewInject(click = "onClick",id = R.id.lv_left_tab)
	View lv_return;
	@ViewInject(click = "onClick",id = R.id.listview_scene_dev)
	SwipeMenuListView listview;
	

	@ViewInject(id = R.id.rl_scene_name)
	PercentRelativeLayout rlSceneName;
	@ViewInject(click = "onClick",id = R.id.btn_scene_name)
	Button btn_scene_name;
	@ViewInject(click = "onClick",id = R.id.tv_scene_name)
	TextView tvSceneName;
	@ViewInject(id = R.id.relayout_scene_name)
	PercentRelativeLayout relayoutSceneName;
	@ViewInject(id = R.id.relayout_scene_room)
	PercentRelativeLayout relayoutSceneRoom;
	@ViewInject(click = "onClick",id = R.id.btn_scene_room)
	Button btn_scene_room;
	@ViewInject(click = "onClick",id = R.id.tv_scene_room)
	TextView tvSceneRoom;
	
	@ViewInject(id = R.id.rl_modify_scene_name)
	PercentRelativeLayout rlModifyScene_name;
	@ViewInject(click = "onClick",id = R.id.btn_modify_scene_name)
	Button btnModifyScene_name;
	@ViewInject(id = R.id.etv_modify_scene_name)
	EditText etvSceneName;
	
	/**
	 * Source of the scene-name dropdown; for each entry, its name and value land at the same index
	 * of the two arrays built in onClick.
	 */
	private List<SceneInfo> sceneList = new ArrayList<>();
	/**
	 * Replaced by the list that getAllRooms returns; its first room becomes the default selection.
	 */
	private List<RoomInfoEntity> roomList = new ArrayList<>();
	private CommonAdapter<DevicesInfoEntity> adapter = null;
	/**
	 * Room currently shown; it is sent as room_name in every setting message and compared with the
	 * room_name of each reply.
	 */
	private String selectRoom = "";
	/**
	 * Index of this scene's character inside each device's dev_scene string; it is copied from the
	 * SceneValue extra only when a scene name was also passed, and otherwise stays 0.
	 */
	private int selectSceneValue;
	private PopupWindow dropPopupWindow;
	
	/**
	 * Scene name from the intent; the rename path returns early when it is empty.
	 */
	private String getSceneName;
	/**
	 * Stays -1 when the intent carries no SceneValue extra.
	 */
	private int getSceneValue = -1;
	private boolean isModify = false;
	/**
	 * Overwritten each time a row is bound, so it holds the most recently bound device; the
	 * deveType 3 popup path sends its settings for this device.
	 */
	private DevicesInfoEntity selectinfoEntity;
	
	private List<String> devgetList = new ArrayList<>();// 用来存储获取过房间名称的列表
	/**
	 * One entry per room whose query returned a device list, pairing the room name with those
	 * devices; queryDevice searches it by room name.
	 */
	private List<DevManageEntity> listData = new ArrayList<DevManageEntity>();
	/**
	 * Devices of the room now on screen; reply handlers search it by dev_name when a reply names
	 * another device in the same room.
	 */
	private List<DevicesInfoEntity> devRoomList = new ArrayList<DevicesInfoEntity>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_setting);
		// initViews runs before getAllSence, so selectSceneValue is already set from the intent
		// when the first device query fills the list and rows read their state character.
		initArrayData();
		initViews();
		registerListeners();
		getAllSence();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Fetches all rooms, shows and selects the first one and queries its devices; with zero rooms
	 * or a failed request the list stays empty.
	 */
	private void getAllSence(){
		new RoomManageUtils(context).getAllRooms(new RecvierCallBack() {
			@Override
			public void onSuccess(Object result) {
				roomList.clear();
				roomList= (List<RoomInfoEntity>) result;
				if (roomList.size() > 0) {
					tvSceneRoom.setText(roomList.get(0).getRoom_name());
					selectRoom = roomList.get(0).getRoom_name();
					queryDevice(selectRoom);
				}
			}
			@Override
			public void onFailure(String error, Object result) {
			}
		});
	}
	@Override
	protected void initViews() {
		// The top button is labelled for linkage and opens the linkage screen when clicked.
		textViewTitle.setText(XHCApplication.getContext().getString(R.string.str_scenesetting));
		btnTopSave.setText(XHCApplication.getContext().getString(R.string.str_linkage));
		Intent intent = getIntent();
		getSceneName = intent.getStringExtra("SceneName");
		getSceneValue = intent.getIntExtra("SceneValue", -1);
		isModify = intent.getBooleanExtra("isModify", false);
		
		// Example: extras SceneName "Home" and SceneValue 3 give selectSceneValue 3, so each row
		// reads character 3 of dev_scene.
		if(!StringUtil.isEmpty(getSceneName)){
			tvSceneName.setText(getSceneName);
			selectSceneValue = getSceneValue;
			etvSceneName.setText(getSceneName);
		}
		if(isModify){
			rlSceneName.setVisibility(View.GONE);
			rlModifyScene_name.setVisibility(View.VISIBLE);
			// A missing SceneValue leaves -1, which also falls into this branch and disables
			// renaming.
			if(getSceneValue <= 7){// 情景值小于等于7时不允许修改情景名称
				etvSceneName.setEnabled(false);
				btnModifyScene_name.setVisibility(View.GONE);
			}
		}else{
			rlSceneName.setVisibility(View.VISIBLE);
			rlModifyScene_name.setVisibility(View.GONE);
		}
		// Pull-to-refresh and load-more are turned off because the rows come only from room
		// queries.
		listview.setPullable(false);
		listview.setPullRefreshEnable(false);
		listview.setPullLoadEnable(false);
	}

	@Override
	protected void registerListeners() {
	}
	
	private void initArrayData() {
		XHCApplication.getContext().getResources();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lv_left_tab:
				// Back closes the screen with RESULT_OK and empty icon_name and scene_name extras
				// for the caller.
				Intent intent = new Intent();
				intent.putExtra("icon_name", "");
				intent.putExtra("scene_name", "");
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			case R.id.btn_top_save:
				// The linkage screen opens only when a scene name is shown, and it receives the
				// intent's scene value.
				if(!StringUtil.isEmpty(tvSceneName.getText().toString())){
					Intent scenesetting = new Intent(this,AddLinkageToSceneActivity.class);
					scenesetting.putExtra("scene_value", getSceneValue);
					startActivity(scenesetting);
				}else{
					ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_selectscene));
				}
				break;
			case R.id.btn_scene_name:
				if(sceneList != null){
					// Builds two parallel collections from sceneList, so the name at position i
					// and scene_value[i] describe the same scene.
					List<String> scene_name =  new ArrayList<>();
					int[] scene_value = new int[sceneList.size()];
					for (int i = 0; i < sceneList.size(); i++) {
						scene_name.add(sceneList.get(i).getScene_name());
						scene_value[i] = sceneList.get(i).getScene_value();
					}
					initDropPopupWindow(relayoutSceneName, tvSceneName, scene_name,scene_value,1);
				}
				break;
			case R.id.btn_scene_room:
				if(roomList != null){
					List<String> room_name =  new ArrayList<>();
					for (int i = 0; i < roomList.size(); i++) {
						room_name.add(roomList.get(i).getRoom_name());
					}
					// Room names go to the popup as type 2, which needs no value array.
					initDropPopupWindow(relayoutSceneRoom, tvSceneRoom, room_name,null,2);
				}
				break;
			case R.id.btn_modify_scene_name:
				// Empty input only shows a hint; if the screen was opened without a scene name it
				// returns silently without sending anything.
				final String modifyName = etvSceneName.getText().toString();
				if(!StringUtil.isEmpty(modifyName)){
					if(StringUtil.isEmpty(getSceneName)){
							return;
					}
					// The scene value is sent as text, so 5 becomes "5"; on success the new name
					// is kept and the global QUICK_CHANGE flag is set.
					new SceneManageUtils(context).modifySceneName(getSceneValue+"",modifyName,new RecvierCallBack(){
						@Override
						public void onSuccess(Object result) {
							getSceneName = modifyName;
							GlobalConstant.QUICK_CHANGE = true;
							ToastUtil.show(SceneSettingActivity.this.context, R.string.modify_ok);
						}
						@Override
						public void onFailure(String error, Object result) {
							ToastUtil.show(SceneSettingActivity.this.context, R.string.device_so_timeout);
						}
					});
				}else{
					//给出提示
					ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_modifyscenename));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Shows the devices of one room, from the cache when that room was fetched before and from the
	 * server otherwise; an empty room name does nothing.
	 */
	private void queryDevice(final String room_name) {
		if (StringUtil.isEmpty(room_name)) {
			return;
		}
		// 先判断有没有获取过相应房间的数据
		for (int i = 0; i < devgetList.size(); i++) {
			if (room_name.equals(devgetList.get(i))) {
				for (int j = 0; j < listData.size(); j++) {
					if (room_name.equals(listData.get(j).getRoomName())) {
						devRoomList = listData.get(j).getDevList();
						setAdapter(devRoomList);
						return;
					}
				}
				return;
			}
		}
		// 通过房间名获得所有设备
		new DeviceManageUtils(context).queryDeviceByType(room_name, "scene", new RecvierCallBack() {
					@Override
					public void onSuccess(Object result) {
						// A null result shows an error and does not record the room, so selecting
						// it again repeats the query.
						if (result == null) {
							ToastUtil.showLong(SceneSettingActivity.this.context,
									SceneSettingActivity.this.context.getResources().getString(R.string.tips_data_error));
						} else {
							List<String> list = new ArrayList<String>();
							// The room is recorded before the cast list is checked, so a later
							// visit takes the cache path.
							devgetList.add(room_name);
							List<DevicesInfoEntity> devGetList = (List<DevicesInfoEntity>) result;
							if (devGetList != null) {
								// A new list is filled from the result, so the displayed list is
								// not the callback's own list object.
								devRoomList = new ArrayList<DevicesInfoEntity>();
								devRoomList.addAll(devGetList);
								DevManageEntity manageInfo = new DevManageEntity();
								manageInfo.setDevList(devRoomList);
								manageInfo.setRoomName(room_name);
								listData.add(manageInfo);
								setAdapter(devRoomList);
							}
						}
					}
					@Override
					public void onFailure(String error, Object result) {
						
					}
				});
	}
	
	/**
	 * The first non-null list creates the adapter and attaches it; later lists replace its data
	 * and refresh it, and null is ignored.
	 */
	private void setAdapter(List<DevicesInfoEntity> list){
		if(list != null){
			if(adapter == null){
				
				adapter = new CommonAdapter<DevicesInfoEntity>(context, list, R.layout.item_scene_listview) {
					@Override
					public void convert(ViewHolder holder, final DevicesInfoEntity item,int position) {

						PercentLinearLayout ly_scene_list_rootview = (PercentLinearLayout) holder
								.getView(R.id.ly_scene_list_rootview);
						LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) ly_scene_list_rootview.getLayoutParams();
						// Each row gets a tenth of the screen height, e.g. 1920 px screen gives
						// 192 px rows.
						contentParams.height = ScreenUtils.getScreenHeight(SceneSettingActivity.this.context) * 1 / 10;
						ly_scene_list_rootview.setLayoutParams(contentParams);
						
						PercentRelativeLayout relayout_scene_dev_state = (PercentRelativeLayout) holder.getView(R.id.relayout_scene_dev_state);
						TextView tvDevName = (TextView) holder.getView(R.id.tv_dev_name);
						final RadioGroup rg_scene_state = (RadioGroup) holder.getView(R.id.rg_scene_state);
						final RadioButton rb_scene_open = (RadioButton) holder.getView(R.id.rb_scene_open);
						final RadioButton rb_scene_close = (RadioButton) holder.getView(R.id.rb_scene_close);
						final RadioButton rb_scene_cancel = (RadioButton) holder.getView(R.id.rb_scene_cancel);
						
						// The state is the single character at selectSceneValue: '1' checks open,
						// '2' checks close, any other character checks cancel. Example: dev_scene
						// "0120" with value 2 gives '2', so close is checked. A string too short
						// for that index makes no check call at all.
						String scene = null;
						if(item.getDev_scene().length() > selectSceneValue){
							scene = item.getDev_scene().substring(selectSceneValue,selectSceneValue +1);
						}
						if(!StringUtil.isEmpty(scene)){
							if(scene.equals("1")){
								rg_scene_state.check(R.id.rb_scene_open);
							}else if(scene.equals("2")){
								rg_scene_state.check(R.id.rb_scene_close);
							}else{
								rg_scene_state.check(R.id.rb_scene_cancel);
							}
						}
						
						tvDevName.setText(item.getDev_name());
						// Reassigned on every bind, so after a scroll it refers to whichever row
						// was bound last.
						selectinfoEntity = item;
						rb_scene_open.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Every button sends the same message shape; only scene_state
								// differs: "on" here, "off" for close and "" for cancel.
								HashMap<String,Object> map = new HashMap<String,Object>();
								map.put("msg_type", "device_scene_setting");
								map.put("command","add");
								map.put("from_account",XHCApplication.FROM_ACCOUNT);
								map.put("from_role", "phone");
								map.put("room_name",selectRoom);
								map.put("dev_name",item.getDev_name());
								map.put("scene_value",selectSceneValue);
								StringBuffer buffer = new StringBuffer();
								buffer.append(item.getDev_scene());
								if(buffer.length() > selectSceneValue){
									buffer.setCharAt(selectSceneValue, '1');
								}
								map.put("scene_state", "on");
								new DeviceControlUtils(SceneSettingActivity.this.context).sendDataToServer(map, new RecvierCallBack() {
									@Override
									public void onSuccess(Object result) {
										try{
											// The reply is parsed as JSON. If it names this row's
											// device and the current room, the row's dev_scene is
											// replaced and the list redrawn. If it names another
											// device in the current room, that device is found in
											// devRoomList by name and updated. A missing key or
											// malformed reply raises an exception that is only
											// printed.
											JSONObject jsonObject = new JSONObject(result.toString());
											if(jsonObject.getString("dev_name").equals(item.getDev_name()) && jsonObject.getString("room_name").equals(selectRoom)){
												ToastUtil.show(SceneSettingActivity.this.context,XHCApplication.getContext().getString(R.string.str_settingsuccess));
												item.setDev_scene(jsonObject.getString("dev_scene"));
												adapter.notifyDataSetChanged();
											}else if(jsonObject.getString("room_name").equals(selectRoom)){
												for (int i = 0; i < devRoomList.size(); i++) {
													if(devRoomList.get(i).getDev_name().equals(jsonObject.getString("dev_name"))){
														devRoomList.get(i).setDev_scene(jsonObject.getString("dev_scene"));
														adapter.notifyDataSetChanged();
													}
												}
											}
											}catch(Exception e){
												e.printStackTrace();
											}
									}
									@Override
									public void onFailure(String error, Object result) {
										// On failure the item's dev_scene is unchanged, so
										// re-reading its character rechecks the button that
										// matches the stored state.
										LogUtil.d("error:" + error +"state:0");
										ToastUtil.show(SceneSettingActivity.this.context,XHCApplication.getContext().getString(R.string.str_settingfailed));
										String scene = null;
										if(item.getDev_scene().length() > selectSceneValue){
											scene = item.getDev_scene().substring(selectSceneValue,selectSceneValue +1);
										}
										if(!StringUtil.isEmpty(scene)){
											if(scene.equals("1")){
												rg_scene_state.check(R.id.rb_scene_open);
											}else if(scene.equals("2")){
												rg_scene_state.check(R.id.rb_scene_close);
											}else{
												rg_scene_state.check(R.id.rb_scene_cancel);
											}
										}
									}
								},true);
							}
						});
						// Same flow as the open button, with state "off" and the close button's
						// failure handling.
						rb_scene_close.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								HashMap<String,Object> map = new HashMap<String,Object>();
								map.put("msg_type", "device_scene_setting");
								map.put("command","add");
								map.put("from_account",XHCApplication.FROM_ACCOUNT);
								map.put("from_role", "phone");
								map.put("room_name",selectRoom);
								map.put("dev_name",item.getDev_name());
								map.put("scene_value",selectSceneValue);
								StringBuffer buffer = new StringBuffer();
								buffer.append(item.getDev_scene());
								if(buffer.length() > selectSceneValue){
									buffer.setCharAt(selectSceneValue, '2');
								}
								map.put("scene_state", "off");
								// The reply handling matches the open button: update by this row's
								// device, or by name within the current room.
								new DeviceControlUtils(SceneSettingActivity.this.context).sendDataToServer(map, new RecvierCallBack() {
									@Override
									public void onSuccess(Object result) {
										try{
											JSONObject jsonObject = new JSONObject(result.toString());
											if(jsonObject.getString("dev_name").equals(item.getDev_name()) && jsonObject.getString("room_name").equals(selectRoom)){
												ToastUtil.show(SceneSettingActivity.this.context,XHCApplication.getContext().getString(R.string.str_settingsuccess));
												item.setDev_scene(jsonObject.getString("dev_scene"));
												adapter.notifyDataSetChanged();
											}else if(jsonObject.getString("room_name").equals(selectRoom)){
												for (int i = 0; i < devRoomList.size(); i++) {
													if(devRoomList.get(i).getDev_name().equals(jsonObject.getString("dev_name"))){
														devRoomList.get(i).setDev_scene(jsonObject.getString("dev_scene"));
														adapter.notifyDataSetChanged();
													}
												}
											}
											}catch(Exception e){
												e.printStackTrace();
											}
									}
									
									@Override
									public void onFailure(String error, Object result) {
										// Restores the radio selection from the stored dev_scene,
										// as the open button does.
										ToastUtil.show(SceneSettingActivity.this.context,XHCApplication.getContext().getString(R.string.str_settingfailed));
										String scene = null;
										if(item.getDev_scene().length() > selectSceneValue){
											scene = item.getDev_scene().substring(selectSceneValue,selectSceneValue +1);
										}
										if(!StringUtil.isEmpty(scene)){
											if(scene.equals("1")){
												rg_scene_state.check(R.id.rb_scene_open);
											}else if(scene.equals("2")){
												rg_scene_state.check(R.id.rb_scene_close);
											}else{
												rg_scene_state.check(R.id.rb_scene_cancel);
											}
										}
									}
								},true);
							}
						});
						// Same flow as the other two buttons, with an empty scene_state.
						rb_scene_cancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								HashMap<String,Object> map = new HashMap<String,Object>();
								map.put("msg_type", "device_scene_setting");
								map.put("command","add");
								map.put("from_account",XHCApplication.FROM_ACCOUNT);
								map.put("from_role", "phone");
								map.put("room_name",selectRoom);
								map.put("dev_name",item.getDev_name());
								map.put("scene_value",selectSceneValue);
								StringBuffer buffer = new StringBuffer();
								buffer.append(item.getDev_scene());
								if(buffer.length() > selectSceneValue){
									buffer.setCharAt(selectSceneValue, '0');
								}
								map.put("scene_state", "");
								// Replies are handled as for open and close, matching on dev_name
								// and room_name.
								new DeviceControlUtils(SceneSettingActivity.this.context).sendDataToServer(map, new RecvierCallBack() {
									@Override
									public void onSuccess(Object result) {
										try{
										JSONObject jsonObject = new JSONObject(result.toString());
										if(jsonObject.getString("dev_name").equals(item.getDev_name()) && jsonObject.getString("room_name").equals(selectRoom)){
											ToastUtil.show(SceneSettingActivity.this.context,XHCApplication.getContext().getString(R.string.str_settingsuccess));
											item.setDev_scene(jsonObject.getString("dev_scene"));
											adapter.notifyDataSetChanged();
										}else if(jsonObject.getString("room_name").equals(selectRoom)){
											for (int i = 0; i < devRoomList.size(); i++) {
												if(devRoomList.get(i).getDev_name().equals(jsonObject.getString("dev_name"))){
													devRoomList.get(i).setDev_scene(jsonObject.getString("dev_scene"));
													adapter.notifyDataSetChanged();
												}
											}
										}
										}catch(Exception e){
											e.printStackTrace();
										}
									}
									@Override
									public void onFailure(String error, Object result) {
										// Rechecks the button matching the stored state character,
										// because the tapped button may differ from it.
										ToastUtil.show(SceneSettingActivity.this.context,XHCApplication.getContext().getString(R.string.str_settingfailed));
										String scene = null;
										if(item.getDev_scene().length() > selectSceneValue){
											scene = item.getDev_scene().substring(selectSceneValue,selectSceneValue +1);
										}
										if(!StringUtil.isEmpty(scene)){
											if(scene.equals("1")){
												rg_scene_state.check(R.id.rb_scene_open);
											}else if(scene.equals("2")){
												rg_scene_state.check(R.id.rb_scene_close);
											}else{
												rg_scene_state.check(R.id.rb_scene_cancel);
											}
										}
									}
								},true);
							}
						});
					}
				};
				// Attached to the list view only once; later calls reuse this adapter.
				listview.setAdapter(adapter);
			}else{
				// Later room switches reuse the adapter and swap in the new device list.
				adapter.setmDatas(list);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 下拉框弹出内容显示控件
	 * 
	 * @param parent
	 * @param list
	 */
	private void initDropPopupWindow(View parent, final View tv_show , final List<String> list,final int[] scene_value,final int deveType) {
		final View view = getLayoutInflater().inflate(R.layout.dialog_select_dev, null);
		ListView lv_dev_select = (ListView) view.findViewById(R.id.lv_dev_select);
		
		lv_dev_select.setAdapter(new CommonAdapter<String>(context, list, R.layout.item_select_dev_listview) {
			@Override
			public void convert(ViewHolder holder, String item,int position) {
				TextView tvContent = (TextView) holder.getView(R.id.tv_content);
				tvContent.setText(item);
			}
		});
		lv_dev_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, final View view, final int position, long id) {
				// tv_show is cast to TextView, so callers pass a TextView for it.
				if(deveType == 2){
					((TextView) tv_show).setText(list.get(position));
					selectRoom = list.get(position);
					queryDevice(selectRoom);
				}else if(deveType == 3){
					HashMap<String,Object> map = new HashMap<String,Object>();
					map.put("msg_type", "device_scene_setting");
					map.put("command","add");
					map.put("from_account",XHCApplication.FROM_ACCOUNT);
					map.put("from_role", "phone");
					map.put("room_name",selectRoom);
					map.put("dev_name",selectinfoEntity.getDev_name());
					map.put("scene_value",selectSceneValue);
					StringBuffer buffer = new StringBuffer();
					buffer.append(selectinfoEntity.getDev_scene());
					String scene_state = "";
					// Row position maps to state: 0 gives "on", 1 gives "off", any other gives "".
					if(position == 0){
						buffer.setCharAt(selectSceneValue, '1');
						scene_state = "on";
					}else if(position == 1){
						buffer.setCharAt(selectSceneValue, '2');
						scene_state = "off";
					}else{
						buffer.setCharAt(selectSceneValue, '0');
						scene_state = "";
					}
					map.put("scene_state", scene_state);
					// On success the label shows the chosen row's text; on failure it keeps its
					// old text.
					new DeviceControlUtils(SceneSettingActivity.this.context).sendDataToServer(map, new RecvierCallBack() {
						@Override
						public void onSuccess(Object result) {
							ToastUtil.show(SceneSettingActivity.this.context,XHCApplication.getContext().getString(R.string.str_settingsuccess));
							((TextView) tv_show).setText(list.get(position));
						}
						
						@Override
						public void onFailure(String error, Object result) {
							ToastUtil.show(SceneSettingActivity.this.context,XHCApplication.getContext().getString(R.string.str_settingfailed));
						}
					},true);
				}
				// The popup closes right after any tap, before a type 3 request has answered.
				if (dropPopupWindow != null && dropPopupWindow.isShowing()) {	
					dropPopupWindow.dismiss();
				}
			}
		});
		// The popup is as wide as its anchor, wraps its height and is focusable.
		dropPopupWindow = new PopupWindow(view, parent.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// 如果不设置PopupWindow的背景，点击一次后触摸無效
		dropPopupWindow.setOutsideTouchable(false);
		dropPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Type 3 places the popup at screen coordinates just below the anchor, e.g. anchor at (40,
		// 300) with height 80 gives (40, 380). Other types drop down from the anchor, moved up by
		// 10 px.
		if(deveType == 3){
			int[] location = new int[2];
			parent.getLocationOnScreen(location);
			dropPopupWindow.showAtLocation(parent, 0, location[0], location[1] + parent.getHeight());
		}else{
			dropPopupWindow.showAsDropDown(parent, 0, -10);
		}
	}
}
