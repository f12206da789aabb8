/*
 * Lists the gateway hosts the user can switch to: local hosts found by a SocketServer search, and
 * remote hosts built from the friend list fetched page by page with command 1032. onRefresh resets
 * state and starts both lookups. Their callbacks post message 1 to the handler, which rebuilds one
 * cloud category from listData and refreshes the adapter. A tap posts a delayed message 2. A
 * remote host is selected after a confirm dialog. A local host needs a gesture password and is
 * connected through SocketServer.ConnectServer, whose result arrives in iConnectServerListener.
 */
package com.syrora.jiatianxia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.adapter.category.HostCategory;
import com.syrora.jiatianxia.adapter.category.HostCategoryAdapter;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.XHCAppConfig;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.dialog.MyPopupwindow;
import com.syrora.jiatianxia.entity.FriendEntity;
import com.syrora.jiatianxia.entity.HostManageEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.service.TalkServer;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RemoteControlUtils;
import com.syrora.jiatianxia.utils.DateFormatUtil;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.NetStateCheck;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.gesturelockview.GestureLockView;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import xhc.smarthome.opensdk.interfaces.IConnectServerListener;
import xhc.smarthome.opensdk.interfaces.ISearchDeviceListener;
import xhc.smarthome.opensdk.service.SocketServer;

/**
 * Host manage activity
 * 
 */
public class HostManageActivity extends BaseActivity implements View.OnClickListener, SwipeMenuListView.IXListViewListener, AdapterView.OnItemClickListener {

	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View returnView;

	@ViewInject(click = "onClick", id = R.id.btn_top_save)
	Button btnSave;

	@ViewInject(click = "onClick", id = R.id.btn_top_add)
	Button btnAdd;

	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;

	@ViewInject(id = R.id.tv_connected_host_name)
	TextView tvHostConnectName;

	@ViewInject(id = R.id.tv_connected_host_ip)
	TextView tvHostConnectIp;

	@ViewInject(id = R.id.ly_host_ip)
	PercentLinearLayout lyHostIp;

	@ViewInject(click = "onClick", id = R.id.iv_host_info)
	ImageView ivHostInfo;

	@ViewInject(id = R.id.iv_host_modify)
	ImageView ivHostModify;

	/**
	 * Row 0 is the pull-to-refresh header, so onItemClick ignores position 0 and the handler reads
	 * adapter item position - 1.
	 */
	@ViewInject(click = "onClick", id = R.id.listview_host)
	SwipeMenuListView listView;
	/**
	 * Created on the first message 1 and only notified after that.
	 */
	private HostCategoryAdapter mCustomBaseAdapter;

	/**
	 * Shared host list. Local hosts are inserted at index 0; remote hosts are appended from
	 * myFriendList with server_port -1 and the friend name stored in server_ip.
	 */
	private List<HostManageEntity> listData = new ArrayList<HostManageEntity>();
	/**
	 * After each message 1 this holds exactly one category, rebuilt from listData.
	 */
	private ArrayList<HostCategory> itemDevList = new ArrayList<>();
	HostCategory cloudHostCategory;
	/**
	 * Host picked by the latest message 2; the confirm dialog callback reads it later.
	 */
	private HostManageEntity itemEntity;
	/**
	 * Local host being connected. It is set just before ConnectServer so the connect callback can
	 * show it, and cleared when a remote host is chosen.
	 */
	private HostManageEntity nativeHostEntity;

	/**
	 * Gesture popup for local hosts; the connect callback dismisses it and drops the reference.
	 */
	private PopupWindow myPopupWindow;
	private String username;
	/**
	 * Control type 0, 1 or 2 of the connected host, or -1 when the intent lacks HostType; it is
	 * passed on to HostInfoActivity.
	 */
	int hostType;

	/**
	 * Number of full pages received; the next request offset is total * count, e.g. 2 * 10 = 20.
	 */
	int total = 0;
	/**
	 * Page size sent with each 1032 request.
	 */
	int count = 10;
	/**
	 * When true, a full page is handled like the last page.
	 */
	boolean is_newmsg = false;

	/**
	 * Friends of types 0, 1 and 7 gathered across pages; entries are deduplicated by friendname
	 * when the last page is merged.
	 */
	private List<FriendEntity> friendslist = new ArrayList<>();
	private List<HostManageEntity> myFriendList;
	private MyPopupwindow mMyPopupwindow = new MyPopupwindow();

