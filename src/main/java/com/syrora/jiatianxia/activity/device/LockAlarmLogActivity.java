package com.syrora.jiatianxia.activity.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.dialog.MyPopupwindow;
import com.syrora.jiatianxia.entity.UnlockingLog;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceControlUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.ShowErrorInfo;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenu;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuCreator;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuItem;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The door lock's alarm records, opened from the unlock records (LockActivity). Both screens read
 * the lock's record log from the host (unlock_record "query" {count, offset, time_interval:0} →
 * log_total, logs[{id, type, username, date}]; like LockActivity it names no lock). Types 0 to 4
 * are the ways the door was opened, which LockActivity lists; every other type is an alarm the
 * lock raised, and those are the rows here. Pull down reloads from the newest record, pulling up
 * reads further back, and a swipe deletes a record (unlock_record "delete" {id}).
 */
public class LockAlarmLogActivity extends BaseActivity implements View.OnClickListener,
		SwipeMenuListView.IXListViewListener {

	private static final String SP_NAME = "lock_alarm_refresh_time";
	/** Highest unlock_record type that is a way of opening the door (0 fingerprint … 4 key). */
	private static final int LAST_UNLOCK_TYPE = 4;
	/** Records asked for per request, and the alarms one refresh or load-more tries to add. */
	private static final int PAGE_SIZE = 10;
	/** Ends the refresh header if the host never answers. */
	private static final int STOP_LOADING = 4113;
	private static final long LOADING_TIMEOUT = 5000;

	@ViewInject(id = R.id.tv_title)
	TextView textViewTitle;
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View lv_return;
	@ViewInject(id = R.id.lv_alarm_log)
	SwipeMenuListView listView;

	private ArrayList<UnlockingLog> alarms = new ArrayList<UnlockingLog>();
	private CommonAdapter<UnlockingLog> alarmAdapter;
	private SharedPreferences refreshTime;
	private MyPopupwindow mMyPopupwindow = new MyPopupwindow();
	/** Records of the log read so far, alarms and unlocks alike: the offset of the next page. */
	private int readCount = 0;
	/** log_total of the last reply. */
	private int logTotal = 0;
	private boolean loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_alarm_log);
		refreshTime = getSharedPreferences("refreshtime", Context.MODE_PRIVATE);
		initViews();
		registerListeners();
		onRefresh();
	}

	@Override
	protected void initViews() {
		textViewTitle.setText(getString(R.string.lock_alarm_log));
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(XHCApplication.getContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitle(getString(R.string.delete));
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		listView.setMenuCreator(creator);

		alarmAdapter = new CommonAdapter<UnlockingLog>(context, alarms, R.layout.item_unlocking_log) {

			@Override
			public void convert(ViewHolder viewHolder, UnlockingLog item, int position) {
				TextView typeView = viewHolder.getView(R.id.tv_type);
				TextView userNameView = viewHolder.getView(R.id.tv_username);
				TextView dateView = viewHolder.getView(R.id.tv_date);
				TextView timeView = viewHolder.getView(R.id.tv_date2);
				typeView.setText(getString(R.string.lock_alarm));
				userNameView.setText(item.getUsername() == null ? "" : item.getUsername());
				// "yyyy-MM-dd HH:mm:ss": the date part on one line, the time on the next.
				String date = item.getDate() == null ? "" : item.getDate();
				int space = date.indexOf(' ');
				if (space > 0) {
					dateView.setText(date.substring(0, space));
					timeView.setText(date.substring(space + 1));
				} else {
					dateView.setText(date);
					timeView.setText("");
				}
			}
		};
		listView.setAdapter(alarmAdapter);
	}

	@Override
	protected void registerListeners() {
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the only item, delete.
				if (index == 0 && position >= 0 && position < alarms.size()) {
					showDeleteDialog(alarms.get(position));
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		if (loading) {
			return;
		}
		showRefreshTime();
		queryPage(0, 0);
	}

	@Override
	public void onLoadMore() {
		if (loading) {
			return;
		}
		if (readCount >= logTotal) {
			onLoad();
			return;
		}
		queryPage(readCount, 0);
	}

	/**
	 * Reads one page of the record log from offset. Offset 0 starts the list anew. Pages are read
	 * on until PAGE_SIZE alarms have been added or the log ends, since a page may hold unlocks
	 * only.
	 */
	private void queryPage(final int offset, final int alarmsAdded) {
		loading = true;
		handler.removeMessages(STOP_LOADING);
		handler.sendEmptyMessageDelayed(STOP_LOADING, LOADING_TIMEOUT);
		DeviceControlUtils controlUtils = new DeviceControlUtils(context);
		controlUtils.sendDataToServer(getQueryParmMap(offset, PAGE_SIZE), new RecvierCallBack() {

			@Override
			public void onSuccess(Object msg) {
				LogUtil.d("lock alarm log data: " + msg);
				List<UnlockingLog> page;
				try {
					JSONObject object = JSON.parseObject(msg.toString());
					logTotal = object.getIntValue("log_total");
					JSONArray logsArray = object.getJSONArray("logs");
					page = logsArray == null ? new ArrayList<UnlockingLog>()
							: JSON.parseArray(logsArray.toJSONString(), UnlockingLog.class);
				} catch (Exception e) {
					e.printStackTrace();
					finishLoading();
					return;
				}
				if (offset == 0) {
					alarms.clear();
				}
				int added = alarmsAdded;
				for (UnlockingLog log : page) {
					if (isAlarm(log)) {
						alarms.add(log);
						added++;
					}
				}
				readCount = offset + page.size();
				alarmAdapter.setmDatas(alarms);
				alarmAdapter.notifyDataSetChanged();
				if (!page.isEmpty() && readCount < logTotal && added < PAGE_SIZE) {
					queryPage(readCount, added);
				} else {
					finishLoading();
				}
			}

			@Override
			public void onFailure(String errorMsg, Object json) {
				finishLoading();
				new ShowErrorInfo(context, errorMsg == null ? "" : errorMsg).show();
			}
		}, false);
	}

	private boolean isAlarm(UnlockingLog log) {
		return log.getType() < 0 || log.getType() > LAST_UNLOCK_TYPE;
	}

	private void finishLoading() {
		loading = false;
		handler.removeMessages(STOP_LOADING);
		listView.setPullLoadEnable(readCount < logTotal);
		onLoad();
	}

	private void showDeleteDialog(final UnlockingLog log) {
		mMyPopupwindow.showDefineDialog(context, getString(R.string.tip_delete_recorder),
				getString(R.string.tip_delete_content), listView, new DialogPopupCallBack() {
					@Override
					public void onClick(PopupWindow popupWindow, Object msg) {
						DeviceControlUtils controlUtils = new DeviceControlUtils(context);
						controlUtils.sendDataToServer(getDeleteParmMap(log.getId()), new RecvierCallBack() {

							@Override
							public void onSuccess(Object result) {
								// The record left the log, so the next page starts one earlier.
								if (alarms.remove(log)) {
									readCount = Math.max(0, readCount - 1);
									logTotal = Math.max(0, logTotal - 1);
								}
								alarmAdapter.setmDatas(alarms);
								alarmAdapter.notifyDataSetChanged();
								mMyPopupwindow.popupWindowDismiss();
							}

							@Override
							public void onFailure(String errorMsg, Object json) {
								mMyPopupwindow.popupWindowDismiss();
								new ShowErrorInfo(context, errorMsg == null ? "" : errorMsg).show();
							}
						}, true);
					}
				});
	}

	/** The same query as LockActivity's: the whole log, no time limit. */
	private HashMap<String, Object> getQueryParmMap(int offset, int count) {
		HashMap<String, Object> parmMap = new HashMap<String, Object>();
		parmMap.put("msg_type", "unlock_record");
		parmMap.put("command", "query");
		parmMap.put("from_role", "phone");
		parmMap.put("from_account", XHCApplication.FROM_ACCOUNT);
		parmMap.put("count", count);
		parmMap.put("offset", offset);
		parmMap.put("time_interval", 0);
		return parmMap;
	}

	private HashMap<String, Object> getDeleteParmMap(int id) {
		HashMap<String, Object> parmMap = new HashMap<String, Object>();
		parmMap.put("msg_type", "unlock_record");
		parmMap.put("command", "delete");
		parmMap.put("from_role", "phone");
		parmMap.put("from_account", XHCApplication.FROM_ACCOUNT);
		parmMap.put("id", id);
		return parmMap;
	}

	/** Shows the time of the last finished refresh, or now on the first one. */
	private void showRefreshTime() {
		String time = refreshTime.getString(SP_NAME, "");
		if (TextUtils.isEmpty(time)) {
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		}
		listView.setRefreshTime(time);
	}

	/** Ends pull-down and load-more and keeps the time for the next refresh's header. */
	private void onLoad() {
		listView.resetHeaderHeight();
		listView.stopRefresh();
		listView.stopLoadMore();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		SharedPreferences.Editor editor = refreshTime.edit();
		editor.putString(SP_NAME, time);
		editor.commit();
		listView.setRefreshTime(time);
	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == STOP_LOADING) {
				loading = false;
				onLoad();
			}
		}
	};

	@Override
	protected void onDestroy() {
		handler.removeMessages(STOP_LOADING);
		super.onDestroy();
	}
}
