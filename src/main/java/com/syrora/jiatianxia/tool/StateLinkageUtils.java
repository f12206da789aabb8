/*
 * Builds state_control_manager requests for query, add, modify, delete, start and stop of state
 * linkage rules, each identified by state_control_id. Each reply reaches the caller's
 * RecvierCallBack through mHandler, on the thread that built the instance. Unlike the security
 * class, query always expects a controls array and always yields a list. Add and modify send
 * control_type and no next_* keys.
 */
package com.syrora.jiatianxia.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.StatelinkageEntity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Same request and reply pattern as SecurityLinkageUtils, but for state_control_manager. Success
 * is posted with code STATEYLINKAGE_SUCCESS, while failures share code RCV_FAILURE.
 */
public class StateLinkageUtils{
	
	/**
	 * Replaced on every successful query, and the same list object is the result passed to the
	 * caller.
	 */
	private ArrayList<StatelinkageEntity> stateList = null;
	/**
	 * Transport for all six requests, created from the constructor's Context.
	 */
	private DeviceControlUtils controlUtils = null;
	public StateLinkageUtils(Context mContext) {
		controlUtils = new DeviceControlUtils(mContext);
		stateList = new ArrayList<StatelinkageEntity>();
	}

	
	//联动: 状态联动一次性查询所有联动控制命令
	public void queryStateLinkage( final int stateControlId, final RecvierCallBack recvierCallBack, boolean isEncrypt) {
		
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("msg_type", "state_control_manager");
		map.put("command", "query");
		map.put("from_account", XHCApplication.FROM_ACCOUNT);
		map.put("from_role", "phone");
		// state_control_id is sent as given, but every reply is parsed the same way, as a list
		// from controls. A query for one id therefore still gives the caller a list.
		map.put("state_control_id", stateControlId);
		controlUtils.sendDataToServer(map, new RecvierCallBack() {
			
			@Override
			public void onSuccess(Object response) {
				com.alibaba.fastjson.JSONObject param = JSON.parseObject(response.toString());
				// A reply without a controls key makes controls null, and the next line throws
				// NullPointerException before any message is posted.
				JSONArray controls = param.getJSONArray("controls");
				stateList = (ArrayList<StatelinkageEntity>) JSON.parseArray(controls.toJSONString(), StatelinkageEntity.class);
				ReturnValue rValue = new ReturnValue();
				rValue.recvierCallBack = recvierCallBack;
				rValue.result = stateList;
				Message message = mHandler.obtainMessage();
				// The handler below matches only this constant for success, so every success in
				// this class must post it. Any other code would fall into the default branch and
				// be ignored.
				message.what = GlobalConstant.STATEYLINKAGE_SUCCESS;
				message.obj = rValue;
				mHandler.sendMessage(message);
			}
			
			@Override
			public void onFailure(String prompt, Object result) {
				// Failure keeps the transport's prompt and result unchanged for the caller's
				// onFailure.
				ReturnValue rValue = new ReturnValue();
				rValue.recvierCallBack = recvierCallBack;
				rValue.msg = prompt;
				rValue.result = result;
				Message message = mHandler.obtainMessage();
				message.what = GlobalConstant.RCV_FAILURE;
				message.obj = rValue;
				mHandler.sendMessage(message);
			}
		}, isEncrypt);
		
	}

