/*
 * Column-name constants for off_line_msg, read and written by DBManager's offline message methods.
 * TIME names the text column those methods use as the duplicate key on insert, as the match key on
 * update and for sorting query results in descending order.
 */
package com.syrora.jiatianxia.utils;

import android.provider.BaseColumns;

public final class DBMessageResident {

	public static final class Resident implements BaseColumns{
		public static final String TYPE = "type";
		public static final String CONTENT = "content";//内容
		public static final String CONTENTTYPE = "contentType";
		public static final String MSGTYPE = "msgtype";
		public static final String ISREAD = "isRead";
		public static final String VERSION = "version";
		public static final String TITLE = "title";
		public static final String TIME = "time";
		public static final String URL = "url";
		public static final String FROMUSERNAME = "fromusername";
		public static final String TOUSERNAME = "tousername";
		public static final String CREATETIME = "createtime";
		
	}
}
