/*
 * Sends room and host-management requests to the server through DeviceControlUtils and hands each
 * reply back to the caller's RecvierCallBack. Each public method builds a map of msg_type,
 * command, from_account and from_role, plus its own fields, and passes it with a wrapper callback
 * to sendDataToServer. The wrapper packs the result, or the failure message and result, into a
 * ReturnValue and posts it to mHandler. mHandler then calls the caller's onSuccess or onFailure on
 * the handler's thread. Query replies are parsed with fastjson into RoomInfoEntity lists stored in
 * the shared listRoom field, and each later query replaces that list.
 */
package com.syrora.jiatianxia.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.RoomInfoEntity;
import com.syrora.jiatianxia.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <h1>房间管理</h1>
 * Description:房间管理类
 * 
 */
public class RoomManageUtils {

	/**
	 * Holds the list from the most recent query reply. The same list object is passed to the
	 * caller as the result, so the caller and this class share it until the next query reassigns
	 * the field.
	 */
	private ArrayList<RoomInfoEntity> listRoom = null;
	private DeviceControlUtils controlUtils = null;

	/**
	 * mHandler is created by its field initializer on the constructing thread. The no-argument
	 * Handler constructor binds it to that thread's Looper, so that thread must have one, and
	 * every callback is delivered there.
	 */
	public RoomManageUtils(Context mContext) {
		controlUtils = new DeviceControlUtils(mContext);
		listRoom = new ArrayList<RoomInfoEntity>();
	}

	/**
	 * Relays results from the network callbacks to the caller. msg.obj is always a ReturnValue
	 * built by one of the wrapper callbacks below.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case GlobalConstant.ROOM_SUCCESS:
				ReturnValue value = (ReturnValue) msg.obj;
				RecvierCallBack callback = value.recvierCallBack;
				// A success whose result is null is dropped, so in that case the caller gets
				// neither onSuccess nor onFailure.
				if (value.result != null) {
					callback.onSuccess(value.result);
				}
				break;

			// The failure message and raw result reach the caller unchanged.
			case GlobalConstant.RCV_FAILURE:
				ReturnValue errorValue = (ReturnValue) msg.obj;
				errorValue.recvierCallBack.onFailure(errorValue.msg,
						errorValue.result);
				break;
			}

		};
	};

	/**
	 * 修改房间时获取房间类型列表
	 */
	public void getRoomsType(final RecvierCallBack recvierCallBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("msg_type", "room_class_info");
		map.put("command", "query");
		map.put("from_account", XHCApplication.FROM_ACCOUNT);
		map.put("from_role", "phone");
		// getRoomsType, getAllRooms and getHostManage pass false as the third argument.
		// getSingleRoom, addRooms, modifyRooms and deleteRooms use the two-argument overload.
		controlUtils.sendDataToServer(map, new RecvierCallBack() {

			@Override
			public void onSuccess(Object result) {
				// The reply text is parsed as a JSON object, and its "room_class" array becomes
				// the RoomInfoEntity list. The cast assumes fastjson's parseArray returns an
				// ArrayList.
				JSONObject jsonObj = JSON.parseObject(result.toString());
				JSONArray jsonArr = jsonObj.getJSONArray("room_class");
				listRoom = (ArrayList<RoomInfoEntity>) JSON.parseArray(
						jsonArr.toJSONString(), RoomInfoEntity.class);
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.result = listRoom;
				// Posting through mHandler moves the caller's callback off whatever thread
				// sendDataToServer reports on.
				Message msg = mHandler.obtainMessage();
				msg.what = GlobalConstant.ROOM_SUCCESS;
				msg.obj = value;
				mHandler.sendMessage(msg);

			}

			@Override
			public void onFailure(String msg, Object result) {
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.msg = msg;
				value.result = result;
				Message msgag = mHandler.obtainMessage();
				msgag.what = GlobalConstant.RCV_FAILURE;
				msgag.obj = value;
				mHandler.sendMessage(msgag);
			}
		}, false);
	}

