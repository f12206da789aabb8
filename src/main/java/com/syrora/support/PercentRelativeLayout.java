package com.syrora.support;

import android.content.Context;
import android.util.AttributeSet;

/**
 * RelativeLayout whose children may take their size and margins as a fraction of this layout
 * (app:layout_widthPercent, app:layout_heightPercent, app:layout_marginPercent, ...). The work is
 * done by the support library's android.support.percent.PercentRelativeLayout.
 */
public class PercentRelativeLayout extends android.support.percent.PercentRelativeLayout {

	public PercentRelativeLayout(Context context) {
		super(context);
	}

	public PercentRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
