/*
 * Builds request maps for scene operations (query, add, rename, delete and trigger under
 * scene_info, query and modify under scene_control_manager, modify under device_scene_setting) and
 * sends them through DeviceControlUtils. Each RecvierCallBack reply is wrapped with its caller's
 * callback in a ReturnValue and posted to mHandler, so caller callbacks run on the thread that
 * built this object rather than on the thread that delivered the reply. Query replies are parsed
 * with fastjson before posting, and the parsed lists are also kept in fields. One sceneControl
 * overload skips this path and hands its listener straight to XhcSendData.
 */
package com.syrora.jiatianxia.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.SceneControlEntity;
import com.syrora.jiatianxia.entity.SceneInfo;

import java.util.ArrayList;
import java.util.HashMap;

import xhc.smarthome.opensdk.communication.XhcSendData;
import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;

/**
 * 场景管理类
 * 
 */
public class SceneManageUtils {

	/**
	 * Holds the list from the latest successful queryScene reply; each success replaces it, and
	 * the same list object is handed to the caller.
	 */
	private ArrayList<SceneInfo> listScene = null;
	/**
	 * Holds the list from the latest successful querySceneControl reply; each success replaces it
	 * and the same object becomes the caller's result.
	 */
	private ArrayList<SceneControlEntity> listSceneControl = null;
	/**
	 * Built in the constructor from the given Context; every send here except the
	 * XhcGetDataBackListener overload of sceneControl goes through it.
	 */
	private DeviceControlUtils controlUtils = null;

	/**
	 * Must run on a thread with a Looper, such as the main thread: the mHandler field initializer
	 * runs as part of construction, and a no-argument Handler binds to the current thread's Looper
	 * and throws if there is none.
	 */
	public SceneManageUtils(Context context) {
		controlUtils = new DeviceControlUtils(context);
		listScene = new ArrayList<SceneInfo>();
		listSceneControl = new ArrayList<SceneControlEntity>();
	}

	/**
	 * Requests the scene list with the final send flag fixed to true; on success the caller
	 * receives a list of SceneInfo, on failure the raw reason and result.
	 */
	public void queryScene(final RecvierCallBack recvierCallBack) {
		HashMap<String, Object> JsonMap = new HashMap<String, Object>();
		JsonMap.put("msg_type", "scene_info");
		JsonMap.put("command", "query");
		JsonMap.put("from_account", XHCApplication.FROM_ACCOUNT);
		JsonMap.put("from_role", "phone");

		controlUtils.sendDataToServer(JsonMap, new RecvierCallBack() {

			@Override
			public void onSuccess(Object result) {

				// The reply's toString() must be a JSON object holding a scenes array; if the key
				// is absent, getJSONArray yields null and the next line throws inside this
				// callback, so neither caller callback fires.
				JSONObject obj = JSON.parseObject(result.toString());
				JSONArray jsonArray = obj.getJSONArray("scenes");
				// Re-serialises the array and maps each element onto SceneInfo; the result
				// replaces listScene.
				listScene = (ArrayList<SceneInfo>) JSON.parseArray(jsonArray.toJSONString(), SceneInfo.class);
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.result = listScene;
				// obtainMessage takes a Message from the shared pool with its target set to
				// mHandler, so sendMessage delivers it to handleMessage on the handler's thread.
				Message msg = mHandler.obtainMessage();
				msg.what = GlobalConstant.SCENE_SUCCESS;// 请求服务器成功
				msg.obj = value;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String reason, Object result) {
				// The failure path keeps the reason and whatever result arrived; unlike success,
				// it reaches the caller even when result is null.
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.msg = reason;
				value.result = result;
				Message msg = mHandler.obtainMessage();
				msg.what = GlobalConstant.RCV_FAILURE;
				msg.obj = value;
				mHandler.sendMessage(msg);
			}
		}, true);
	}

