/*
 * Lists the household's rooms as swipeable expandable groups, with each room's devices as
 * children, and edits or deletes a device from that list. getRooms fetches the rooms and builds
 * listData, with one entry per room and no devices yet. Opening a group calls onRefresh, which
 * loads that room's devices once and records the room name in roomgetList. Each child row's swipe
 * menu has two actions. Update opens the modify popup, which uses roomList and the room drop-down
 * from initDropPopupWindow. Delete asks for confirmation and then removes the device. Clicking an
 * IR remote or IR socket child opens IRRemoteSocketActivity.
 */
package com.syrora.jiatianxia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.ir.IRRemoteSocketActivity;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.IconList;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.dialog.MyPopupwindow;
import com.syrora.jiatianxia.entity.DevManageEntity;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.entity.RoomInfoEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.IpAddress;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RoomManageUtils;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ScreenUtils;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;
import com.syrora.support.PercentRelativeLayout;
import com.landaria.expandablelistview.BaseSwipeMenuExpandableListAdapter;
import com.landaria.expandablelistview.SwipeMenuExpandableCreator;
import com.landaria.expandablelistview.SwipeMenuExpandableListView;
import com.landaria.expandablelistview.SwipeMenuExpandableListView.OnMenuItemClickListenerForExpandable;
import com.landaria.swipemenulistview.ContentViewWrapper;
import com.landaria.swipemenulistview.SwipeMenu;
import com.landaria.swipemenulistview.SwipeMenuItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 设备管理
 * 
 */