	// 上拉获取联系人
	private boolean isAll;
	/**
	 * Server-reported total from the latest 1032 reply.
	 */
	private int counts;
	/**
	 * Raw entries received, counting filtered types too, so it can be compared with counts.
	 */
	private int rcv_counts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_host_manage);
		initViews();
		initData();
		// The receiver is registered after initData, so broadcasts only arrive once the first
		// refresh has started; onDestroy unregisters it.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(GlobalConstant.NET_CONNECT_STATE_CHANGE);
		intentFilter.addAction("remote_friend_state");
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void registerListeners() {

	}

	/**
	 * Gets one found local host per call and switches to the UI thread, because it changes
	 * listData, which the handler reads.
	 */
	ISearchDeviceListener searchDeviceListener = new ISearchDeviceListener() {

		@Override
		public void ISearchDeviceBack(final JSONObject jsonObject) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					context.stopProgressDialog();
					// The handler runs on this same main thread after this runnable returns, so
					// the host added below is already in the list that gets rebuilt.
					handler.sendEmptyMessage(1);
					LogUtil.e("chb11=>", "=搜索主机回调jsonObject=>" + jsonObject);
					if (jsonObject != null) {
						String json = jsonObject.toString();
						HostManageEntity itemInfo = new HostManageEntity();
						com.alibaba.fastjson.JSONObject item = JSON.parseObject(json);
						itemInfo = JSON.parseObject(item.toJSONString(), HostManageEntity.class);
						if (itemInfo == null) {
							return;
						}
						// Found hosts get state -1, so the busy check (state 1) in message 2 never
						// blocks them.
						itemInfo.setState(-1);
						if (listData != null) {
							if (listData.size() > 0) {
								boolean isFind = false;
								for (int i = 0; i < listData.size(); i++) {
									// If either IP is empty the host counts as already present and
									// is dropped. For example, a reply without server_ip is never
									// added.
									if (StringUtil.isEmpty(listData.get(i).getServer_ip()) || StringUtil.isEmpty(itemInfo.getServer_ip())) {
										isFind = true;
										break;
									}
									if (listData.get(i).getServer_ip().equals(itemInfo.getServer_ip())) {
										isFind = true;
										break;
									}
								}
								if (!isFind) {
									// Inserted at the front so local hosts appear above the remote
									// ones appended by getFriends.
									listData.add(0, itemInfo);
								}
							} else {
								listData.add(0, itemInfo);
							}
						}
					}

				}
			});
		}
	};

	/**
	 * Result of SocketServer.ConnectServer for the local host chosen in the gesture popup.
	 */
	IConnectServerListener iConnectServerListener = new IConnectServerListener() {
		@Override
		public void IDataBackConnectServerResult(final JSONObject jsonObject) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					LogUtil.e("chb11=>", "=连接回调jsonObject=>" + jsonObject);
					if (jsonObject != null) {
						context.stopProgressDialog();
						handler.sendEmptyMessage(1);

						try {
							// getString throws JSONException when result or msg_type is missing;
							// the catch below swallows it, and the popup handling still runs.
							if (jsonObject.getString("result").equalsIgnoreCase("success")) {
								if (jsonObject.getString("msg_type").equalsIgnoreCase("login_server")) {
									ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast18));
									// islogintype 0 marks a local login; the remote path in
									// message 2 stores 1.
									putInSharedPreferences("com.syrora.jiatianxia_userinfo", "islogintype", 0);
									context.clearCache();
									if (nativeHostEntity != null) {
										tvHostConnectIp.setText(nativeHostEntity.getServer_ip());
										tvHostConnectName.setText(nativeHostEntity.getDisplayname());
										// Keeps GlobalConstant.CONTROL_TYPE, hostType and the icon
										// in line for types 0 to 2; any other type leaves all
										// three unchanged.
										if (nativeHostEntity.getControl_dev_type() == 0) {
											GlobalConstant.CONTROL_TYPE = 0;
											hostType = 0;
											ivHostModify.setImageResource(R.drawable.host_icon_shilei_item0);
										} else if (nativeHostEntity.getControl_dev_type() == 1) {
											GlobalConstant.CONTROL_TYPE = 1;
											hostType = 1;
											ivHostModify.setImageResource(R.drawable.host_icon_me_guan_item);
										} else if (nativeHostEntity.getControl_dev_type() == 2) {
											GlobalConstant.CONTROL_TYPE = 2;
											hostType = 2;
											ivHostModify.setImageResource(R.drawable.host_icon_xiaozuji);
										}

										//开启talkservice
										putInSharedPreferences("com.syrora.jiatianxia_userinfo", "curXmpp_UserName", nativeHostEntity.getXmpp_username());
										// The service is stopped and started again after the new
										// curXmpp_UserName is saved, so it starts over with the
										// stored name in place.
										Intent intent = new Intent(context, TalkServer.class);
										stopService(intent);
										startService(intent);

										// Command 1030 asks the remote server to add the host's
										// XMPP user as a friend of username, with device user type
										// 3; failures are ignored.
										HashMap<String, Object> output = new HashMap<String, Object>();
										output.put("cmd", 1030);
										output.put("username", username);
										output.put("friendname", nativeHostEntity.getXmpp_username());
										output.put("description", "");
										output.put("usertype", 3);// 设备是3
										output.put("friendtype", nativeHostEntity.getControl_dev_type());
										RemoteControlUtils.getInstance().sendDataToRemoteServer(context, 1030, output, new RecvierCallBack() {
											@Override
											public void onSuccess(Object data) {
												Log.e("1030", "好友添加" + data);
											}

											@Override
											public void onFailure(String errormsg, Object data) {
											}
										}, false, null, 0);
									}
								}
							} else {
								ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast19));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// The popup is only dismissed, and its reference nulled, when it is still
						// showing.
						if (myPopupWindow != null) {
							if (myPopupWindow.isShowing()) {
								myPopupWindow.dismiss();
								myPopupWindow = null;
							}
						}
					}
				}
			});
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 comes from every search, connect and friend callback, and from the 6 s
			// fallback in onRefresh.
			if (msg.what == 1) {// 刷新
				// Stops the pull-to-refresh animation before the list is rebuilt.
				onLoad();
				if (itemDevList != null) {
					itemDevList.clear();
				} else {
					itemDevList = new ArrayList<>();
				}

				cloudHostCategory = new HostCategory(XHCApplication.getContext().getString(R.string.str_yunhost));
				for (int i = 0; i < listData.size(); i++) {
					HostManageEntity yunHostInfo = listData.get(i);
					cloudHostCategory.addItem(yunHostInfo);
				}

				itemDevList.add(cloudHostCategory);
				if (mCustomBaseAdapter == null) {
					mCustomBaseAdapter = new HostCategoryAdapter(context, itemDevList);
					listView.setAdapter(mCustomBaseAdapter);
				} else {
					mCustomBaseAdapter.notifyDataSetChanged();
				}
			} else if (msg.what == 2) {// 选择主机
				// Drops any queued duplicate so only this selection is handled.
				removeMessages(2);
				int position = msg.arg1;
				itemEntity = (HostManageEntity) mCustomBaseAdapter.getItem(position - 1);
				if (itemEntity == null)
					return;
				// Port -1 marks the remote entries built in getFriends; every other port is a
				// local host found by the search.
				if (itemEntity.getServer_port() == -1) {// 远程主机
					if (itemEntity.getState() == 1) {//忙碌
						ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast14));
						return;
					}
					mMyPopupwindow.showDefineDialog(context, XHCApplication.getContext().getString(R.string.str_toast15), XHCApplication.getContext().getString(R.string.str_toast16), tvHostConnectName, new DialogPopupCallBack() {
						@Override
						public void onClick(PopupWindow pw, Object obj) {
							// A remote choice cancels any pending local host, so a late connect
							// callback does not overwrite the header.
							nativeHostEntity = null;
							// username comes from preferences in initData; without it the
							// selection cannot be stored.
							if (StringUtil.isEmpty(username)) {
								ToastUtil.show(context, R.string.tip_operate_failure);
								return;
							}
							// For remote entries server_ip holds the friend name, which becomes
							// the target username for remote control.
							SocketServer.setToUsername(itemEntity.getServer_ip());
							XHCAppConfig.setRemoteCotrolName(itemEntity.getServer_ip());
							GlobalConstant.CONTROL_TYPE = itemEntity.getControl_dev_type();
							// Remembers the chosen remote host per user, then the activity closes.
							context.putInSharedPreferences("hostconnect", username, itemEntity.getServer_ip());
							putInSharedPreferences("com.syrora.jiatianxia_userinfo", "islogintype", 1);
							mMyPopupwindow.popupWindowDismiss();
							finish();
						}
					});
				} else {
					// 本地主机
					initMyPopupWindow(itemEntity, "", 1);
				}
			}
		}
	};

	@Override
	protected void initViews() {
		tvTitle.setText(XHCApplication.getContext().getString(R.string.zfj_str_gateway_list));
		btnSave.setText(XHCApplication.getContext().getString(R.string.str_frelsh));// 刷新
		btnSave.setVisibility(View.GONE);
		btnAdd.setVisibility(View.VISIBLE);// 添加
		Intent intent = getIntent();
		String hostname = intent.getStringExtra("HostName");
		String hostip = intent.getStringExtra("HostIP");
		// Defaults to -1 when no HostType extra is given, which leaves the icon unchanged.
		hostType = intent.getIntExtra("HostType", -1);
		if (hostType == 0) {
			ivHostModify.setImageResource(R.drawable.host_icon_shilei_item0);
		} else if (hostType == 1) {
			ivHostModify.setImageResource(R.drawable.host_icon_me_guan_item);
		} else if (hostType == 2) {
			ivHostModify.setImageResource(R.drawable.host_icon_xiaozuji);
		}

		if (!StringUtil.isEmpty(hostname)) {
			tvHostConnectName.setText(hostname);
		} else {
			tvHostConnectName.setText("");
		}
		// The IP row is only shown while SocketServer reports a connection to the main control
		// server.
		if (SocketServer.isConnectMainControlServer()) {
			lyHostIp.setVisibility(View.VISIBLE);
		} else {
			lyHostIp.setVisibility(View.GONE);
		}
		// The info button is only offered when a host IP was passed in, since HostInfoActivity
		// needs it.
		if (!StringUtil.isEmpty(hostip)) {
			ivHostInfo.setVisibility(View.VISIBLE);
			tvHostConnectIp.setText(hostip);
		} else {
			tvHostConnectIp.setText("");
			ivHostInfo.setVisibility(View.GONE);
		}
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		// Load-more stays off; paging is driven internally by getFriends, and onLoadMore does
		// nothing.
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(this);
	}

	private void initData() {
		// When no user name is stored, username stays null and getFriends returns at once, so only
		// local hosts can appear.
		Object obj = context.getFromSharedPreferences("com.syrora.jiatianxia_userinfo", "curUserName");
		if (obj != null) {
			username = (String) obj;
		}
		// Without network no refresh starts and the list stays empty until the user pulls to
		// refresh.
		if (NetStateCheck.getInstance().isConnectingToInternet()) {
			onRefresh();
		} else {
			ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast13));// 无网络，请检查网络
		}
	}

	private void getData() {
		// Paging state is reset before the first 1032 request, so every refresh fetches from
		// offset 0.
		listData.clear();
		if (mCustomBaseAdapter != null) {
			mCustomBaseAdapter.notifyDataSetChanged();
		}
		isAll = false;
		friendslist.clear();
		total = 0;
		rcv_counts = 0;
		getFriends();
		// The listeners are registered before searchMainControl so that early results are not
		// missed.
		SocketServer.setSearchDeviceResult(searchDeviceListener);
		SocketServer.setIConnectServerResult(iConnectServerListener);
		SocketServer.searchMainControl();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab:
			finish();
			break;
		case R.id.iv_host_info:
			Intent intent = new Intent(context, HostInfoActivity.class);
			intent.putExtra("HostName", tvHostConnectName.getText());
			intent.putExtra("HostIP", tvHostConnectIp.getText());
			intent.putExtra("HostType", hostType);
			// Request code 1000 is matched in onActivityResult, which applies a renamed host.
			startActivityForResult(intent, 1000);
			break;
		case R.id.btn_top_add:
			startActivity(new Intent(HostManageActivity.this, AddHostActivity.class));
			break;
		}
	}

	/**
	 * Fetches friends with repeated 1032 requests. Each successful reply calls getFriends again.
	 * Once isAll is set, the collected friends are turned into remote host entries and appended to
	 * listData.
	 */
	private void getFriends() {
		if (StringUtil.isEmpty(username)) {
			return;
		}
		if (isAll) {
			myFriendList = new ArrayList<>();
			for (int i = 0; i < friendslist.size(); i++) {
				FriendEntity item = friendslist.get(i);
				// Only types 0, 1 and 7 become hosts. Type 7 maps to control type 2, and the
				// others keep their own value.
				if (item.getType() == 0 || item.getType() == 1 || item.getType() == 7) {
					HostManageEntity newFriend = new HostManageEntity();
					newFriend.setDisplayname(item.getDisname());
					newFriend.setServer_ip(item.getFriendname());
					if (item.getType() == 7) {
						newFriend.setControl_dev_type(2);
					} else {
						newFriend.setControl_dev_type(item.getType());
					}
					newFriend.setServer_port(-1);
					newFriend.setState(Integer.valueOf(item.getOnline()));
					myFriendList.add(newFriend);
				}
			}
			handler.sendEmptyMessage(1);
			listData.addAll(myFriendList);
			return;
		}
		// Worked case: with a server total of 25 and count 10, pages arrive at offsets 0, 10 and
		// 20. That gives rcv_counts 10, 20 and 25, and the third reply sets isAll.
		int offset = total * count;
		RecvierCallBack callback = new RecvierCallBack() {
			public void onSuccess(Object data) {
				Log.e("chb11", "getfriends onSuccess data=" + data);
				handler.sendEmptyMessage(1);
				String jsonres = (String) data;
				com.alibaba.fastjson.JSONObject json = JSON.parseObject(jsonres);
				int cmd = json.getIntValue("cmd");
				switch (cmd) {
				case 1032:
					counts = json.getIntValue("total");
					JSONArray friendsArray = json.getJSONArray("friendlist");
					if (friendsArray == null) {
						return;
					}
					List<FriendEntity> list = (ArrayList<FriendEntity>) JSON.parseArray(friendsArray.toJSONString(), FriendEntity.class);
					// Counts the raw page before filtering, so hidden types still move rcv_counts
					// toward the server total.
					rcv_counts += list.size();
					List<FriendEntity> curFriends = new ArrayList<FriendEntity>();
					if (list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getType() == 0 || list.get(i).getType() == 1 || list.get(i).getType() == 7) {
								list.get(i).setCmd(cmd);
								list.get(i).setShowmenu(1);
								curFriends.add(list.get(i));
							}
						}
					}

					// A full page advances the offset. A shorter page is treated as the last one
					// and merged without duplicates. If rcv_counts is still below counts, total is
					// not advanced and the same offset is requested again, so the dedupe step
					// keeps friendslist free of repeats.
					if (list.size() >= count && !is_newmsg) {
						total++;
						friendslist.addAll(curFriends);
						is_newmsg = false;
					} else { // 最后一页
						if (friendslist.size() > 0) {
							boolean is_has = false;
							for (int i = 0; i < curFriends.size(); i++) {
								FriendEntity newitem = curFriends.get(i);
								is_has = false;
								for (int j = 0; j < friendslist.size(); j++) {
									FriendEntity item = friendslist.get(j);
									if (newitem.getFriendname().equals(item.getFriendname())) {
										is_has = true;
										break;
									}
								}
								if (!is_has) {
									friendslist.add(newitem);
								}
							}
						} else {
							friendslist.addAll(curFriends);
						}
					}

					// isAll set here makes the next recursive call build the host entries instead
					// of sending another request.
					if (rcv_counts >= counts) {
						isAll = true;
					}
					getFriends();
					break;
				}
			}

			@Override
			public void onFailure(String errormsg, Object data) {
				Log.e("chb11", "getfriends onFailure errormsg = " + errormsg + " ;data=" + data);
				// A failure ends paging for this refresh with no retry; the hosts gathered so far
				// are not converted.
				handler.sendEmptyMessage(1);
				isAll = false;
			}
		};
		RemoteControlUtils.getInstance().sendDataToRemoteServer(context, 1032, queryFriends(username, offset, count), callback, false, null, 0);
	}

	/**
	 * Builds the 1032 request body for one page of the user's friend list.
	 */
	private HashMap<String, Object> queryFriends(String username, int offset, int count) {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("cmd", 1032);
		hashMap.put("username", username);
		hashMap.put("count", count);
		hashMap.put("offset", offset);
		return hashMap;
	}

	// 生成PopupWindow弹出框
	public void initMyPopupWindow(final HostManageEntity itemEntity, String PWStringData, final int mode) {
		int screenWidth, popupWindowWidth;
		// 引入窗口配置文件
		View view = getLayoutInflater().inflate(R.layout.dialog_alarm_cancel_lock, null);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// The popup is 90% of the screen width, with height wrapped to the gesture view.
		popupWindowWidth = (int) (screenWidth * 0.9);
		GestureLockView mGestureLockView;
		mGestureLockView = (GestureLockView) view.findViewById(R.id.gv_alarm_update_lock);
		mGestureLockView.setIsSetting(false, true);
		mGestureLockView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {

			@Override
			public void OnSettingFinish(String psd) {
				if (mode == 1) {// 手势解锁弹窗
					context.showProgressDialog(XHCApplication.getContext().getString(R.string.str_connecting2), 3000, true);
					// Stored before connecting so iConnectServerListener can fill the header when
					// the result arrives.
					nativeHostEntity = itemEntity;
					// The drawn gesture string is sent as the password for the local host.
					SocketServer.ConnectServer(itemEntity.getServer_ip(), itemEntity.getServer_port(), psd, itemEntity.getFrom_account(), itemEntity.getDisplayname());
					Log.d("chb", "ip:" + itemEntity.getServer_ip() + " name:" + itemEntity.getDisplayname() + ";port = " + itemEntity.getServer_port() + ";entity.getFrom_account() = " + itemEntity.getFrom_account());
				}
			}

			@Override
			public void OnGestureFinish(boolean success) {

			}
		});
		// 创建PopupWindow对象
		myPopupWindow = new PopupWindow(view, popupWindowWidth, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// 设置PopupWindow背景
		myPopupWindow.setOutsideTouchable(true);
		myPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		if (myPopupWindow.isShowing()) {
			myPopupWindow.dismiss();
			myPopupWindow = null;
		} else {
			myPopupWindow.showAtLocation(listView, Gravity.CENTER, 0, 0);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the list header and has no host.
		if (position == 0) {
			return;
		}
		// The 300 ms delay, with earlier pending selections removed, collapses rapid taps into the
		// last one.
		handler.removeMessages(2);
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = position;
		handler.sendMessageDelayed(msg, 300);
	}

	@Override
	public void onRefresh() {
		getData();
		listView.setRefreshTime(DateFormatUtil.getRefreshTime());
		// Fallback message 1 after 6 s, so the refresh header stops even if no search or friend
		// reply arrives.
		handler.sendEmptyMessageDelayed(1, 6 * 1000);
	}

	@Override
	public void onLoadMore() {

	}

	private void onLoad() {
		listView.resetHeaderHeight();
		listView.stopRefresh();
		listView.stopLoadMore();
		// Records the current time, then shows it as the last refresh time.
		DateFormatUtil.setRefreshTime();
		listView.setRefreshTime(DateFormatUtil.getRefreshTime()); // 显示刷新时间
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// HostInfoActivity returns code 1000 with the possibly renamed host; the list is then
		// reloaded.
		if (requestCode == 1000 && resultCode == 1000) {
			if (data != null) {
				tvHostConnectName.setText(data.getStringExtra("HostName"));// 刷新
				onRefresh();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		context.stopProgressDialog();
		// Also cancels the pending 6 s fallback, so the list is not rebuilt while the activity is
		// stopped.
		handler.removeMessages(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the listeners held by SocketServer so later search or connect results no longer
		// reach this activity.
		SocketServer.setIConnectServerResult(null);
		SocketServer.setSearchDeviceResult(null);
		iConnectServerListener = null;
		searchDeviceListener = null;
		unregisterReceiver(receiver);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.e("chb11=>", "hostmanageActivity action = " + action);
			// On a network change all lists are cleared and the adapter shows nothing until the
			// next refresh.
			if (action.equals(GlobalConstant.NET_CONNECT_STATE_CHANGE)) {
				if (listData != null) {
					listData.clear();
				}
				if (itemDevList != null) {
					itemDevList.clear();
				}
				if (mCustomBaseAdapter != null) {
					mCustomBaseAdapter.notifyDataSetChanged();
				}
			} else if ("remote_friend_state".equals(action)) {
				String freindname = intent.getStringExtra("friendname");
				// A missing online extra defaults to 1, which message 2 treats as busy.
				int online = intent.getIntExtra("online", 1);
				for (int i = 0; i < listData.size(); i++) {
					// Remote entries keep the friend name in server_ip, so this matches the
					// broadcast's friendname.
					if (!StringUtil.isEmpty(listData.get(i).getServer_ip()) && listData.get(i).getServer_ip().equals(freindname)) {
						listData.get(i).setState(online);
					}
				}
				// Redraws the list so the new online state is shown.
				handler.sendEmptyMessage(1);
			}
		}
	};
}
