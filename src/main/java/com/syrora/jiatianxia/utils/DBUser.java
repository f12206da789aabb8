/*
 * Column names for User_table; INSERTTIME maps to insert_time, the column queryAllUserName sorts
 * on.
 */
package com.syrora.jiatianxia.utils;

import android.provider.BaseColumns;

public final class DBUser {

    public static final class User implements BaseColumns {
        public static final String USERNAME = "username";
        public static final String PASSWORD = "password";
        public static final String ISSAVED = "issaved";
        public static final String INSERTTIME = "insert_time";
    }
}
