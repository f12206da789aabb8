/*
 * Shows the infrared devices already added as a swipe list with pull-to-refresh, where each row
 * can be renamed, deleted or opened. A refresh builds an ir_config_manager query map and sends it
 * through DeviceControlUtils. The success callback parses the "devices" JSON field into irDevList
 * and hands that list to the adapter. Rename and delete send the same kind of map with a modify or
 * delete command, and change irDevList only after the server reports success. A Handler message
 * with what equal to RCVDATA ends the refresh animation and saves the refresh time; tapping a row
 * shows IRRemoteManageFragment on the back stack.
 */
package com.syrora.jiatianxia.fragment.infrared;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.dialog.MyPopupwindow;
import com.syrora.jiatianxia.entity.IRDeviceEntity;
import com.syrora.jiatianxia.fragment.BaseFragment;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceControlUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenu;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuCreator;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuItem;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 显示已添加的红外设备
 */
public class IRShowDevFragment extends BaseFragment implements SwipeMenuListView.IXListViewListener {

	/**
	 * Filled by BaseActivity.initInjectedView in onCreateView, and stays null until then, so
	 * initView must run after injection.
	 */
	@ViewInject(id = R.id.lv_ir_dev_show)
	SwipeMenuListView listView;

	/**
	 * Kept across view recreation, so the layout is inflated only the first time and later calls
	 * reuse the same tree.
	 */
	private View rootView;

	private CommonAdapter<IRDeviceEntity> adapter;
	/**
	 * Backing list for the adapter. initData points this field at a newly parsed list, so
	 * callbacks read it through the field, and setmDatas keeps the adapter on the current list.
	 */
	private List<IRDeviceEntity> irDevList = new ArrayList<IRDeviceEntity>();
	/**
	 * One popup helper is shared by rename and delete, and each success callback closes it with
	 * popupWindowDismiss.
	 */
	private MyPopupwindow mMyPopupwindow = new MyPopupwindow();

	DeviceControlUtils controlUtils;

