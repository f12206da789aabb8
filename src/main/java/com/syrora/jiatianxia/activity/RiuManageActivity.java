/*
 * Shows a pull-to-refresh list of RIU devices and lets the user add, modify or delete them. A
 * refresh queries the devices first, then the device types, then per-device states, with each step
 * starting only from the previous one's success callback. The add/modify dialog
 * (initAddPopupWindow) and the type dropdown (initDropPopupWindow) share the fields riu_type,
 * brandLogo, riuCommunication, hostMac and the dialog's edit texts, so the dropdown must open only
 * after the dialog has inflated them. Deletion goes through a gesture-lock popup whose pattern is
 * MD5-hashed and sent with the device name. The handler ends the refresh spinner either when data
 * arrives or when a 5-second timeout message fires.
 */
package com.syrora.jiatianxia.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.RiuQueryEntity;
import com.syrora.jiatianxia.entity.RiuStateEntity;
import com.syrora.jiatianxia.entity.RiuTypeEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RiuManageUtils;
import com.syrora.jiatianxia.utils.MD5;
import com.syrora.jiatianxia.utils.ScreenUtils;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.gesturelockview.GestureLockView;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenu;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuCreator;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuItem;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView;
import com.syrora.support.PercentLinearLayout;
import com.syrora.support.PercentRelativeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Implements IXListViewListener so the list itself calls onRefresh on pull-down and onLoadMore on
 * pull-up.
 */
public class RiuManageActivity extends BaseActivity implements View.OnClickListener, SwipeMenuListView.IXListViewListener {

	@ViewInject(id = R.id.tv_title)
	TextView textViewTitle;
	@ViewInject(id = R.id.lv_left_tab, click = "onClick")
	View lv_return;

	@ViewInject(id = R.id.lv_riu)
	SwipeMenuListView listView;

	/**
	 * Backing rows for the adapter; onRefresh swaps in the list returned by the query and hands
	 * the same reference to the adapter, and deletion removes rows from it by position.
	 */
	private List<RiuQueryEntity> listData = new ArrayList<>();
	/**
	 * Type catalogue replaced by getRiusType; its order is the index order shared by riuTypeName
	 * and riuType and used by the dropdown's click positions.
	 */
	private List<RiuTypeEntity> riuTypeList = new ArrayList<>();
	private CommonAdapter<RiuQueryEntity> adapter;
	@ViewInject(id = R.id.iv_top_add, click = "onClick")
	ImageView ivAddRiu;
	/**
	 * Gesture-lock delete popup, built by showPWPopupWindow and dismissed when a delete succeeds.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Add/modify dialog popup, dismissed by cancel or after a successful save.
	 */
	private PopupWindow myPopupWindow;
	/**
	 * Type dropdown popup, set back to null after a pick so a later dropdown starts fresh.
	 */
	private PopupWindow roomPopupWindow;
	private SharedPreferences refreshTime;

	/**
	 * Communication, host MAC and brand logo of the selected type, written by the preselection in
	 * initAddPopupWindow or by a dropdown pick; the save button reads hostMac, and the add path
	 * also reads riuCommunication and brandLogo.
	 */
	private String riuCommunication;
	private String hostMac;
	private String brandLogo;
	/**
	 * Parallel arrays of type names and type codes, rebuilt from riuTypeList each time the dialog
	 * opens with a non-empty list; they stay null until then, which the type button checks.
	 */
	String[] riuTypeName = null;
	String[] riuType = null;
	private String riu_type;

	/**
	 * Message code for "data arrived"; it must differ from -1, which the timeout uses.
	 */
	private int RCVDATA = 0x1020;
	/**
	 * Latest per-device states from queryRiuState; the adapter prefers these over each row's own
	 * riu_state.
	 */
	private ArrayList<RiuStateEntity> listState = new ArrayList<>();

	/**
	 * Both message codes call onLoad to stop the refresh header and store the time; only RCVDATA
	 * also redraws rows.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == RCVDATA) {// 数据获取成功
				onLoad();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if (msg.what == -1) {// 超时后结束刷新状态
				onLoad();
			}
		}
	};

	/**
	 * Type code of the last dropdown pick.
	 */
	String typeId = null;

