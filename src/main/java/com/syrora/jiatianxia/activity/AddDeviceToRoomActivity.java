/*
 * Lets the user name a remote-controlled device, pick a room for it and ask the hub to add it. The
 * remote id, plug token and class type come from the launching intent, and the room names come
 * from an asynchronous RoomManageUtils load whose first room becomes the default choice. Tapping
 * the room label opens a popup grid of rooms. Saving validates the input and sends a
 * device_manager "add" JSON message through XhcSendData. The screen closes with result 1 only when
 * a successful "add" reply echoes this screen's remoteid.
 */
package com.syrora.jiatianxia.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.RoomInfoEntity;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RoomManageUtils;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import xhc.smarthome.opensdk.communication.XhcSendData;
import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;

public class AddDeviceToRoomActivity extends BaseActivity implements View.OnClickListener {

	View back;
	View save;
	TextView tvDevRoom;
	/**
	 * Room names in roomList order; stays null until a room load returns a non-empty list, which
	 * showRooms checks before opening the popup.
	 */
	String[] arrayRooms = null;
	/**
	 * The chosen room name; empty until rooms load, and save refuses to send while it is empty or
	 * the text "null".
	 */
	String roomName = "";
	private PopupWindow roomPopupWindow;
	private List<RoomInfoEntity> roomList = new ArrayList<RoomInfoEntity>();
	private EditText etvDevName;
	private String remoteid;
	private String plug_token;
	private String dev_class_type;
	/**
	 * isDIY and isScreen stay 1 here and are only copied into the nested dev_additional JSON.
	 */
	private int isDIY = 1;
	private int isScreen = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device_to_device);
		initViews();
		initData();
	}

	private void initData() {
		// Room loading is asynchronous: on success the list is replaced and the label shows the
		// first room, while a failure leaves the earlier list and selection untouched.
		new RoomManageUtils(context).getAllRooms(new RecvierCallBack() {

			@Override
			public void onSuccess(Object data) {
				if (data != null) {
					roomList.clear();
					// roomList now refers to the callback's list object, which the popup adapter
					// built later reads.
					roomList = (List<RoomInfoEntity>) data;
					initViewData();
				}
			}

			@Override
			public void onFailure(String code, Object data) {
			}
		});
	}

	protected void initViews() {
		Intent data = getIntent();
		if (data != null) {
			// The three values come from the "device" bundle extra; if any is empty, save shows an
			// error toast instead of sending.
			Bundle b = data.getBundleExtra("device");
			remoteid = b.getString("remoteId");
			plug_token = b.getString("plug_token");
			dev_class_type = b.getString("dev_class_type");
		}
		back = findViewById(R.id.ir_back);
		back.setOnClickListener(this);
		tvDevRoom = (TextView) findViewById(R.id.relayout_dev_room);
		tvDevRoom.setOnClickListener(this);
		etvDevName = (EditText) findViewById(R.id.etv_device_name);
		save = findViewById(R.id.btn_save);
		save.setOnClickListener(this);
	}

	/**
	 * For example, rooms [Living, Bed] give arrayRooms {"Living","Bed"}, label "Living" and
	 * roomName "Living"; an empty list changes nothing.
	 */
	private void initViewData() {
		if (roomList.size() > 0) {
			arrayRooms = new String[roomList.size()];
			for (int i = 0; i < roomList.size(); i++) {
				arrayRooms[i] = roomList.get(i).getRoom_name();
			}
			tvDevRoom.setText(arrayRooms[0]);
			roomName = arrayRooms[0];
		}
	}

	@Override
	protected void registerListeners() {
	}

	/**
	 * Checks run in a fixed order (device identifiers, then room, then name), showing one toast
	 * and returning at the first failure. Any JSON error is only logged.
	 */
	private void save() {
		try {
			if (TextUtils.isEmpty(remoteid) || TextUtils.isEmpty(plug_token) || TextUtils.isEmpty(dev_class_type)) {
				ToastUtil.show(context, getString(R.string.get_remote_err));
				return;
			}
			String devName = etvDevName.getText().toString();
			if (TextUtils.isEmpty(roomName) || "null".equalsIgnoreCase(roomName)) {
				ToastUtil.show(context, R.string.tip_no_select_room);
				return;
			}
			if (StringUtil.isEmpty(devName)) {
				ToastUtil.show(context, R.string.tip_set_dev_name);
				return;
			}
			JSONObject dev_additional_data = new JSONObject();
			dev_additional_data.put("remoteid", remoteid);
			dev_additional_data.put("plug_token", plug_token);
			dev_additional_data.put("dev_class_type", dev_class_type);
			dev_additional_data.put("isDIY", isDIY);
			dev_additional_data.put("isScreen", isScreen);

			JSONObject data = new JSONObject();
			data.put("msg_type", "device_manager");
			data.put("command", "add");
			data.put("from_role", "phone");
			data.put("from_account", XHCApplication.FROM_ACCOUNT);
			data.put("room_name", roomName);
			data.put("riu_id", -1);
			data.put("dev_class_type", dev_class_type);
			data.put("dev_name", devName);
			data.put("dev_addr", remoteid);
			data.put("dev_net_addr", plug_token);
			data.put("dev_key", 1);
			data.put("brand_logo", "tiqiaa");
			data.put("dev_state", "");
			// The same identifiers are nested again as a JSON string; the reply listener matches
			// on the remoteid inside it.
			data.put("dev_additional", dev_additional_data.toString());
			data.put("dev_version", "");
			XhcSendData.sendMessage(data.toString(), xhcGetDataBackListener);
			// The dialog is shown after sending; only the success path in the reply listener stops
			// it here.
			showProgressDialog("", 3000L, true);
		} catch (Exception e) {
			LogUtil.f("save err:" + e.toString());
		}
	}

	private XhcGetDataBackListener xhcGetDataBackListener = new XhcGetDataBackListener() {

		@Override
		public void IDataBackSuccess(String source_type, String source_addr, String data) {
			LogUtil.f("IDataBackSuccess:" + data);
			try {
				JSONObject recv = new JSONObject(data);
				String msg_type = recv.getString("msg_type");
				if (msg_type.equals("device_manager")) {
					String command = recv.getString("command");
					if (command.equals("add")) {
						String result = recv.getString("result");
						if (result.equals("success")) {
							JSONObject dev_additional = new JSONObject(recv.getString("dev_additional"));
							if (dev_additional.has("remoteid")) {
								if (dev_additional.getString("remoteid").equals(remoteid)) {
									// Stopping the dialog, the toast and finish are posted with
									// runOnUiThread so they run on the main thread, whichever
									// thread delivers the reply.
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											stopProgressDialog();
											ToastUtil.show(AddDeviceToRoomActivity.this, getString(R.string.save_sucess));
											// Result code 1 tells the caller that the device was
											// added.
											setResult(1);
											finish();
										}
									});
								}
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void IDataBackError(String arg0, String arg1) {
			LogUtil.f("IDataBackError:" + arg1);
		}
	};

	/**
	 * With no room names yet, it shows a toast and reloads rooms instead of opening an empty
	 * popup, so the user taps again after loading.
	 */
	private void showRooms(View v) {
		if (arrayRooms == null || arrayRooms.length < 1) {
			ToastUtil.show(context, R.string.tip_no_room_data);
			initData();
		} else {
			initDropPopupWindow(v);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ir_back:// 返回
			finish();
			break;
		case R.id.relayout_dev_room:
			showRooms(v);
			break;
		case R.id.btn_save:
			LogUtil.f("save onclick---------");
			save();
			break;
		default:
			break;
		}
	}

	/**
	 * A new popup is built on each call from the current roomList. Picking a cell sets roomName
	 * and the label, then dismisses the popup and clears its reference. The switch button only
	 * dismisses it.
	 */
	private void initDropPopupWindow(View v) {
		View popupView = context.getLayoutInflater().inflate(R.layout.dialog_air485_room_select, null);
		final PercentLinearLayout rootlayout = (PercentLinearLayout) popupView.findViewById(R.id.layout_gv_root);
		GridView gv_room_type = (GridView) popupView.findViewById(R.id.gv_room_type);
		ImageButton ibtn_switch = (ImageButton) popupView.findViewById(R.id.ibtn_switch);
		ibtn_switch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (roomPopupWindow != null && roomPopupWindow.isShowing()) {
					roomPopupWindow.dismiss();
					roomPopupWindow = null;
				}
			}
		});
		gv_room_type.setAdapter(new CommonAdapter<RoomInfoEntity>(context, roomList, R.layout.item_s_dev_modify) {

			@Override
			public void convert(ViewHolder holder, RoomInfoEntity item, int position) {
				PercentFrameLayout viewById = (PercentFrameLayout) holder.getView(R.id.layout_room_type_item);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewById.getLayoutParams();
				// Each cell is one sixth of the root layout's current height, for example 100
				// pixels for a 600-pixel root.
				params.height = rootlayout.getHeight() / 6;
				viewById.setLayoutParams(params);
				TextView tv_dev_room_name = (TextView) holder.getView(R.id.tv_dev_room_modify);
				if (item != null) {

					tv_dev_room_name.setText(item.getRoom_name());
				}
			}
		});
		gv_room_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The position indexes roomList, the same list the adapter shows, so the
					// picked name matches the tapped cell.
					roomName = roomList.get(position).getRoom_name();
					tvDevRoom.setText(roomName);
				} catch (Exception e) {

				}
				if (roomPopupWindow != null && roomPopupWindow.isShowing()) {
					roomPopupWindow.dismiss();
					roomPopupWindow = null;
				}

			}
		});
		// The popup is focusable (last argument true), is given a background drawable, and is
		// centred in the window of the tapped view.
		roomPopupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		roomPopupWindow.setOutsideTouchable(false);
		roomPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		roomPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

}
