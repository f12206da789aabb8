/*
 * Column-name constants for msg_rcv_table, used by DBManager's receiver inserts, queries and
 * deletes; BaseColumns adds _ID for the _id key, and CREATTIME holds "createtime".
 */
package com.syrora.jiatianxia.utils;

import android.provider.BaseColumns;

public final class DBMessage {

	public static final class MsgRcv implements BaseColumns{
		public static final String USERNAME = "username";
		public static final String FRIENDNAME = "friendname";
		public static final String DISNAME = "disname";
		public static final String FRIENDTYPE = "friendtype";
		public static final String CREATTIME = "createtime";
		public static final String RCVTIME = "rcvtime";
		public static final String CMD = "cmd";
		public static final String STATE = "state";
		public static final String ISREAD = "isRead";
	}
}
