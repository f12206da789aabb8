/*
 * Lazily creates one shared XHCApplication and sets its static Context on every call, so it must
 * run before init.
 */
package xhc.smarthome.opensdk.common;

import android.content.Context;

public class XhczAPI {
	private static XHCApplication xhcApplication;

	public static XHCApplication getInstance(Context context) {
		if (xhcApplication == null) {
			xhcApplication = new XHCApplication();
		}
		XHCApplication.mContext = context;
		return xhcApplication;
	}

}
