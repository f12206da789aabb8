package com.syrora.jiatianxia.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Last pull-to-refresh time shown in the list headers, shared by all lists.
 */
public class DateFormatUtil {

	private static String refreshTime = "";

	/** Records now as the last refresh time. */
	public static void setRefreshTime() {
		refreshTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
	}

	/** The last refresh time, "" before the first refresh. */
	public static String getRefreshTime() {
		return refreshTime;
	}
}
