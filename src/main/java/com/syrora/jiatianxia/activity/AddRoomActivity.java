/*
 * Lets the user create a room by choosing a room type from a grid and editing its name. The type
 * list is first read from mCache, then refreshed through RoomManageUtils.getRoomsType and cached
 * again. Tapping a type records its room_class_type, copies its name into the edit field and
 * highlights that cell. The finish button sends addRooms with the name and type and closes the
 * screen with result 200 on success.
 */
package com.syrora.jiatianxia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.IconList;
import com.syrora.jiatianxia.entity.RoomInfoEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RoomManageUtils;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ToastUtil;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加房间
 * 
 * 
 */
public class AddRoomActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View back;
	@ViewInject(click = "onClick", id = R.id.iv_delete)
	ImageView iv_delete;
	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	@ViewInject(click = "onClick", id = R.id.btn_top_save)
	Button btnSave;
	@ViewInject(click = "onClick", id = R.id.lv_room_list)
	GridView lv_room_list;
	@ViewInject(id = R.id.ed_reset_name)
	EditText ed_reset_name;
	private RoomInfoEntity room;
	private RoomManageUtils control;
	private List<RoomInfoEntity> listdata;
	/**
	 * Holds the selected room_class_type. It is 0 until a type is tapped, and addRoom
	 * sends whatever value it holds.
	 */
	private int roomClassType;
	private String roomName;
	private CommonAdapter adapter;
	private String[] roomTypeIcon = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_room);
		initViews();
		initData();
		setAdapterData();
		getRoomType();
	}

	private void setAdapterData() {
		adapter = new CommonAdapter<RoomInfoEntity>(context, listdata, R.layout.item_room_gridview) {
			@Override
			public void convert(ViewHolder holder, RoomInfoEntity item, int position) {
				TextView room_name = (TextView) holder.getView(R.id.tv_room_name);
				ImageView img_room_icon = (ImageView) holder.getView(R.id.iv_room_icon);
				ImageView iv_room_icon_select = (ImageView) holder.getView(R.id.iv_room_select_press);
				if (item != null) {
					room_name.setText(item.getRoom_class_name());
					// The highlight marks every cell whose type equals roomClassType, so nothing
					// is highlighted while it is still 0.
					if (roomClassType == item.getRoom_class_type()) {
						iv_room_icon_select.setVisibility(View.VISIBLE);
					} else {
						iv_room_icon_select.setVisibility(View.GONE);
					}
					try{
						// Types are 1-based into the room_type_icon array, so type 3 uses the
						// third entry. Any exception, such as type 0 giving index -1, falls back
						// to the room_shufang drawable.
						img_room_icon.setBackgroundResource(IconList.getIconId(roomTypeIcon[item.getRoom_class_type()-1]));
					}catch(Exception e){
						img_room_icon.setBackgroundResource(R.drawable.room_shufang);
						e.printStackTrace();
					}
				}
			}
		};

		lv_room_list.setAdapter(adapter);
		lv_room_list.setOnItemClickListener(this);
	}

	private void initData() {
		roomTypeIcon = this.getResources().getStringArray(R.array.room_type_icon);
		control = new RoomManageUtils(context);
		// The cached list, when present, lets the grid show types before the network reply;
		// otherwise the grid starts from an empty list.
		try {
			if (mCache.get("com.syrora.jiatianxiaroomtypeList") != null)
				listdata = (List<RoomInfoEntity>) mCache.getAsObject("com.syrora.jiatianxiaroomtypeList");
			else
				listdata = new ArrayList<RoomInfoEntity>();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initViews() {
		btnSave.setText(getResources().getText(R.string.str_finish));
		tvTitle.setText(getResources().getText(R.string.str_add_room_title));
	}

	@Override
	protected void registerListeners() {
	}

	/**
	 * A null value becomes an empty string, and the cursor is put at the end, for example at 7 for
	 * "Kitchen".
	 */
	public void setValueAndSelection(EditText ET, String value) {
		if (value == null)
			value = "";
		ET.setText(value);
		ET.setSelection(value.length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab:
			finish();
			break;
		case R.id.btn_top_save: // 保存提交上传
			addRoom();
			break;
		case R.id.iv_delete:
			LogUtil.v("chb113=>", "=清空出入框=>");
			ed_reset_name.setText("");
			break;

		default:
			break;
		}
	}

	// 获取房间类型
	private void getRoomType() {
		new RoomManageUtils(context).getRoomsType(new RecvierCallBack() {
			@Override
			public void onSuccess(Object data) {
				// On success the fresh list replaces listdata, is cached and is handed to the
				// adapter. A failure keeps whatever the grid already shows.
				listdata = (List<RoomInfoEntity>) data;
				mCache.put("com.syrora.jiatianxiaroomtypeList", listdata, 172800);
				adapter.setmDatas(listdata);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String errormsg, Object data) {
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LogUtil.v("chb113=>", "==条目点击==>");
		// The position indexes listdata, the same list the adapter holds after setmDatas.
		RoomInfoEntity temp = listdata.get(position);
		roomClassType = temp.getRoom_class_type();
		setValueAndSelection(ed_reset_name, temp.getRoom_class_name());
		adapter.notifyDataSetChanged();
	}

	// 添加房间
	private void addRoom() {
		roomName = ed_reset_name.getText().toString();
		if ("null".equalsIgnoreCase(roomName) || TextUtils.isEmpty(roomName)) {
			ToastUtil.show(context, R.string.tip_same_empty);
			return;
		}
		control.addRooms(roomName, roomClassType, new RecvierCallBack() {

			@Override
			public void onSuccess(Object data) {
				LogUtil.v("chb113=>", "==addRoom=>" + data.toString());
				AddRoomActivity.this.setResult(200);
				finish();
			}

			@Override
			public void onFailure(String error, Object obj) {
				LogUtil.v("chb113=>", "==errormsg=>" + error);
				LogUtil.v("chb113=>", "==data=>" + obj);
				// An error string of "same" shows the duplicate-room toast; every other failure
				// shows the generic failure toast.
				if ("same".equals(error)) {
					ToastUtil.show(context, R.string.str_room_same_fail);

				} else {
					ToastUtil.show(context, R.string.tip_operate_failure);
				}
			}
		});
	}
}
