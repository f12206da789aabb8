/*
 * Shows the current user's pending friend requests, read from the local message database, and lets
 * the user accept or ignore each one. onCreateView injects the views, reads the user name from
 * shared preferences and calls onRefresh, which rebuilds listData from cmd 1101 records and binds
 * it through a CommonAdapter. Accepting or ignoring, from the swipe menu or from a row's buttons,
 * sends a 1045 request built by addFriend. On success the record is deleted, the row is removed
 * and the remaining count is reported to the host activity through onMyfriendsListener. Each
 * refresh posts a delayed message whose handler calls onLoad to stop the pull animation and store
 * the refresh time.
 */
package com.syrora.jiatianxia.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.dialog.MyPopupwindow;
import com.syrora.jiatianxia.entity.FriendEntity;
import com.syrora.jiatianxia.entity.MsgRcvEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceControlUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RemoteControlUtils;
import com.syrora.jiatianxia.utils.DBManager;
import com.syrora.jiatianxia.utils.DataBaseHelper;
import com.syrora.jiatianxia.utils.ScreenUtils;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenu;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuCreator;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuItem;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView;
import com.syrora.support.PercentLinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

//好友请求界面
public class MyfriendFragment2 extends BaseFragment implements View.OnClickListener, SwipeMenuListView.IXListViewListener {

	/**
	 * Filled by BaseActivity.initInjectedView in onCreateView and null before that, so initView
	 * and onRefresh may only run after injection.
	 */
	@ViewInject(id = R.id.lv_msg_offline)
	SwipeMenuListView listView;
	/**
	 * Holds the last refresh time under the key add_host__refresh_time; onLoad writes it and
	 * onRefresh and onLoadMore read it.
	 */
	private SharedPreferences refreshTime;
	
	
	int total = 0;
	int count = 10;
	boolean is_newmsg = false;
	/**
	 * Shared by the adapter, the swipe menu and the row buttons. It is cleared and refilled in
	 * place, so the adapter always keeps this same list instance.
	 */
	private List<FriendEntity> listData = new ArrayList<FriendEntity>();
	private CommonAdapter<FriendEntity> adapter;
	private String username;// 当前登录用户名
	private DBManager dbManager;
	/**
	 * One popup helper is reused for every confirm dialog; popupWindowDismiss closes whichever
	 * dialog it is currently showing.
	 */
	private MyPopupwindow mMyPopupwindow = new MyPopupwindow();

