/*
 * Renames one room that the caller passes as the Serializable extra "room". The name field is
 * prefilled, and the new name is checked for emptiness and length before
 * RoomManageUtils.modifyRooms is called with the new name, the old name and the room's class type.
 * On success the entity is updated and returned to the caller with result code 100 and "operate" =
 * 1, and the screen closes. On failure a toast is shown and the screen stays open.
 */
package com.syrora.jiatianxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.entity.RoomInfoEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RoomManageUtils;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ToastUtil;

public class ResetRoomNameActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	@ViewInject(id = R.id.ed_reset_name)
	EditText ed_reset_name;
	@ViewInject(click = "onClick", id = R.id.btn_top_save)
	Button btnSave;
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View back;
	@ViewInject(click = "onClick", id = R.id.iv_delete)
	ImageView iv_delete;
	private RoomInfoEntity room;
	/**
	 * The name at entry is sent to the server together with the new one, so the server can
	 * identify which room to rename.
	 */
	private String oldRommgName;
	private String newRommgName;
	private RoomManageUtils control;
	private int typeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_room_name);
		initViews();
		initData();

	}

	/**
	 * Runs after initViews; if there is no "room" extra, the field stays empty and oldRommgName
	 * and typeId keep their defaults.
	 */
	private void initData() {
		control = new RoomManageUtils(context);
		Intent intent = getIntent();
		if (intent != null) {
			room = (RoomInfoEntity) intent.getSerializableExtra("room");
			if(room!=null){
				oldRommgName = room.getRoom_name();
				typeId = room.getRoom_class_type();
				ed_reset_name.setText(oldRommgName);
				// Puts the cursor after the last character so typing continues the existing name.
				setValueAndSelection(ed_reset_name, oldRommgName);
			}
		}
	}

	@Override
	protected void initViews() {
		btnSave.setText(getResources().getText(R.string.str_finish));
		tvTitle.setText(getResources().getText(R.string.str_reset_room_name_title));
	}

	@Override
	protected void registerListeners() {

	}

	/**
	 * Treats null as an empty string before setting the text, so the cursor position passed to
	 * setSelection is never past the end of the text.
	 */
	public void setValueAndSelection(EditText editText, String value) {
		if (value == null) {
			value = "";
		}
		editText.setText(value);
		editText.setSelection(value.length());
	}

	private void resetRoomName() {
		newRommgName = ed_reset_name.getText().toString();
		// An empty field or the literal text "null" is rejected; a name of 21 or more characters
		// gets a separate message; only 1–20 characters are sent.
		if (TextUtils.isEmpty(newRommgName) || "null".equalsIgnoreCase(newRommgName)) {
			ToastUtil.show(context, R.string.tip_same_empty);
		}else if(newRommgName.length()>20){
			ToastUtil.show(context, R.string.str_toast114);
		} else {
			control.modifyRooms(newRommgName, oldRommgName, typeId, new RecvierCallBack() {
				@Override
				public void onSuccess(Object data) {
					LogUtil.v("chb113=>", "=data1=>" + data);
					ToastUtil.show(context, R.string.tip_operate_succeed);
					Intent intent=new Intent();
					// The passed-in entity is changed in place and sent back, so the caller
					// receives the new name without reloading.
					room.setRoom_name(newRommgName);
					intent.putExtra("room", room);
					intent.putExtra("operate", 1);
					setResult(100, intent);
					finish();
				}

				@Override
				public void onFailure(String errormsg, Object data) {
					LogUtil.v("chb113=>", "=errormsg=>" + errormsg);
					LogUtil.v("chb113=>", "=data2=>" + data);
					ToastUtil.show(context, R.string.tip_operate_failure);
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_save:
			resetRoomName();
			break;
		case R.id.iv_delete:
			// Only clears the field; nothing is sent until the save button is pressed.
			ed_reset_name.setText("");
			break;
		case R.id.lv_left_tab:
			finish();
			break;

		default:
			break;
		}

	}
}
