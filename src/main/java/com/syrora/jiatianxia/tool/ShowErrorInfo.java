/*
 * Turns a short result code from a device operation into one localized toast through ToastUtil.
 * Both constructors store the Context. The code comes from the two-argument constructor or from
 * show(String), and show() reuses the last stored code.
 */
package com.syrora.jiatianxia.tool;

import android.content.Context;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.utils.ToastUtil;

public class ShowErrorInfo {

	private Context context;
	private String resultValue;
	public ShowErrorInfo(Context context,String resultValue) {
		super();
		this.context = context;
		this.resultValue = resultValue;
	}

	/**
	 * Leaves resultValue null, so calling show() alone throws NullPointerException until
	 * show(String) has stored a code.
	 */
	public ShowErrorInfo(Context context) {
		super();
		this.context = context;
	}
	
	public void show(){
		
		// Matching is exact and case-sensitive, and "no key" contains a space unlike the other
		// codes. Any unlisted code, such as "TIME_OUT", falls through to the generic add_faild
		// message.
		if (resultValue.equals("same")){
			ToastUtil.show(context, context.getString(R.string.add_duplicate));
		} else if (resultValue.equals("out_of_limit")){
			ToastUtil.show(context, context.getString(R.string.add_faild2));
		} else if (resultValue.equals("no key")){
			ToastUtil.show(context, context.getString(R.string.operate_failed2));
		}else if (resultValue.equals("time_out")){
			ToastUtil.show(context, context.getString(R.string.time_out_for_connected_device));
		}else if (resultValue.equals("password_error")){
			ToastUtil.show(context, context.getString(R.string.pwd_error2));
		}  else {
			ToastUtil.show(context, context.getString(R.string.add_faild));
		}
	
	}
	
	public void show(String resultValue){
		// Storing the code means a later call to show() repeats this toast.
		this.resultValue= resultValue;
		if (this.resultValue.equals("same")){
			ToastUtil.show(context, context.getString(R.string.add_duplicate));
		} else if (this.resultValue.equals("out_of_limit")){
			ToastUtil.show(context, context.getString(R.string.add_faild2));
		} else if (this.resultValue.equals("no key")){
			ToastUtil.show(context, context.getString(R.string.operate_failed2));
		}else if (this.resultValue.equals("time_out")){
			ToastUtil.show(context, context.getString(R.string.time_out_for_connected_device));
		}else if (this.resultValue.equals("password_error")){
			ToastUtil.show(context, context.getString(R.string.pwd_error2));
		}else {
			ToastUtil.show(context, context.getString(R.string.add_faild));
		}
	}
	
}
