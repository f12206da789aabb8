package com.syrora.jiatianxia.fragment.infrared;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.dialog.MyPopupwindow;
import com.syrora.jiatianxia.entity.IRPlugEntity;
import com.syrora.jiatianxia.entity.IRSearchEntity;
import com.syrora.jiatianxia.fragment.BaseFragment;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceControlUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView;
import com.syrora.support.PercentLinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import xhc.smarthome.opensdk.communication.XhcSendData;
import xhc.smarthome.opensdk.interfaces.IConnectServerListener;
import xhc.smarthome.opensdk.service.SocketServer;

/**
 * 添加红外模块界面
 */
public class IRAddDevFragment extends BaseFragment implements View.OnClickListener, SwipeMenuListView.IXListViewListener, AdapterView.OnItemClickListener {

	@ViewInject(id = R.id.tv_title)
	TextView textViewTitle;
	
	@ViewInject(id = R.id.ir_unadd_listview)
	SwipeMenuListView listView;

	private CommonAdapter<IRPlugEntity> irAdapter;
	private List<IRPlugEntity> irPlugsList = new ArrayList<IRPlugEntity>();
	
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View lv_return;
	private SharedPreferences refreshTime;
	@ViewInject(click = "onClick", id = R.id.layout_root)
	PercentLinearLayout layout_root;

	private SdkConnectBroadcast sdkConnectBroadcast;

