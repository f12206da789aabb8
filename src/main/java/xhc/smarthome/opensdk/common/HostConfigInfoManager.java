/*
 * Reads integer settings from a JSON config file at a fixed path, rereading and parsing it on each
 * call so edits apply at once; a missing file or bad JSON falls back to a default.
 */
package xhc.smarthome.opensdk.common;

import org.json.JSONObject;

public class HostConfigInfoManager {

	public static final int HOST_MODE = 0;
	public static final int SLAVE_MODE = 1;
	public static final int COMMON_MODE = 2;

	public static int getDeviceControlType() {
		// A missing control_dev_type key makes getInt throw, which is caught below, so that case
		// also returns 0.
		int mode = 0;
		try {
			String desStringContent = FileUtil
					.readFile("/mnt/sdcard/config/gatewayconfig.congif");
			if (desStringContent != null) {
				JSONObject conf = new JSONObject(desStringContent);
				mode = conf.getInt("control_dev_type");
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
		return mode;
	}

	synchronized public static int getWorkMode() {
		// Stays COMMON_MODE when the file or the host_work_mode key is absent.
		int mode = COMMON_MODE;
		try {
			String desStringContent = FileUtil
					.readFile("/mnt/sdcard/config/gatewayconfig.congif");
			if (desStringContent != null) {
				JSONObject conf = new JSONObject(desStringContent);
				if (conf.has("host_work_mode")) {
					mode = conf.getInt("host_work_mode");
				}
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
		return mode;
	}

}
