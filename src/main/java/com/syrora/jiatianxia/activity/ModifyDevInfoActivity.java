/*
 * Edits one device. A DevicesInfoEntity and the list of room names arrive as intent extras, and
 * the form is pre-filled from them. Depending on class type and brand, an extra IP field or
 * address field is shown, and the riuId/riuAdress flags are set. onSave validates the room, those
 * flagged fields and the name, then calls DeviceManageUtils.modifyDevice. On success the updated
 * entity is returned with result code 100. The room is picked from a popup list anchored under the
 * room row, which writes the choice back into the room text view that onSave reads.
 */
package com.syrora.jiatianxia.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.IpAddress;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;
import com.syrora.support.PercentRelativeLayout;

import java.util.List;

public class ModifyDevInfoActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View							lv_return;

	@ViewInject(id = R.id.tv_title)
	TextView						textViewTitle;

	@ViewInject(id = R.id.iv_top_add)
	ImageView						ivAddDev;

	@ViewInject(id = R.id.etv_device_name)
	EditText						etvDeviceName;

	@ViewInject(id = R.id.tv_dev_room)
	TextView						tvDropRoom;

	@ViewInject(id = R.id.relayout_dev_room)
	PercentRelativeLayout			relayoutRoom;

	@ViewInject(id = R.id.etv_device_ip)
	EditText						etIp;              //修改IP

	@ViewInject(click = "onClick", id = R.id.btn_save)
	TextView						btn_save;

	@ViewInject(click = "onClick", id = R.id.btn_dev_room)
	Button							btnSelectRoom;

	@ViewInject(id = R.id.ll_ip)
	PercentLinearLayout ll_ip;                         //包含修改IP的布局
	
	@ViewInject(id = R.id.ll_address)
	PercentLinearLayout ll_address;                         //包含修改地址的布局
	
	@ViewInject(id = R.id.etv_device_address)	//修改地址
	EditText						etv_device_address;
	
	/**
	 * Holds the chosen room; onSave overwrites it from tvDropRoom before use.
	 */
	private String					devRoomName	= "";
	private DevicesInfoEntity		entity;
	/**
	 * Holds the room names from the "room_list" extra, used as the popup's rows.
	 */
	private List<String>			roomNameList;

	/**
	 * Holds the single open room popup; it is nulled after an item is picked.
	 */
	private PopupWindow				roomPopupWindow;
	/**
	 * A value of 1 means the IP field is shown and must hold a valid address on save. A value of
	 * -1 means it is not checked.
	 */
	private int riuId =-1;
	/**
	 * A value of 1 means the address field is shown and required, and the typed address replaces
	 * the entity's address on save. Otherwise the original address is sent.
	 */
	private int riuAdress =-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_modify);
		initViews();
		initData();
	}

	/**
	 * 填充界面
	 * 
	 * 页面上需要显示原有的名字，房子，以及网关的ip值
	 */
	private void initData() {
		Intent intent = getIntent();
		// The "device_msg" key carries the device in, and the same key carries the updated device
		// back in the result.
		entity = (DevicesInfoEntity) intent.getSerializableExtra("device_msg");
		roomNameList = intent.getStringArrayListExtra("room_list");
		etIp.setText(entity.getDev_net_addr());
		etvDeviceName.setText(entity.getDev_name());
		etv_device_address.setText(entity.getDev_addr());
		LogUtil.e("chb11=>", "==getDev_class_type=>"+entity.getDev_class_type());
		// The listed class types are checked before the brand, so they always show the room
		// button, even for "syrora_ir". Only "airnut" and non-EC7 "audio" enable the extra fields
		// and their flags.
		if(entity.getDev_class_type().equals("light_one")||entity.getDev_class_type().equals("light_two")
				||entity.getDev_class_type().equals("light_three")||entity.getDev_class_type().equals("light_four")
				||entity.getDev_class_type().equals("socket")||entity.getDev_class_type().equals("panel")
				||entity.getDev_class_type().equals("curtain")||entity.getDev_class_type().equals("curtain_one")
				||entity.getDev_class_type().equals("floor_warm")
				||entity.getDev_class_type().equals("fresh_air_system")||entity.getDev_class_type().equals("thermostat")
				||entity.getDev_class_type().equals("dimmer")||entity.getDev_class_type().equals("camera")){
		  btnSelectRoom.setVisibility(View.VISIBLE);
		}else if("syrora_ir".equals(entity.getBrand_logo())){
			btnSelectRoom.setVisibility(View.GONE);
		}else if(entity.getDev_class_type().equals("airnut")){
		    btnSelectRoom.setVisibility(View.VISIBLE);
		    ll_address.setVisibility(View.VISIBLE);
		    riuAdress = 1;
		}else if(entity.getDev_class_type().equals("audio")){
			if(entity.getBrand_logo().equals("BACKAUDIO_EC7")){
			btnSelectRoom.setVisibility(View.VISIBLE);
			}else{
			 btnSelectRoom.setVisibility(View.VISIBLE);
			 ll_ip.setVisibility(View.VISIBLE);
			 riuId = 1;
			}
		}else{
		  btnSelectRoom.setVisibility(View.VISIBLE);
		}
		
		// A room named with the str_toast36 text is shown blank, so onSave refuses to save until a
		// real room is picked.
		if(XHCApplication.getContext().getString(R.string.str_toast36).equals(entity.getRoom_name())){
			tvDropRoom.setText("");
		}else{
			tvDropRoom.setText(entity.getRoom_name());
		}
	}

	@Override
	protected void registerListeners() {

	}

	@Override
	protected void initViews() {
		ivAddDev.setVisibility(View.GONE);
		btn_save.setVisibility(View.VISIBLE);
		textViewTitle.setText(getResources().getString(R.string.dev_edit));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab: // 返回
			finish();
			break;
		case R.id.btn_save: // 保存
			onSave();
			break;
		case R.id.btn_dev_room: // 房间列表
			// Devices of brand "syrora_ir" never open the room list.
			if (!"syrora_ir".equals(entity.getBrand_logo())) {
				initDropPopupWindow(tvDropRoom, roomNameList);
			}
			break;
		}
	}

	private void onSave() {
		// Reads the room from the text view rather than the field, so both a pre-filled room and a
		// picked room are covered.
		devRoomName = tvDropRoom.getText().toString();

		String dev_name = etvDeviceName.getText().toString();
		String ip = etIp.getText().toString().trim();
		String address = etv_device_address.getText().toString().trim();

		// The literal text "null", in any case, counts as no room.
		if (TextUtils.isEmpty(devRoomName)||"null".equalsIgnoreCase(devRoomName)) {
			ToastUtil.show(context, R.string.tip_same_empty);
		} else {
			// The IP is validated only when its field was shown, but the ip value is passed to
			// modifyDevice in every case.
			if(riuId ==1){
				if(TextUtils.isEmpty(ip)||"null".equalsIgnoreCase(ip)){
					ToastUtil.show(context, R.string.please_input_device_ip);
					return;
				}else{
					if(!IpAddress.isIP(ip)){
						ToastUtil.show(context, R.string.ip_format_error);
						return;
					}
				}
			}
			if(riuAdress == 1){
				if(TextUtils.isEmpty(address)||"null".equalsIgnoreCase(address)){
					ToastUtil.show(context, R.string.please_input_mac_address);
					return;
				}
				
			}
			// Names longer than 20 characters are rejected, for example a 21-character name shows
			// str_toast114.
			if(dev_name.length()>20){
				ToastUtil.show(context, getString(R.string.str_toast114));
				return;
			}

			// An empty name ends here with the tip_cannot_empty toast instead of a request.
			if (!dev_name.isEmpty() && !"".equals(dev_name)) {
				DeviceManageUtils deviceManageUtils = new DeviceManageUtils(context);
				deviceManageUtils.modifyDevice(entity.getDev_id(), devRoomName, dev_name,
						riuAdress == 1 ? address : entity.getDev_addr(), ip, null, new RecvierCallBack() {
							@Override
							public void onSuccess(Object obj) {
								// Marks GlobalConstant.QUICK_CHANGE, then mirrors the saved values
								// into the local entity. The IP and address are updated only when
								// their fields were shown.
								GlobalConstant.QUICK_CHANGE = true;
								ToastUtil.show(context, R.string.tip_operate_succeed);
								entity.setDev_name(etvDeviceName.getText().toString());
								entity.setRoom_name(devRoomName);
								if(riuId ==1){
								entity.setDev_net_addr(ip);
								}
								if(riuAdress ==1){
									entity.setDev_addr(address);
								}
								Intent intent = new Intent();
								intent.putExtra("device_msg", entity);
								// Result code 100 plus the updated entity is what the caller
								// receives; failures set no result.
								setResult(100, intent);
								finish();
							}

							@Override
							public void onFailure(String err, Object obj) {
								// "out_of_limit" shows str_toast35, "same" just closes the screen,
								// and any other error shows the generic failure toast.
								if (err.equals("out_of_limit")) {
									ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast35));
								} else if (err.equals("same")) {
									finish();
								} else {
									ToastUtil.show(context, R.string.tip_operate_failure);
								}
							}
						});
			} else
				ToastUtil.show(context, R.string.tip_cannot_empty);
		}
	}

	/**
	 * Builds a focusable list popup as wide as the room row. Picking a row writes it into showView
	 * and devRoomName and closes the popup.
	 */
	private void initDropPopupWindow(final View showView, final List<String> list) {
		View contentView = getLayoutInflater().inflate(R.layout.dialog_select_dev, null);
		ListView lv = (ListView) contentView.findViewById(R.id.lv_dev_select);

		CommonAdapter<String> adapter = new CommonAdapter<String>(context, list,
				R.layout.item_select_dev_listview) {
			@Override
			public void convert(ViewHolder helper, String item, int position) {
				TextView tvContent = (TextView) helper.getView(R.id.tv_content);
				tvContent.setText(item);

			}
		};
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((TextView) showView).setText(list.get(position));
				devRoomName = list.get(position).toString();
				if (roomPopupWindow != null && roomPopupWindow.isShowing()) {
					roomPopupWindow.dismiss();
					roomPopupWindow = null;
				}
			}
		});
		// 获取手机屏幕高度
		int screen_height = getWindowManager().getDefaultDisplay().getHeight();

		// More than 5 rooms caps the height at 40% of the screen, for example 768 px of 1920. Up
		// to 5 rooms wrap their content.
		int height = list.size() > 5 ? (int) (screen_height * 0.4) : ViewGroup.LayoutParams.WRAP_CONTENT;
		// 创建PopupWindow实例
		roomPopupWindow = new PopupWindow(contentView, relayoutRoom.getWidth(), height, true);

		roomPopupWindow.setOutsideTouchable(false);
		roomPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 获取控件的位置信息
		int[] location = new int[2];
		relayoutRoom.getLocationOnScreen(location);
		// 在控件下方显示
		int xPos = location[0];
		// Places the popup at 90% of the row's height below its top, for example top 300 and
		// height 100 gives y = 390, slightly overlapping the row.
		int yPos = (int) (location[1] + relayoutRoom.getHeight() * 0.9);

		// lv_return only supplies the window for showAtLocation. The position comes from the
		// absolute coordinates with NO_GRAVITY.
		roomPopupWindow.showAtLocation(lv_return, Gravity.NO_GRAVITY, xPos, yPos);
	}
}