	/**
	 * The "refreshtime" preferences file keeps the last refresh timestamp under the key
	 * ir_show_refresh_time.
	 */
	private SharedPreferences refreshTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_dev_ir_show, container, false);
		}
		// Injection must happen before initView, which uses listView, and controlUtils must exist
		// before onRefresh sends the first query.
		BaseActivity.initInjectedView(this, rootView);
		refreshTime = context.getSharedPreferences("refreshtime",Activity.MODE_PRIVATE);
		controlUtils = new DeviceControlUtils(context);

		initView();
		onRefresh();
		return rootView;
	}

	private void initView() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "修改" item
				SwipeMenuItem itemModifyName = new SwipeMenuItem(
						XHCApplication.getContext());
				// Grey background for rename and red for delete; the order in which items are
				// added gives the index values 0 and 1 that onMenuItemClick switches on.
				itemModifyName.setBackground(new ColorDrawable(Color.rgb(0xC9,
						0xC9, 0xCE)));
				// Converts 90 dp to pixels, so a display density of 2.0 gives 180 px.
				itemModifyName.setWidth(dp2px(90));
				itemModifyName.setTitle(getString(R.string.update));
				itemModifyName.setTitleSize(18);
				itemModifyName.setTitleColor(Color.WHITE);
				menu.addMenuItem(itemModifyName);

				// create "删除" item
				SwipeMenuItem itemDelete = new SwipeMenuItem(
						XHCApplication.getContext());
				itemDelete.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				itemDelete.setWidth(dp2px(90));
				itemDelete.setTitle(getString(R.string.delete));
				itemDelete.setTitleSize(18);
				itemDelete.setTitleColor(Color.WHITE);
				menu.addMenuItem(itemDelete);
			}
		};

		// Only pull-down refresh is turned on; load-more is off, which is why onLoadMore is empty.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);

		listView.setMenuCreator(creator);

		adapter = new CommonAdapter<IRDeviceEntity>(context, irDevList,
				R.layout.item_show_ir_dev) {

			@Override
			public void convert(ViewHolder holder, IRDeviceEntity irDev,int position) {
				TextView tv_device_name = (TextView) holder.getView(R.id.tv_unadd_ir_name);
				TextView tv_device_macid = (TextView) holder.getView(R.id.tv_unadd_ir_mac);

				// Appending "" shows a null name or token as the text "null" instead of throwing.
				if (irDev != null) {
					tv_device_name.setText(irDev.getDevice_name() + "");
					tv_device_macid.setText(irDev.getPlug_token() + "");
				}

			}
		};
		listView.setAdapter(adapter);

		// step 2. listener item click event
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:// 重命名
					mMyPopupwindow.showModifyNameDialog(context, XHCApplication
							.getContext().getString(R.string.str_updatename),
							"", listView, new DialogPopupCallBack(){

								@SuppressWarnings("unchecked")
								@Override
								public void onClick(PopupWindow pop,Object obj) {
									// obj holds the text entered in the rename dialog, and
									// toString needs it to be non-null.
									final String name = obj.toString();// 新名称
									
									HashMap<String, Object> cmdParamsMap = new HashMap<String, Object>();
									cmdParamsMap.put("msg_type", "ir_config_manager");
									cmdParamsMap.put("command", "modify");
									cmdParamsMap.put("from_role", "phone");
									cmdParamsMap.put("from_account", XHCApplication.FROM_ACCOUNT);
									cmdParamsMap.put("brand", "tiqiaa");
									// The server identifies the device by the plug_token of the
									// entity at the swiped position.
									cmdParamsMap.put("plug_token", irDevList.get(position).getPlug_token());
									cmdParamsMap.put("plug_newname",name);
									
									// The progress dialog opened here is closed in both the
									// success and the failure callback.
									context.showProgressDialog(context.getString(R.string.str_logining3), 3000, false);
									controlUtils.sendDataToServer(cmdParamsMap, new RecvierCallBack(){

										@Override
										public void onSuccess(Object result) {
											context.stopProgressDialog();
											ToastUtil.show(context, R.string.tip_operate_succeed);
											
											// The local name changes only after the server
											// succeeds, so a failed rename leaves the displayed
											// name as it was.
											irDevList.get(position).setDevice_name(name);
											adapter.setmDatas(irDevList);
											adapter.notifyDataSetChanged();
											
											mMyPopupwindow.popupWindowDismiss();
										}

										@Override
										public void onFailure(String code,Object result) {
											context.stopProgressDialog();
											ToastUtil.show(context, R.string.tip_operate_failure);
										}
									}, false);
								}});
					
					break;
				case 1:// 删除
					mMyPopupwindow.showDefineDialog(context,XHCApplication.getContext().getString(R.string.str_deletetoast),XHCApplication.getContext().getString(R.string.str_sure4), listView, new DialogPopupCallBack(){
						@Override
						public void onClick(PopupWindow pop,Object obj) {
							HashMap<String, Object> cmdParamsMap = new HashMap<String, Object>();
							cmdParamsMap.put("msg_type", "ir_config_manager");
							cmdParamsMap.put("command", "delete");
							cmdParamsMap.put("from_role", "phone");
							cmdParamsMap.put("from_account", XHCApplication.FROM_ACCOUNT);
							cmdParamsMap.put("brand", "tiqiaa");
							cmdParamsMap.put("plug_token", irDevList.get(position).getPlug_token());
							
							context.showProgressDialog(context.getString(R.string.str_logining3), 3000, false);
							controlUtils.sendDataToServer(cmdParamsMap, new RecvierCallBack(){

								@Override
								public void onSuccess(Object result) {
									context.stopProgressDialog();
									ToastUtil.show(context, R.string.tip_operate_succeed);
									
									// remove(int) deletes by index and shifts later rows down, so
									// index 4 becomes 3.
									irDevList.remove(position);
									adapter.setmDatas(irDevList);
									adapter.notifyDataSetChanged();
									mMyPopupwindow.popupWindowDismiss();
								}

								@Override
								public void onFailure(String code,Object result) {
									context.stopProgressDialog();
									ToastUtil.show(context, R.string.tip_operate_failure);
								}
							}, false);
						}
						
					});
					break;
				}
				return false;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// listener is set in onAttach from the host activity and lets it hide its own
				// views before this fragment steps aside.
				listener.onHide(true);
				
				IRRemoteManageFragment fragment = new IRRemoteManageFragment();
				FragmentTransaction transaction = context.getSupportFragmentManager().beginTransaction();
				// Hiding this fragment instead of replacing it keeps its list alive, and the back
				// stack entry shows it again when the user goes back.
				transaction.hide(IRShowDevFragment.this);
				transaction.add(R.id.layout_ir_add, fragment);
				Bundle bundle = new Bundle();
				// position 0 is the list header
				if (position > 0) {
					// Tapping row 3 passes irDevList index 2, while a tap on the header passes an
					// empty bundle.
					bundle.putSerializable("ir_dev_info", (Serializable) irDevList.get(position - 1));
				}
				fragment.setArguments(bundle);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		});

	}

	@Override
	public void onRefresh() {
		initData();
	}

	/**
	 * Data arrival and the fallback timer both end the pull-refresh through this handler, which
	 * runs on the looper of the thread that constructs the fragment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// RCVDATA is declared below, but field initializers run during construction, so it
			// already holds its value when messages arrive.
			if (msg.what == RCVDATA) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				onLoad();
			} else if (msg.what == -1) {
				onLoad();
			}
		}
	};

	/**
	 * Message code that marks a refresh as finished, whether data arrived or the timer ran out.
	 */
	private int RCVDATA=0x1020;
	/**
	 * 功能:加载数据
	 */
	@SuppressWarnings("unchecked")
	private void initData() {
		// The query carries no plug_token, so it asks for every device of the account.
		HashMap<String, Object> cmdParamsMap = new HashMap<String, Object>();
		cmdParamsMap.put("msg_type", "ir_config_manager");
		cmdParamsMap.put("command", "query");
		cmdParamsMap.put("from_role", "phone");
		cmdParamsMap.put("from_account", XHCApplication.FROM_ACCOUNT);
		cmdParamsMap.put("brand", "tiqiaa");
		
		context.showProgressDialog(context.getString(R.string.str_logining3), 3000, false);
		controlUtils.sendDataToServer(cmdParamsMap, new RecvierCallBack(){

			@Override
			public void onSuccess(Object openSuccessobj) {
				try {
					context.stopProgressDialog();
					// A result without a "devices" key makes getString throw JSONException. The
					// exception is only logged, so the list stays unchanged while the progress
					// dialog has already been closed.
					JSONObject jsonObjet = new JSONObject(openSuccessobj.toString());
					String devices = jsonObjet.getString("devices");
					// An empty devices string only ends the refresh and keeps the rows already
					// shown.
					if(StringUtil.isEmpty(devices)){
						handler.sendEmptyMessage(RCVDATA);
						return;
					}
					
					// The data is parsed twice: first into a fastjson JSONArray, then written back
					// to a string and parsed into typed IRDeviceEntity objects.
					JSONArray device = JSON.parseArray(devices);

					if (irDevList != null) {
						// The old list object is emptied before the field is pointed at the new
						// one.
						irDevList.clear();
					}
					irDevList = JSON.parseArray(device.toJSONString(), IRDeviceEntity.class);
					// initView normally creates the adapter first, and this else branch builds the
					// same row binding if it does not exist.
					if (adapter != null) {
						adapter.setmDatas(irDevList);
						adapter.notifyDataSetChanged();
					}
					else {
						adapter = new CommonAdapter<IRDeviceEntity>(context, irDevList, R.layout.item_show_ir_dev) {


							@Override
							public void convert(ViewHolder holder, IRDeviceEntity irDev,int position) {
								TextView tv_device_name = (TextView) holder.getView(R.id.tv_unadd_ir_name);
								TextView tv_device_macid = (TextView) holder.getView(R.id.tv_unadd_ir_mac);

								if (irDev != null) {
									tv_device_name.setText(irDev.getDevice_name() + "");
									tv_device_macid.setText(irDev.getPlug_token() + "");
								}

							}
						};
						
						listView.setAdapter(adapter);
					}
					
					handler.sendEmptyMessage(RCVDATA);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String stateCode, Object openFailureobj) {
				context.stopProgressDialog();
			}
		}, false);

		String time ="";
		// The label shows the saved last refresh time, or the current time if none is saved.
		if(TextUtils.isEmpty(refreshTime.getString("ir_show_refresh_time", ""))){
			Date date =new Date();
			time=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
		}else{
			time=refreshTime.getString("ir_show_refresh_time","");
		}
		listView.setRefreshTime(time);
		// This delayed message stops the refresh header after one second even if the server never
		// answers.
		handler.sendEmptyMessageDelayed(RCVDATA, 1000);

	}

	/**
	 * Stops the header animations and saves the current time as the new last refresh time; commit
	 * writes it synchronously before the label is updated.
	 */
	private void onLoad() {
		listView.resetHeaderHeight();
		listView.stopRefresh();
		listView.stopLoadMore();
		Date date =new Date();
		String time=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
		SharedPreferences.Editor editor = refreshTime.edit();
		editor.putString("ir_show_refresh_time", time);
		editor.commit();
		listView.setRefreshTime(time);
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	protected void lazyLoad() {
	}

	private int dp2px(int dp) {
		// Uses the display metrics of the current resources, so it needs the fragment to be
		// attached.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
	/**
	 * The host activity must implement this interface, because onAttach casts to it and a host
	 * that does not implement it causes a ClassCastException.
	 */
	public interface onHideListener{
		void onHide(Boolean is_hide);
	}

	private onHideListener listener ;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity!=null){
			listener = (onHideListener) activity;
		}
	}
	
	@Override
	public void onDestroyView() {
		// Closes any progress dialog still open when the view is torn down, since server callbacks
		// may still be pending.
		context.stopProgressDialog();
		super.onDestroyView();
	}
}
