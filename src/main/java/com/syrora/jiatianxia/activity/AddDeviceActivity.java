/*
 * Screen for adding a device to a room, either by picking a discovered zigbee device from a list
 * or by typing device fields by hand. Each onResume calls getRooms; its success callback rebuilds
 * the room choices through initViews and then calls getNewDevice, which fills the
 * discovered-device list. A drop-down popup for device type sets is_zigbee and switches the screen
 * between the list and the input fields, and a second popup sets roomName. Clicking a list row
 * sets devicesInfoEntity and selectPosition, which the delete, test and save buttons then act on.
 * Saving in zigbee mode sends the chosen entity's fields together with the typed name and room,
 * and closes the screen on success.
 */
package com.syrora.jiatianxia.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.dialog.MyPopupwindow;
import com.syrora.jiatianxia.entity.NewDevicesInfoEntity;
import com.syrora.jiatianxia.entity.RiuTypeEntity;
import com.syrora.jiatianxia.entity.RoomInfoEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RiuManageUtils;
import com.syrora.jiatianxia.tool.RoomManageUtils;
import com.syrora.jiatianxia.utils.BlurBuilder;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;
import com.syrora.support.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceActivity extends BaseActivity implements View.OnClickListener{
	
	@ViewInject(id=R.id.tv_title) TextView textViewTitle;
	@ViewInject(id=R.id.layout_new_dev_test) PercentLinearLayout layout_new_dev;
	@ViewInject(id=R.id.layout_root) PercentLinearLayout layoutRoot;
	//设备类型
	@ViewInject(id=R.id.relayout_dev_riu) PercentRelativeLayout relayoutRiu;
	//设备房间
	@ViewInject(id=R.id.relayout_dev_room) PercentRelativeLayout relayoutroom;
	@ViewInject(click="onClick",id=R.id.btn_dev_riu)
	Button btnSelectRiu;
	@ViewInject(click="onClick",id=R.id.btn_dev_room)
	Button btnSelectRoom;
	//设备类型、房间
	@ViewInject(id=R.id.tv_dev_riu) TextView tvSelectRiu;
	@ViewInject(id=R.id.tv_dev_room) TextView tvSelectRoom;
	@ViewInject(id=R.id.layout_device_input) PercentLinearLayout layoutInput;
	@ViewInject(id=R.id.etv_device_name) EditText etvDeviceName;
	@ViewInject(id=R.id.etv_device_id) EditText etvDeviceId;
	@ViewInject(id=R.id.etv_device_mac) EditText etvDeviceMac;
	@ViewInject(id=R.id.etv_device_net_addr) EditText etvNetAddr;
	@ViewInject(id=R.id.etv_device_type) EditText etvDeviceType;
	@ViewInject(id=R.id.lv_new_device) ListView listView;
	@ViewInject(click="onClick",id=R.id.btn_save)
	Button btn_save;
	@ViewInject(click="onClick",id=R.id.btn_cancel)
	Button btn_cancel;
	@ViewInject(click="onClick",id=R.id.btn_new_dev_delete)
	Button btnDevDelete;
	@ViewInject(click="onClick",id=R.id.btn_new_dev_test)
	Button btnDevTest;
	@ViewInject(click="onClick",id=R.id.lv_left_tab)
	View lv_return;
	@ViewInject(click="onClick",id=R.id.btn_top_save)
	Button btnAddRoom;
	
	/**
	 * Display labels for the device types, read from the application context when the activity is
	 * built. Index 0 is the zigbee entry: getNewDevice compares the label against it, and the type
	 * popup treats position 0 as zigbee.
	 */
	String[] arrayRiuType = new String[]{XHCApplication.getContext().getString(R.string.str_zigbeedev),XHCApplication.getContext().getString(R.string.str_blackmusic),XHCApplication.getContext().getString(R.string.str_air),XHCApplication.getContext().getString(R.string.str_other)};
	/**
	 * Internal type names kept in the same order as arrayRiuType, so popup position i maps label i
	 * to name i; for example, position 1 gives "music".
	 */
	String[] arrayRiuTypeName = new String[]{"zigbee","music","aircondition","other"};
	/**
	 * Created once, on the first initViews call; later calls only refresh it. A null adapter also
	 * marks the first call, which is the only time the default type label is set.
	 */
	private CommonAdapter<NewDevicesInfoEntity> adapter = null;
	private PopupWindow myPopupWindow,newDevPopupWindow;
	private List<RiuTypeEntity> riuTypeList = new ArrayList<RiuTypeEntity>();
	/**
	 * Replaced with the list returned by each successful room query, so its contents are not
	 * merged.
	 */
	private List<RoomInfoEntity> roomList = new ArrayList<RoomInfoEntity>();
	private List<NewDevicesInfoEntity> newDeviceList = new ArrayList<NewDevicesInfoEntity>();
	
	
	String[] riuTypeName = null;
	String[] riuType = null;
	/**
	 * Room names rebuilt from roomList in initViews. It stays null until a non-empty room list has
	 * loaded, and the room button checks for that.
	 */
	String[] arrayRooms = null;
	
	/**
	 * Empty until the user picks a room or initViews picks a default. Save rejects an empty value
	 * or the literal "null".
	 */
	String roomName = "";
	/**
	 * Set only when a type is picked from the mode 1 popup, so it stays empty if that popup was
	 * never used.
	 */
	String devTypeName = "";
	/**
	 * Starts true to match the default type label arrayRiuType[0].
	 */
	private boolean is_zigbee = true;
	private NewDevicesInfoEntity devicesInfoEntity = null;
	/**
	 * Index of devicesInfoEntity in newDeviceList. Both are set together by a row click and
	 * cleared together after a delete.
	 */
	private int selectPosition = -1;
	private MyPopupwindow mMyPopupwindow = new MyPopupwindow();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_device_add);
		getIntent();
		initViews();
		registerListeners();
	}
	
	@Override
	protected void initViews() {
		// initViews runs again from the getRooms callback on every resume, so each step here must
		// be safe to repeat. The type label is set only on the first pass, so a later pass does
		// not overwrite the user's choice.
		textViewTitle.setText(XHCApplication.getContext().getString(R.string.str_adddev));
		btnAddRoom.setText(XHCApplication.getContext().getString(R.string.str_add));
		if(adapter == null){
			tvSelectRiu.setText(arrayRiuType[0]);
		}
		
		if(roomList.size()>0){
			arrayRooms = new String[roomList.size()];
			for (int i = 0; i < roomList.size(); i++) {
				arrayRooms[i] =roomList.get(i).getRoom_name();
			}
			// Keeps the current room if it still exists, and otherwise falls back to the first
			// room. Example: rooms ["Kitchen","Bedroom"] with roomName "" gives "Kitchen"; with
			// roomName "Bedroom" the choice is kept.
			if(!Arrays.asList(arrayRooms).contains(roomName)){
				tvSelectRoom.setText(arrayRooms[0]);
				roomName = arrayRooms[0];
			}
		}
		if(newDeviceList!=null){
			if (adapter == null) {
				adapter = new CommonAdapter<NewDevicesInfoEntity>(context, newDeviceList, R.layout.item_add_new_device) {

					@Override
					public void convert(ViewHolder helper, NewDevicesInfoEntity item, int position) {
						TextView devNumTextView = helper.getView(R.id.tv_dev_num);
						TextView nameTextView = helper.getView(R.id.tv_new_dev_name);
						TextView macTextView = helper.getView(R.id.tv_new_dev_mac);
						// Rows are numbered from 1 for display.
						devNumTextView.setText((position + 1) + "");
						// A missing class name, or one stored as the text "null", shows the
						// unknown-device label instead.
						if (!TextUtils.isEmpty(item.getDev_class_name()) && !"null".equalsIgnoreCase(item.getDev_class_name())) {
							nameTextView.setText((item.getDev_class_name()) + "");
						}else{
							nameTextView.setText(XHCApplication.getContext().getString(R.string.str_unknowdev));
						}
						macTextView.setText(item.getDev_addr() + "");
					}
				};
				listView.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears all notifications from the application's notification manager when the screen is
		// destroyed.
		XHCApplication.getInstance().getMessageNotificatioManager().cancelAll();
	}
	@Override
	protected void registerListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				devicesInfoEntity = newDeviceList.get(position);
				selectPosition = position;
				// Highlights the clicked row; the selected entity is what delete, test and save
				// act on.
				adapter.changeSelected(position);
			}
		});
	}
	private void applyBlur() {
		// 获取需要高斯化的图片

		layoutRoot.setBackgroundDrawable( new BitmapDrawable(getResources(),BlurBuilder.blur(layoutRoot)));
		BlurBuilder.isBlurFlag();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Rooms are fetched again on every resume, and that fetch then reloads the new-device
		// list, so both reflect changes made elsewhere.
		getRooms();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab:
			finish();
			break;
		//设备类型
		case R.id.btn_dev_riu:
			List<String> riuList = new ArrayList<String>();
			for(int i=0;i<arrayRiuType.length;i++){
				riuList.add(arrayRiuType[i]);
			}
			// Mode 1 opens the device-type chooser, whose positions line up with arrayRiuTypeName.
			initDropPopupWindow(relayoutRiu, tvSelectRiu, riuList,1);
			break;
		//设备房间
		case R.id.btn_dev_room:
			List<String> roomsList = new ArrayList<String>();
			// Rooms are not loaded yet or there are none, so the user gets a toast and no popup
			// opens.
			if(arrayRooms == null || arrayRooms.length < 1){
				ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast44));
				return;
			}
			for(int i=0;i<arrayRooms.length;i++){
				roomsList.add(arrayRooms[i]);
			}
			initDropPopupWindow(relayoutroom, tvSelectRoom, roomsList,0);
			break;
			//删除新设备
		case R.id.btn_new_dev_delete:
			if(devicesInfoEntity == null){
				ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast38));
				return;
			}
			// Deletion happens only after the user confirms in this dialog, which is anchored to
			// the type row.
			mMyPopupwindow.showDefineDialog(context, XHCApplication.getContext().getString(R.string.str_deletedev), XHCApplication.getContext().getString(R.string.str_deletenewdev), relayoutRiu, new DialogPopupCallBack() {
				@Override
				public void onClick(PopupWindow popupWindow, Object obj) {
					new DeviceManageUtils(context).deleteNewDevice(devicesInfoEntity.getNew_dev_id(), new RecvierCallBack() {
						@Override
						public void onSuccess(Object obj) {
							ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast45));
							mMyPopupwindow.popupWindowDismiss();
							// The local row is removed first so the list updates at once. The
							// selection is then cleared, since selectPosition would otherwise
							// point at a different row, and the list is fetched again to stay in
							// step with the server.
							newDeviceList.remove(selectPosition);
							adapter.notifyDataSetChanged();
							adapter.changeSelected(-1);
							selectPosition = -1;
							devicesInfoEntity = null;
							getNewDevice();
						}

						@Override
						public void onFailure(String error, Object obj) {
							ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast46));
						}
					});
				}
			});
			break;
		case R.id.btn_new_dev_test:
			if(devicesInfoEntity == null){
				ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast38));
				return;
			}
			DeviceManageUtils deviceManageUtils = new DeviceManageUtils(context);
			JSONObject power = new JSONObject();
			try {
				// Test payload that switches the device on with value "100".
				power.put("power", "on");
				power.put("value", "100");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			deviceManageUtils.testNewDevice(devicesInfoEntity.getDev_class_type(), devicesInfoEntity.getDev_addr(), "on", devicesInfoEntity.getDev_net_addr(), devicesInfoEntity.getDev_key(), power, devicesInfoEntity.getRiu_id(),"",new RecvierCallBack() {
				@Override
				public void onSuccess(Object obj) {
					// Reloads the discovered devices after a successful test so their state is
					// current.
					getNewDevice();
				}

				@Override
				public void onFailure(String error, Object obj) {
				}
			});
			break;
		case R.id.btn_save:
		case R.id.btn_top_save:
			if(newDeviceList.size() < 0 && is_zigbee){
				ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast37));
				return;
			}
			// Zigbee mode needs a selected list row; manual mode skips this check.
			if(devicesInfoEntity == null && is_zigbee){
				ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast38));
				return;
			}
			String devName = etvDeviceName.getText().toString();
			if(TextUtils.isEmpty(devName)){
				ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast39));
				return;
			}
			if(TextUtils.isEmpty(roomName) || "null".equalsIgnoreCase(roomName)){
				ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast40));
				return;
			}
			//如果是选择的zigbee设备类型
			if(devicesInfoEntity!= null && is_zigbee){
				new DeviceManageUtils(context).addDeviceToRoom(roomName,devicesInfoEntity.getRiu_id(), devicesInfoEntity.getDev_class_type(), devName, devicesInfoEntity.getDev_addr(), devicesInfoEntity.getDev_net_addr(), devicesInfoEntity.getDev_key(), "bc", devicesInfoEntity.getDev_state(), new JSONObject(), devicesInfoEntity.getDev_version(), new RecvierCallBack() {
					@Override
					public void onSuccess(Object obj) {
						ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast41));
						finish();
					}

					@Override
					public void onFailure(String error, Object obj) {
						ToastUtil.show(context, XHCApplication.getContext().getString(R.string.tips_data_error));
					}
				});
				return;
			}
			// Manual path: the ID must be non-empty and parse as an int. For example, "12a" throws
			// NumberFormatException and shows the same toast as an empty field.
			String devId = etvDeviceId.getText().toString().trim();
			if(TextUtils.isEmpty(devId)){
				ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast42));
				return;
			}
			int devIdInt;
			try {
				devIdInt = Integer.valueOf(etvDeviceId.getText().toString().trim());
			} catch (NumberFormatException e) {
				ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast42));
				return;
			}
			// MAC and network address are trimmed but not validated.
			String devMac = etvDeviceMac.getText().toString().trim();
			String devNetAddr = etvNetAddr.getText().toString().trim();
			
			String devType = devTypeName;
			if(devType.equals("music")){
				Map<String, Object> audioMap = new HashMap<String, Object>();
		        audioMap.put("zone_id", 0);
		        JSON.toJSONString(audioMap);	
			}
			// Empty when the type popup was never used, because devTypeName is set only there.
			if(TextUtils.isEmpty(devType)){
				ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast43));
				return;
			}
			DeviceManageUtils utils = new DeviceManageUtils(context);
			
			break;
		case R.id.btn_cancel:
			finish();
			break;

		}
		
	}
	//获取网关类型
	private void getRiusType(){
		// Queries gateway types with empty arguments, replaces riuTypeList with the result, and
		// then chains to getRooms.
		new RiuManageUtils(context).getRiuType("","",new RecvierCallBack() {
			@Override
			public void onSuccess(Object obj) {
				riuTypeList.clear();
				riuTypeList = (List<RiuTypeEntity>) obj;
				getRooms();
			}
			@Override
			public void onFailure(String error, Object obj) {
			}
		});
	}
	//获取房间
	private void getRooms(){
		// A null result is ignored. On success, initViews runs before getNewDevice, which
		// guarantees the adapter exists before getNewDevice calls setmDatas on it.
		new RoomManageUtils(context).getAllRooms(new RecvierCallBack() {
			@Override
			public void onSuccess(Object obj) {
				if(obj!=null){
					roomList.clear();
					roomList = (List<RoomInfoEntity>) obj;
					initViews();
					getNewDevice();
				}
			}

			@Override
			public void onFailure(String error, Object obj) {
			}
		});
	}
	//获取新设备信息
		private void getNewDevice(){
			// Queries newly found devices with an empty filter. A null result shows a data-error
			// toast and leaves the list unchanged.
			new DeviceManageUtils(context).queryNewDevice("",new RecvierCallBack() {
				@Override
				public void onSuccess(Object obj) {
					if ( obj==null ){
						ToastUtil.showLong(XHCApplication.getContext(), XHCApplication.getStringResources(R.string.tips_data_error));
						return;
					}
					// newDeviceList is reassigned rather than refilled, so the adapter must be
					// handed the new list through setmDatas, or it would keep showing the old one.
					newDeviceList = (List<NewDevicesInfoEntity>) obj;
					adapter.setmDatas(newDeviceList);
					adapter.notifyDataSetChanged();
					// The new-device panel is shown only when devices exist and the type label is
					// still the zigbee entry.
					if(newDeviceList.size()>0 && tvSelectRiu.getText().toString().equals(arrayRiuType[0])){
						layout_new_dev.setVisibility(View.VISIBLE);
					}else{
						layout_new_dev.setVisibility(View.GONE);
					}
				}
				@Override
				public void onFailure(String error, Object obj) {
				}
			});
		}
	/**
	 * mode 1 is the device-type list, which switches between the zigbee list and manual input;
	 * mode 0 is the room list, which sets the label text and roomName.
	 */
	private void initDropPopupWindow(View dropView,final View showView,final  List<String> list,final int mode){
		// The popup content is a list of the given strings, one row per item.
		View view = getLayoutInflater().inflate(R.layout.dialog_select_dev, null);
		ListView lv_dev_select = (ListView) view.findViewById(R.id.lv_dev_select);
		lv_dev_select.setAdapter(new CommonAdapter<String>(context, list, R.layout.item_select_dev_listview) {
			@Override
			public void convert(ViewHolder helper, String item, int position) {
				TextView tv_content = helper.getView(R.id.tv_content);
				tv_content.setText(item);
			}
		});
		lv_dev_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((TextView)showView).setText(list.get(position));
				if(mode == 0){
					roomName = list.get(position);
				}
				if(mode == 1 ){
					// Position indexes arrayRiuTypeName, which matches because the mode 1 list is
					// copied from arrayRiuType in the same order.
					devTypeName = arrayRiuTypeName[position];
					//zigbee
					if(position == 0){
						is_zigbee = true;
						//无输入框
						layoutInput.setVisibility(View.GONE);
						
						listView.setVisibility(View.VISIBLE);
						layout_new_dev.setVisibility(View.VISIBLE);
					}else{
						is_zigbee = false;
						//隐藏列表
						listView.setVisibility(View.GONE);
						layout_new_dev.setVisibility(View.GONE);
						//有输入框
						layoutInput.setVisibility(View.VISIBLE);
					}
				}
				// Dismissed and set to null after a pick, so the next button press builds a fresh
				// popup.
				if (myPopupWindow!=null && myPopupWindow.isShowing()) {
					myPopupWindow.dismiss();
					myPopupWindow = null;
				}
			}
		});
		getWindowManager().getDefaultDisplay().getWidth();
		getWindowManager().getDefaultDisplay().getHeight();
		// The width matches the anchor row, the height is -2 (WRAP_CONTENT), and the popup is
		// focusable. It is placed 5 px up so it sits just under the anchor.
		myPopupWindow = new PopupWindow(view, dropView.getWidth(), -2,true);
		myPopupWindow.setOutsideTouchable(false);
		myPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		myPopupWindow.showAsDropDown(dropView, 0, -5);
	}
	/**
	 * 选择列表的popupwindow，显示在dropView下方
	 */
	private void initShowPopupWindow(View dropView,final View showView,final  List<String> list,final int mode) {
		// Builds the same popup as initDropPopupWindow, but mode 1 here toggles only is_zigbee,
		// layoutInput and listView. It does not set devTypeName or layout_new_dev, and a mode 0
		// pick does not set roomName.
		View view = getLayoutInflater().inflate(R.layout.dialog_select_dev, null);
		ListView lv_dev_select = (ListView) view.findViewById(R.id.lv_dev_select);
		lv_dev_select.setAdapter(new CommonAdapter<String>(context, list, R.layout.item_select_dev_listview) {
			@Override
			public void convert(ViewHolder helper, String item, int position) {
				TextView tv_content = helper.getView(R.id.tv_content);
				tv_content.setText(item);
			}
		});
		lv_dev_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((TextView)showView).setText(list.get(position));
				if(mode ==1 ){
					if(position == 0){
						is_zigbee = true;
						//无输入框
						layoutInput.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}else{
						is_zigbee = false;
						//隐藏列表
						listView.setVisibility(View.GONE);
						//有输入框
						layoutInput.setVisibility(View.VISIBLE);
					}
				}
				if (myPopupWindow!=null && myPopupWindow.isShowing()) {
					myPopupWindow.dismiss();
					myPopupWindow = null;
				}
			}
		});
		
		getWindowManager().getDefaultDisplay().getWidth();
		getWindowManager().getDefaultDisplay().getHeight();
		myPopupWindow = new PopupWindow(view, dropView.getWidth(), -2,true);
		myPopupWindow.setOutsideTouchable(false);
		myPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Shown directly under dropView, with the same size and offset as the drop-down popup.
		myPopupWindow.showAsDropDown(dropView, 0, -5);
	}
}
