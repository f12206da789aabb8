/*
 * Shows a scene panel device as a centered popup whose grid holds one button per panel key, taken
 * from the ScenePanelEntity stored in the QuickViewEntity's other field. A short click on a bound
 * key sends a request chosen by its control type: a device command through DeviceManageUtils for
 * "single", or a message through XhcSendData for "comb" and "scene", each paired with a progress
 * dialog. An unbound key instead opens ScenePanelActivity. A long click always opens
 * ScenePanelActivity and flags whether the key is bound. The fields keep the panel, activity and
 * key list so the per-item click handlers can read them later.
 */
package com.syrora.jiatianxia.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.ScenePanelActivity;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.QuickViewEntity;
import com.syrora.jiatianxia.entity.ScenePanelEntity;
import com.syrora.jiatianxia.entity.ScenePanelKeyEntity;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.utils.StringUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import xhc.smarthome.opensdk.communication.XhcSendData;
import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;

public class DialogScenePanal{
	
	/**
	 * Set by ScenePanelDialog and reset to null by the dismiss listener, so the click handlers and
	 * outside callers see null once the popup has closed.
	 */
	public PopupWindow mPopupWindow = null;
	/**
	 * Keys of the current panel; the click handlers look items up by grid position in this list,
	 * so it must stay the same list the adapter was given.
	 */
	List<ScenePanelKeyEntity> list;
	private QuickViewEntity panel ;
	private Activity context;
	private String dev_addr;
	/**
	 * Builds the popup, shows it centered over parent and returns it; panel.getOther() must be a
	 * ScenePanelEntity or the cast throws ClassCastException. The dataBackListener receives
	 * replies to the control requests, and dialog with loadingCallback shows the progress
	 * indicator for each request.
	 */
	public PopupWindow ScenePanelDialog(Activity context,
			QuickViewEntity panel,View parent,
			final XhcGetDataBackListener dataBackListener,
			final DialogImpl dialog,
			final DialogPopupCallBack loadingCallback) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.dialog_scene_panel,
				null);
		this.panel = panel;
		this.context = context;
		ScenePanelEntity entity = (ScenePanelEntity) panel.getOther();
		list = entity.getDev_keys();
		dev_addr = entity.getDev_addr();
		TextView tvName = (TextView) layout.findViewById(R.id.tv_scene_panel_name);
		tvName.setText(panel.getDev_name());
		GridView gv = (GridView) layout.findViewById(R.id.gv_scene_panel);
		CommonAdapter<ScenePanelKeyEntity> adapter = new CommonAdapter<ScenePanelKeyEntity>(context, list,
				R.layout.item_scene_panel) {
			public void convert(ViewHolder helper, ScenePanelKeyEntity item, final int position) {
				Button btn = helper.getView(R.id.btn_panel_one);
				// The unbound label appears only when the key has both no control type and a
				// negative object id; otherwise the key name is shown.
				if (StringUtil.isEmpty(item.getControl_type()) && item.getObject_id() < 0) {
					btn.setText(XHCApplication.getContext().getString(R.string.str_unbind));
				}else {
					btn.setText(item.getKey_name());
				}
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The key is read from the list by position at click time rather than
						// taken from the item passed to convert.
						ScenePanelKeyEntity panelKey = list.get(position);
						// Unbound key: open the binding screen instead of controlling
						if (panelKey.getObject_id() < 0 ||StringUtil.isEmpty(panelKey.getControl_type())) {
							Intent intent = new Intent(DialogScenePanal.this.context,ScenePanelActivity.class);
							Bundle mBundle = new Bundle();
							mBundle.putSerializable("ScenePanelKey", panelKey);
							intent.putExtra("PanelKeyInfo", mBundle);
							intent.putExtra("dev_addr", dev_addr);
							intent.putExtra("room_name", DialogScenePanal.this.panel.getRoom_name());
							intent.putExtra("scene_panel_name", DialogScenePanal.this.panel.getDev_name());
							intent.putExtra("panel_key_bind", false);
							DialogScenePanal.this.context.startActivity(intent);
							// Dismissing fires the dismiss listener, which clears mPopupWindow.
							mPopupWindow.dismiss();
							return;
						}
						// Control types other than single, comb and scene fall through, so nothing
						// is sent and no progress dialog is shown.
						if (panelKey.getControl_type().equals("single")) {
							String func_command = panelKey.getFunc_command();
							// If put fails, the stack trace is printed and the already created
							// json object is still sent, just without the value.
							JSONObject json = null;
							try {
								 json = new JSONObject();
								 json.put("value",panelKey.getDev_key());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// For single keys the progress dialog is shown before the command is
							// sent; for comb and scene it is shown after sendMessage.
							dialog.showProgressDialog(DialogScenePanal.this.context, null, 2000, loadingCallback);
							DeviceManageUtils dmu = new DeviceManageUtils(DialogScenePanal.this.context);
							dmu.deviceControl(DialogScenePanal.this.panel.getRoom_name(), 
									DialogScenePanal.this.panel.getDev_name(), func_command, json, dataBackListener);
						}else if (panelKey.getControl_type().equals("comb")) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("msg_type", "combination_control_manager");
							map.put("command", "start");
							map.put("from_account", XHCApplication.FROM_ACCOUNT);
							map.put("from_role", "phone");
							// The key's object id is sent as the combination id here and as the
							// scene value in the scene branch.
							map.put("comb_control_id", panelKey.getObject_id());
							XhcSendData.sendMessage(map, dataBackListener);
							dialog.showProgressDialog(DialogScenePanal.this.context, null, 2000, loadingCallback);
						}else if (panelKey.getControl_type().equals("scene")) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("msg_type", "scene_info");
							map.put("command", "control");
							map.put("from_account", XHCApplication.FROM_ACCOUNT);
							map.put("from_role", "phone");
							map.put("scene_value", panelKey.getObject_id());
							XhcSendData.sendMessage(map, dataBackListener);
							dialog.showProgressDialog(DialogScenePanal.this.context, null, 2000, loadingCallback);
						}
					}
				});
				
				btn.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						ScenePanelKeyEntity panelKey = list.get(position);
						Intent intent = new Intent(DialogScenePanal.this.context,ScenePanelActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("ScenePanelKey", panelKey);
						// Unlike the short-click path, the long click also passes the whole panel
						// entity and the key's own room name.
						mBundle.putSerializable("ScenePanelEntity", (ScenePanelEntity) DialogScenePanal.this.panel.getOther());
						// The bound flag uses the same either-condition test as the short click:
						// object id 3 with an empty control type still counts as unbound.
						if (panelKey.getObject_id() < 0 || StringUtil.isEmpty(panelKey.getControl_type())) {
							intent.putExtra("panel_key_bind", false);
						}else {
							intent.putExtra("panel_key_bind", true);
						}
						intent.putExtra("PanelKeyInfo", mBundle);
						intent.putExtra("dev_addr", dev_addr);
						intent.putExtra("room_name", DialogScenePanal.this.panel.getRoom_name());
						intent.putExtra("dev_room_name",panelKey.getRoom_name());
						intent.putExtra("scene_panel_name", DialogScenePanal.this.panel.getDev_name());
						DialogScenePanal.this.context.startActivity(intent);
						mPopupWindow.dismiss();
						return true;
					}
				});
			}
		};
		gv.setAdapter(adapter);
		
		
		int mWidth = context.getWindowManager().getDefaultDisplay().getWidth();
		// For example, a 1080-pixel-wide display gives a popup 972 pixels wide, while the height
		// wraps the content.
		int popupWidth = (int) (mWidth*0.9);
		mPopupWindow = new PopupWindow(layout, popupWidth, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Clearing the field lets later code tell that no popup from this instance is
				// showing.
				mPopupWindow = null;
			}
		});
		return mPopupWindow;
	}

}
