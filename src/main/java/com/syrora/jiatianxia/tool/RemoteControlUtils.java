/*
 * Sends request maps to a remote server through the SDK and turns its JSON replies into callbacks,
 * toasts, database rows, a notification and broadcasts. Each send overload first checks network
 * access and the remote socket state. The two overloads that take a command also require the
 * remote login flag, except for commands 1024, 1025, 1026 and 1028, and then store that command in
 * mCmd. The one shared listener parses every reply: when the reply's "cmd" equals mCmd and a
 * callback is stored, it posts a ReturnValue to mHandler, which calls the callback on the
 * handler's thread. Because mCmd, mRecvierCallBack and progressDialog are single fields of the
 * singleton, each new send replaces the previous request's expected command, callback and dialog.
 */
package com.syrora.jiatianxia.tool;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.PopupWindow;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.MyFriendManageActivity;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.XHCAppConfig;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogImpl;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.utils.DBManager;
import com.syrora.jiatianxia.utils.DataBaseHelper;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.NetStateCheck;
import com.syrora.jiatianxia.utils.RunningTaskUtil;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xhc.smarthome.opensdk.communication.XhcSendData;
import xhc.smarthome.opensdk.interfaces.XhcGetRemoteDataListener;
import xhc.smarthome.opensdk.service.SocketServer;

/**
 * @目的 发送命令到服务器
 */
@SuppressLint("HandlerLeak")
public class RemoteControlUtils {

