package com.syrora.jiatianxia.view.extendlayout;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

/**
 * Short haptic feedback for key presses. Needs the android.permission.VIBRATE permission.
 */
public class TipHelper {

	/**
	 * Vibrates the device for the given number of milliseconds.
	 */
	public static void Vibrate(final Activity activity, long milliseconds) {
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null && vibrator.hasVibrator()) {
			vibrator.vibrate(milliseconds);
		}
	}
}