	/**
	 * Views are injected before initViews() touches them. The receiver is created here but
	 * registered in onStart(), and a search starts at once.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("fbw", this.getClass().getSimpleName());
		View view = inflater.inflate(R.layout.fragment_dev_add_infrared, container, false);
		context.initInjectedView(this, view);
		refreshTime = context.getSharedPreferences("refreshtime", Context.MODE_PRIVATE);
		initViews();
		sdkConnectBroadcast = new SdkConnectBroadcast();
		onRefresh();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Points SocketServer's connect-result listener at this fragment, so login results reach
		// mHandler.
		SocketServer.setIConnectServerResult(iConnectServerListener);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(GlobalConstant.SDK_CONNECT_STATE_ON);// 连接成功
		intentFilter.addAction(GlobalConstant.SDK_CONNECT_STATE_OFF);// 断开成功
		context.registerReceiver(sdkConnectBroadcast, intentFilter);
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the registration in onStart().
		if(sdkConnectBroadcast != null){
			context.unregisterReceiver(sdkConnectBroadcast);
		}
		context.stopProgressDialog();
	}

	@Override
	protected void lazyLoad() {

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_root:
			 InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);   
			  inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),0);  
			break;
		default:
			break;
		}
	}

	protected void initViews() {
		textViewTitle.setText(getString(R.string.add_infrared_dev));
		setListView();
	}
	
	private void setListView(){
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		irAdapter = new CommonAdapter<IRPlugEntity>(context, irPlugsList, R.layout.item_unadd_ir) {

			@Override
			public void convert(ViewHolder holder, IRPlugEntity irPlugEntity, int position) {
				TextView tv_unadd_ir_name = holder.getView(R.id.tv_unadd_ir_name);
				TextView tv_unadd_ir_mac = holder.getView(R.id.tv_unadd_ir_mac);
				if (irPlugEntity != null) {
					tv_unadd_ir_name.setText(""+irPlugEntity.getName());
					tv_unadd_ir_mac.setText(""+irPlugEntity.getMac());
				}
			}
			
		};
		listView.setAdapter(irAdapter);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops any pending disconnect or reconnect from a config, so none fires after the view is
		// gone.
		mHandler.removeCallbacks(runnable_connect);
		mHandler.removeCallbacks(runnable_disconnect);
	}
	
	private boolean isConfig;
	private IRSearchEntity irSearchEntity;
	private int mPosition;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LogUtil.v("chb11=>", "==position=>"+position);
		// Row 0 is skipped and later rows shift down by one to index irPlugsList; tapping row 3
		// configures irPlugsList.get(2).
		if( position == 0){
			return;
		}
		mPosition = position -1;
		// The SSID is prefilled from the last search reply; irSearchEntity is only set when
		// onRefresh() succeeds.
		mMyPopupwindow.showInputWifiPw(context,
				XHCApplication.getContext().getString(R.string.str_setwifi),
				irSearchEntity.getWifissid(),
				XHCApplication.getContext().getString(R.string.str_setwifipasswor),
				listView, new DialogPopupCallBack() {

					@Override
					public void onClick(PopupWindow popUpWindow, Object data) {
						// 获取Wifi密码
						String str = null;
						if (data != null)
							str = data.toString();
						// Stays null when the popup returns no data.
						String password = str;
						// 转json格式
						IRPlugEntity irPlugEntity = irPlugsList.get(mPosition);
						com.alibaba.fastjson.JSONObject irPlugsJson = new com.alibaba.fastjson.JSONObject();
						// The plug is serialized with fastjson and reparsed as an org.json object,
						// so it is sent as a nested object rather than a string.
						String irplugs = JSON.toJSONString(irPlugEntity);
						try {
							JSONObject plugs = new JSONObject(irplugs);
							Map<String, Object> headMap = new HashMap<String, Object>();
							headMap.put("msg_type", "ir_manager");
							headMap.put("command", "config");
							headMap.put("from_role", "phone");
							headMap.put("from_account", XHCApplication.FROM_ACCOUNT);
							headMap.put("msg_type", "ir_manager");
							headMap.put("brand", "tiqiaa");
							headMap.put("plug", plugs);
							headMap.put("wifissid", irSearchEntity.getWifissid());
							headMap.put("password", password);
							XhcSendData.sendMessage(headMap);
							// Tells mHandler that the next successful login follows a config and
							// should trigger a query.
							isConfig = true;
							mMyPopupwindow.popupWindowDismiss();
							
							context.showProgressDialog(XHCApplication.getStringResources(R.string.str_wariting));
							// The socket is dropped after 10 s and reconnected after 30 s. That
							// login's success then posts message 1, which runs the config query.
							mHandler.postDelayed(runnable_disconnect, 10000);
							mHandler.postDelayed(runnable_connect, 30000);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
	}
	
	@Override
	public void onRefresh() {
		if(irPlugsList != null){
			irPlugsList.clear();
		}
		if(irAdapter != null){
			irAdapter.setmDatas(irPlugsList);
			irAdapter.notifyDataSetChanged();
		}
		// A new search cancels the disconnect and reconnect still pending from an earlier config.
		mHandler.removeCallbacks(runnable_connect);
		mHandler.removeCallbacks(runnable_disconnect);
		Map<String, Object> headMap = new HashMap<String, Object>();
		headMap.put("msg_type", "ir_manager");
        headMap.put("command", "search");
        headMap.put("from_role", "phone");
        headMap.put("from_account", XHCApplication.FROM_ACCOUNT);
		headMap.put("brand", "tiqiaa");
        
        DeviceControlUtils deviceControlUtils = new DeviceControlUtils(context);
        
		// When this 3000 ms dialog times out, RCVDATA is posted, so onLoad() still ends the
		// pull-refresh.
		context.showProgressDialog(context.getString(R.string.str_logining3), 3000, false, new DialogPopupCallBack() {  
			@Override  
			public void onClick(PopupWindow popUpWindow, Object data) {  
				mHandler.sendEmptyMessage(RCVDATA);
				
			}  
		});  
		
		deviceControlUtils.sendDataToServer(headMap,new RecvierCallBack() {
			@Override
			public void onSuccess(Object data) {
				LogUtil.v("chb119=>", "=刷新data=>"+data);
				try {
					context.stopProgressDialog();
					// optString("wifissid") yields an empty string when the key is missing, so the
					// list update below still runs.
					JSONObject jsonObject = new JSONObject(data.toString());
					com.alibaba.fastjson.JSONObject jsonString = JSON.parseObject(data.toString());
					irSearchEntity = new IRSearchEntity();
					irSearchEntity = JSON.parseObject(jsonString.toJSONString(), IRSearchEntity.class);
					jsonObject.optString("wifissid").replace("\"", "");
					if(irPlugsList != null){
						irPlugsList.clear();
					}
					// Replaces the list object itself, so the adapter must be handed the new list.
					irPlugsList =  JSON.parseObject(jsonString.toJSONString(), IRSearchEntity.class).getPlugs();
					
					if(irAdapter != null){
						irAdapter.setmDatas(irPlugsList);
						irAdapter.notifyDataSetChanged();
					}else{
						// Only reached if setListView() has not built the adapter.
						irAdapter = new CommonAdapter<IRPlugEntity>(context,
								irPlugsList, R.layout.item_unadd_ir) {

							@Override
							public void convert(ViewHolder viewHolder,
									IRPlugEntity item, int position) {
								TextView tv_unadd_ir_name = viewHolder.getView(R.id.tv_unadd_ir_name);
								TextView tv_unadd_ir_mac = viewHolder.getView(R.id.tv_unadd_ir_mac);
								if (item != null) {
									tv_unadd_ir_name.setText(""+item.getName());
									tv_unadd_ir_mac.setText(""+item.getMac());
								}
							}
							
						};
						listView.setAdapter(irAdapter);
					}
					// RCVDATA makes mHandler run onLoad(), which ends the pull-refresh.
					mHandler.sendEmptyMessage(RCVDATA);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(String msg, Object data) {
				LogUtil.v("chb119=>", "=刷新errormsg=>"+msg);
				context.stopProgressDialog();
				mHandler.sendEmptyMessage(RCVDATA);
			}
		}, false);
	}

	@Override
	public void onLoadMore() {
		
	}
	
	
	/**
	 * Stops the refresh header and saves the refresh time as yyyy-MM-dd HH:mm:ss in the
	 * "refreshtime" preferences.
	 */
	private void onLoad() {
		listView.resetHeaderHeight();
		listView.stopRefresh();
		listView.stopLoadMore();
		Date dateTime = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String str = sdf.format(dateTime);
		Editor editor1 = refreshTime.edit();
		editor1.putString("msg_offline1_refresh_time", str);
		editor1.commit();
		listView.setRefreshTime(str);
	}
	
