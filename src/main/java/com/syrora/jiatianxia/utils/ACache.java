package com.syrora.jiatianxia.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Small file cache under the app's cache directory ("ACache"). Each key is one file holding the
 * expiry time and the serialized value, so a value must be Serializable (String, ArrayList of
 * Serializable beans, ...). Entries put with a save time expire after that many seconds and are
 * then deleted on read; others stay until removed or cleared.
 */
public class ACache {

	private static final String DIR_NAME = "ACache";
	private static final long NO_EXPIRY = -1L;
	private static final Map<String, ACache> instances = new HashMap<String, ACache>();

	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static ACache get(Context context) {
		return get(new File(context.getCacheDir(), DIR_NAME));
	}

	private static synchronized ACache get(File dir) {
		String path = dir.getAbsolutePath();
		ACache cache = instances.get(path);
		if (cache == null) {
			cache = new ACache(dir);
			instances.put(path, cache);
		}
		return cache;
	}

	/** 保存数据 (String, Serializable, List ...), 永不过期 */
	public void put(String key, Object value) {
		write(key, value, NO_EXPIRY);
	}

	/**
	 * 保存数据
	 *
	 * @param saveTime 保存的时间, 单位: 秒
	 */
	public void put(String key, Object value, int saveTime) {
		write(key, value, saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : NO_EXPIRY);
	}

	/**
	 * The cached value, or null when there is none or it has expired. An entry file that goes
	 * away while it is being opened throws FileNotFoundException.
	 */
	public synchronized Object get(String key) throws FileNotFoundException {
		File file = fileFor(key);
		if (!file.exists()) {
			return null;
		}
		try {
			return read(file);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (Exception e) {
			LogUtil.e("ACache", "read " + key + ": " + e);
			return null;
		}
	}

	/** 读取 Serializable 数据, null when absent, expired or unreadable */
	public synchronized Object getAsObject(String key) {
		try {
			return get(key);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	public synchronized boolean remove(String key) {
		File file = fileFor(key);
		return !file.exists() || file.delete();
	}

	/** 清除所有数据 */
	public synchronized void clear() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private synchronized void write(String key, Object value, long expiry) {
		if (key == null) {
			return;
		}
		if (value == null) {
			remove(key);
			return;
		}
		if (!(value instanceof Serializable)) {
			LogUtil.e("ACache", "not serializable, not cached: " + key);
			return;
		}
		if (!cacheDir.exists() && !cacheDir.mkdirs()) {
			LogUtil.e("ACache", "no cache dir " + cacheDir);
			return;
		}
		File file = fileFor(key);
		File tmp = new File(cacheDir, file.getName() + ".tmp");
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
			out.writeLong(expiry);
			out.writeObject(value);
			out.close();
			out = null;
			if (!tmp.renameTo(file)) {
				file.delete();
				if (!tmp.renameTo(file)) {
					LogUtil.e("ACache", "cannot store " + key);
				}
			}
		} catch (IOException e) {
			// e.g. a list holding a bean that is not Serializable
			LogUtil.e("ACache", "write " + key + ": " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
			tmp.delete();
		}
	}

	private Object read(File file) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
		try {
			long expiry = in.readLong();
			if (expiry != NO_EXPIRY && System.currentTimeMillis() > expiry) {
				in.close();
				file.delete();
				return null;
			}
			return in.readObject();
		} finally {
			in.close();
		}
	}

	private File fileFor(String key) {
		return new File(cacheDir, hash(key));
	}

	private static String hash(String key) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(key.hashCode());
		}
	}
}
