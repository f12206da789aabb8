/*
 * Shows the infrared devices the server reports so the user can pick one, and opens
 * IRRemoteManageFragment in the add-device container for the chosen entry. Each query is built in
 * initData and sent through DeviceControlUtils, either on view creation or on a pull-down refresh.
 * A successful reply is parsed into IRDeviceEntity objects and handed to the shared adapter. Every
 * query also posts a delayed RCVDATA message, and the handler then ends the refresh animation
 * through onLoad. onLoad stamps the time into SharedPreferences, and initData reads that time back
 * for the refresh label.
 */
package com.syrora.jiatianxia.fragment.infrared;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.IRDeviceEntity;
import com.syrora.jiatianxia.fragment.BaseFragment;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceControlUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IRAddSelectDevFragment extends BaseFragment implements View.OnClickListener,SwipeMenuListView.IXListViewListener{
    @ViewInject(id = R.id.ir_dev_select_listview)
    SwipeMenuListView listView;

	@ViewInject(id = R.id.tv_add_tip)
	TextView tvTip;
	private DeviceControlUtils controlUtils;
	private SharedPreferences refreshTime;
	/**
	 * Backing list for the rows and for item clicks; a successful reply replaces the object, so
	 * the adapter is re-pointed with setmDatas.
	 */
	private List<IRDeviceEntity> irDevList=new ArrayList<>();

	private CommonAdapter<IRDeviceEntity> adapter;
	/**
	 * Message code that makes the handler redraw the rows and end the refresh.
	 */
	private int RCVDATA = 0x1020;
	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * builds the fragment. Both RCVDATA and -1 end the refresh through onLoad, but only RCVDATA
	 * redraws the rows.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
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
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		Log.d("fbw",this.getClass().getSimpleName());
		View view=inflater.inflate(R.layout.fragment_ir_select_dev,container, false);
		BaseActivity.initInjectedView(this, view);
		tvTip.setText(XHCApplication.getContext().getString(R.string.str_selectirdev));
		controlUtils = new DeviceControlUtils(context);
		// Private preferences file that holds the last refresh time under
		// "ir_select_dev_refresh_time".
		refreshTime = context.getSharedPreferences("refreshtime", Activity.MODE_PRIVATE);
		// Only pull-down refresh is enabled, which matches onLoadMore doing nothing.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Log.d("fbw","listView onItemClick");
				// The tapped position is shifted down by one before indexing irDevList, so
				// position 1 opens irDevList.get(0).
				int index = i - 1;
				IRRemoteManageFragment dev = new IRRemoteManageFragment();
				FragmentTransaction transaction = context.getSupportFragmentManager()
						.beginTransaction();
				// The transaction is not added to the back stack, so this list is replaced
				// outright.
				transaction.replace(R.id.layout_device_add, dev);
				Bundle bundle = new Bundle();
				bundle.putSerializable("ir_dev_info",(Serializable) irDevList.get(index));
				dev.setArguments(bundle);
				transaction.commit();
			}
		});
		// The adapter is built only once per instance, and each new list view gets it. onSuccess
		// also builds it if the reply arrives while it is still null.
		if(adapter==null) {
			adapter = new CommonAdapter<IRDeviceEntity>(context, irDevList, R.layout.item_show_ir_dev) {
				@Override
				public void convert(ViewHolder holder, IRDeviceEntity inforEntity, int i) {
					TextView dev_name = holder.getView(R.id.tv_unadd_ir_name);
					TextView dev_mac = holder.getView(R.id.tv_unadd_ir_mac);
					if (inforEntity != null) {
						dev_name.setText("" + inforEntity.getDevice_name());
						dev_mac.setText("" + inforEntity.getPlug_token());
					}
				}
			};
		}
		listView.setAdapter(adapter);
		initData();
		return view;
	}
	//刷新红外设备列表
	private void initData() {
		HashMap<String, Object> sendData = new HashMap<>();
		sendData.put("msg_type", "ir_config_manager");
		sendData.put("command", "query");
		sendData.put("from_role", "phone");
		sendData.put("from_account", XHCApplication.FROM_ACCOUNT);
		sendData.put("brand", "tiqiaa");
		// The progress dialog is stopped in both onSuccess and onFailure.
		context.showProgressDialog(context.getString(R.string.str_logining3), 3000, false);
		controlUtils.sendDataToServer(sendData, new RecvierCallBack() {

			@Override
			public void onSuccess(Object result) {
				// 关闭dialog
				try {
					context.stopProgressDialog();
					JSONObject object = new JSONObject(result.toString());
					// The reply must carry a "devices" field. If it is empty the method returns
					// and keeps the old rows, and only the delayed message below ends the refresh.
					String devices = object.getString("devices");
					if (StringUtil.isEmpty(devices)) {
						return;
					}
					//逐条解析
					JSONArray parseArray = JSON.parseArray(devices);
					if(irDevList!=null){
						// The old list is emptied before the field points at the freshly parsed
						// one.
						irDevList.clear();
					}
					// The array is written back to text and parsed again, this time typed as
					// IRDeviceEntity.
					irDevList = JSON.parseArray(parseArray.toJSONString(),IRDeviceEntity.class);
					if (adapter != null) {
						adapter.setmDatas(irDevList);
						adapter.notifyDataSetChanged();
					} else {
						adapter=new CommonAdapter<IRDeviceEntity>(context,irDevList, R.layout.item_show_ir_dev) {
							@Override
							public void convert(ViewHolder holder, IRDeviceEntity inforEntity, int i) {
								TextView dev_name=holder.getView(R.id.tv_unadd_ir_name);
								TextView dev_mac=holder.getView(R.id.tv_unadd_ir_mac);
								if (inforEntity!=null){
									dev_name.setText(""+ inforEntity.getDevice_name());
									dev_mac.setText(""+ inforEntity.getPlug_token());
								}
							}
						};
						listView.setAdapter(adapter);
					}
					// An immediate RCVDATA redraws the rows and ends the refresh as soon as data
					// arrives.
					handler.sendEmptyMessage(RCVDATA);
				} catch (JSONException e) {
					// A malformed reply is only printed; the dialog was already stopped at the top
					// of the try block.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String result, Object obj) {
				// 关闭dialog
				context.stopProgressDialog();
			}
		},false);
		String time;
		// The label shows the stored time of the last refresh, or the current time if none has
		// been stored yet.
		if(TextUtils.isEmpty(refreshTime.getString("ir_select_dev_refresh_time",""))){
			Date date = new Date();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			time = simpleDateFormat.format(date);
		}else{
			time = refreshTime.getString("ir_select_dev_refresh_time","");
		}
		listView.setRefreshTime(time);
		// Ends the refresh after 1000 ms even if no reply comes or the request fails. After a
		// success, onLoad therefore runs twice, and the later run overwrites the stored time.
		handler.sendEmptyMessageDelayed(RCVDATA, 1000);
	}



	@Override
	public void onRefresh() {
		initData(); // 刷新
	}

	@Override
	public void onLoadMore() {

	}
	/**
	 * Collapses the header, stops both indicators, and saves the current time with commit. The
	 * same time is written to the label, so the next initData shows it.
	 */
	private void onLoad() {
		listView.resetHeaderHeight();
		listView.stopRefresh();
		listView.stopLoadMore();
		
		Date date = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = simpleDateFormat.format(date);
		SharedPreferences.Editor edit = refreshTime.edit();
		edit.putString("ir_select_dev_refresh_time", time);
		edit.commit();
		listView.setRefreshTime(time);
	}
	/**
	 * Converts dp to pixels with the display density and truncates the result; at density 3.0, 10
	 * dp gives 30 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	protected void lazyLoad() {

	}
}
