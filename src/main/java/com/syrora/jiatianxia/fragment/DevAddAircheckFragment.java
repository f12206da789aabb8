/*
 * Collects the fields for a new device (host, room, name, MAC address and reporting interval),
 * validates them and submits them through DeviceManageUtils.addDeviceToRoom. Each onResume starts
 * a chain: getRooms fills roomList and arrayRooms, then getRius queries hosts of the "aircheck"
 * kind, preselects the first and calls getDevTypeByRiu to load devTypeList for it. The host and
 * room buttons open drop-down popups built by initDropPopupWindow, whose item click writes the
 * choice into the shown text and into roomName or select_riuId. Save checks the inputs in a fixed
 * order and stops at the first failure with a tip.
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

import org.json.JSONException;
import org.json.JSONObject;

public class DevAddAircheckFragment extends BaseFragment implements
		View.OnClickListener {

	@ViewInject(id = R.id.layout_root, click = "onClick")
	PercentLinearLayout layout_root;

	@ViewInject(id = R.id.etv_device_name)
	EditText etvDevName;

	@ViewInject(id = R.id.etv_device_mac)
	EditText etvDevMac;

	@ViewInject(id = R.id.etv_device_interval)
	EditText etvDevInterval;

	@ViewInject(id = R.id.tv_dev_riu)
	TextView tvDevRiu;

	@ViewInject(id = R.id.tv_dev_room)
	TextView tvDevRoom;

	@ViewInject(id = R.id.btn_dev_riu, click = "onClick")
	Button btnDevRiu;

	@ViewInject(id = R.id.btn_dev_room, click = "onClick")
	Button btnDevRoom;

	@ViewInject(id = R.id.btn_dev_type, click = "onClick")
	Button btnDevType;

	@ViewInject(id = R.id.btn_save, click = "onClick")
	Button btnSave;

	@ViewInject(id = R.id.relayout_dev_riu)
	PercentRelativeLayout relayoutDevRiu;

	@ViewInject(id = R.id.relayout_dev_room)
	PercentRelativeLayout relayoutDevRoom;

	@ViewInject(id = R.id.relayout_dev_type)
	PercentRelativeLayout relayoutDevType;

	private PopupWindow myPopupWindow;

	private List<RoomInfoEntity> roomList = new ArrayList<RoomInfoEntity>();
	private List<RiuQueryEntity> riuList = new ArrayList<RiuQueryEntity>();

	/**
	 * -1 means no host yet; getRius sets it to the first host found, and save refuses to run while
	 * it is still -1.
	 */
	int select_riuId = -1;
	/**
	 * Preset device type sent on save; because it starts non-empty, the type check in save passes
	 * without the user picking a type.
	 */
	String select_DevType = "airnut";
	String[] arrayRooms = null;
	String roomName = "";

	private CommonAdapter<NewDevicesInfoEntity> adapter = null;
	private List<DevicesInfoEntity> devTypeList = new ArrayList<DevicesInfoEntity>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dev_add_aircheck, viewGroup, false);
		BaseActivity.initInjectedView(this, view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads rooms, and through them hosts and device types, every time the screen comes back
		// to the foreground.
		getRooms();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_dev_riu:// 指定中控
			List<String> list_riu = new ArrayList<>();
			// With no hosts loaded the tap just refetches them; getRius shows a tip if the reply
			// is empty.
			if (riuList.size() < 1) {
				getRius();// 重新获取一次主机
				return;
			}
			for (int i = 0; i < riuList.size(); i++) {
				list_riu.add(riuList.get(i).getRiu_name());
			}
			// Type 1 makes the item click store the host id and reload device types for it.
			initDropPopupWindow(relayoutDevRiu, tvDevRiu, list_riu, 1);
			break;
		case R.id.btn_dev_room:// 选择房间
			List<String> list = new ArrayList<>();
			if (arrayRooms == null || arrayRooms.length< 1) {
				ToastUtil.show(context, R.string.tip_no_room_data);
				getRooms();
				return;
			}
			for (int i = 0; i < arrayRooms.length; i++) {
				list.add(arrayRooms[i]);
			}
			initDropPopupWindow(relayoutDevRoom, tvDevRoom, list, 0);
			break;
		case R.id.btn_dev_type:// 设备类型
			// Device types depend on a host, so nothing happens until one is selected.
			if (select_riuId == -1) {
				return;
			}
			// With no types loaded the tap only starts a fetch for the selected host.
			if (devTypeList.size() < 1) {
				getDevTypeByRiu(select_riuId);
				return;
			}
			List<String> devAcList = new ArrayList<>();
			for (int i = 0; i < devTypeList.size(); i++) {
				devAcList.add(devTypeList.get(i).getDev_class_name());
			}
			break;
		case R.id.btn_save:// 保存

			// The MAC is trimmed here, while the name is checked untrimmed, so a name of spaces
			// only depends on StringUtil.isEmpty.
			final String hex = etvDevMac.getText().toString().trim();
			String type = select_DevType;
			final String name = etvDevName.getText().toString();
			// Checks run in order host, room, name, name length, type, MAC presence; only the
			// first failing one shows its tip.
			if (select_riuId == -1) {
				ToastUtil.show(context, R.string.tip_select_riu);
				return;
			} else if (TextUtils.isEmpty(roomName)|| "null".equalsIgnoreCase(roomName)) {
				ToastUtil.show(context, R.string.tip_no_select_room);
				return;
			} else if (StringUtil.isEmpty(name)) {
				ToastUtil.show(context, R.string.tip_set_dev_name);
				return;
			} else if (name.length() > 20){
			        ToastUtil.show(context, R.string.str_toast114);
			        return;
			}else if (TextUtils.isEmpty(type)) {
				ToastUtil.show(context, R.string.tip_select_dev_type);
				return;
			} else if (StringUtil.isEmpty(hex)) {
				ToastUtil.show(context, R.string.tip_no_mac_addr);
				return;
			}
			// Dashes and colons are stripped and letters upper-cased, e.g. "aa-bb-cc-dd-ee-ff"
			// becomes "AABBCCDDEEFF" (12 characters, accepted), while "aa:bb:cc:dd:ee" becomes 10
			// characters and is rejected; other characters are not checked.
			String macDev = hex.replace("-", "");
			String macDev2 = macDev.replace(":", "");
			macDev = macDev2.toUpperCase();
			int macLen = macDev.length();
			if (macLen != 12) {
				ToastUtil.show(context, R.string.tip_mac_addr_error);
				return;
			}

			String intNum = etvDevInterval.getText().toString();
			if (StringUtil.isEmpty(intNum)) {
				ToastUtil.show(context, R.string.tip_no_interval_time);
				return;
			}
			int intervalTime;
			try {
				// The text is read again and trimmed, so " 3 " parses as 3 while "abc" or a blank
				// after trimming goes to the catch with the range tip.
				intervalTime = Integer.valueOf(etvDevInterval.getText().toString().trim());
			} catch (NumberFormatException e) {
				ToastUtil.show(context, R.string.tip_interval_time_limit);
				return;
			}
			// Only 1 to 5 inclusive is accepted, e.g. 0 and 6 are rejected.
			if (5 < intervalTime|| intervalTime < 1) {
				ToastUtil.show(context, R.string.tip_interval_time_limit);
				return;
			}

			// The interval is sent as an "interval_time" field inside a JSON object of device
			// parameters.
			JSONObject devParams = new JSONObject();
			try {
				devParams.put("interval_time", intervalTime);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			DeviceManageUtils deviceManageUtils = new DeviceManageUtils(context);
			deviceManageUtils.addDeviceToRoom(roomName, select_riuId,type, name, macDev, "", 0, "bc", "", devParams, "",
					new RecvierCallBack() {

						@Override
						public void onSuccess(Object data) {
							// Drops the cached device list under this key so it is read fresh
							// after a successful add.
							mCache.remove("com.syrora.jiatianxiadeviceList");
							ToastUtil.show(context, R.string.tip_add_success);
						}

						@Override
						public void onFailure(String cmd, Object data) {
						  // A failure reported as "out_of_limit" gets its own tip; any other
						  // failure gets the generic one.
						  if (cmd.equals("out_of_limit")){ 
						       ToastUtil.show(context,  XHCApplication.getContext().getString(R.string.str_toast47));
						    }else{
		                                      ToastUtil.show(context, R.string.tip_operate_failure);
						    }
						}
					});
			break;
		case R.id.layout_root:
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		}
	}

	protected void initViews() {
		if (roomList.size() > 0) {
			arrayRooms = new String[roomList.size()];
			for (int i = 0; i < roomList.size(); i++) {
				arrayRooms[i] = roomList.get(i).getRoom_name();
			}
			// Keeps the current room if it is still in the reloaded list, e.g. a user's pick of
			// "Kitchen" survives a resume; otherwise the first room is selected.
			if (!Arrays.asList(arrayRooms).contains(roomName)) {
				tvDevRoom.setText(arrayRooms[0]);
				roomName = arrayRooms[0];
			}
		}

	}

	private void getRooms() {

		RoomManageUtils manageUtils = new RoomManageUtils(context);
		manageUtils.getAllRooms(new RecvierCallBack() {

			@Override
			public void onSuccess(Object data) {
				// A null reply or a failure stops the chain here, so hosts are not fetched either.
				if (data != null) {
					roomList.clear();
					roomList = (List<RoomInfoEntity>) data;
					initViews();

					// Hosts are fetched only after rooms arrive, so the two replies always land in
					// this order.
					getRius();// 获取主机
				}
			}

			@Override
			public void onFailure(String cmd, Object data) {
			}
		});
	}

	private void getRius() {// 获取主机

		RiuManageUtils riuManageUtils = new RiuManageUtils(context);
		riuManageUtils.Query_RiuDevice("", "aircheck", new RecvierCallBack() {

			@Override
			public void onSuccess(Object data) {
				if (riuList != null) {
					riuList.clear();
				}
				// The reply list replaces riuList, and the first host is preselected, overriding
				// any host picked before a reload.
				riuList = (List<RiuQueryEntity>) data;
				if (riuList.size() > 0) {
					tvDevRiu.setText(riuList.get(0).getRiu_name());

					select_riuId = riuList.get(0).getRiu_id();
					// Loads device types for the preselected host so the type button has data.
					getDevTypeByRiu(select_riuId);
				} else {
					ToastUtil.show(context, R.string.tip_no_aircheck_dev);
				}

			}

			@Override
			public void onFailure(String cmd, Object data) {
			}
		});
	}

	/** 根据主机获取设备类型 **/
	private void getDevTypeByRiu(int riuId) {

		DeviceManageUtils deviceUtils = new DeviceManageUtils(context);
		deviceUtils.queryDeviceType(riuId, new RecvierCallBack() {

			@Override
			public void onSuccess(Object data) {
				// A null reply shows an error and keeps the old type list.
				if (data == null) {
					ToastUtil.showLong(context, context.getResources().getString(R.string.tips_data_error));
					return;
				}
				if (devTypeList != null) {
					devTypeList.clear();
				}
				devTypeList = (List<DevicesInfoEntity>) data;
			}

			@Override
			public void onFailure(String cmd, Object data) {

			}
		});
	}

	/** 初始化选择的popupwindow */
	private void initDropPopupWindow(View parent, final View target,
			final List<String> list, final int type) {
		// 用于PopupWindow的View
		View contentView = context.getLayoutInflater().inflate(
				R.layout.dialog_select_dev, null);
		ListView lv = (ListView) contentView.findViewById(R.id.lv_dev_select);
		lv.setAdapter(new CommonAdapter<String>(context, list,
				R.layout.item_select_dev_listview) {
			@Override
			public void convert(ViewHolder holder, String item, int position) {

				TextView tv = (TextView) holder.getView(R.id.tv_content);
				tv.setText(item);
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((TextView) target).setText(list.get(position));

				// Type 0 is the room list, type 1 the host list, type 2 the device-type list; the
				// position indexes the same list the names were built from.
				if (type == 0) {
					roomName = list.get(position).toString();
				}

				// 获取所选的riu ；获取该riu的设备类型
				if (type == 1) {
					select_riuId = riuList.get(position).getRiu_id();
					getDevTypeByRiu(select_riuId);

				} else if (type == 2) {
					select_DevType = devTypeList.get(position).getDev_class_type();
				}

				// The popup is dropped after a pick, so each button press builds a new one.
				if (myPopupWindow != null) {
					if (myPopupWindow.isShowing()) {
						myPopupWindow.dismiss();
						myPopupWindow = null;
					}
				}
			}
		});

		context.getWindowManager().getDefaultDisplay().getWidth();
		int height = context.getWindowManager().getDefaultDisplay().getHeight();

		// Lists over five items are capped at 40% of the screen height and scroll, e.g. 6 hosts on
		// a 1920 px tall screen give a 768 px popup; shorter lists wrap their content.
		if (list.size() > 5) {
			myPopupWindow = new PopupWindow(contentView, parent.getWidth(),
					(int) (height * 0.4), true);
		} else {
			myPopupWindow = new PopupWindow(contentView, parent.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}

		myPopupWindow.setOutsideTouchable(false);
		// A background drawable is set so the popup can be dismissed by the back key and touches
		// outside it, which focusable popups on older platform versions need.
		myPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The -5 vertical offset makes the popup overlap the anchor row by 5 px.
		myPopupWindow.showAsDropDown(parent, 0, -5);
	}

	@Override
	protected void lazyLoad() {
	}
}
