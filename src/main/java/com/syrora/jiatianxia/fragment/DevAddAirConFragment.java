/*
 * Lets the user pick a room from a drop-down list on a device-entry form, and hides the soft
 * keyboard when the form background is tapped. Room names come from RoomManageUtils.getAllRooms:
 * its callback replaces roomList, and initViews copies the names into arrayRooms and preselects
 * the first one. The room button reads arrayRooms; while it is empty the button shows a tip and
 * starts a fetch instead, so a later tap after the reply opens the list. initDropPopupWindow
 * builds the popup, and its item click writes the choice back into roomName and the shown text.
 */
package com.syrora.jiatianxia.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.entity.NewDevicesInfoEntity;
import com.syrora.jiatianxia.entity.RiuQueryEntity;
import com.syrora.jiatianxia.entity.RoomInfoEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RoomManageUtils;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;
import com.syrora.support.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class DevAddAirConFragment  extends BaseFragment implements
		View.OnClickListener {

	@ViewInject(id = R.id.layout_root, click = "onClick")
	PercentLinearLayout layout_root;

	@ViewInject(id = R.id.etv_device_name)
	EditText etvDevName;

	@ViewInject(id = R.id.etv_room_in_net_addr)
	EditText etv_room_in_net_addr;

	@ViewInject(id = R.id.etv_room_out_net_addr)
	EditText etv_room_out_net_addr;

	@ViewInject(id = R.id.etv_modle_id)
	EditText etv_modle_id;

	@ViewInject(id = R.id.tv_dev_room)
	TextView tvDevRoom;

	@ViewInject(id = R.id.btn_dev_room, click = "onClick")
	Button btnDevRoom;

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
	 * -1 means no host has been chosen; it is only set from a host list picked in the popup.
	 */
	int select_riuId = -1;
	String select_DevType = null;
	String[] arrayRooms = null;
	/**
	 * Holds the room currently shown in tvDevRoom; set by initViews or by picking a room in the
	 * popup.
	 */
	String roomName = "";

	private CommonAdapter<NewDevicesInfoEntity> adapter = null;
	private List<DevicesInfoEntity> devTypeList = new ArrayList<DevicesInfoEntity>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_dev_add_485air, viewGroup, false);
		// Binds the annotated fields and click handlers to views in the inflated layout, so no
		// field is usable before this runs.
		BaseActivity.initInjectedView(this, view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_dev_room:// 选择房间
			List<String> list = new ArrayList<>();
			// No rooms are loaded yet, so a fetch starts in place of the popup; a later tap shows
			// the list once the reply has filled arrayRooms.
			if (arrayRooms == null || arrayRooms.length< 1) {
				ToastUtil.show(context, R.string.tip_no_room_data);
				getRooms();
				return;
			}
			for (int i = 0; i < arrayRooms.length; i++) {
				list.add(arrayRooms[i]);
			}
			// Type 0 tells the popup's item click to store the picked text in roomName.
			initDropPopupWindow(relayoutDevRoom, tvDevRoom, list, 0);
			break;
		case R.id.layout_root:
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		}
	}

	protected void initViews() {
		// An empty reply leaves arrayRooms and the shown room unchanged.
		if (roomList.size() > 0) {
			arrayRooms = new String[roomList.size()];
			for (int i = 0; i < roomList.size(); i++) {
				arrayRooms[i] = roomList.get(i).getRoom_name();
			}
			// The first room is always preselected, replacing any earlier choice each time rooms
			// are reloaded.
			tvDevRoom.setText(arrayRooms[0]);
			roomName = arrayRooms[0];
		}

	}

	private void getRooms() {

		RoomManageUtils manageUtils = new RoomManageUtils(context);
		manageUtils.getAllRooms(new RecvierCallBack() {

			@Override
			public void onSuccess(Object data) {
				// A null reply keeps the previous list; a failed fetch is ignored without a tip.
				if (data != null) {
					roomList.clear();
					roomList = (List<RoomInfoEntity>) data;
					initViews();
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
	private void initDropPopupWindow(View parent, final View target, final List<String> list, final int type) {
		// 用于PopupWindow的View
		View contentView = context.getLayoutInflater().inflate(R.layout.dialog_select_dev, null);
		ListView lv = (ListView) contentView.findViewById(R.id.lv_dev_select);
		lv.setAdapter(new CommonAdapter<String>(context, list, R.layout.item_select_dev_listview) {
			@Override
			public void convert(ViewHolder holder, String item, int position) {

				TextView tv = (TextView) holder.getView(R.id.tv_content);
				tv.setText(item);
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((TextView) target).setText(list.get(position));

				// Type 0 is the room list, type 1 the host list (also reloads device types for
				// that host), type 2 the device-type list; the position indexes the same list the
				// names were built from.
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

		// Lists over five items are capped at 40% of the screen height and scroll, e.g. 8 rooms on
		// a 2000 px tall screen give an 800 px popup; shorter lists wrap their content.
		if (list.size() > 5) {
			myPopupWindow = new PopupWindow(contentView, parent.getWidth(), (int) (height * 0.4), true);
		} else {
			myPopupWindow = new PopupWindow(contentView, parent.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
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
