package com.syrora.jiatianxia.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.syrora.jiatianxia.config.XHCApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens the SQLite databases shipped in assets (citychinaweather.db, citychina.s3db, the IR code
 * library). On first use a database file is copied from assets/ into the app's databases
 * directory (Context.getDatabasePath, i.e. /data/data/com.syrora.jiatianxia/databases/, the
 * same place com.syrora.ir.db.AssetDatabaseManager reads Syrora_Remote.db from), then opened
 * and kept open until closeDatabase.
 */
public class AssetsDatabaseManager {

	private static AssetsDatabaseManager instance;

	private final Context context;
	private final Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

	private AssetsDatabaseManager(Context context) {
		this.context = context;
	}

	/** 初始化, 只在第一次调用时创建 */
	public static synchronized void initManager(Context context) {
		if (instance == null) {
			Context app = context.getApplicationContext();
			instance = new AssetsDatabaseManager(app != null ? app : context);
		}
	}

	/** The manager; it initializes itself with the application context when nobody has yet. */
	public static synchronized AssetsDatabaseManager getManager() {
		if (instance == null && XHCApplication.getContext() != null) {
			initManager(XHCApplication.getContext());
		}
		return instance;
	}

	/**
	 * The open database for an asset file name, copying it from assets first when it is not in
	 * the databases directory yet. Null when the asset is missing or cannot be opened.
	 */
	public synchronized SQLiteDatabase getDatabase(String dbfile) {
		SQLiteDatabase db = databases.get(dbfile);
		if (db != null && db.isOpen()) {
			return db;
		}
		File file = context.getDatabasePath(dbfile);
		if (!file.exists() && !copyAssetsToFilesystem(dbfile, file)) {
			LogUtil.e("AssetsDatabaseManager", "no database " + dbfile);
			return null;
		}
		try {
			db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (Exception e) {
			LogUtil.e("AssetsDatabaseManager", "open " + dbfile + ": " + e);
			return null;
		}
		databases.put(dbfile, db);
		return db;
	}

	/** 关闭数据库 */
	public synchronized boolean closeDatabase(String dbfile) {
		SQLiteDatabase db = databases.remove(dbfile);
		if (db != null) {
			db.close();
			return true;
		}
		return false;
	}

	private boolean copyAssetsToFilesystem(String assetName, File target) {
		File dir = target.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		File tmp = new File(target.getPath() + ".tmp");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(assetName);
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.close();
			out = null;
			return tmp.renameTo(target);
		} catch (IOException e) {
			LogUtil.e("AssetsDatabaseManager", "copy " + assetName + ": " + e);
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				// ignore
			}
			tmp.delete();
		}
	}
}