	/**
	 * What codes mHandler switches on; RCV_TIME_OUT is also posted by the progress dialog
	 * callback, not only by the listener.
	 */
	public static final int RCV_TIME_OUT = 0x4100;
	public static final int RCV_SUCCESS = 0x4101;
	public static final int RCV_FAILURE = 0x4102;
	public static final int LOGIN_ERROR = 0x4200;
	/**
	 * Command of the latest two- or three-argument send; replies carrying any other "cmd" never
	 * reach the stored callback.
	 */
	private int mCmd;
	/**
	 * Created lazily the first time a reply needs to store a row, then reused for all later
	 * replies.
	 */
	private DBManager dbManager;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this instance, which
	 * is the first caller of getInstance, so all callbacks and toasts below run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ReturnValue value = null;
			switch (msg.what) {
			case RCV_TIME_OUT:
				value = (ReturnValue) msg.obj;
				// From the dialog callback this arrives with msg "-1" and a null result.
				value.recvierCallBack.onFailure(value.msg, value.result);
				break;
			case RCV_SUCCESS:
				value = (ReturnValue) msg.obj;
				// The listener always sets result to the non-empty reply text, so a posted success
				// reaches onSuccess with the raw JSON string.
				if (value.isSuccess && value.result != null) {
					value.recvierCallBack.onSuccess(value.result);
				}
				break;
			case RCV_FAILURE:
				value = (ReturnValue) msg.obj;
				value.recvierCallBack.onFailure(value.msg, value.result);
				// value.msg must be non-null here; the listener sets it to the decimal text of the
				// reply's "result", e.g. result 3 gives "3".
				if (value.msg.equals("same")) {
					ToastUtil.show(XHCApplication.getContext(),
							R.string.tip_name_same);
				} else if (value.msg.equals("exists")) {
					ToastUtil.show(XHCApplication.getContext(),
							R.string.tip_exists);
				} else if(value.msg.equals("executing")){
					ToastUtil.show(XHCApplication.getContext(),
							R.string.tip_executing);
				}
				Log.e("IDataBackError", value.msg);
				break;
			// Posted only by the listener, when a login reply (cmd 1026) carries a non-zero
			// result.
			case LOGIN_ERROR:
				LogUtil.v("chb111=>", "====登录异常===1111==");
				ToastUtil.show(XHCApplication.getContext(),
						XHCApplication.getContext().getString(R.string.str_toast10));
				break;
			}
		}
	};
	/**
	 * Created on the first getInstance call; that thread also becomes mHandler's thread.
	 */
	private static RemoteControlUtils instance;
	/**
	 * Application context captured at construction; used for toasts and strings in the one- and
	 * two-argument sends and in the listener.
	 */
	private Context context = XHCApplication.getContext();
	private Dialog progressDialog;
	/**
	 * Callback of the latest three-argument send; it stays set after a reply, so a later reply
	 * with the same cmd calls it again.
	 */
	private RecvierCallBack mRecvierCallBack;

	public static RemoteControlUtils getInstance() {
		if (instance == null) {
			instance = new RemoteControlUtils();
		}
		return instance;
	}

	/**
	 * @param value
	 * @info 上传服务器
	 */
	public void sendDataToRemoteServer(Map<String, Object> value) {
		// With no connection the request is dropped after a toast; nothing is sent and no callback
		// runs.
		if (!NetStateCheck.getInstance().isConnectingToInternet()) {
			ToastUtil.show(context, context.getString(R.string.str_toast12));
			return;
		}
		// When the SDK state is 0 and the socket is down, a connection is started but this request
		// is dropped, so the caller has to send again once connected.
		if(GlobalConstant.SDK_REMOTE_CONNECT_STATE == 0 && !SocketServer.isConnectRemoteServer()){
			SocketServer.ConnectRemoteServer();
			ToastUtil.show(XHCApplication.getContext(), context.getString(R.string.str_toast110));
			return;
		}
		// This overload leaves mCmd and mRecvierCallBack as they are, so its reply is matched
		// against whatever an earlier send stored.
		XhcSendData.sendMessageToserver(value, xhcGetDataBackListener);
	}

	public void sendDataToRemoteServer(int cmd, HashMap<String, Object> value) {
		if (!NetStateCheck.getInstance().isConnectingToInternet()) {
			ToastUtil.show(context, context.getString(R.string.str_toast12));
			return;
		}
		if(GlobalConstant.SDK_REMOTE_CONNECT_STATE == 0 && !SocketServer.isConnectRemoteServer()){
			SocketServer.ConnectRemoteServer();
			ToastUtil.show(XHCApplication.getContext(), context.getString(R.string.str_toast110));
			return;
		}
		// The listener treats a cmd 1026 reply as the login result, so 1026 and the other listed
		// commands must go out before REMOTE_LOGIN is set.
		if (cmd != 1024 && cmd != 1025 && cmd != 1026 && cmd != 1028) {
			if (!GlobalConstant.REMOTE_LOGIN) {
				ToastUtil.show(context, context.getString(R.string.str_toast111));
				// Not logged in: besides the toast, a REMOTE_AUTO_LOGIN broadcast is sent and the
				// request is dropped.
				XHCApplication.getContext().sendBroadcast(new Intent(GlobalConstant.REMOTE_AUTO_LOGIN));
				return;
			}
		}
		// Stored before sending so the listener can match the reply by its "cmd".
		this.mCmd = cmd;
		// mRecvierCallBack is cleared here, so a matching reply does not reach the callback of an
		// earlier three-argument call.
		this.mRecvierCallBack = null;
		XhcSendData.sendMessageToserver(value, xhcGetDataBackListener);
	}

	/**
	 * @param context
	 * @param cmd
	 * @param value
	 * @param recvierCallBack
	 * @param showHint
	 * @param hintContent
	 * @param timeOut
	 * @info 上传服务器
	 */
	public void sendDataToRemoteServer(Context context, int cmd,
			HashMap<String, Object> value, RecvierCallBack recvierCallBack,
			boolean showHint, String hintContent, long timeOut) {
		// Toasts here use the caller's context rather than the field.
		if (!NetStateCheck.getInstance().isConnectingToInternet()) {
			ToastUtil.show(context, context.getString(R.string.str_toast12));
			return;
		}
		
		if(GlobalConstant.SDK_REMOTE_CONNECT_STATE == 0 && !SocketServer.isConnectRemoteServer()){
			SocketServer.ConnectRemoteServer();
			ToastUtil.show(XHCApplication.getContext(), context.getString(R.string.str_toast110));
			return;
		}
		
		if (cmd != 1024 && cmd != 1025 && cmd != 1026 && cmd != 1028) {
			if (!GlobalConstant.REMOTE_LOGIN) {
				ToastUtil.show(context, context.getString(R.string.str_toast111));
				XHCApplication.getContext().sendBroadcast(new Intent(GlobalConstant.REMOTE_AUTO_LOGIN));
				return;
			}
		}
		this.mCmd = cmd;
		// Replaces any pending callback; the replaced one is never called.
		this.mRecvierCallBack = recvierCallBack;
		if (showHint) {
			DialogImpl dialogImpl = new DialogImpl();
			String tempHintContent = context.getString(R.string.str_logining3);
			// An empty hintContent falls back to the str_logining3 text.
			if(!StringUtil.isEmpty(hintContent)){
				tempHintContent = hintContent;
			}
			progressDialog = dialogImpl.showProgressDialog(context,tempHintContent,
					timeOut, new DialogPopupCallBack() {

						@Override
						public void onClick(PopupWindow pop, Object src) {
							// Uses the callback captured for this call, not the field, so it still
							// reaches this request's callback after a later send has replaced
							// mRecvierCallBack.
							ReturnValue value = new ReturnValue();
							value.recvierCallBack = recvierCallBack;
							value.result = null;
							value.msg = "-1";
							Message msg = mHandler.obtainMessage();
							msg.obj = value;
							msg.what = RCV_TIME_OUT;
							mHandler.sendMessage(msg);
						}
					});
		}
		// The progress dialog shown above is dismissed by the listener when any reply arrives.
		XhcSendData.sendMessageToserver(value, xhcGetDataBackListener);
	}

	/**
	 * Shared by all three send overloads; only the message text is read, code and flag are not
	 * used.
	 */
	public XhcGetRemoteDataListener xhcGetDataBackListener = new XhcGetRemoteDataListener() {
		
		@Override
		public void IDataBackSuccess(int code, int flag, String message) {
			
			// Fetched for every reply but only filled and posted for cmd 1101.
			NotificationCompat.Builder messageNotification = XHCApplication.getInstance().getMessageNotification();
			
			// Any reply dismisses the dialog, including push messages unrelated to the pending
			// request.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			String temp = message;
			LogUtil.d("GetRemoteData : " + temp);
			
			// An empty reply is ignored after the dialog has already been dismissed.
			if (StringUtil.isEmpty(temp)) {
				return;
			}
			try {
				JSONObject obj = new JSONObject(temp);
				// A reply without "cmd" stays -1 and is ignored; one without "result" stays -1
				// and, if its cmd matches, goes down the failure path with msg "-1".
				int cmd = -1;
				int result = -1;
				if(obj.has("cmd")){
					cmd = obj.getInt("cmd");
				}
				if(obj.has("result")){
					result = obj.getInt("result");
				}
				
				if (cmd == -1) {
					return;
				}

				RecvierCallBack mCallBack = mRecvierCallBack;
				if (mCallBack != null) {
					ReturnValue value = new ReturnValue();
					value.recvierCallBack = mRecvierCallBack;
					value.result = message;

					// Example: mCmd 1026 and reply {"cmd":1026,"result":0} posts RCV_SUCCESS; the
					// same reply with "result":5 posts RCV_FAILURE with msg "5".
					if (cmd == mCmd) {
						if (result == 0) {
							value.isSuccess = true;
							Message msg = mHandler.obtainMessage();
							msg.obj = value;
							msg.what = RCV_SUCCESS;
							mHandler.sendMessage(msg);
						} else {
							value.isSuccess = false;
							value.msg = result + "";
							Message msg = mHandler.obtainMessage();
							msg.obj = value;
							msg.what = RCV_FAILURE;
							mHandler.sendMessage(msg);
						}
					}
				}

				// 通知处理
				if (cmd == 1026) {
					// 登录
					int rs = -1;
					// Login replies are handled here whether or not a callback matched above.
					if(obj.has("result")){
						rs = obj.getInt("result");
					}
					LogUtil.v("chb111=>", "====登录===result==" + rs);
					// On result 0 the saved current user name becomes the logged-in sender,
					// REMOTE_LOGIN is set, and any host saved under that user in "hostconnect"
					// becomes the remote target; otherwise both flags are cleared and LOGIN_ERROR
					// is posted. REMOTE_LOGIN_STATE is broadcast in either case.
					if (rs == 0) {
						String username = (String) XHCAppConfig.getFromSharedPreferences(
								"com.syrora.jiatianxia_userinfo",
								"curUserName");
						XHCAppConfig.setUserName(username);
						SocketServer.setLoginRemoteServerState(true);
						SocketServer.setFromUsername(username);
						GlobalConstant.REMOTE_LOGIN = true;
						String connectHost = (String) XHCAppConfig.getFromSharedPreferences("hostconnect", username);
						if(!StringUtil.isEmpty(connectHost)){
							SocketServer.setToUsername(connectHost);
							XHCAppConfig.setRemoteCotrolName(connectHost);
							XHCAppConfig.setIs_connect_remote(true);
						}
					} else {
						GlobalConstant.REMOTE_LOGIN = false;
						XHCAppConfig.setIs_connect_remote(false);
						mHandler.sendEmptyMessage(LOGIN_ERROR);
					}
					
					XHCApplication.getContext().sendBroadcast(new Intent(GlobalConstant.REMOTE_LOGIN_STATE));
				}
				
				//消息
				if(cmd== 1032){
				}
				
				else if (cmd == 1045) {
					Log.e("remotedata", "客户端回复好友请求 1045");
				}else if (cmd == 1044) {
					// 获取来自服务器的好友请求信息
					Log.e("remotedata", "获取来自服务器的好友请求信息");
					// Each entry's "msg" is itself a JSON string and is parsed a second time. A
					// malformed entry throws to the outer catch, which skips the remaining entries
					// and the broadcast.
					if (obj.has("requestlist")) {
						JSONArray array = obj.getJSONArray("requestlist");
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject ob = array.getJSONObject(i);
								String msg = "";
								int createTime = 0;
								if (ob.has("msg")) {
									msg = ob.getString("msg");
								}
								if (ob.has("createtime")) {
									createTime = ob.getInt("createtime");
								}

								if (!StringUtil.isEmpty(msg)) {
									JSONObject msgOb = new JSONObject(msg);
									int friend_type = -1;
									if (msgOb.has("usertype")) {
										friend_type = msgOb.getInt("usertype");
									}
									String myName = "";
									if (msgOb.has("friendname")) {
										// The inner "friendname" is stored as the first name
										// argument and "username" as the second.
										myName = msgOb.getString("friendname");
									}
									String friendname = "";
									if (msgOb.has("username")) {
										friendname = msgOb.getString("username");
									}
									int msgCmd = 0;
									if (msgOb.has("cmd")) {
										msgCmd = msgOb.getInt("cmd");
									}
									// Receive time in whole seconds since the epoch, cast to int.
									int msgTime = (int) (System.currentTimeMillis() / 1000);
									if (dbManager == null) {
										dbManager = new DBManager(XHCApplication.getContext(),
												DataBaseHelper.dataBaseName,
												null, DataBaseHelper.VERSION);
									}
									dbManager.insertMsgRcv(msgCmd, myName,
											friendname, "", friend_type,
											createTime, msgTime, -1, 0);
								}
							}
							
							// Sent once after the loop, and only when the list was non-empty.
							XHCApplication.getInstance().sendBroadcast(new Intent(GlobalConstant.RCV_REMOTE_MSG));
						}
					}

				} else if (cmd == 1039) {
					// 离线信息获取
					Log.e("remotedata", "离线信息获取");
					
				} else if (cmd == 1100) {
					// 应答包
					Log.e("remotedata", "应答包");
					// Only savetype 0 messages are stored; the inner "msg" is parsed again and
					// only type 1007 produces a row, saved with 1007 as its command.
					if (obj.has("savetype") && obj.getInt("savetype") == 0) {
						// 收到离线消息 存入数据库
						if (obj.has("msg")) {
							try {
								JSONObject ob = new JSONObject(obj.getString("msg"));
								if (ob.has("type")) {
									if (ob.has("type")) {
										result = ob.getInt("type");
									}
									if (result == 1007) {
										// "values" is a third nested JSON string; a missing
										// "content" throws, and the inner catch then skips this
										// row and its broadcast.
										JSONObject values = new JSONObject(ob.getString("values"));
										int cmd2 = result;
										String content = values.getString("content");
										int msgtype = 0;
										if (values.has("msgtype")) {
											msgtype = values.getInt("msgtype");
										}
										int contentType = -1;
										if (values.has("contentType")) {
											contentType = values.getInt("contentType");
										}
										String version = "";
										if (values.has("version")) {
											version = values.getString("version");
										}
										String title = "";
										if (values.has("title")) {
											title = values.getString("title");
										}
										String date = "";
										if (values.has("time")) {
											date = values.getString("time");
										}
										String url = "";
										if (values.has("url")) {
											url = values.getString("url");
										}
										if (dbManager == null) {
											dbManager = new DBManager(XHCApplication.getContext(),
													DataBaseHelper.dataBaseName,
													null,
													DataBaseHelper.VERSION);
										}
										String fromUsername = "";
										String toUsername = "";
										int timeStamp = 0;
										if (obj.has("fromusername")) {
											fromUsername = obj.getString("fromusername");
										}
										if (obj.has("tousername")) {
											toUsername = obj.getString("tousername");
										}

										if (obj.has("createtime")) {
											timeStamp = obj.getInt("createtime");
										}
										dbManager.insertOfflineMsg(cmd2,
												content, msgtype, contentType,
												0, version, title, date, url,
												fromUsername, toUsername,
												timeStamp);
										
										XHCApplication.getInstance().sendBroadcast(new Intent(GlobalConstant.RCV_REMOTE_MSG));
									}
								} else if (ob.has("msg_type")) {
									
								} else if(ob.has("cmd")){
									
								}
							} catch (Exception e) {
								// Errors here are caught locally, so a bad offline message does
								// not abort the rest of the reply handling.
								e.printStackTrace();
							}
						}
					}

				} else if (cmd == 1101) {
					Log.e("remotedata", "收到好友请求");
					// The notification id is the constant 5555, so each new friend request
					// replaces the one already shown.
					messageNotification.setContentTitle(context.getString(R.string.str_tit1));
					messageNotification.setTicker(context.getString(R.string.str_tit2));
					messageNotification.setContentText(context.getString(R.string.str_tit3));
					
					Intent notificationIntent = new Intent();
					notificationIntent.putExtra("friends_flag", 1);
					notificationIntent.setClass(XHCApplication.getContext(),
							MyFriendManageActivity.class);
					// FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent, so
					// tapping opens MyFriendManageActivity with friends_flag 1.
					PendingIntent contentIntent = PendingIntent
							.getActivity(XHCApplication.getInstance(), 0,
									notificationIntent,
									PendingIntent.FLAG_UPDATE_CURRENT);
					
					messageNotification.setContentIntent(contentIntent);
					
					Notification notificaton = messageNotification.build();
					notificaton.icon = R.drawable.ic_launcher;
					notificaton.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
							| Notification.DEFAULT_LIGHTS;
					XHCApplication.getInstance().getMessageNotificatioManager().notify(5555, notificaton);
					
					String username = "";
					if (obj.has("username")) {
						username = obj.getString("username");
					}
					String fromname = "";
					if (obj.has("friendname")) {
						fromname = obj.getString("friendname");
					}
					int createTime = 0;
					if (obj.has("createtime")) {
						createTime = obj.getInt("createtime");
					}
					int fType = -1;
					if (obj.has("usertype")) {
						fType = obj.getInt("usertype");
					}
					// The row stores "friendname" first and "username" second, with createTime
					// used for both time arguments.
					if (dbManager == null) {
						dbManager = new DBManager(XHCApplication.getContext(),
								DataBaseHelper.dataBaseName, null,
								DataBaseHelper.VERSION);
					}
					// 好友请求存入数据库
					dbManager.insertMsgRcv(1101, fromname, username, "", fType,
							createTime, createTime, 2, 0);
					
					XHCApplication.getInstance().sendBroadcast(new Intent(GlobalConstant.RCV_REMOTE_MSG));
				} else if (cmd == 1102 || cmd == 1031) {
					// 有好友删除
					Log.e("remotedata", "删除好友通知");
					String username = "";
					if (obj.has("username")) {
						username = obj.getString("username");
					}
					String fromName = "";
					if (obj.has("friendname")) {
						fromName = obj.getString("friendname");
					}

					// 判断是否是远程控制的好友
					String connectHost = (String) XHCAppConfig.getFromSharedPreferences("hostconnect", username);
					// When the removed friend is the host saved for this user, the saved host is
					// deleted and the socket target cleared.
					if(!StringUtil.isEmpty(connectHost) && fromName.equals(connectHost)){
						XHCAppConfig.deleteFromSharedPreferences("hostconnect", username);
						SocketServer.setToUsername(null);
					}
					
					// The current remote control name is also cleared when it names the removed
					// friend.
					if(!StringUtil.isEmpty(XHCAppConfig.getRemoteCotrolName())
							&& XHCAppConfig.getRemoteCotrolName().equals(fromName)){
						XHCAppConfig.setRemoteCotrolName("");
						SocketServer.setToUsername(null);
					}
				} else if (cmd == 1103) {
					
					// Defaults to 1; per the branch below, 0 means the host is online and anything
					// else means offline.
					int online = 1;
					String friendName = "";
					String hostName = "";
					if(obj.has("username")){
						hostName = obj.getString("username");
					}
					if(obj.has("online")){
						online = obj.getInt("online");
					}
					if(obj.has("friendname")){
						friendName = obj.getString("friendname");
					}
					String remoteConnectName = (String) XHCAppConfig.getFromSharedPreferences("hostconnect", hostName);
					
					// Only the host saved for this user updates the online flag; toasts appear
					// only while the app is in the foreground.
					if(!StringUtil.isEmpty(friendName) && remoteConnectName != null && remoteConnectName.equals(friendName)){
						// 主机
						if(online == 0){
							// 在线
							XHCAppConfig.setIs_remote_online(true);
							if(!RunningTaskUtil.isApplicationBroughtToBackground(XHCApplication.getContext())){
								ToastUtil.show(context, context.getString(R.string.str_hostonline));
							}
						}else{
							// 离线
							XHCAppConfig.setIs_remote_online(false);
							if(!RunningTaskUtil.isApplicationBroughtToBackground(XHCApplication.getContext())){
								ToastUtil.show(context, context.getString(R.string.str_hostoffline));
							}
							Log.e("remotedata", "远程连接离线了--" + remoteConnectName);
						}
					}
					
					// Broadcast for every 1103 reply, whether or not the friend is the saved host.
					Intent intent = new Intent();
					intent.setAction("remote_friend_state");
					intent.putExtra("friendname", friendName);
					intent.putExtra("online", online);
					XHCApplication.getInstance().sendBroadcast(intent);
				} else if (cmd == 1104){
					Log.e("remotedata", "添加好友应答通知");
				} 
				
			} catch (JSONException e) {
				// A JSON error in any branch above stops the rest of the handling for this reply;
				// a callback message posted earlier is still delivered.
				e.printStackTrace();
			}

		}
	};
}
