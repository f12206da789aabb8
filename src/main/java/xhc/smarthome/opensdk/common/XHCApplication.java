/*
 * Static state shared by the SDK: the Android Context, the caller's account and role, broadcast
 * action strings and config key names. init starts the SocketServer service and adds a "search"
 * extra for the smarthome, remote and other roles. mContext must be set first, which
 * XhczAPI.getInstance does. Also offers an MD5 hex helper, a version lookup for system packages
 * and a Chinese-locale check.
 */
package xhc.smarthome.opensdk.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import xhc.smarthome.opensdk.service.SocketServer;

public class XHCApplication {

	/**
	 * Set by XhczAPI.getInstance on each call; getVersion returns null while it is unset, and
	 * getSystemLanguage dereferences it.
	 */
	public static Context mContext;

	/**
	 * Static, so each init call replaces these values for every holder of the class.
	 */
	public static String from_account;
	public static String from_role;

	public static String XHC_SMARTHOME_CONNECT_SERVER_BROADCAST = "xhc.smarthome.connect.server";
	public static String XHC_SMARTHOME_CONNECT_REMOTE_SERVER_BROADCAST = "xhc.smarthome.connect.remote.server";
	public static String XHC_SMARTHOME_RECONNECT_REMOTE_SERVER_BROADCAST = "xhc.smarthome.reconnect.remote.server";
	public static String XHC_SMARTHOME_DISCONNECT_SERVER_BROADCAST = "xhc.smarthome.disconnect.server";
	public static String XHC_SMARTHOME_DISCONNECT_REMOTE_SERVER_BROADCAST = "xhc.smarthome.disconnect.remote.server";
	public static String XHC_SMARTHOME_UPDATA_BROADCAST = "xhc.smarthome.updata";
	public static String XHC_SMARTHOME_SENDDATA_BROADCAST = "xhc.smarthome.senddata";
	public static String XHC_SMARTHOME_PASSWORD_ERROR = "xhc.smarthome.password.error";
	public static String XHC_SMARTHOME_UP_REMOTE_DATA_BROADCAST = "xhc.smarthome.up.remote.data";
	public static String XHC_SMARTHOME_NO_SELECT_REMOTE_DEVICE = "xhc.smarthome.no.select_remote_device";

	public final static String CONFIGFILENAME = "config";
	public final static String CURRCONNECTSERVERIP = "meguan_ip";
	public final static String CURRCONNECTSERVERPORT = "meguan_port";
	public final static String CURRCONNECTSERVERACCOUNT = "meguan_account";
	public final static String CURRCONNECTSERVER_REMOTE_ACCOUNT = "remote_account";
	public final static String CURRCONNECTSERVERDISPALYNAME = "meguan_displayname";
	public final static String CURRCONNECTSERVER_AUTOCONNECT = "auto_connect";
	public final static String CURRCONNECTSERVER_SAMBA = "meguan_samba";
	public final static String CURRCONNECTSERVER_PASSWORD = "meguan_password";

	/**
	 * Stores account and role in any case, but starts the service only when context, role and
	 * account are all non-null.
	 */
	public void init(String from_accout, String from_role) {
		this.from_account = from_accout;
		this.from_role = from_role;
		if (this.mContext == null || this.from_role == null || this.from_account == null) {

		} else {
			// A role outside the three listed starts the service with no extras.
			if (!from_role.equals("smarthome") && !from_role.equals("remote") && !from_role.equals("other")) {
				Intent socketServerServiceIntent = new Intent(this.mContext, SocketServer.class);
				this.mContext.startService(socketServerServiceIntent);
			} else {
				Intent socketServerServiceIntent = new Intent(this.mContext, SocketServer.class);
				socketServerServiceIntent.putExtra("data", "search");
				this.mContext.startService(socketServerServiceIntent);
			}
		}
	}

	/**
	 * Hashes the string's bytes in the platform default charset and writes each of the 16 digest
	 * bytes as two lowercase hex digits, 32 characters in all.
	 */
	public static String Md5(String plainText) {
		StringBuffer buf = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes());
			byte b[] = md.digest();
			int i;
			buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				// Maps a signed byte to 0..255, so -1 becomes 255 and renders "ff", and a value
				// below 16 gets a leading zero, so 10 renders "0a".
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return buf.toString();
	}

	/**
	 * Walks the installed packages, skips those without FLAG_SYSTEM, and returns the versionName
	 * of the first match; null when no system package has that name.
	 */
	public static String getVersion(String packageName) {
		if (XHCApplication.mContext == null) {
			return null;
		}
		String version = null;
		PackageManager pm = XHCApplication.mContext.getPackageManager();
		List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
		for (int i = 0; i < packageInfos.size(); i++) {

			PackageInfo packageInfo = packageInfos.get(i);
			// only system packages are considered
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
				continue;
			if (packageInfo.packageName.equals(packageName)) {
				version = packageInfo.versionName;
				break;
			}
		}
		return version;
	}
	public static boolean getSystemLanguage(){
		// True when the current locale's language code ends with "zh".
		return  XHCApplication.mContext.getResources().getConfiguration().locale.getLanguage().endsWith("zh");
	}
}
