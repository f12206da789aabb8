/*
 * Provisions an IR device onto Wi-Fi by smart connection and lists the devices that report back.
 * onCreate shows a progress dialog and starts a JniLoader broadcast of the Wi-Fi name and password
 * from the intent, which a background thread stops five seconds later. While the activity is
 * resumed, a SocketServer listener turns "ir_manager"/"search" responses that carry a "plugs"
 * array into IRDeviceEntity objects. It merges them on the main thread into the devices list that
 * the adapter draws. Tapping a row opens IRAddDeviceActivity, and a "success" result removes that
 * row.
 */
package com.syrora.ir.smartconnection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mediatek.demo.smartconnection.JniLoader;
import com.syrora.changeskin.SkinManager;
import com.syrora.ir.SyroraManager;
import com.syrora.ir.smartconnection.bean.IRDeviceEntity;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.tool.GetDataTool;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.ui.ProgressUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;
import xhc.smarthome.opensdk.service.SocketServer;

public class IRSocketDevicesActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Button back;
	private ListView socket_devices;
	private IRSocketDevicesAdapter adapter;
	private LayoutInflater mInflater;

	/**
	 * Backing list for the adapter, which reads it through getCount, getItem and getView. It is
	 * changed only on the main thread, by the posted merge and by onActivityResult.
	 */
	private ArrayList<IRDeviceEntity> devices = new ArrayList<IRDeviceEntity>();
	private Handler handler = new Handler();
	private String ir_style;
	private ProgressUtils dialog;
	private JniLoader loader;
	/**
	 * The row last tapped, kept until IRAddDeviceActivity returns so onActivityResult knows which
	 * entry to remove.
	 */
	private IRDeviceEntity device;
	/**
	 * Installed in onPause in place of the resume listener, so responses that arrive while the
	 * screen is in the background are dropped.
	 */
	private static final XhcGetDataBackListener NO_LISTENER = new XhcGetDataBackListener() {
		@Override
		public void IDataBackSuccess(String dataChannel, String xmppTag,
				String responseInfo) {
		}

		@Override
		public void IDataBackError(String arg0, String arg1) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_socket_devices_ui);
		mInflater = LayoutInflater.from(this);
		ir_style = SyroraManager.getInstance().getIr_style();
		initUI();
		SkinManager.getInstance().register(this);
		String bgPath = XHCApplication.bg;
		if (!StringUtil.isEmpty(bgPath)) {
			SkinManager.getInstance().changeSkin(bgPath);
		}
		adapter = new IRSocketDevicesAdapter();
		socket_devices.setAdapter(adapter);
		dialog = new ProgressUtils();
		// Stays up until the first response with "plugs" arrives or the activity is destroyed.
		dialog.showProgressDialog(this,
				XHCApplication.getStringResources(R.string.str_entering_the_network), false,
				10000);
		getData();
	}

	private void initUI() {
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		socket_devices = (ListView) findViewById(R.id.socket_devices);
		socket_devices.setOnItemClickListener(this);
	}

	private void getData() {
		Intent intent = getIntent();
		
		String wifiName = intent.getStringExtra("iir_wifi_na");
		String wifiPassword = intent.getStringExtra("iir_wifi_pd");
		// "ir_socket" maps to "6" and any other style to "7".
		String wifiType = SyroraManager.getInstance().getIr_style()
				.equals("ir_socket") ? "6" : "7";
		setWifiIir(wifiName, wifiPassword, wifiType);
	}

	private void setWifiIir(final String wifiName, final String wifiPassword,
			String wifiType) {
		
		loader = new JniLoader();
		// If the native library does not load, nothing is broadcast and no message is shown, so
		// only the dialog remains.
		if (JniLoader.LoadLib()) {
			loader.InitSmartConnection("", null, 0, 0, 1);
			loader.SetSendInterval(0f, 0f);
			// A non-zero ret only triggers the toast below; the stop thread is started either way.
			int ret = loader.StartSmartConnection(wifiName, wifiPassword, "1");
			// stop broadcasting the smart connection after five seconds
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Runs even when the sleep is interrupted, because the catch only logs.
					loader.StopSmartConnection();
				}
			});
			thread.start();
			if (ret != 0) {
				ToastUtil.show(IRSocketDevicesActivity.this , getString(R.string.start_failed));
				
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on each resume and replaced in onPause, so only the foreground instance
		// receives search results.
		SocketServer.setOnDataDataBackListener(new XhcGetDataBackListener() {
			@Override
			public void IDataBackSuccess(String dataChannel, String xmppTag,
					String responseInfo) {
				try {
					LogUtil.v("devlog=>", "==s2=>" + responseInfo);
					if (null == responseInfo) {
						return;
					}
					JSONObject info = new JSONObject(responseInfo);
					JSONObject jObject = new JSONObject(responseInfo);
					// Decides whether the response answers the ir_manager search; any other
					// response is ignored.
					boolean isCurrent = GetDataTool.judgeDataTag(jObject,
							"ir_manager", "search");
					if (isCurrent) {
						if (info.has("plugs")) {
							// Dismissed on the first matching response, even when "plugs" is an
							// empty array.
							dialog.dismissProgressDialog();
							JSONArray plugs = info.getJSONArray("plugs");
							int length = plugs.length();
							// Built on the callback's thread and handed to the main thread
							// complete, so the adapter never sees a half-filled batch.
							final ArrayList<IRDeviceEntity> found = new ArrayList<IRDeviceEntity>();
							for (int i = 0; i < length; i++) {
								// A missing or mistyped key throws JSONException, which is caught
								// below, so the whole batch is dropped, including entries parsed
								// before it.
								JSONObject obj = (JSONObject) plugs.get(i);
								IRDeviceEntity device = new IRDeviceEntity();
								device.setDevice_type(obj
										.getInt("device_type"));
								device.setDisplayname(obj
										.getString("displayname"));
								device.setServer_ip(obj
										.getString("server_ip"));
								device.setServer_port(obj
										.getInt("server_port"));
								device.setXmpp_username(obj
										.getString("xmpp_username"));
								device.setIr_version(obj
										.getString("ir_version"));
								found.add(device);
							}
							// The handler was created with the activity on the main thread, so the
							// list update and adapter refresh run there.
							handler.post(new Runnable() {
								@Override
								public void run() {
									// Merges by xmpp_username. With A and B listed and a response
									// of A and C, only C is added. A name repeated within one
									// response is added once, because the first copy is already in
									// devices when the second is checked.
									for (IRDeviceEntity f : found) {
										// true when the device is already listed
										boolean alreadyListed = false;
										for (IRDeviceEntity de : devices) {
											if (de.getXmpp_username().equals(
													f.getXmpp_username())) {
												alreadyListed = true;
												break;
											}
										}
										if (!alreadyListed) {
											devices.add(f);
										}
									}
									adapter.notifyDataSetChanged();
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void IDataBackError(String arg0, String arg1) {

			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		SocketServer.setOnDataDataBackListener(NO_LISTENER);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SkinManager.getInstance().unregister(this);
		dialog.dismissProgressDialog();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}

	public class IRSocketDevicesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they change when a row is removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_item_ui1,
						null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.ir_socket_icon);
				holder.name = (TextView) convertView
						.findViewById(R.id.ir_socket_name);
				holder.desc = (TextView) convertView
						.findViewById(R.id.ir_socket_desc);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A null entry leaves the recycled view's previous name and description in place.
			IRDeviceEntity device = (IRDeviceEntity) getItem(position);
			if (device != null) {
				holder.name.setText(device.getDisplayname());
				holder.desc.setText(device.getXmpp_username());
			}
			// Uses the style read in onCreate. For any other style, no image is set here.
			if ("ir_remote".equals(ir_style)) {
				holder.icon.setImageResource(R.drawable.ir_remote_icon);
			} else if ("ir_socket".equals(ir_style)) {
				holder.icon.setImageResource(R.drawable.ir_socket_icon);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
			TextView desc;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Saved for onActivityResult. Changing devices before the result returns would still let
		// the remove find this same object.
		device = devices.get(position);
		Intent intent = new Intent(IRSocketDevicesActivity.this,
				IRAddDeviceActivity.class);
		intent.putExtra("device", device);
		// Request code 200 is the one onActivityResult checks.
		startActivityForResult(intent, 200);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only handles the result when both the request code and the result code are 200; other
		// results leave the list unchanged.
		if (requestCode == 200 && resultCode == 200) {
			String result = data.getStringExtra("result");
			if ("success".equals(result)) {
				if (device != null) {
					devices.remove(device);
					adapter.notifyDataSetChanged();
				}
				// Cleared so a later result without a new tap removes nothing.
				device = null;
			}
		}
	}
}