public class DevManageActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * The annotated views are bound by their ids; the click attribute names the onClick method
	 * below, whose switch handles both R.id.iv_top_add and R.id.lv_left_tab.
	 */
	@ViewInject(id = R.id.tv_title)
	TextView textViewTitle;
	@ViewInject(id = R.id.iv_top_add, click = "onClick")
	ImageView ivAddDev;
	@ViewInject(id = R.id.lv_left_tab, click = "onClick")
	View lv_return;
	/**
	 * The adapter and the click listeners index this list with group positions, so a group's
	 * position is its index in listData.
	 */
	private SwipeMenuExpandableListView listView;
	private AppAdapter mAdapter;
	private List<DevManageEntity> listData;
	private PopupWindow myPopupWindow;
	/**
	 * Holds the names of rooms whose devices have already loaded; onRefresh returns early for any
	 * name found here.
	 */
	private List<String> roomgetList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		textViewTitle.setText(XHCApplication.getContext().getString(R.string.str_devmanage));
		listView = (SwipeMenuExpandableListView) findViewById(R.id.lv_device);

		// Starts empty so getGroupCount has a list to read; getRooms later assigns a new list, and
		// the adapter reads the field on every call, so it sees the new list.
		listData = new ArrayList<DevManageEntity>();
		mAdapter = new AppAdapter();
		listView.setAdapter(mAdapter);
		// Returns true for group and child rows, so long presses on them are consumed; for any
		// other packed position type it returns false.
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				int itemType = ExpandableListView.getPackedPositionType(id);
				if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					int childPostion = ExpandableListView
							.getPackedPositionChild(id);
					int groupPosition = ExpandableListView
							.getPackedPositionGroup(id);
					return true;
				} else if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
					int groupPosition = ExpandableListView
							.getPackedPositionGroup(id);

					return true;
				}
				return false;
			}
		});
		// The unfold flag picks the header arrow in getGroupViewAndReUsable; only the
		// collapsed-to-open transition triggers a device load.
		listView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				if (listData.get(groupPosition).isUnfold()) {
					listData.get(groupPosition).setUnfold(false);
				} else {
					listData.get(groupPosition).setUnfold(true);
					onRefresh(listData.get(groupPosition).getRoomName(),groupPosition);
				}
				// Returning false leaves the ExpandableListView to expand or collapse the group
				// itself.
				return false;
			}
		});
		listView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Children are read straight from listData, so the position is checked against the
				// current device list first.
				if (listData.get(groupPosition).getDevList().size() > childPosition) {
					DevicesInfoEntity selectDev = listData.get(
							groupPosition).getDevList().get(childPosition);
					// Only the two IR class types open the remote screen; clicks on other devices
					// do nothing here.
					if ("ir_remote".equals(selectDev.getDev_class_type())
							|| "ir_socket".equals(selectDev
									.getDev_class_type())) {
						Intent i = new Intent(DevManageActivity.this,
								IRRemoteSocketActivity.class);
						i.putExtra("dev_iir_info", selectDev);
						List<DevicesInfoEntity> devList = listData.get(
								groupPosition).getDevList();
						ArrayList<DevicesInfoEntity> tempDevList = new ArrayList<DevicesInfoEntity>();
						// Collects sibling entries that share the selected device's dev_addr and
						// room_name but have a different dev_name. For example, three entries with
						// one address in one room, when the first is clicked, send the other two
						// as the extra list.
						for (DevicesInfoEntity temp : devList) {
							if (temp.getDev_addr().equals(
									selectDev.getDev_addr())
									&& temp.getRoom_name().equals(
											selectDev.getRoom_name())
									&& !temp.getDev_name().equals(
											selectDev.getDev_name())) {
								tempDevList.add(temp);
							}
						}
						i.putExtra("ir_telecontroller_Array", tempDevList);
						startActivity(i);
					}
				}
				return false;
			}
		});
		// Each child row of view type 0 gets createMenu1's two items, in order: update at index 0
		// and delete at index 1. getChildType returns 0 for every child, so every child row gets
		// this menu; createGroup adds nothing, so group rows have no menu items.
		SwipeMenuExpandableCreator creator = new SwipeMenuExpandableCreator() {
			@Override
			public void createChild(SwipeMenu menu) {
				// only view type 0 gets a menu
				if (menu.getViewType() == 0) {
					createMenu1(menu);
				}
			}

			private void createMenu1(SwipeMenu menu) {
				SwipeMenuItem item1 = new SwipeMenuItem(
						getApplicationContext());
				item1.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
						0xCE)));
				// Item width is 90 dp converted to pixels by dp2px; at density 2.0 this gives 180
				// px.
				item1.setWidth(dp2px(90));
				item1.setTitle(getString(R.string.update));
				item1.setTitleSize(18);
				item1.setTitleColor(Color.WHITE);
				menu.addMenuItem(item1);

				SwipeMenuItem item2 = new SwipeMenuItem(
						getApplicationContext());
				item2.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				item2.setWidth(dp2px(90));
				item2.setTitle(getString(R.string.delete));
				item2.setTitleSize(18);
				item2.setTitleColor(Color.WHITE);
				menu.addMenuItem(item2);
			}

			private void createMenu2(SwipeMenu menu) {
				SwipeMenuItem item1 = new SwipeMenuItem(
						getApplicationContext());
				item1.setBackground(new ColorDrawable(Color.rgb(0xE5, 0xE0,
						0x3F)));
				item1.setWidth(dp2px(90));
				menu.addMenuItem(item1);

				SwipeMenuItem item2 = new SwipeMenuItem(
						getApplicationContext());
				item2.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				item2.setWidth(dp2px(90));
				menu.addMenuItem(item2);
			}

			private void createMenu3(SwipeMenu menu) {
				SwipeMenuItem item1 = new SwipeMenuItem(
						getApplicationContext());
				item1.setBackground(new ColorDrawable(Color.rgb(0x30, 0xB1,
						0xF5)));
				item1.setWidth(dp2px(90));
				item1.setIcon(R.drawable.delete);
				menu.addMenuItem(item1);

				SwipeMenuItem item2 = new SwipeMenuItem(
						getApplicationContext());
				item2.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
						0xCE)));
				item2.setWidth(dp2px(90));
				item2.setIcon(R.drawable.select);
				menu.addMenuItem(item2);
			}

			@Override
			public void createGroup(SwipeMenu menu) {

			}
		};
		// set creator
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new OnMenuItemClickListenerForExpandable() {
			@Override
			public boolean onMenuItemClick(int groupPostion, int childPostion,
					SwipeMenu menu, int index) {

				String roomName = listData.get(groupPostion).getRoomName();
				// The cases follow the order in which createMenu1 added the items: index 0 is
				// update and index 1 is delete.
				switch (index) {
				case 0:
					if (listData.get(groupPostion).getDevList().size() > childPostion) {
						DevicesInfoEntity devInfo = listData.get(groupPostion)
								.getDevList().get(childPostion);
						initModifyPopupWindow(devInfo.getDev_id(),
								devInfo.getRoom_name(), devInfo.getDev_name(),
								devInfo.getDev_addr(),
								devInfo.getDev_net_addr(), groupPostion,
								childPostion, devInfo);
						// Index is 0 in this case, so this stores the list's first visible child
						// view, which later anchors the room drop-down popup.
						parientView = listView.getChildAt(index);
					}
					break;
				case 1:
					if (listData.get(groupPostion).getDevList().size() > childPostion) {
						DevicesInfoEntity devInfo = listData.get(groupPostion)
								.getDevList().get(childPostion);
						// The confirmation dialog runs deleteDevice only when confirmed; on
						// success it closes the dialog and drops the row locally instead of
						// reloading the room.
						mMyPopupwindow.showDefineDialog(context,
								getString(R.string.tip_dialog_info),
								getString(R.string.tip_delete_device),
								listView, new DialogPopupCallBack() {
									@Override
									public void onClick(PopupWindow popupView,
											Object device) {
										new DeviceManageUtils(context)
												.deleteDevice(
														devInfo.getDev_id(),
														new RecvierCallBack() {
															@Override
															public void onSuccess(
																	Object result) {
																GlobalConstant.QUICK_CHANGE = true;
																ToastUtil
																		.show(context,
																				R.string.tip_operate_succeed);
																mMyPopupwindow
																		.popupWindowDismiss();
																// Removes by the child position captured when the
																// menu was clicked.
																listData
																		.get(groupPostion)
																		.getDevList()
																		.remove(childPostion);
																mAdapter.notifyDataSetChanged();
															}

															@Override
															public void onFailure(
																	String error,
																	Object obj) {
																ToastUtil
																		.show(context,
																				R.string.tip_operate_failure);
															}
														});
									}
								});

					}
					break;
				}

				return false;
			}
		});
		// Status 0 means the room callback does not touch the modify popup.
		getRooms(0);
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void registerListeners() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	class AppAdapter extends BaseSwipeMenuExpandableListAdapter {
		@Override
		public int getChildType(int groupPosition, int childPosition) {
			// all child items are of the same type, so i just return 0 here
			return childPosition % 1;
		}

		/**
		 * For example, group 4 gives type 1; the range 0 to 2 matches getGroupTypeCount.
		 */
		@Override
		public int getGroupType(int groupPosition) {
			// no more than 3 types of groups, so return value should be in [0,
			// 3)
			return groupPosition % 3;
		}

		@Override
		public int getGroupCount() {
			return listData.size();
		}

		/**
		 * A room whose devices have not loaded has a null device list and shows no children.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			if (listData.get(groupPosition).getDevList() == null) {
				return 0;
			}
			return listData.get(groupPosition).getDevList().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return listData.get(groupPosition);
		}

		/**
		 * The click handlers read devices from listData directly, not through this value.
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return "The " + childPosition + "'th child in " + groupPosition
					+ "'th group.";
		}

		/**
		 * Ids are plain positions, which is why hasStableIds returns false.
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Inflates the header layout only when no view is recycled; the flag passed to
		 * ContentViewWrapper tells the swipe list whether the view was reused.
		 */
		@Override
		public ContentViewWrapper getGroupViewAndReUsable(int groupPosition,
				boolean isExpanded, View convertView, ViewGroup parent) {

			boolean isReUsable = false;
			// a recycled view is reported as reusable
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.listview_item_dev_header, null);
				convertView.setTag(new ViewHolder(convertView));
			} else {
				isReUsable = true;
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder(convertView);
			}
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.layoutGroupItem
					.getLayoutParams();
			// Each header is one fifteenth of the screen height; on a 1920 px screen that is 128
			// px.
			linearParams.height = ScreenUtils.getScreenHeight(context) * 1 / 15;
			holder.layoutGroupItem.setLayoutParams(linearParams);
			try {
				DevManageEntity roomEntry = listData.get(groupPosition);
				// The arrow shows the group's unfold flag, which the group click listener toggles.
				if (roomEntry != null) {
					holder.tv_header.setText(roomEntry.getRoomName());
					if (roomEntry.isUnfold()) {
						holder.iv_select_down
								.setImageResource(R.drawable.select_down);
					} else {
						holder.iv_select_down
								.setImageResource(R.drawable.select_right);
					}
				}
			} catch (Exception e) {
			}
			return new ContentViewWrapper(convertView, isReUsable);
		}

		/**
		 * Child rows follow the same inflate-or-reuse pattern as headers but use the device row
		 * layout.
		 */
		@Override
		public ContentViewWrapper getChildViewAndReUsable(int groupPosition,
				int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {

			boolean isReUsable = false;
			// a recycled view is reported as reusable
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.listview_item, null);
				convertView.setTag(new ViewHolder(convertView));
			} else {
				isReUsable = true;
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder(convertView);
			}
			// Looks up the child container again from this view before sizing it.
			holder.layoutChildItem = (PercentLinearLayout) convertView
					.findViewById(R.id.layout_dev_child_item);
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.layoutChildItem
					.getLayoutParams();
			// Child rows are one eleventh of the screen height; 1920 / 11 gives 174 px by integer
			// division.
			linearParams.height = ScreenUtils.getScreenHeight(context) * 1 / 11;
			holder.layoutChildItem.setLayoutParams(linearParams);
			// Rows are filled only after onRefresh has set the room's device list.
			if (listData.get(groupPosition).getDevList() != null) {
				DevicesInfoEntity device = listData.get(groupPosition)
						.getDevList().get(childPosition);
				if (device != null) {
					LogUtil.f("DevicesInfoEntity getDev_class_name:" + device.getDev_class_name());
					LogUtil.f("DevicesInfoEntity getDev_class_type:" + device.getDev_class_type());
					LogUtil.f("DevicesInfoEntity getDev_version:" + device.getDev_version());
					holder.tvDevName.setText(device.getDev_name());
					// Panel and lock devices show fixed labels; every other type shows its class
					// name from the device record.
					if("panel" .equals(device.getDev_class_type())){
						holder.tvDevType.setText(XHCApplication.getContext().getString(R.string.str_secenpanal));
					}else if("lock" .equals(device.getDev_class_type())){
						holder.tvDevType.setText(XHCApplication.getContext().getString(R.string.str_lock));
					}else {
						holder.tvDevType.setText(device.getDev_class_name());
					}
					// An empty or "null" version shows as dashes.
					if (TextUtils.isEmpty(device.getDev_version())
							|| "null".equalsIgnoreCase(device.getDev_version())) {
						holder.tvDevVersions.setText("----");
					} else {
						if (device.getDev_version().length() > 8) {
							holder.tvDevVersions.setText(device
									.getDev_version().substring(0, 8));
						} else {
							holder.tvDevVersions.setText(device
									.getDev_version());
						}
					}
					// Looks up the icon by "dev_icon_" plus the class type; the light icon is the
					// error image, and any exception is swallowed so the row still shows.
					try {
						Picasso.with(context)
								.load(IconList.getIconId("dev_icon_"
										+ device.getDev_class_type()))
								.error(R.drawable.dev_icon_light_one).fit()
								.centerCrop().into(holder.ivDevIcon);
					} catch (Exception e) {
					}
				}
			}
			return new ContentViewWrapper(convertView, isReUsable);
		}

		@Override
		public int getChildTypeCount() {
			return 1;
		}

		@Override
		public int getGroupTypeCount() {
			// 3 different kinds of groups, just like above
			return 3;
		}

		/**
		 * One holder type serves both header and device rows; findViewById returns null for ids
		 * that are not in the inflated layout, so only the matching fields are set.
		 */
		class ViewHolder {
			PercentLinearLayout layoutChildItem;
			PercentLinearLayout layoutGroupItem;

			TextView tv_header;
			ImageView iv_select_down;

			ImageView ivDevIcon;
			TextView tvDevName;
			TextView tvDevType;
			TextView tvDevVersions;

			public ViewHolder(View itemView) {

				layoutChildItem = (PercentLinearLayout) itemView
						.findViewById(R.id.layout_dev_child_item);
				layoutGroupItem = (PercentLinearLayout) itemView
						.findViewById(R.id.layout_dev_header_item);
				tv_header = (TextView) itemView.findViewById(R.id.header);
				iv_select_down = (ImageView) itemView
						.findViewById(R.id.iv_select_down);
				ivDevIcon = (ImageView) itemView
						.findViewById(R.id.iv_device_icon);
				tvDevName = (TextView) itemView
						.findViewById(R.id.tv_device_name);
				tvDevType = (TextView) itemView
						.findViewById(R.id.tv_device_type);
				tvDevVersions = (TextView) itemView
						.findViewById(R.id.tv_device_versions);
				// The holder registers itself as the view's tag, so the callers' setTag calls
				// store the same object again.
				itemView.setTag(this);
			}
		}

		/**
		 * Groups and children all report as swipeable, but only children have menu items.
		 */
		@Override
		public boolean isGroupSwipable(int groupPosition) {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean isChildSwipable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Converts dp to pixels with the display density from the current resources; fractional
	 * results are truncated by the int cast.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * 加载房间的设备列表（每个房间只加载一次）
	 */
	private void onRefresh(final String roomName, final int groupPostion) {
		// A room listed in roomgetList is never fetched again. A room is added to that list only
		// after a non-empty result whose first device belongs to it, so failed or empty loads are
		// retried the next time the group is opened.
		try {
			for (int i = 0; i < roomgetList.size(); i++) {
				if (roomName.equals(roomgetList.get(i))) {
					return;
				}
			}
			new DeviceManageUtils(context).queryDevices(roomName, "",
					"device_list",
					new RecvierCallBack() {

						@Override
						public void onSuccess(Object result) {
							// A null result shows a data-error toast and leaves the group's
							// devices unset.
							if (result == null) {
								ToastUtil.showLong(XHCApplication
										.getContext(), XHCApplication.getStringResources(R.string.tips_data_error));
								return;
							}
							List<DevicesInfoEntity> dataList = new ArrayList<DevicesInfoEntity>();
							dataList = (List<DevicesInfoEntity>) result;
							if (dataList != null && dataList.size() > 0) {
								// Only the first device's room is checked against the requested
								// room; a result for another room is discarded and not recorded.
								if (dataList.get(0).getRoom_name()
										.equals(roomName)) {
									roomgetList.add(roomName);
									// The group position was captured when the group was clicked,
									// so it is checked against the current listData size before
									// the device list is assigned.
									if (listData.size() > groupPostion
											&& dataList != null) {
										listData.get(groupPostion).setDevList(
												dataList);
										mAdapter.notifyDataSetChanged();
									}
								}
							}
						}

						@Override
						public void onFailure(String error, Object obj) {
							ToastUtil.showLong(XHCApplication
									.getContext(), XHCApplication.getStringResources(R.string.tips_data_error));
						}
					});
		} catch (Exception e) {
		}
	}

	/**
	 * roomList holds the latest rooms from getAllRooms and supplies the room choices in the modify
	 * popup; alldevList is only created, in getRooms.
	 */
	private List<RoomInfoEntity> roomList;
	private List<DevicesInfoEntity> alldevList;
	private List<HashMap<String, Object>> roomdevList;

	/**
	 * get rooms name
	 */
	private void getRooms(final int status) {
		// listData and roomList are replaced before the request returns. The adapter is notified
		// only after a success that returns at least one room.
		RoomManageUtils roomUtil = new RoomManageUtils(context);
		listData = new ArrayList<DevManageEntity>();
		roomList = new ArrayList<RoomInfoEntity>();
		roomUtil.getAllRooms(new RecvierCallBack() {
			@Override
			public void onSuccess(Object result) {
				if (result != null) {
					roomList.clear();
					roomList = (List<RoomInfoEntity>) result;
					// Status 1 comes from initModifyPopupWindow when no rooms were known; an open
					// modify popup is then dismissed and shown again, centred over the list.
					if (status == 1 && myPopupWindow != null
							&& myPopupWindow.isShowing()) {
						myPopupWindow.dismiss();
						myPopupWindow.showAtLocation(listView, Gravity.CENTER,
								0, 0);
					}
					// An empty room list returns before building any groups.
					if (roomList == null || roomList.size() <= 0) {
						return;
					} else {
						if (alldevList == null) {
							alldevList = new ArrayList<DevicesInfoEntity>();
						}
						if (alldevList != null && roomList != null) {
							// Adds one group per returned room, in the returned order; each
							// group's device list stays null until onRefresh fills it.
							for (int i = 0; i < roomList.size(); i++) {
								String roomgetName = roomList.get(i)
										.getRoom_name();
								DevManageEntity entity = new DevManageEntity();
								entity.setRoomName(roomgetName);
								listData.add(entity);
							}
							if (listData != null) {
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}

			@Override
			public void onFailure(String error, Object obj) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		// The back tab closes the screen and the add icon opens DeviceTypeActivity.
		switch (v.getId()) {
		case R.id.lv_left_tab:
			finish();
			break;
		case R.id.iv_top_add:
			Intent intent = new Intent(DevManageActivity.this,
					DeviceTypeActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * room refresh
	 */
	OnClickListener refreshListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mAdapter.notifyDataSetChanged(true);
		}
	};
	/**
	 * tvDropRoom and relayoutRoom are assigned by initModifyPopupWindow and then read by the save
	 * handler and initDropPopupWindow, so the drop-down must not open before a modify popup has
	 * been built.
	 */
	TextView tvDropRoom;
	private PercentRelativeLayout relayoutRoom;

	/**
	 * Set by the update menu action and used as the anchor for the room drop-down.
	 */
	private View parientView;
	private MyPopupwindow mMyPopupwindow = new MyPopupwindow();
	private PopupWindow roomPopupWindow;
	/**
	 * devRoomName is written both by a drop-down selection and by the save handler, which reads it
	 * back from the room text view.
	 */
	String[] arrayRooms = null;
	String devRoomName = "";
	String devIp = "";

	/**
	 * init modify dialog
	 */
	private void initModifyPopupWindow(final int dev_id,final String room_name, String dev_name,
			final String dev_addr, String net_addr, final int groupPostion,
			final int childPostion,final DevicesInfoEntity entity) {
		// Builds the edit dialog for one device; groupPostion and childPostion locate the row to
		// update once the server accepts the change.
		LayoutInflater mLayoutInflater = getLayoutInflater();
		View layout = mLayoutInflater.inflate(R.layout.dialog_device_modify,
				null);
		PercentLinearLayout llIp = (PercentLinearLayout) layout.findViewById(R.id.ll_ip);
		final int riuId = entity.getRiu_id();
		// The IP row is shown, and the IP is checked on save, only for devices whose riu id is 5.
		if(riuId!=5){
			llIp.setVisibility(View.GONE);
		}
		final EditText etIp = (EditText) layout.findViewById(R.id.etv_device_ip);
		etIp.setText(net_addr);
		WindowManager manager = getWindowManager();
		// The popup is 95% of the display width; on a 1080 px display that is 1026 px.
		int popupWidth = manager.getDefaultDisplay().getWidth();
		int screenHeight = manager.getDefaultDisplay().getHeight();
		relayoutRoom = (PercentRelativeLayout) layout
				.findViewById(R.id.relayout_dev_room);
		final EditText etvDeviceName = (EditText) layout
				.findViewById(R.id.etv_device_name);
		tvDropRoom = (TextView) layout
				.findViewById(R.id.tv_dev_room);
		// A room name equal to the str_toast36 string is shown as empty text, so save refuses it
		// until a room is picked.
		if(XHCApplication.getContext().getString(R.string.str_toast36).equals(room_name)){
			tvDropRoom.setText("");
		}else{
			tvDropRoom.setText(""+room_name);
			
		}
		etvDeviceName.setText(dev_name);
		Button btnRoom = (Button) layout
				.findViewById(R.id.btn_dev_room);
		Button btnSave = (Button) layout.findViewById(R.id.btn_save);
		Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);

		// The room choices come from roomList; with no rooms known, getRooms(1) fetches them and
		// re-shows this popup when they arrive.
		if (roomList.size() > 0) {
			arrayRooms = new String[roomList.size()];
			for (int i = 0; i < roomList.size(); i++) {
				arrayRooms[i] = roomList.get(i).getRoom_name();
			}
		} else {
			getRooms(1);
		}
		// Copies the room names into a list and opens the drop-down at parientView, which writes
		// the choice into tvDropRoom.
		btnRoom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> tempList = new ArrayList<String>();
				for (int i = 0; i < arrayRooms.length; i++) {
					tempList.add(arrayRooms[i]);
				}
				initDropPopupWindow(parientView, tvDropRoom, tempList);
			}
		});
		// Save checks, in order: the room is not empty or "null"; for riu id 5, the IP is present
		// and passes IpAddress.isIP; the name is at most 20 characters; the name is not empty. The
		// first check that fails shows a toast and stops.
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				devRoomName = tvDropRoom.getText()
						.toString();
				devIp = etIp.getText().toString().trim();
				Log.d("fbw", "name:" + etvDeviceName.getText().toString());
				if (TextUtils.isEmpty(devRoomName)
						|| "null".equalsIgnoreCase(devRoomName)) {
					ToastUtil.show(context,
							R.string.tip_same_empty);
					return;
				}
				if(riuId==5 ){
					if(TextUtils.isEmpty(devIp) || "null".equalsIgnoreCase(devIp)){
						ToastUtil.show(context,
								R.string.please_input_device_ip);
						return;
					}else{
						if(!IpAddress.isIP(devIp)){
							ToastUtil.show(context,
									R.string.ip_format_error);
							return;
						}
					}
				}
				
				// A 21-character name is rejected here, before the empty-name check.
				if(etvDeviceName.getText().toString().length()>20){
					ToastUtil.show(context, getString(R.string.str_toast114));
					return;
				}
				String devName = etvDeviceName.getText().toString();
				if(devName.isEmpty()||"".equals(devName)){
					ToastUtil.show(context, R.string.tip_cannot_empty);
					return;
				}
				// The sixth argument is passed as null, and the device's dev_id and dev_addr are
				// sent unchanged.
				new DeviceManageUtils(context).modifyDevice(dev_id,
						devRoomName,devName, dev_addr,devIp,null, new RecvierCallBack() {
							@Override
							public void onSuccess(Object obj) {
								GlobalConstant.QUICK_CHANGE = true;
								ToastUtil.show(context,
										R.string.tip_operate_succeed);
								myPopupWindow.dismiss();
								entity.setDev_name(etvDeviceName.getText().toString());
								entity.setRoom_name(devRoomName);
								try {
									// When the room changed, the entry leaves its old group and is
									// appended to the first group with the new room name; that
									// group's list is created if it has not loaded yet. Exceptions
									// here are ignored, and the adapter is still notified.
									if(!room_name.equals(devRoomName)){
										listData.get(groupPostion)
										.getDevList().remove(childPostion);
										for(int j=0;j<listData.size();j++){
											if(listData.get(j).getRoomName().equals(devRoomName)){
												if(listData.get(j).getDevList()==null){
													listData.get(j).setDevList(new ArrayList<DevicesInfoEntity>());
												}
												listData.get(j).getDevList().add(entity);
												break;
											}
										}
									}else{
										// Without a room change, the updated entity replaces the
										// row in place.
										listData.get(groupPostion)
										.getDevList().set(childPostion,entity);
									}
								} catch (Exception e) {
								}
								mAdapter.notifyDataSetChanged();
							}

							@Override
							public void onFailure(String error, Object obj) {
								// The "out_of_limit" error code gets its own message; any other
								// error shows the generic failure toast.
								if (error.equals("out_of_limit")) {
									ToastUtil.show(context,
											XHCApplication.getContext().getString(R.string.str_toast35));
								} else {
									ToastUtil.show(context,
											R.string.tip_operate_failure);
								}
							}
						});
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myPopupWindow != null && myPopupWindow.isShowing()) {
					myPopupWindow.dismiss();
				}
			}
		});
		// The popup is built focusable and given a background drawable, then shown centred over
		// the list 20 px below centre.
		myPopupWindow = new PopupWindow(layout,
				(int) (popupWidth * 0.95), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		myPopupWindow.setOutsideTouchable(false);
		// 设置弹窗外可点击，
		myPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		myPopupWindow.showAtLocation(listView, Gravity.CENTER, 0, 20);
	}

	/**
	 * room drop pop
	 */
	private void initDropPopupWindow(View view, final View viewToShow, final List<String> list) {
		// Shows the room names as a list sized and placed to drop down from the room field of the
		// modify popup.
		LayoutInflater mLayoutInflater = getLayoutInflater();
		View layout = mLayoutInflater.inflate(R.layout.dialog_select_dev,
				null);

		ListView lvDevSelect = (ListView) layout
				.findViewById(R.id.lv_dev_select);
		CommonAdapter<String> adapter =
				new CommonAdapter<String>(context, list, R.layout.item_select_dev_listview) {
			@Override
			public void convert(com.syrora.jiatianxia.adapter.common.ViewHolder holder, String item, int position) {
				TextView tvContent = (TextView) holder.getView(R.id.tv_content);
				tvContent.setText(item);
			}
		};
		lvDevSelect.setAdapter(adapter);
		// Picking a room writes it to the given text view and to devRoomName, then dismisses the
		// drop-down and clears its field.
		lvDevSelect.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				((TextView) viewToShow).setText(list.get(position));
				devRoomName=list.get(position).toString();
				if (roomPopupWindow != null && roomPopupWindow.isShowing()) {
					roomPopupWindow.dismiss();
					roomPopupWindow=null;
				}
			}
		});
		//show pop
		WindowManager manager = getWindowManager();
		int screenWidth = manager.getDefaultDisplay().getWidth();
		int screenHeight = manager.getDefaultDisplay().getHeight();
		int popupHeight;
		// With more than five rooms the list is capped at 40% of the screen height, which is 768
		// px on a 1920 px screen; otherwise it wraps its content.
		if(list.size()>5){
			popupHeight=(int) (screenHeight*0.4);
		}else{
			popupHeight=ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		// The drop-down takes the room field's width, so relayoutRoom must already be laid out by
		// the modify popup.
		roomPopupWindow = new PopupWindow(layout,relayoutRoom.getWidth(),popupHeight, true);
		roomPopupWindow.setOutsideTouchable(false);
		// 设置弹窗外可点击，
		roomPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The drop-down is placed at the room field's screen x and its y plus 90% of its height; a
		// field at y 600 and 100 px tall puts it at y 690.
		int[] location = new int[2];
		relayoutRoom.getLocationOnScreen(location);
		int startX = location[0];
		int startY = location[1];
		roomPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY,startX, (int) (startY+relayoutRoom.getHeight()*0.9));
	}
}