	/**
	 * Used as the parent view when the type dropdown is shown.
	 */
	private View parientView;

	/**
	 * Dialog widgets, reassigned on every inflate; the dropdown writes into whichever dialog was
	 * inflated last.
	 */
	private android.widget.EditText etvRiuName = null;
	private android.widget.EditText etvRiuMac = null;
	private android.widget.EditText etvRiuNetMac = null;
	private TextView tvRiuType;
	private TextView tvPwdInfo;
	private PercentRelativeLayout relayoutRoom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_riu_manage);
		// Private preferences file that keeps the last refresh time under the key
		// riumanage_refresh_time, so the header label survives restarts.
		refreshTime = getSharedPreferences("refreshtime", 0);
		initViews();
		registerListeners();

		// The first load uses the same path as a user pull-to-refresh.
		onRefresh();

	}

	@Override
	protected void initViews() {
		textViewTitle.setText(getString(R.string.riu_management));
		// The add icon is hidden, and its click case in onClick does nothing.
		ivAddRiu.setVisibility(View.GONE);

		// Each swipe menu gets two 90dp items in this order: update at index 0, delete at index 1.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem updateItem = new SwipeMenuItem(XHCApplication.getContext());
				updateItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
				updateItem.setWidth(dp2px(90));
				updateItem.setTitle(getString(R.string.update));
				updateItem.setTitleSize(18);
				updateItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(updateItem);

				SwipeMenuItem deleteItem = new SwipeMenuItem(XHCApplication.getContext());

				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));

				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitle(getString(R.string.delete));
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		// Only pull-down refresh is enabled, so onLoadMore is never triggered by paging.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);

		adapter = new CommonAdapter<RiuQueryEntity>(context, listData, R.layout.item_riu_listview) {

			@Override
			public void convert(ViewHolder helper, RiuQueryEntity item, int position) {
				PercentLinearLayout layoutRiuItem = helper.getView(R.id.layout_riu_item);
				LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) layoutRiuItem.getLayoutParams();
				// Row height is one eleventh of the screen height with integer division, e.g. 1920
				// px gives 174 px.
				params1.height = ScreenUtils.getScreenHeight(context) * 1 / 11;
				layoutRiuItem.setLayoutParams(params1);

				TextView tv_riu_name = helper.getView(R.id.tv_riu_name);
				TextView tv_riu_addr = helper.getView(R.id.tv_riu_addr);
				TextView tv_riu_state = helper.getView(R.id.tv_riu_state);
				tv_riu_name.setText(item.getRiu_name());
				// The shown address is riu_addr unless it is empty or the literal text "null" (any
				// case); it then falls back to riu_net_addr under the same test, and otherwise to
				// an empty string.
				if ("null".equalsIgnoreCase(item.getRiu_addr()) || TextUtils.isEmpty(item.getRiu_addr())) {
					if ("null".equalsIgnoreCase(item.getRiu_net_addr()) || TextUtils.isEmpty(item.getRiu_net_addr())) {
						tv_riu_addr.setText("");
					} else {
						tv_riu_addr.setText(item.getRiu_net_addr());
					}
				} else {
					tv_riu_addr.setText(item.getRiu_addr());
				}
				
				// flag stays true when no state entry matches this row; state 1 shows "normal" and
				// any other value shows "unknown", both here and in the fallback to the row's own
				// riu_state.
				boolean flag = true;
				if(listState != null){
					for(int i = 0; i < listState.size(); i++){
						if (item.getRiu_id() == listState.get(i).getRiu_id()) {
							tv_riu_state.setText(listState.get(i).getState() == 1 ? getString(R.string.normal)
									: getString(R.string.unknown));
							flag = false;
							break;
						}
					}
				}
				
                if(flag){
                	tv_riu_state.setText(item.getRiu_state() == 1 ? getString(R.string.normal)
    						: getString(R.string.unknown));
                }
			}
		};

		listView.setAdapter(adapter);
		listView.setXListViewListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Converts dp to pixels using the display density and truncates, e.g. 90dp at density 3.0
	 * gives 270 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Opens the add/modify dialog: flag 1 means modify (type button hidden, old addresses
	 * restored), and any other value means add. riuClassType preselects the matching type and must
	 * be non-null whenever riuTypeList is non-empty, because equals is called on it.
	 */
	private void initAddPopupWindow(String old_riu_name, String old_riu_mac, String riuClassType, String communication,
			String netAddr, int flag) {
		// Cleared first so that when no type matches, an add sends an empty type rather than one
		// left from an earlier dialog.
		this.riu_type = "";
		View view = getLayoutInflater().inflate(R.layout.dialog_riu_add, null);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();

		etvRiuName = (android.widget.EditText) view.findViewById(R.id.etv_riu_name);
		etvRiuMac = (android.widget.EditText) view.findViewById(R.id.etv_riu_mac);
		etvRiuNetMac = (android.widget.EditText) view.findViewById(R.id.etv_riu_net_addr);
		etvRiuName.setText(old_riu_name);
		relayoutRoom = (PercentRelativeLayout) view.findViewById(R.id.relayout_riu_type);
		Button btnSave = (Button) view.findViewById(R.id.btn_save);
		Button btnSaveContinue = (Button) view.findViewById(R.id.btn_save_continue);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		Button btnRiuType = (Button) view.findViewById(R.id.btn_riu_type);
		tvRiuType = (TextView) view.findViewById(R.id.tv_riu_type);

		// 赋值
		if (riuTypeList.size() > 0) {
			riuTypeName = new String[riuTypeList.size()];
			riuType = new String[riuTypeList.size()];

			for (int i = 0; i < riuTypeList.size(); i++) {
				riuTypeName[i] = riuTypeList.get(i).getRiu_class_name();
				riuType[i] = riuTypeList.get(i).getRiu_class_type();
				if (riuClassType.equals(riuTypeList.get(i).getRiu_class_type())) {
					tvRiuType.setText("" + riuTypeName[i]);
					this.riu_type = riuTypeList.get(i).getRiu_class_type();
					this.brandLogo = riuTypeList.get(i).getBrand_logo();
					this.riuCommunication = riuTypeList.get(i).getRiu_communication();
					this.hostMac = riuTypeList.get(i).getHost_mac();

					// These type codes fix the device address to a preset value and lock both
					// address fields; any other type clears the address and unlocks both fields.
					// The same table is repeated in the dropdown.
					if (this.riu_type.equals("zigbee")) {
						etvRiuMac.setText("7");
						etvRiuMac.setEnabled(false);
						etvRiuNetMac.setEnabled(false);
					} else if (this.riu_type.equals("safe_wireless")) {
						etvRiuMac.setText("12");
						etvRiuMac.setEnabled(false);
						etvRiuNetMac.setEnabled(false);
					} else if (this.riu_type.equals("safe_wired")) {
						etvRiuMac.setText("2");
						etvRiuMac.setEnabled(false);
						etvRiuNetMac.setEnabled(false);
					} else if (this.riu_type.equals("safe_builtin")) {
						etvRiuMac.setText("0");
						etvRiuMac.setEnabled(false);
						etvRiuNetMac.setEnabled(false);
					} else {
						etvRiuMac.setText("");
						etvRiuMac.setEnabled(true);
						etvRiuNetMac.setEnabled(true);
					}

					if ("null".equalsIgnoreCase(etvRiuMac.getText().toString())) {
						etvRiuMac.setText("");
					}
					if ("null".equalsIgnoreCase(etvRiuNetMac.getText().toString())) {
						etvRiuNetMac.setText("");
					}
					// Stops at the first type whose code matches riuClassType.
					break;
				}
			}
		}

		// Runs after the type loop, so in modify mode the old addresses overwrite any preset
		// written above.
		if (flag == 1) {
			btnRiuType.setVisibility(View.GONE);
			if ("null".equalsIgnoreCase(old_riu_mac)) {
				etvRiuMac.setText("");
			} else {
				etvRiuMac.setText(old_riu_mac);
			}
			if ("null".equalsIgnoreCase(netAddr)) {
				etvRiuNetMac.setText("");
			} else {
				etvRiuNetMac.setText(netAddr);
			}

		} else {
			btnRiuType.setVisibility(View.VISIBLE);
		}

		btnRiuType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<String> list = new ArrayList<>();
				// riuTypeName is null when no dialog has yet been opened with a non-empty type
				// list.
				if (riuTypeName == null) {
					ToastUtil.show(context, R.string.tip_no_data);
					return;
				}
				for (int i = 0; i < riuTypeName.length; i++) {
					list.add(riuTypeName[i]);
				}
				initDropPopupWindow(parientView, tvRiuType, list);
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: a name is required (toast), a missing hostMac aborts with
				// no toast, empty or "null" addresses become "", and at least one of the two
				// addresses must remain.
				String name = etvRiuName.getText().toString();
				String addr = etvRiuMac.getText().toString();
				String netAddr = etvRiuNetMac.getText().toString();
				if (TextUtils.isEmpty(name) || "null".equalsIgnoreCase(name)) {
					ToastUtil.show(context, R.string.tip_same_empty);
					return;
				}
				if (TextUtils.isEmpty(hostMac) || "null".equalsIgnoreCase(hostMac)) {
					return;
				}
				if (TextUtils.isEmpty(addr) || "null".equalsIgnoreCase(addr)) {
					addr = "";
				}
				if (TextUtils.isEmpty(netAddr) || "null".equalsIgnoreCase(netAddr)) {
					netAddr = "";
				}
				if ((TextUtils.isEmpty(addr) || "null".equalsIgnoreCase(addr))
						&& (TextUtils.isEmpty(netAddr) || "null".equalsIgnoreCase(netAddr))) {
					ToastUtil.show(context, R.string.tip_same_empty);
					return;
				}

				RiuManageUtils manageUtils = new RiuManageUtils(context);
				// Modify identifies the device by its old name and uses the communication value
				// passed in by the caller; add uses the type fields chosen in the dialog.
				if (flag == 1) {
					manageUtils.Modify_RiuDevice(old_riu_name, name, addr, "", netAddr, hostMac, communication,
							new RecvierCallBack() {
								@Override
								public void onSuccess(Object response) {
									ToastUtil.show(context, R.string.tip_operate_succeed);
									// On success the list is reloaded and the dialog closed; on
									// failure the dialog stays open with the error shown in a
									// toast.
									onRefresh();
									if (myPopupWindow != null && myPopupWindow.isShowing()) {
										myPopupWindow.dismiss();
									}
								}

								@Override
								public void onFailure(String error_msg, Object error) {
									ToastUtil.show(context, "2131691439" + error_msg);
								}
							});
				} else {
					manageUtils.Add_RiuDevice(riu_type, brandLogo, name, addr, "", netAddr, hostMac, riuCommunication,
							new RecvierCallBack() {
						@Override
						public void onSuccess(Object response) {
							ToastUtil.show(context, R.string.tip_operate_succeed);
							onRefresh();
							if (myPopupWindow != null && myPopupWindow.isShowing()) {
								myPopupWindow.dismiss();
							}
						}

						@Override
						public void onFailure(String error_msg, Object error) {
							ToastUtil.show(context, "2131691439" + error_msg);
						}
					});
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (myPopupWindow != null && myPopupWindow.isShowing()) {

					myPopupWindow.dismiss();
				}
			}
		});

		// Focusable popup at 90% of screen width, e.g. 1080 px gives 972 px, and not closed by
		// outside touches.
		myPopupWindow = new PopupWindow(view, (int) (width * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT, true);

		myPopupWindow.setOutsideTouchable(false);
		myPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		myPopupWindow.showAtLocation(listView, Gravity.CENTER, 0, 20);

	}

	@Override
	public void onClick(View v) {
		// Only the back tab has an action; it closes the screen.
		switch (v.getId()) {

		case R.id.iv_top_add:
			break;
		case R.id.lv_left_tab:
			finish();
			break;
		}
	}

	@Override
	public void onRefresh() {
		RiuManageUtils utils = new RiuManageUtils(context);
		utils.Query_RiuDevice("",
				                     "",
				                     new RecvierCallBack() {
					                 
			                         @Override
					                 public void onSuccess(Object response) {
						                 if(listData == null){
							                    listData = new ArrayList<RiuQueryEntity>();
						                 }
						                 listData.clear();
						                 // The response is cast to a device list, so the query
						                 // must return RiuQueryEntity items.
						                 listData = (List<RiuQueryEntity>) response;
										 adapter.setmDatas(listData);
					                     adapter.notifyDataSetChanged();
					                     handler.sendEmptyMessage(RCVDATA);
					                     getRiusType();
					                }
					
					                @Override
					                public void onFailure(String error_msg, Object error) {
					
					                }
				                 });
		String time;
		// Until a first successful load has stored a time, the header shows the current time
		// instead.
		if (TextUtils.isEmpty(refreshTime.getString("riumanage_refresh_time", ""))) {
			Date date = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			time = dateFormat.format(date);
		} else {
			time = refreshTime.getString("riumanage_refresh_time", "");
		}
		listView.setRefreshTime(time);
		handler.sendEmptyMessageDelayed(-1, 5000);
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Stops the refresh header and saves the current time with a synchronous commit, so onRefresh
	 * can show it on the next pull.
	 */
	private void onLoad() {
		listView.resetHeaderHeight();
		listView.stopRefresh();
		listView.stopLoadMore();
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = dateFormat.format(date);
		/* 保存刷新的时间 */
		SharedPreferences.Editor editor = refreshTime.edit();
		editor.putString("riumanage_refresh_time", time);
		editor.commit();
		listView.setRefreshTime(time);
	}

	/**
	 * 注册监听器
	 */
	@Override
	protected void registerListeners() {

	}

	/**
	 * Deletes the device at position after a gesture check. The pattern is hashed with MD5 and
	 * sent with that row's name. Success closes pWindow and this popup and removes the row locally
	 * without a new query; failure shows the error text inside the popup so the user can try
	 * again.
	 */
	public void showPWPopupWindow(final int position, final PopupWindow pWindow) {
		View view = getLayoutInflater().inflate(R.layout.dialog_alarm_cancel_lock, null);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		tvPwdInfo = (TextView) view.findViewById(R.id.tv_alarm_updata_pwd);
		tvPwdInfo.setText("");
		GestureLockView gv = (GestureLockView) view.findViewById(R.id.gv_alarm_update_lock);
		// Puts the gesture view in verify mode; the pattern then arrives through OnSettingFinish.
		gv.setIsSetting(false, true);
		gv.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {

			@Override
			public void OnSettingFinish(String gesturePwd) {
				RiuManageUtils riuManageUtils = new RiuManageUtils(context);
				String md5EncodePsw = MD5.Md5(gesturePwd);
				riuManageUtils.Delete_RiuDevice(listData.get(position).getRiu_name(), md5EncodePsw, new RecvierCallBack() {
					
					@Override
					public void onSuccess(Object response) {
						if (pWindow != null && pWindow.isShowing()) {
							pWindow.dismiss();
						}

						ToastUtil.show(context, R.string.tip_operate_succeed);
						// position must still index the same row as when the popup opened, because
						// the row is removed by index.
						listData.remove(position);
						adapter.notifyDataSetChanged();
						

						if (mPopupWindow != null && mPopupWindow.isShowing()) {

							mPopupWindow.dismiss();
						}
					}
					
					@Override
					public void onFailure(String error_msg, Object error) {
						tvPwdInfo.setText(error_msg);
					}
				});
			}

			@Override
			public void OnGestureFinish(boolean success) {
			}
		});

		// Full screen width; outside touches close it.
		mPopupWindow = new PopupWindow(view, width, LinearLayout.LayoutParams.WRAP_CONTENT, true);

		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			mPopupWindow.showAtLocation(listView, Gravity.CENTER, 0, 0);
		}

	}

	// 初始化popupwindow
	private void initDropPopupWindow(View parentView, final View targetView, final List<String> valueArray) {
		View view = getLayoutInflater().inflate(R.layout.dialog_select_dev, null);
		android.widget.ListView lvDropDownMenu = (android.widget.ListView) view.findViewById(R.id.lv_dev_select);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();

		lvDropDownMenu.setAdapter(new CommonAdapter<String>(context, valueArray, R.layout.item_select_dev_listview) {
			@Override
			public void convert(ViewHolder helper, String item, int position) {
				TextView tvContent = helper.getView(R.id.tv_content);
				tvContent.setText(item);
			}
		});

		lvDropDownMenu.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				((TextView) targetView).setText(valueArray.get(position));
				typeId = riuType[position];
				riu_type = riuType[position];
				brandLogo = riuTypeList.get(position).getBrand_logo();
				riuCommunication = riuTypeList.get(position).getRiu_communication();
				hostMac = riuTypeList.get(position).getHost_mac();

				// Same preset and lock table as in initAddPopupWindow, applied to the newly picked
				// type.
				if (riu_type.equals("zigbee")) {
					etvRiuMac.setText("7");
					etvRiuMac.setEnabled(false);
					etvRiuNetMac.setEnabled(false);
				} else if (riu_type.equals("safe_wireless")) {
					etvRiuMac.setText("12");
					etvRiuMac.setEnabled(false);
					etvRiuNetMac.setEnabled(false);
				} else if (riu_type.equals("safe_wired")) {
					etvRiuMac.setText("2");
					etvRiuMac.setEnabled(false);
					etvRiuNetMac.setEnabled(false);
				} else if (riu_type.equals("safe_builtin")) {
					etvRiuMac.setText("0");
					etvRiuMac.setEnabled(false);
					etvRiuNetMac.setEnabled(false);
				} else {
					etvRiuMac.setText("");
					etvRiuMac.setEnabled(true);
					etvRiuNetMac.setEnabled(true);
				}

				if ("null".equalsIgnoreCase(etvRiuNetMac.getText().toString())) {
					etvRiuNetMac.setText("");
				}
				if ("null".equalsIgnoreCase(etvRiuNetMac.getText().toString())) {
					etvRiuNetMac.setText("");
				}

				// Closing and nulling the popup after a pick lets the next button press build a
				// fresh one.
				if (roomPopupWindow != null && roomPopupWindow.isShowing()) {
					roomPopupWindow.dismiss();
					roomPopupWindow = null;
				}

			}
		});
		// As wide as the type row and 40% of screen height, e.g. 1920 px gives 768 px.
		roomPopupWindow = new PopupWindow(view, relayoutRoom.getWidth(), (int) (height * 0.4), true);
		roomPopupWindow.setOutsideTouchable(false);
		roomPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		// 获取在整个屏幕内的绝对坐标
		relayoutRoom.getLocationOnScreen(location);
		int x = location[0];
		// 获取在整个屏幕内的绝对坐标
		int y = location[1];
		// Placed at the row's left edge, 92% of the row height below its top, e.g. y 600 and
		// height 100 gives 692.
		roomPopupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, x, (int) (y + relayoutRoom.getHeight() * 0.92));
	}

	/**
	 * Replaces the type list, then fetches device states only after types succeed; failures in
	 * either step are ignored.
	 */
	private void getRiusType() {
		RiuManageUtils utils = new RiuManageUtils(context);
		utils.getRiuType("",
				             "", 
				             new RecvierCallBack() {

					         @Override
					         public void onSuccess(Object response) {
						         riuTypeList.clear();
						         // Only the reference changes; riuTypeName and riuType stay as
						         // they were until the dialog opens again.
						         riuTypeList = (List<RiuTypeEntity>) response;
						         RiuManageUtils riuManageUtils = new RiuManageUtils(context);
						         riuManageUtils.queryRiuState(new RecvierCallBack() {
									
									@Override
									public void onSuccess(Object response) {
										// State entries are replaced on every refresh. convert
										// takes the first entry whose riu_id matches.
										listState.clear();
										listState.addAll((Collection<RiuStateEntity>) response);
										adapter.notifyDataSetChanged();
									}
									
									@Override
									public void onFailure(String error_msg, Object error) {
										
									}
								});
					         }

					         @Override
					         public void onFailure(String error_msg, Object error) {

					         }
		                }           );
	            }
}
