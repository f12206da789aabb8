/*
 * Builds device-control command strings by handing each request to the native library
 * "xhcsmarthome", loaded once when the class initializes. Each public method is a thin wrapper
 * that puts the current value of role in front of its own arguments and calls the private native
 * overload of the same name. The string returned by native code is passed back unchanged. role is
 * shared static state, read anew on every call.
 */
package xhc.smarthome;

public class XHC_DeviceControl {
	/**
	 * Read at call time by every wrapper, so assigning it changes the role argument for all later
	 * commands; it starts as "phone", the same text as XHC_RoleFinalManager.PHONE.
	 */
	public static String role;
	static {
		// Runs before any wrapper can execute, so the native methods are bound first; if the
		// library cannot be found, UnsatisfiedLinkError makes class initialization fail.
		System.loadLibrary("xhcsmarthome");
		role = "phone";
	}
	public static String getCmdByLight(String m, String i,
			String control_data, String sn) {
		return getCmdByLight(role, m, i, control_data, sn);
	}

	public static String getCmdByDimmer(String m, String i,
			String control_data, String sn, int val) {
		return getCmdByDimmer(role, m, i, control_data, sn, val);
	}

	public static String getCmdByCurtain(String m, String i,
			String control_data, String sn) {
		return getCmdByCurtain(role, m, i, control_data, sn);
	}

	public static String getCmdBySocket(String m, String i,
			String control_data, String sn) {
		return getCmdBySocket(role, m, i, control_data, sn);
	}

	public static String getCmdByTemperature(String m, String i,
			String control_data, String sn, int current_temperature) {
		return getCmdByTemperature(role, m, i, control_data, sn, current_temperature);
	}

	public static String getCmdByFreshAirSystem(String m, String i,
			String control_data, String sn, int speed) {
		return getCmdByFreshAirSystem(role, m, i, control_data, sn, speed);
	}

	public static String getCmdByTV(String m, String i,
			String control_data, String sn, int key) {
		return getCmdByTV(role, m, i, control_data, sn, key);
	}

	public static String getCmdByAircondition(String m, String i,
			String control_data, String sn, int current_temperature) {
		return getCmdByAircondition(role, m, i, control_data, sn, current_temperature);
	}

	public static String getCmdByDVD(String m, String i,
			String control_data, String sn) {
		return getCmdByDVD(role, m, i, control_data, sn);
	}

	/**
	 * The four extra ints are forwarded to native code in the same order: id, tid, mode,
	 * backgroundNum.
	 */
	public static String getCmdByAudio(String m, String i,
			String control_data, String sn, int id, int tid, int mode, int backgroundNum) {
		return getCmdByAudio(role,m,i,control_data,sn ,id, tid,mode, backgroundNum);
	}

	/**
	 * Unlike the other wrappers, this takes no sn argument, and neither does its native overload.
	 */
	public static String getCmdByPanel(String m, String i,
			String control_data, int key) {
		return getCmdByPanel(role, m, i, control_data, key);
	}


	/**
	 * Each native overload has one more leading String parameter than its wrapper, so the
	 * wrapper's call resolves here rather than to itself.
	 */
	private static native String getCmdByLight(String r, String m, String i,
			String control_data, String sn);

	private static native String getCmdByDimmer(String r, String m, String i,
			String control_data, String sn, int val);

	private static native String getCmdByCurtain(String r, String m, String i,
			String control_data, String sn);

	private static native String getCmdBySocket(String r, String m, String i,
			String control_data, String sn);

	private static native String getCmdByTemperature(String r, String m,
			String i, String control_data, String sn, int current_temperature);

	private static native String getCmdByFreshAirSystem(String r, String m,
			String i, String control_data, String sn, int speed);

	private static native String getCmdByTV(String r, String m, String i,
			String control_data, String sn, int key);
	
	private static native String getCmdByPanel(String r, String m, String i,
			String control_data, int key);
	
	private static native String getCmdByAircondition(String r, String m, String i,
			String control_data, String sn, int current_temperature);
	
	private static native String getCmdByDVD(String r, String m, String i,
			String control_data, String sn);
	
	private static native String getCmdByAudio(String r, String m, String i,
			String control_data, String sn, int id, int tid,  int mode, int backgroundNum);
}
