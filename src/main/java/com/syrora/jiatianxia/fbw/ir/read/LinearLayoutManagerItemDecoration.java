package com.syrora.jiatianxia.fbw.ir.read;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.DividerItemDecoration;
import android.util.TypedValue;

/**
 * Divider lines between the rows of a RecyclerView laid out by a LinearLayoutManager in the given
 * orientation (LinearLayoutManager.VERTICAL or HORIZONTAL). Uses the theme's
 * android:listDivider, or a 1 dp light grey line when the theme has none.
 */
public class LinearLayoutManagerItemDecoration extends DividerItemDecoration {

    public LinearLayoutManagerItemDecoration(Context context, int orientation) {
        super(context, orientation);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        Drawable themeDivider = a.getDrawable(0);
        a.recycle();
        if (themeDivider == null) {
            int size = Math.max(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                    context.getResources().getDisplayMetrics()));
            GradientDrawable line = new GradientDrawable();
            line.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
            line.setSize(size, size);
            setDrawable(line);
        }
    }
}
