/*
 * Shows the user's rooms in a pull-to-refresh swipe list, where each row can be edited or deleted
 * and new rooms are added through AddRoomActivity. onCreate loads the icon names, builds the views
 * and calls onRefresh. onRefresh fetches the rooms through RoomManageUtils, caches them, fills the
 * adapter and posts RCVDATA so the handler can stop the refresh animation and save the time.
 * Editing opens a centred popup whose type drop-down writes the chosen id into the shared field
 * typeId, which the save button then reads. Every successful change broadcasts NATIVE_ROOM_CHANGE
 * and refetches the list.
 */
package com.syrora.jiatianxia.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.IconList;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.dialog.MyPopupwindow;
import com.syrora.jiatianxia.entity.RoomInfoEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RoomManageUtils;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenu;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuCreator;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuItem;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView;
import com.syrora.support.PercentRelativeLayout;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implementing IXListViewListener lets the list's pull gestures call onRefresh and onLoadMore
 * directly.
 */
public class RoomManageActivity extends BaseActivity implements OnClickListener,SwipeMenuListView.IXListViewListener  {
	/**
	 * myPopupWindow is the edit dialog; roomPopupWindow is the type drop-down, which is set back
	 * to null once a type is picked.
	 */
	private PopupWindow myPopupWindow,roomPopupWindow;
	/**
	 * Room types come from the cache in initViews, or are fetched once in onRefresh, and feed
	 * roomTypeName and roomTypeId.
	 */
	private List<RoomInfoEntity>roomTypeList = new ArrayList<RoomInfoEntity>();
	private PercentRelativeLayout relayoutRoom;
	private TextView tvRoomName;
	/**
	 * Parallel arrays rebuilt each time the edit popup opens; index i in both arrays is the same
	 * type, so a drop-down position maps straight to a type id.
	 */
	String[] roomTypeName = null;
	int[] roomTypeId = null;
	/**
	 * Index of the type matching the row's type name, or -1 when none matches.
	 */
	private int select_value = -1;
	private CommonAdapter<RoomInfoEntity> adapter;
	/**
	 * The handler treats RCVDATA as "fetch finished" and what == -1 as the five-second timeout.
	 */
	private int RCVDATA = 0x1020;
	@ViewInject(id = R.id.lv_room)
	SwipeMenuListView listView;
	@ViewInject(click="onClick", id = R.id.lv_left_tab)
	View lv_return;
	@ViewInject(click="onClick", id = R.id.iv_top_add)
	ImageView ivAddRoom;
	@ViewInject(id = R.id.tv_title)
	TextView textViewTitle;

