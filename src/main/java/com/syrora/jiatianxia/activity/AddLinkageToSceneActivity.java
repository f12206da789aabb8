/*
 * Lets the user edit the linkages tied to one scene, identified by the "scene_value" intent extra.
 * Each onResume queries the scene's saved control record, copies its security mode and its
 * colon-joined linkage id strings into fields, and then loads the group linkage list so the
 * selected group names can be shown. Each linkage button first checks its loaded flag; once the
 * list is present it turns that list into row maps marked from the id strings and opens a
 * drop-down list. Checkbox and switch changes, or closing the drop-down, write the selection back
 * into those id fields. Save maps the shown security label back to its code and sends the fields
 * to SceneManageUtils.sceneSetting.
 */
package com.syrora.jiatianxia.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.EnvLinkageEntity;
import com.syrora.jiatianxia.entity.GroupLinkageEntity;
import com.syrora.jiatianxia.entity.NewDevicesInfoEntity;
import com.syrora.jiatianxia.entity.SceneControlEntity;
import com.syrora.jiatianxia.entity.SecurityLinkageEntity;
import com.syrora.jiatianxia.entity.TimingLinkageEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.GroupLinkageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.SceneManageUtils;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.AlarmPopupWindow;
import com.syrora.jiatianxia.view.switchbutton.CheckSwitchButton;
import com.syrora.support.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//添加场景联动
public class AddLinkageToSceneActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(click="onClick", id=R.id.lv_left_tab)
	View lv_return;
	@ViewInject(id=R.id.tv_title)
	TextView textViewTitle;
	
	@ViewInject(click="onClick", id=R.id.btn_top_save)
	Button btnAddRoom;
	
	@ViewInject(click="onClick", id=R.id.btn_scene_security)
	Button btnSecurity;
	@ViewInject(id=R.id.tv_scene_security)
	TextView tvSecurity;
	
	@ViewInject(id=R.id.relayout_scene_security)
	PercentRelativeLayout relayoutSecurityMode;

	/**
	 * Display labels for the security modes, matched by index with securityMode_arr, so label i
	 * corresponds to code i in both the query and save paths.
	 */
	private String[] sceneSecurityMode_str;
	/**
	 * Security mode codes as stored on the scene; onResume compares them with the queried mode to
	 * pick a label.
	 */
	private String[] securityMode_arr;
	
	@ViewInject(click = "onClick", id = R.id.btn_scene_envlinkage)
	Button btnEnvlinkage;
	@ViewInject(id = R.id.tv_scene_envlinkage)
	TextView tvEnvlinkage;
	@ViewInject(id = R.id.relayout_scene_envlinkage)
	PercentRelativeLayout relayoutEnvLinkage;
	
	@ViewInject(click = "onClick", id = R.id.btn_scene_timinglinkage)
	Button btnTiminglinkage;
	@ViewInject(id = R.id.tv_scene_timinglinkage)
	TextView tvTiminglinkage;
	@ViewInject(id = R.id.relayout_scene_timinglinkage)
	PercentRelativeLayout relayoutTiminglinkage;

	@ViewInject(click = "onClick", id = R.id.btn_scene_securitylinkage)
	Button btnSecuritylinkage;
	@ViewInject(id = R.id.tv_scene_securitylinkage)
	TextView tvSecuritylinkage;
	@ViewInject(id = R.id.relayout_scene_securitylinkage)
	PercentRelativeLayout relayoutSecuritylinkage;
	
	@ViewInject(click = "onClick", id = R.id.btn_scene_grouplinkage)
	Button btnGrouplinkage;
	@ViewInject(id = R.id.tv_scene_grouplinkage)
	TextView tvGrouplinkage;
	@ViewInject(id = R.id.relayout_scene_grouplinkage)
	PercentRelativeLayout relayoutGrouplinkage;

	/**
	 * Code of the scene's security mode, taken from the query result; save resets it and then sets
	 * it again from the label shown.
	 */
	private String securityMode = null;

	/**
	 * While one of these flags is false, tapping its button calls the loader and returns without
	 * opening a list, so the user must tap again after loading. is_getGroup becomes true when the
	 * group list arrives and false when the request fails.
	 */
	private boolean is_getGroup = false;
	private boolean is_getTiming = false;
	private boolean is_getEnv = false;
	private boolean is_getSecurity = false;
	
	/**
	 * Scene id sent to every SceneManageUtils call; it is 0 when the intent carries no extra.
	 */
	int scene_value;
	/**
	 * Each id field holds linkage ids joined by ":", for example "3:7:12"; a *_start_id field
	 * holds linkages switched on and a *_stop_id field holds those switched off. The value ""
	 * splits to one empty element, which matches no id.
	 */
	private String comb_control_id = "";
	private String timer_start_id = "";
	private String timer_stop_id = "";
	private String security_start_id = "";
	private String security_stop_id = "";
	private String envir_start_id = "";
	private String envir_stop_id = "";
	/**
	 * Drop-down built by initDropPopupWindow; it is dismissed and set back to null when an item is
	 * picked.
	 */
	private PopupWindow myPopupWindow;
	private List<SceneControlEntity> listSceneControl = new ArrayList<SceneControlEntity>();
	private TextView tv_content;
	private CheckSwitchButton switchButton;
	private boolean is_zigbee = false;
	private NewDevicesInfoEntity devicesInfoEntity = null;
	private PopupWindow mylinkageWindow;
	private int selectPosition = -1;
	private PopupWindow grouplinkWindow;
	private CheckBox cbLinkage;
	private List<EnvLinkageEntity> envLinkageList = new ArrayList<EnvLinkageEntity>();
	private List<TimingLinkageEntity> timlinkageList = new ArrayList<TimingLinkageEntity>();
	private List<GroupLinkageEntity> grouplinkageList = new ArrayList<GroupLinkageEntity>();
	private List<SecurityLinkageEntity> secuLinkageList = new ArrayList<SecurityLinkageEntity>();
	/**
	 * Used by the group list, one slot per row: the row's label with a trailing ";" and its group
	 * id, with -1 meaning not selected.
	 */
	private String[] arrText = null;
	private int[] controlId = null;
	/**
	 * Used by the timing, environment and security lists, one slot per row: label, on/off state (1
	 * on, 0 off), selected flag (1 selected) and linkage id. They are replaced each time a list
	 * opens, so they hold only the most recently opened list.
	 */
	private String[] arrLinkage = null;
	private int[] linkageSwitch = null;
	private int[] linkageSelect = null;
	private int[] arrLinkageId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_scene_add_linkage);
		
		// getIntExtra falls back to 0 when the extra is absent.
		scene_value = getIntent().getIntExtra("scene_value", 0);
		initViews();
		registerListeners();
		// The label and code arrays must be loaded before the onResume query returns, because its
		// callback indexes securityMode_arr.
		sceneSecurityMode_str = this.getResources().getStringArray(R.array.scene_securityMode_str);
		securityMode_arr = getResources().getStringArray(R.array.scene_securityMode);
			
	}

	private void initData() {
		//获取群连动
		getGroupLinkage();
	}

	@Override
	protected void initViews() {
		textViewTitle.setText(getString(R.string.add_linkage));
		btnAddRoom.setText(getString(R.string.save));
	}

	@Override
	protected void registerListeners() {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears every notification posted through the application's notification manager when the
		// screen closes.
		XHCApplication.getInstance().getMessageNotificatioManager().cancelAll();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
			//查询场景联动信息 联动
			SceneManageUtils sceneManageUtils = new SceneManageUtils(context);
			// The query runs on every resume, so returning to the screen reloads the saved linkage
			// ids over any unsaved edits.
			sceneManageUtils.querySceneControl(""+scene_value, new RecvierCallBack() {
				@Override
				public void onSuccess(Object obj) {
					// The old list is emptied and then replaced by the callback's result, which
					// must be an ArrayList of SceneControlEntity for the cast to work.
					listSceneControl.clear();
					listSceneControl = (ArrayList<SceneControlEntity>) obj;

					SceneControlEntity sceneControlEntity = new SceneControlEntity();
					
					// Only the first record is read. An empty result leaves the id fields and
					// security label at their previous values.
					if (listSceneControl.size() > 0) {
						sceneControlEntity = listSceneControl.get(0);
						securityMode = sceneControlEntity.getSecurity_mode() + "";

						comb_control_id = sceneControlEntity.getComb_control_id() + "";
						timer_start_id = sceneControlEntity.getTimer_start_id() + "";
						timer_stop_id = sceneControlEntity.getTimer_stop_id() + "";
						envir_start_id = sceneControlEntity.getEnvir_start_id() + "";
						envir_stop_id = sceneControlEntity.getEnvir_stop_id() + "";
						security_start_id = sceneControlEntity.getSecurity_start_id() + "";
						security_stop_id = sceneControlEntity.getSecurity_stop_id() + "";

						// Finds the index of the queried code and shows the label at that index.
						// If no code matches, the label text stays unchanged.
						for (int i = 0; i <securityMode_arr.length; i++) {
							if (securityMode_arr[i].equals(securityMode)) {
								tvSecurity.setText(sceneSecurityMode_str[i]);
								break;
							}
						}
					}
					// The group list loads only after the id fields are set, because
					// getGroupLinkage uses comb_control_id to build the label. It is called on
					// failure too, so a failed query still loads the groups.
					initData();
				}

				@Override
				public void onFailure(String msg, Object obj) {
					initData();
				}
			});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab://返回
			finish();
			break;
		case R.id.btn_scene_envlinkage:
			// If the environment list has not loaded yet, this tap only starts the load.
			if (!is_getEnv) {
				getEnvlinkage();
				return;
			}

			List<HashMap<String, Object>> envlist = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> envmap = null;

			// split always returns at least one element, so both loops below run for every entry.
			String[] envarrstart = envir_start_id.split(":");
			String[] envarrstop = envir_stop_id.split(":");
			// Builds one row map per entry. The stop check runs after the start check, so an id
			// found in both strings ends up selected but switched off. Example: start "4:9", stop
			// "9" gives row 4 on and row 9 off.
			for (int i = 0; i < envLinkageList.size(); i++) {
				envmap = new HashMap<String, Object>();
				envmap.put("linkage_name", envLinkageList.get(i).getEnvir_control_name());
				envmap.put("linkage_id", envLinkageList.get(i).getEnvir_control_id());
				envmap.put("linkage_is_select", false);
				envmap.put("linkgage_is_open", false);
				
				if (envarrstart.length > 0) {
					for (int j = 0; j < envarrstart.length; j++) {
						if (String.valueOf(envLinkageList.get(i).getEnvir_control_id()).equals(envarrstart[j])) {
							envmap.put("linkage_is_select", true);
							envmap.put("linkgage_is_open", true);
							break;
						}
					}
				}

				if (envarrstop.length > 0) {
					for (int j = 0; j < envarrstop.length; j++) {
						if (String.valueOf(envLinkageList.get(i).getEnvir_control_id()).equals(envarrstop[j])) {
							envmap.put("linkage_is_select", true);
							envmap.put("linkgage_is_open", false);
							break;
						}
					}
				}

				envlist.add(envmap);
			}
			// Mode 2 makes the dismiss listener write the result into envir_start_id and
			// envir_stop_id.
			initDropLinkageWindow(relayoutEnvLinkage, tvEnvlinkage, envlist, 2);
			break;
		case R.id.btn_scene_timinglinkage:
			if (!is_getTiming) {
				getTiminglinkage();
				return;
			}

			List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> map = null;

			// Same marking as the environment case, applied to the timing list and its start and
			// stop ids.
			String[] arrstart = timer_start_id.split(":");
			String[] arrstop = timer_stop_id.split(":");
			for (int i = 0; i < timlinkageList.size(); i++) {
				map = new HashMap<String, Object>();
				map.put("linkage_name", timlinkageList.get(i).getTimer_control_name());
				map.put("linkage_id", timlinkageList.get(i).getTimer_control_id());
				map.put("linkage_is_select", false);
				map.put("linkgage_is_open", false);
				
				if (arrstart.length > 0) {
					for (int j = 0; j < arrstart.length; j++) {
						if (String.valueOf(timlinkageList.get(i).getTimer_control_id()).equals(arrstart[j])) {
							map.put("linkage_is_select", true);
							map.put("linkgage_is_open", true);
							
							break;
						}
					}
				}
				
				if (arrstop.length > 0) {
					for (int j = 0; j < arrstop.length; j++) {
						if (String.valueOf(timlinkageList.get(i).getTimer_control_id()).equals(arrstop[j])) {
							map.put("linkage_is_select", true);
							map.put("linkgage_is_open", false);
							break;
						}
					}
				}
				
				list.add(map);
			}
			// Mode 1 routes the result to the timer id fields when the list closes.
			initDropLinkageWindow(relayoutTiminglinkage, tvTiminglinkage, list, 1);
			break;
		case R.id.btn_scene_securitylinkage:
			if (!is_getSecurity) {
				getSecuriytLinkage();
				return;
			}

			List<HashMap<String, Object>> salist = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> samap = null;

			// Same marking, applied to the security linkage list and its start and stop ids.
			String[] saarrstart = security_start_id.split(":");
			String[] saarrstop = security_stop_id.split(":");
			for (int i = 0; i < secuLinkageList.size(); i++) {
				samap = new HashMap<String, Object>();
				samap.put("linkage_name", secuLinkageList.get(i).getSecurity_control_name());
				samap.put("linkage_id", secuLinkageList.get(i).getSecurity_control_id());
				samap.put("linkage_is_select", false);
				samap.put("linkgage_is_open", false);
				
				if (saarrstart.length > 0) {
					for (int j = 0; j < saarrstart.length; j++) {
						if (String.valueOf(secuLinkageList.get(i).getSecurity_control_id()).equals(saarrstart[j])) {
							samap.put("linkage_is_select", true);
							samap.put("linkgage_is_open", true);
							break;
						}
					}
				}

				if (saarrstop.length > 0) {
					for (int j = 0; j < saarrstop.length; j++) {
						if (String.valueOf(secuLinkageList.get(i).getSecurity_control_id()).equals(saarrstop[j])) {
							samap.put("linkage_is_select", true);
							samap.put("linkgage_is_open", false);
							break;
						}
					}
				}

				salist.add(samap);
			}

			// Mode 3 routes the result to the security id fields when the list closes.
			initDropLinkageWindow(relayoutSecuritylinkage, tvSecuritylinkage, salist, 3);
			break;
		case R.id.btn_scene_grouplinkage:
			if (!is_getGroup) {
				getGroupLinkage();
				return;
			}

			List<HashMap<String, Object>> gList = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> gMap = null;

			// Group linkages have no on/off state, so each row carries a single selected flag,
			// stored under "grouplinkage_comb_id", that is true when its id appears in
			// comb_control_id.
			String[] arr = comb_control_id.split(":");
			for (int i = 0; i < grouplinkageList.size(); i++) {
				gMap = new HashMap<String, Object>();
				gMap.put("grouplinkage_name", grouplinkageList.get(i).getComb_control_name());
				gMap.put("grouplinkage_id", grouplinkageList.get(i).getComb_control_id());
				gMap.put("grouplinkage_comb_id", false);
				
				for (int j = 0; j < arr.length; j++) {
					if (String.valueOf(grouplinkageList.get(i).getComb_control_id()).equals(arr[j])) {
						gMap.put("grouplinkage_comb_id", true);
						break;
					}
				}
				gList.add(gMap);
			}
			initGroupLinkageWindow(relayoutGrouplinkage, tvGrouplinkage, gList);
			break;
		case R.id.btn_scene_security:
			// Passes the label view, the label array, the anchor layout and its width to
			// AlarmPopupWindow for the security mode choice.
			AlarmPopupWindow popWindow = new AlarmPopupWindow(context);
			popWindow.initMyPopupWindow(tvSecurity, sceneSecurityMode_str, relayoutSecurityMode, 0, relayoutSecurityMode.getWidth());

			break;
		case R.id.btn_top_save:
			// Finds the index of the shown label in the label array and takes the code at that
			// index. If nothing matches, securityMode stays "".
			securityMode = "";
			for (int i = 0; i < sceneSecurityMode_str.length; i++) {
				if (sceneSecurityMode_str[i].equals(tvSecurity.getText().toString().trim())) {
					securityMode = securityMode_arr[i];
					break;
				}
			}
			// The six timer, environment and security id fields are set to "" before the request,
			// so it carries empty strings for them; only comb_control_id keeps its selection.
			timer_start_id = "";
			timer_stop_id = "";
			envir_start_id = "";
			envir_stop_id = "";
			security_start_id = "";
			security_stop_id = "";
			// A comb_control_id that StringUtil treats as empty is sent as "".
			if(StringUtil.isEmpty(comb_control_id)){
				comb_control_id = "";
			}
			Log.d("fbw", "comb_control_id:" + comb_control_id);
			SceneManageUtils sceneManageUtils = new SceneManageUtils(context);
			// The callback only shows a toast; no field is reloaded after the request.
			sceneManageUtils.sceneSetting(scene_value + "", securityMode, comb_control_id, timer_start_id, timer_stop_id, security_start_id, security_stop_id, envir_start_id, envir_stop_id, new RecvierCallBack() {
				
				@Override
				public void onSuccess(Object obj) {
					ToastUtil.show(context, R.string.tip_operate_succeed);
				}
				
				@Override
				public void onFailure(String msg, Object obj) {
					ToastUtil.show(context, R.string.tip_operate_failure);
				}
			});
			
			break;
		
		}
	}

	//获取群连动信息
	private void getGroupLinkage() {
		GroupLinkageUtils groupLinkageUtils = new GroupLinkageUtils(context);
		groupLinkageUtils.queryAllGroupLinkage(new RecvierCallBack() {
			@Override
			public void onSuccess(Object obj) {
				// The previous list is emptied before its reference is replaced by the result.
				if (grouplinkageList != null) {
					grouplinkageList.clear();
				}
				is_getGroup = true;
				grouplinkageList = (List<GroupLinkageEntity>) obj;

				// Builds the label in the order of ids in comb_control_id, skipping ids with no
				// matching group. Example: "2:5" with group 2 named Door and group 5 named Hall
				// gives "Door;Hall;".
				if (!StringUtil.isEmpty(comb_control_id)) {
					String[] arr = comb_control_id.split(":");
					if (arr != null) {
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < arr.length; i++) {
							for (int j = 0; j < grouplinkageList.size(); j++) {
								if (arr[i].equals(String.valueOf(grouplinkageList.get(j).getComb_control_id()))) {
									sb.append(grouplinkageList.get(j).getComb_control_name() + ";");
									break;
								}
							}
						}
						tvGrouplinkage.setText(sb.toString());
					}
				}
				
				// After the groups load, this chains on to the timing loader if timing is not
				// marked as loaded.
				if (!is_getTiming) {
					getTiminglinkage();
				}
			}

			@Override
			public void onFailure(String msg, Object obj) {
				// Leaving the flag false makes the next tap on the group button retry the load.
				is_getGroup = false;
			}
		});
	}

	private void initGroupLinkageWindow(View parent, final View showView, final List<HashMap<String, Object>> list) {
		View v = this.getLayoutInflater().inflate(R.layout.dialog_select_dev, null);
		ListView listView = (ListView) v.findViewById(R.id.lv_dev_select);

		// arrText keeps null for unselected rows; the rebuild loop below turns null into "" before
		// joining.
		arrText = new String[list.size()];
		controlId = new int[list.size()];
		for (int i = 0; i < controlId.length; i++) {
			controlId[i] = -1;
			if ((Boolean) list.get(i).get("grouplinkage_comb_id")) {
				arrText[i] = list.get(i).get("grouplinkage_name").toString() + ";";
				controlId[i] = (int) list.get(i).get("grouplinkage_id");
			}
		}
		CommonAdapter<HashMap<String, Object>> addpter = new CommonAdapter<HashMap<String, Object>>(context, list, R.layout.item_scene_add_grouplinkage) {
			@Override
			public void convert(ViewHolder helper, HashMap<String, Object> item, final int position) {
				TextView tvName = helper.getView(R.id.tv_grouplinkage_name);
				
				// Holds whichever row was bound last; each row's listener works only with its own
				// position.
				cbLinkage = helper.getView(R.id.cb_grouplinkage);
				// On every toggle, the label and comb_control_id are rebuilt from all rows, not
				// only from the changed one.
				cbLinkage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						String title = list.get(position).get("grouplinkage_name").toString();
						int id = (int) list.get(position).get("grouplinkage_id");
						
						if (isChecked) {
							arrText[position] = title + ";";
							controlId[position] = id;
						}else{
							arrText[position] = "";
							controlId[position] = -1;
						}
						
						// Joins the labels of the selected rows in list order, for example
						// "Door;Hall;".
						String str = "";
						for (int i = 0; i < arrText.length; i++) {
							if (StringUtil.isEmpty(arrText[i])) {
								arrText[i] = "";
							}
							str += arrText[i];
						}

						comb_control_id = "";
						StringBuffer sb = new StringBuffer();
						
						// count puts ":" only between ids. Example: controlId {-1, 4, -1, 8} gives
						// "4:8".
						int count = 0;
						for (int j = 0; j < controlId.length; j++) {
							if (controlId[j] != -1) {
								count++;
								if (count > 1) {
									sb.append(":" + controlId[j]);
								} else {
									sb.append(controlId[j] + "");
								}
							}
						}
						
						// comb_control_id changes as each box is toggled, while the other linkage
						// lists write their fields only when they close.
						comb_control_id = sb.toString();
						((TextView) showView).setText(str);
					}
				});
				// The listener is attached before setChecked so that, when setChecked changes the
				// box, the listener records this row in arrText and controlId and rebuilds
				// comb_control_id and the label from the current selection.
				cbLinkage.setChecked(controlId[position] != -1);
				
				tvName.setText(item.get("grouplinkage_name").toString());
			}
		};
		
		listView.setAdapter(addpter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long id) {
			}

		});

		int weight = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		// The list is as wide as the anchor and as tall as its content. It is focusable, and the
		// non-null background lets a touch outside or the back key close it.
		grouplinkWindow = new PopupWindow(v, parent.getWidth(), LayoutParams.WRAP_CONTENT, true);
		grouplinkWindow.setOutsideTouchable(false);
		grouplinkWindow.setBackgroundDrawable(new BitmapDrawable());
		// The y offset of -10 pixels pulls the list up over the anchor's bottom edge.
		grouplinkWindow.showAsDropDown(parent, 0, -10);
	}
	
	private void getSecuriytLinkage() {
	}

	private void getEnvlinkage() {
	}

	private void getTiminglinkage() {
	}
	
	//初始化所有联动对话框
	private void initDropLinkageWindow(View parent, final View showView, final List<HashMap<String, Object>> list, final int mode) {
		View v = this.getLayoutInflater().inflate(R.layout.dialog_select_dev, null);
		ListView listView = (ListView) v.findViewById(R.id.lv_dev_select);

		// linkageSelect and linkageSwitch start at 0 for every row; arrLinkage keeps null for rows
		// that are not selected.
		arrLinkage = new String[list.size()];
		linkageSwitch = new int[list.size()];
		linkageSelect = new int[list.size()];
		arrLinkageId = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			arrLinkageId[i] = (int) list.get(i).get("linkage_id");
			// For a selected row, linkageSwitch is set to 1 when it is open and to 0 otherwise.
			if ((Boolean) list.get(i).get("linkage_is_select")) {
				arrLinkage[i] = list.get(i).get("linkage_name").toString() + ";";
				//用于选中
				linkageSelect[i] = 1;
				//1为开
				if ((Boolean) list.get(i).get("linkgage_is_open")) {
					linkageSwitch[i] = 1;
				}
				//0为关
				if (!(Boolean) list.get(i).get("linkgage_is_open")) {
					linkageSwitch[i] = 0;
				}
			}
		}
		
		CommonAdapter<HashMap<String, Object>> addpter = new CommonAdapter<HashMap<String, Object>>(context, list, R.layout.item_scene_add_envlinkage) {
			@Override
			public void convert(ViewHolder helper, HashMap<String, Object> item, final int position) {
				// tv_content and switchButton keep only the views of the last bound row.
				tv_content = helper.getView(R.id.tv_scene_content);
				CheckBox cbLinkage = helper.getView(R.id.cb_linkage);
				switchButton = helper.getView(R.id.sb_linkage_state);
				
				tv_content.setText(item.get("linkage_name").toString());
				// The switch only records the row's on/off state; it does not change the label or
				// the selection.
				switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						//开
						if (isChecked) {
							linkageSwitch[position] = 1;
						}else{
							//关
							linkageSwitch[position] = 0;
						} 
					}
				});
				// The listener is replaced before setChecked, so a recycled row view writes into
				// its current position rather than the one it showed before. Each toggle rebuilds
				// the label from all rows.
				cbLinkage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						String title = list.get(position).get("linkage_name").toString();
						if (isChecked) {
							arrLinkage[position] = title + ";";
							linkageSelect[position] = 1;
						}else{
							arrLinkage[position] = "";
							linkageSelect[position] = 0;
						}
						
						String str = "";
						for (int i = 0; i < arrLinkage.length; i++) {
							if (StringUtil.isEmpty(arrLinkage[i])) {
								arrLinkage[i] = "";
							}
							str += arrLinkage[i];
						}
						
						((TextView) showView).setText(str);
					}
				});
				// If this turns the box on, the listener above fires and rewrites the label from
				// arrLinkage.
				cbLinkage.setChecked(linkageSelect[position] == 1 ? true : false);
				//初始化switch按钮
				switchButton.setSwitchStatus(linkageSwitch[position] == 1);
			}
		};
		listView.setAdapter(addpter);

		int weight = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		// The list is 40% of the display height; on a screen 1920 pixels tall that is 768 pixels.
		mylinkageWindow = new PopupWindow(v, parent.getWidth(), (int) (height * 0.4), true);
		mylinkageWindow.setOutsideTouchable(false);
		mylinkageWindow.setBackgroundDrawable(new BitmapDrawable());
		// Closing the list sorts selected rows into start ids (switch on) and stop ids (switch
		// off). Example: ids {3, 6, 9}, selected {1, 1, 0}, switch {1, 0, 1} gives start "3" and
		// stop "6"; id 9 is left out because it is not selected.
		mylinkageWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				StringBuffer startParas = new StringBuffer();
				StringBuffer stopParas = new StringBuffer();
				int startCount = 0;
				int stopCount = 0;
				
				for (int i = 0; i < linkageSelect.length; i++) {
					if (linkageSelect[i] == 1) {
						if (linkageSwitch[i] == 1) {
							startCount++;
							if (startCount > 1) {
								startParas.append(":" + arrLinkageId[i]);
							} else {
								startParas.append(arrLinkageId[i]);
							}
						} else {
							stopCount++;
							if (stopCount > 1) {
								stopParas.append(":" + arrLinkageId[i]);
							} else {
								stopParas.append(arrLinkageId[i]);
							}
						}
					}
				}
				
				// Any mode other than 1, 2 or 3 leaves every id field unchanged.
				if (mode == 1) {
					timer_start_id = startParas.toString();
					timer_stop_id = stopParas.toString();
				} else if (mode == 2) {
					envir_start_id = startParas.toString();
					envir_stop_id = stopParas.toString();
				} else if (mode == 3) {
					security_start_id = startParas.toString();
					security_stop_id = stopParas.toString();
				}
			}
		});
		mylinkageWindow.showAsDropDown(parent, 0, -10);
	}
	
	/**
	 * Shows a plain list of strings under the anchor; picking an item copies its text into
	 * showView and closes the list.
	 */
	private void initDropPopupWindow(View parent, final View showView, final List<String> list, final int mode) {
		View v = this.getLayoutInflater().inflate(R.layout.dialog_select_dev, null);
		ListView listView = (ListView) v.findViewById(R.id.lv_dev_select);

		CommonAdapter<String> addpter = new CommonAdapter<String>(context, list, R.layout.item_select_dev_listview) {
			@Override
			public void convert(ViewHolder helper, String item, final int position) {
				TextView tvName = helper.getView(R.id.tv_content);
				tvName.setText(item);
			}
		};
		
		listView.setAdapter(addpter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long id) {
				((TextView) showView).setText(list.get(position));
				// The null and isShowing check keeps a second item click from acting on a list
				// that is already closed.
				if (myPopupWindow != null && myPopupWindow.isShowing()) {
					myPopupWindow.dismiss();
					myPopupWindow = null;
				}
			}
		});

		int weight = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();

		myPopupWindow = new PopupWindow(v, parent.getWidth(), LayoutParams.WRAP_CONTENT, true);
		myPopupWindow.setOutsideTouchable(false);
		myPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Shifted up 5 pixels so the list slightly overlaps the anchor.
		myPopupWindow.showAsDropDown(parent, 0, -5);
	}
	
}
