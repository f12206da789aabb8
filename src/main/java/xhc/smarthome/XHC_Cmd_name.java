package xhc.smarthome;

import java.util.HashMap;
import java.util.Map;

/**
 * Display names of the host's device function commands (device_have_function's func_command).
 */
public class XHC_Cmd_name {

	private static final Map<String, String> NAMES = new HashMap<String, String>();

	static {
		NAMES.put("on", "On");
		NAMES.put("off", "Off");
		NAMES.put("stop", "Stop");
		NAMES.put("start", "Start");
		NAMES.put("brightness", "Brightness");
		NAMES.put("temperature", "Temperature");
		NAMES.put("mode", "Mode");
		NAMES.put("auto", "Auto");
		NAMES.put("manual", "Manual");
		NAMES.put("timer_on", "Timer on");
		NAMES.put("timer_off", "Timer off");
		NAMES.put("time_set", "Time setting");
		NAMES.put("test", "Test");
		NAMES.put("ir_transport", "Infrared key");
	}

	/** Returns the name of a function command, or the command itself when it has none. */
	public static String getCmdNameByCmd(String cmd) {
		String name = cmd == null ? null : NAMES.get(cmd);
		return name == null ? cmd : name;
	}
}