	//联动: 状态联动控制
	public void addStateLinkage( String stateControlName, int stateDevId,String stateDevState,  int startTime, int stopTime,
			String controlType,   int objectId, String funcCommand,  JSONObject funcValue, final RecvierCallBack recvierCallBack) {
		
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("msg_type", "state_control_manager");
		map.put("command", "add");
		map.put("from_account", XHCApplication.FROM_ACCOUNT);
		map.put("from_role", "phone");
		map.put("state_control_name", stateControlName);
		map.put("state_dev_id", stateDevId);
		map.put("state_dev_state", stateDevState);
		map.put("start_time", startTime);
		map.put("stop_time", stopTime);
		// The key here is control_type, not security_control_type as in the security requests.
		map.put("control_type", controlType);
		map.put("object_id", objectId);
		map.put("func_command", funcCommand);
		// funcValue is an org.json JSONObject placed in the map as an object; turning it into text
		// is left to sendDataToServer.
		map.put("func_value", funcValue);
		// Two-argument sendDataToServer overload: only query passes an encryption flag.
		controlUtils.sendDataToServer(map, new RecvierCallBack() {
			
			@Override
			public void onSuccess(Object result) {
				ReturnValue rValue = new ReturnValue();
				rValue.recvierCallBack = recvierCallBack;
				// The raw response is passed on unparsed; only query converts replies into
				// entities.
				rValue.result = result;
				Message message = mHandler.obtainMessage();
				message.what = GlobalConstant.STATEYLINKAGE_SUCCESS;
				message.obj = rValue;
				mHandler.sendMessage(message);
			}
			
			@Override
			public void onFailure(String prompt, Object result) {
				ReturnValue rValue = new ReturnValue();
				rValue.recvierCallBack = recvierCallBack;
				rValue.msg = prompt;
				rValue.result = result;
				Message message = mHandler.obtainMessage();
				message.what = GlobalConstant.RCV_FAILURE;
				message.obj = rValue;
				mHandler.sendMessage(message);
			}
		});
		
	}
	
	
	//联动: 状态联动控制
	public void modifyStateLinkage(String stateControlName,  int stateControlId, int stateDevId,String stateDevState,  int startTime, int stopTime,
			String controlType,   int objectId, String funcCommand,  JSONObject funcValue, final RecvierCallBack recvierCallBack) {
		
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("msg_type", "state_control_manager");
		map.put("command", "modify");
		map.put("from_account", XHCApplication.FROM_ACCOUNT);
		map.put("from_role", "phone");
		map.put("state_control_name", stateControlName);
		// The id chooses which rule changes. Every other field is sent again as in add, so omitted
		// values are not kept.
		map.put("state_control_id", stateControlId);
		map.put("state_dev_id", stateDevId);
		map.put("state_dev_state", stateDevState);
		map.put("start_time", startTime);
		map.put("stop_time", stopTime);
		map.put("control_type", controlType);
		map.put("object_id", objectId);
		map.put("func_command", funcCommand);
		map.put("func_value", funcValue);
		controlUtils.sendDataToServer(map, new RecvierCallBack() {
			
			@Override
			public void onSuccess(Object result) {
				ReturnValue rValue = new ReturnValue();
				rValue.recvierCallBack = recvierCallBack;
				rValue.result = result;
				Message message = mHandler.obtainMessage();
				message.what = GlobalConstant.STATEYLINKAGE_SUCCESS;
				message.obj = rValue;
				mHandler.sendMessage(message);
			}
			
			@Override
			public void onFailure(String prompt, Object result) {
				ReturnValue rValue = new ReturnValue();
				rValue.recvierCallBack = recvierCallBack;
				rValue.msg = prompt;
				rValue.result = result;
				Message message = mHandler.obtainMessage();
				message.what = GlobalConstant.RCV_FAILURE;
				message.obj = rValue;
				mHandler.sendMessage(message);
			}
		});
		
	}
	