	/**
	 * Same request and parsing as the one-argument queryScene; only the last argument of
	 * sendDataToServer comes from the caller instead of being true.
	 */
	public void queryScene(final RecvierCallBack recvierCallBack,boolean mqt) {
		HashMap<String, Object> JsonMap = new HashMap<String, Object>();
		JsonMap.put("msg_type", "scene_info");
		JsonMap.put("command", "query");
		JsonMap.put("from_account", XHCApplication.FROM_ACCOUNT);
		JsonMap.put("from_role", "phone");

		controlUtils.sendDataToServer(JsonMap, new RecvierCallBack() {

			@Override
			public void onSuccess(Object result) {

				JSONObject obj = JSON.parseObject(result.toString());
				JSONArray jsonArray = obj.getJSONArray("scenes");
				listScene = (ArrayList<SceneInfo>) JSON.parseArray(jsonArray.toJSONString(), SceneInfo.class);
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.result = listScene;
				Message msg = mHandler.obtainMessage();
				msg.what = GlobalConstant.SCENE_SUCCESS;// 请求服务器成功
				msg.obj = value;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String reason, Object result) {
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.msg = reason;
				value.result = result;
				Message msg = mHandler.obtainMessage();
				msg.what = GlobalConstant.RCV_FAILURE;
				msg.obj = value;
				mHandler.sendMessage(msg);
			}
		}, mqt);
	}
	
	/**
	 * Reads the settings linked to one scene. scene_value is trimmed and parsed, so " 7 " goes out
	 * as the integer 7, while a non-numeric string throws NumberFormatException before anything is
	 * sent or logged.
	 */
	public void querySceneControl(String scene_value, final RecvierCallBack recvierCallBack) {
		HashMap<String, Object> JsonMap = new HashMap<String, Object>();
		JsonMap.put("msg_type", "scene_control_manager");
		JsonMap.put("command", "query");
		JsonMap.put("from_account", XHCApplication.FROM_ACCOUNT);
		JsonMap.put("from_role", "phone");
		JsonMap.put("scene_value", Integer.parseInt(scene_value.trim()));
		Log.d("fbw", "querySceneControl send:" + JsonMap.toString());
		controlUtils.sendDataToServer(JsonMap, new RecvierCallBack() {

			@Override
			public void onSuccess(Object result) {

				Log.d("fbw", "querySceneControl rec:" + result.toString());
				JSONObject obj = JSON.parseObject(result.toString());
				// This reply is also read from a scenes array, but its elements are mapped onto
				// SceneControlEntity and stored in listSceneControl.
				JSONArray jsonArray = obj.getJSONArray("scenes");
				listSceneControl = (ArrayList<SceneControlEntity>) JSON.parseArray(jsonArray.toJSONString(), SceneControlEntity.class);
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.result = listSceneControl;
				Message msg = mHandler.obtainMessage();
				msg.what = GlobalConstant.SCENE_SUCCESS;// 请求服务器成功
				msg.obj = value;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String reason, Object result) {
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.msg = reason;
				value.result = result;
				Message msg = mHandler.obtainMessage();
				msg.what = GlobalConstant.RCV_FAILURE;
				msg.obj = value;
				mHandler.sendMessage(msg);
			}
		}, true);
	}