	/**
	 * 获取所有添加的房间列表
	 */
	public void getAllRooms(final RecvierCallBack recvierCallBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("msg_type", "room_manager");
		map.put("command", "query");
		map.put("from_account", XHCApplication.FROM_ACCOUNT);
		map.put("from_role", "phone");
		// room_name is the only field that differs from getSingleRoom's request, which sends the
		// given name here instead.
		map.put("room_name", "");
		controlUtils.sendDataToServer(map, new RecvierCallBack() {

			@Override
			public void onSuccess(Object result) {
				JSONObject jsonObj = JSON.parseObject(result.toString());
				JSONArray jsonArr = jsonObj.getJSONArray("rooms");
				// When the reply has no "rooms" array, nothing is posted, the caller's callback
				// never runs, and listRoom keeps its previous contents.
				if (jsonArr != null) {
					listRoom = (ArrayList<RoomInfoEntity>) JSON.parseArray(
							jsonArr.toJSONString(), RoomInfoEntity.class);
					ReturnValue value = new ReturnValue();
					value.recvierCallBack = recvierCallBack;
					value.result = listRoom;
					Message msg = mHandler.obtainMessage();
					msg.what = GlobalConstant.ROOM_SUCCESS;
					msg.obj = value;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(String msg, Object result) {
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.msg = msg;
				value.result = result;
				Message msgag = mHandler.obtainMessage();
				msgag.what = GlobalConstant.RCV_FAILURE;
				msgag.obj = value;
				mHandler.sendMessage(msgag);
			}
		}, false);
	}

	/**
	 * 根据房间名字，查看单个房间详细信息
	 * 
	 * @param roomName
	 *            搜索的房间名字
	 */
	@SuppressWarnings("unused")
	private void getSingleRoom(String roomName,
			final RecvierCallBack recvierCallBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("msg_type", "room_manager");
		map.put("command", "query");
		map.put("from_account", XHCApplication.FROM_ACCOUNT);
		map.put("from_role", "phone");
		// This builds the same request as getAllRooms except for room_name, and the rooms in the
		// reply are parsed the same way.
		map.put("room_name", roomName);
		controlUtils.sendDataToServer(map, new RecvierCallBack() {

			@Override
			public void onSuccess(Object result) {
				JSONObject jsonObj = JSON.parseObject(result.toString());
				JSONArray jsonArr = jsonObj.getJSONArray("rooms");
				listRoom = (ArrayList<RoomInfoEntity>) JSON.parseArray(
						jsonArr.toJSONString(), RoomInfoEntity.class);
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.result = listRoom;
				Message msg = mHandler.obtainMessage();
				msg.what = GlobalConstant.ROOM_SUCCESS;
				msg.obj = value;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String msg, Object result) {
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.msg = msg;
				value.result = result;
				Message msgag = mHandler.obtainMessage();
				msgag.what = GlobalConstant.RCV_FAILURE;
				msgag.obj = value;
				mHandler.sendMessage(msgag);
			}
		});
	}

	/**
	 * 添加单个房间
	 * 
	 * @param roomName
	 *            传入的房间名字
	 * @param roomRType
	 *            传入的房间类型
	 * @param recvierCallBack
	 *            回调监听
	 */
	public void addRooms(String roomName, int roomRType,
			final RecvierCallBack recvierCallBack) {
		// This is the add command. room_class_type carries the integer type argument, and
		// room_backgroup is sent as an empty string.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("msg_type", "room_manager");
		map.put("command", "add");
		map.put("from_account", XHCApplication.FROM_ACCOUNT);
		map.put("from_role", "phone");
		map.put("room_name", roomName);
		map.put("room_backgroup", "");
		map.put("room_class_type", roomRType);
		controlUtils.sendDataToServer(map, new RecvierCallBack() {

			@Override
			public void onSuccess(Object result) {
				// The add reply is passed through unparsed, and listRoom is left untouched. The
				// same holds for modify and delete.
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.result = result;
				Message msg = mHandler.obtainMessage();
				msg.what = GlobalConstant.ROOM_SUCCESS;
				msg.obj = value;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String msg, Object result) {
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.msg = msg;
				value.result = result;
				Message msgag = mHandler.obtainMessage();
				msgag.what = GlobalConstant.RCV_FAILURE;
				msgag.obj = value;
				mHandler.sendMessage(msgag);
			}
		});
	}

	/**
	 * 修改房间名字
	 * 
	 * @param newroomName
	 *            传入的修改后的名字
	 * @param oldroomName
	 *            传入的修改前的名字
	 * @param roomRType
	 *            传入的房间类型
	 * @param recvierCallBack
	 *            回调监听
	 */
	public void modifyRooms(String newroomName, String oldroomName,
			int roomRType, final RecvierCallBack recvierCallBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("msg_type", "room_manager");
		map.put("command", "modify");
		map.put("from_account", XHCApplication.FROM_ACCOUNT);
		map.put("from_role", "phone");
		// room_name carries the new name, and old_room_name identifies which room the server
		// should change.
		map.put("room_name", newroomName);
		map.put("old_room_name", oldroomName);
		map.put("room_backgroup", "");
		map.put("room_class_type", roomRType);
		// Logs the whole request map before it is sent.
		LogUtil.v("chb113=>", "=map=>" + map);
		controlUtils.sendDataToServer(map, new RecvierCallBack() {

			@Override
			public void onSuccess(Object result) {
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.result = result;
				Message msg = mHandler.obtainMessage();
				msg.what = GlobalConstant.ROOM_SUCCESS;
				msg.obj = value;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String msg, Object result) {
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.msg = msg;
				value.result = result;
				Message msgag = mHandler.obtainMessage();
				msgag.what = GlobalConstant.RCV_FAILURE;
				msgag.obj = value;
				mHandler.sendMessage(msgag);
			}
		});
	}

	/**
	 * 删除房间
	 * 
	 * @param roomName
	 *            传入的房间名字
	 * @param recvierCallBack
	 *            回调监听
	 */
	public void deleteRooms(String roomName, String deleteDevice,
			final RecvierCallBack recvierCallBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("msg_type", "room_manager");
		map.put("command", "delete");
		map.put("from_account", XHCApplication.FROM_ACCOUNT);
		map.put("from_role", "phone");
		map.put("room_name", roomName);
		// deleteDevice is sent as given under delete_device. This method itself neither parses nor
		// validates it.
		map.put("delete_device", deleteDevice);
		controlUtils.sendDataToServer(map, new RecvierCallBack() {

			@Override
			public void onSuccess(Object result) {
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.result = result;
				Message msg = mHandler.obtainMessage();
				msg.what = GlobalConstant.ROOM_SUCCESS;
				msg.obj = value;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String msg, Object result) {
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.msg = msg;
				value.result = result;
				Message msgag = mHandler.obtainMessage();
				msgag.what = GlobalConstant.RCV_FAILURE;
				msgag.obj = value;
				mHandler.sendMessage(msgag);
			}
		});
	}

	/**
	 * 查询主机管理列表
	 */
	public void getHostManage(final RecvierCallBack recvierCallBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("msg_type", "host_manager");
		map.put("command", "query");
		map.put("from_account", XHCApplication.FROM_ACCOUNT);
		map.put("from_role", "phone");
		controlUtils.sendDataToServer(map, new RecvierCallBack() {

			@Override
			public void onSuccess(Object result) {
				JSONObject jsonObj = JSON.parseObject(result.toString());
				// Host entries are read from the "users" array into the same RoomInfoEntity type.
				// A missing array becomes an empty list, so unlike getAllRooms the caller always
				// receives a non-null list through onSuccess.
				JSONArray jsonArr = jsonObj.getJSONArray("users");
				listRoom = jsonArr == null ? new ArrayList<RoomInfoEntity>()
						: (ArrayList<RoomInfoEntity>) JSON.parseArray(
						jsonArr.toJSONString(), RoomInfoEntity.class);
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.result = listRoom;
				Message msg = mHandler.obtainMessage();
				msg.what = GlobalConstant.ROOM_SUCCESS;
				msg.obj = value;
				mHandler.sendMessage(msg);
			}

			// Failures are forwarded to the caller's callback, as in the other queries.
			@Override
			public void onFailure(String msg, Object result) {
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.msg = msg;
				value.result = result;
				Message msgag = mHandler.obtainMessage();
				msgag.what = GlobalConstant.RCV_FAILURE;
				msgag.obj = value;
				mHandler.sendMessage(msgag);
			}
		}, false);
	}
}
