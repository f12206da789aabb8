/*
 * Converts between hour:minute text in an EditText and a count of seconds since midnight, and lets
 * the user pick that text in a 24-hour TimePickerDialog.
 */
package com.syrora.jiatianxia.tool;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.Time;
import android.widget.EditText;
import android.widget.TimePicker;

public class DateUtils {
	public static void showTimeDialog (final Context context, final EditText text) {
		String time = text.getText().toString();
		int hour;
		int minute;
		if (time.length() == 0) {
			Time t = new Time();
			t.setToNow();
			hour = t.hour; 
			minute = t.minute;
			time = hour + ":" + minute;
		}
		// The text must be in hour:minute form; an empty field falls back to the current time.
		String times[] = time.split(":");
		new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hour, int minute) {
			    String minuteStr = "0";
			    // Only the minute is padded, so 9 h 5 min becomes "9:05".
			    if (minute < 10) {
			    	minuteStr += minute;
			    	text.setText(hour + ":" + minuteStr);
			    }else {
			    	text.setText(hour + ":" + minute);
			    }
			}
		}, Integer.valueOf(times[0]), Integer.valueOf(times[1]), true).show();
	}

	public static int getStartTimeFromStringToInt(EditText text) {
		String time = text.getText().toString();
		String times[] = time.split(":");
		// "7:30" gives 7*3600 + 30*60 = 27000.
		return Integer.valueOf(times[0])*3600 + Integer.valueOf(times[1])*60;

	}

	public static String getStartTimeFromIntToString(int time) {
		// 27000 gives temp 1800 and hour 7, so the result is "7:30"; leftover seconds below a
		// minute are dropped.
		int temp = time%3600;
		time = (time-temp)/3600;
		System.out.println("temp=" + time);
		if (temp/60 < 10) {
			return time + ":0" + temp/60;
		}else {
			return time + ":" + temp/60;
		}
	}

}