	/**
	 * 记忆某一项目
	 */
	public void sceneRemember(String room_name, String dev_name, int dev_scene, int dev_scene_state, int scene_value, final RecvierCallBack recvierCallBack) {
		// Sends the room name, device name and the three scene numbers unchanged, and posts the
		// server reply as-is without parsing; the final send flag is false here.
		HashMap<String, Object> JsonMap = new HashMap<String, Object>();
		JsonMap.put("msg_type", "device_scene_setting");
		JsonMap.put("command", "modify");
		JsonMap.put("from_account", XHCApplication.FROM_ACCOUNT);
		JsonMap.put("from_role", "phone");
		JsonMap.put("room_name", room_name);
		JsonMap.put("dev_name", dev_name);
		JsonMap.put("dev_scene", dev_scene);
		JsonMap.put("dev_scene_state", dev_scene_state);
		JsonMap.put("scene_value", scene_value);

		controlUtils.sendDataToServer(JsonMap, new RecvierCallBack() {

			@Override
			public void onSuccess(Object result) {
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.result = result;
				Message msg = mHandler.obtainMessage();
				msg.what = GlobalConstant.SCENE_SUCCESS;// 请求服务器成功
				msg.obj = value;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String reason, Object result) {
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.msg = reason;
				value.result = result;
				Message msg = mHandler.obtainMessage();
				msg.what = GlobalConstant.RCV_FAILURE;
				msg.obj = value;
				mHandler.sendMessage(msg);
			}
		}, false);
	}
	/**
	 * Same payload as the six-argument sceneRemember, but sent through sendDataToServerTest with
	 * the caller's flag and an extra 3000L argument.
	 */
	public void sceneRemember(String room_name, String dev_name, int dev_scene, int dev_scene_state, int scene_value, final RecvierCallBack recvierCallBack,boolean mqtt) {
		HashMap<String, Object> JsonMap = new HashMap<String, Object>();
		JsonMap.put("msg_type", "device_scene_setting");
		JsonMap.put("command", "modify");
		JsonMap.put("from_account", XHCApplication.FROM_ACCOUNT);
		JsonMap.put("from_role", "phone");
		JsonMap.put("room_name", room_name);
		JsonMap.put("dev_name", dev_name);
		JsonMap.put("dev_scene", dev_scene);
		JsonMap.put("dev_scene_state", dev_scene_state);
		JsonMap.put("scene_value", scene_value);

		controlUtils.sendDataToServerTest(JsonMap, new RecvierCallBack() {

			@Override
			public void onSuccess(Object result) {
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.result = result;
				Message msg = mHandler.obtainMessage();
				msg.what = GlobalConstant.SCENE_SUCCESS;// 请求服务器成功
				msg.obj = value;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String reason, Object result) {
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.msg = reason;
				value.result = result;
				Message msg = mHandler.obtainMessage();
				msg.what = GlobalConstant.RCV_FAILURE;
				msg.obj = value;
				mHandler.sendMessage(msg);
			}
		}, mqtt,3000L);
	}

	/**
	 * Writes the settings linked to one scene: scene_value is parsed to an integer as in
	 * querySceneControl, while the eight other strings are put into the map as given, including
	 * any nulls.
	 */
	public void sceneSetting(String scene_value, String security_mode, String comb_control_id, String timer_start_id, String timer_stop_id, String security_start_id, String security_stop_id, String envir_start_id, String envir_stop_id, final RecvierCallBack recvierCallBack) {
		HashMap<String, Object> JsonMap = new HashMap<String, Object>();
		JsonMap.put("msg_type", "scene_control_manager");
		JsonMap.put("command", "modify");
		JsonMap.put("from_account", XHCApplication.FROM_ACCOUNT);
		JsonMap.put("from_role", "phone");
		JsonMap.put("scene_value", Integer.parseInt(scene_value.trim()));
		JsonMap.put("security_mode", security_mode);
		JsonMap.put("comb_control_id", comb_control_id);
		JsonMap.put("timer_start_id", timer_start_id);
		JsonMap.put("timer_stop_id", timer_stop_id);
		JsonMap.put("security_start_id", security_start_id);
		JsonMap.put("security_stop_id", security_stop_id);
		JsonMap.put("envir_start_id", envir_start_id);
		JsonMap.put("envir_stop_id", envir_stop_id);

		controlUtils.sendDataToServer(JsonMap, new RecvierCallBack() {

			@Override
			public void onSuccess(Object result) {
				Log.d("fbw", "sceneSetting rec success:" + result.toString());
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.result = result;
				Message msg = mHandler.obtainMessage();
				msg.what = GlobalConstant.SCENE_SUCCESS;// 请求服务器成功
				msg.obj = value;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String reason, Object result) {
				Log.d("fbw", "sceneSetting rec err:" + result.toString());
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.msg = reason;
				value.result = result;
				Message msg = mHandler.obtainMessage();
				msg.what = GlobalConstant.RCV_FAILURE;
				msg.obj = value;
				mHandler.sendMessage(msg);
			}
		}, false);
		// Runs after sendDataToServer returns, so the reply logs inside the callback may appear
		// before or after this line depending on when the callback runs.
		Log.d("fbw", "sceneSetting send:" + JsonMap.toString());
	}

