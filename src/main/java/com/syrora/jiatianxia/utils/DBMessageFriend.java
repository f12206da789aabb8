/*
 * Column-name constants, with _ID from BaseColumns, for a record with the same username,
 * friendname, disname, cmd and time columns as msg_rcv_table plus usertype and response;
 * FRIENDANME holds "friendname".
 */
package com.syrora.jiatianxia.utils;

import android.provider.BaseColumns;

public final class DBMessageFriend {

	public static final class Friends implements BaseColumns{
		public static final String USERNAME = "username";
		public static final String FRIENDANME = "friendname";
		public static final String DISNAME = "disname";
		public static final String FRIENDTYPE = "friendtype";
		public static final String USERTYPE = "usertype";
		public static final String CMD = "cmd";
		public static final String CREATETIME = "createtime";
		public static final String RCVTIME = "rcvtime";
		public static final String   RESPONSE = "response";
		public static final String   ISREAD= "isRead";
	}
}
