/*
 * Wraps one SQLiteOpenHelper and offers read and write helpers for three tables: saved logins,
 * message receivers and offline messages. Each method fetches the writable database from the
 * helper on every call instead of keeping it, so it always works on whatever connection the helper
 * currently holds. Receiver and offline-message inserts first read existing rows through the
 * matching query method and skip duplicates. Saved logins are capped by insertOrUpdate, which
 * reads queryAllUserName and then calls update or delete. Several methods take -1 for cmd, msgtype
 * or isRead, or an empty name, to mean "no filter".
 */
package com.syrora.jiatianxia.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.MsgOfflineEntity;
import com.syrora.jiatianxia.entity.MsgRcvEntity;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
    
    /**
     * Set by the constructor; every method below goes through this helper, so it must exist before
     * any call.
     */
    private DataBaseHelper dataBaseHelper;
    
    public DBManager(Context context,String name,SQLiteDatabase.CursorFactory factory,int version){
        
        // The passed context only serves as the lock; the helper itself is built with
        // XHCApplication.getContext(), not with that context.
        synchronized(context){
            if(dataBaseHelper == null){
                dataBaseHelper = new DataBaseHelper(XHCApplication.getContext(), name,factory,version);
            }
        }
    }
    
    public SQLiteDatabase getSQLiteDatabase(){
    	
        
        // The first call creates the database file and runs DataBaseHelper.onCreate; a changed
        // version runs onUpgrade instead.
        return dataBaseHelper.getWritableDatabase();
    }

	public <T> void delete(int id, Class<T> cls){
		SQLiteDatabase database = dataBaseHelper.getWritableDatabase();
		// The table name is the class's simple name, so a class named Foo deletes from a table
		// named Foo; the id is bound as text against _id.
		database.delete(cls.getSimpleName(), "_id = ?", new String[]{String.valueOf(id)});
	}

	/**
	 * 查询id来判断一条记录是否存在
	 * @param tClass
	 * @param value
	 * @param <T>
	 * @return
	 */
	public <T> boolean hasRecordExist(Class<T> tClass ,Object value){

		SQLiteDatabase database = dataBaseHelper.getWritableDatabase();
		String tableName = tClass.getSimpleName();
		String where = "_id=?";
		String[] whereArgs = {value.toString()};
		// A distinct query over the _id column only; value.toString() is called, so value must be
		// non-null, e.g. 7 binds as "7".
		Cursor cursor = database.query(true, tableName, new String[]{"_id"}, where, whereArgs, null, null, null, null);
		// The cursor is closed before returning, so only the row count is kept.
		boolean exist = (cursor != null) && (cursor.getCount() > 0);
		if (cursor != null) {
			cursor.close();
		}
		return exist;
	}
    
	/**
	 * 插入消息接受者
	 * @param cmd
	 * @param username
	 * @param friendname
	 * @param disname
	 * @param friendtype
	 * @param createtime
	 * @param rcvtime
	 * @return
	 */
	public long insertMsgRcv(int cmd,String username,String friendname,String disname,int friendtype,int createtime,int rcvtime,int state,int isRead){
		long result = -1;
		
		SQLiteDatabase database = dataBaseHelper.getWritableDatabase();
		// Reuses queryFriends with isRead -1 to load every row with this cmd and username; with
		// cmd -1 it loads the whole table. When cmd is not -1, username must be non-empty, since
		// queryFriends then returns null.
		List<MsgRcvEntity> listEntities = queryFriends(cmd, username,-1);
		for (int i = 0; i < listEntities.size(); i++) {
			// A row is a duplicate only when friendname, cmd and disname all match, so the same
			// friend with another disname is still inserted; friendname and disname must be
			// non-null because equals is called on them.
			if (friendname.equals(listEntities.get(i).getFriendname())&&cmd == listEntities.get(i).getCmd()) {
				if (disname.equals(listEntities.get(i).getDisname())) {
					return -1;
				}
			}
		}
		ContentValues values = new ContentValues();
		// cmd is stored as its decimal string; the column's INTEGER affinity stores it as a
		// number.
		values.put(DBMessage.MsgRcv.CMD, cmd+"");
		values.put(DBMessage.MsgRcv.USERNAME, username);
		values.put(DBMessage.MsgRcv.FRIENDNAME, friendname);
		values.put(DBMessage.MsgRcv.DISNAME, disname);
		values.put(DBMessage.MsgRcv.FRIENDTYPE, friendtype);
		values.put(DBMessage.MsgRcv.CREATTIME, createtime);
		values.put(DBMessage.MsgRcv.RCVTIME, rcvtime);
		values.put(DBMessage.MsgRcv.STATE, state);
		values.put(DBMessage.MsgRcv.ISREAD, isRead);

		// Returns the new row id, or -1 when insert fails, which is the same value as the
		// duplicate case, so callers cannot tell the two apart.
		result = database.insert(DataBaseHelper.MSG_RCV_TABLE, null, values);
		
		return result;
	}
	
	/**
	 * 根据消息命令，用户名查询接受者
	 * @param cmd
	 * @param username
	 * @return
	 */
	public List<MsgRcvEntity> queryFriends(int cmd,String username,int isRead){
		
		SQLiteDatabase database = dataBaseHelper.getWritableDatabase();
		if (database!=null) {
			 Cursor cursor = null;
			 // cmd -1 returns every row of the table and ignores username and isRead.
			 if (cmd == -1) {
				 cursor = database.query(DataBaseHelper.MSG_RCV_TABLE, null, null, null, null, null, null);  
			}else{
				// Any other cmd needs a username; an empty one gives null rather than an empty
				// list.
				if (StringUtil.isEmpty(username)) {
					return null;
				}
				// isRead -1 means no read filter; e.g. cmd 2, "bob", isRead 0 binds the arguments
				// "2", "bob" and "0".
				if (isRead == -1) {
					cursor = database.query(DataBaseHelper.MSG_RCV_TABLE, null, 
	                        DBMessage.MsgRcv.CMD+"=? and "+ DBMessage.MsgRcv.USERNAME+"=?", 
	                        new String[]{""+cmd,username}, null, null, null);
				}else {
					cursor = database.query(DataBaseHelper.MSG_RCV_TABLE, null, 
	                        DBMessage.MsgRcv.CMD+"=? and "+ DBMessage.MsgRcv.USERNAME+"=? and "+DBMessage.MsgRcv.ISREAD+"=?", 
	                        new String[]{""+cmd,username,isRead+""}, null, null, null);
				}
				
			}
			int length=cursor.getCount();
			List<MsgRcvEntity> msgRcvEntities = new ArrayList<MsgRcvEntity>();
			// Rows are copied one by one while the cursor moves forward; no rows gives an empty
			// list, not null.
			if (length>0) {
				cursor.moveToFirst();
				for (int i = 0; i < length; i++) {
					MsgRcvEntity msgRcvEntity = new MsgRcvEntity();
					msgRcvEntity.setCmd(cursor.getInt(cursor.getColumnIndex(DBMessage.MsgRcv.CMD)));
					msgRcvEntity.setUsername(cursor.getString(cursor.getColumnIndex(DBMessage.MsgRcv.USERNAME)));
					msgRcvEntity.setFriendname(cursor.getString(cursor.getColumnIndex(DBMessage.MsgRcv.FRIENDNAME)));
					msgRcvEntity.setDisname(cursor.getString(cursor.getColumnIndex(DBMessage.MsgRcv.DISNAME)));
					msgRcvEntity.setFriendtype(cursor.getInt(cursor.getColumnIndex(DBMessage.MsgRcv.FRIENDTYPE)));
					msgRcvEntity.setCreatetime(cursor.getInt(cursor.getColumnIndex(DBMessage.MsgRcv.CREATTIME)));
					msgRcvEntity.setRcvtime(cursor.getInt(cursor.getColumnIndex(DBMessage.MsgRcv.RCVTIME)));
					msgRcvEntity.setIsRead(cursor.getInt(cursor.getColumnIndex(DBMessage.MsgRcv.ISREAD)));
					msgRcvEntity.setState(cursor.getInt(cursor.getColumnIndex(DBMessage.MsgRcv.STATE)));
					
					msgRcvEntities.add(msgRcvEntity);
					cursor.moveToNext();
				}
				
			}
			cursor.close();
			return msgRcvEntities;
			
		}
		
		// Reached only when getWritableDatabase returned null.
		return null;
		
	}
	/**
	 * 更新数据
	 * @param table
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public boolean updateMsgRcv(String table,ContentValues values,String whereClause,String[] whereArgs){
		boolean result = false;
		SQLiteDatabase database = dataBaseHelper.getWritableDatabase();
		// Null values return false before anything is written.
		if (values==null) {
			return false;
		}
		long update = database.update(table, values, whereClause, whereArgs);
		// True only when exactly one row changed: a where clause matching three rows still updates
		// all three but yields false, and zero matches yield false too.
		if (update ==1) {
			result = true;
		}
		return result;
	}
	/**
	 * 删除接受者
	 * @param cmd
	 * @param username
	 * @param friendname
	 * @return
	 */
	public boolean deleteMsgRcv(int cmd,String username,String friendname){
		SQLiteDatabase database = dataBaseHelper.getWritableDatabase();
		// With cmd -1, two empty names clear the table and a username alone deletes that user's
		// rows; a non-empty friendname deletes nothing. All these paths end in false.
		if (cmd == -1) {
			if (StringUtil.isEmpty(username)&&StringUtil.isEmpty(friendname)) {
				database.delete(DataBaseHelper.MSG_RCV_TABLE, null, null);
			}else if (!StringUtil.isEmpty(username)&&StringUtil.isEmpty(friendname)) {
				database.delete(DataBaseHelper.MSG_RCV_TABLE, DBMessage.MsgRcv.USERNAME+" = ?", new String[]{username});
			}
		}else {
			// Any other cmd needs a username; an empty one returns false without deleting.
			if (StringUtil.isEmpty(username)) {
				return false;
			}else if (StringUtil.isEmpty(friendname)) {
				long result = database.delete(DataBaseHelper.MSG_RCV_TABLE, 
						DBMessage.MsgRcv.CMD+" =?  and "+DBMessage.MsgRcv.USERNAME+" =? ", 
						new String[]{""+cmd,username});
				// delete returns a row count, so this is true even when no row matched.
				if (result!=-1) {
					return true;
				}
			}else {
				long result = database.delete(DataBaseHelper.MSG_RCV_TABLE, 
						DBMessage.MsgRcv.CMD+" =?  and "+DBMessage.MsgRcv.USERNAME+" =?  and "+DBMessage.MsgRcv.FRIENDNAME+" =? ", 
						new String[]{""+cmd,username,friendname});
				if (result!=-1) {
					return true;
				}
			}
		}
		
		return false;
	}
	/**
	 * 查询待办事项
	 * @param msgtype
	 * @param tousername
	 * @param isRead
	 * @return
	 */
	public List<MsgOfflineEntity> queryOfflineMsg(int msgtype,String tousername,int isRead){
		SQLiteDatabase database = dataBaseHelper.getWritableDatabase();
		if (database!=null) {
			Cursor cursor = null;
			// The SQL is built in steps: tousername is bound through selectionArgs, while msgtype
			// and isRead go into the text as quoted literals.
			String selection = "select * from "+DataBaseHelper.OFF_LINE_MSG ;
			String[] selectionArgs = null;
			// msgtype -1 with an empty tousername adds no where clause and no order by, so every
			// row comes back in table order.
			if (msgtype==-1){
				if (!StringUtil.isEmpty(tousername)) {
					if (isRead==-1) {
						// time is a text column, so "order by time desc" compares it as text.
						selection += " where tousername = ? order by time desc";
					}else{
						selection += " where tousername = ? and isRead = '"+isRead+"' order by time desc";
					}
					selectionArgs = new String[]{tousername};
				}
			}else {
				// With a msgtype but an empty tousername, isRead is not applied. Example: msgtype
				// 3, "amy", isRead 0 gives "... where msgtype = '3' and tousername = ? and isRead
				// = '0' order by time desc" with "amy" bound.
				if (StringUtil.isEmpty(tousername)) {
					selection += " where msgtype = '"+msgtype+"' order by time desc";
				}else{
					if (isRead==-1) {
						selection += " where msgtype = '"+msgtype+"' and tousername = ? order by time desc";
					}else{
						selection += " where msgtype = '"+msgtype+"' and tousername = ? and isRead = '"+isRead+"' order by time desc";
					}
					selectionArgs = new String[]{tousername};
				}
				
			}
			cursor = database.rawQuery(selection, selectionArgs);
			int length = cursor.getCount();
			
			List<MsgOfflineEntity> msgOfflineEntities = new ArrayList<MsgOfflineEntity>();
			if (length>0) {
				cursor.moveToFirst();
				for (int i = 0; i < length; i++) {
					MsgOfflineEntity msgOfflineEntity = new MsgOfflineEntity();
					// contentType is declared text in the table but read here with getInt.
					msgOfflineEntity.setType(cursor.getInt(cursor.getColumnIndex(DBMessageResident.Resident.TYPE)));
					msgOfflineEntity.setContent(cursor.getString(cursor.getColumnIndex(DBMessageResident.Resident.CONTENT)));
					msgOfflineEntity.setContentType(cursor.getInt(cursor.getColumnIndex(DBMessageResident.Resident.CONTENTTYPE)));
					msgOfflineEntity.setMsgtype(cursor.getInt(cursor.getColumnIndex(DBMessageResident.Resident.MSGTYPE)));
					msgOfflineEntity.setIsRead(cursor.getInt(cursor.getColumnIndex(DBMessageResident.Resident.ISREAD)));
					msgOfflineEntity.setTime(cursor.getString(cursor.getColumnIndex(DBMessageResident.Resident.TIME)));
					msgOfflineEntity.setTitle(cursor.getString(cursor.getColumnIndex(DBMessageResident.Resident.TITLE)));
					msgOfflineEntity.setUrl(cursor.getString(cursor.getColumnIndex(DBMessageResident.Resident.URL)));
					msgOfflineEntity.setVersion(cursor.getString(cursor.getColumnIndex(DBMessageResident.Resident.VERSION)));
					msgOfflineEntity.setCreatetime(cursor.getInt(cursor.getColumnIndex(DBMessageResident.Resident.CREATETIME)));
					msgOfflineEntity.setTousername(cursor.getString(cursor.getColumnIndex(DBMessageResident.Resident.TOUSERNAME)));
					msgOfflineEntity.setFromusername(cursor.getString(cursor.getColumnIndex(DBMessageResident.Resident.FROMUSERNAME)));
										
					msgOfflineEntities.add(msgOfflineEntity);
					cursor.moveToNext();
				}
			}
			cursor.close();
			
			return msgOfflineEntities;		}
		
		return null;
	}
	/**
	 * 插入待办事项
	 * @param type 类型
	 * @param content 内容
	 * @param msgtype 消息类型
	 * @param contentType
	 * @param isRead 是否阅读
	 * @param version
	 * @param title
	 * @param time
	 * @param url
	 * @param fromusername
	 * @param tousername
	 * @param createtime
	 * @return
	 */
	public long insertOfflineMsg(int type,String content,int msgtype,int contentType,int isRead,String version,String title,String time,String url,String fromusername,String tousername,int createtime){
		long result = -1;
		SQLiteDatabase database = dataBaseHelper.getWritableDatabase();
		if (database!=null) {
			// Loads every offline row to look for an equal time; time acts as the row key here and
			// in both updateOfflineMsg overloads, so it must be non-null, and each insert scans
			// the whole table.
			List<MsgOfflineEntity> msgOfflineEntities = queryOfflineMsg(-1, null,-1);
			for (int i = 0; i < msgOfflineEntities.size(); i++) {
				if (time.equals(msgOfflineEntities.get(i).getTime())) {
					return -1;
				}
			}
			ContentValues values = new ContentValues();
			values.put(DBMessageResident.Resident.TYPE, type);
			values.put(DBMessageResident.Resident.CONTENT, content);
			values.put(DBMessageResident.Resident.MSGTYPE, msgtype);
			values.put(DBMessageResident.Resident.CONTENTTYPE, contentType);
			values.put(DBMessageResident.Resident.ISREAD, isRead);
			values.put(DBMessageResident.Resident.VERSION, version);
			values.put(DBMessageResident.Resident.TITLE, title);
			values.put(DBMessageResident.Resident.TIME, time);
			values.put(DBMessageResident.Resident.URL, url);
			
			values.put(DBMessageResident.Resident.FROMUSERNAME, fromusername);
			values.put(DBMessageResident.Resident.TOUSERNAME, tousername);
			values.put(DBMessageResident.Resident.CREATETIME, createtime);
			
			// Returns the new row id, or -1 on a duplicate time, on insert failure or when no
			// database was returned.
			result = database.insert(DataBaseHelper.OFF_LINE_MSG, null, values);
			
			return result;
		}
		
		return -1;
	}
	/**
	 * 更新代办事项
	 * @param type
	 * @param content
	 * @param msgtype
	 * @param contentType
	 * @param isRead
	 * @param version
	 * @param title
	 * @param time
	 * @param url
	 * @return
	 */
	public long updateOfflineMsg(int type,String content,int msgtype,int contentType,int isRead,String version,String title,String time,String url){
		SQLiteDatabase database = dataBaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DBMessageResident.Resident.TYPE, type);
		values.put(DBMessageResident.Resident.CONTENT, content);
		values.put(DBMessageResident.Resident.MSGTYPE, msgtype);
		values.put(DBMessageResident.Resident.CONTENTTYPE, contentType);
		values.put(DBMessageResident.Resident.ISREAD, isRead);
		values.put(DBMessageResident.Resident.VERSION, version);
		values.put(DBMessageResident.Resident.TITLE, title);
		values.put(DBMessageResident.Resident.TIME, time);
		values.put(DBMessageResident.Resident.URL, url);
		// Matches rows by time only and returns how many changed; fromusername, tousername and
		// createtime keep their old values.
		long update = database.update(DataBaseHelper.OFF_LINE_MSG, values, DBMessageResident.Resident.TIME+" = ?", new String[]{String.valueOf(time)});
		return update;
		
	}
	/**
	 * 更新代办事项
	 * @param msgtype
	 * @param isRead
	 * @param time
	 * @return
	 */
	public long updateOfflineMsg(int msgtype,int isRead,String time){
		SQLiteDatabase database = dataBaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DBMessageResident.Resident.MSGTYPE, msgtype);
		values.put(DBMessageResident.Resident.ISREAD, isRead);
		values.put(DBMessageResident.Resident.TIME, time);
		// time is written back with the same value it matched on, so only msgtype and isRead
		// really change.
		long update = database.update(DataBaseHelper.OFF_LINE_MSG, values, DBMessageResident.Resident.TIME+" = ?", new String[]{String.valueOf(time)});
		return update;
		
	}
	/**
	 * 删除待办事项
	 * @param tousername
	 * @param msgtype
	 * @param createtime
	 * @return
	 */
	public long deleteOfflineMsg(String tousername,int msgtype,int createtime){
		SQLiteDatabase database = dataBaseHelper.getWritableDatabase();
		// msgtype -1: an empty tousername clears the whole table, otherwise only that user's rows
		// go.
		if (msgtype==-1) {
			if (StringUtil.isEmpty(tousername)) {
				return database.delete(DataBaseHelper.OFF_LINE_MSG, null, null);
			}else{
				return database.delete(DataBaseHelper.OFF_LINE_MSG, DBMessageResident.Resident.TOUSERNAME+" = ?", new String[]{tousername});
			}
		}else {
			// With a msgtype, tousername is ignored; createtime 0 removes every row of that
			// msgtype, any other value only rows matching both msgtype and createtime. Returns the
			// number of rows deleted.
			if (createtime==0) {
				return database.delete(DataBaseHelper.OFF_LINE_MSG, DBMessageResident.Resident.MSGTYPE+" = '"+msgtype+"'", null);
			}else {
				return database.delete(DataBaseHelper.OFF_LINE_MSG, DBMessageResident.Resident.MSGTYPE+" = '"+msgtype+"' and "
			                                       +DBMessageResident.Resident.CREATETIME+" ='"+createtime+"'", null);
			}
		}
		
	}

	
	private void establishDb()
	{
		// Opening the writable database creates the file and runs onCreate on first use.
		dataBaseHelper.getWritableDatabase();
	}
    
    
    /**
     * @param username
     * @param password
     * @param saved
     * @return
     */
    public long insertOrUpdate(String username,String password,int saved){
        long result = -1;
        
        SQLiteDatabase database = dataBaseHelper.getWritableDatabase();
        // Names come newest first, ordered by insert_time descending; username must be non-null
        // because equals is called on it.
        String[] userNames = queryAllUserName(); 
        
        boolean isExist = false;
        for (int i = 0; i < userNames.length; i++) {
            if (username.equals(userNames[i])) {
                isExist = true;
                break;
            }
        }
        long currentTime = System.currentTimeMillis();
        // An existing name is rewritten with the current time, which moves it to the front of
        // queryAllUserName; the result is then the updated row count, not a row id.
        if (isExist) {
            
            result = update(username, password, saved,currentTime);
            
        }else {
            
            if (database!=null) {
                    
                    // With five or more names stored, the last one, which has the oldest
                    // insert_time, is deleted before inserting. Example: stored e, d, c, b, a plus
                    // new f deletes a and stores f, leaving five.
                    if (userNames.length>=5) {
                        long delete = delete(userNames[userNames.length-1]);
                        // delete returns a row count, so this branch is taken whenever delete
                        // returns.
                        if (delete!=-1) {
                            ContentValues values = new ContentValues();
                            values.put(DBUser.User.USERNAME, username);
                            values.put(DBUser.User.PASSWORD, password);
                            values.put(DBUser.User.ISSAVED, saved);
                            values.put(DBUser.User.INSERTTIME, currentTime);
                            result = database.insert(DataBaseHelper.USER_TABLE_NAME, null, values);
                        }else {
                            return -1;
                        }
                    }else {
                        ContentValues values = new ContentValues();
                        values.put(DBUser.User.USERNAME, username);
                        values.put(DBUser.User.PASSWORD, password);
                        values.put(DBUser.User.ISSAVED, saved);
                        values.put(DBUser.User.INSERTTIME, currentTime);
                        
                        result = database.insert(DataBaseHelper.USER_TABLE_NAME, null, values);
                    }
                }
                
         
        }
        
        
        return result;
    }
    /**
     * 根据用户名删除用户
     * @param username
     * @return
     */
    public long delete(String username){
        SQLiteDatabase database = dataBaseHelper.getWritableDatabase();
        // String.valueOf turns a null username into "null", which matches only a row with that
        // literal name. Returns the number of rows deleted.
        return database.delete(DataBaseHelper.USER_TABLE_NAME, 
                    DBUser.User.USERNAME+" = ?", new String[]{String.valueOf(username)});
        
    }
    
    /**
     * 更新数据库
     * @param username
     * @param password
     * @param saved
     * @return
     */
    public long update(String username,String password,int saved,long currentTime){
        
        SQLiteDatabase database = dataBaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DBUser.User.USERNAME, username);
        values.put(DBUser.User.PASSWORD, password);
        values.put(DBUser.User.ISSAVED, saved);
        values.put(DBUser.User.INSERTTIME, currentTime);
        
        // Rewrites all four columns of every row with this username, insert_time included, and
        // returns how many rows changed.
        long update  = database.update(DataBaseHelper.USER_TABLE_NAME, values, 
                DBUser.User.USERNAME+" = ?", new String[]{String.valueOf(username)});
        
        return update;
    }
    
    /**
     * 根据用户名查询数据库中该用户的密码
     * @param username
     * @return
     */
    public String queryPasswordByName(String username){
        // "" is the result when no row matches; with several matching rows only the first is read.
        String password = "";
        
        SQLiteDatabase database = dataBaseHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from "+DataBaseHelper.USER_TABLE_NAME+" where "
                +DBUser.User.USERNAME+" = ?", new String[]{String.valueOf(username)});
        
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            password = cursor.getString(cursor.getColumnIndex(DBUser.User.PASSWORD));
        }
        cursor.close();
        
        
        return password;
    }
    /**
     * @param username
     * @return
     */
    public int queryIsSavedByName(String username){
        // 0 is the result when the name is not stored.
        int isSaved = 0;
        
        SQLiteDatabase deiteDatabase = dataBaseHelper.getWritableDatabase();
        Cursor cursor = deiteDatabase.rawQuery("select * from "+DataBaseHelper.USER_TABLE_NAME+" where "
                +DBUser.User.USERNAME+" = ?", new String[]{String.valueOf(username)});
        
        if (cursor.getCount()>0) {
            cursor.moveToFirst();
            isSaved = cursor.getInt(cursor.getColumnIndex(DBUser.User.ISSAVED));
        }
        cursor.close();
        
        return isSaved;
    }
    /**
     * 查询数据库中所有用户名
     * @return
     */
    public String[] queryAllUserName(){
        SQLiteDatabase database = dataBaseHelper.getWritableDatabase();
        if (database!=null) {
            // Only insert_time and username are fetched, newest insert first; insertOrUpdate
            // relies on the last element being the oldest.
            Cursor cursor = database.query(DataBaseHelper.USER_TABLE_NAME, new String[]{DBUser.User.INSERTTIME,DBUser.User.USERNAME},
                    null, null, null, null, " insert_time desc");
            
            String[] userNames = new String[cursor.getCount()];
            
            int length = userNames.length;
            if (length>0) {
                cursor.moveToFirst();
                for (int i = 0; i < userNames.length; i++) {
                    userNames[i] = cursor.getString(cursor.getColumnIndex(DBUser.User.USERNAME));
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return userNames;
        }
        // An empty array rather than null when no database was returned.
        return new String[]{};
    }

    public void close(SQLiteDatabase sqLiteDatabase){
        // A null argument is ignored.
        if(sqLiteDatabase != null){
            sqLiteDatabase.close();
        }
    }
    
    public void cleanup(){
        // Closes the helper's shared database; a later getWritableDatabase call on the helper
        // opens it again.
        SQLiteDatabase sqLiteDatabase = dataBaseHelper.getWritableDatabase();
        if(sqLiteDatabase != null){
            sqLiteDatabase.close();
        }
    }
}