	/**
	 * Renames a scene identified by its numeric value; the parsed integer and the new name are
	 * sent, and the reply is passed through unparsed.
	 */
	public void modifySceneName(String scene_value, String scene_name, final RecvierCallBack recvierCallBack) {
		HashMap<String, Object> JsonMap = new HashMap<String, Object>();
		JsonMap.put("msg_type", "scene_info");
		JsonMap.put("command", "modify");
		JsonMap.put("from_account", XHCApplication.FROM_ACCOUNT);
		JsonMap.put("from_role", "phone");
		JsonMap.put("scene_name", scene_name);
		JsonMap.put("scene_value", Integer.parseInt(scene_value.trim()));

		controlUtils.sendDataToServer(JsonMap, new RecvierCallBack() {

			@Override
			public void onSuccess(Object result) {
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.result = result;
				Message msg = mHandler.obtainMessage();
				msg.what = GlobalConstant.SCENE_SUCCESS;// 请求服务器成功
				msg.obj = value;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String reason, Object result) {
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.msg = reason;
				value.result = result;
				Message msg = mHandler.obtainMessage();
				msg.what = GlobalConstant.RCV_FAILURE;
				msg.obj = value;
				mHandler.sendMessage(msg);
			}
		}, true);
	}

	/**
	 * Triggers a scene by name instead of by number; the msg_type and command match the int
	 * overloads, with scene_name in place of scene_value.
	 */
	public void sceneControl(String scene_name, final RecvierCallBack recvierCallBack) {
		HashMap<String, Object> JsonMap = new HashMap<String, Object>();
		JsonMap.put("msg_type", "scene_info");
		JsonMap.put("command", "control");
		JsonMap.put("from_account", XHCApplication.FROM_ACCOUNT);
		JsonMap.put("from_role", "phone");
		JsonMap.put("scene_name", scene_name);

		controlUtils.sendDataToServer(JsonMap, new RecvierCallBack() {
			@Override
			public void onSuccess(Object result) {
				Log.d("fbw", "sceneControl rec:" + result.toString());
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.result = result;
				Message msg = mHandler.obtainMessage();
				msg.what = GlobalConstant.SCENE_SUCCESS;// 请求服务器成功
				msg.obj = value;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String reason, Object result) {
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.msg = reason;
				value.result = result;
				Message msg = mHandler.obtainMessage();
				msg.what = GlobalConstant.RCV_FAILURE;
				msg.obj = value;
				mHandler.sendMessage(msg);
			}
		}, true);
		Log.d("fbw", "sceneControl:" + JsonMap.toString());
	}

	/**
	 * Triggers a scene by its number, with the reply posted through mHandler like the other
	 * RecvierCallBack methods.
	 */
	public void sceneControl(int scene_value, final RecvierCallBack recvierCallBack) {
		HashMap<String, Object> JsonMap = new HashMap<String, Object>();
		JsonMap.put("msg_type", "scene_info");
		JsonMap.put("command", "control");
		JsonMap.put("from_account", XHCApplication.FROM_ACCOUNT);
		JsonMap.put("from_role", "phone");
		JsonMap.put("scene_value", scene_value);

		controlUtils.sendDataToServer(JsonMap, new RecvierCallBack() {

			@Override
			public void onSuccess(Object result) {
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.result = result;
				Message msg = mHandler.obtainMessage();
				msg.what = GlobalConstant.SCENE_SUCCESS;// 请求服务器成功
				msg.obj = value;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String reason, Object result) {
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.msg = reason;
				value.result = result;
				Message msg = mHandler.obtainMessage();
				msg.what = GlobalConstant.RCV_FAILURE;
				msg.obj = value;
				mHandler.sendMessage(msg);
			}
		}, true);
	}

	/**
	 * Hands the request and listener straight to XhcSendData, so no ReturnValue is built, mHandler
	 * is not involved, and the listener runs on whatever thread XhcSendData calls it from.
	 */
	public void sceneControl(int scene_value, final XhcGetDataBackListener listener) {
		HashMap<String, Object> JsonMap = new HashMap<String, Object>();
		JsonMap.put("msg_type", "scene_info");
		JsonMap.put("command", "control");
		JsonMap.put("from_account", XHCApplication.FROM_ACCOUNT);
		JsonMap.put("from_role", "phone");
		JsonMap.put("scene_value", scene_value);

		XhcSendData.sendMessage(JsonMap, listener);
	}

