/*
 * Collects the settings for a new 485-bus air conditioner of one brand and sends an add request to
 * the server. onCreate reads brand_logo and brand_logo_name from the launching intent, lays out
 * the form through initViews, then fetches the room list asynchronously. When rooms arrive,
 * initViews runs again to fill arrayRooms and preselect the first room. The save button validates
 * each visible field in turn and posts a device_manager "add" map whose dev_additional entry is a
 * JSON string of brand-specific numeric addresses. Tapping the room row opens a popup grid over
 * roomList, and the choice made there is written into tvDevRoom, which is the value read at save
 * time.
 */
package com.syrora.jiatianxia.activity.device;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.entity.RoomInfoEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceControlUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RoomManageUtils;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;
import com.syrora.support.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Air485ManageActivity extends BaseActivity implements
		OnClickListener {

	@ViewInject(id = R.id.tv_title)
	TextView textViewTitle;
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View lv_return;
	@ViewInject(click = "onClick", id = R.id.layout_root)
	PercentLinearLayout layout_root;
	@ViewInject(click = "onClick", id = R.id.iv_top_add)
	ImageView ivAddDev;
	@ViewInject(click = "onClick", id = R.id.relayout_dev_room)
	PercentRelativeLayout relayoutDevRoom;

	@ViewInject(id = R.id.tv_dev_room)
	TextView tvDevRoom;
	@ViewInject(id = R.id.etv_device_name)
	EditText etvDevName;
	@ViewInject(id = R.id.etv_485_netaddr)
	EditText etvDevNetAddr;
	@ViewInject(id = R.id.ly_air_netaddr)
	PercentLinearLayout ly_air_netaddr;
	@ViewInject(id = R.id.etv_modle_id)
	EditText etv_modle_id;
	@ViewInject(id = R.id.etv_room_in_net_addr)
	EditText etv_room_in_net_addr;
	@ViewInject(id = R.id.etv_room_out_net_addr)
	EditText etv_room_out_net_addr;
	@ViewInject(id = R.id.ly_modle_code)
	PercentLinearLayout ly_modle_code;
	@ViewInject(id = R.id.ly_dev_in_netaddr)
	PercentLinearLayout ly_dev_in_netaddr;
	@ViewInject(id = R.id.ly_dev_out_netaddr)
	PercentLinearLayout ly_dev_out_netaddr;

	/**
	 * getRooms replaces this list with the fetched one rather than refilling it; the popup adapter
	 * binds to whatever list this field holds when the popup is built.
	 */
	private List<RoomInfoEntity> roomList = new ArrayList<RoomInfoEntity>();

	@SuppressWarnings("unused")
	int select_riuId = -1;
	private PopupWindow myPopupWindow;
	String select_DevType = null;
	private String select_room_name;
	/**
	 * Holds the room names in roomList order. It stays null until a non-empty room list has
	 * arrived, and the room row click treats that as "no rooms yet".
	 */
	String[] arrayRooms = null;
	String roomName = "";

	private String brand_logo;
	private String brand_logo_name;

	private List<DevicesInfoEntity> devTypeList = new ArrayList<DevicesInfoEntity>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev_add_485air);
		// Either extra may be absent; a null brand_logo matches none of the brand branches in
		// initViews, so only the base rows show.
		brand_logo = getIntent().getStringExtra("brand_logo");
		brand_logo_name = getIntent().getStringExtra("brand_logo_name");
		initViews();
		// initViews has already run with an empty roomList, so its room block is skipped here and
		// only takes effect on the second call made from getRooms.
		getRooms();
	}

	@Override
	protected void initViews() {
		// Runs twice, from onCreate and after rooms load; the brand branches only ever make rows
		// visible, so repeating them yields the same layout.
		if (!StringUtil.isEmpty(brand_logo_name)) {
			textViewTitle.setText(brand_logo_name);
		}
		ivAddDev.setImageResource(R.drawable.air_485_save);
		// The dev_net_addr row follows CONTROL_TYPE, but the last brand branch below forces it
		// visible regardless of that setting.
		if (GlobalConstant.CONTROL_TYPE == 1) {
			ly_air_netaddr.setVisibility(View.VISIBLE);
		} else {
			ly_air_netaddr.setVisibility(View.GONE);
		}

		// Each known brand_logo value turns on its own mix of module, indoor and outdoor address
		// rows; these visibilities later decide which fields the save handler requires and what
		// goes into dev_additional.
		if ("midea".equals(brand_logo)) {
			ly_modle_code.setVisibility(View.VISIBLE);
			ly_dev_in_netaddr.setVisibility(View.VISIBLE);
		} else if ("hisense".equals(brand_logo)) {
			ly_modle_code.setVisibility(View.VISIBLE);
			ly_dev_in_netaddr.setVisibility(View.VISIBLE);
			ly_dev_out_netaddr.setVisibility(View.VISIBLE);
		} else if ("daikin".equals(brand_logo)) {
			ly_modle_code.setVisibility(View.VISIBLE);
			ly_dev_in_netaddr.setVisibility(View.VISIBLE);
		} else if ("hitachi".equals(brand_logo)) {
			ly_modle_code.setVisibility(View.VISIBLE);
			ly_dev_in_netaddr.setVisibility(View.VISIBLE);
			ly_dev_out_netaddr.setVisibility(View.VISIBLE);
		} else if ("mitsubishi".equals(brand_logo)) {
			ly_modle_code.setVisibility(View.VISIBLE);
		} else if ("panasonic".equals(brand_logo)) {
			ly_dev_out_netaddr.setVisibility(View.VISIBLE);
		} else if ("fujitsu".equals(brand_logo)) {
			ly_modle_code.setVisibility(View.VISIBLE);
			ly_dev_in_netaddr.setVisibility(View.VISIBLE);
		} else if ("zhonghong".equals(brand_logo)) {
			ly_modle_code.setVisibility(View.VISIBLE);
			ly_dev_in_netaddr.setVisibility(View.VISIBLE);
			ly_dev_out_netaddr.setVisibility(View.VISIBLE);
			ly_air_netaddr.setVisibility(View.VISIBLE);
		}

		// With rooms A and B, arrayRooms becomes {A, B} and A is shown as the default room until
		// the user picks another.
		if (roomList.size() > 0) {
			arrayRooms = new String[roomList.size()];
			for (int i = 0; i < roomList.size(); i++) {
				arrayRooms[i] = roomList.get(i).getRoom_name();
			}
			tvDevRoom.setText(arrayRooms[0]);
			this.roomName = arrayRooms[0];
		}

	}

	@Override
	protected void registerListeners() {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void getRooms() {
		new RoomManageUtils(context).getAllRooms(new RecvierCallBack() {
			@Override
			public void onSuccess(Object data) {
				// A null result leaves the previous list and labels in place, and onFailure does
				// nothing, so the room list can stay empty.
				if (data != null) {
					roomList.clear();
					roomList = (List<RoomInfoEntity>) data;
					initViews();
				}
			}

			@Override
			public void onFailure(String msg, Object errorMsg) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		switch (resId) {
		case R.id.lv_left_tab:
			finish();
			break;
		case R.id.iv_top_add:
			// room_name is taken from the label text, so it is either the default first room or
			// the last popup pick.
			Map<String, Object> mapParams = new HashMap<String, Object>();
			mapParams.put("msg_type", "device_manager");
			mapParams.put("command", "add");
			mapParams.put("from_role", "phone");
			mapParams.put("from_account", XHCApplication.FROM_ACCOUNT);
			mapParams.put("room_name", tvDevRoom.getText().toString());

			String dev_name = etvDevName.getText().toString();
			// Checks run in a fixed order (name, bus address, module id, outdoor address, indoor
			// address); the first failure shows its toast and returns without sending anything.
			if (StringUtil.isEmpty(dev_name)) {
				ToastUtil.show(context, R.string.tip_set_dev_name);
				return;
			}
			mapParams.put("dev_name", dev_name);
			mapParams.put("dev_class_type", "aircondition_485");
			// Only visible rows are validated and sent, so hidden fields are ignored even if they
			// hold text.
			if (ly_air_netaddr.getVisibility() == View.VISIBLE) {
				if (StringUtil.isEmpty(etvDevNetAddr.getText().toString())) {
					ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast48));
					return;
				}
				mapParams.put("dev_net_addr", etvDevNetAddr.getText().toString());
			}
			mapParams.put("brand_logo", brand_logo);
			JSONObject object = new JSONObject();
			// tipId tracks which field is being parsed so the catch block shows that field's
			// message. It is advanced before each block, e.g. a non-numeric indoor address fails
			// after tipId became str_toast50.
			int tipId = R.string.str_toast49;
			try {
				if (ly_modle_code.getVisibility()==View.VISIBLE) {
					if (StringUtil.isEmpty(etv_modle_id.getText().toString())) {
						ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast49));
						return;
					}
					// Integer.valueOf throws NumberFormatException on text such as "12a" or a
					// number beyond int range, which lands in the catch below.
					object.put("module_id", Integer.valueOf(etv_modle_id.getText().toString()).intValue());
				}
				tipId = R.string.str_toast51;
				if (ly_dev_out_netaddr.getVisibility()==View.VISIBLE) {
					if (StringUtil.isEmpty(etv_room_out_net_addr.getText().toString())) {
						ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast51));
						return;
					}
					object.put("out_door_addr", Integer.valueOf(etv_room_out_net_addr.getText().toString()));
				}
				tipId = R.string.str_toast50;
				if (ly_dev_in_netaddr.getVisibility()==View.VISIBLE) {
					if (StringUtil.isEmpty(etv_room_in_net_addr.getText().toString())) {
						ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast50));
						return;
					}
					object.put("in_door_addr", Integer.valueOf(etv_room_in_net_addr.getText().toString()));
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.show(context, XHCApplication.getContext().getString(tipId));
				return;
			}
			// When no brand rows are visible this is the empty object "{}".
			mapParams.put("dev_additional", object.toString());
			new DeviceControlUtils(context).sendDataToServer(mapParams,
					new RecvierCallBack() {

						@Override
						public void onSuccess(Object data) {
							// On success the screen closes; on failure only an "out_of_limit"
							// reason produces a user message, and other failures are only logged.
							ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast41));
							Air485ManageActivity.this.finish();
						}

						@Override
						public void onFailure(String msg, Object errorMsg) {
							LogUtil.d("errormsg : " + msg + " " + errorMsg.toString());
							if (msg.equals("out_of_limit")) {
								ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast47));
							}
						}
					});
			break;
		// Tapping the background hides the soft keyboard.
		case R.id.layout_root:
			((InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.relayout_dev_room:

			List<String> lstTemp = new ArrayList<String>();

			// With no rooms yet, the user is told and the fetch is retried instead of opening an
			// empty picker.
			if (arrayRooms == null || arrayRooms.length < 1) {
				ToastUtil.show(context, R.string.tip_no_room_data);
				getRooms();// 获取房间列表
				return;
			}
			for (int i = 0; i < arrayRooms.length; i++) {

				lstTemp.add(arrayRooms[i]);
			}
			// The popup is passed the room row as its parent but is shown centred on the window.
			initDropPopupWindow(relayoutDevRoom);
			break;

		default:
			break;
		}
	}

	/**
	 * 房间列表选择对话框 高：窗口布局参数页高度结点或参数计算,初始化数据也在这里
	 ****/
	private void initDropPopupWindow(View parentView) {
		// Each call inflates a fresh popup view and adapter bound to the current roomList; both
		// the close button and a grid pick dismiss it and reset myPopupWindow to null.
		final View vPopupWindow = context.getLayoutInflater().inflate(
				R.layout.dialog_air485_room_select, null, false);
		final PercentLinearLayout rootlayout = (PercentLinearLayout) vPopupWindow
				.findViewById(R.id.layout_gv_root);
		final GridView gvRoomTypeList = (GridView) vPopupWindow
				.findViewById(R.id.gv_room_type);
		ImageButton ibtnClose = (ImageButton) vPopupWindow
				.findViewById(R.id.ibtn_switch);
		ibtnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myPopupWindow != null && myPopupWindow.isShowing()) {
					myPopupWindow.dismiss();
					myPopupWindow = null;
				}
			}
		});

		gvRoomTypeList
				.setAdapter(new CommonAdapter<RoomInfoEntity>(context,
						roomList, R.layout.item_s_dev_modify) {

					@Override
					public void convert(ViewHolder helper,
							RoomInfoEntity roomInfoEntity, int position) {
						PercentFrameLayout layoutRroomTypeItem = helper
								.getView(R.id.layout_room_type_item);
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutRroomTypeItem
								.getLayoutParams();
						// Item height is one sixth of the popup root's current height, e.g. a 600
						// px root gives 100 px rows.
						params.height = rootlayout.getHeight()
								/ 6;
						layoutRroomTypeItem.setLayoutParams(params);
						TextView tvRoomTypeName = helper
								.getView(R.id.tv_dev_room_modify);
						if (roomInfoEntity != null) {
							tvRoomTypeName.setText(roomInfoEntity.getRoom_name());// 设置房间名称
						}
					}

				});
		gvRoomTypeList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// position indexes roomList directly, matching the adapter's data; any
					// exception here is swallowed so the popup still closes.
					select_room_name = roomList.get(position).getRoom_name();
					tvDevRoom.setText(select_room_name);
				} catch (Exception e) {
				}
				if (myPopupWindow != null && myPopupWindow.isShowing()) {
					myPopupWindow.dismiss();
					myPopupWindow = null;
				}
			}
		});
		// The last argument makes the popup focusable, so it takes key input while shown.
		myPopupWindow = new PopupWindow(vPopupWindow,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		myPopupWindow.setOutsideTouchable(false);
		myPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		myPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0,
				0);
	}

}
