/*
 * Builds the form for adding a security device to a room. Each resume loads the rooms, and only
 * after that succeeds does it load the "safety" RIUs, preselecting a room and the first RIU. The
 * room and RIU buttons open a drop-down popup of those names. Picking an entry writes the label
 * and the shared roomName or select_riuId fields. Save checks the text fields and those two
 * selections in a fixed order, then sends addDeviceToRoom.
 */
package com.syrora.jiatianxia.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.entity.NewDevicesInfoEntity;
import com.syrora.jiatianxia.entity.RiuQueryEntity;
import com.syrora.jiatianxia.entity.RoomInfoEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RiuManageUtils;
import com.syrora.jiatianxia.tool.RoomManageUtils;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;
import com.syrora.support.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 安全防护设备添加
 */
public class DevAddSecurityFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Tapping the background outside the inputs hides the soft keyboard.
	 */
	@ViewInject(id=R.id.layout_root,click="onClick")
	PercentLinearLayout layout_root;
	
	@ViewInject(id = R.id.etv_device_name)
	EditText etvDevName;
	@ViewInject(id = R.id.etv_device_mac)
	EditText etvDevMac;
	@ViewInject(id = R.id.etv_device_id)
	EditText etvDevId;
	@ViewInject(id = R.id.etv_device_net_addr)
	EditText etvDevNetAddr;
	
	@ViewInject(id = R.id.btn_dev_riu,click="onClick")
	Button btnDevRiu;
	@ViewInject(id = R.id.btn_dev_room,click="onClick")
	Button btnDevRoom;
	@ViewInject(id = R.id.btn_dev_type,click="onClick")
	Button btnDevType;
	@ViewInject(id = R.id.btn_save,click="onClick")
	Button btnSave;

	@ViewInject(id = R.id.tv_dev_riu)
	TextView tvDevRiu;
	@ViewInject(id = R.id.tv_dev_room)
	TextView tvDevRoom;
	@ViewInject(id = R.id.tv_dev_type)
	TextView tvDevType;

	@ViewInject(id = R.id.relayout_dev_type)
	PercentRelativeLayout relayoutDevType;
	@ViewInject(id = R.id.root_relayout_dev_type)
	PercentRelativeLayout rootRelayoutDevType;

	@ViewInject(id = R.id.relayout_dev_riu)
	PercentRelativeLayout relayoutDevRiu;
	@ViewInject(id = R.id.relayout_dev_room)
	PercentRelativeLayout relayoutDevRoom;

	private List<RoomInfoEntity> roomList = new ArrayList<RoomInfoEntity>();
	private List<RiuQueryEntity> riuList = new ArrayList<RiuQueryEntity>();
	/**
	 * -1 means no RIU is chosen, and save refuses while it stays -1. It is set to the first RIU by
	 * getRius, or to the picked entry by the popup with tag 1.
	 */
	int select_riuId = -1;
	/**
	 * Stays null until a non-empty room list arrives. The room button treats null or empty as "no
	 * data" and fetches again.
	 */
	String[] arrayRooms = null;
	/**
	 * Set by initViews or by the room popup. Save rejects it while it is empty or the literal text
	 * "null".
	 */
	String roomName = "";

	private CommonAdapter<NewDevicesInfoEntity> adapter = null;

	private List<DevicesInfoEntity> devTypeList = new ArrayList<DevicesInfoEntity>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_dev_add_safegard, container, false);
		// 找控件
		BaseActivity.initInjectedView(this, rootView);
		// INVISIBLE rather than GONE, so the type row keeps its space in the layout while it is
		// hidden.
		rootRelayoutDevType.setVisibility(View.INVISIBLE);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetching on every resume also reruns getRius, which moves the RIU choice back to the
		// first RIU. The room choice survives while it is still listed.
		getRooms();
	}
	/**
	 * 事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_root:
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.btn_save: // 保存
			// Checks run as name, RIU, room, MAC, then network address. The first failure shows
			// its toast and returns. A name of 21 characters is rejected; one of 20 passes.
			String devName = etvDevName.getText().toString();
			if (StringUtil.isEmpty(devName)) {
				ToastUtil.show(context, R.string.tip_set_dev_name);
				return;
			}
			if(devName.length() > 20){
				ToastUtil.show(context, getString(R.string.str_toast114));
				return;
			}
		
			if(select_riuId == -1){
				ToastUtil.show(context, R.string.tip_select_riu);
				return;
			}
			
			String mac = etvDevMac.getText().toString().trim();
			String netAddr = etvDevNetAddr.getText().toString().trim();
			if(TextUtils.isEmpty(roomName) || "null".equalsIgnoreCase(roomName)){
				ToastUtil.show(context, R.string.tip_no_select_room);
				return;
			}
			if(StringUtil.isEmpty(mac)){
				ToastUtil.show(context, R.string.tip_no_mac_net_addr); 
				return;
			}
			// The address must be non-empty and pass StringUtil.isMatcher.
			if(StringUtil.isEmpty(netAddr) || !StringUtil.isMatcher(netAddr)){
				ToastUtil.show(context, R.string.tip_no_ip_net_addr); 
				return;
			}
			
			DeviceManageUtils deviceManageUtils = new DeviceManageUtils(context);
			// Apart from the form values, the fixed arguments are empty strings, 0, "bc" and an
			// empty JSONObject. The form is not cleared after success, so pressing save again
			// sends the same device.
			deviceManageUtils.addDeviceToRoom(roomName, select_riuId, "", devName, mac, netAddr, 0, "bc", "", new JSONObject(), "", new RecvierCallBack() {
				
				@Override
				public void onSuccess(Object obj) {
					// Drops the cache entry under this key after a device is added.
					mCache.remove("com.syrora.jiatianxiadeviceList");
					ToastUtil.show(context, R.string.tip_add_success);

				}
				
				@Override
				public void onFailure(String error, Object obj) {
					// Only the "out_of_limit" error gets its own message; any other error shows
					// the generic failure toast.
					if(error.equals("out_of_limit")){
						ToastUtil.show(context, XHCApplication.getStringResources(R.string.str_toast47));
					}else{
						ToastUtil.show(context, R.string.tip_operate_failure);
					}

					
				}
			});
			break;
		case R.id.btn_dev_room: // 房间
			List<String> listRoomName = new ArrayList<String>();
			// With no rooms it starts a fetch and returns, so the user has to tap again once the
			// data arrives.
			if(arrayRooms == null || arrayRooms.length < 1  ){
				ToastUtil.show(context, R.string.tip_no_room_data);
				getRooms();
				return;
			}
			for (int i = 0; i < arrayRooms.length; i++) {
				listRoomName.add(arrayRooms[i]);
			}
			initDropPopupWindow(relayoutDevRoom, tvDevRoom, listRoomName, 0);
			break;
		case R.id.btn_dev_type: // 设备类型
			// The device type button has no action.
			break;
		case R.id.btn_dev_riu: // Riu
			List<String> listRiu = new ArrayList<String>();
			// With no RIUs it refetches them the same way the room button refetches rooms.
			if(riuList.size() < 1){
				ToastUtil.show(context, R.string.tip_no_riu_data);
				getRius();
				return;
			}
			for (int i = 0; i < riuList.size(); i++) {
				listRiu.add(riuList.get(i).getRiu_name());
			}

			// listRiu is built in riuList order, so a popup position indexes riuList directly.
			initDropPopupWindow(relayoutDevRiu, tvDevRiu, listRiu, 1);
			break;
		default:
			break;
		}

	}

	protected void initViews() {
		if (roomList.size() > 0) {
			// An empty roomList leaves arrayRooms and roomName as they were. Otherwise the first
			// room is preselected, unless the room picked earlier is still listed, so that saving
			// has a room.
			arrayRooms = new String[roomList.size()];
			for (int i = 0; i < roomList.size(); i++) {
				arrayRooms[i] = roomList.get(i).getRoom_name();
			}

			if (!Arrays.asList(arrayRooms).contains(roomName)) {
				tvDevRoom.setText(arrayRooms[0]);
				roomName = arrayRooms[0];
			}
		}
	}

	/**
	 * 获取智能设备房间
	 */
	private void getRooms() {
		RoomManageUtils roomManageUtils = new RoomManageUtils(context);
		roomManageUtils.getAllRooms(new RecvierCallBack() {

			@Override
			public void onSuccess(Object obj) {
				if (obj != null) {
					roomList.clear();
					// The old list is cleared and then replaced by the callback's list. A null
					// result or a failure leaves the previous rooms and skips the RIU fetch.
					roomList = (List<RoomInfoEntity>) obj;
					initViews();
					getRius();
				} 
			}
			

			@Override
			public void onFailure(String error, Object obj) {

			}
		});
	}

	
	/**
	 * 获取安防类型的Riu
	 */
	private void getRius() {
		RiuManageUtils riuManageUtils = new RiuManageUtils(context);
		// Asks for RIUs of the "safety" kind, with an empty first argument.
		riuManageUtils.Query_RiuDevice("", "safety", new RecvierCallBack() {
			@Override
			public void onFailure(String msg, Object error) {}

			@Override
			public void onSuccess(Object obj) {
				if (riuList != null) {
					riuList.clear();
				}
				riuList = (List<RiuQueryEntity>) obj;
				// On success the first RIU always replaces any earlier choice. An empty result
				// only shows a toast, so select_riuId keeps its previous value.
				if (riuList.size() > 0) {
					tvDevRiu.setText(riuList.get(0).getRiu_name());
					select_riuId = riuList.get(0).getRiu_id();
				} else {
					ToastUtil.show(context, R.string.tip_no_riu_data);
				}
			}
		});
	}

	
	/**
	 * 通过riuId获取设备类型
	 */
	private void getDevTypeByRiu(final int riuId) {
		DeviceManageUtils deviceManageUtils = new DeviceManageUtils(context);
		// On success the device types replace devTypeList; a null result shows a data-error toast
		// instead.
		deviceManageUtils.queryDeviceType(riuId, new RecvierCallBack() {

			@Override
			public void onSuccess(Object obj) {
				if (obj == null) {
					ToastUtil.showLong(context, context.getResources()
							.getString(R.string.tips_data_error));
				} else {
					if (devTypeList != null) {
						devTypeList.clear();
					}
					devTypeList = (List<DevicesInfoEntity>) obj;
				}
			}
			
			@Override
			public void onFailure(String error, Object obj) {

			}
		});

	}

	
	/**
	 * pop列表显示
	 */
	private PopupWindow myPopupWindow;

	/**
	 * Shows list as a drop-down under showLoc. Tag 0 writes the pick to roomName and tag 1 writes
	 * it to select_riuId; either way showView shows the picked text.
	 */
	private void initDropPopupWindow(final View showLoc, final View showView,
			final List<String> list, final int tag) {
		View view = context.getLayoutInflater().inflate(
				R.layout.dialog_select_dev, null);

		ListView lv_dev_select = (ListView) view
				.findViewById(R.id.lv_dev_select);
		lv_dev_select.setAdapter(new CommonAdapter<String>(context, list,
				R.layout.item_select_dev_listview) {

			@Override
			public void convert(ViewHolder helper, String item, int position) {
				TextView textView = (TextView) helper.getView(R.id.tv_content);
				textView.setText(item);

			}
		});
		lv_dev_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((TextView) showView).setText(list.get(position));
				if (tag == 0) { // 房间
					roomName = list.get(position);
				}

				if (tag == 1) { // Riu
					// Valid only while riuList still matches the list the popup was built from. A
					// refetch that returns after the popup opened would change that.
					select_riuId = riuList.get(position).getRiu_id();
				}
				// Clearing the field after dismissing leaves no stale popup for the next call.
				if (myPopupWindow != null && myPopupWindow.isShowing()) {
					myPopupWindow.dismiss();
					myPopupWindow = null;
				}
			}
		});
		// Only height is used. It limits tall lists.
		int width = context.getWindowManager().getDefaultDisplay().getWidth();
		int height = context.getWindowManager().getDefaultDisplay().getHeight();
		// Above five entries the popup is capped at 40% of the screen height and scrolls; on a
		// 1920-pixel screen that is 768 pixels. Five or fewer entries wrap their content. The
		// width always matches the anchor row.
		if (list.size() > 5) {
			myPopupWindow = new PopupWindow(view, showLoc.getWidth(),
					(int) (height * 0.4), true);
		} else {
			myPopupWindow = new PopupWindow(view, showLoc.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}

		myPopupWindow.setOutsideTouchable(false);
		myPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The -5 vertical offset moves the popup up so it overlaps the anchor's bottom edge by 5
		// pixels.
		myPopupWindow.showAsDropDown(showLoc, 0, -5);
	}

	/**
	 * Left empty because loading happens in onResume.
	 */
	@Override
	protected void lazyLoad() {
		
	}
}