	//联动: 状态联动删除
	public void deleteStateLinkage( int stateControlId, final RecvierCallBack recvierCallBack) {
		
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("msg_type", "state_control_manager");
		map.put("command", "delete");
		map.put("from_account", XHCApplication.FROM_ACCOUNT);
		map.put("from_role", "phone");
		// Delete, start and stop send only the header keys plus state_control_id; they differ only
		// in command.
		map.put("state_control_id", stateControlId);
		
		controlUtils.sendDataToServer(map, new RecvierCallBack() {
			
			@Override
			public void onSuccess(Object result) {
				ReturnValue rValue = new ReturnValue();
				rValue.recvierCallBack = recvierCallBack;
				rValue.result = result;
				Message message = mHandler.obtainMessage();
				message.what = GlobalConstant.STATEYLINKAGE_SUCCESS;
				message.obj = rValue;
				mHandler.sendMessage(message);
			}
			
			@Override
			public void onFailure(String prompt, Object result) {
				ReturnValue rValue = new ReturnValue();
				rValue.recvierCallBack = recvierCallBack;
				rValue.msg = prompt;
				rValue.result = result;
				Message message = mHandler.obtainMessage();
				message.what = GlobalConstant.RCV_FAILURE;
				message.obj = rValue;
				mHandler.sendMessage(message);
			}
		});
		
	}
	
	
	//联动: 状态联动启动
	public void startStateLinkage( int stateControlId, final RecvierCallBack recvierCallBack) {
		
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("msg_type", "state_control_manager");
		map.put("command", "start");
		map.put("from_account", XHCApplication.FROM_ACCOUNT);
		map.put("from_role", "phone");
		// Start is reported with the same success code as every other request.
		map.put("state_control_id", stateControlId);
		controlUtils.sendDataToServer(map, new RecvierCallBack() {
			
			@Override
			public void onSuccess(Object result) {
				ReturnValue rValue = new ReturnValue();
				rValue.recvierCallBack = recvierCallBack;
				rValue.result = result;
				Message message = mHandler.obtainMessage();
				message.what = GlobalConstant.STATEYLINKAGE_SUCCESS;
				message.obj = rValue;
				mHandler.sendMessage(message);
			}
			
			@Override
			public void onFailure(String prompt, Object result) {
				ReturnValue rValue = new ReturnValue();
				rValue.recvierCallBack = recvierCallBack;
				rValue.msg = prompt;
				rValue.result = result;
				Message message = mHandler.obtainMessage();
				message.what = GlobalConstant.RCV_FAILURE;
				message.obj = rValue;
				mHandler.sendMessage(message);
			}
		});
	
	}
	
	//联动: 状态联动停止
	public void stopStateLinkage(int stateControlId,final RecvierCallBack recvierCallBack) {
		
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("msg_type", "state_control_manager");
		map.put("command", "stop");
		map.put("from_account", XHCApplication.FROM_ACCOUNT);
		map.put("from_role", "phone");
		// Stop mirrors start except for the command string.
		map.put("state_control_id", stateControlId);
		
		
		controlUtils.sendDataToServer(map, new RecvierCallBack() {
			
			@Override
			public void onSuccess(Object result) {
				ReturnValue rValue = new ReturnValue();
				rValue.recvierCallBack = recvierCallBack;
				rValue.result = result;
				Message message = mHandler.obtainMessage();
				message.what = GlobalConstant.STATEYLINKAGE_SUCCESS;
				message.obj = rValue;
				mHandler.sendMessage(message);
			}
			
			@Override
			public void onFailure(String prompt, Object result) {
				ReturnValue rValue = new ReturnValue();
				rValue.recvierCallBack = recvierCallBack;
				rValue.msg = prompt;
				rValue.result = result;
				Message message = mHandler.obtainMessage();
				message.what = GlobalConstant.RCV_FAILURE;
				message.obj = rValue;
				mHandler.sendMessage(message);
			}
		});
	}
	
	/**
	 * The no-argument Handler constructor binds it to the creating thread's Looper, which is where
	 * both caller callbacks run.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GlobalConstant.STATEYLINKAGE_SUCCESS: {
				
				ReturnValue returnValue = (ReturnValue) msg.obj;
				RecvierCallBack callBack = returnValue.recvierCallBack;
				// A null result is dropped: the caller gets neither onSuccess nor onFailure.
				if (returnValue.result != null) {
					callBack.onSuccess(returnValue.result);
				}
				
				break;
			}
			case GlobalConstant.RCV_FAILURE: {
				
				ReturnValue returnValue = (ReturnValue) msg.obj;
				RecvierCallBack callBack = returnValue.recvierCallBack;
				// Failures are forwarded even when msg or result is null.
				callBack.onFailure(returnValue.msg,returnValue.result);
				break;
			}

			// Codes other than STATEYLINKAGE_SUCCESS and RCV_FAILURE are ignored.
			default:
				break;
			}
		}
		
	};
	
}
