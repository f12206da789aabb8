package com.syrora.changeskin.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.syrora.jiatianxia.utils.BlurBuilder;

/**
 * Screen shots for blurred pop-up backgrounds (the blur itself is BlurBuilder's).
 */
public class BlurUitl {

	/** What the activity's window shows now, unblurred; null before its first layout. */
	public static Bitmap saveCurrentImage(Activity activity) {
		return BlurBuilder.capture(activity.getWindow().getDecorView());
	}
}