	/**
	 * Message code for "refresh finished"; it must differ from 1, which mHandler uses for a
	 * successful login.
	 */
	private int RCVDATA = 0x1020;
	private MyPopupwindow mMyPopupwindow = new MyPopupwindow();
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	IConnectServerListener iConnectServerListener = new IConnectServerListener() {

		@Override
		public void IDataBackConnectServerResult(final JSONObject jsonObject) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					context.stopProgressDialog();
					if (jsonObject != null) {
						try {
							LogUtil.v("chb119=>", "=jsonObject=>"+jsonObject);
							// Only a success whose msg_type is login_server posts message 1; any
							// other result shows a toast.
							if (jsonObject.getString("result").equalsIgnoreCase("success")) {
								if (jsonObject.getString("msg_type").equalsIgnoreCase("login_server")) {//用户登陆成功
									mHandler.sendEmptyMessage(1);
								}
							} else {
								ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast104));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	};

	private Runnable runnable_disconnect = new Runnable() {
		@Override
		public void run() {
			SocketServer.disConnectServer();
			context.stopProgressDialog();
			context.showProgressDialog(XHCApplication.getContext().getString(R.string.str_connecting3));
		}
	};

	private Runnable runnable_connect = new Runnable() {
		@Override
		public void run() {
			SocketServer.setIConnectServerResult(iConnectServerListener);
			SocketServer.autoConnectMainControl();
			context.stopProgressDialog();
			context.showProgressDialog(XHCApplication.getContext().getString(R.string.str_getdataing));
		}
	};

	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every message, so both paths end the refresh header.
			onLoad();
			 if(msg.what == 1){
				// Without this flag, every reconnect login would send a query.
				if (isConfig) {
					Map<String, Object> headMap = new HashMap<String, Object>();
					headMap.put("msg_type", "ir_manager");
					headMap.put("command", "query");
					headMap.put("from_role", "phone");
					headMap.put("from_account", XHCApplication.FROM_ACCOUNT);
					headMap.put("msg_type", "ir_manager");
					headMap.put("brand", "tiqiaa");
					
					context.showProgressDialog(context.getString(R.string.str_logining3), 10000, false, new DialogPopupCallBack() {  
						@Override  
						public void onClick(PopupWindow popUpWindow, Object data) {  
                        
						}  
					});  
					
					DeviceControlUtils deviceControlUtils = new DeviceControlUtils(context);
					deviceControlUtils.sendDataToServer(headMap, new RecvierCallBack() {
						@Override
						public void onSuccess(Object data) {
							context.stopProgressDialog();
							LogUtil.v("chb119=>", "=成功data=>"+data);
							if(data != null){
								try {
									JSONObject jsonObject = new JSONObject(data.toString());
									int isconfig = jsonObject.getInt("isconfig");
									// A reply of 0 removes the plug at mPosition from the list; 1
									// and -1 only show a toast.
									if(isconfig == 0){
										irPlugsList.remove(mPosition);
										irAdapter.setmDatas(irPlugsList);
										irAdapter.notifyDataSetChanged();
										ToastUtil.show(XHCApplication.getContext(), XHCApplication.getContext().getString(R.string.str_toast105));
									}else if(isconfig == 1){
										ToastUtil.show(XHCApplication.getContext(), XHCApplication.getContext().getString(R.string.str_toast106));
									}else if(isconfig == -1){
										ToastUtil.show(XHCApplication.getContext(), XHCApplication.getContext().getString(R.string.str_toast107));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						
						@Override
						public void onFailure(String msg, Object data) {
							LogUtil.v("chb119=>", "=失败errormsg=>"+msg);
							LogUtil.v("chb119=>", "=失败data=>"+data);
							context.stopProgressDialog();
							ToastUtil.show(XHCApplication.getContext(), XHCApplication.getContext().getString(R.string.str_toast108));
						}
					},false,XHCApplication.getContext().getString(R.string.str_toast109),10000);
					// Cleared right after sending, before any reply, so each config triggers only
					// one query.
					isConfig = false;
				}
			}else if(msg.what==RCVDATA){
				if (irAdapter!=null) {
					irAdapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	private class SdkConnectBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// After a reconnect, the result listener is pointed back at this fragment.
			if (action.equals(GlobalConstant.SDK_CONNECT_STATE_ON)) {
				SocketServer.setIConnectServerResult(iConnectServerListener);
			}
			if (action.equals(GlobalConstant.SDK_CONNECT_STATE_OFF)) {
			}
		}
	}
}
