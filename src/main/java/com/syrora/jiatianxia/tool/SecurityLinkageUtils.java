/*
 * Sends security_control_manager requests (query, add, modify, delete, start and stop) for zone
 * linkage rules through a DeviceControlUtils, then hands each reply back to the caller's
 * RecvierCallBack. Each public method builds a HashMap request and gives sendDataToServer an inner
 * callback. That callback wraps the caller's callback and the outcome in a ReturnValue and posts
 * it to mHandler as SECURITYLINKAGE_SUCCESS or RCV_FAILURE. mHandler then calls the caller's
 * onSuccess or onFailure on the thread whose Looper it was bound to when the instance was built.
 * Building an instance on a thread without a Looper throws.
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
import com.syrora.jiatianxia.entity.SecurityLinkageEntity;
import com.syrora.jiatianxia.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SecurityLinkageUtils{
	
	/**
	 * Holds the list from the latest query with id -1. Each such reply replaces the list rather
	 * than adding to it, and the same list object is the result handed to the caller.
	 */
	private ArrayList<SecurityLinkageEntity> securityList = null;
	/**
	 * Transport for all six requests, created per instance from the Context given to the
	 * constructor.
	 */
	private DeviceControlUtils controlUtils = null;
	/**
	 * mHandler's field initialiser runs before this constructor body, so the handler exists as
	 * soon as the object does.
	 */
	public SecurityLinkageUtils(Context mContext) {
		controlUtils = new DeviceControlUtils(mContext);
		securityList = new ArrayList<SecurityLinkageEntity>();
	}

	
	//联动: 防区联动查询，securityControlId为-1时查询所有联动控制命令
	public void querySecurityLinkage(final int securityControlId,final RecvierCallBack recvierCallBack,boolean isEncrypt) {
		
		// Every request carries the same four header keys, and only command and the rule fields
		// change between methods. Example: querySecurityLinkage(5, cb, false) sends msg_type
		// security_control_manager, command query, from_role phone and security_control_id 5.
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("msg_type", "security_control_manager");
		map.put("command", "query");
		map.put("from_account", XHCApplication.FROM_ACCOUNT);
		map.put("from_role", "phone");
		map.put("security_control_id", securityControlId);
		// Only query passes isEncrypt on to the transport.
		controlUtils.sendDataToServer(map, new RecvierCallBack() {
			
			@Override
			public void onSuccess(Object response) {
				ReturnValue rValue = new ReturnValue();
				rValue.recvierCallBack = recvierCallBack;
				// The response is parsed again from its toString() text, so the response object
				// only needs to print as JSON.
				JSONObject param = JSON.parseObject(response.toString());
				// The id chooses the reply shape. A single id maps the whole reply object to one
				// SecurityLinkageEntity. An id of -1 reads the entities from the reply's controls
				// array, so the result is a list.
				if(securityControlId != -1){
					SecurityLinkageEntity securityEntity = new SecurityLinkageEntity();
					SecurityLinkageEntity entity = JSON.parseObject(param.toJSONString(), SecurityLinkageEntity.class);
					rValue.result = entity;
				}else{
					// If the reply has no controls key, getJSONArray returns null and the next
					// line throws NullPointerException before any message is posted.
					JSONArray controls = param.getJSONArray("controls");
					securityList = (ArrayList<SecurityLinkageEntity>) JSON.parseArray(controls.toJSONString(), SecurityLinkageEntity.class);
					rValue.result = securityList;
				}
				// Code SECURITYLINKAGE_SUCCESS is the success code in this class; the handler forwards it to
				// onSuccess.
				Message message = mHandler.obtainMessage();
				message.what = GlobalConstant.SECURITYLINKAGE_SUCCESS;
				message.obj = rValue;
				mHandler.sendMessage(message);
			}
			
			@Override
			public void onFailure(String prompt, Object result) {
				// The transport's prompt and result are passed on unchanged, so the caller's
				// onFailure receives them exactly as reported.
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

	//联动: 防区联动控制
	/*增加 设置联动结束字段 并赋值为空 */
	public void addSecurityLinkage( String securityName,int securityState,String sensorName,int securityMode, int startTime, int stopTime, String controlType, int objectId,
			 String funcCommand, org.json.JSONObject funcValue, final RecvierCallBack recvierCallBack) {
		
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("msg_type", "security_control_manager");
		map.put("command", "add");
		map.put("from_account", XHCApplication.FROM_ACCOUNT);
		map.put("from_role", "phone");
		map.put("security_control_name", securityName);
		map.put("security_state", securityState);
		map.put("sensor_name", sensorName);
		map.put("security_mode", securityMode);
		map.put("start_time", startTime);
		map.put("stop_time", stopTime);
		map.put("security_control_type", controlType);
		map.put("object_id", objectId);
		map.put("func_command", funcCommand);
		map.put("func_value", funcValue);
		// 下一次联动
		map.put("next_security_control_type", "");
		// Every next_* key is filled from constants, an empty string or -1, and never from the
		// arguments, so each add sends the same follow-up fields whatever the caller passes.
		map.put("next_inter_time", -1);
		map.put("next_object_id", -1);
		map.put("next_func_command", "");
		map.put("next_func_value", "");
		
		// Logs the full request map at error level, including from_account and funcValue.
		LogUtil.e("chb112=>", "=map=222=>"+map);
		
		// Uses the two-argument sendDataToServer overload, so no encryption flag is passed, unlike
		// querySecurityLinkage.
		controlUtils.sendDataToServer(map, new RecvierCallBack() {
			
			@Override
			public void onSuccess(Object result) {
				ReturnValue rValue = new ReturnValue();
				rValue.recvierCallBack = recvierCallBack;
				// The raw server response is passed on without parsing; only query turns the reply
				// into entities.
				rValue.result = result;
				Message message = mHandler.obtainMessage();
				message.what = GlobalConstant.SECURITYLINKAGE_SUCCESS;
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
	
	
	//联动: 防区联动控制
	/*增加 设置联动结束字段 并赋值为空 */
	public void modifySecurityLinkage(String securityName,int securityState,String sensorName,int securityMode, int startTime, int stopTime, String controlType, int objectId, int securityControlId,
			String funcCommand, org.json.JSONObject funcValue, final RecvierCallBack recvierCallBack) {
		
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("msg_type", "security_control_manager");
		map.put("command", "modify");
		map.put("from_account", XHCApplication.FROM_ACCOUNT);
		map.put("from_role", "phone");
		map.put("security_control_name", securityName);
		// The id picks which existing rule is changed. Every other field is sent again exactly as
		// in add, not as a partial update.
		map.put("security_control_id", securityControlId);
		map.put("security_state", securityState);
		map.put("sensor_name", sensorName);
		map.put("security_mode", securityMode);
		map.put("start_time", startTime);
		map.put("stop_time", stopTime);
		map.put("security_control_type", controlType);
		map.put("object_id", objectId);
		map.put("func_command", funcCommand);
		map.put("func_value", funcValue);
		// 下一次联动
		map.put("next_security_control_type", "");
		// Same constant next_* values as add, so a modify also resets these keys whatever the
		// stored rule held.
		map.put("next_inter_time", -1);
		map.put("next_object_id", -1);
		map.put("next_func_command", "");
		map.put("next_func_value", "");
		
		LogUtil.e("chb112=>", "=map=111=>"+map);
		
		// Two-argument overload again; modify, delete, start and stop never pass an encryption
		// flag.
		controlUtils.sendDataToServer(map, new RecvierCallBack() {
			
			@Override
			public void onSuccess(Object result) {
				ReturnValue rValue = new ReturnValue();
				rValue.recvierCallBack = recvierCallBack;
				rValue.result = result;
				Message message = mHandler.obtainMessage();
				message.what = GlobalConstant.SECURITYLINKAGE_SUCCESS;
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
	
	//联动: 防区联动删除
	public void deleteSecurityLinkage(int securityControlId,final RecvierCallBack recvierCallBack) {
		
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("msg_type", "security_control_manager");
		map.put("command", "delete");
		map.put("from_account", XHCApplication.FROM_ACCOUNT);
		map.put("from_role", "phone");
		// Delete, start and stop send only the header keys plus security_control_id; they differ
		// only in the command string.
		map.put("security_control_id", securityControlId);
		
		controlUtils.sendDataToServer(map, new RecvierCallBack() {
			
			@Override
			public void onSuccess(Object result) {
				ReturnValue rValue = new ReturnValue();
				rValue.recvierCallBack = recvierCallBack;
				rValue.result = result;
				Message message = mHandler.obtainMessage();
				message.what = GlobalConstant.SECURITYLINKAGE_SUCCESS;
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
	
	
	//联动: 防区联动启动
	public void startSecurityLinkage(int securityControlId,final RecvierCallBack recvierCallBack) {
		
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("msg_type", "security_control_manager");
		// Start and stop reply through the same SECURITYLINKAGE_SUCCESS code as every other
		// request, so the caller's callback cannot tell them apart by code.
		map.put("command", "start");
		map.put("from_account", XHCApplication.FROM_ACCOUNT);
		map.put("from_role", "phone");
		map.put("security_control_id", securityControlId);
		controlUtils.sendDataToServer(map, new RecvierCallBack() {
			
			@Override
			public void onSuccess(Object result) {
				ReturnValue rValue = new ReturnValue();
				rValue.recvierCallBack = recvierCallBack;
				rValue.result = result;
				Message message = mHandler.obtainMessage();
				message.what = GlobalConstant.SECURITYLINKAGE_SUCCESS;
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
	
	//联动: 防区联动停止
	public void stopSecurityLinkage(int securityControlId,final RecvierCallBack recvierCallBack) {
		
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("msg_type", "security_control_manager");
		map.put("command", "stop");
		map.put("from_account", XHCApplication.FROM_ACCOUNT);
		map.put("from_role", "phone");
		map.put("security_control_id", securityControlId);
		
		
		controlUtils.sendDataToServer(map, new RecvierCallBack() {
			
			@Override
			public void onSuccess(Object result) {
				ReturnValue rValue = new ReturnValue();
				rValue.recvierCallBack = recvierCallBack;
				rValue.result = result;
				Message message = mHandler.obtainMessage();
				message.what = GlobalConstant.SECURITYLINKAGE_SUCCESS;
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
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * creates this object and runs handleMessage there. Every callback to the caller passes
	 * through it.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GlobalConstant.SECURITYLINKAGE_SUCCESS: {
				
				ReturnValue returnValue = (ReturnValue) msg.obj;
				RecvierCallBack callBack = returnValue.recvierCallBack;
				// A null result is dropped without notice: neither onSuccess nor onFailure is
				// called. Example: if delete reports success with a null response, nothing reaches
				// the caller.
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

			// Codes other than SECURITYLINKAGE_SUCCESS and RCV_FAILURE are ignored.
			default:
				break;
			}
		}
		
	};
	
}
