package com.syrora.support;

import android.content.Context;
import android.util.AttributeSet;

/**
 * FrameLayout whose children may take their size and margins as a fraction of this layout
 * (app:layout_widthPercent, app:layout_heightPercent, app:layout_marginPercent, ...). The work is
 * done by the support library's android.support.percent.PercentFrameLayout.
 */
public class PercentFrameLayout extends android.support.percent.PercentFrameLayout {

	public PercentFrameLayout(Context context) {
		super(context);
	}

	public PercentFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PercentFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
