/*
 * Lists "double control" groups and lets the user create, view, edit and delete them, each group
 * pairing a host and a slave device under one control id through DoubleManageUtils. onCreate calls
 * initViews and then onRefresh, which loads every control into listData and then calls getDevList
 * to fill devList and roomList. From the list, swipe item 0 opens the editing dialog, swipe item 1
 * deletes after a confirmation, the info text opens a read-only dialog, and the top add icon
 * creates a control and then opens the setup dialog. initMyPopupWindow shows two device slots, and
 * tapping an empty slot opens initOptPopupWindow, which uses initDropPopupWindow to pick a room
 * first and then a device from that room. All three popups share the working fields
 * dev_id_host/slave, dev_class_type_host/slave and the room and device names, and btn_sure reads
 * those fields when it binds the pair.
 */
package com.syrora.jiatianxia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.dialog.MyPopupwindow;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.entity.DoubleDevEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.DoubleManageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenu;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuCreator;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuItem;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView.IXListViewListener;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.syrora.support.PercentLinearLayout;
import com.syrora.support.PercentRelativeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DoubleControlManageActivity extends BaseActivity implements
		OnClickListener, IXListViewListener {
	@ViewInject(id = R.id.tv_title)
	TextView textViewTitle;

	@ViewInject(id = R.id.double_listview)
	SwipeMenuListView listView;

	/**
	 * The click attribute routes taps to onClick(View) below, which tells this view apart from
	 * lv_left_tab by its id.
	 */
	@ViewInject(click = "onClick", id = R.id.iv_top_add)
	ImageView ivAddRoom;

	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View lv_return;

	// 获取全屋设备列表
	private List<DevicesInfoEntity> devList = new ArrayList<DevicesInfoEntity>();
	// 存储房间列表
	private List<String> roomList = new ArrayList<String>();

	/**
	 * Rows shown by the list. onRefresh replaces this reference with each query result and hands
	 * the new list to the adapter, and the delete callbacks remove rows by the position captured
	 * when the swipe menu was used.
	 */
	private List<DoubleDevEntity> listData = new ArrayList<DoubleDevEntity>();
	private CommonAdapter<DoubleDevEntity> adapter;
	/**
	 * Preferences file "refreshtime" keeps the last refresh time under
	 * "double_control_refresh_time". onLoad writes it and onRefresh reads it for the header label.
	 */
	private SharedPreferences refreshTime;
	/**
	 * Message code that the handler treats as "query answered". The other code, -1, is the delayed
	 * message that ends the refresh animation.
	 */
	private int RCVDATA = 4128;
	/**
	 * myPopupWindow is the two-slot control dialog, optPopupWindow is the room and device picker
	 * for one slot, and dropPopupWindow is the dropdown list. Each assignment replaces the
	 * previous reference.
	 */
	private PopupWindow myPopupWindow, dropPopupWindow, optPopupWindow;
	/**
	 * Anchor view passed to showAtLocation for the picker and the dropdown. Every path that opens
	 * initMyPopupWindow sets it first.
	 */
	private View parientView;
	private TextView tvDev_1, tvDev_2;
	private ImageView ivDeleteControl_1, ivDeleteControl_2;
	/**
	 * Devices of the chosen room, kept in the same order as the dropdown labels, so a dropdown
	 * position indexes both lists.
	 */
	private List<DevicesInfoEntity> selectDevList;
	/**
	 * Filled by dropdown modes 1/11 (room) and 2/22 (device). On save they are joined as
	 * "room;device" into the slot text.
	 */
	private String room_name_host, dev_name_host, room_name_slave,
			dev_name_slave;
	/**
	 * A device id of 0 means an empty slot, and every check below treats 0 that way.
	 * selected_control_id stays -1 until the edit or add path stores a control id.
	 */
	private int selected_control_id = -1, dev_id_host, dev_id_slave;
	/**
	 * Class type strings used by btn_sure to decide whether the two devices may be paired. They
	 * are null when the type could not be found in devList.
	 */
	private String dev_class_type_host, dev_class_type_slave;

	/**
	 * Shared helper for the delete confirmation and the add-name dialog. popupWindowDismiss closes
	 * whichever of them is open after a successful operation.
	 */
	private MyPopupwindow mMyPopupwindow = new MyPopupwindow();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_double_control_manage);
		// Mode 0 is Context.MODE_PRIVATE.
		refreshTime = getSharedPreferences("refreshtime", 0);
		initViews();
		registerListeners();
		// The first load goes through the same path as pull-to-refresh, including the 3-second
		// timer that stops the header animation.
		onRefresh();
	}
	
	@Override
	protected void registerListeners() {

	}

	@Override
	protected void initViews() {
		textViewTitle.setText(getString(R.string.double_control_management));
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem openItem = new SwipeMenuItem(
						XHCApplication.getContext());
				openItem.setBackground(new ColorDrawable(Color.rgb(201, 201,
						206)));
				// dp2px converts the width to pixels for the current density, for example 90 dp
				// becomes 180 px at density 2.0.
				openItem.setWidth(dp2px(90));
				openItem.setTitle(getString(R.string.update));
				openItem.setTitleSize(18);
				openItem.setTitleColor(Color.WHITE);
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
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// Only pull-to-refresh is enabled. The list calls back into onRefresh and onLoadMore
		// through IXListViewListener.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		// set creator
		listView.setMenuCreator(creator);
		// step 2. listener item click event
		listView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// index is the menu item position defined by the creator above, not the row
				// position.
				switch (index) {
				case 0:
					parientView = listView.getChildAt(index);
					selected_control_id = listData.get(position)
							.getControl_id();
					// Fresh details are fetched from the server instead of using the row entity,
					// so the dialog shows the current slot bindings.
					new DoubleManageUtils(context).queryDoubleDevice(
							listData.get(position).getControl_id(),
							new RecvierCallBack() {
								@Override
								public void onSuccess(Object response) {
									final DoubleDevEntity mDoubleDevEntity = (DoubleDevEntity) response;
									if (mDoubleDevEntity == null)
										return;
									// The reply is dropped if its control id no longer matches the
									// row at this position, for example after a refresh has
									// replaced listData in the meantime.
									if (mDoubleDevEntity.getControl_id() != listData
											.get(position).getControl_id())
										return;

									// Mode 2 titles the dialog as an update and keeps the buttons
									// and delete icons that mode 1 hides.
									initMyPopupWindow(listData.get(position)
											.getControl_id(),
											mDoubleDevEntity, 2);
								}

								@Override
								public void onFailure(String s, Object response) {

								}
							});
					break;
				case 1:

					// The confirmation dialog is anchored on the title view. Confirming re-queries
					// the control and then unbinds its devices in sequence before deleting the
					// control itself.
					mMyPopupwindow
							.showDefineDialog(
									context,
									XHCApplication
											.getContext()
											.getString(
													R.string.str_delete),
									XHCApplication
											.getContext()
											.getString(
													R.string.str_sure3),
									textViewTitle,
									new DialogPopupCallBack() {
										@Override
										public void onClick(
												PopupWindow popWin, Object data) {
											// 进行删除操作逻辑处理
											new DoubleManageUtils(
													context)
													.queryDoubleDevice(
															listData.get(
																	position)
																	.getControl_id(),
															new RecvierCallBack() {
																@Override
																public void onSuccess(
																		Object response) {
																	final DoubleDevEntity mDoubleDevEntity = (DoubleDevEntity) response;
																	if (mDoubleDevEntity == null)
																		return;
																	if (mDoubleDevEntity
																			.getControl_id() != listData
																			.get(position)
																			.getControl_id())
																		return;

																	// The progress dialog lasts at most 5000 ms. Every
																	// terminal success or failure callback below stops
																	// it.
																	context.showProgressDialog(
																			"",
																			5000L,
																			true);
																	//有设备1
																	if (mDoubleDevEntity
																			.getDev_id_host() != 0) {
																		// 先删除第一个设备
																		new DoubleManageUtils(
																				context)
																				.deleteDoubleID(
																						mDoubleDevEntity
																								.getControl_id(),
																						mDoubleDevEntity
																								.getDev_id_host(),
																						-1,
																						new RecvierCallBack() {
																							@Override
																							public void onSuccess(
																									Object response) {
																								Log.e("",
																										"设备1删除成功");
																								// 将第二个设备删除
																								new DoubleManageUtils(
																										context)
																										.deleteDoubleID(
																												mDoubleDevEntity
																														.getControl_id(),
																												-1,
																												mDoubleDevEntity
																														.getDev_id_slave(),
																												new RecvierCallBack() {
																													@Override
																													public void onSuccess(
																															Object response) {
																														Log.e("",
																																"设备2删除成功");

																														// 删除ID
																														new DoubleManageUtils(
																																context)
																																.deleteDoubleID(
																																		mDoubleDevEntity
																																				.getControl_id(),
																																-1,
																																-1,
																																new RecvierCallBack() {
																																	@Override
																																	public void onSuccess(
																																			Object response) {
																																		context.stopProgressDialog();
																																		ToastUtil
																																				.show(context,
																																						R.string.tip_operate_succeed);
																																		// The row is removed only after all calls in the
																																		// chain succeed. A failure at any step leaves the
																																		// row in the list.
																																		listData
																																				.remove(position);
																																		adapter.notifyDataSetChanged();
																																		mMyPopupwindow
																																				.popupWindowDismiss();
																																	}

																																	@Override
																																	public void onFailure(
																																			String s,
																																			Object response) {
																																		context.stopProgressDialog();
																																		ToastUtil
																																				.show(context,
																																						R.string.tip_operate_failure);
																																	}
																																});
																													}

																													@Override
																													public void onFailure(
																															String s,
																															Object response) {
																														context.stopProgressDialog();
																														ToastUtil
																																.show(context,
																																		R.string.tip_operate_failure);
																													}
																												});
																							}

																							@Override
																							public void onFailure(
																									String s,
																									Object response) {
																								// A failure stops the chain, so the later slave and
																								// control deletions are not attempted.
																								ToastUtil
																										.show(context,
																												R.string.tip_operate_failure);
																								context.stopProgressDialog();
																							}
																						});
																	} else if (mDoubleDevEntity
																			.getDev_id_slave() != 0) {
																		// 删除第二个设备
																		new DoubleManageUtils(
																				context)
																				.deleteDoubleID(
																						mDoubleDevEntity
																								.getControl_id(),
																						-1,
																						mDoubleDevEntity
																								.getDev_id_slave(),
																						new RecvierCallBack() {
																							@Override
																							public void onSuccess(
																									Object response) {
																								Log.e("",
																										"设备2删除成功");
																								new DoubleManageUtils(
																										context)
																										.deleteDoubleID(
																												mDoubleDevEntity
																														.getControl_id(),
																												-1,
																												-1,
																												new RecvierCallBack() {
																													@Override
																													public void onSuccess(
																															Object response) {
																														context.stopProgressDialog();
																														ToastUtil
																																.show(context,
																																		R.string.tip_operate_succeed);
																														listData
																																.remove(position);
																														adapter.notifyDataSetChanged();
																														mMyPopupwindow
																																.popupWindowDismiss();
																													}

																													@Override
																													public void onFailure(
																															String s,
																															Object response) {
																														context.stopProgressDialog();
																														ToastUtil
																																.show(context,
																																		R.string.tip_operate_failure);
																													}
																												});
																							}

																							@Override
																							public void onFailure(
																									String s,
																									Object response) {
																								context.stopProgressDialog();
																								ToastUtil
																										.show(context,
																												R.string.tip_operate_failure);
																							}
																						});

																	} else {

																		new DoubleManageUtils(
																				context)
																				.deleteDoubleID(
																						mDoubleDevEntity
																								.getControl_id(),
																						-1,
																						-1,
																						new RecvierCallBack() {
																							@Override
																							public void onSuccess(
																									Object response) {

																								context.stopProgressDialog();
																								ToastUtil
																										.show(context,
																												R.string.tip_operate_succeed);
																								listData.remove(position);
																								adapter.notifyDataSetChanged();
																								mMyPopupwindow
																										.popupWindowDismiss();
																							}

																							@Override
																							public void onFailure(
																									String s,
																									Object response) {
																								context.stopProgressDialog();
																								ToastUtil
																										.show(context,
																												R.string.tip_operate_failure);
																							}
																						});

																	}

																}

																// A failed lookup shows str_toast20. No progress
																// dialog has been shown yet on this path.
																@Override
																public void onFailure(
																		String s,
																		Object response) {
																	ToastUtil
																			.show(context,
																					R.string.str_toast20);
																}
															});

										}
									});

					break;
				}
				// false : close the menu; true : not close the menu
				return false;
			}
		});

		// Binds each DoubleDevEntity to one row. Only the name is shown, and the info view opens
		// the details dialog.
		adapter = new CommonAdapter<DoubleDevEntity>(context, listData,
				R.layout.item_double_control_list) {

			@Override
			public void convert(ViewHolder helper, final DoubleDevEntity item,
					final int position) {
				TextView tvName = helper
						.getView(R.id.tv_double_control_name);
				TextView tvInfo = helper.getView(R.id.tv_double_control_info);
				if (item != null) {
					tvName.setText(item.getControl_name());
				}
				// The listener is set again on every bind so it captures the current position, and
				// listData is read at click time.
				tvInfo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						new DoubleManageUtils(context).queryDoubleDevice(
								listData.get(position).getControl_id(),
								new RecvierCallBack() {
									@Override
									public void onSuccess(Object response) {
										Log.e("", response.toString());
										DoubleDevEntity mDoubleDevEntity = (DoubleDevEntity) response;
										if (mDoubleDevEntity != null) {
											// The details dialog (mode 1) is anchored on the whole
											// list and hides the confirm buttons and both delete
											// icons.
											parientView = listView;
											initMyPopupWindow(
													mDoubleDevEntity
															.getControl_id(),
													mDoubleDevEntity, 1);
										}
									}

									@Override
									public void onFailure(String s,
											Object response) {
										Log.e("", s);
									}
								});

					}
				});
			}
		};
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Uses TypedValue with the display metrics, so the result scales with screen density and is
	 * truncated to int.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Linear search of devList for the id's class type. It returns null for id 0 (empty slot),
	 * when devList is null, or when the id is not in the loaded list. btn_sure then reports
	 * str_toast29.
	 */
	private String getDevClassType(int devId) {
		if (devId == 0 || devList == null) {
			return null;
		}
		for (DevicesInfoEntity dev : devList) {
			if (dev.getDev_id() == devId) {
				return dev.getDev_class_type();
			}
		}
		return null;
	}

	/**
	 * Writes an id and type back into the host slot (mode 1) or the slave slot (mode 2). Any other
	 * mode changes nothing. The picker uses this to undo a device choice.
	 */
	private void restoreSlot(int mode, int devId, String devType) {
		if (mode == 1) {
			dev_id_host = devId;
			dev_class_type_host = devType;
		} else if (mode == 2) {
			dev_id_slave = devId;
			dev_class_type_slave = devType;
		}
	}

	/**
	 * Deletes the control itself (both slots -1), removes the given row and closes the passed
	 * popup if it is showing.
	 */
	private void deleteControlId(int control_id, final int position,
			final PopupWindow mBackPopupWindow) {
		new DoubleManageUtils(context).deleteDoubleID(control_id, -1, -1,
				new RecvierCallBack() {
					@Override
					public void onSuccess(Object response) {
						context.stopProgressDialog();
						ToastUtil.show(context, R.string.tip_operate_succeed);
						listData.remove(position);
						adapter.notifyDataSetChanged();
						if (mBackPopupWindow != null
								&& mBackPopupWindow.isShowing()) {
							mBackPopupWindow.dismiss();
						}
					}

					@Override
					public void onFailure(String s, Object response) {
						ToastUtil.show(context, R.string.tip_operate_failure);
						context.stopProgressDialog();
					}
				});
	}

	/**
	 * Unbinds only the host device (slave -1) and removes the row on success.
	 */
	private void deleteDevhostId(int control_id, int dev_host_id,
			final int position) {
		new DoubleManageUtils(context).deleteDoubleID(control_id, dev_host_id,
				-1, new RecvierCallBack() {
					@Override
					public void onSuccess(Object response) {
						context.stopProgressDialog();
						ToastUtil.show(context, R.string.tip_operate_succeed);
						listData.remove(position);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(String s, Object response) {
						ToastUtil.show(context, R.string.tip_operate_failure);
						context.stopProgressDialog();
					}
				});
	}

	/**
	 * Unbinds only the slave device (host -1) and removes the row on success.
	 */
	private void deleteDevslaveId(int control_id, int dev_slave_id,
			final int position) {
		new DoubleManageUtils(context).deleteDoubleID(control_id, -1,
				dev_slave_id, new RecvierCallBack() {
					@Override
					public void onSuccess(Object response) {
						context.stopProgressDialog();
						ToastUtil.show(context, R.string.tip_operate_succeed);
						listData.remove(position);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(String s, Object response) {
						ToastUtil.show(context, R.string.tip_operate_failure);
						context.stopProgressDialog();
					}
				});
	}

	/**
	 * Builds and shows the two-slot dialog. Mode 1 is read-only details, mode 2 is an update, and
	 * any other value (0 from the add path) is a new setup. The entity's ids are copied into the
	 * shared working fields that the pickers and btn_sure use.
	 */
	private void initMyPopupWindow(final int control_id,
			final DoubleDevEntity devEntity, int mode) {
		View mPopView = getLayoutInflater().inflate(
				R.layout.dialog_double_control_add, null);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();

		tvDev_1 = (TextView) mPopView
				.findViewById(R.id.tv_double_dev_1);

		tvDev_2 = (TextView) mPopView
				.findViewById(R.id.tv_double_dev_2);

		TextView tv_name = (TextView) mPopView
				.findViewById(R.id.tv_double_name);

		ivDeleteControl_1 = (ImageView) mPopView
				.findViewById(R.id.iv_double_control_1);

		ivDeleteControl_2 = (ImageView) mPopView
				.findViewById(R.id.iv_double_control_2);
		PercentLinearLayout mLinearLayout = (PercentLinearLayout) mPopView
				.findViewById(R.id.ly_double_sure);

		Button btn_sure = (Button) mPopView.findViewById(R.id.btn_sure);
		Button btn_cancel = (Button) mPopView
				.findViewById(R.id.btn_cancel);
		// In mode 1 the confirm row and both delete icons are hidden, so the dialog only displays
		// names.
		if (mode == 1) {
			tv_name.setText(XHCApplication.getContext().getString(
					R.string.str_details));
			mLinearLayout.setVisibility(View.GONE);
			ivDeleteControl_1.setVisibility(View.GONE);
			ivDeleteControl_2.setVisibility(View.GONE);
		} else if (mode == 2) {// 更新
			tv_name.setText(XHCApplication.getContext().getString(
					R.string.str_updateDoubleControl));

		} else {
			tv_name.setText(XHCApplication.getContext().getString(
					R.string.str_settingDoubleControl));
		}
		// Missing device names show as blank text, and a delete icon is hidden for each slot whose
		// id is 0.
		if (devEntity != null) {
			tvDev_1.setText(StringUtil.isEmpty(devEntity.getDev_name_host()) ? ""
					: devEntity.getDev_name_host());
			tvDev_2.setText(StringUtil
					.isEmpty(devEntity.getDev_name_slave()) ? "" : devEntity
					.getDev_name_slave());

			// These fields now hold the working state for this dialog. Dropdown picks overwrite
			// them, so btn_sure sees the latest choice, and opening another dialog resets them.
			dev_id_host = devEntity.getDev_id_host();
			dev_id_slave = devEntity.getDev_id_slave();
			if (dev_id_host == 0) {// 没有第1个设备
				ivDeleteControl_1.setVisibility(View.GONE);
			}

			if (dev_id_slave == 0) {// 没有第2个设备
				ivDeleteControl_2.setVisibility(View.GONE);
			}
		} else {
			// A null entity leaves both slots empty.
			dev_id_host = 0;
			dev_id_slave = 0;
		}
		// Type lookup depends on devList from getDevList. If that query has not answered yet, both
		// types stay null until the user picks devices.
		dev_class_type_host = getDevClassType(dev_id_host);
		dev_class_type_slave = getDevClassType(dev_id_slave);

		// A slot already bound on the server refuses a new pick with str_toast21, so the user must
		// delete it first. Otherwise the picker opens in host mode.
		tvDev_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(devEntity.getDev_id_host() != 0){
					ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast21));
				}else{
					initOptPopupWindow(tvDev_1, 1);
				}
			}
		});
		tvDev_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(devEntity.getDev_id_slave() != 0){
					ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast21));
				}else{
					initOptPopupWindow(tvDev_2, 2);
				}
			}
		});
		ivDeleteControl_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete icon handlers return early when devEntity is null.
				if (devEntity == null)
					return;
				// When the working id differs from the entity's id, the slot holds only a local
				// pick that was never saved. Clearing it locally is enough, and no server call is
				// made.
				if (dev_id_host != devEntity.getDev_id_host()) {
					devEntity.setDev_id_host(0);
					dev_id_host = 0;
					tvDev_1.setText("");
					ivDeleteControl_1.setVisibility(View.GONE);
					return;
				}
				// Unbinds the saved host device (slave -1). Local state is cleared only on
				// success, so a failure leaves the slot showing.
				new DoubleManageUtils(context).deleteDoubleID(control_id,
						devEntity.getDev_id_host(), -1, new RecvierCallBack() {

							@Override
							public void onSuccess(Object response) {
								ToastUtil
										.show(context,XHCApplication.getContext().getString(R.string.str_toast22));
								devEntity.setDev_id_host(0);
								dev_id_host = 0;
								tvDev_1.setText("");
								ivDeleteControl_1.setVisibility(View.GONE);
							}

							@Override
							public void onFailure(String s, Object response) {
								ToastUtil
										.show(context,XHCApplication.getContext().getString(R.string.str_toast23));
							}
						}, true);
			}
		});

		ivDeleteControl_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (devEntity == null)
					return;
				// Same rule as the host icon: a slot changed only locally is cleared without
				// contacting the server.
				if (dev_id_slave != devEntity.getDev_id_slave()) {
					devEntity.setDev_id_slave(0);
					dev_id_slave = 0;
					tvDev_2.setText("");
					ivDeleteControl_2.setVisibility(View.GONE);
					return;
				}
				// Unbinds the saved slave device (host -1). Local state is cleared only when the
				// server confirms.
				new DoubleManageUtils(context).deleteDoubleID(control_id, -1,
						devEntity.getDev_id_slave(), new RecvierCallBack() {

							@Override
							public void onSuccess(Object response) {
								ToastUtil
										.show(context,XHCApplication.getContext().getString(R.string.str_toast24));
								devEntity.setDev_id_slave(0);
								dev_id_slave = 0;
								tvDev_2.setText("");
								ivDeleteControl_2.setVisibility(View.GONE);
							}

							@Override
							public void onFailure(String s, Object response) {
								ToastUtil
										.show(context,XHCApplication.getContext().getString(R.string.str_toast25));
							}
						}, true);
			}
		});

		btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With both slots empty the dialog is dismissed. The next check then also matches,
				// so str_toast27 is shown and the handler returns.
				if (dev_id_host == 0 && dev_id_slave == 0) {
					ToastUtil.show(context,XHCApplication.getContext().getString(R.string.str_toast26));
					if (myPopupWindow != null && myPopupWindow.isShowing()) {
						myPopupWindow.dismiss();
					}
				}
				if (dev_id_host == 0 || dev_id_slave == 0) {
					ToastUtil.show(context,XHCApplication.getContext().getString(R.string.str_toast27));
					return;
				}else {
					// Pairing a device with itself is rejected.
					if(dev_id_host == dev_id_slave){
						ToastUtil.show(context,XHCApplication.getContext().getString(R.string.str_toast28));
						return;
					}

					// The type fields are set when the popup opens, from the device list, and when a
					// device is picked from the dropdown. An empty type here means the slot's type is unknown.
					if (StringUtil.isEmpty(dev_class_type_host) || StringUtil.isEmpty(dev_class_type_slave)) {
						ToastUtil.show(context,XHCApplication.getContext().getString(R.string.str_toast29));
					}else{
						if(dev_class_type_host.equals("light_one") || dev_class_type_host.equals("light_two") || dev_class_type_host.equals("light_three") || dev_class_type_host.equals("light_four") || dev_class_type_host.equals("dimmer")){
							if(!dev_class_type_slave.equals("light_one") && !dev_class_type_slave.equals("light_two") && !dev_class_type_slave.equals("light_three") && !dev_class_type_slave.equals("light_four") && !dev_class_type_slave.equals("dimmer")){
								ToastUtil.show(context,XHCApplication.getContext().getString(R.string.str_toast30));
								return;
							}
						}else if(dev_class_type_host.equals("curtain") || dev_class_type_host.equals("curtain_one")){
							if(!dev_class_type_slave.equals(dev_class_type_host)){
								ToastUtil.show(context,XHCApplication.getContext().getString(R.string.str_toast30));
								return;
							}
						}

						// Binding takes two calls: the host first (slave -1), then the slave (host
						// -1) only after the host succeeds. If the slave call fails, the host
						// stays bound. The dialog closes only after both calls succeed.
						new DoubleManageUtils(context).addDevToControl(control_id, dev_id_host, -1, new RecvierCallBack() {
							@Override
							public void onSuccess(Object response) {
								new DoubleManageUtils(context).addDevToControl(control_id, -1, dev_id_slave, new RecvierCallBack() {
									@Override
											public void onSuccess(Object response) {
												ToastUtil.show(context,XHCApplication.getContext().getString(R.string.str_toast31));
												if (myPopupWindow != null && myPopupWindow.isShowing()) {
													myPopupWindow.dismiss();
												}
									}

									@Override
									public void onFailure(String s, Object response) {
										ToastUtil.show(context, R.string.tip_operate_failure);

									}
								});
							}

							@Override
							public void onFailure(String s, Object response) {
								ToastUtil.show(context,XHCApplication.getContext().getString(R.string.str_toast32));
							}
						});

					}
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

		// The popup is focusable and 90% of the display width, for example 972 px on a 1080 px
		// wide screen, with its height wrapping the content.
		myPopupWindow = new PopupWindow(mPopView,(int) (width * 0.9), LayoutParams.WRAP_CONTENT, true);

		myPopupWindow.setOutsideTouchable(false);
		myPopupWindow.setBackgroundDrawable(new BitmapDrawable()); 
		// Shown centred over the list, offset 20 px downward.
		myPopupWindow.showAtLocation(listView, Gravity.CENTER, 0, 20);

	}

	@Override
	public void onClick(View v) {
		// Dispatches the two views that ViewInject wires to this method.
		int i = v.getId();
		if (i == R.id.lv_left_tab) {
			finish();
		} else if (i == R.id.iv_top_add) {
			// Asks for a name in a dialog anchored on the add icon. The entered text comes back as
			// data.
			mMyPopupwindow.showAddLinkDialog(context,
					XHCApplication.getContext().getString(R.string.str_adddoublecontrol),
					v, new DialogPopupCallBack() {
						@Override
						public void onClick(PopupWindow popWin, Object data) {
							String content = (String) data;
							// On success the list is refreshed, and the setup dialog (mode 0)
							// opens for the returned control id with a fresh entity, so both slots
							// start from that entity's ids.
							new DoubleManageUtils(context).addDoubleDevice(
									content, new RecvierCallBack() {
										@Override
										public void onSuccess(Object response) {
											onRefresh();
											final DoubleDevEntity doubleDevEntity = (DoubleDevEntity) response;
											if (doubleDevEntity != null) {
												selected_control_id = doubleDevEntity
														.getControl_id();
												// The add icon becomes the anchor for the picker and
												// dropdown opened from this dialog.
												parientView = v;
												initMyPopupWindow(
														doubleDevEntity.getControl_id(),
														new DoubleDevEntity(),
														0);
											}
											mMyPopupwindow.popupWindowDismiss();
										}

										@Override
										public void onFailure(String s,
												Object response) {
											ToastUtil
													.show(context,
															R.string.tip_operate_failure);
										}
									});
						}
					});
		}
	}

	@Override
	public void onRefresh() {
		// The header shows the stored last refresh time, or the current time if none has been
		// saved yet.
		String time;
		if (TextUtils.isEmpty(refreshTime.getString(
				"double_control_refresh_time", ""))) {
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			time = sdf.format(date);
		} else {
			time = refreshTime.getString("double_control_refresh_time", "");
		}
		listView.setRefreshTime(time);
		// The -1 message ends the refresh animation after 3 s even if the query never answers.
		handler.sendEmptyMessageDelayed(-1, 3000);
		// Control id -1 asks for all controls rather than one.
		new DoubleManageUtils(context).queryDoubleDevice(-1,
				new RecvierCallBack() {
					@Override
					public void onSuccess(Object response) {
						// The old list is cleared and then replaced by the reply. The adapter is
						// handed the new list only when the reply is non-null.
						if (listData != null) {
							listData.clear();
						}
						listData = (List<DoubleDevEntity>) response;
						if (listData != null) {
							adapter.setmDatas(listData);
							adapter.notifyDataSetChanged();
						}
						// RCVDATA makes the handler stop the header, save the time and broadcast
						// NATIVE_ROOM_CHANGE.
						handler.sendEmptyMessage(RCVDATA);
						// Devices are reloaded after every control refresh, so the slot pickers
						// and type lookups use the current device set.
						getDevList();
					}

					@Override
					public void onFailure(String s, Object response) {

					}
				});

	}

	/**
	 * Handles the two codes posted by onRefresh. On a fast reply both arrive, RCVDATA first and -1
	 * at the 3-second mark, so onLoad runs twice.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == RCVDATA) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				onLoad();
				// Sent only for a successful control query, not for the timeout message.
				sendBroadcast(new Intent().setAction(GlobalConstant.NATIVE_ROOM_CHANGE));
			} else if (msg.what == -1) {
				onLoad();
			}
		};
	};

	@Override
	public void onLoadMore() {

	}

	/**
	 * Stops the refresh and load-more states, stores the current time as the last refresh time and
	 * shows it in the header.
	 */
	private void onLoad() {
		listView.resetHeaderHeight();
		listView.stopRefresh();
		listView.stopLoadMore();
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = sdf.format(date);
		// save refresh time
		SharedPreferences.Editor editor = refreshTime.edit();
		editor.putString("double_control_refresh_time", time);
		// commit writes synchronously, so the value is on disk before the label is updated.
		editor.commit();
		// setting
		listView.setRefreshTime(time);
	}

	/**
	 * 获取各种设备的列表界面
	 */
	private void getDevList() {

		// Loads the device list with the "double_control" argument, caches it under a fixed key,
		// and derives the distinct room names used by the room dropdown.
		new DeviceManageUtils(context).queryDevices("", "", "double_control",
				new RecvierCallBack() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Object object) {
						// A null reply shows a data-error toast and keeps the previous devList and
						// roomList.
						if (object == null) {
							ToastUtil.showLong(
									XHCApplication.getContext(),
									XHCApplication
											.getStringResources(R.string.tips_data_error));
							return;
						}

						if (devList == null) {
							devList = new ArrayList<DevicesInfoEntity>();
						}
						devList.clear();
						devList = (List<DevicesInfoEntity>) object;
						mCache.put(
								"com.syrora.jiatianxiadevice_state_control_List",
								devList);
						// roomList is rebuilt only for a non-empty reply, so an empty result keeps
						// the previous rooms.
						if (devList != null && devList.size() > 0) {
							roomList.clear();
							// Room names are de-duplicated in first-seen order. For devices in
							// rooms A, B, A the list becomes [A, B].
							for (int j = 0; j < devList.size(); j++) {
								if (!roomList.contains(devList.get(j)
										.getRoom_name())) {
									roomList.add(devList.get(j).getRoom_name());
								}
							}
						}
					}

					@Override
					public void onFailure(String mess, Object errObj) {
					}
				});
	}

	/**
	 * Picker for one slot: mode 1 is the host and mode 2 is the slave. The slot's id and type are
	 * captured on entry so that a room change or cancel can restore them.
	 */
	private void initOptPopupWindow(final View parentView,final int mode) {
		final int oldDevId = mode == 1 ? dev_id_host : dev_id_slave;
		final String oldDevType = mode == 1 ? dev_class_type_host : dev_class_type_slave;
		// Only one picker stays open at a time.
		if (optPopupWindow != null && optPopupWindow.isShowing()) {
			optPopupWindow.dismiss();
			optPopupWindow = null;
		}
		View mPopView = getLayoutInflater().inflate(
				R.layout.dialog_double_select_dev, null);
		final PercentRelativeLayout relayoutRoomName = (PercentRelativeLayout) mPopView
				.findViewById(R.id.relayout_dev_room);
		final PercentRelativeLayout relayoutDevName = (PercentRelativeLayout) mPopView
				.findViewById(R.id.relayout_dev_name);

		final TextView tvRoomName = (TextView) mPopView
				.findViewById(R.id.tv_room_name);
		final TextView tvDevName = (TextView) mPopView
				.findViewById(R.id.tv_dev_name);
		Button btn_roomName = (Button) mPopView
				.findViewById(R.id.btn_room_name);
		Button btn_devName = (Button) mPopView
				.findViewById(R.id.btn_dev_name);
		Button btn_save = (Button) mPopView.findViewById(R.id.btn_save);
		Button btn_cancel = (Button) mPopView
				.findViewById(R.id.btn_cancel);

		// Opens the room dropdown (mode 1 for the host, 11 for the slave), clears the device label
		// and restores the slot's original id, because a device picked earlier belongs to the
		// previous room. The restore runs right after the dropdown is shown, before the user
		// chooses a room.
		btn_roomName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (roomList == null) {
					getDevList();
					return;
				}
				// A copy of roomList is shown. Room picks still index roomList itself, so both
				// lists have the same order.
				List<String> roomNames = new ArrayList<String>();
				for (int i = 0; i < roomList.size(); i++) {
					roomNames.add(roomList.get(i));
				}
				if(mode == 1){
					initDropPopupWindow(relayoutRoomName, tvRoomName, roomNames, 1);
				}else if(mode == 2){
					initDropPopupWindow(relayoutRoomName, tvRoomName, roomNames, 11);
				}
				
				tvDevName.setText("");
				restoreSlot(mode, oldDevId, oldDevType);
			}
		});

		btn_devName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (devList == null) {
					getDevList();
					return;
				}
				// A room must be chosen first. The text "null" is treated the same as an empty
				// room name.
				String roomName = tvRoomName.getText().toString();
				if (TextUtils.isEmpty(roomName)
						|| "null".equalsIgnoreCase(roomName)) {
					ToastUtil.show(context,
							XHCApplication.getContext().getString(R.string.str_toast33));
					return;
				}
				if (devList.size() <= 0) {
					ToastUtil.show(context,XHCApplication.getContext().getString(R.string.str_toast34));
					return;
				}
				List<String> dev = new ArrayList<String>();
				selectDevList = new ArrayList<DevicesInfoEntity>();
				// Labels and selectDevList grow together, so a dropdown position maps to the
				// matching device. curtain and curtain_one devices get the str_curtain suffix, and
				// all other devices get str_switch.
				for (int i = 0; i < devList.size(); i++) {
					if (roomName.equals(devList.get(i).getRoom_name())) {
						if ((devList.get(i).getDev_class_type().equals("curtain") || devList
								.get(i).getDev_class_type()
								.equals("curtain_one"))) { // 窗帘
							dev.add(devList.get(i).getDev_name()
									+ XHCApplication.getContext().getString(
											R.string.str_curtain));
							selectDevList.add(devList.get(i));
						} else { // 开关
							dev.add(devList.get(i).getDev_name()
									+ XHCApplication.getContext().getString(
											R.string.str_switch));
							selectDevList.add(devList.get(i));
						}
					}
				}
				// Dropdown mode 2 fills the host device fields, and mode 22 fills the slave device
				// fields.
				if(mode == 1){ // 设备1
					initDropPopupWindow(relayoutDevName, tvDevName, dev, 2);
				}else if(mode == 2){ //设备2
					initDropPopupWindow(relayoutDevName, tvDevName, dev, 22);
				}
				
			}
		});

		// Both labels must be non-empty. The slot's id and type were already set by the dropdown,
		// so saving only shows the delete icon and writes "room;device", for example
		// "Kitchen;Lamp".
		btn_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtil.isEmpty(tvRoomName.getText().toString())
						|| StringUtil.isEmpty(tvDevName.getText().toString())) { //必须都不为空
					ToastUtil.show(context, R.string.tip_same_empty);
					return;
				} else {
					if(mode == 1){
						ivDeleteControl_1.setVisibility(View.VISIBLE);
						((TextView) parentView).setText(room_name_host
								+ ";" + dev_name_host);
					}else if(mode == 2){
						 ivDeleteControl_2.setVisibility(View.VISIBLE);
						((TextView) parentView).setText(room_name_slave
								+ ";" + dev_name_slave);
					}
				}
				optPopupWindow.dismiss();
			}

		});

		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel puts the slot's id and type back to what they were when the picker
				// opened, discarding any dropdown pick.
				restoreSlot(mode, oldDevId, oldDevType);
				optPopupWindow.dismiss();
			}
		});

		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		// Focusable, 90% of the screen width, and centred on the anchor set by the path that
		// opened the control dialog.
		optPopupWindow = new PopupWindow(mPopView, (int) (width * 0.9), LayoutParams.WRAP_CONTENT, true);
		optPopupWindow.setOutsideTouchable(false);
		ColorDrawable cd = new ColorDrawable(0x000000);
		optPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		optPopupWindow.showAtLocation(this.parientView, Gravity.CENTER, 0, 0);

	}

	/**
	 * 设置屏幕透明度
	 */
	public void backgroundAlpha(Activity context, float bgAlpha) {
		// lp.alpha ranges from 0.0 (fully transparent) to 1.0 (opaque), and FLAG_DIM_BEHIND is
		// added together with the new attributes.
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0~1.0
		context.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		context.getWindow().setAttributes(lp);
	}

	// 初始化下拉菜单
	private void initDropPopupWindow(View showView, final View parientView,
			final List<String> list,final int mode) {
		// Dropdown shown directly under showView. mode selects which fields a pick fills: 1 host
		// room, 11 slave room, 2 host device, 22 slave device. The parientView parameter is the
		// label to update, while this.parientView is the anchor.
		View outerView = getLayoutInflater().inflate(R.layout.dialog_select_dev, null);
		ListView lvDevSelect = (ListView) outerView
				.findViewById(R.id.lv_dev_select);
		lvDevSelect.setAdapter(new CommonAdapter<String>(context, list,
				R.layout.item_select_dev_listview) {
			@Override
			public void convert(ViewHolder helper, String item, int position) {
				TextView tvName = helper.getView(R.id.tv_content);
				tvName.setText(item);
			}
		});
		lvDevSelect.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Room modes index roomList and device modes index selectDevList, so the passed
				// list must be in the same order as the list it is indexed against.
				if(mode == 1){
					room_name_host = roomList.get(position);
				}else if(mode == 11){
					room_name_slave = roomList.get(position);
				}else if(mode == 2){
					dev_name_host = selectDevList.get(position).getDev_name();
					dev_id_host = selectDevList.get(position).getDev_id();
					dev_class_type_host = selectDevList.get(position).getDev_class_type();
				}else if(mode == 22){
					dev_name_slave = selectDevList.get(position).getDev_name();
					dev_id_slave = selectDevList.get(position).getDev_id();
					dev_class_type_slave = selectDevList.get(position).getDev_class_type();
				}
				((TextView) parientView).setText(list.get(position));
				if (dropPopupWindow != null && dropPopupWindow.isShowing()) {
					dropPopupWindow.dismiss();
					dropPopupWindow = null;
				}
			}
		});
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		// More than five entries caps the height at 40% of the screen, for example 800 px on a
		// 2000 px screen. Otherwise the list wraps its content.
		if (list.size() > 5) {
			height = (int) (height * 0.4);
		} else {
			height = LayoutParams.WRAP_CONTENT;
		}

		// Width matches the row the dropdown opens under.
		dropPopupWindow = new PopupWindow(outerView, showView.getWidth(),
				height, true);
		dropPopupWindow.setOutsideTouchable(false);
		dropPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		// 获取在屏幕上的绝对坐标
		showView.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		// The top edge is placed at 0.92 of the row height below the row's top, for example a row
		// at y=600 with height 100 gives y=692, slightly overlapping the row's bottom.
		double rate = 0.92;
		dropPopupWindow.showAtLocation(this.parientView, Gravity.NO_GRAVITY, x,
				(int) (y + showView.getHeight() * rate));
	}
}
