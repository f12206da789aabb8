package com.syrora.jiatianxia.utils;

import android.content.Context;

/**
 * dp to px; the conversion itself lives in ScreenUtils.
 */
public class DisplayUtil {

	public static int dipToPix(Context context, int dip) {
		return ScreenUtils.dip2px(context, dip);
	}
}
