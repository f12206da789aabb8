/*
 * Singleton that sends the weather query: it puts the caller's string into one "data" form field
 * and posts it asynchronously to weather_url through a new HttpUtils.
 */
package com.syrora.jiatianxia.utils.network;

import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.network.listener.HttpListener;
import com.squareup.okhttp.Call;

import java.util.HashMap;
import java.util.Map;

public class HttpManager extends HttpAddress {

	private static HttpManager mInstance = null;

	private HttpManager() {

	}

	public static HttpManager getInstance(){
		if(mInstance==null){
			synchronized (HttpManager.class) {
				if(mInstance==null){
					mInstance = new HttpManager();
				}
			}
		}
		return mInstance;
	}

	//天气请求
	public Call getWeather(HttpListener listener,String cmData, int requestCode){
		Map<String, String> params = new HashMap<String, String>();
		Call call = null;
		try {
			params.put("data", cmData);
			LogUtil.v("chb117=>","===data===>"+cmData);
			call = new HttpUtils().post(weather_url, listener, params, requestCode);//post请求
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null comes back only when setting up the request throws; HTTP results reach the listener
		// instead.
		return call;
	}

}
