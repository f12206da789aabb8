/*
 * Lists devices found during a Wi-Fi setup run. On create it starts EasyLink with the SSID and
 * password from the launching intent, starts a handler-driven circular progress timer and listens
 * for SENSOR_DATA_INFO_UP broadcasts. An entity whose brand logo is "multi" and that comes with no
 * room name is added to airDevs once per device address. Any addition stops the timer and swaps
 * the progress panel for the list. If the timer reaches 80000 ms with nothing found, a dialog
 * appears whose positive button closes the screen. Tapping a row hands that entity to
 * IRAddDeviceActivity.
 */
package com.syrora.jiatianxia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.changeskin.SkinManager;
import com.syrora.ir.smartconnection.IRAddDeviceActivity;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.AirCutEntity;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.view.CircleProgressView;
import com.syrora.ui.CommomDialog;

import io.fogcloud.easylink.api.EasyLink;
import io.fogcloud.easylink.helper.EasyLinkCallBack;
import io.fogcloud.easylink.helper.EasyLinkParams;

import java.util.ArrayList;

/** 
 * @function: 安居侠设备列表
 */
public class AnjuxiaDeviceListActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Button back;
	private LayoutInflater mInflater;
	private AnjuXiaAdapter adapter;
	/**
	 * Devices found so far, unique by dev_addr. The receiver, the adapter and onItemClick all read
	 * this list, and all of them run on the main thread.
	 */
	private ArrayList<AirCutEntity> airDevs;
	private ListView socket_devices;
	private CircleProgressView progressView;
	private LinearLayout llprogress;
	/**
	 * Created in onCreate. It is used to start provisioning in getData and to stop it in
	 * onDestroy.
	 */
	private EasyLink elink;

	// 已等待的毫秒数，达到80000后停止搜索
	private int elapsedMillis;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_socket_devices_ui);
		airDevs = new ArrayList<AirCutEntity>();
		mInflater = LayoutInflater.from(this);
		// initUI has to run before the adapter is set, because it looks up socket_devices. It also
		// posts message 1, which starts the progress timer.
		initUI();
		SkinManager.getInstance().register(this);
		String bg = XHCApplication.bg;
		if (!StringUtil.isEmpty(bg))
			SkinManager.getInstance().changeSkin(bg);
		// The adapter reads airDevs directly, which is why the list is created above.
		adapter = new AnjuXiaAdapter();
		socket_devices.setAdapter(adapter);
		elink = new EasyLink(this);
		// Provisioning starts here with the credentials from the launching intent, and onDestroy
		// stops it.
		getData();
		registerBroadcast();
	}
	/**
	 * 注册广播
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalConstant.SENSOR_DATA_INFO_UP);
		// The same receiver instance is unregistered in onDestroy.
		registerReceiver(receiver, filter);
	}
	/**
	 * 广播管理
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			try {
				final String action = intent.getAction();
				// Once the timer has reached 80000 ms, late broadcasts are ignored, so the list no
				// longer grows after the no-device dialog can appear.
				if (elapsedMillis >= 80000) {
					return;
				}
				if (GlobalConstant.SENSOR_DATA_INFO_UP.equals(action)) {
					// The entity arrives as a Serializable inside a nested bundle. If the bundle
					// or the entity is missing, the exception is caught by the surrounding catch
					// and the broadcast is dropped.
					Bundle bundle = intent.getBundleExtra("aircut_info_updata");
					AirCutEntity airCutEntity = (AirCutEntity) bundle.getSerializable("aircut_updata");
					String roomName = intent.getStringExtra("roomName");
					// Broadcasts that carry a room name are skipped, so only entities without one
					// get listed.
					if (!TextUtils.isEmpty(roomName))
						return;
					if (airCutEntity.getBrand_logo().equals("multi")) {
						if (airDevs.size() != 0) {

							// The loop stops at the first matching address, and a new entity is
							// appended only when the last index passes without a match. Example:
							// with [A, B] and incoming C, index 0 is A and index 1 is the last
							// (B), so C is appended. The loop then reaches C itself, which
							// matches, and breaks. With incoming B, index 1 matches and nothing is
							// added.
							for (int i = 0; i < airDevs.size(); i++) {
								AirCutEntity entity = airDevs.get(i);
								//若已存在该地址，则跳出
								if (entity.getDev_addr().equals(
										airCutEntity.getDev_addr())) {
									break;
								}
								if(i==airDevs.size()-1 && !entity.getDev_addr().equals(
										airCutEntity.getDev_addr()))
								{
									airDevs.add(airCutEntity);
			                		// Removing the pending tick stops the timer, so elapsedMillis
			                		// never reaches 80000 and retry is not shown once a device is
			                		// found.
			                		handler.removeMessages(2);
			    					llprogress.setVisibility(View.GONE);
			    					socket_devices.setVisibility(View.VISIBLE);
								}
							}
						

							
							adapter.notifyDataSetChanged();
						} else {
							// If the list is empty, the first qualifying entity is appended
							// without an address check.
							airDevs.add(airCutEntity);
							adapter.notifyDataSetChanged();
		                		handler.removeMessages(2);
		    					llprogress.setVisibility(View.GONE);
		    					socket_devices.setVisibility(View.VISIBLE);
						}
						Log.e("anjuxia", "SENSOR_DATA_INFO_UP：airCutEntity"
								+ airDevs.size());
					}

				}
				
			} catch (Exception e) {
			}

		}
	};

	/**
	 * This is the progress timer. Message 1 resets it. Message 2 ticks every 1000 ms and adds 1000
	 * to elapsedMillis, so 80 ticks reach 80000. The progress fraction is elapsedMillis / 80000, so 20000
	 * gives 0.25.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Pending ticks are cleared first, so a repeated message 1 restarts the count from
				// zero instead of running two tick chains.
				removeMessages(2);
				elapsedMillis = 0;
				progressView.setProgress(0);
				sendEmptyMessageDelayed(2, 1000);
				break;

			case 2:
				// Each tick clears any queued tick before it schedules the next one, which keeps
				// at most one tick pending.
				removeMessages(2);
				// Exact equality works because elapsedMillis only moves in steps of 1000 from 0. At
				// 80000 the tick chain stops, and the reconnect dialog is shown only if nothing
				// was found.
				if (elapsedMillis == 80000) {
					if(airDevs.size() == 0)
					retry();
				} else {
					elapsedMillis = elapsedMillis + 1000;
					progressView
							.setProgress(elapsedMillis / (float) 80000);
					sendEmptyMessageDelayed(2, 1000);
				}
				break;
			}
		}
	};

	/**
	 * @function: 初始化化布局
	 */
	private void initUI() {

		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);

		socket_devices = (ListView) findViewById(R.id.socket_devices);
		socket_devices.setOnItemClickListener(this);
		progressView = (CircleProgressView) findViewById(R.id.progress);
		progressView.setProgress(0);
		
		llprogress = (LinearLayout) findViewById(R.id.llprogress);
		// The list stays INVISIBLE, so it is still laid out, behind the progress panel until the
		// first device arrives.
		llprogress.setVisibility(View.VISIBLE);
		socket_devices.setVisibility(View.INVISIBLE);
		handler.sendEmptyMessage(1);
	}

	/**
	 * @function: 获取数据
	 */
	private void getData() {
		Intent intent = getIntent();
		// getStringExtra returns null for a missing extra, and that null is passed on to EasyLink.
		String SSID = intent.getStringExtra("iir_wifi_na");
		String password = intent.getStringExtra("iir_wifi_pd");
		startAnjuxiaConnect(SSID, password);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SkinManager.getInstance().unregister(this);
		// The receiver is unregistered and every handler message is removed, so neither touches
		// views after the activity is destroyed.
		unregisterReceiver(receiver);
		handler.removeCallbacksAndMessages(null);
		try {
			// Any exception from stopping EasyLink is only printed, so teardown still completes.
			stopAnjuxiaConnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}

	}

	/**
	 * @function: 跳转添加设备界面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, IRAddDeviceActivity.class);
		// position indexes airDevs directly, the same way the adapter's getItem does.
		intent.putExtra("device", airDevs.get(position));
		startActivity(intent);
	}

	/**
	 * @function: 启动EasyLink配网
	 */
	private void startAnjuxiaConnect(String SSID, String password) {
		EasyLinkParams params = new EasyLinkParams();
		params.ssid = SSID;
		params.password = password;
		params.runSecond = 60*1000;
		params.sleeptime = 10;
		// Both callbacks only log. What the screen shows comes only from SENSOR_DATA_INFO_UP
		// broadcasts.
		elink.startEasyLink(params, new EasyLinkCallBack() {
			@Override
			public void onSuccess(int code, String message) {
				Log.e("anjuxia", "onSuccess code = " + code + ";message = "
						+ message);
			}

			@Override
			public void onFailure(int code, String message) {
				Log.e("anjuxia", "onFailure code = " + code + ";message = "
						+ message);
			}
		});
	}

	private void stopAnjuxiaConnect() {
		elink.stopEasyLink(new EasyLinkCallBack() {
			@Override
			public void onSuccess(int code, String message) {
			}

			@Override
			public void onFailure(int code, String message) {
			}
		});
	}
	
	public void retry() {
		// The positive button, labelled with the refresh string, calls onOk, which finishes this
		// activity. onCancel does nothing.
		CommomDialog normalDialog = new CommomDialog(this, R.style.Dialog,
				getString(R.string.reconnect_tip),
				new CommomDialog.OnDialogClickListener() {
					
					@Override
					public void onOk(Dialog dialog) {
						finish();
					}
					
					@Override
					public void onCancel(Dialog dialog) {

					}
				});
		normalDialog.setPositiveButton(getString(R.string.refresh));

		normalDialog.show();

	}	
	
	
	/**
	 * The adapter is backed directly by airDevs, so calling notifyDataSetChanged after each append
	 * is enough to refresh the rows.
	 */
	public class AnjuXiaAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return airDevs.size();
		}

		@Override
		public Object getItem(int position) {
			return airDevs.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Each row is inflated once and reused afterwards through the holder kept in the
			// view's tag.
			if(null == convertView)
			{
				convertView = mInflater.inflate(R.layout.listview_item_ui1, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.ir_socket_icon);
				holder.name = (TextView) convertView.findViewById(R.id.ir_socket_name);
				holder.desc = (TextView) convertView.findViewById(R.id.ir_socket_desc);
				convertView.setTag(holder);
			}else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// The description is always hidden. Each row shows the device address and a fixed
			// icon.
			holder.desc.setVisibility(View.GONE);
			AirCutEntity entity = (AirCutEntity) getItem(position);
			if(null != entity)
			{
				holder.name.setText(entity.getDev_addr());
				holder.icon.setImageResource(R.drawable.anjuxia_dev_list_icon);
			}
			return convertView;
		}
		class ViewHolder{
			ImageView icon;
			TextView name;
			TextView desc;
		}
	}

}
