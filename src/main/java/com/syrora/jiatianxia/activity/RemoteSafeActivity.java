/*
 * Keeps a server-side list of phone numbers for SMS alarm notices and shows it in a
 * pull-to-refresh swipe list, where tapping a row edits it and a long press deletes it. Every
 * change is a parameter map with msg_type "sms_alarm_manager" and a command, sent through
 * DeviceControlUtils.sendDataToServer. After a successful add, modify or delete the activity
 * queries again and rebuilds listData from the reply. One popup form, kept in myPopWindow, serves
 * both add and modify and passes a mode flag to its confirm button. onLoad stops the list's
 * refresh indicators and stores the load time, which onRefresh reads back as the "last refreshed"
 * label.
 */
package com.syrora.jiatianxia.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.dialog.MyPopupwindow;
import com.syrora.jiatianxia.entity.RemoteInfoEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceControlUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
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
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RemoteSafeActivity extends BaseActivity implements SwipeMenuListView.IXListViewListener,
		View.OnClickListener {
	@ViewInject(id = R.id.tv_title)
	TextView textViewTitle;
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View lv_return;
	private SwipeMenuListView listView;
	/**
	 * Preferences file "refreshTime_remote", where key "remote_refresh_time" holds the formatted
	 * time of the last load.
	 */
	private SharedPreferences refreshTime;
	private CommonAdapter<RemoteInfoEntity> adapter;
	private DeviceControlUtils controlUtils;
	/**
	 * Replaced with a new list by each successful query, so the adapter has to be given the new
	 * reference through setmDatas.
	 */
	private List<RemoteInfoEntity> listData = new ArrayList<RemoteInfoEntity>();
	private ImageView ivAdd;
	@ViewInject(click = "onClick", id = R.id.iv_top_add)
	View ivTopAdd;
	/**
	 * Message code that onRefresh posts to handler one second late, so the refresh indicator stops
	 * even if the query never answers.
	 */
	private int RCVDATA = 0x1020;
	/**
	 * Reassigned on each initPopwindow call, so the cancel button and the success callbacks always
	 * act on the most recently shown form.
	 */
	private PopupWindow myPopWindow;
	private MyPopupwindow mMyPopupwindow = new MyPopupwindow();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remote_safe_setting);

		// initViews must run first, because onRefresh reads refreshTime and listView, which are
		// only assigned there.
		initViews();
		onRefresh();
	}

	@Override
	protected void registerListeners() {
	}

	@Override
	protected void initViews() {
		textViewTitle.setText(getString(R.string.remote_safe_setting));

		refreshTime = context.getSharedPreferences("refreshTime_remote", Context.MODE_PRIVATE);
		ivAdd = (ImageView) findViewById(R.id.iv_remote_add);
		ivAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mode 0 means add; isEnable 1 pre-checks the "receive" radio button.
				initPopwindow(context.getResources().getString(R.string.add_remote_phone), "", "", 1, 0);
			}
		});
		// 点击ListView的条目修改设置
		listView = (SwipeMenuListView) findViewById(R.id.lv_remote_setting);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are offset by one relative to listData, so position 0 is ignored
				// and position 1 maps to listData.get(0).
				if (position > 0) {
					initPopwindow(context.getResources().getString(R.string.modify_remote_phone),
							listData.get(position - 1).getName(), listData.get(position - 1).getPhone_number(),
							listData.get(position - 1).getIs_enable(), 1);
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				if (position > 0) {
					// Asks for confirmation first; only the dialog's confirm callback sends the
					// delete request for that row's phone number.
					mMyPopupwindow.showDefineDialog(context, XHCApplication.getContext().getString(R.string.str_delete),
							XHCApplication.getContext().getString(R.string.str_sure6), listView,
							new DialogPopupCallBack() {
								@Override
								public void onClick(PopupWindow paramPopupWindow, Object paramObject) {
									deleteRemoteSet(listData.get(position - 1).getPhone_number());
									mMyPopupwindow.popupWindowDismiss();
								}
							});
				}
				// Returning true consumes the long press, so the item click listener does not also
				// open the edit form.
				return true;
			}
		});
	}

	/**
	 * mode 1 edits an existing entry, and phone is then the stored number that identifies it to
	 * the server; any other mode adds a new entry.
	 */
	private void initPopwindow(String title, final String name, final String phone, final int isEnable,
			final int mode) {
		LayoutInflater inflater = context.getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_remote_popwindow, null);
		TextView titleView = (TextView) layout.findViewById(R.id.tv_title);
		final EditText etvRemoteName = (EditText) layout.findViewById(R.id.etv_remote_name);
		final EditText etvRemotePhone = (EditText) layout.findViewById(R.id.etv_remote_phone);

		final RadioGroup group = (RadioGroup) layout.findViewById(R.id.rg_remote_msg);
		final RadioButton rbtRemote_Rcv = (RadioButton) layout.findViewById(R.id.rbt_remote_rcv);
		final RadioButton rbtRemoteNoRcv = (RadioButton) layout.findViewById(R.id.rbt_remote_norcv);

		Button btnCancel = (Button) layout.findViewById(R.id.btn_remote_cancel);
		Button btnSure = (Button) layout.findViewById(R.id.btn_remote_sure);

		titleView.setText(title);
		// The literal text "null" counts as no value, so it is never placed in the edit field.
		if (!TextUtils.isEmpty(name) && !"null".equalsIgnoreCase(name)) {
			etvRemoteName.setText(name);
		}
		if (!TextUtils.isEmpty(phone) && !"null".equalsIgnoreCase(phone)) {
			etvRemotePhone.setText(phone);
		}
		// Only 0 selects "do not receive"; any other value, including the 1 used for new entries,
		// selects "receive".
		if (isEnable == 0) {
			rbtRemote_Rcv.setChecked(false);
			rbtRemoteNoRcv.setChecked(true);
		} else {
			rbtRemote_Rcv.setChecked(true);
			rbtRemoteNoRcv.setChecked(false);
		}

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				myPopWindow.dismiss();
			}
		});

		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String inputPhone = etvRemotePhone.getText().toString();
				String inputName = etvRemoteName.getText().toString();
				int isEnable = rbtRemote_Rcv.isChecked() ? 1 : 0;
				// The name is checked first, then the phone format; on either failure a toast is
				// shown and the popup stays open for correction.
				if (TextUtils.isEmpty(inputName) || "null".equalsIgnoreCase(inputName)) {
					ToastUtil.show(context, R.string.remote_hint_name);
				} else {
					if (!checkPhone(inputPhone)) {
						ToastUtil.show(context, R.string.tips_phone_error);
						return;
					}
					controlUtils = new DeviceControlUtils(context);
					if (mode == 1) {
						// The number from when the form opened is sent as old_phone_number, so the
						// server can locate the record even if the user changed the number.
						modifyRemoteSet(phone, inputPhone, inputName, isEnable);
					} else {
						addRemoteSet(inputPhone, inputName, isEnable);
					}
				}
			}
		});

		// The popup is 90% of the screen width, for example 972 px on a 1080 px display, and is
		// focusable, so it takes input while it is shown.
		int width = context.getWindowManager().getDefaultDisplay().getWidth();
		myPopWindow = new PopupWindow(layout,(int)(width*0.9), LinearLayout.LayoutParams.WRAP_CONTENT, true);
		myPopWindow.setOutsideTouchable(false);
		myPopWindow.showAtLocation(listView, Gravity.CENTER_VERTICAL, 0, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void queryRemoteInfo() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msg_type", "sms_alarm_manager");
		params.put("command", "query");
		params.put("from_role", "phone");
		params.put("from_account", XHCApplication.FROM_ACCOUNT);
		controlUtils = new DeviceControlUtils(context);
		controlUtils.sendDataToServer(params, new RecvierCallBack() {
			@Override
			public void onSuccess(Object o) {
				onLoad();
				String result = (String) o;
				// The reply is parsed as a JSON object whose "phone" array holds the entries; each
				// element maps to a RemoteInfoEntity.
				JSONArray jsonArray = JSON.parseObject(result).getJSONArray("phone");
				if (null == listData) {
					listData = new ArrayList<RemoteInfoEntity>();
				}
				if (jsonArray.size() > 0) {
					// At three or more entries the top add icon is hidden, and it is shown again
					// below that; the ivAdd button is not affected.
					if (jsonArray.size() >= 3) {
						ivTopAdd.setVisibility(View.GONE);
					} else {
						ivTopAdd.setVisibility(View.VISIBLE);
					}
					listData.clear();
				}

				// An empty "phone" array gives an empty list here, so the adapter shows no rows
				// after deleting the last entry.
				listData = JSON.parseArray(jsonArray.toJSONString(), RemoteInfoEntity.class);
				// The first successful query creates and attaches the adapter; later ones only
				// swap in the new list and notify.
				if (null == adapter) {
					adapter = new CommonAdapter<RemoteInfoEntity>(context, listData,
							R.layout.item_remote_setting_listview) {
						@Override
						public void convert(ViewHolder helper, RemoteInfoEntity item, int position) {
							PercentLinearLayout layout = (PercentLinearLayout) helper
									.getView(R.id.layout_romote_setting);
							LinearLayout.LayoutParams mParam = (LinearLayout.LayoutParams) layout.getLayoutParams();
							// Each row is one fifth of the screen height, for example 384 px on a
							// 1920 px tall screen.
							mParam.height = (ScreenUtils.getScreenHeight(context) * 1 / 5);
							layout.setLayoutParams(mParam);

							TextView tvNumber = (TextView) helper.getView(R.id.tv_remote_number);
							TextView tvUsername = (TextView) helper.getView(R.id.tv_remote_username);
							TextView tvReceive = (TextView) helper.getView(R.id.tv_remote_recevie);
							tvNumber.setText(item.getPhone_number());
							tvUsername.setText(item.getName());
							// Only is_enable == 1 shows the "open" text; any other value shows the
							// closed text.
							tvReceive.setText(item.getIs_enable() == 1 ? getString(R.string.open_state) : getString(R.string.colse_state));

						}
					};
					listView.setAdapter(adapter);
				} else {
					adapter.setmDatas(listData);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(String errormsg, Object o) {

			}
		});
	}

	private void modifyRemoteSet(String oldPhone, String phone, String name, int isEnable) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("msg_type", "sms_alarm_manager");
		params.put("command", "modify");
		params.put("from_role", "phone");
		params.put("from_account", XHCApplication.FROM_ACCOUNT);
		params.put("old_phone_number", oldPhone);
		params.put("phone_number", phone);
		params.put("name", name);
		params.put("is_enable", isEnable);
		controlUtils = new DeviceControlUtils(context);
		controlUtils.sendDataToServer(params, new RecvierCallBack() {
			@Override
			public void onSuccess(Object o) {
				onLoad();
				// The form is closed only on success, so after a failure the user can edit the
				// entry and confirm again.
				if (null != myPopWindow && myPopWindow.isShowing()) {
					myPopWindow.dismiss();
				}
				// Queries again instead of changing listData locally, so the list matches the
				// server and the three-entry add limit is re-evaluated.
				queryRemoteInfo();
				ToastUtil.show(context, R.string.tip_operate_succeed);
			}

			@Override
			public void onFailure(String errormsg, Object o) {
				ToastUtil.show(context, R.string.tip_operate_failure);
			}
		});
	}

	private void addRemoteSet(String phone, String name, int isEnable) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msg_type", "sms_alarm_manager");
		params.put("command", "add");
		params.put("from_role", "phone");
		params.put("from_account", XHCApplication.FROM_ACCOUNT);
		params.put("phone_number", phone);
		params.put("name", name);
		params.put("is_enable", isEnable);
		controlUtils = new DeviceControlUtils(context);
		controlUtils.sendDataToServer(params, new RecvierCallBack() {
			@Override
			public void onSuccess(Object o) {
				onLoad();
				if (null != myPopWindow && myPopWindow.isShowing()) {
					myPopWindow.dismiss();
				}
				queryRemoteInfo();

				ToastUtil.show(context, R.string.tip_operate_succeed);
			}

			@Override
			public void onFailure(String errormsg, Object o) {
				ToastUtil.show(context, R.string.tip_operate_failure);
			}
		});
	}

	private void deleteRemoteSet(String phone) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msg_type", "sms_alarm_manager");
		params.put("command", "delete");
		params.put("from_role", "phone");
		params.put("from_account", XHCApplication.FROM_ACCOUNT);
		params.put("phone_number", phone);
		controlUtils = new DeviceControlUtils(context);
		controlUtils.sendDataToServer(params, new RecvierCallBack() {
			@Override
			public void onSuccess(Object o) {
				onLoad();
				queryRemoteInfo();
				ToastUtil.show(context, R.string.tip_operate_succeed);
			}

			@Override
			public void onFailure(String errormsg, Object o) {
			}
		});
	}

	/**
	 * Ends the pull-refresh state and records now as the refresh time, both in preferences and on
	 * the list header; it runs after every successful request and from the delayed handler
	 * message.
	 */
	private void onLoad() {
		listView.resetHeaderHeight();
		listView.stopRefresh();
		listView.stopLoadMore();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		String formatString = simpleDateFormat.format(date);
		SharedPreferences.Editor editor = refreshTime.edit();
		editor.putString("remote_refresh_time", formatString);
		editor.commit();
		listView.setRefreshTime(formatString);
	}

	@Override
	public void onRefresh() {
		String loadTime = "";
		// On the very first refresh no time is stored yet, so the current time is shown instead.
		if (TextUtils.isEmpty(refreshTime.getString("remote_refresh_time", ""))) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date();
			loadTime = simpleDateFormat.format(date);
		} else {
			loadTime = refreshTime.getString("remote_refresh_time", "");
		}
		listView.setRefreshTime(loadTime);
		handler.sendEmptyMessageDelayed(RCVDATA, 1000);
		queryRemoteInfo();
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Builds two 90 dp swipe actions: a grey "update" item and a red "delete" item, each with an
	 * 18-size white title.
	 */
	private SwipeMenuCreator creator = new SwipeMenuCreator() {
		@Override
		public void create(SwipeMenu menu) {
			SwipeMenuItem updateItem = new SwipeMenuItem(context);
			updateItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
			updateItem.setWidth(dp2px(90));
			updateItem.setTitle(getString(R.string.update));
			updateItem.setTitleSize(18);
			updateItem.setTitleColor(Color.WHITE);
			menu.addMenuItem(updateItem);

			SwipeMenuItem deleteItem = new SwipeMenuItem(XHCApplication.getContext());
			deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
			deleteItem.setWidth(dp2px(90));
			deleteItem.setTitle(getString(R.string.delete));
			deleteItem.setTitleSize(18);
			deleteItem.setTitleColor(Color.WHITE);
			menu.addMenuItem(deleteItem);
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only RCVDATA is handled: it ends the refresh state and redraws the current rows.
			if (msg.what == RCVDATA) {
				onLoad();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Converts density-independent pixels to pixels for this display, for example 90 dp at density
	 * 3.0 gives 270 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public boolean checkPhone(String phone) {
		// Requires exactly 11 digits: a three-digit prefix from the listed set followed by eight
		// digits. "13812345678" matches, while "12012345678", a 10-digit number and an empty
		// string do not.
		Pattern p = Pattern.compile("^(13[0-9]|147|15[0-9]|153|15[6-9]|170|166|17[78]|180|18[123]|18[5-9])\\d{8}$");
		Matcher m = p.matcher(phone);
		return m.matches();
	}

	@Override
	public void onClick(View view) {
		// Both the top add icon and ivAdd open the same add form, with mode 0 and "receive"
		// checked.
		switch (view.getId()) {
		case R.id.lv_left_tab:
			finish();
			break;
		case R.id.iv_top_add:
			initPopwindow(context.getResources().getString(R.string.add_remote_phone), "", "", 1, 0);
			break;

		default:
			break;
		}
	}
}