	RoomManageUtils control = null;
	/**
	 * Backs the adapter; onRefresh replaces it with the fetched list, so the adapter has to be
	 * handed the new reference.
	 */
	private List<RoomInfoEntity> listData = new ArrayList<RoomInfoEntity>();
	private SharedPreferences refreshTime;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_room_manage);
		// Mode 0 is MODE_PRIVATE; this file only holds the last refresh time string.
		refreshTime = getSharedPreferences("refreshtime",0);
		// Loaded before onRefresh runs, because the adapter indexes this array by room type.
		roomTypeIcon =getResources().getStringArray(R.array.room_type_icon);
		initViews();
		registerListeners();
		onRefresh();
	}

	private String[]roomTypeIcon = null;
	private MyPopupwindow mMyPopupwindow =new MyPopupwindow();
	@Override
	protected void initViews() {
		textViewTitle.setText(getString(R.string.room_management));
		// Each row gets two items: index 0 is update (grey) and index 1 is delete (red); the
		// switch in onMenuItemClick depends on this order.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem item1 = new SwipeMenuItem(
						XHCApplication.getContext());
				item1.setBackground(new ColorDrawable(Color.rgb(201,201,206)));
				item1.setWidth(dp2px(90));
				item1.setTitle(getString(R.string.update));
				item1.setTitleSize(18);
				item1.setTitleColor(Color.WHITE);
				menu.addMenuItem(item1);
				SwipeMenuItem item2 = new SwipeMenuItem(XHCApplication.getContext());
				item2.setBackground(new ColorDrawable(Color.rgb(249,63,
						37)));
				item2.setWidth(dp2px(90));
				item2.setTitle(getString(R.string.delete));
				item2.setTitleSize(18);
				item2.setTitleColor(Color.WHITE);
				menu.addMenuItem(item2);
			}
		};
		// Only pull-to-refresh is enabled, so onLoadMore is never needed.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu,
					int index) {
				switch (index) {
				case 0:
					// Passes the row's name as the old name; initMyPopupWindow sets typeId from
					// the type list, and the next line overrides it with the row's own type, so
					// the room keeps its type even when the name has no match.
					initMyPopupWindow(listData.get(position).getRoom_name(),
							listData.get(position).getRoom_class_name());
					typeId = listData.get(position).getRoom_class_type();
					// Kept as the anchor view for the type drop-down popup.
					parientView = listView.getChildAt(index);
					break;
				case 1:
					// delete item
					control = new RoomManageUtils(context);
					mMyPopupwindow.showDefineDialog(context, getString(R.string.tip_delete_room), getString(R.string.tip_delete_room_dev), listView,new DialogPopupCallBack() {
						@Override
						public void onClick(PopupWindow popupWindow, Object result) {
							control.deleteRooms(listData.get(position).getRoom_name(),"yes", new RecvierCallBack() {
								
								@Override
								public void onSuccess(Object result) {
									mMyPopupwindow.popupWindowDismiss();
									// Removes the row locally instead of refetching; position is
									// the final captured row index, and notifying the adapter
									// keeps the list in step.
									listData.remove(position);
									adapter.notifyDataSetChanged();
									sendBroadcast(new Intent().setAction(GlobalConstant.NATIVE_ROOM_CHANGE));
									ToastUtil.show(context, R.string.tip_operate_succeed);
								}
								@Override
								public void onFailure(String error, Object ex) {
									ToastUtil.show(context, R.string.tip_operate_failure);
								}
							});
						}
					});
					break;
				}
				return false;
			}
		});
		// Unchecked cast from the cache; a missing entry gives null, which becomes an empty list
		// so the later size checks don't throw.
		roomTypeList = (List<RoomInfoEntity>) mCache
				.getAsObject("com.syrora.jiatianxiaroomtypeList");
		if (roomTypeList == null) {
			roomTypeList = new ArrayList<RoomInfoEntity>();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void registerListeners() {
	}

	/**
	 * Converts using display density; for example, 90dp at density 2.0 gives 180px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	/**
	 * Shared between initMyPopupWindow, the drop-down's item click and the save handler.
	 */
	int typeId =0;
	private void initMyPopupWindow(String old_roomName,String new_roomName) {
		// Reset so a type left over from a previous edit doesn't carry into this one.
		typeId =0;
		View view = getLayoutInflater().inflate(R.layout.dialog_room_add, null);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();

		final EditText etv_room_name = (EditText)view.findViewById(R.id.etv_room_name);
		etv_room_name.setText(old_roomName);
		Button btn_save = (Button) view.findViewById(R.id.btn_save);
		Button btn_save_continue = (Button) view.findViewById(R.id.btn_save_continue);
		Button btn_cancel =(Button) view.findViewById(R.id.btn_cancel);
		relayoutRoom = (PercentRelativeLayout)view.findViewById(R.id.relayout_dev_room);
		tvRoomName = (TextView)view.findViewById(R.id.tv_room_type_name);
		// The "" + prefix turns a null type name into the text "null", which the save check then
		// rejects.
		tvRoomName.setText(""+new_roomName);
		Button btn_room_type_name = (Button) view.findViewById(R.id.btn_room_type_name);
		select_value = -1;
		// With no types, the arrays keep their earlier values (null at first), so the type button
		// only shows a no-data toast.
		if (roomTypeList.size() > 0) {
			roomTypeName = new String[roomTypeList.size()];
			roomTypeId = new int[roomTypeList.size()];
			for (int i = 0; i < roomTypeList.size(); i++) {
				roomTypeName[i] = roomTypeList.get(i).getRoom_class_name();
				roomTypeId[i] = roomTypeList.get(i).getRoom_class_type();
				// Matches by type name; when names repeat, the last match wins.
				if(new_roomName.equals(roomTypeList.get(i).getRoom_class_name())){
					select_value= i;
					typeId = roomTypeList.get(i).getRoom_class_type();
				}
			}
		}
		btn_room_type_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> spinnerList = new ArrayList<String>();
				if (roomTypeName == null) {
					ToastUtil.show(context,
							R.string.tip_no_data);
					return;
				}
				for (int i = 0; i < roomTypeName.length; i++) {
					spinnerList.add(roomTypeName[i]);
				}
				initDropPopupWindow(parientView, tvRoomName, spinnerList);
			}
		});
		btn_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String roomName  = etv_room_name.getText().toString();
				// typeId holds the room's current type, or the one picked from the drop-down.
				int roomType = typeId;
				// Rejects an empty name and the literal text "null" in any case.
				if(TextUtils.isEmpty(roomName)||"null".equalsIgnoreCase(roomName)){
					ToastUtil.show(context,  R.string.tip_same_empty);
					return;
				}
				// The same check on the type label, which shows "null" when the row had no type
				// name.
				if(TextUtils.isEmpty(tvRoomName.getText().toString())||"null".equalsIgnoreCase(tvRoomName.getText().toString())){
					ToastUtil.show(context,  R.string.tip_same_empty);
					return;
				}
              Log.d("fbw", "roomName:"+roomName);
              Log.d("fbw", "roomName:"+roomName.length());
				// Rejects names longer than 20 characters; a 21-character name only shows a toast.
				if(roomName.length() > 20){
					ToastUtil.show(context, R.string.str_toast114);
					return;
				}
				RoomManageUtils roomAdd = new RoomManageUtils(context);
				// This popup edits an existing room, so saving calls modifyRooms whenever the old
				// name is known.
				if(old_roomName != null){
					roomAdd.modifyRooms(roomName, old_roomName,roomType,new RecvierCallBack() {
						
						@Override
						public void onSuccess(Object result) {
							ToastUtil.show(context, R.string.tip_operate_succeed);
							// Dismisses only when the dialog is still open, since the user may
							// have cancelled while the request was running.
							if (myPopupWindow != null && myPopupWindow.isShowing()) {
								myPopupWindow.dismiss();
							}
							sendBroadcast(new Intent().setAction(GlobalConstant.NATIVE_ROOM_CHANGE));
							// Refetches the list so the renamed room and its new type appear.
							onRefresh();
						}
						@Override
						public void onFailure(String error, Object ex) {
							ToastUtil.show(context, R.string.tip_operate_failure);
						}
					});
				}else{
					// Reached only when no old name was given, creating a room instead of renaming
					// one.
					roomAdd.addRooms(roomName,roomType, new RecvierCallBack() {
						@Override
						public void onSuccess(Object result) {
							String recstr= result.toString();
							if (myPopupWindow != null && myPopupWindow.isShowing()) {
								myPopupWindow.dismiss();
							}
							ToastUtil.show(context, R.string.tip_operate_succeed);
							sendBroadcast(new Intent().setAction(GlobalConstant.NATIVE_ROOM_CHANGE));
							onRefresh();
						}
						@Override
						public void onFailure(String error, Object ex) {
							ToastUtil.show(context, R.string.tip_operate_failure);
						}
					});
				}
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myPopupWindow != null && myPopupWindow.isShowing()) {
					myPopupWindow.dismiss();
				}
			}
		});
		// 90% of the screen width with wrapped height; focusable is true so the EditText can take
		// input.
		myPopupWindow = new PopupWindow(view, (int)(width*0.9), LinearLayout.LayoutParams.WRAP_CONTENT,true);
		myPopupWindow.setOutsideTouchable(false);
		myPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Centred over the list and shifted 20px down.
		myPopupWindow.showAtLocation(listView, Gravity.CENTER, 0, 20);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
			case R.id.iv_top_add:
				Intent intent = new Intent(context, AddRoomActivity.class);
				// Request code 200 is matched in onActivityResult.
				startActivityForResult(intent, 200);
				break;
			case R.id.lv_left_tab:
				this.finish();
				break;
		}
	}
	
	/**
	 * Shows the stored refresh time, or the current time if none is saved, then schedules a -1
	 * message after 5s so the spinner stops even if the fetch never answers.
	 */
	public void onRefresh() {
		String timeStr ="";
		if(TextUtils.isEmpty(refreshTime.getString("roommanage_refresh_time", ""))){
			Date dt = new Date();
			SimpleDateFormat matter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			timeStr =matter1.format(dt);
		}else{
			timeStr = refreshTime.getString("roommanage_refresh_time", "");
		}
		listView.setRefreshTime(timeStr);
		// On success, both this message and RCVDATA reach onLoad, so onLoad can run twice for one
		// refresh.
		handler.sendEmptyMessageDelayed(-1,5000);
		RoomManageUtils roomManageUtils = new RoomManageUtils(context);
	
		roomManageUtils.getAllRooms(new RecvierCallBack() {

			@Override
			public void onSuccess(Object result) {
				if (null == listData) {
					listData = new ArrayList<RoomInfoEntity>();
				}
				listData.clear();
				// Clearing and then reassigning swaps the list reference; setmDatas below hands
				// the new list to an existing adapter.
				listData = (List<RoomInfoEntity>) result;
				mCache.put("com.syrora.jiatianxiaroomList", listData);
				if(adapter!=null){
					adapter.setmDatas(listData);
					adapter.notifyDataSetChanged();
				}else{
					adapter = new CommonAdapter<RoomInfoEntity>(context,
							listData, R.layout.item_room_listview) {
						@Override
						public void convert(ViewHolder viewHolder,
								final RoomInfoEntity room, int position) {
							TextView roomName = (TextView) viewHolder
									.getView(R.id.tv_room_name);
							TextView roomTypeName = (TextView) viewHolder
									.getView(R.id.tv_room_type_name);
							ImageView img_room_icon = (ImageView) viewHolder
									.getView(R.id.iv_room_icon);
							if (room != null) {
								// Type 1 maps to roomTypeIcon[0]; if the icon fails to load,
								// R.drawable.room_keting is shown instead.
								Picasso.with(context)
								.load(IconList.getIconId(roomTypeIcon[room.getRoom_class_type()-1])).error(R.drawable.room_keting).fit().centerCrop()
								.into(img_room_icon);
								roomName.setText(room
										.getRoom_name());
								roomTypeName.setText(room
										.getRoom_class_name());
							}
						}
					};
					listView.setAdapter(adapter);
					// Types are fetched only when the adapter is first created and the cache held
					// none; they are stored with the third argument 172800.
					if (roomTypeList.size() == 0) {
						new RoomManageUtils(context)
								.getRoomsType(new RecvierCallBack() {
									@Override
									public void onSuccess(Object result) {
										roomTypeList = (List<RoomInfoEntity>) result;
										mCache.put(
												"com.syrora.jiatianxiaroomtypeList",
												roomTypeList,
												172800);
									}

									@Override
									public void onFailure(String error, Object ex) {
									}
								});
					}
 
				}
				// Signals the handler that the data arrived, so the list is redrawn and the
				// refresh header is reset.
				handler.sendEmptyMessage(RCVDATA);
			}
			@Override
			public void onFailure(String error, Object ex) {
			}
		});
	}
	
	private View parientView;
	/**
	 * Stops the header and footer animations, saves the current time with commit (which blocks
	 * until written) and shows it as the new refresh time.
	 */
	private void onLoad(){  
		listView.resetHeaderHeight();
		listView.stopRefresh();
		listView.stopLoadMore();  
		Date dt = new Date();
        SimpleDateFormat matter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentTime =matter1.format(dt);
		SharedPreferences.Editor edit = refreshTime.edit();
		edit.putString("roommanage_refresh_time", currentTime);
		edit.commit();
		listView.setRefreshTime(currentTime);
	}  
	 
	/**
	 * RCVDATA redraws the list, calls onLoad and broadcasts the change; -1 only calls onLoad.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == RCVDATA) {
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				onLoad();
				sendBroadcast(new Intent().setAction(GlobalConstant.NATIVE_ROOM_CHANGE));
			}else if(msg.what==-1){
				onLoad();
			}
		};
	};

	@Override
	public void onLoadMore() {
	}
	
	/**
	 * v is the anchor view, view is the TextView that receives the chosen name, and list must be
	 * in roomTypeName order.
	 */
	private void initDropPopupWindow(View v, View view,final List<String> list) {
		View view1 = getLayoutInflater().inflate(R.layout.dialog_select_dev, null);
		ListView lisView = (ListView) view1.findViewById(R.id.lv_dev_select);
		final View viewFind = view;
		lisView.setAdapter(new CommonAdapter<String>(context, list,
				R.layout.item_select_dev_listview) {
			@Override
			public void convert(ViewHolder holder, String t, int position) {
				TextView textView = (TextView) holder.getView(R.id.tv_content);
				textView.setText(t);
			}
		});
		lisView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((TextView)viewFind).setText(list.get(position));
				// Works because the list was built from roomTypeName in index order, matching
				// roomTypeId.
				typeId= roomTypeId[position];
				if (roomPopupWindow != null && roomPopupWindow.isShowing()) {
					roomPopupWindow.dismiss();
					roomPopupWindow = null;
				}
			}
		});
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		int poH = LinearLayout.LayoutParams.WRAP_CONTENT;
        // More than five types caps the height at 40% of the screen; a 1920px-tall screen gives
        // 768px.
        if(list.size()>5){
        	poH =(int) (height*0.4);
        }
		// Matches relayoutRoom's width so the drop-down lines up under the type field.
		PopupWindow mPopupWindow = new PopupWindow(view1, relayoutRoom.getWidth(), poH,true);
		roomPopupWindow = mPopupWindow;
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		relayoutRoom.getLocationOnScreen(location);
		int l = location[0];
		int t = location[1];
		// Placed at relayoutRoom's left edge, 92% of the way down its height; a top of 600 and a
		// height of 100 give y = 692.
		mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, l, (int) (t + relayoutRoom.getHeight() * 0.92));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes only when AddRoomActivity returns result code 200 for request 200.
		if (requestCode == 200 && resultCode == 200){
			onRefresh();
		}
	}
}
