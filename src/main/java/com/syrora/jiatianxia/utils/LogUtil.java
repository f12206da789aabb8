package com.syrora.jiatianxia.utils;

import android.content.Context;
import android.util.Log;

import com.syrora.jiatianxia.config.XHCApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log switch over android.util.Log. It extends the SDK's LogUtil, whose d(Object) is
 * the same debug log, so both layers go through one switch. f() also appends the line to a log
 * file in the app's files directory (kept under MAX_FILE_SIZE).
 */
public class LogUtil extends xhc.smarthome.opensdk.log.LogUtil {

	/** 日志开关 */
	public static boolean DEBUG = true;

	private static final String TAG = "jiatianxia";
	private static final String FILE_NAME = "xhc_log.txt";
	private static final long MAX_FILE_SIZE = 1024 * 1024;

	public static void d(String msg) {
		if (DEBUG) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(String.valueOf(tag), String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(String.valueOf(tag), String.valueOf(msg));
		}
	}

	public static void v(String tag, String msg) {
		if (DEBUG) {
			Log.v(String.valueOf(tag), String.valueOf(msg));
		}
	}

	/** 写入日志文件 (并输出到 logcat) */
	public static void f(String msg) {
		if (!DEBUG) {
			return;
		}
		String line = String.valueOf(msg);
		Log.i(TAG, line);
		Context context = XHCApplication.getContext();
		if (context == null) {
			return;
		}
		synchronized (LogUtil.class) {
			File file = new File(context.getFilesDir(), FILE_NAME);
			FileWriter writer = null;
			try {
				boolean append = !file.exists() || file.length() < MAX_FILE_SIZE;
				writer = new FileWriter(file, append);
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
				writer.write(time + " " + line + "\n");
			} catch (IOException e) {
				Log.w(TAG, "log file: " + e);
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}
	}
}