	/**
	 * Inflated only once, with attachToRoot false, so a recreated view hierarchy returns the same
	 * root and keeps its state.
	 */
	private View rootView;// 缓存Fragment view

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_offline, container,
					false);
		}

		// Injection runs on every call, even when rootView is reused, so the annotated fields
		// point at rootView's children before anything touches them.
		BaseActivity.initInjectedView(this, rootView);
		// onRefresh and onLoad call refreshTime.getString and edit, so leaving this until after
		// onRefresh would make them hit a null field.
		refreshTime = context.getSharedPreferences("refreshtime",Activity.MODE_PRIVATE);//在onRefresh之前需要初始化
		initView();
		// If no user name is stored, username stays null, and onRefresh below only shows the
		// no-user toast and returns.
		if (context.getFromSharedPreferences("com.syrora.jiatianxia_userinfo",
				"curUserName") != null)
			username = (String) context.getFromSharedPreferences(
					"com.syrora.jiatianxia_userinfo", "curUserName");

		onRefresh();

		return rootView;
	}
	
	
	@Override
	public void onResume() {

		super.onResume();
	}


	/**
	 * Creates the database helper if needed, then sets up the swipe menu and the pull-refresh
	 * callbacks, all of which depend on listView already being injected.
	 */
	private void initView() {
		if (dbManager == null)
			dbManager = new DBManager(context, DataBaseHelper.dataBaseName,
					null, DataBaseHelper.VERSION);

		// Items are added in order, so the agree item gets index 0 and the ignore item gets index
		// 1, which matches the switch in onMenuItemClick.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem openItem = new SwipeMenuItem(
						XHCApplication.getContext());
				openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
						0xCE)));
				// 90 dp goes through dp2px so the buttons keep the same physical width on any
				// screen density.
				openItem.setWidth(dp2px(90));
				openItem.setTitle(context.getString(R.string.agree));
				openItem.setTitleSize(18);
				openItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(openItem);
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						XHCApplication.getContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitle(context.getString(R.string.talk_ignore));
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		// Only pull-down refresh is enabled, which routes the gesture to onRefresh through the
		// IXListViewListener set on the next line.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				// index is the position of the tapped item within the menu built by creator, not a
				// row position.
				switch (index) {
					case 0:// 同意请求
						// Rows built by onRefresh and onLoadMore all carry cmd 1101, so this guard
						// passes for every row those methods add.
						if (listData.get(position).getCmd() == 1101) {
							final FriendEntity fe = listData.get(position);
							mMyPopupwindow.showDefineDialog(context,context.getString(R.string.title_friend_request),
									context.getString(R.string.agree_friend_request), listView,new DialogPopupCallBack() {
										public void onClick(PopupWindow popupWindow,Object EditText) {
											// The dialog callback hands back its text as an Object
											// and it is cast to String. On success it becomes the
											// entity's disname, which the row layout does not
											// display.
											String content1 = (String) EditText;
											// addFriend with response 0 accepts the request. The
											// callback runs only after the server reply.
											RemoteControlUtils.getInstance().sendDataToRemoteServer(context, 1045,
													addFriend(fe.getFriendname(), fe.getType(), 0),new RecvierCallBack() {
												@Override
												public void onSuccess(Object obj) {
													// 同意添加好友请求回复
													fe.setDisname(content1);

													// With no user name the reply is dropped, and both
													// the dialog and the row stay as they are.
													if (StringUtil.isEmpty(username)) {
														return;
													}
													// The row is removed only when the local cmd 1101
													// record was actually deleted, so the list and the
													// database stay in step.
													boolean ret = dbManager.deleteMsgRcv(1101,username, fe.getFriendname());
													if (ret) {
														mMyPopupwindow.popupWindowDismiss();
														// Removes by object, so the right entity goes even
														// if the list shifted while the request was pending.
														listData.remove(fe);
														adapter.notifyDataSetChanged();
														int total = 0;
														// 查询当前好友添加请求数量
														List<MsgRcvEntity> listMsgEntity = dbManager.queryFriends(1101,username, 0);// cmd:1101--添加好友请求 取数据库 --当前用户
														if (listMsgEntity != null) {
															for (int i = 0; i < listMsgEntity.size(); i++) {
																MsgRcvEntity msgRcvEntity = listMsgEntity.get(i);
																// Only types 0, 1 and 7 are counted, which matches
																// the filter in onRefresh. For example, records of
																// type 0, 7 and 3 give total 2.
																if (msgRcvEntity.getFriendtype() == 0
																		|| msgRcvEntity.getFriendtype() == 1
																		|| msgRcvEntity.getFriendtype() == 7) {
																	++total;
																}
															}
															// The host activity gets the new count only when the
															// query returns a list; a null result leaves its
															// badge unchanged.
															listener.onCounts(total);
														}
													}
												}

												@Override
												public void onFailure(String result,Object obj) {
												}
											}, true, null, 60 * 50);
										}
								});
						}
						break;
					// Ignore follows the same steps as accept, but it sends response 1 and has no
					// cmd guard, so it acts on any row.
					case 1:// 忽略请求
						final FriendEntity fe = listData.get(position);
						mMyPopupwindow.showDefineDialog(context,context.getString(R.string.title_friend_request),
								context.getString(R.string.ignore_friend_request), listView,new DialogPopupCallBack() {
									public void onClick(PopupWindow popupWindow,Object EditText) {
										String content1 = (String) EditText;
										RemoteControlUtils.getInstance().sendDataToRemoteServer(context, 1045,
												addFriend(fe.getFriendname(), fe.getType(), 1),new RecvierCallBack() {
												@Override
												public void onSuccess(Object obj) {
													// 忽略添加好友请求回复
													fe.setDisname(content1);
													// Recreates the helper in case the fragment lost it
													// between the tap and the reply.
													if (dbManager == null)
														dbManager = new DBManager(context, DataBaseHelper.dataBaseName,null, DataBaseHelper.VERSION);

													if (StringUtil.isEmpty(username)) {
														return;
													}
													boolean ret = dbManager.deleteMsgRcv(1101,username, fe.getFriendname());
													if (ret) {
														mMyPopupwindow.popupWindowDismiss();
														listData.remove(fe);
														adapter.notifyDataSetChanged();
														int total = 0;
														// 查询当前好友添加请求数量
														List<MsgRcvEntity> listMsgEntity = dbManager.queryFriends(1101,username, 0);// cmd:1101--添加好友请求 取数据库 --当前用户
														if (listMsgEntity != null) {
															for (int i = 0; i < listMsgEntity.size(); i++) {
																MsgRcvEntity msgRcvEntity = listMsgEntity.get(i);
																if (msgRcvEntity.getFriendtype() == 0
																		|| msgRcvEntity.getFriendtype() == 1
																		|| msgRcvEntity.getFriendtype() == 7) {
																	++total;
																}
															}
															listener.onCounts(total);
														}
													}
												}
												@Override
												public void onFailure(String result,Object obj) {
												}
											}, true, null, 60 * 50);
									}
								});
						break;
					default:
						break;
				}
				// Returning false is passed back to SwipeMenuListView, which decides from it what
				// happens to the open menu.
				return false;
			}
		});
	}

	@Override
	public void onRefresh() {//刷新 重新查询数据库
		if (StringUtil.isEmpty(username)) {
			ToastUtil.show(context, context.getString(R.string.no_user_data));
			return;

		}

		// Guards against onRefresh running before initView, since both create the helper lazily.
		if (dbManager == null)
			dbManager = new DBManager(context, DataBaseHelper.dataBaseName, null, DataBaseHelper.VERSION);

		 //从数据库中查询好友请求记录 cmd==1101
		List<MsgRcvEntity> listMsgRcv = new ArrayList<MsgRcvEntity>();
		listMsgRcv = dbManager.queryFriends(1101, username, -1);//在本地数据库中 查询当前用户 所有的好友请求信息

		// When the query returns null, listData and the adapter keep their old contents, but the
		// refresh time and the end-of-refresh message below still run.
		if (listMsgRcv != null) {
			listData.clear();
			// 通过循环重新整理接收到的消息记录，放置的FriendEntity 中
			for (int i = 0; i < listMsgRcv.size(); i++) {//显示好友请求记录   循环放入List<FriendEntity> list中
				MsgRcvEntity msgRcvEntity = listMsgRcv.get(i);
				// Skips any record whose type is not 0, 1 or 7, so types the row layout has no
				// icon for never reach the list.
				if (msgRcvEntity.getFriendtype() != 0 && msgRcvEntity.getFriendtype() != 1 && msgRcvEntity.getFriendtype() != 7) {
					continue;
				}
				FriendEntity friendEntity = new FriendEntity();//实体类
				friendEntity.setFriendname(msgRcvEntity.getFriendname());
				friendEntity.setUsername(username);
				// The placeholder "--" stays until an accept or ignore reply overwrites it with
				// the dialog text.
				friendEntity.setDisname("--");

				friendEntity.setCreatetime(msgRcvEntity.getCreatetime());
				// Fixed to 1101 so the swipe menu's accept guard passes for every row built here.
				friendEntity.setCmd(1101);
				friendEntity.setOnline(XHCApplication.getContext().getString(R.string.str_unknown));
				friendEntity.setType(msgRcvEntity.getFriendtype());
				friendEntity.setShowmenu(0);
				listData.add(friendEntity);
			}



			List<MsgRcvEntity> listMsgRcvReaded = new ArrayList<MsgRcvEntity>();
			listMsgRcvReaded = dbManager.queryFriends(1045,username, -1);

			// The adapter and its listeners are created on the first successful load only; later
			// loads just point it at listData again and notify.
			if (adapter == null) {//首次创建适配器
				adapter = new CommonAdapter<FriendEntity>(context, listData,
						R.layout.item_unfriend_listview) {
					// 重写convert()方法，设置每项的显示内容和点击事件

					@Override
					public void convert(ViewHolder viewHolder,
							final FriendEntity friend,final int position) {


						// 每项高度为屏幕高度的1/11
						PercentLinearLayout ll_container = (PercentLinearLayout) viewHolder.getView(R.id.layout_friend_item);
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_container.getLayoutParams();
						// Integer arithmetic multiplies by 1 and then divides by 11, so a 1920 px
						// screen gives 1920 / 11 = 174 px per row.
						params.height = ScreenUtils.getScreenHeight(context) * 1/11;

						ll_container.setLayoutParams(params);

						ImageView iv_icon = viewHolder.getView(R.id.iv_friend_icon);
						TextView device_name = viewHolder.getView(R.id.tv_friend_name);
						TextView tv_device_agree = viewHolder.getView(R.id.tv_add_agree);
						TextView tv_device_refuse = viewHolder.getView(R.id.tv_add_refuse);
						// Only the types 0, 1 and 7 set an icon; any other type leaves the image
						// view as it was.
						if (listData.size() > 0) {
							if (friend.getType() == 0){//试雷
								iv_icon.setImageResource(R.drawable.host_icon_shilei_item0);
							}
							else if(friend.getType() == 1){//观察者
								iv_icon.setImageResource(R.drawable.host_icon_me_guan_item);
							}else if(friend.getType() == 7){//小组机
                                iv_icon.setImageResource(R.drawable.host_icon_xiaozuji);
                            }
							String disname = friend.getFriendname();
							if (!StringUtil.isEmpty(disname)) {

								// A name longer than 14 chars that starts with "p" is split at the
								// first b, u, f, r and s when they appear in that order. The text
								// between them is shown with the build,
								// unit, floor and room labels. For example, "p01b12u3f05r0501s"
								// becomes 12, 3, 05 and 0501.
								if (disname.length() > 14 && disname.startsWith("p")
										&& disname.indexOf("b") < disname.indexOf("u") && disname.indexOf("u") < disname.indexOf("f")
										&& disname.indexOf("f") < disname.indexOf("r") && disname.indexOf("r") < disname.indexOf("s")) {
									// Each piece runs from just past one marker letter up to the
									// next, so each marker letter is left out of the shown text.
									device_name.setText(disname.substring(disname.indexOf("b") + 1,disname.indexOf("u")) + XHCApplication.getContext().getString(R.string.str_build) +
											disname.substring(disname.indexOf("u") + 1,disname.indexOf("f")) + XHCApplication.getContext().getString(R.string.str_unit) +
											disname.substring(disname.indexOf("f") + 1,disname.indexOf("r")) + XHCApplication.getContext().getString(R.string.str_floor) +
											disname.substring(disname.indexOf("r") + 1,disname.indexOf("s")) + XHCApplication.getContext().getString(R.string.str_room));
								
								} else {
									device_name.setText(friend.getFriendname());
								}
							}



							// position is captured when the row is bound, and the entity is read
							// at click time, so the click acts on whatever row sits at that index
							// then.
							tv_device_agree.setOnClickListener(new View.OnClickListener() {//同意请求

								@Override
								public void onClick(View v) {
									final FriendEntity fe = listData.get(position);
									// Same accept path as the swipe menu, but with no confirm
									// dialog and no popup to dismiss.
									RemoteControlUtils.getInstance().sendDataToRemoteServer(context, 1045,
											addFriend(fe.getFriendname(), fe.getType(), 0),new RecvierCallBack() {//同意添加好友

												@Override
												public void onSuccess(Object obj) {

													// 同意添加好友请求回复
													if (StringUtil.isEmpty(username)) {
														return;
													}
													// Deletes by cmd, user and requester name, so every
													// stored request from that friend goes at once.
													boolean ret = dbManager.deleteMsgRcv(1101,username, fe.getFriendname());//从消息数据库删除cmd=1101

													if (ret) {
														listData.remove(fe);
														adapter.notifyDataSetChanged();
														int total = 0;
														// 重新计算好友请求
														List<MsgRcvEntity> listMsgEntity = dbManager.queryFriends(1101,username, 0);// cmd:1101--添加好友请求 取数据库 --当前用户
														if (listMsgEntity != null) {
															for (int i = 0; i < listMsgEntity.size(); i++) {
																MsgRcvEntity msgRcvEntity = listMsgEntity.get(i);
																if (msgRcvEntity.getFriendtype() == 0
																		|| msgRcvEntity.getFriendtype() == 1
																		|| msgRcvEntity.getFriendtype() == 7) {
																	++total;
																}
															}
															listener.onCounts(total);
														}
													}
												}

												@Override
												public void onFailure(String result,Object obj) {

												}
											}, true, null, 60 * 50);

								}
							});

							// Sends response 1 through addFriend and then clears the record and
							// row the same way as accept.
							tv_device_refuse.setOnClickListener(new View.OnClickListener() {//拒绝请求

								@Override
								public void onClick(View v) {
									final FriendEntity fe = listData.get(position);
									RemoteControlUtils.getInstance().sendDataToRemoteServer(context, 1045,
											addFriend(fe.getFriendname(), fe.getType(), 1),new RecvierCallBack() {//拒绝添加好友

												@Override
												public void onSuccess(Object obj) {
													// 拒绝添加好友请求回复
													if (StringUtil.isEmpty(username)) {
														return;
													}
													boolean ret = dbManager.deleteMsgRcv(1101,username, fe.getFriendname());//从消息数据库删除cmd=1101

													if (ret) {
														listData.remove(fe);
														adapter.notifyDataSetChanged();
														int total = 0;
														// 重新计算好友请求
														List<MsgRcvEntity> listMsgEntity = dbManager.queryFriends(1101,username, 0);// cmd:1101--添加好友请求 取数据库 --当前用户
														if (listMsgEntity != null) {
															for (int i = 0; i < listMsgEntity.size(); i++) {
																MsgRcvEntity msgRcvEntity = listMsgEntity.get(i);
																if (msgRcvEntity.getFriendtype() == 0
																		|| msgRcvEntity.getFriendtype() == 1
																		|| msgRcvEntity.getFriendtype() == 7) {
																	++total;
																}
															}
															listener.onCounts(total);
														}
													}
												}

												@Override
												public void onFailure(String result,Object obj) {

												}
											}, true, null, 60 * 50);

								}
							});
						}
					}
				};
				listView.setAdapter(adapter);
			} else {
				adapter.setmDatas(listData);
				adapter.notifyDataSetChanged();
			}
		}

		String currTime = "";
		// An empty stored value means no refresh has finished yet, so the current time in
		// yyyy-MM-dd HH:mm:ss is shown instead.
		if (TextUtils.isEmpty(refreshTime.getString("add_host__refresh_time", ""))) {
			Date d = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			currTime = sdf.format(d);
		} else {
			currTime = refreshTime.getString("add_host__refresh_time", "");
		}
		listView.setRefreshTime(currTime);


		// After one second the handler calls onLoad, which stops the header and saves this moment
		// as the new refresh time.
		handler.sendEmptyMessageDelayed(RCVDATA, 1000);


	}

	@Override
	public void onLoadMore() {
		DeviceControlUtils mDeviceControlUtils = new DeviceControlUtils(context);
		int count = this.count;
		int total = this.total;
		boolean is_newmsg = this.is_newmsg;

		if (StringUtil.isEmpty(username)) {
			ToastUtil.show(context, context.getString(R.string.no_user_data));
			return;

		}

		if (dbManager == null)
			dbManager = new DBManager(context, DataBaseHelper.dataBaseName, null, DataBaseHelper.VERSION);

		List<MsgRcvEntity> listMsgRcv = new ArrayList<MsgRcvEntity>();
		listMsgRcv = dbManager.queryFriends(1101, username, -1);//在本地数据库中 查询当前用户 所有的好友请求信息

		if (listMsgRcv != null) {
			listData.clear();
			// 通过循环重新整理接收到的消息记录，放置的FriendEntity 中
			for (int i = 0; i < listMsgRcv.size(); i++) {
				MsgRcvEntity msgRcvEntity = listMsgRcv.get(i);
				if (msgRcvEntity.getFriendtype() != 0 && msgRcvEntity.getFriendtype() != 1 && msgRcvEntity.getFriendtype() != 7) {
					continue;
				}
				FriendEntity friendEntity = new FriendEntity();//实体类
				friendEntity.setFriendname(msgRcvEntity.getFriendname());
				friendEntity.setUsername(username);
				friendEntity.setDisname("--");

				friendEntity.setCreatetime(msgRcvEntity.getCreatetime());
				friendEntity.setCmd(1101);
				// The status text comes from R.string.unknown, while onRefresh uses
				// R.string.str_unknown.
				friendEntity.setOnline(context.getString(R.string.unknown));
				friendEntity.setType(msgRcvEntity.getFriendtype());
				friendEntity.setShowmenu(0);
				listData.add(friendEntity);
			}



			if (adapter == null) {//首次创建适配器
				adapter = new CommonAdapter<FriendEntity>(context, listData,
						R.layout.item_unfriend_listview) {
					// 重写convert()方法，设置每项的显示内容和点击事件

					@Override
					public void convert(ViewHolder viewHolder,
							final FriendEntity friend,final int position) {

						// 每项高度为屏幕高度的1/11
						PercentLinearLayout ll_container = (PercentLinearLayout) viewHolder.getView(R.id.layout_friend_item);
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_container.getLayoutParams();
						params.height = ScreenUtils.getScreenHeight(context) * 1/11;
						ll_container.setLayoutParams(params);

						ImageView iv_icon = viewHolder.getView(R.id.iv_friend_icon);
						TextView tv_device_num = viewHolder.getView(R.id.tv_friend_num);
						TextView tv_device_name = viewHolder.getView(R.id.tv_friend_name);
						TextView tv_device_agree = viewHolder.getView(R.id.tv_add_agree);
						TextView tv_device_refuse = viewHolder.getView(R.id.tv_add_refuse);
						if(listData.size()>0){
							if (friend.getType() == 0){//试雷
								iv_icon.setImageResource(R.drawable.host_icon_shilei_item0);
							}
							else if(friend.getType() == 1){//观察者
								iv_icon.setImageResource(R.drawable.host_icon_me_guan_item);
							}else if(friend.getType() == 7){//小组机
                                iv_icon.setImageResource(R.drawable.host_icon_xiaozuji);
                            }
							String disname = friend.getFriendname();
							if (!StringUtil.isEmpty(disname)) {

								// Here the split runs for any name longer than 14 characters that
								// starts with p, with no check on the order of the b, u, f, r and
								// s markers.
								if (disname.length() > 14 && disname.startsWith("p")) {
									tv_device_name.setText(disname.substring(disname.indexOf("b") + 1,disname.indexOf("u")) + XHCApplication.getContext().getString(R.string.str_build) +
											disname.substring(disname.indexOf("u") + 1,disname.indexOf("f")) + XHCApplication.getContext().getString(R.string.str_unit) +
											disname.substring(disname.indexOf("f") + 1,disname.indexOf("r")) + XHCApplication.getContext().getString(R.string.str_floor) +
											disname.substring(disname.indexOf("r") + 1,disname.indexOf("s")) + XHCApplication.getContext().getString(R.string.str_room));

								} else {
									tv_device_name.setText(friend.getFriendname());
								}
							}

							tv_device_agree.setOnClickListener(new View.OnClickListener() {//同意请求

								@Override
								public void onClick(View v) {
									// Builds the request from listData at the captured position
									// when the button is tapped.
									RemoteControlUtils.getInstance().sendDataToRemoteServer(context, 1045,
											addFriend(listData.get(position).getFriendname(), listData.get(position).getType(), 0),new RecvierCallBack() {//同意添加好友

												@Override
												public void onSuccess(Object obj) {

													// 同意添加好友请求回复
													if (dbManager == null)
														dbManager = new DBManager(context, DataBaseHelper.dataBaseName,null, DataBaseHelper.VERSION);

													if (StringUtil.isEmpty(username)) {
														return;
													}
													// The friend name is read from listData again when
													// the reply arrives, so it is whatever row holds
													// that index by then.
													boolean ret = dbManager.deleteMsgRcv(1101,username, listData.get(position).getFriendname());//从消息数据库删除cmd=1101

													if (ret) {
														// Removes by index rather than by object, unlike the
														// handlers in onRefresh's adapter.
														listData.remove(position);
														adapter.notifyDataSetChanged();
														int total = 0;
														// 重新计算好友请求
														List<MsgRcvEntity> listMsgEntity = dbManager.queryFriends(1101,username, 0);// cmd:1101--添加好友请求 取数据库 --当前用户
														if (listMsgEntity != null) {
															for (int i = 0; i < listMsgEntity.size(); i++) {
																MsgRcvEntity msgRcvEntity = listMsgEntity.get(i);
																if (msgRcvEntity.getFriendtype() == 0
																		|| msgRcvEntity.getFriendtype() == 1
																		|| msgRcvEntity.getFriendtype() == 7) {
																	++total;
																}
															}
															listener.onCounts(total);
														}
													}
												}

												@Override
												public void onFailure(String result,Object obj) {

												}
											}, true, null, 60 * 50);

								}
							});

							tv_device_refuse.setOnClickListener(new View.OnClickListener() {//拒绝请求

								@Override
								public void onClick(View v) {
									RemoteControlUtils.getInstance().sendDataToRemoteServer(context, 1045,
											addFriend(listData.get(position).getFriendname(), listData.get(position).getType(), 1),new RecvierCallBack() {//拒绝添加好友

												@Override
												public void onSuccess(Object obj) {
													// 拒绝添加好友请求回复
													FriendEntity fe = listData.get(position);
													if (dbManager == null)
														dbManager = new DBManager(context, DataBaseHelper.dataBaseName,null, DataBaseHelper.VERSION);

													if (StringUtil.isEmpty(username)) {
														return;
													}
													boolean ret = dbManager.deleteMsgRcv(1101,username, listData.get(position).getFriendname());//从消息数据库删除cmd=1101

													if (ret) {
														listData.remove(position);
														adapter.notifyDataSetChanged();
														int total = 0;
														// 重新计算好友请求
														List<MsgRcvEntity> listMsgEntity = dbManager.queryFriends(1101,username, 0);// cmd:1101--添加好友请求 取数据库 --当前用户
														if (listMsgEntity != null) {
															for (int i = 0; i < listMsgEntity.size(); i++) {
																MsgRcvEntity msgRcvEntity = listMsgEntity.get(i);
																if (msgRcvEntity.getFriendtype() == 0
																		|| msgRcvEntity.getFriendtype() == 1
																		|| msgRcvEntity.getFriendtype() == 7) {
																	++total;
																}
															}
															listener.onCounts(total);
														}
													}
												}

												@Override
												public void onFailure(String result,Object obj) {

												}
											}, true, null, 60 * 50);

								}
							});
						}
					}
				};
				listView.setAdapter(adapter);
			} else {
				adapter.setmDatas(listData);
				adapter.notifyDataSetChanged();
			}
		}

		// 设置刷新时间 未保存过时显示当前时间 否则显示保存的刷新时间
		String currTime = "";
		if (TextUtils.isEmpty(refreshTime.getString("add_host__refresh_time", ""))) {
			Date d = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			currTime = sdf.format(d);
		} else {
			currTime = refreshTime.getString("add_host__refresh_time", "");
		}
		listView.setRefreshTime(currTime);

		handler.sendEmptyMessageDelayed(RCVDATA, 1000);// 延迟1秒后结束刷新
	}

	/**
	 * Builds a cmd 1032 request map with the user, page offset and page size.
	 */
	private HashMap<String, Object> queryFriends(String queryUser,int offset, int count) {
		HashMap<String, Object> queryMap = new HashMap<String, Object>();
		queryMap.put("cmd", 1032);
		queryMap.put("username", queryUser);
		queryMap.put("count", count);
		queryMap.put("offset", offset);
		return queryMap;
	}

	/**
	 * The requester goes under username and the current user under friendname, so the reply is
	 * addressed from the requester's side. friendtype is always 3, and response is 0 for accept or
	 * 1 for ignore or refuse.
	 */
	private HashMap<String, Object> addFriend(String friendname, int usertype, int response) {
		HashMap<String, Object> deleteMap = new HashMap<String, Object>();
		deleteMap.put("cmd", 1045);
		deleteMap.put("username", friendname);
		deleteMap.put("friendname", username);
		deleteMap.put("usertype", usertype);
		deleteMap.put("friendtype", 3);
		deleteMap.put("response", response);
		return deleteMap;
	}

	/**
	 * Builds a cmd 1031 request map with the current user and the friend to remove.
	 */
	private HashMap<String, Object> deleteFriend(String friendname) {
		HashMap<String, Object> deleteMap = new HashMap<String, Object>();
		deleteMap.put("cmd", 1031);
		deleteMap.put("username", username);
		deleteMap.put("friendname", friendname);
		return deleteMap;
	}

	/**
	 * Called from the handler at the end of each refresh. It collapses the header, stops both
	 * animations and stores the current time for the next refresh label.
	 */
	private void onLoad() {

		listView.resetHeaderHeight();
		listView.stopRefresh();
		listView.stopLoadMore();
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currTime = sdf.format(d);
		SharedPreferences.Editor dit = refreshTime.edit();// 更新刷新时间
		dit.putString("add_host__refresh_time", currTime);
		// commit writes synchronously, so the time is saved before the label is updated.
		dit.commit();
		listView.setRefreshTime(currTime);
	}

	/**
	 * applyDimension scales by the display density and the cast truncates, so 90 dp gives 270 px
	 * at density 3.0 and 135 px at density 1.5.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Set in onAttach and used by every accept or ignore path to report the remaining request
	 * count.
	 */
	private onMyfriendsListener listener;
	public interface onMyfriendsListener {
		void onCounts(int position);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException unless the host activity implements
		// onMyfriendsListener, so any activity hosting this fragment must implement it.
		listener = (MyfriendFragment2.onMyfriendsListener) activity;
	}

	/**
	 * 定义自己的UI处理
	 */
	private int RCVDATA = 0x1020;

	/**
	 * Built without an explicit Looper, so it binds to the thread that creates the fragment, and
	 * the UI work in handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// RCVDATA refreshes the rows and then ends the pull state, so the header stays visible
			// for at least the one-second delay.
			if (msg.what == RCVDATA) {
				if (adapter != null)
					adapter.notifyDataSetChanged();
				onLoad();
			}

			else if (msg.what == -1) {
				// A message with what -1 ends the refresh without notifying the adapter.
				onLoad();
			}
		}
	};
	private int counts = 0;

	/********************** 延迟加载 ***********************/

	@Override
	protected void lazyLoad() {
	}

	/**
	 * Required by View.OnClickListener; taps are handled by the swipe menu and the per-row
	 * listeners instead.
	 */
	@Override
	public void onClick(View v) {
	}

}
