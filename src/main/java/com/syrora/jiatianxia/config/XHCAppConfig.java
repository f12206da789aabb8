/*
 * Groups app-wide helpers and session state as statics. It covers logout, input format checks,
 * typed SharedPreferences read and write wrappers, permission checks, and getters and setters for
 * user, remote-control and camera state. The preference helpers open each file in private mode
 * through XHCApplication's context. The session setters only keep values in memory for the life of
 * the process.
 */
package com.syrora.jiatianxia.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.activity.LoginActivity;
import com.syrora.jiatianxia.service.TalkServer;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XHCAppConfig {
	//sh服务器名称
	public static  String SH_Host_Name;
	public static boolean is_remote_control;
	public static boolean  logging;

	private static String userName;
	private static String remoteCotrolName;
	private static String userPassWord;
	private static String smallAccount;
	
	/**
	 * Holds whatever list setCameraList was given, by reference.
	 */
	private static List<EZDeviceInfo> cameraList;
	
	private static boolean is_connect_remote;
	private static boolean is_remote_online;
	
	// 一键退出
	public static void Logout(BaseActivity context, Bundle extra) {
		// Steps in order: start the login screen with any extras, switch off auto-login, blank the
		// stored XMPP user name, stop TalkServer, then call the application's exit.
		Intent i = new Intent(context, LoginActivity.class);
		if (extra != null) {
			i.putExtras(extra);
		}
		context.startActivity(i);
		context.putInSharedPreferences("systemSet", "isAutoLogin", false);	
		context.putInSharedPreferences(GlobalConstant.USERINFO, GlobalConstant.CurXmpp_UserName, "");
		context.stopService(new Intent(context,TalkServer.class));
		XHCApplication.getInstance().exit();
	}

	public static Boolean isEmail(String sEmail){
		Boolean bRst=false;
		if (sEmail.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"))
		{
			bRst = true;
		}
		return bRst;


	}
	
	public static boolean checkPhone(String cellphone){
		// Accepts exactly 11 digits: a three-digit prefix from the list followed by eight more. A
		// number beginning 139 passes; one beginning 184 fails, since 18 is followed only by 0–3
		// or 5–9.
		String phone_bsp = "^(13[0-9]|147|15[0-9]|17[0-9]|18[0-3]|18[5-9]|16[0-9]|199)\\d{8}$";
		Matcher matcher_bsp = Pattern.compile(phone_bsp).matcher(cellphone);
		if(matcher_bsp.matches()){
			return true;//找到了  
		} 
		return false;
	}
	
	public static List<EZDeviceInfo> getCameraList() {
		return cameraList;
	}

	public static void setCameraList(List<EZDeviceInfo> cameraList) {
		XHCAppConfig.cameraList = cameraList;
	}
	
	public static void putInSharedPreferences(String mPreferencename,
			String mName, Object value) {
		SharedPreferences msharedPreferences = XHCApplication.getContext()
				.getSharedPreferences(mPreferencename, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = msharedPreferences.edit();

		// Only Boolean, Float, Integer, Long and String values are written; any other type, or
		// null, is skipped, but commit still runs. commit writes synchronously.
		if (value instanceof Boolean) {
			editor.putBoolean(mName, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(mName, (Float) value);
		} else if (value instanceof Integer) {
			editor.putInt(mName, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(mName, (Long) value);
		} else if (value instanceof String) {
			editor.putString(mName, (String) value);
		}
		editor.commit();
	}

	public static Object getFromSharedPreferences(String mPreferenceName,
			String mName) {

		SharedPreferences msharedPreferences = XHCApplication.getContext()
				.getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE);

		// getAll returns every entry, so the value comes back with the type it was stored as, or
		// null when the key is absent.
		Map<String, ?> map = msharedPreferences.getAll();

		return map.get(mName);
	}

	public boolean hasValueInSharedPreferences(String mPreferenceName,
			String key) {

		// Unlike its neighbours this is an instance method and needs an XHCAppConfig object. It
		// returns true whenever a value of any type is stored under the key.
		return getFromSharedPreferences(mPreferenceName, key) == null ? false
				: true;

	}
	
	/**
	 * 删除指定的值
	 */
	public static void deleteFromSharedPreferences(String mPreferenceName,
			String value){
		SharedPreferences msharedPreferences = XHCApplication.getContext().getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=msharedPreferences.edit();
		// The parameter named value is used as the key to remove; removing a key that is absent
		// changes nothing.
		editor.remove(value);
		editor.commit();
	}

	@SuppressLint("NewApi")
	public static boolean hasExternalStoragePermission(String permission) {

		// Checks the calling process or this app itself, so any permission string works, not only
		// storage permissions.
		int perm = XHCApplication.getContext().checkCallingOrSelfPermission(
				permission);

		return perm == PackageManager.PERMISSION_GRANTED;

	}

	public boolean checkPermission(String permission, String packageName) {

		PackageManager pm = XHCApplication.getContext().getPackageManager();

		// Asks PackageManager about the named package, which may be a different app. The result is
		// also printed to standard output.
		boolean result = pm.checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED;

		System.out.println(packageName + (result ? "has" : "not has")
				+ " permission : " + permission);

		return result;

	}

	public static String getUserName() {
		return userName;
	}

	public static void setUserName(String userName) {
		XHCAppConfig.userName = userName;
	}

	public static boolean isIs_connect_remote() {
		return is_connect_remote;
	}

	public static void setIs_connect_remote(boolean is_connect_remote) {
		XHCAppConfig.is_connect_remote = is_connect_remote;
	}

	public static String getRemoteCotrolName() {
		return remoteCotrolName;
	}

	public static void setRemoteCotrolName(String remoteCotrolName) {
		XHCAppConfig.remoteCotrolName = remoteCotrolName;
	}

	public static String getUserPassWord() {
		return userPassWord;
	}

	public static void setUserPassWord(String userPassWord) {
		XHCAppConfig.userPassWord = userPassWord;
	}

	public static String getSmallAccount() {
		return smallAccount;
	}

	public static void setSmallAccount(String smallAccount) {
		XHCAppConfig.smallAccount = smallAccount;
	}

	public static boolean isIs_remote_online() {
		return is_remote_online;
	}

	public static void setIs_remote_online(boolean is_remote_online) {
		XHCAppConfig.is_remote_online = is_remote_online;
	}
}
