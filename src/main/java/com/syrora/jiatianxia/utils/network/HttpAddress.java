/*
 * Picks the server host from the device's current language and defines the weather endpoint,
 * letting JVM system properties override both.
 */
package com.syrora.jiatianxia.utils.network;

import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.utils.LogUtil;

import java.util.Locale;

public class HttpAddress {
	private static final String HOST_CH = "203.0.113.10";
	private static final String HOST_EN = "203.0.113.10";

	public static String getHost(){
		String host;
		Locale locale;
		locale = XHCApplication.getInstance().getResources().getConfiguration().locale;//获取当前设置语言
		// A language code ending in "zh" selects HOST_CH; every other locale gets HOST_EN.
		if (locale.getLanguage().endsWith("zh")) {
			LogUtil.v("chb116=>","==国内==");//中国
			host = HOST_CH;
		}else{
			LogUtil.v("chb116=>","==国外==");//国外
			host = HOST_EN;
		}
		return System.getProperty("jiatianxia.sip.host", host);
	}

	//天气（非套接字）
	public final static String weather_url = System.getProperty("jiatianxia.weather.url", "https://weather-service.example/weather/queryWeather");
}
