/*
 * Lets the user name a newly found device, pick a room and register it with the server through
 * DeviceManageUtils.addDeviceToRoom. The serializable "device" extra picks the mode: onCreate
 * stores it, initUI binds the views, and then either a room grid filled later by callBack or a
 * fixed room label from SyroraManager is shown. Pressing complete checks the input and calls the
 * save method for the mode. For a remote model, a successful save sends an IR code download
 * command whose reply reaches xhcGetDataBackListener, and a download error leads to delIrRemote's
 * query_sensor request through the same listener.
 */
package com.syrora.ir.smartconnection;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrora.ir.SyroraManager;
import com.syrora.ir.db.AssetDatabaseManager;
import com.syrora.ir.db.bean.IRFormats;
import com.syrora.ir.db.bean.IRModel;
import com.syrora.ir.smartconnection.bean.IRDeviceEntity;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.activity.DevManageActivity2;
import com.syrora.jiatianxia.entity.AirCutEntity;
import com.syrora.jiatianxia.entity.RoomInfoEntity;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RoomManageUtils;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.ixmetra.entity.IxmeTraEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;

public class IRAddDeviceActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private GridView rooms_list;
	/**
	 * Rooms behind the grid, replaced as a whole by callBack and read by index in onItemClick and
	 * RoomsAdapter, so a grid position is also a list index.
	 */
	private List<RoomInfoEntity> rooms = new ArrayList<RoomInfoEntity>();
	/** 确定 */
	private TextView complete;
	/** 返回 */
	private Button back;
	/** 设备名称 */
	private EditText ir_device_name;
	private LayoutInflater mInflater;
	/**
	 * Created only outside remote mode, so it stays null while the grid is hidden.
	 */
	private RoomsAdapter adapter;
	/** 房间位置 */
	private RoomInfoEntity room = null;
	/**
	 * At most one of these four mode fields is set in onCreate. onClick tests them in the order
	 * socket, remote, airnut, camera to choose the save path.
	 */
	private IRDeviceEntity ir_socket_device;
	private IRModel irModel;
	/**
	 * Looked up from the asset database only in remote mode. saveRemote's success path reads its
	 * format string and rule for the download command.
	 */
	private IRFormats format;
	private AirCutEntity anjuxiaDev;
	private IxmeTraEntity ixmeTraEntity;
	private TextView belongs;

	/**
	 * 设备类型
	 */
	TextView style_name;

	/**
	 * 房间名
	 */
	TextView room_name;
	/**
	 * 图标
	 */
	ImageView icon;

	/**
	 * 保存房间选中的位置
	 */
	private int selPosition = -1;
	private RelativeLayout llbelongs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_add_device_ui);

		mInflater = LayoutInflater.from(this);

		Serializable obj = this.getIntent().getSerializableExtra("device");

		// The "device" extra sets the mode. It is checked as IRDeviceEntity (socket), IRModel
		// (remote), AirCutEntity ("airnut") or IxmeTraEntity (camera). Any other value, or no
		// extra, leaves all four null, and pressing complete then saves nothing.
		if (obj instanceof IRDeviceEntity) {
			ir_socket_device = (IRDeviceEntity) obj;
			Log.e("nuewill_ir",
					"device instanceof IRDeviceEntity name = "
							+ ir_socket_device.getDisplayname());
		} else if (obj instanceof IRModel) {
			irModel = (IRModel) obj;
			Log.e("nuewill_ir", "device instanceof IRModel");
			// Resolved here, before any save, because the download command built after a
			// successful save needs fields from this format row.
			format = AssetDatabaseManager.getInstance().getIRFormat(
					irModel.getM_format_id());

		} else if (obj instanceof AirCutEntity) {
			anjuxiaDev = (AirCutEntity) obj;
		} else if (obj instanceof IxmeTraEntity) {
			ixmeTraEntity = (IxmeTraEntity) obj;
		}

		// Must run after the mode fields are set, because initUI fills in the name field only when
		// ir_socket_device is non-null.
		initUI();
		// In remote mode the room comes from SyroraManager and the grid is hidden. The room field
		// stays null, so saveRemote takes the name shown in room_name.
		if (ir_socket_device == null && anjuxiaDev == null
				&& ixmeTraEntity == null) {
			rooms_list.setVisibility(View.GONE);
			belongs.setText(R.string.device_belong);
			llbelongs.setVisibility(View.VISIBLE);

			// Only the style label follows ir_style: "ir_socket" shows the socket text, and any
			// other value shows the remote text.
			if (SyroraManager.getInstance().getIr_style()
					.equals("ir_socket")) {
				icon.setBackgroundResource(R.drawable.ir_socket_item_icon);
				style_name.setText(getString(R.string.ir_socket_txt));
			} else {
				icon.setBackgroundResource(R.drawable.ir_socket_item_icon);
				style_name.setText(getString(R.string.ir_remote_txt));
			}
			room_name.setText(SyroraManager.getInstance().getRoomName());

		} else {
			// The adapter has to exist before getAllRooms starts, since callBack calls
			// notifyDataSetChanged on it when the room list arrives.
			adapter = new RoomsAdapter();
			rooms_list.setAdapter(adapter);

			// 获取房间信息
			new RoomManageUtils(this).getAllRooms(callBack);
		}
	}

	private void initUI() {
		back = (Button) findViewById(R.id.back);
		ir_device_name = (EditText) findViewById(R.id.ir_device_name);
		complete = (TextView) findViewById(R.id.complete);
		rooms_list = (GridView) findViewById(R.id.rooms_list);

		back.setOnClickListener(this);
		complete.setOnClickListener(this);
		rooms_list.setOnItemClickListener(this);

		if (ir_socket_device != null) {
			ir_device_name.setText(ir_socket_device.getDisplayname());
		}
		belongs = (TextView) findViewById(R.id.belongs);
		llbelongs = (RelativeLayout) findViewById(R.id.llbelongs);
		icon = (ImageView) findViewById(R.id.icon);
		style_name = (TextView) findViewById(R.id.style_name);
		room_name = (TextView) findViewById(R.id.room_name);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void registerListeners() {

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			IRAddDeviceActivity.this.finish();
			break;
		case R.id.complete:
			// Trimmed, so a name made only of spaces counts as empty.
			String saveName = ir_device_name.getText().toString().trim();

			// Checks run in order: an empty name is refused first, then socket, airnut and camera
			// modes also need a tapped room. Remote mode skips the room check because its room is
			// the label text.
			if (TextUtils.isEmpty(saveName)) {
				ToastUtil.show(IRAddDeviceActivity.this,
						R.string.tip_input_add_name);

			} else if ((ir_socket_device != null || anjuxiaDev != null
					|| ixmeTraEntity != null) && room == null) {
				ToastUtil
						.show(IRAddDeviceActivity.this, R.string.tip_no_select_room);

			} else { // 保存数据到服务器
				if (ir_socket_device != null) {
					saveSocket(room.getRoom_name(), saveName);

				} else if (irModel != null) {
					// Remote mode reads the room from the room_name label, since room stays null
					// while the grid is hidden.
					saveRemote(room_name.getText().toString().trim(), saveName);
				} else if (anjuxiaDev != null) {
					saveAnjuxiaDev(room.getRoom_name(), saveName);
				} else if (ixmeTraEntity != null) {
					saveIxmeTraDev(room.getRoom_name(), saveName);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position indexes rooms directly because the adapter's positions are list indexes.
		// Storing selPosition and refreshing redraws every cell, so only the tapped cell gets the
		// highlight background.
		room = rooms.get(position);
		selPosition = position;
		adapter.notifyDataSetChanged();
	}

	public class RoomsAdapter extends BaseAdapter {
		@Override
		public int getCount() {

			return rooms.size();
		}

		@Override
		public Object getItem(int position) {

			return rooms.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Holder reuse: a new row inflates the layout and caches its name view in the tag, and
			// a recycled row reads the view back. Because rows are reused, each row's text and
			// background must be set again on every call.
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.gridview_item_ui1, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.ir_socket_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			RoomInfoEntity r = (RoomInfoEntity) getItem(position);
			if (r != null) {
				holder.name.setText(r.getRoom_name());
			}

			// The background is set in both branches because a recycled view may still carry
			// another position's highlight. While selPosition is -1, every cell gets the plain
			// background.
			if (selPosition != -1 && selPosition == position) {
				convertView.setBackgroundResource(R.drawable.round_rect2);
			} else {
				convertView.setBackgroundResource(R.drawable.round_rect21);
			}

			return convertView;
		}

		class ViewHolder {
			TextView name;
		}
	}

	/**
	 * 安居侠硬件添加设备
	 * 
	 * @param roomName
	 * @param devName
	 */
	private void saveAnjuxiaDev(String roomName, String devName) {

		// Registers an airnut device with an empty extra object, passing anjuxiaDev's riu id,
		// device address and net address together with the fixed strings "airnut" and "multi".
		DeviceManageUtils manage = new DeviceManageUtils(context);
		JSONObject extr = new JSONObject();
		try {
			manage.addDeviceToRoom(roomName, anjuxiaDev.getRiu_id(), "airnut",
					devName, anjuxiaDev.getDev_addr(),
					anjuxiaDev.getDev_net_addr(), 0, "multi", "", extr, "",
					new RecvierCallBack() {

						@Override
						public void onSuccess(Object arg) {
							LogUtil.e("anjuxia", "addDeviceToRoom onSuccess"
									+ arg);
							ToastUtil.show(IRAddDeviceActivity.this.context,
									IRAddDeviceActivity.this.context
											.getString(R.string.tip_add_success));
							// On success this opens DevManageActivity2 but does not finish this
							// screen, unlike saveSocket.
							Intent intent = new Intent();
							intent.setClass(IRAddDeviceActivity.this,
									DevManageActivity2.class);
							IRAddDeviceActivity.this.startActivity(intent);
						}

						@Override
						public void onFailure(String arg0, Object arg1) {
							LogUtil.e("anjuxia", "addDeviceToRoom onFailure"
									+ arg1);
							// Only the "out_of_limit" and "exists" codes show a toast. Any other
							// failure code is only logged.
							if (arg0.equals("out_of_limit")) {
								ToastUtil
										.show(IRAddDeviceActivity.this.context,
												IRAddDeviceActivity.this.context
														.getString(R.string.str_toast47));
							} else if (arg0.equals("exists")) {
								ToastUtil
										.show(IRAddDeviceActivity.this.context,
												IRAddDeviceActivity.this.context
														.getString(R.string.str_toast117));
							}

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 添加starcam设备
	 * 
	 * @param roomName
	 * @param devName
	 */
	private void saveIxmeTraDev(String roomName, String devName) {
		DeviceManageUtils manage = new DeviceManageUtils(context);
		JSONObject extr = new JSONObject();
		try {
			// The camera's password, its uid under the key deviceSerial, and its user go into the
			// extra object. Only empty strings are passed as address arguments.
			extr.put("pwd", ixmeTraEntity.getPwd());
			extr.put("deviceSerial", ixmeTraEntity.getUid());
			extr.put("user", ixmeTraEntity.getUser());
			// Success and failure are handled as in saveAnjuxiaDev: success opens
			// DevManageActivity2, and "out_of_limit" or "exists" shows a toast.
			manage.addDeviceToRoom(roomName, -1111, "camera", devName, "", "",
					0, "ixmetra", "", extr, "", new RecvierCallBack() {

						@Override
						public void onSuccess(Object arg) {
							LogUtil.e("ixmetra", "addDeviceToRoom onSuccess"
									+ arg);
							ToastUtil.show(IRAddDeviceActivity.this.context,
									IRAddDeviceActivity.this.context
											.getString(R.string.tip_add_success));
							Intent intent = new Intent();
							intent.setClass(IRAddDeviceActivity.this,
									DevManageActivity2.class);
							IRAddDeviceActivity.this.startActivity(intent);
						}

						@Override
						public void onFailure(String arg0, Object arg1) {
							LogUtil.e("ixmetra", "addDeviceToRoom onFailure"
									+ arg1);
							if (arg0.equals("out_of_limit")) {
								ToastUtil
										.show(IRAddDeviceActivity.this.context,
												IRAddDeviceActivity.this.context
														.getString(R.string.str_toast47));
							} else if (arg0.equals("exists")) {
								ToastUtil
										.show(IRAddDeviceActivity.this.context,
												IRAddDeviceActivity.this.context
														.getString(R.string.str_toast117));
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 保存红外插座设备
	 * 
	 * @param roomName
	 *            房间名称
	 * @param saveName
	 *            设备名称
	 */
	public void saveSocket(String roomName, String saveName) {

		DeviceManageUtils manage = new DeviceManageUtils(context);
		JSONObject extr = new JSONObject();
		try {
			// The socket's xmpp username goes into the extra object and is also passed as the
			// device address argument, along with its server IP and IR version.
			extr.put("xmpp_username", ir_socket_device.getXmpp_username());
			extr.put("brand", "syrora_ir");

			// The device type argument is whatever ir_style SyroraManager holds at save time.
			manage.addDeviceToRoom(roomName, -1111, SyroraManager
					.getInstance().getIr_style(), saveName, ir_socket_device
					.getXmpp_username(), ir_socket_device.getServer_ip(), 0,
					"syrora_ir", "", extr, ir_socket_device.getIr_version(),
					new RecvierCallBack() {

						@Override
						public void onSuccess(Object arg) {

							LogUtil.e("chb11=>", "==保存红外插座==成功==" + arg);
							ToastUtil.show(IRAddDeviceActivity.this.context,
									IRAddDeviceActivity.this.context
											.getString(R.string.tip_add_success));
							// Success returns to the caller with result code 200 and
							// result=success and then finishes, so the caller's onActivityResult
							// learns of the add.
							Intent intent = new Intent();
							intent.putExtra("result", "success");
							IRAddDeviceActivity.this.setResult(200, intent);
							IRAddDeviceActivity.this.finish();
						}

						@Override
						public void onFailure(String arg0, Object arg1) {
							LogUtil.e("chb11=>", "==保存红外插座==失败==" + arg1);
							if (arg0.equals("out_of_limit")) {
								ToastUtil
										.show(IRAddDeviceActivity.this.context,
												IRAddDeviceActivity.this.context
														.getString(R.string.str_toast47));
							} else if (arg0.equals("exists")) {
								ToastUtil
										.show(IRAddDeviceActivity.this.context,
												IRAddDeviceActivity.this.context
														.getString(R.string.str_toast117));
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Receives the result of getAllRooms. A non-null argument is cast to a room list that replaces
	 * rooms, and the grid is refreshed. onFailure does nothing, so the grid stays as it was, which
	 * is empty on first load.
	 */
	public RecvierCallBack callBack = new RecvierCallBack() {

		@Override
		public void onSuccess(Object arg) {
			if (arg != null) {
				List<RoomInfoEntity> list = (List<RoomInfoEntity>) arg;
				if (list != null) {
					rooms.clear();
					rooms.addAll(list);
					adapter.notifyDataSetChanged();
				}
			}

		}

		@Override
		public void onFailure(String arg0, Object arg1) {

		}
	};

	/** 保存红外遥控设备，成功后下发红外码下载请求 */
	public void saveRemote(String roomName, String saveName) {
		DeviceManageUtils manage = new DeviceManageUtils(context);
		JSONObject extr = new JSONObject();
		try {
			// The extra object records the current server IP, the model's device id under
			// remote_type, and its key file.
			extr.put("server_ip", SyroraManager.getInstance().getServer_ip());
			extr.put("remote_type", irModel.getDevice_id());
			extr.put("m_keyfile", irModel.getM_keyfile());
			extr.put("brand", "syrora_ir");

			// Device ids serve as 1-based indexes into ir_style_name: id 1 picks element 0, and id
			// 3 picks element 2.
			manage.addDeviceToRoom(roomName, -1111, SyroraManager
					.getInstance().ir_style_name[irModel.getDevice_id() - 1],
					saveName, SyroraManager.getInstance().getXmpp_username(),
					"", 0, "syrora_ir", "", extr, "", new RecvierCallBack() {

						@Override
						public void onSuccess(Object arg) {
							LogUtil.e("chb11=>", "==保存红外插座==saveRemote成功=="
									+ arg);
							if (arg != null) {
								try {
									// The success payload is parsed as JSON from its string form.
									// Only a reply that carries dev_id goes on to the download
									// step; otherwise the screen stays open and shows no message.
									JSONObject r = new JSONObject(
											arg.toString());
									if (r.has("dev_id")) {
										int dev_id = r.getInt("dev_id");
										// The download command combines the new dev_id, the
										// model's key file and key sequence, the format looked up
										// in onCreate, and a file URL that SyroraManager builds
										// from the device id and key file.
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("msg_type", "ir_manager");
										map.put("command", "download");
										map.put("brand", "syrora_ir");

										map.put("dev_id", dev_id);
										map.put("device_id",
												irModel.getDevice_id());
										map.put("m_keyfile",
												irModel.getM_keyfile());
										map.put("m_key_squen",
												irModel.getM_key_sequency());

										map.put("format_string",
												format.getFormat_string());
										map.put("format_rule", format.getC3rv());
										map.put("file_url", SyroraManager
												.getInstance().getFileUrl(
														irModel.getDevice_id(),
														irModel.getM_keyfile()));

										// dev_additional carries the server IP as a JSON string.
										// The listener later compares it with the current server
										// IP to recognise the reply to its own download.
										JSONObject ex = new JSONObject();
										ex.put("server_ip", SyroraManager
												.getInstance().getServer_ip());
										map.put("dev_additional", ex.toString());

										LogUtil
												.e("chb11=>",
														"download ir code map = "
																+ map.toString());
										SyroraManager.getInstance()
												.sendDataToServer(map,
														xhcGetDataBackListener);
										// The screen finishes right after sending, without waiting
										// for the listener's reply.
										IRAddDeviceActivity.this.finish();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(String arg0, Object arg1) {

							LogUtil.e("chb11=>", "==保存红外插座==saveRemote失败=="
									+ arg1);
							// Unlike the other save paths, only "out_of_limit" shows a toast here.
							if (arg0.equals("out_of_limit")) {
								ToastUtil
										.show(IRAddDeviceActivity.this.context,
												IRAddDeviceActivity.this.context
														.getString(R.string.str_toast47));
							}
						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers a custom remote by remote_id instead of a model key file. The device type still
	 * comes from irModel's device id, so irModel must be set. Its success callback only logs: it
	 * neither finishes the screen nor sends a download command.
	 */
	public void saveCustomRemote(String roomName, String saveName, int remote_id) {

		DeviceManageUtils manage = new DeviceManageUtils(context);
		JSONObject extr = new JSONObject();

		try {
			extr.put("server_ip", SyroraManager.getInstance().getServer_ip());
			extr.put("remote_id", remote_id);
			extr.put("brand", "syrora_ir");

			manage.addDeviceToRoom(roomName, -1111, SyroraManager
					.getInstance().ir_style_name[irModel.getDevice_id() - 1],
					saveName, SyroraManager.getInstance().getXmpp_username(),
					"", 0, "syrora_ir", "", extr, "", new RecvierCallBack() {

						@Override
						public void onSuccess(Object arg) {

							Log.e("nuewill_ir", "IRAddDeviceActivit onSuccess");
							if (arg != null)
								Log.e("nuewill_ir", "IRAddDeviceActivit "
										+ "onSuccess data = " + arg.toString());

						}

						@Override
						public void onFailure(String arg0, Object arg1) {
							if (arg0.equals("out_of_limit")) {
								ToastUtil
										.show(IRAddDeviceActivity.this.context,
												IRAddDeviceActivity.this.context
														.getString(R.string.str_toast47));
							}
						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared reply handler for the download command sent by saveRemote and the query_sensor
	 * request sent by delIrRemote.
	 */
	XhcGetDataBackListener xhcGetDataBackListener = new XhcGetDataBackListener() {

		@Override
		public void IDataBackSuccess(String operId, String event_name,
				String newResult) {
			LogUtil.d("xhcGetDataBackListener IDataBackSuccess---2-----:"
					+ newResult);
			// 红外码下载成功后关闭页面
			if (newResult != null && !TextUtils.isEmpty(newResult)) {
				JSONObject r;
				try {
					r = new JSONObject(newResult);
					if (r.has("result")) {
						String result = r.getString("result");
						if (result.equals("success")) {

							if (r.getString("msg_type").equals("ir_manager")
									&& r.getString("command").equals("download")) {

								if (r.has("dev_additional")) {
									JSONObject ex = r
											.getJSONObject("dev_additional");

									if (SyroraManager.getInstance()
											.getServer_ip()
											.equals(ex.getString("server_ip"))) {

										ToastUtil.show(IRAddDeviceActivity.this.context,
												IRAddDeviceActivity.this.context
														.getString(R.string.tip_add_success));

										IRAddDeviceActivity.this.finish();

									}
								}
							}

							LogUtil.d("success...");
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void IDataBackError(String newResult, String data) {
			LogUtil.d("xhcGetDataBackListener IDataBackError--------error..."
					+ newResult + ";data..." + data);
			// Only a failed ir_manager download leads to delIrRemote. A failed query_sensor reply
			// also arrives here but fails the command check, so it is not sent again.
			if (data != null && !TextUtils.isEmpty(data)) {
				JSONObject r;
				try {
					r = new JSONObject(data);
					String msgtype = r.getString("msg_type");
					if (msgtype != null && msgtype.equals("ir_manager")) {
						String command = r.getString("command");
						if (command.equals("download")) {
							delIrRemote();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 红外码下载失败时向服务器发送 query_sensor 请求
	 */
	public void delIrRemote() {
		// Sends a query_sensor request for the device just saved, identified by room name and by
		// the name currently in the input field.
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			String dev_name = ir_device_name.getText().toString().trim();

			map.put("msg_type", "ir_manager");
			map.put("command", "query_sensor");
			// room is null in remote mode, so the label text is used instead, which is the same
			// room name saveRemote sent.
			map.put("room_name", room != null ? room.getRoom_name()
					: room_name.getText().toString().trim());
			map.put("dev_name", dev_name);
			SyroraManager.getInstance()
					.sendDataToServer(map, xhcGetDataBackListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
