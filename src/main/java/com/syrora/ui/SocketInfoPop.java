/*
 * A centered popup that shows a smart socket's name, power state and reading and lets the user
 * toggle it. SocketInfoDialog inflates the views, fills them through devInfoFresh and asks for the
 * device's current state. The result goes to the caller's listener, which can feed a fresh entity
 * back through devInfoFresh. The switch sends the state opposite to the last known dev_power to
 * the same listener.
 */
package com.syrora.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.dialog.DialogImpl;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.tool.DeviceManageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;

public class SocketInfoPop {
	private TextView tvTitle;
	
	private PopupWindow mPopupWindow;
	private TextView tvSocketValue;
	private Activity activity;
	private DevicesInfoEntity devicesInfoEntity;
	/**
	 * Last power state parsed from dev_state; it stays "on" until a parsed value replaces it.
	 */
	private String dev_power = "on";
	private ImageButton btnOpen;
	
	public PopupWindow SocketInfoDialog(final Activity ac, DevicesInfoEntity devicesInfoEntity,
			View parentview,final XhcGetDataBackListener dataBackListener) {
		this.activity = ac;
		
		View mainView = LayoutInflater.from(activity).inflate(
				R.layout.socket_control_ui, null);

		tvTitle = (TextView) mainView.findViewById(R.id.tv_socket_dialog_title);
		tvSocketValue = (TextView) mainView.findViewById(R.id.tv_socket_value);
		btnOpen = (ImageButton) mainView.findViewById(R.id.ibtn_switch);
		// Must run after the findViewById calls, because it writes to tvTitle, btnOpen and
		// tvSocketValue. It also stores the entity that the query and the switch read.
		devInfoFresh(devicesInfoEntity);
		JSONObject object = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			object.put("room_name", this.devicesInfoEntity.getRoom_name());
			object.put("dev_name", this.devicesInfoEntity.getDev_name());
			array.put(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new DeviceManageUtils(activity).queryDeviceState(array, dataBackListener);

		btnOpen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The progress dialog closes itself after 1500 ms, whether or not a reply arrives.
				new DialogImpl().showProgressDialog(activity, null, 1500, null);
				// The target is the opposite of dev_power: "on" becomes "off", and any other value
				// becomes "on".
				String dst_dev_state = "on";
				if (dev_power.equals("on")) {
					dst_dev_state = "off";
				}else{
					dst_dev_state = "on";
				}
				new DeviceManageUtils(activity).
				deviceControl(SocketInfoPop.this.devicesInfoEntity.getRoom_name(), SocketInfoPop.this.devicesInfoEntity.getDev_name(), dst_dev_state, new JSONObject(), dataBackListener);
				
			}
		});
		WindowManager wm = activity.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		// The popup is 90% of the display width, truncated: a 1080-pixel screen gives 972.
		mPopupWindow = new PopupWindow(mainView, (int) (width * 0.9),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		mPopupWindow.showAtLocation(parentview, Gravity.CENTER, 0, 0);
		
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Clearing the field makes getPopupWindow return null once the popup is closed.
				mPopupWindow = null;
			}
		});
		return mPopupWindow;
	}
	public PopupWindow getPopupWindow() {
		return mPopupWindow;
	}
	public void devInfoFresh(DevicesInfoEntity devicesInfoEntity) {
		this.devicesInfoEntity = devicesInfoEntity;
		try {
			tvTitle.setText(this.devicesInfoEntity.getDev_name());
			// The title is set before parsing. A non-JSON dev_state or a missing "power" key
			// throws, skipping the rest and leaving dev_power unchanged.
			JSONObject object = new JSONObject(this.devicesInfoEntity.getDev_state());
			dev_power = object.getString("power");
			if ("on".equals(dev_power)) {
				btnOpen.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.air_con_open));
			}else{
				btnOpen.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.air_con_close));
			}
			if (object.has("socket_power")) {
				Double value = object.getDouble("socket_power");
				// The reading is shown with "kw/h" appended, e.g. 1.5 becomes "1.5kw/h". Without
				// the key the text keeps its earlier value.
				tvSocketValue.setText(value + "kw/h");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
