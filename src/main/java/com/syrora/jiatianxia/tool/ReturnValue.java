/*
 * Carries one reply to RemoteControlUtils' handler: target callback, raw result, success flag and
 * failure message text, plus further request fields.
 */
package com.syrora.jiatianxia.tool;

import com.syrora.jiatianxia.utils.ApiAction;

import java.io.Serializable;

public class ReturnValue implements Serializable{

	private static final long serialVersionUID = 8610062782004878743L;

	public RecvierCallBack recvierCallBack;
	public Object result;
	public boolean isSuccess;
	public String msg;
	public int cmd;
	public int deviceid;
	public ApiAction acton;
	public String api;
}
