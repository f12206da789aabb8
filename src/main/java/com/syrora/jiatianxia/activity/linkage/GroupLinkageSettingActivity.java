/*
 * Shows the entries of one group linkage, picked by the id, name and work mode in the starting
 * intent, in a pull-to-refresh swipe list. onResume and pull-down both run onRefresh. It queries
 * the group through GroupLinkageUtils and then either builds the adapter or swaps in the new list.
 * A Handler then stops the refresh animation and stores the refresh time. The swipe menu edits a
 * row in AddGroupLinkageActivity or deletes it after a confirm popup, the top add button opens
 * that same activity for a new row, and the two buttons rename or start the group.
 */
package com.syrora.jiatianxia.activity.linkage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.dialog.MyPopupwindow;
import com.syrora.jiatianxia.entity.GroupSinglesEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.GroupLinkageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ScreenUtils;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenu;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuCreator;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuItem;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView;
import com.syrora.support.PercentLinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import xhc.smarthome.XHC_Cmd_name;

public class GroupLinkageSettingActivity extends BaseActivity implements
		View.OnClickListener, SwipeMenuListView.IXListViewListener {

	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View returnBack;
	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	@ViewInject(click = "onClick", id = R.id.iv_top_add)
	ImageView iv_top;
	@ViewInject(click = "onClick", id = R.id.btn_modify_name)
	Button btnGroupName;
	@ViewInject(click = "onClick", id = R.id.btn_start_linkage)
	Button btnStartLink;

	@ViewInject(id = R.id.etv_group_name)
	EditText etvGroupName;

	@ViewInject(id = R.id.lv_grouplinkage)
	SwipeMenuListView listView;
	private CommonAdapter<GroupSinglesEntity> adapter;
	/**
	 * Holds the last refresh time under grouplinkage_refresh_time; onLoad writes it and onRefresh
	 * shows it in the list header.
	 */
	private SharedPreferences refreshTime;
	private String grouplinkName = null; // 联动编辑组
	/**
	 * Group id from the intent, 0 when absent; onRefresh skips the query for 0, so only the
	 * five-second timeout ends the refresh.
	 */
	private int grouplinkId = 0; // 联动控制id
	private int groupWorkMode = 0;
	/**
	 * Stays null until the first successful query or add result; each query replaces the reference
	 * with the returned list rather than filling the old one.
	 */
	private ArrayList<GroupSinglesEntity> singlesList = null;
	/**
	 * Row count of the latest query, passed to the add screen as group_singles_Total; adds and
	 * deletes made here leave it unchanged until the next query.
	 */
	private int singlesTotal = 0;
	private MyPopupwindow mMyPopupwindow = new MyPopupwindow();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grouplinkage);
		refreshTime = getSharedPreferences("refreshtime", MODE_PRIVATE);
		// getExtras() is dereferenced directly, so the starting intent must carry extras; the id
		// and work mode fall back to 0.
		grouplinkName = getIntent().getExtras().getString("group_linkage_name");
		grouplinkId = getIntent().getIntExtra("group_linkage_id", 0);
		groupWorkMode = getIntent().getIntExtra("group_linkage_workmode", 0);
		initViews();
	}

	@Override
	protected void initViews() {
		tvTitle.setText(XHCApplication.getContext().getString(
				R.string.str_grouplinkage));
		// Concatenating with "" turns a null name into the text "null", which is why the rename
		// handler rejects that literal.
		etvGroupName.setText("" + grouplinkName);

		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			// Items are added as update then delete, and that order gives the indexes 0 and 1
			// handled in onMenuItemClick.
			@Override
			public void create(SwipeMenu menu) {

				// create "update" item
				SwipeMenuItem popItem = new SwipeMenuItem(
						XHCApplication.getContext());
				popItem.setBackground(new ColorDrawable(Color.rgb(201, 201, 206)));
				// set item width
				popItem.setWidth(dp2px(90));
				// set item title
				popItem.setTitle(getString(R.string.update));
				// set item title fontsize
				popItem.setTitleSize(18);
				// set item title font color
				popItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(popItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						XHCApplication.getContext());
				deleteItem
						.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitle(getString(R.string.delete));
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		listView.setPullLoadEnable(false);
		// Pull-down is on and load-more off, so onRefresh is the only list callback that does
		// work; onLoadMore is empty.
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setMenuCreator(creator);

		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu,
					int index) {
				switch (index) {
				case 0:
					// Edit: passes the tapped entry, serialized in a Bundle under
					// modify_grouplinkage_dev, with request code 1; onActivityResult has no branch
					// for that code, and the list is queried again by onResume on return.
					Intent intent = new Intent(context,
							AddGroupLinkageActivity.class);
					Bundle mbundle = new Bundle();

					mbundle.putSerializable("group_singer_dev", singlesList
							.get(position));
					intent.putExtra("modify_grouplinkage_dev", mbundle);
					intent.putExtra("group_linkage_name", grouplinkName);
					intent.putExtra("group_linkage_id", grouplinkId);
					startActivityForResult(intent, 1);
					break;
				case 1:
					mMyPopupwindow.showDefineDialog(
							context,
							XHCApplication.getContext().getString(
									R.string.str_tips),
							XHCApplication.getContext().getString(
									R.string.str_sure2), listView,
							new DialogPopupCallBack() {

								@Override
								public void onClick(PopupWindow pw, Object type) {
									// The entry is read when the user confirms, not when the menu
									// opened, and its control id is what deleteSingerGroup is
									// given.
									final GroupSinglesEntity target = singlesList
											.get(position);
									GroupLinkageUtils linkageUtils = new GroupLinkageUtils(
											context);
									linkageUtils.deleteSingerGroup(
											target.getControl_id(),
											new RecvierCallBack() {

												@Override
												public void onSuccess(
														Object data) {
													ToastUtil.show(
															context,
															R.string.tip_operate_succeed);
													mMyPopupwindow
															.popupWindowDismiss();
													// A refresh can replace the list while the delete is
													// pending, so the deleted entry itself is removed
													// rather than the row at that position.
													if (singlesList.remove(target)) {
														adapter.notifyDataSetChanged();
													}
												}

												@Override
												public void onFailure(
														String erro, Object data) {
													// On failure the list is left as it was.
													mMyPopupwindow
															.popupWindowDismiss();
													ToastUtil
															.show(context,
																	R.string.tip_operate_failure);
												}
											});
								}
							});
					break;
				default:
					break;
				}
				// false : close the menu; true : not close the menu
				return false;
			}
		});
	}

	/**
	 * Converts dp to pixels for the current display, truncating; for example 90 dp at density 2.0
	 * gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	protected void registerListeners() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the add or edit screen; Android calls
		// onActivityResult before onResume, so an appended entry is replaced by the queried list
		// once the query succeeds.
		onRefresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Appends only for an add request that returns RESULT_OK with group_addSuccess 1, without
		// waiting for a refresh. Any exception, including a null adapter before the first
		// successful query, is dropped.
		if (requestCode == 2 && resultCode == RESULT_OK && data != null
				&& data.getIntExtra("group_addSuccess", 0) == 1) {
			try {
				GroupSinglesEntity dev_info = (GroupSinglesEntity) data
						.getSerializableExtra("add_dev_info");

				if (singlesList == null) {
					singlesList = new ArrayList<GroupSinglesEntity>();
				}
				singlesList.add(dev_info);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab:
			finish();
			break;
		case R.id.iv_top_add:
			// Add: request code 2 matches the branch in onActivityResult, and work mode 1 plus the
			// current row count go to the add screen.
			Intent intent = new Intent(context, AddGroupLinkageActivity.class);
			intent.putExtra("group_linkage_name", grouplinkName);
			intent.putExtra("group_linkage_id", grouplinkId);
			intent.putExtra("group_singles_Total", singlesTotal);
			intent.putExtra("group_linkage_workmode", 1);
			startActivityForResult(intent, 2);
			break;
		case R.id.btn_modify_name:
			// The trimmed text must be non-empty and not the word null in any case; otherwise a
			// toast is shown and nothing is sent.
			final String groupName = etvGroupName.getText().toString().trim();
			if (TextUtils.isEmpty(groupName)
					|| "null".equalsIgnoreCase(groupName)) {
				ToastUtil.show(context,
						XHCApplication.getContext().getString(
								R.string.str_toast72));
				break;
			}
			GroupLinkageUtils linkageUtils = new GroupLinkageUtils(context);
			linkageUtils.modifyGroupLinkage(grouplinkId, groupName,
					new RecvierCallBack() {

				@Override
				public void onSuccess(Object data) {
					// On success the global QUICK_CHANGE flag is set and the local name updated,
					// so later add and edit intents carry the new name; failure gives no feedback.
					GlobalConstant.QUICK_CHANGE = true;
					grouplinkName = groupName;
					ToastUtil.show(context, R.string.tip_operate_succeed);
				}

				@Override
				public void onFailure(String erro, Object data) {
				}
			});
			break;
		case R.id.btn_start_linkage:
			GroupLinkageUtils manageUtils = new GroupLinkageUtils(context);
			// Starts the group by id; only success shows a toast, and failure is silent.
			manageUtils.startGroupLinkage(grouplinkId, new RecvierCallBack() {

				@Override
				public void onSuccess(Object data) {
					ToastUtil.show(
							context,
							XHCApplication.getContext().getString(
									R.string.str_toast71));
				}

				@Override
				public void onFailure(String erro, Object data) {

				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// The header shows the stored last refresh time, or the current time when none has been
		// stored yet.
		String refreshTimeString = null;
		if (TextUtils.isEmpty(refreshTime
				.getString("grouplinkage_refresh_time", ""))) {
			Date date = new Date();
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			refreshTimeString = format.format(date);
		} else {
			refreshTimeString = refreshTime.getString(
					"grouplinkage_refresh_time", "");
		}
		listView.setRefreshTime(refreshTimeString);

		// Timeout message -1 ends the refresh after 5000 ms even when the query fails or is never
		// sent; it also fires after a successful query, so onLoad runs a second time.
		handler.sendEmptyMessageDelayed(-1, 5000);
		GroupLinkageUtils linkageUtils = new GroupLinkageUtils(context);
		if (grouplinkId != 0) {
			linkageUtils.queryGroupInfo(grouplinkId, new RecvierCallBack() {

				@Override
				public void onSuccess(Object data) {
					// A null result leaves the list and adapter untouched.
					if (data == null)
						return;
					if (singlesList == null) {
						singlesList = new ArrayList<GroupSinglesEntity>();
					}
					// The old list is cleared, then the field points to the returned list, so an
					// existing adapter must get the new reference through setmDatas below.
					singlesList.clear();
					singlesList = (ArrayList<GroupSinglesEntity>) data;
					singlesTotal = singlesList.size();

					// The adapter is built once, on the first successful query, and bound to the
					// list view; later queries reuse it.
					if (adapter == null) {
						adapter = new CommonAdapter<GroupSinglesEntity>(
								context, singlesList,
								R.layout.item_grouplinkage_listview) {

							@Override
							public void convert(ViewHolder holder,
									GroupSinglesEntity t, int position) {
								PercentLinearLayout layout = holder
										.getView(R.id.layout_group_item);
								LinearLayout.LayoutParams layoutP = (android.widget.LinearLayout.LayoutParams) layout
										.getLayoutParams();
								// Each row is a fixed eleventh of the screen height, so a 2200 px
								// screen gives 200 px rows.
								layoutP.height = (ScreenUtils
										.getScreenHeight(context) * 1) / 11;
								layout.setLayoutParams(layoutP);
								TextView tvNum = holder.getView(R.id.tv_item_num);
								TextView tvRoom = holder
										.getView(R.id.tv_item_room);
								TextView tvDevName = holder
										.getView(R.id.tv_item_dev_name);
								TextView tvOptName = holder
										.getView(R.id.tv_item_opt_name);
								// Row numbers start at 1: position 0 shows 1.
								tvNum.setText(position + 1 + "");
								tvRoom.setText(t.getRoom_name());
								tvDevName.setText(t.getDevice_name());
								
								LogUtil.v("chb112=>", "=getFunc_command=>"+t.getFunc_command());
								LogUtil.v("chb112=>", "=getFunc_command=>"+t.getFunc_value());
								
								// ir_transport entries carry a JSON func_value that setActionText
								// turns into text, and a parse failure leaves the text view as it
								// was; other commands are named through XHC_Cmd_name.
								if("ir_transport".equals(t.getFunc_command())){
									try {
										JSONObject object = new JSONObject (t.getFunc_value()) ;
										setActionText(tvOptName, object);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}else{
									tvOptName.setText(XHC_Cmd_name
											.getCmdNameByCmd(t.getFunc_command()));
								}
							}
						};
						listView.setAdapter(adapter);
					} else {
						adapter.setmDatas(singlesList);
						adapter.notifyDataSetChanged();
					}
					// Message 0x1020 makes the handler stop the refresh and redraw the list.
					handler.sendEmptyMessage(0x1020);
				}

				@Override
				public void onFailure(String erro, Object data) {
				}
			});
		}
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Ends the header and footer animations, then writes the current time to preferences and the
	 * header, so the next onRefresh shows when this one finished.
	 */
	private void onLoad() {
		listView.resetHeaderHeight();
		listView.stopRefresh();
		listView.stopLoadMore();
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = format.format(date);
		SharedPreferences.Editor mEditor = refreshTime.edit();
		mEditor.putString("grouplinkage_refresh_time", time);
		mEditor.commit();
		listView.setRefreshTime(time);
	}

	/**
	 * Bound to the looper of the thread that creates the activity; 0x1020 follows a successful
	 * query and -1 is the timeout from onRefresh.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0x1020) {
				onLoad();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if (msg.what == -1) {
				onLoad();
			}
		}

	};
	
	/**
	 * Writes an action label for an ir_transport entry. conoff, cmode, ctemp, ckey and cwind must
	 * all be present as ints; if one is missing or not numeric, getInt throws, the stack trace is
	 * printed and the text view keeps its old text. cwind is read only to require its presence.
	 */
	public void setActionText(TextView tv , JSONObject object ){
		
		int conoff =0;
		int cmode =0;
		int ctemp =0;
		int ckey =0;
		
		try {
			conoff =  object.getInt("conoff");
			cmode = object.getInt("cmode");
			ctemp = object.getInt("ctemp");
			ckey = object.getInt("ckey");
			object.getInt("cwind");
			
			LogUtil.e("chb11=>?", "=ctemp=>"+ctemp);
			
			// Without remote_id, conoff 1 shows the air-closed label; otherwise cmode 0 to 4 picks
			// a mode label, and ctemp is an offset from 16, so ctemp 10 shows 26℃. Other cmode
			// values set no text.
			if(!object.has("remote_id")){					
				if(conoff == 1){
					String str_close =XHCApplication.getStringResources(R.string.str_air);
					str_close += ":";
					str_close += XHCApplication.getStringResources(R.string.closeone);
					tv.setText(str_close);
				}else if(cmode==0){
					tv.setText(XHCApplication.getStringResources(R.string.str_auto) +":"+
							(ctemp+16)+"℃");
				}else if(cmode==1){
					tv.setText(XHCApplication.getStringResources(R.string.str_cold) +":"+
							(ctemp+16)+"℃");
				}else if(cmode==2){
					tv.setText(XHCApplication.getStringResources(R.string.str_dry) +":"+
							(ctemp+16)+"℃");
				}else if(cmode==3){
					tv.setText(XHCApplication.getStringResources(R.string.str_tongfeng) +":"+
							(ctemp+16)+"℃");
				}else if(cmode==4){
					tv.setText(XHCApplication.getStringResources(R.string.str_warm) +":"+
							(ctemp+16)+"℃");
				}
			}else{
				// With remote_id, ckey alone picks the label: fixed codes map to on, off, mode and
				// wind-speed labels, and codes that match nothing set no text.
				if(ckey==34){
					tv.setText(XHCApplication.getStringResources(R.string.dev_ari_conditioning) +":"+
							XHCApplication.getStringResources(R.string.closeone));
				}else if(ckey ==33){
					tv.setText(XHCApplication.getStringResources(R.string.dev_ari_conditioning) +":"+
							XHCApplication.getStringResources(R.string.openone));
				}else if(ckey ==44){
					tv.setText(XHCApplication.getStringResources(R.string.str_auto));
				}else if(ckey ==40 ){
					tv.setText(XHCApplication.getStringResources(R.string.str_cold));
				}else if(ckey ==42){
					tv.setText(XHCApplication.getStringResources(R.string.str_dry));
				}else if(ckey ==35 ){
					tv.setText(XHCApplication.getStringResources(R.string.str_tongfeng));
				}else if(ckey ==41){
					tv.setText(XHCApplication.getStringResources(R.string.str_warm));
				}else if(ckey == 32){
					tv.setText(XHCApplication.getStringResources(R.string.wind_speed) +":"+
							XHCApplication.getStringResources(R.string.str_auto));
				}else if(ckey ==36){
					tv.setText(XHCApplication.getStringResources(R.string.wind_speed) +":"+
							XHCApplication.getStringResources(R.string.low));
				}else if(ckey ==37){
					tv.setText(XHCApplication.getStringResources(R.string.wind_speed)+":"+
							XHCApplication.getStringResources(R.string.middle));
				}else if(ckey ==38){
					tv.setText(XHCApplication.getStringResources(R.string.wind_speed) +":"+
							XHCApplication.getStringResources(R.string.hight));
				}else if(ckey >=45 && ckey <=59){
					tv.setText(XHCApplication.getStringResources(R.string.str_cold) +":"+
							(ckey-29)+"℃");
				}else if(ckey >=60 && ckey <=74){
					tv.setText(XHCApplication.getStringResources(R.string.str_warm) +":"+
							(ckey-44)+"℃");
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
	}
}
