/*
 * Shows the current user's residential community entries in a swipeable pull-to-refresh list, and
 * lets the user add, rename and delete entries through numbered commands sent with
 * RemoteControlUtils. A refresh or load-more first sends command 1044 for pending requests and
 * merges them into listdata. Only from that reply does it send the paged 1032 query, whose type-2
 * entries are merged in too. The shared counters total, count and is_newmsg pick each page's
 * offset, and a delayed handler message stops the list animation and stores the refresh time. The
 * add form takes a community picked in ResidentialSelectActivity, plus an area chosen on province,
 * city and district wheels filled from a bundled SQLite database.
 */
package com.syrora.jiatianxia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

import com.alibaba.fastjson.JSON;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.dialog.MyPopupwindow;
import com.syrora.jiatianxia.entity.FriendEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RemoteControlUtils;
import com.syrora.jiatianxia.utils.AssetsDatabaseManager;
import com.syrora.jiatianxia.utils.DateUtil;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ScreenUtils;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenu;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuCreator;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuItem;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView;
import com.syrora.jiatianxia.view.wheel.OnWheelChangedListener;
import com.syrora.jiatianxia.view.wheel.WheelView;
import com.syrora.jiatianxia.view.wheel.adapters.ArrayWheelAdapter;
import com.syrora.support.PercentLinearLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小区管理
 */
