/*
 * Shows the current user's type 2 offline messages from the local database in a pull-to-refresh
 * list with a swipe-to-delete item, and reports a count from a second query to the host activity.
 * onCreateView binds the views and builds the list and adapter in initView, then calls onRefresh.
 * onRefresh loads rows through initDatas and posts handler messages, and those messages end the
 * refresh animation through onLoad. listData is shared by the adapter, the delete callback and the
 * item click handler, and each change to it is followed by setmDatas and notifyDataSetChanged.
 * onAttach must run before the first load, because each count update goes through the listener it
 * casts from the activity.
 */
package com.syrora.jiatianxia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.dialog.MyPopupwindow;
import com.syrora.jiatianxia.entity.MsgOfflineEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.RemoteControlUtils;
import com.syrora.jiatianxia.utils.DBManager;
import com.syrora.jiatianxia.utils.DataBaseHelper;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenu;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuCreator;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuItem;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class OffLineMsgFragment2 extends BaseFragment implements View.OnClickListener, SwipeMenuListView.IXListViewListener {
	/**
	 * BaseActivity.initInjectedView binds this field from the annotation, and the click attribute
	 * names the onClick method.
	 */
	@ViewInject(id = R.id.lv_msg_offline, click = "onClick")
	SwipeMenuListView listView;
	/**
	 * Created once in initView; later loads swap its rows with setmDatas instead of building a new
	 * adapter.
	 */
	private CommonAdapter<MsgOfflineEntity> adapter;

	private FragmentManager manager;
	private FragmentTransaction transaction;
	private View rootView;
	/**
	 * Holds the last refresh time shown in the list header.
	 */
	private SharedPreferences refreshTime;
	private String title;
	private DBManager dbManager;
	/**
	 * Read from "curUserName" in the user info preferences on each load; keeps its previous value
	 * when that entry is null.
	 */
	private String userName;
	private List<MsgOfflineEntity> listDataAll = new ArrayList<MsgOfflineEntity>();
	/**
	 * Rows shown by the adapter and indexed by the delete and click handlers; each load replaces
	 * it with a new list.
	 */
	private List<MsgOfflineEntity> listData = new ArrayList<MsgOfflineEntity>();

	/**
	 * Set in onAttach; receives the count after each load, delete or read change.
	 */
	private onResidentialListener2 listener;

	private MyPopupwindow mMyPopupwindow = new MyPopupwindow();

	@Override
	protected void lazyLoad() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is reused when the view is created again, but injection, initView and
		// onRefresh still run every time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_offline, container, false);
		}
		BaseActivity.initInjectedView(this, rootView);
		refreshTime = context.getSharedPreferences("refreshtime", Context.MODE_PRIVATE);
		title = getArguments().getString("title");
		LogUtil.e("chb11=>", "=2=title=>" + title);
		initView();
		// Must follow initView, because onRefresh needs listView and initDatas only pushes rows
		// into an adapter that already exists.
		onRefresh();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Drops the pending delayed -1 message and any RCVDATA, so onLoad cannot touch listView
		// after the view is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	/**
	 * 请求数据
	 */
	private void initDatas() {
		// Created on the first load and reused afterwards.
		if (dbManager == null) {
			dbManager = new DBManager(context, DataBaseHelper.dataBaseName, null, DataBaseHelper.VERSION);
		}
		if (context.getFromSharedPreferences("com.syrora.jiatianxia_userinfo", "curUserName") != null) {
			userName = (String) context.getFromSharedPreferences("com.syrora.jiatianxia_userinfo", "curUserName");
		}
		// The query with -1 fills the list; the query with 0 below is used only for its size.
		listData = dbManager.queryOfflineMsg(2, userName, -1);
		int countVal = 0;
		// A null result skips the count update, so the listener keeps its last value.
		if (dbManager.queryOfflineMsg(2, userName, 0) != null) {
			countVal = dbManager.queryOfflineMsg(2, userName, 0).size();
			listener.onCounts2(countVal);
		}
		if (adapter != null) {
			adapter.setmDatas(listData);
			adapter.notifyDataSetChanged();
		}
		// Ends the refresh at once; the delayed -1 posted by onRefresh runs onLoad a second time
		// later.
		handler.sendEmptyMessage(RCVDATA);
	}

	/**
	 * Message code the handler treats as data loaded; -1 is its other accepted code.
	 */
	private int RCVDATA = 0x1020;

	private Handler handler = new Handler() {
		// Both codes end the refresh, and only RCVDATA also redraws the list.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == RCVDATA) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				onLoad();
			} else if (msg.what == -1) {
				onLoad();
			}
		};
	};

	/**
	 * 初始化列表
	 */
	private void initView() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem openItem = new SwipeMenuItem(XHCApplication.getContext());
				openItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
				// dp2px(90) gives 180 pixels at a display density of 2.0.
				openItem.setWidth(dp2px(90));
				openItem.setTitle(getString(R.string.delete));
				openItem.setTitleSize(18);
				openItem.setTitleColor(Color.WHITE);
				// The menu has one item, so onMenuItemClick only acts on index 0.
				menu.addMenuItem(openItem);
			}
		};
		// Pull-up loading is off, so onLoadMore is not triggered; a pull-down calls onRefresh
		// through the listener set next.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		// 菜单创建器
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				// The delete runs in the dialog callback, so nothing is removed until the user
				// confirms.
				if (index == 0) {
					mMyPopupwindow.showDefineDialog(context, context.getString(R.string.delete_msg), context.getString(R.string.delete_this_msg), listView,
							new DialogPopupCallBack() {
								@Override
								public void onClick(PopupWindow popupWindow, Object object) {
									// Here position indexes listData directly. The row is matched
									// by user name, message type and create time, and only a
									// return of 1 updates the list, the count and the dialog.
									long msg = dbManager.deleteOfflineMsg(userName, listData.get(position).getMsgtype(), listData.get(position).getCreatetime());
									if (msg == 1) {
										try {
											listData.remove(position);
										} catch (Exception e) {
										}
										int countVal = 0;
										adapter.setmDatas(listData);
										adapter.notifyDataSetChanged();
										// Recounts from the database after the delete and passes
										// the size to the activity.
										if (dbManager.queryOfflineMsg(2, userName, 0) != null) {
											countVal = dbManager.queryOfflineMsg(2, userName, 0).size();
											listener.onCounts2(countVal);
										}
										// On any other return the dialog stays open.
										mMyPopupwindow.popupWindowDismiss();
									}
								}
							});
				}
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MsgOfflineEntity itemData = new MsgOfflineEntity();
				try {
					// The clicked position is one past the listData index, e.g. position 3 opens
					// listData.get(2). If get throws, itemData stays the empty entity created
					// above.
					itemData = listData.get(position - 1);
					if (itemData.getIsRead() == 0) {// 未处理情况下，修改状态记录，并发送消息已读
						// Sent to the remote server before the local update, whether or not the
						// database update succeeds.
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("cmd", 1100);
						map.put("fromusername", itemData.getFromusername());
						map.put("tousername", itemData.getTousername());
						map.put("createtime", itemData.getCreatetime());
						RemoteControlUtils.getInstance().sendDataToRemoteServer(map);
						// Only a return of 1 marks the row read in memory and refreshes the count.
						long msg = dbManager.updateOfflineMsg(itemData.getMsgtype(), 1, itemData.getTime());
						if (msg == 1) {
							itemData.setIsRead(1);
							listData.set(position - 1, itemData);
							adapter.setmDatas(listData);
							adapter.notifyDataSetChanged();
							if (dbManager.queryOfflineMsg(2, userName, 0) != null) {
								listener.onCounts2(dbManager.queryOfflineMsg(2, userName, 0).size());
							}
						}
					}
				} catch (Exception e) {
				}
				// The popup opens for read and unread rows alike, as long as title and content are
				// both present.
				if (!StringUtil.isEmpty(itemData.getTitle()) && !StringUtil.isEmpty(itemData.getContent())) {
					mMyPopupwindow.showResidentialMsg(context, itemData.getTitle(), itemData.getContent(), view, null);// 弹框
				}
			}
		});
		if (adapter == null) {
			adapter = new CommonAdapter<MsgOfflineEntity>(context, listData, R.layout.item_msg_info) {
				@Override
				public void convert(ViewHolder viewHolder, MsgOfflineEntity item, int position) {
					ImageView iv_msg_type = viewHolder.getView(R.id.iv_msg_type);
					ImageView iv_msg_read_stated = viewHolder.getView(R.id.iv_msg_read_state);
					TextView tv_msg_time = viewHolder.getView(R.id.tv_msg_time);
					TextView tv_msg_title = viewHolder.getView(R.id.tv_msg_title);
					TextView tv_msg_content = viewHolder.getView(R.id.tv_msg_content);
					LogUtil.e("chb11=>", "=2==>" + item.getFromusername());
					if (listData.size() > 0) {
						iv_msg_type.setImageResource(R.drawable.msg_icon_3);
						tv_msg_content.setText(item.getContent());
						tv_msg_title.setText(item.getTitle());
						String time = item.getTime();
						// A 19-character time shows its first 10 characters on one line and the
						// remaining 9 on the next. At 10 characters or fewer the time is shown
						// as is.
						if (time.length() > 10) {
							tv_msg_time.setText(time.substring(0, 10) + "\n" + time.substring(10));
						} else {
							tv_msg_time.setText(time);
						}
						// The unread marker shows for any isRead value other than 1.
						if (item.getIsRead() == 1) {
							iv_msg_read_stated.setVisibility(View.GONE);
						} else {
							iv_msg_read_stated.setVisibility(View.VISIBLE);
						}
					}
				}
			};
			listView.setAdapter(adapter);
		} else {
			// On a recreated view the kept adapter receives the current listData.
			adapter.setmDatas(listData);// 刷新数据，保证实时更新数据列表
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// No view id is handled, so clicks do nothing.
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		String refreshTimeStr = "";
		// The header shows the saved time, or the current time when none is saved.
		// OffLineMsgFragment3 reads and writes the same file and key.
		if (TextUtils.isEmpty(refreshTime.getString("msg_offline1_refresh_time", ""))) {
			Date date = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			refreshTimeStr = dateFormat.format(date);
		} else {
			refreshTimeStr = refreshTime.getString("msg_offline1_refresh_time", "");
		}
		listView.setRefreshTime(refreshTimeStr);
		// The fallback end of the refresh comes 1 second later.
		handler.sendEmptyMessageDelayed(-1, 1000);
		// Empties the list the adapter still holds, just before initDatas swaps in the new query
		// result.
		listData.clear();
		initDatas();
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Collapses the header, stops both indicators and saves the current time as a 19-character
	 * "yyyy-MM-dd HH:mm:ss" string shown in the header.
	 */
	private void onLoad() {
		listView.resetHeaderHeight();
		listView.stopRefresh();
		listView.stopLoadMore();
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String refreshTimeStr = dateFormat.format(date);
		SharedPreferences.Editor editor = refreshTime.edit();
		editor.putString("msg_offline1_refresh_time", refreshTimeStr);
		// commit writes synchronously before the header text is set.
		editor.commit();
		listView.setRefreshTime(refreshTimeStr);
	}

	private int dp2px(int dp) {
		// The float result is truncated: 90 dp at density 1.5 gives 135.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement
		// onResidentialListener2.
		listener = (onResidentialListener2) activity;
	}

	/**
	 * Implemented by the host activity to receive the message count.
	 */
	public interface onResidentialListener2 {
		void onCounts2(int counts);
	}
}
