/*
 * Defines and opens the SQLite file that holds User_table, off_line_msg and msg_rcv_table. The
 * three-argument constructor stores the version it is given under "DataBaseVersion" in the
 * "systemSet" preferences and in the static VERSION, so a later one-argument construction opens
 * with that version. Any version change drops all three tables and creates them again empty.
 */
package com.syrora.jiatianxia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper{

    public static String USER_TABLE_NAME = "User_table";
    public static String MSG_RCV_TABLE = "msg_rcv_table";
    public static String OFF_LINE_MSG = "off_line_msg";
    /**
     * Default file name, used only by the one-argument constructor.
     */
    public static String dataBaseName = "userinfo.db";
    public static int VERSION = 1;
    
    public DataBaseHelper(Context context, String name,SQLiteDatabase.CursorFactory factory,int version){
        // The factory argument is not passed on; null gives the default cursor factory.
        super(context, name, null, version);
        
        SharedPreferences.Editor editor = context.getSharedPreferences("systemSet", Context.MODE_PRIVATE).edit();
        editor.putInt("DataBaseVersion", version);
        editor.commit();
        
        VERSION = version;
        
    }
    
    public DataBaseHelper(Context context) {
        super(context, dataBaseName, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists  "+USER_TABLE_NAME+" (" +
                "_id integer primary key,username text, password text, insert_time INTEGER, issaved INTEGER)");
        db.execSQL("create table if not exists  "+OFF_LINE_MSG+" (" +
                "_id integer primary key,content text, type INTEGER, version text, title text, time text, contentType text, url text, fromusername text, tousername text, isRead INTEGER, createtime INTEGER, msgtype INTEGER)");
        db.execSQL("create table if not exists  "+MSG_RCV_TABLE+" (" +
                "_id integer primary key,username text, friendname text, disname text, friendtype INTEGER, createtime INTEGER, rcvtime INTEGER, cmd INTEGER, state INTEGER, isRead INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
        // Any upgrade discards every row of all three tables; no data is carried over.
        db.execSQL("drop table "+USER_TABLE_NAME);
        db.execSQL("drop table "+OFF_LINE_MSG);
        db.execSQL("drop table "+MSG_RCV_TABLE);
        onCreate(db);
    }

}