public class ResidentialManageAcitivity extends BaseActivity implements
		View.OnClickListener, SwipeMenuListView.IXListViewListener, OnWheelChangedListener {

	@ViewInject(id = R.id.tv_title)
	TextView textViewTitle;

	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View lv_return;

	@ViewInject(click = "onClick", id = R.id.iv_top_add)
	ImageView ivAdd;

	/**
	 * Shows the display name of the community picked in ResidentialSelectActivity; clicking it
	 * opens that picker with the current area ids.
	 */
	@ViewInject(click = "onClick", id = R.id.tv_residential_manage_name)
	TextView tv_residential_manage_name;
	@ViewInject(click = "onClick", id = R.id.tv_select_area)
	TextView tv_select_area;
	/**
	 * Its text is sent as the description of command 1030, and it is cleared whenever a new
	 * community is picked.
	 */
	@ViewInject(click = "onClick", id = R.id.etv_residential_disname)
	TextView etvDescription;
	@ViewInject(click = "onClick", id = R.id.btn_add_residential)
	Button btn_add_residential;

	/**
	 * Rows shown by the adapter. It is handed to the adapter with setmDatas and changed by
	 * addRequests, by the merge code of both 1032 replies, and by the rename and delete menu
	 * actions, which index it by list position.
	 */
	private List<FriendEntity> listdata = new ArrayList<FriendEntity>();

	private SwipeMenuListView listView;

	private CommonAdapter<FriendEntity> adapter;

	/**
	 * Preferences file refreshtime, holding the key residential_refresh_time; onLoad writes it and
	 * the refresh paths read it to label the pull header.
	 */
	private SharedPreferences refreshTime;

	/**
	 * Login name of the community chosen in the picker, from the ResidentialName extra. It is null
	 * until a pick returns RESULT_OK, and the add action does not send while it is empty.
	 */
	private String frindName;

	/**
	 * Current user's name, read once in onCreate; when it is empty, refresh and load-more show a
	 * toast instead of sending requests.
	 */
	private String username;

	/**
	 * The what value of the delayed message that ends the refresh or load-more animation through
	 * onLoad.
	 */
	private int RCVDATA = 0x1010;

	/**
	 * Shared helper for the rename and confirm dialogs; popupWindowDismiss closes the one
	 * currently shown.
	 */
	private MyPopupwindow mMyPopupwindow = new MyPopupwindow();

	private DateUtil dateUtil;


	// 刷新偏移量
	int total = 0;
	// 每页加载数
	int count = 10;
	// 刷新时获取最新消息的条数
	int rf_offset = 0;

	// 是否有最新消息
	boolean is_newmsg = false;

	// 加载更多时获取最新消息的条数
	int lm_offset = 0;

	/**
	 * Order matters: preferences and username are read first, then initViews finds the list,
	 * setAdapter binds it, and onRefresh sends the first request using username. Any exception
	 * while reading preferences is swallowed and leaves username null, so onRefresh then shows the
	 * str_toast5 toast instead of sending.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_residential);

		try {

			dateUtil = new DateUtil();

			refreshTime = getSharedPreferences("refreshtime", 0);

			// The null check guards the String cast; when the key is absent, username stays null.
			if (context.getFromSharedPreferences(
					"com.syrora.jiatianxia_userinfo", "curUserName") != null) {
				username = (String) getFromSharedPreferences(
						"com.syrora.jiatianxia_userinfo", "curUserName");
			}
		} catch (Exception e) {

		}

		initViews();
		setAdapter();
		onRefresh();
	}

	/**
	 * Binds listdata to a CommonAdapter whose rows are one eleventh of the screen height and show
	 * each entry's display name. listView must already be found by initViews, which is why
	 * onCreate calls this afterwards.
	 */
	private void setAdapter() {

		adapter = new CommonAdapter<FriendEntity>(context, listdata,
				R.layout.item_residential_listview) {
			@Override
			public void convert(ViewHolder viewHolder, FriendEntity item,
                                    int position) {

				// 调整listview每个子项的高度
				PercentLinearLayout percentLinearLayout = (PercentLinearLayout) viewHolder
						.getView(R.id.layout_friend_item);
				LinearLayout.LayoutParams linearlayoutpm = (LinearLayout.LayoutParams) percentLinearLayout
						.getLayoutParams();
				// Example: on a screen 1920 pixels high each row gets 1920 * 1 / 11 = 174 pixels,
				// because integer division drops the remainder.
				linearlayoutpm.height = ScreenUtils.getScreenHeight(ResidentialManageAcitivity.this.context)
						* 1 / 11;
				percentLinearLayout.setLayoutParams(linearlayoutpm);

				TextView tvDisname = (TextView) viewHolder
						.getView(R.id.tv_disname);

				if (listdata.size() > 0) {
					tvDisname.setText(item.getDisname());
				}
			}
		};

		listView.setAdapter(adapter);
	}

	/**
	 * Sets the title, finds the SwipeMenuListView, enables pull-to-refresh and pull-to-load with
	 * this activity as listener, and installs a two-item swipe menu whose item order fixes the
	 * index seen by the click listener.
	 */
	@Override
	protected void initViews() {

		textViewTitle.setText(XHCApplication
				.getContext().getString(R.string.str_residentialmanage));

		listView = (SwipeMenuListView) findViewById(R.id.lv_residential);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);

		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			// Builds the swipe menu: the update item is added first and gets index 0, the delete
			// item second and gets index 1.
			@Override
			public void create(SwipeMenu menu) {
				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(
						XHCApplication.getContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
						0xCE)));
				// set item width
				openItem.setWidth(dp2px(90));
				// set item title
				openItem.setTitle(getString(R.string.update));
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						XHCApplication.getContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set item title
				deleteItem.setTitle(getString(R.string.delete));
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		listView.setMenuCreator(creator);

		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu,
					int index) {

				// index is the menu item position set by the creator: 0 renames and 1 deletes; any
				// other index does nothing.
				switch (index) {

				case 0:
					// Opens a rename dialog prefilled with the row's current display name. The
					// entered name is sent as command 1036 with the row's friendname, and the row
					// is changed locally only after the server reports success.
					mMyPopupwindow.showModifyNameDialog(
							context,
							XHCApplication.getContext().getString(R.string.str_updatename),
							listdata.get(position).getDisname(),
							textViewTitle, new DialogPopupCallBack() {
								@Override
								public void onClick(PopupWindow dialog,
										Object object) {

									// The entered name is captured as final so that the success
									// callback writes into the row the same text that was sent.
									final String disname = (String) object;

									RemoteControlUtils.getInstance()
											.sendDataToRemoteServer(
													context,
													1036,
													modifyFriends(listdata.get(
															position)
															.getFriendname(),
															disname),
													new RecvierCallBack() {

														@Override
														public void onSuccess(
																Object result) {

															listdata.get(
																	position)
																	.setDisname(
																			disname);
															adapter.setmDatas(listdata);
															adapter.notifyDataSetChanged();
															mMyPopupwindow
																	.popupWindowDismiss();
														}

														// On failure nothing here closes the dialog or
														// changes the row.
														@Override
														public void onFailure(
																String result,
																Object object) {

														}
													}, true, null, 3000);
								}
							});

					break;

				case 1:

					// Asks for confirmation, then sends command 1031 with the row's friendname;
					// the row is removed from listdata only after success.
					mMyPopupwindow.showDefineDialog(
							context,
							XHCApplication.getContext().getString(R.string.str_deleteresidential),
							XHCApplication.getContext().getString(R.string.str_sure1),
							listView, new DialogPopupCallBack() {

								@Override
								public void onClick(PopupWindow dialog,
										Object object) {
									RemoteControlUtils.getInstance()
											.sendDataToRemoteServer(
													context,
													1031,
													deleteFriends(listdata.get(
															position)
															.getFriendname()),
													new RecvierCallBack() {

														@Override
														public void onSuccess(
																Object result) {

															// The dialog is closed first, then the row at the
															// captured position is removed and the adapter is
															// told its data changed.
															mMyPopupwindow
																	.popupWindowDismiss();
															listdata.remove(position);
															adapter.notifyDataSetChanged();
														}

														@Override
														public void onFailure(
																String result,
																Object object) {

														}
													}, true, null, 3000);
								}
							});

					break;

				}

				// false : close the menu; true : not close the menu
				return false;
			}
		});

	}

	/**
	 * Ends the pull header and footer animations, formats the current time as yyyy-MM-dd HH:mm:ss,
	 * stores it under residential_refresh_time and shows it in the header. It runs from the
	 * handler one second after each refresh or load-more starts, not when the server replies.
	 */
	private void onLoad() {
		listView.resetHeaderHeight();
		listView.stopRefresh();
		listView.stopLoadMore();
		Date date = new Date();
		@SuppressLint("SimpleDateFormat")
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String refreshTimeStr = format.format(date);

		SharedPreferences.Editor editor = refreshTime.edit();

		editor.putString("residential_refresh_time", refreshTimeStr);
		// commit writes synchronously, so the next onRefresh reads the new time.
		editor.commit();

		listView.setRefreshTime(refreshTimeStr);
	}

	/**
	 * 查询小区
	 */
	private HashMap<String, Object> queryResidential(String username,
			int offset, int count) {

		// Builds the paged 1032 query: offset is where the page starts and count is the page size.
		// The username argument is used here, not the field.
		HashMap<String, Object> hashMap = new HashMap<String, Object>();

		hashMap.put("cmd", 1032);
		hashMap.put("username", username);
		hashMap.put("count", count);
		hashMap.put("offset", offset);

		return hashMap;
	}

	/**
	 * 修改小区
	 */
	private HashMap<String, Object> modifyAlarmRecorder(String friendname,
			String disname) {

		// Produces the same keys and values as modifyFriends.
		HashMap<String, Object> hashMap = new HashMap<String, Object>();

		hashMap.put("cmd", 1036);
		hashMap.put("username", username);
		hashMap.put("friendname", friendname);
		hashMap.put("disname", disname);

		return hashMap;
	}

	/**
	 * 删除小区
	 */
	private HashMap<String, Object> deleteAlarmRecorder(String friendname) {

		// Produces the same keys and values as deleteFriends.
		HashMap<String, Object> hashMap = new HashMap<String, Object>();

		hashMap.put("cmd", 1031);
		hashMap.put("username", username);
		hashMap.put("friendname", friendname);

		return hashMap;
	}

	/**
	 * Dispatches clicks. The top add icon submits the community, the left tab closes the screen,
	 * the name field opens the community picker and the area field opens the area wheels. Clicks
	 * on other views reach this method but match no case and do nothing.
	 */
	@Override
	public void onClick(View btn) {

		switch (btn.getId()) {

		// 添加小区
		case R.id.iv_top_add:

			// The description is read at click time, before validation.
			final String description = etvDescription.getText().toString();

			// Both the picked community and the description must be non-empty; the first one
			// missing shows its toast, and the request is not sent.
			if (StringUtil.isEmpty(frindName)) {
				ToastUtil.show(context, R.string.tip_village_empty);
				break;
			}

			if (StringUtil.isEmpty(description)) {
				ToastUtil.show(context, R.string.tip_same_empty);
				break;
			}

			LogUtil.e("chb11=>", "==description=" + description);
			LogUtil.e("chb11=>", "==frindName=" + frindName);
			LogUtil.e("chb11=>", "==username=" + username);

			// Command 1030 sends usertype 3 and friendtype 2. On success only a toast is shown and
			// the list is not reloaded, so the new entry appears after a later refresh.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("cmd", 1030);
			map.put("username", username);
			map.put("friendname", frindName);
			map.put("description", description);
			map.put("usertype", 3);
			map.put("friendtype", 2);

			RemoteControlUtils.getInstance().sendDataToRemoteServer(context,
					1030, map,
					new RecvierCallBack() {

						@Override
						public void onSuccess(Object result) {

							ToastUtil.show(context,
									XHCApplication.getContext().getString(R.string.str_toast2));

						}

						@Override
						public void onFailure(String result, Object object) {

							// Only failure results 57 and 61 get a toast; any other failure result
							// is silent.
							if ("57".equals(result)) {

								ToastUtil.show(context,
										XHCApplication.getContext().getString(R.string.str_toast3));

							} else if ("61".equals(result)) {

								ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast4));
							}

						}
					}, true, null, 3000);

			break;

		case R.id.lv_left_tab:

			finish();

			break;

		case R.id.tv_residential_manage_name:

			// The chosen area ids go to the picker. They are 0 until the area popup's set button
			// has been pressed once, since int fields start at zero.
			Intent intent = new Intent(context,
					ResidentialSelectActivity.class);
			intent.putExtra("SelectProId", selectProId);
			intent.putExtra("SelectCityId", selectCityId);
			intent.putExtra("SelectZoneId", selectZoneId);
			// onActivityResult does not compare request code 1; any RESULT_OK result is taken as a
			// community pick.
			startActivityForResult(intent, 1);

			break;

		case R.id.tv_select_area:

			// back is null here; the popup writes the chosen area straight into the clicked
			// TextView.
			initSeletZonePopupWindow(btn, null);

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Concatenating with an empty string turns a missing extra into the text null instead of a
		// null reference.
		if (resultCode == RESULT_OK) {
			frindName = data.getStringExtra("ResidentialName") + "";
			String frinddisName = data.getStringExtra("ResidentialDisname")
					+ "";
			tv_residential_manage_name.setText(frinddisName);

			// A new pick clears the description, so it must be entered again for this community.
			etvDescription.setText("");

			LogUtil.d("friend name : " + frindName);
		}
	}

	/**
	 * Labels the header with the stored refresh time, or with now if none is stored, and schedules
	 * onLoad one second later. It then computes the 1032 offset and sends 1044, and from that
	 * reply the page query. The delayed message is queued before the username check, so the
	 * animation ends even when nothing is sent.
	 */
	@Override
	public void onRefresh() {
		String refreshTimeStr;

		if (TextUtils.isEmpty(refreshTime.getString("residential_refresh_time",
				""))) {
			Date date = new Date();
			@SuppressLint("SimpleDateFormat")
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			refreshTimeStr = format.format(date);
		} else {
			refreshTimeStr = refreshTime.getString("residential_refresh_time",
					"");
		}

		listView.setRefreshTime(refreshTimeStr);
		handler.sendEmptyMessageDelayed(RCVDATA, 1000);

		// Example: after two full pages total is 2, so rf_offset = 2 * 10 = 20 and the next 1032
		// query carries offset 20 and count 10; is_newmsg would force offset 0 instead.
		rf_offset = total * count;
		if (is_newmsg) {
			rf_offset = 0;
		}

		if (StringUtil.isEmpty(username)) {
			ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast5));

			return;
		}

		// The 1044 map reads the user name from preferences again, and its count and offset are
		// fixed at 10 and 0.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", 1044);
		map.put("username", context.getFromSharedPreferences(
				"com.syrora.jiatianxia_userinfo", "curUserName"));
		map.put("count", 10);
		map.put("offset", 0);

		// 连接远端模式，请求被请求的好友信息
		RemoteControlUtils.getInstance().sendDataToRemoteServer(context,
				1044, map,
				new RecvierCallBack() {
					@Override
					public void onSuccess(Object result) {

						try {
							JSONObject jsonObject = new JSONObject(result
									.toString());

							LogUtil.e("chb11=>", "jsonObject=>" + jsonObject);

							if (jsonObject.has("cmd")) {

								// Pending requests are merged only when the reply's cmd is 1044
								// and it carries a requestlist array; setmDatas hands listdata to
								// the adapter before notifying it.
								if (jsonObject.getInt("cmd") == 1044) {

									JSONArray array = jsonObject
											.optJSONArray("requestlist");

									if (array != null) {
										addRequests(array);

										adapter.setmDatas(listdata);
										adapter.notifyDataSetChanged();
									}
								}

								LogUtil.e("chb11=>", "rf_offset=>" + rf_offset);
								LogUtil.e("chb11=>", "count=>" + count);

								// The 1032 page request is only sent after a 1044 reply that
								// carries a "cmd" key. A reply without "cmd", or a reply that is
								// not valid JSON, leaves the list without a new page.
								RemoteControlUtils.getInstance()
										.sendDataToRemoteServer(
												context,
												1032,
												queryResidential(username,
														rf_offset, count),
												new RecvierCallBack() {
													@Override
													public void onSuccess(
															Object result) {

														// The 1032 reply is parsed with fastjson, unlike the
														// org.json parse of the 1044 reply. A cmd other than
														// 1032, or a missing friendlist, ends the callback
														// without touching the list.
														com.alibaba.fastjson.JSONObject jsonObject = JSON
																.parseObject((String) result);

														LogUtil.e("chb11=>",
																"jsonObject=222=>"
																		+ jsonObject);

														if (jsonObject
																.getIntValue("cmd") != 1032) {
															return;
														}

														com.alibaba.fastjson.JSONArray jsonArray = jsonObject
																.getJSONArray("friendlist");

														if (jsonArray == null) {

															return;
														}

														List<FriendEntity> tmpList = JSON
																.parseArray(
																		jsonArray
																				.toJSONString(),
																		FriendEntity.class);

														// 过滤为小区的数据

														List<FriendEntity> tmpListnew = new ArrayList<FriendEntity>();

														// Only entries with type 2 are kept, but the
														// page-size check below uses the unfiltered tmpList
														// size, so a page still counts as full when some
														// entries were dropped.
														if (tmpList.size() > 0) {
															for (int i = 0; i < tmpList
																	.size(); i++) {
																if (tmpList.get(i)
																		.getType() == 2) {
																	tmpListnew
																			.add(tmpList
																					.get(i));
																}
															}
														}

														// 刷新时获取最新消息
														if (tmpList.size() >= count
																&& !is_newmsg) {

															total += 1;

															listdata.addAll(tmpListnew);

															is_newmsg = false;

														} else {
															if (listdata.size() > 0) {
																for (int i = 0; i < tmpListnew
																		.size(); i++) {

																	FriendEntity friend = tmpListnew
																			.get(i);
																	boolean is_same = false;
																	for (int j = 0; j < listdata
																			.size(); j++) {
																		// equals is called on the new entry's friendname, so
																		// that name is expected to be non-null.
																		if (friend.getFriendname()
																				.equals(listdata
																						.get(j)
																						.getFriendname())) {
																			is_same = true;
																			break;
																		}
																	}
																	if (!is_same) {
																		listdata.add(friend);
																	}
																}
															} else {

																// With an empty list every filtered entry is
																// appended, including repeats within the same page.
																listdata.addAll(tmpListnew);
															}
														}

														LogUtil.e("chb11=>",
																"listdata=>"
																		+ listdata
																				.size());
														LogUtil.e("chb11=>",
																"adapter=>"
																		+ adapter);

														if (adapter != null) {
															adapter.setmDatas(listdata);
															adapter.notifyDataSetChanged();
														}
													}

													@Override
													public void onFailure(
															String result,
															Object object) {

													}
												}, false, null, 0);
							}

						} catch (JSONException e) {
							// Only org.json parse errors of the 1044 reply are caught; they skip
							// both the request merge and the 1032 query.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String result, Object object) {

					}
				}, false, null, 3000);
	}

	/**
	 * Sends the same two-step request as onRefresh, with lm_offset as the page offset. Here the
	 * header label and the delayed onLoad message are set after the requests are queued, and an
	 * empty username returns before either is set.
	 */
	@Override
	public void onLoadMore() {
		// Example: with total 3 and count 10 the page is requested at offset 30.
		lm_offset = total * count;
		if (is_newmsg) {
			lm_offset = 0;
		}

		if (StringUtil.isEmpty(username)) {
			ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast5));

			return;
		}

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", 1044);
		map.put("username", context.getFromSharedPreferences(
				"com.syrora.jiatianxia_userinfo", "curUserName"));
		map.put("count", 10);
		map.put("offset", 0);

		// 连接远端模式，请求被请求的好友信息
		RemoteControlUtils.getInstance().sendDataToRemoteServer(context,
				1044, map,
				new RecvierCallBack() {
					@Override
					public void onSuccess(Object result) {

						try {
							JSONObject jsonObject = new JSONObject(result
									.toString());

							LogUtil.e("chb11=>", "jsonObject=>" + jsonObject);

							if (jsonObject.has("cmd")) {

								if (jsonObject.getInt("cmd") == 1044) {

									JSONArray array = jsonObject
											.optJSONArray("requestlist");

									if (array != null) {
										addRequests(array);

										adapter.setmDatas(listdata);
										adapter.notifyDataSetChanged();
									}
								}

								// Shares total, count and is_newmsg with onRefresh, so a full page
								// from either path moves both paths' offsets forward.
								RemoteControlUtils.getInstance()
										.sendDataToRemoteServer(
												context,
												1032,
												queryResidential(username,
														lm_offset, count),
												new RecvierCallBack() {
													@Override
													public void onSuccess(
															Object result) {

														com.alibaba.fastjson.JSONObject jsonObject = JSON
																.parseObject((String) result);

														LogUtil.e("chb11=>",
																"jsonObject=222=>"
																		+ jsonObject);

														if (jsonObject
																.getIntValue("cmd") != 1032) {
															return;
														}

														com.alibaba.fastjson.JSONArray jsonArray = jsonObject
																.getJSONArray("friendlist");

														if (jsonArray == null) {

															return;
														}

														ArrayList<FriendEntity> tmpList = (ArrayList<FriendEntity>) JSON
																.parseArray(
																		jsonArray
																				.toJSONString(),
																		FriendEntity.class);

														// 过滤为小区的数据

														List<FriendEntity> tmpListnew = new ArrayList<FriendEntity>();

														if (tmpList.size() > 0) {
															for (int i = 0; i < tmpList
																	.size(); i++) {
																if (tmpList.get(i)
																		.getType() == 2) {
																	tmpListnew
																			.add(tmpList
																					.get(i));
																}
															}
														}

														// 刷新时获取最新消息
														if (tmpList.size() >= count
																&& !is_newmsg) {

															total += 1;

															listdata.addAll(tmpListnew);

															is_newmsg = false;

														} else {
															if (listdata.size() > 0) {
																for (int i = 0; i < tmpListnew
																		.size(); i++) {

																	FriendEntity friend = tmpListnew
																			.get(i);
																	boolean is_same = false;
																	for (int j = 0; j < listdata
																			.size(); j++) {
																		if (friend.getFriendname()
																				.equals(listdata
																						.get(j)
																						.getFriendname())) {
																			is_same = true;
																			break;
																		}
																	}
																	if (!is_same) {
																		listdata.add(friend);
																	}
																}
															} else {

																listdata.addAll(tmpListnew);
															}
														}

														if (adapter != null) {
															adapter.setmDatas(listdata);
															adapter.notifyDataSetChanged();
														}
													}

													@Override
													public void onFailure(
															String result,
															Object object) {

													}
												}, false, null, 0);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String result, Object object) {

					}
				}, false, null, 3000);

		// Runs as soon as the requests are queued, without waiting for their replies.
		String refreshTimeStr;

		if (TextUtils.isEmpty(refreshTime.getString("residential_refresh_time",
				""))) {
			Date date = new Date();
			@SuppressLint("SimpleDateFormat")
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			refreshTimeStr = format.format(date);

		} else {
			refreshTimeStr = refreshTime.getString("residential_refresh_time",
					"");
		}

		listView.setRefreshTime(refreshTimeStr);
		handler.sendEmptyMessageDelayed(RCVDATA, 1000);
	}

	/**
	 * Built with the no-argument Handler constructor while the activity is created, so messages
	 * are handled on that thread's looper. Only RCVDATA is handled: it ends the pull animations
	 * through onLoad and redraws the list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == RCVDATA) {
				onLoad();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Converts density-independent pixels to pixels for the current display; example: 90 dp at
	 * density 2.0 gives 180 pixels, truncated to int.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/** Appends each pending request of a 1044 reply's requestlist to listdata. */
	private void addRequests(JSONArray array) {
		// Each entry's msg field is itself a JSON string and is parsed a second time to read
		// usertype, username and friendtype. A JSONException in one entry is printed and the loop
		// goes on with the next.
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject object = array
						.getJSONObject(i);

				JSONObject request = new JSONObject(
						object.getString("msg"));

				// Entries whose usertype is not 2 are skipped and
				// processing continues with the next entry.
				if (request.getInt("usertype") != 2) {

					continue;
				}

				// listdata already holds entries added earlier in this loop, so a repeat inside
				// one requestlist is also skipped.
				if (hasFriend(request.getString("username"))) {
					continue;
				}

				FriendEntity frienddb = new FriendEntity();

				frienddb.setFriendname(request
						.getString("username"));
				frienddb.setDisname(XHCApplication
						.getContext().getString(R.string.str_noadd));
				frienddb.setOnline(XHCApplication
						.getContext().getString(R.string.str_unknown));
				// type comes from friendtype, so a request kept here may have a type other than 2,
				// unlike the filtered 1032 page entries.
				frienddb.setType(request
						.getInt("friendtype"));

				// Pending requests are appended to listdata as well,
				// with a placeholder display name and an unknown
				// online state. A request already in the list is
				// not added again.
				listdata.add(frienddb);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Linear scan by friendname. The argument must be non-null because equals is called on it; a
	 * null name stored in listdata simply fails to match.
	 */
	private boolean hasFriend(String friendname) {
		for (FriendEntity entity : listdata) {
			if (friendname.equals(entity.getFriendname())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The area popup last shown; its set and cancel buttons dismiss it through this field.
	 */
	private PopupWindow starttimePopupWindow;

	/**
	 * Current province name
	 */
	private String mCurrentProviceName;
	/**
	 * Current city name
	 */
	private String mCurrentCityName;

	// Cities of the selected province
	private List<HashMap<String, Object>> cityList;

	// Districts of the selected city
	private List<HashMap<String, Object>> zoneList;

	// Province names
	private String[] mProvinceDatas;

	private String province;
	private String city;
	private String area;
	private String country;

	/**
	 * Province ProSort, city CitySort and district ZoneID last confirmed in the area popup;
	 * onClick passes them to the community picker.
	 */
	private int selectProId;
	private int selectCityId;
	private int selectZoneId;

	/**
	 * Wheels of the area popup; onChanged compares the changed wheel against these references to
	 * know which level moved.
	 */
	private WheelView mProvince;
	private WheelView mCity;
	private WheelView mArea;

	/**
	 * Province rows in T_Province order, index-aligned with mProvinceDatas and the province wheel.
	 */
	private List<HashMap<String, Object>> proList;

	private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	private Map<String, String[]> mAreaDatasMap = new HashMap<String, String[]>();
	private String mCurrentAreaName = "";

	/**
	 * Reads the provinces from the bundled citychina.s3db, builds three linked wheels, fills city
	 * and district for the first province, and shows the popup centred over dropView. Pressing set
	 * writes the chosen names into dropView as province, city and district joined by 、 and stores
	 * their ids; cancel only closes the popup.
	 */
	@SuppressWarnings("deprecation")
	private void initSeletZonePopupWindow(final View dropView,
			final DialogPopupCallBack back) {

		AssetsDatabaseManager.initManager(getApplication());
		AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();
		SQLiteDatabase db = mg.getDatabase("citychina.s3db");

		// proList is rebuilt on each opening when the table has rows.
		Cursor cursor = db.rawQuery(
				"select ProName,ProSort from T_Province", null);
		int count = cursor.getCount();
		if (count > 0) {
			proList = new ArrayList<>();
			cursor.moveToFirst();
			mProvinceDatas = new String[count];
			for (int i = 0; i < count; i++) {
				String strProName = cursor.getString(cursor
						.getColumnIndex("ProName"));
				int ProSort = cursor
						.getInt(cursor.getColumnIndex("ProSort"));
				mProvinceDatas[i] = strProName;
				HashMap<String, Object> map = new HashMap<>();
				map.put("ProName", strProName);
				map.put("ProSort", ProSort);
				proList.add(map);
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}

		// The display width sets the popup width below; getWidth is the deprecated display-size
		// call covered by the suppression.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		int sh = height / 25;
		View selectView = getLayoutInflater().inflate(R.layout.dialog_area_select,
				null);

		mProvince = (WheelView) selectView.findViewById(R.id.province);
		ArrayWheelAdapter<String> Provinceadapter = new ArrayWheelAdapter<String>(
				ResidentialManageAcitivity.this, mProvinceDatas);
		mProvince.setViewAdapter(Provinceadapter);
		mCity = (WheelView) selectView.findViewById(R.id.city);
		mArea = (WheelView) selectView.findViewById(R.id.area);
		mProvince.addChangingListener(this);
		mCity.addChangingListener(this);
		mArea.addChangingListener(this);

		mProvince.setVisibleItems(5);
		mCity.setVisibleItems(5);
		mArea.setVisibleItems(5);

		// Only the province wheel wraps around; the city and district wheels stop at their ends.
		mProvince.setCyclic(true);
		mCity.setCyclic(false);
		mArea.setCyclic(false);

		// updateCities fills cityList before the next line reads its first CitySort.
		updateCities((Integer) proList.get(0).get("ProSort"));
		updateAreas((Integer) cityList.get(0).get("CitySort"));
		Button set = (Button) selectView.findViewById(R.id.btn_time_set);
		Button cancel = (Button) selectView.findViewById(R.id.btn_time_cancel);

		set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Each wheel's current index picks the matching row of proList, cityList and
				// zoneList, which are filled in the same order as the wheel adapters.
				String PWheelText = (String) proList.get(
						mProvince.getCurrentItem()).get("ProName");
				selectProId = (Integer) proList.get(
						mProvince.getCurrentItem()).get("ProSort");

				String CWheelText = (String) cityList.get(
						mCity.getCurrentItem()).get("CityName");
				selectCityId = (Integer) cityList.get(
						mCity.getCurrentItem()).get("CitySort");

				String AWheelText = (String) zoneList.get(
						mArea.getCurrentItem()).get("ZoneName");
				selectZoneId = (Integer) zoneList.get(
						mArea.getCurrentItem()).get("ZoneID");

				((TextView) dropView).setText(PWheelText + "、" + CWheelText + "、"
						+ AWheelText);

				starttimePopupWindow.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				starttimePopupWindow.dismiss();
			}
		});
		// Focusable popup at 90 percent of the screen width, with height wrapping its content.
		starttimePopupWindow = new PopupWindow(selectView,
				(int) (width * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT, true);
		starttimePopupWindow.setOutsideTouchable(false);
		starttimePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		starttimePopupWindow.showAtLocation(dropView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Cascades wheel changes: a new province reloads the cities, and through updateCities the
	 * districts of the first city; a new city reloads the districts; a district change needs no
	 * update.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {

		if (wheel == mProvince) {
			int pCurrent = mProvince.getCurrentItem();
			updateCities((Integer) proList.get(pCurrent)
					.get("ProSort"));
		} else if (wheel == mCity) {
			int pCity = mCity.getCurrentItem();
			updateAreas((Integer) cityList.get(pCity).get("CitySort"));
		} else if (wheel == mArea) {

		}
	}

	/**
	 * Loads the districts of the given city into the area wheel.
	 */
	private void updateAreas(int citySort) {
		String strAreaName;
		int areaCode;
		AssetsDatabaseManager.initManager(getApplication());
		AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();
		SQLiteDatabase db = mg.getDatabase("citychina.s3db");
		// CityID is matched against the city's CitySort value, written as quoted text; example:
		// citySort 12 gives where CityID = '12'.
		Cursor cursor = db
				.rawQuery(
						"select ZoneID,ZoneName,CityID from T_Zone where CityID = '"
								+ citySort + "'", null);
		int count = cursor.getCount();
		String[] mAreaDatas = new String[count];
		// zoneList is created once and cleared in place, then refilled in the same order as
		// mAreaDatas.
		if (zoneList == null) {
			zoneList = new ArrayList<>();
		}

		zoneList.clear();
		if (count > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				strAreaName = cursor.getString(cursor
						.getColumnIndex("ZoneName"));
				areaCode = cursor.getInt(cursor
						.getColumnIndex("ZoneID"));
				HashMap<String, Object> map = new HashMap<>();
				map.put("ZoneName", strAreaName);
				map.put("ZoneID", areaCode);
				zoneList.add(map);
				mAreaDatas[i] = strAreaName;
				cursor.moveToNext();
			}
		}
		cursor.close();
		ArrayWheelAdapter<String> Areaadapter = new ArrayWheelAdapter<String>(
				ResidentialManageAcitivity.this, mAreaDatas);
		mArea.setViewAdapter(Areaadapter);
		// Resets the district wheel to its first entry after each reload.
		mArea.setCurrentItem(0);
	}

	/**
	 * Loads the cities of the given province into the city wheel.
	 */
	private void updateCities(int proId) {

		int len, citySort;
		String strCityName;
		AssetsDatabaseManager.initManager(getApplication());
		AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();
		SQLiteDatabase db = mg.getDatabase("citychina.s3db");
		// Cities are matched by ProID against the province's ProSort value.
		Cursor cursor = db.rawQuery(
				"select ProID,CitySort,CityName from T_City where ProID = '"
						+ proId + "'", null);
		int count = cursor.getCount();
		String[] mCitisDatas = new String[count];
		if (cityList == null) {
			cityList = new ArrayList<>();
		}
		cityList.clear();
		// Unlike updateAreas, the loop has no count check; with zero rows it simply does not run.
		cursor.moveToFirst();
		len = count;
		for (int i = 0; i < len; i++) {
			strCityName = cursor.getString(cursor
					.getColumnIndex("CityName"));
			citySort = cursor
					.getInt(cursor.getColumnIndex("CitySort"));
			HashMap<String, Object> map = new HashMap<>();
			map.put("CityName", strCityName);
			map.put("CitySort", citySort);
			cityList.add(map);
			mCitisDatas[i] = strCityName;
			cursor.moveToNext();
		}
		cursor.close();

		ArrayWheelAdapter<String> cityadapter = new ArrayWheelAdapter<String>(
				ResidentialManageAcitivity.this, mCitisDatas);
		mCity.setViewAdapter(cityadapter);
		mCity.setCurrentItem(0);
		// Districts are reloaded only when the province has at least one city; otherwise the
		// district wheel keeps its previous entries.
		if (cityList.size() > 0) {
			updateAreas((Integer) cityList.get(0).get("CitySort"));
		}
	}

	/**
	 * 删除好友
	 */
	private HashMap<String, Object> deleteFriends(String friendname) {

		// Builds the command 1031 request sent by the delete menu item; username is the field read
		// in onCreate.
		HashMap<String, Object> hashMap = new HashMap<String, Object>();

		hashMap.put("cmd", 1031);
		hashMap.put("username", username);
		hashMap.put("friendname", friendname);

		return hashMap;
	}

	/**
	 * 修改好友
	 */
	private HashMap<String, Object> modifyFriends(String friendname,
			String disname) {

		// Builds the command 1036 request sent by the update menu item, with the new display name
		// as disname.
		HashMap<String, Object> hashMap = new HashMap<String, Object>();

		hashMap.put("cmd", 1036);
		hashMap.put("username", username);
		hashMap.put("friendname", friendname);
		hashMap.put("disname", disname);

		return hashMap;
	}

	/**
	 * Registers nothing; the list and swipe-menu listeners are attached in initViews.
	 */
	@Override
	protected void registerListeners() {
	}

}
