/*
 * Shows the alarm sensors returned by the server in a pull-to-refresh list and lets the user view,
 * edit or delete each one. onRefresh sends a query through DeviceControlUtils. Its callback
 * refills listdata, builds the adapter on the first reply, and posts RCVDATA so the handler stops
 * the refresh animation and records the time. Swiping a row shows an edit button and a delete
 * button. Edit starts AddAlarmDeviceActivity and merges its result in onActivityResult; delete
 * removes the row once the server confirms. A broadcast receiver, registered in registerListeners
 * and unregistered in onDestroy, adds or replaces entries matched by sensor address.
 */
package com.syrora.jiatianxia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.AlarmDeviceInfoEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceControlUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.ScreenUtils;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenu;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuCreator;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuItem;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView;
import com.syrora.support.PercentLinearLayout;
import com.syrora.support.PercentRelativeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SensorManagementActivity extends BaseActivity implements
		View.OnClickListener, SwipeMenuListView.IXListViewListener {

	@ViewInject(id = R.id.tv_title)
	TextView textViewTitle;
	@ViewInject(id = R.id.iv_top_add)
	ImageView ivAdd;
	// 左侧返回按钮控件
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View lv_return; // 左侧按钮控件
	/**
	 * Detail popup built by showSensorInfo; it is kept in a field so onStop can dismiss it.
	 */
	private PopupWindow moreInfoPopWindow;
	/**
	 * Backing list shared by the adapter, the swipe menu, the receiver and onActivityResult. On
	 * refresh its contents are replaced in place rather than the field being reassigned, so the
	 * adapter keeps pointing at the same list.
	 */
	private List<AlarmDeviceInfoEntity> listdata;
	private SwipeMenuListView listView;
	private CommonAdapter<AlarmDeviceInfoEntity> adapter;
	/**
	 * Preferences file "refreshtime"; its "sensor_refresh_time" key holds the last refresh time as
	 * "yyyy-MM-dd HH:mm:ss" text.
	 */
	private SharedPreferences refreshTime;
	private PercentLinearLayout layoutRoot;
	/**
	 * Message code posted after a successful query; -1 is the code of the five-second timeout
	 * message.
	 */
	private int RCVDATA = 0x1010;
	/**
	 * Labels looked up by security mode, where mode m from 1 to 8 reads index m - 1.
	 */
	private String[] securityModeArray;
	private String[] sensorCameraTypeArray;

	/**
	 * Runs on the main thread. Both messages end the refresh through onLoad, but only the success
	 * message also redraws the list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == RCVDATA) {
				onLoad(); // 刷新数据
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if (msg.what == -1) {
				onLoad();
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sensor_management);
		listdata = new ArrayList<AlarmDeviceInfoEntity>();
		// The arrays and preferences are loaded before initViews and onRefresh, because the
		// refresh label and the popups read them.
		securityModeArray = context.getResources().getStringArray(
				R.array.securityModeArray);
		refreshTime = this.getSharedPreferences("refreshtime", 0);
		sensorCameraTypeArray = getResources().getStringArray(
				R.array.cameraTypeArray);

		initViews();
		registerListeners();

		// Loads the list at once instead of waiting for a pull gesture.
		onRefresh();
	}

	// 初始化View
	@Override
	protected void initViews() {
		// 标题栏是否可见
		textViewTitle.setText(getString(R.string.sensor_management));
		ivAdd.setVisibility(View.GONE);

		layoutRoot = (PercentLinearLayout) findViewById(R.id.layout_root);

		listView = (SwipeMenuListView) findViewById(R.id.lv_sensor_management);
		// Only pull-down refresh is enabled; paging is off, which is why onLoadMore does nothing.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);

		// Every row gets the same two swipe buttons. Index 0 edits and index 1 deletes, matching
		// the order of the switch in the menu click listener.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "edit" item
				SwipeMenuItem editItem = new SwipeMenuItem(
						XHCApplication.getContext());
				editItem.setBackground(new ColorDrawable(Color.rgb(201, 201,
						206)));
				// dp2px keeps the buttons the same physical size on any screen; 90 dp at density
				// 2.0 gives 180 px.
				editItem.setWidth(dp2px(90));
				editItem.setTitle(getString(R.string.update));
				editItem.setTitleSize(18);
				editItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(editItem);
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						XHCApplication.getContext());
				// set item background
				deleteItem
						.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitle(getString(R.string.delete));
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		listView.setMenuCreator(creator);
		// step 2. listener item click event
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu,
					int index) {
				// index is the position of the tapped button in the order the creator added them.
				switch (index) {
				case 0:
					// modify
					showModifyAlarmDevice(listdata.get(position));
					break;
				case 1:
					// delete
					DeviceControlUtils dcu = new DeviceControlUtils(context);
					// 删除告警防区
					dcu.sendDataToServer(
							Delete_AlarmDevice(listdata.get(position)
									.getSensor_name()), new RecvierCallBack() {

								@Override
								public void onSuccess(Object object) {
									// The list may have been refreshed while the delete was
									// pending, so the index is checked before removal. A failed
									// delete leaves the row in place.
									if (listdata.size() > 0
											&& position < listdata.size()) {
										listdata.remove(position);
										adapter.notifyDataSetChanged();
									}
								}

								@Override
								public void onFailure(String error_msg,
										Object object) {

								}
							});
					break;
				}
				return false;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 is ignored, and later rows are shifted down by one to index listdata; for
				// example, position 3 opens listdata.get(2).
				if (position > 0)
					showSensorInfo(listdata.get(position - 1));
			}

		});
	}

	// 注册监听
	@Override
	protected void registerListeners() {
		IntentFilter updatesensorFilter = new IntentFilter();
		updatesensorFilter.addAction("updata_serson_entity");
		// Paired with the unregisterReceiver call in onDestroy.
		this.registerReceiver(receiver, updatesensorFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing here stops the focusable popup from outliving the visible activity. Any error
		// while doing so is ignored.
		try {
			if (moreInfoPopWindow != null && moreInfoPopWindow.isShowing()) {
				moreInfoPopWindow.dismiss();
			}
		} catch (Exception e) {
		}
	}

	// 停止刷新,停止加载更多
	private void onLoad() {
		// Ends both list animations, then saves the current time and shows it as the last refresh.
		// The label is therefore updated whether the query succeeded or timed out.
		listView.resetHeaderHeight();
		listView.stopRefresh();
		listView.stopLoadMore();
		Date date = new Date();
		String str = "";
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		str = df.format(date);// new Date()为获取当前系统时间
		SharedPreferences.Editor editor = refreshTime.edit();
		editor.putString("sensor_refresh_time", str);
		editor.commit();
		listView.setRefreshTime(str);
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 返回按钮
		case R.id.lv_left_tab:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		String time;
		// When no time has been saved yet, the current time is shown instead.
		if (TextUtils.isEmpty(refreshTime.getString("sensor_refresh_time", ""))) {
			Date date = new Date();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
			time = df.format(date);// new Date()为获取当前系统时间
		} else {
			time = refreshTime.getString("sensor_refresh_time", "");
		}
		listView.setRefreshTime(time);

		// 5秒后刷新无果，恢复
		handler.sendEmptyMessageDelayed(-1, 5000);

		// The timeout message posted above is not cancelled on success, so onLoad runs again, and
		// the saved time is overwritten, when it fires five seconds later.
		DeviceControlUtils dcu = new DeviceControlUtils(context);
		dcu.sendDataToServer(Query_AlarmDevice(""), new RecvierCallBack() {

			@Override
			public void onSuccess(Object object) {
				// The reply must be a JSON string. Without a "sensors" array, the list is shown
				// empty.
				JSONObject jsonobj = JSON.parseObject((String) object);
				JSONArray mJSONArray = jsonobj.getJSONArray("sensors");
				if (mJSONArray == null) {
					mJSONArray = new JSONArray();
				}
				String sensors = mJSONArray.toJSONString();
				// Converting through a JSON string lets fastjson map each element onto
				// AlarmDeviceInfoEntity. An empty array gives an empty list, which clears the
				// screen.
				List<AlarmDeviceInfoEntity> list = JSON.parseArray(sensors,AlarmDeviceInfoEntity.class);

				// listdata is cleared and refilled rather than replaced, because the adapter holds
				// this same list object.
				if (SensorManagementActivity.this.listdata != null
						&& listdata.size() > 0) {
					listdata.clear();
				}
				listdata.addAll(list);
				// The adapter is created only on the first successful reply; later replies hand it
				// the list again and redraw.
				if (adapter == null) {
					adapter = new CommonAdapter<AlarmDeviceInfoEntity>(context,
							listdata, R.layout.item_defense_area) {
						@Override
						public void convert(ViewHolder holder,
								final AlarmDeviceInfoEntity item,
								final int position) {
							final PercentLinearLayout layout = holder
									.getView(R.id.layout_sensor_item);
							LinearLayout.LayoutParams linearLayout = (LinearLayout.LayoutParams) layout
									.getLayoutParams();
							int height = ScreenUtils
									.getScreenHeight(SensorManagementActivity.this.context);
							// Each row is one eleventh of the screen height, set on every bind;
							// for example, a 2200 px screen gives 200 px rows.
							linearLayout.height = height * 1 / 11;
							layout.setLayoutParams(linearLayout);

							TextView tv_sensor_num = (TextView) holder
									.getView(R.id.tv_sensor_num);
							TextView tv_sensor_name = (TextView) holder
									.getView(R.id.tv_sensor_name);
							TextView tv_sensor_type = (TextView) holder
									.getView(R.id.tv_sensor_type);
							TextView tv_sensromode = (TextView) holder
									.getView(R.id.tv_sensor_alarmsound);
							Button btn_sensor_more = (Button) holder
									.getView(R.id.btn_sensor_more);
							if (listdata.size() > 0) {
								// Rows are numbered from 1.
								tv_sensor_num.setText(position + 1 + "");
								tv_sensor_name.setText(item.getSensor_name());
								tv_sensor_type.setText(item.getRiu_name());
								tv_sensromode.setText(item.getAlarm_type());
								btn_sensor_more.setText(R.string.details);
								btn_sensor_more
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												showSensorInfo(item);
											}
										});
							}
						}
					};
					listView.setAdapter(adapter);
				} else {
					adapter.setmDatas(listdata);
					adapter.notifyDataSetChanged();
				}
				// Posted rather than calling onLoad directly, so the refresh stops through the
				// same handler path as the timeout.
				handler.sendEmptyMessage(RCVDATA);
			}

			@Override
			public void onFailure(String error_msg, Object object) {

			}
		});
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// With is_modify set, the entry with the same sensor address is replaced and the
			// method returns. When the flag is false, or no address matches, the entity is
			// appended, so an edit for a sensor not yet listed becomes a new row.
			if ("updata_serson_entity".equals(intent.getAction())) {
				AlarmDeviceInfoEntity entity = (AlarmDeviceInfoEntity) intent
						.getSerializableExtra("alarm_dev_info");
				// 添加是否位修改标识
				boolean is_modify = intent.getBooleanExtra("is_modify", false);
				// Broadcasts that arrive before the first successful query are dropped, because
				// adapter is still null then.
				if (listdata != null && adapter != null && entity != null) {
					if (is_modify) {
						for (int i = 0; i < listdata.size(); i++) {
							if (entity.getSensor_addr().equals(
									listdata.get(i).getSensor_addr())) {
								listdata.set(i, entity);
								adapter.notifyDataSetChanged();
								return;
							}
						}
					}

					listdata.add(entity);
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	/**
	 * Builds the add request. Every builder here sets the same from_role, from_account and
	 * msg_type values and differs only in command and payload.
	 */
	public HashMap<String, Object> Add_AlarmDevice(String sensor_name,
												   String sensor_type, int riu_id, String sensor_addr,
												   String alarm_sound, String alarm_type, int alarm_delay, String camera_addr,
												   int security_mode) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// add
		map.put("from_role", "phone");
		map.put("from_account", XHCApplication.FROM_ACCOUNT);
		map.put("msg_type", "sensor_manager");
		map.put("command", "add");
		map.put("sensor_name", sensor_name);
		map.put("sensor_addr", sensor_addr);
		map.put("riu_id", riu_id);
		map.put("sensor_type", sensor_type);
		map.put("alarm_sound", alarm_sound);
		map.put("alarm_type", alarm_type);
		map.put("alarm_delay", alarm_delay);
		map.put("camera_addr", camera_addr);
		map.put("security_mode", security_mode);

		return map;
	}

	/**
	 * Query request; onRefresh sends it with an empty sensor name.
	 */
	public HashMap<String, Object> Query_AlarmDevice(String sensor_name) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// query
		map.put("from_role", "phone");
		map.put("from_account", XHCApplication.FROM_ACCOUNT);
		map.put("msg_type", "sensor_manager");
		map.put("command", "query");
		map.put("sensor_name", sensor_name);
		return map;
	}

	/**
	 * Delete request, which identifies the sensor by name only.
	 */
	public HashMap<String, Object> Delete_AlarmDevice(String sensor_name) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// delete
		map.put("from_role", "phone");
		map.put("from_account", XHCApplication.FROM_ACCOUNT);
		map.put("msg_type", "sensor_manager");
		map.put("command", "delete");
		map.put("sensor_name", sensor_name);

		return map;
	}

	/**
	 * Modify request; it carries both sensor_name and old_sensor_name along with the full set of
	 * sensor settings.
	 */
	public HashMap<String, Object> Modify_AlarmDevice(String sensor_name,
													  String old_sensor_name, String sensor_type, int riu_id, String sensor_addr,
													  String alarm_sound, String alarm_type, int alarm_delay,
													  String camera_addr, int security_mode) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// modify
		map.put("from_role", "phone");
		map.put("from_account", XHCApplication.FROM_ACCOUNT);
		map.put("msg_type", "sensor_manager");
		map.put("command", "modify");
		map.put("sensor_name", sensor_name);
		map.put("old_sensor_name", old_sensor_name);
		map.put("sensor_type", sensor_type);
		map.put("riu_id", riu_id);
		map.put("sensor_addr", sensor_addr);
		map.put("alarm_sound", alarm_sound);
		map.put("alarm_type", alarm_type);
		map.put("alarm_delay", alarm_delay);
		map.put("camera_addr", camera_addr);
		map.put("security_mode", security_mode);
		return map;
	}

	/*
	 * 查看防区信息
	 */
	public void showSensorInfo(AlarmDeviceInfoEntity item) {

		// Inflates and fills a new detail popup from item on every call.
		View popupView = context.getLayoutInflater().inflate(
				R.layout.safegard_popwindow_sensor_info_window, null);
		int screen_width = context.getWindowManager().getDefaultDisplay()
				.getWidth();
		int screen_height = context.getWindowManager().getDefaultDisplay()
				.getHeight();

		TextView tv_sensor_name = (TextView) popupView
				.findViewById(R.id.tv_sensorinfo_name);
		TextView tv_sensorinfo_addr = (TextView) popupView
				.findViewById(R.id.tv_sensorinfo_addr);
		TextView tv_sensorinfo_securitymode = (TextView) popupView
				.findViewById(R.id.tv_sensorinfo_securitymode);
		TextView tv_sensor_type = (TextView) popupView
				.findViewById(R.id.tv_sensorinfo_type);
		TextView tv_sensorinfo_camera = (TextView) popupView
				.findViewById(R.id.tv_sensorinfo_camera);
		TextView tv_sensormode = (TextView) popupView
				.findViewById(R.id.tv_sensorinfo_alarmsound);
		TextView tv_riuname = (TextView) popupView
				.findViewById(R.id.tv_sensorinfo_riu);

		// The sensor-type row is shown only for the "safe_builtin" class. Any sensor_type other
		// than "open", ignoring case, reads as normally closed.
		PercentRelativeLayout layout_riu_class_typedata = (PercentRelativeLayout) popupView
				.findViewById(R.id.rl_sensor_type_root);
		// 内置
		if (item.getRiu_class_type().equals("safe_builtin")) {
			layout_riu_class_typedata.setVisibility(View.VISIBLE);
			String str_normally_open = context.getResources().getString(
					R.string.normally_open);
			String str_normally_colse = context.getResources().getString(
					R.string.normally_colse);
			tv_sensor_type
					.setText("open".equalsIgnoreCase(item.getSensor_type()) ? str_normally_open
							: str_normally_colse);
		} else {
			layout_riu_class_typedata.setVisibility(View.GONE);
		}

		tv_sensor_name.setText(item.getSensor_name());
		tv_sensorinfo_addr.setText("");

		// Mode 15 is displayed as mode 8. Modes 1 to 8 pick securityModeArray[mode - 1], and any
		// other value falls back to index 0; for example, 15 becomes 8 and reads index 7, 3 reads
		// index 2, and 0 reads index 0.
		int mode = item.getSecurity_mode();
		if (item.getSecurity_mode() == 15) {
			mode = 8;
		}

		if (mode > 0 && mode <= 8) {
			tv_sensorinfo_securitymode.setText(securityModeArray[mode - 1]);
		} else {
			tv_sensorinfo_securitymode.setText(securityModeArray[0]);
		}
		if (item.getRiu_class_type().equals("safe_builtin")) {
			layout_riu_class_typedata.setVisibility(View.VISIBLE);
		} else {
			layout_riu_class_typedata.setVisibility(View.GONE);
		}
		tv_sensormode.setText(item.getAlarm_type());
		tv_riuname.setText(item.getRiu_name());
		// The popup is 80% of the screen width and wraps its height; the final true makes it
		// focusable.
		moreInfoPopWindow = new PopupWindow(popupView,
				(int) (screen_width * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		moreInfoPopWindow.setOutsideTouchable(true);
		// A background drawable is set together with outside-touchable, so a touch outside the
		// popup closes it.
		moreInfoPopWindow.setBackgroundDrawable(new BitmapDrawable());
		moreInfoPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		// lv_return only supplies the window to attach to; the popup is centred vertically with no
		// offset.
		moreInfoPopWindow.showAtLocation(lv_return, Gravity.CENTER_VERTICAL, 0, 0);
	}

	private void initData() {
	}

	/**
	 * The change from mode 15 to mode 8 is written into the entity itself, which is the same
	 * object held in listdata, before it is handed to the edit screen.
	 */
	private void showModifyAlarmDevice(AlarmDeviceInfoEntity entity) {
		Intent intent = new Intent(context, AddAlarmDeviceActivity.class);
		intent.putExtra("sensor_device", 2);
		Bundle bundle = new Bundle();

		if (entity.getSecurity_mode() == 15)
			entity.setSecurity_mode(8);

		bundle.putSerializable("sensor_device_info", entity);
		intent.putExtra("code", bundle);
		// Request code 1 is the code that onActivityResult checks for.
		startActivityForResult(intent, 1);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 with result code 8 is merged. The returned entity replaces the first
		// entry with the same sensor address; if none matches, nothing changes, unlike the
		// broadcast path, which appends.
		if (requestCode == 1 && resultCode == 8) {

			AlarmDeviceInfoEntity entity = (AlarmDeviceInfoEntity) data
					.getSerializableExtra("alarm_dev_info");

			if (listdata != null && adapter != null && entity != null) {
				for (int i = 0; i < listdata.size(); i++) {
					if (entity.getSensor_addr().equals(
							listdata.get(i).getSensor_addr())) {
						listdata.set(i, entity);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in registerListeners.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		overridePendingTransition(-1, -1);
	}
}
