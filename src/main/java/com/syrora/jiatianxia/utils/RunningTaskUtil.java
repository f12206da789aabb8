/*
 * Static helpers that ask Android system services about this app's own state: its locale language,
 * process importance, the top activity of the most recent task, running services, free memory,
 * lock screen and screen power. Two more methods schedule and cancel a repeating broadcast alarm.
 * Each method fetches its service from the passed Context, returns at once and keeps no state. Two
 * methods read XHCApplication.activityList, using its first entry as the Context and matching
 * class names against entries from the end of the list backward.
 */
package com.syrora.jiatianxia.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.syrora.jiatianxia.config.XHCApplication;

import java.util.List;
import java.util.Locale;

public class RunningTaskUtil {
	
	/**
	 * 是否是中文语言 
	 */
	public static boolean isZh(Context context) {   
	    Locale locale = context.getResources().getConfiguration().locale;   
	    String language = locale.getLanguage();   
	    // endsWith matches the two-letter language code itself, so "zh" gives true and "en" gives
	    // false.
	    if (language.endsWith("zh"))   
	        return true;   
	    else   
	        return false;   
	}  
       
	/**
	 * 判断该应用是否在运行
	 */
	public static boolean isApplicationRunning(Context mContext) {
		try {
			ActivityManager am = (ActivityManager) mContext .getSystemService(Context.ACTIVITY_SERVICE);

			List<RunningAppProcessInfo> list = am.getRunningAppProcesses();
			if (list != null) {
				// Only the first process whose name equals the package name decides the result:
				// true for foreground or visible importance, false for anything lower. No match, a
				// null list or any exception ends in false.
				for (RunningAppProcessInfo runningAppProcessInfo : list) {
					if (runningAppProcessInfo.processName.equals(mContext  .getPackageName())) {
						if (runningAppProcessInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND || runningAppProcessInfo.importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
							return true;
						} else {
							return false;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 判断应用是否已经启动
	 */
	public static boolean isApplicationBroughtToBackground(
			final Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent task is asked for. True means its top activity belongs to another
		// package; false means it is this app's activity or no task came back.
		List<RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取当前运行中的Activity对象
	 */
	public static Activity getCurrentRunningActivity(){
		List<Activity> activitylist = XHCApplication.activityList;
		Log.d("getCurrentRunningActivity()","MyApplication:activityList="+activitylist.toString());
		if(activitylist==null||activitylist.size()==0){
			return null; 
		}
		Activity firstActivity = activitylist.get(0);
		// The first list entry serves only as a Context; if the app is neither foreground nor
		// visible, no activity is looked up.
		if(!isApplicationRunning(firstActivity)){
			return null;
		}
		ActivityManager am = (ActivityManager) firstActivity.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentRunningActivityName = cn.getClassName(); 
		int size = activitylist.size();
		// Scanning from the end returns the last entry whose class matches the top activity, so
		// with two instances of one class the later entry wins.
		for(int i=size - 1;i>=0;i--){
			if(currentRunningActivityName.equals(activitylist.get(i).getClass().getName())){
				return activitylist.get(i);
			}
		}
		return null;
	}
	
	/**
	 * 判断 进程是否存在
	 */
	public static boolean getCurrentRunningActivity(String process){
		List<Activity> activitylist = XHCApplication.activityList;
		Log.d("getCurrentRunningActivity()","MyApplication:activityList="+activitylist.toString());
		if(activitylist==null||activitylist.size()==0){
			return false; 
		}
		Activity firstActivity = activitylist.get(0);
		ActivityManager am = (ActivityManager) firstActivity.getSystemService(Context.ACTIVITY_SERVICE);
		int size = activitylist.size();
		// Only the activity list is checked, by exact fully-qualified class name; the system is
		// not queried.
		for(int i=size - 1;i>=0;i--){
			if(process.equals(activitylist.get(i).getClass().getName())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 获取当前运行中的Activity对象的类对象名字
	 */
	public static String getCurrentRunningActivityName(Context context){
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		return cn.getClassName();
	}

	
	/**
	 * 判断服务是否在运行
	 */
	public static boolean isServiceRun(Context context,Class<? extends Service> service){
		boolean isRun = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Up to 1000 running services are compared by class name alone against the given class's
		// getName().
		List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(1000);
		for(RunningServiceInfo runningServiceinfo: runningServiceInfos){
			ComponentName serviceCMP = runningServiceinfo.service;
			String serviceName = serviceCMP.getClassName();
			if(service.getName().equals(serviceName)){
				isRun = true;
				break;
			}	
		}
		return isRun;
	}

	/**
	 *运行定时闹钟 
	 */
	public static void runTimerAlarmTask(Context context,Intent intent,long delay){
		long frequency = delay; //重复广播的间隔
		// Request code 0 and flags 0 let cancelTimerAlarmTask rebuild a matching PendingIntent
		// from an equal Intent. The first broadcast fires at once, then again every delay
		// milliseconds.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),frequency, sender);		
	}
	
	/**
	 *取消定时闹钟
	 */
	public static void cancelTimerAlarmTask(Context context,Intent intent){
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}
	
	
	/**
     * 获取当前可用的内存 (单位:字节)
     */
    public static long getCurrentFreeMemory(Context context){
        long size = 0;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo() ;
        activityManager.getMemoryInfo(info);
        // availMem is the system-wide available memory in bytes, filled in by getMemoryInfo.
        size = info.availMem;
        return size;
    }
    
    
    /**
	 * 判断当前是否处于锁屏状态
	 *  
	 */
	public static boolean isKeyguard(Context context){
		KeyguardManager mKeyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
	    return mKeyguardManager.inKeyguardRestrictedInputMode();
	}
	
	/**
	 * 判断屏幕是否点亮
	 */
	public static boolean isScreenPower(Context context){
		PowerManager powerManager = 
				(PowerManager)context.getSystemService(Context.POWER_SERVICE); 
		return powerManager.isScreenOn();
	}
}
