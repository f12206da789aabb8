/*
 * Maps a device type string to two parallel arrays: command codes from getFunCommandType and
 * display labels from getFunCommandName. Both methods test the same type strings, so the code at
 * index i pairs with the label at index i. Labels are read from string resources through
 * XHCApplication's context when an instance is constructed.
 */
package com.syrora.jiatianxia.config;

import com.syrora.jiatianxia.R;

public class DevFunctionCommand {

	private String[] light_type = new String[]{"on","off"};
	/**
	 * Same order as light_type: the open label, then the close label.
	 */
	private String[] light_type_name = new String[]{XHCApplication.getContext().getString(R.string.str_open),XHCApplication.getContext().getString(R.string.str_close2)};
	
	private String[] curtain_one = new String[]{"on","off","stop","reverse","reset"};
	private String[] curtain_one_name = new String[]{XHCApplication.getContext().getString(R.string.str_open),
			XHCApplication.getContext().getString(R.string.str_close2),XHCApplication.getContext().getString(R.string.str_stop),
			XHCApplication.getContext().getString(R.string.str_slipe),XHCApplication.getContext().getString(R.string.str_reset)};
	
	private String[] socket = new String[]{"on","off","electrical_query"};
	private String[] socket_name = new String[]{XHCApplication.getContext().getString(R.string.str_open),
			XHCApplication.getContext().getString(R.string.str_close2),XHCApplication.getContext().getString(R.string.str_electricalquery)};
	
	private String[] thermostat = new String[]{"on","off","mode_cool","mode_hot","mode_wind","mode_coolsleep",
            "mode_hotsleep","wind_height","wind_middle","wind_low","wind_auto","timer_on",
            "timer_off","temperature","temp+","temp-"};
	
	public DevFunctionCommand() {
		super();
	}
	
	/**
	 * The cast to T is unchecked: callers receive a String[] and must assign it as one, or a
	 * ClassCastException occurs at the call site. Any type not listed returns null.
	 */
	public <T> T getFunCommandType(String type) {
		if(type.equals("light_one")||
				type.equals("light_two")||
				type.equals("light_three")||
				type.equals("light_four")||
				type.equals("dimmer")||
				type.equals("curtain")){
			return (T) light_type;
		}else if(type.equals("curtain_one")){
			return (T) curtain_one;
		}
		return null;
	}
	
	/**
	 * Tests exactly the same type strings as getFunCommandType, so the two results stay
	 * index-aligned.
	 */
	public <T> T getFunCommandName(String type) {
		if(type.equals("light_one")||
				type.equals("light_two")||
				type.equals("light_three")||
				type.equals("light_four")||
				type.equals("dimmer")||
				type.equals("curtain")){
			return (T) light_type_name;
		}else if(type.equals("curtain_one")){
			return (T) curtain_one_name;
		}
		return null;
	}
}