	/**
	 * The argument is sent under scene_name as text, not parsed as a number as sceneDelete does
	 * with its scene_value.
	 */
	public void sceneAdd(String scene_value, final RecvierCallBack recvierCallBack) {
		HashMap<String, Object> JsonMap = new HashMap<String, Object>();
		JsonMap.put("msg_type", "scene_info");
		JsonMap.put("command", "add");
		JsonMap.put("from_account", XHCApplication.FROM_ACCOUNT);
		JsonMap.put("from_role", "phone");
		JsonMap.put("scene_name", scene_value);

		controlUtils.sendDataToServer(JsonMap, new RecvierCallBack() {

			@Override
			public void onSuccess(Object result) {
				SceneInfo addScene = new SceneInfo();
				// The whole reply object, not a scenes array, is mapped onto one SceneInfo, which
				// becomes the caller's result.
				JSONObject obj = JSON.parseObject(result.toString());
				addScene = JSON.parseObject(obj.toJSONString(), SceneInfo.class);

				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.result = addScene;
				Message msg = mHandler.obtainMessage();
				msg.what = GlobalConstant.SCENE_SUCCESS;// 请求服务器成功
				msg.obj = value;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String reason, Object result) {
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.msg = reason;
				value.result = result;
				Message msg = mHandler.obtainMessage();
				msg.what = GlobalConstant.RCV_FAILURE;
				msg.obj = value;
				mHandler.sendMessage(msg);
			}
		}, true);
	}

	/**
	 * Deletes by number; a blank or non-numeric scene_value throws NumberFormatException from
	 * parseInt before the request is sent.
	 */
	public void sceneDelete(String scene_value, final RecvierCallBack recvierCallBack) {
		HashMap<String, Object> JsonMap = new HashMap<String, Object>();
		JsonMap.put("msg_type", "scene_info");
		JsonMap.put("command", "delete");
		JsonMap.put("from_account", XHCApplication.FROM_ACCOUNT);
		JsonMap.put("from_role", "phone");
		JsonMap.put("scene_value", Integer.parseInt(scene_value.trim()));

		controlUtils.sendDataToServer(JsonMap, new RecvierCallBack() {
			@Override
			public void onSuccess(Object result) {
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.result = result;
				Message msg = mHandler.obtainMessage();
				msg.what = GlobalConstant.SCENE_SUCCESS;// 请求服务器成功
				msg.obj = value;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String reason, Object result) {
				ReturnValue value = new ReturnValue();
				value.recvierCallBack = recvierCallBack;
				value.msg = reason;
				value.result = result;
				Message msg = mHandler.obtainMessage();
				msg.what = GlobalConstant.RCV_FAILURE;
				msg.obj = value;
				mHandler.sendMessage(msg);
			}
		}, true);
	}

	/**
	 * Created while the outer object is constructed, so it handles messages on that thread's
	 * Looper; every RecvierCallBack path in this class ends here.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only the two codes set in this class are handled. SCENE_SUCCESS carries the success path and
			// RCV_FAILURE the failure path. Any other code is ignored.
			case GlobalConstant.SCENE_SUCCESS:// 请求服务器成功
				ReturnValue value = (ReturnValue) msg.obj;
				RecvierCallBack recvierCallBack = value.recvierCallBack;

				Object obj = value.result;
				// A null result on the success path is dropped: neither onSuccess nor onFailure is
				// called, so a successful reply carrying null gives the caller no callback at all.
				if (obj != null) {
					recvierCallBack.onSuccess(obj);
				}
				break;
			case GlobalConstant.RCV_FAILURE:
				ReturnValue value2 = (ReturnValue) msg.obj;
				RecvierCallBack recvierCallBack2 = value2.recvierCallBack;

				// Failure is forwarded whenever this case is reached, with msg and result passed
				// on even if either is null.
				recvierCallBack2.onFailure(value2.msg, value2.result);
				break;

			default:
				break;
			}
		};
	};
}
