package com.syrora.jiatianxia.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts for lists and the home screen.
 */
public class DateUtil {

	/** yyyy-MM-dd HH:mm:ss */
	public static String getDateString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
	}

	/** yyyy-MM-dd */
	public static String getShortDateString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
	}

	/** 今天是星期几, in the device language (e.g. "Monday", "星期一") */
	public static String getWeek() {
		return new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date());
	}
}
