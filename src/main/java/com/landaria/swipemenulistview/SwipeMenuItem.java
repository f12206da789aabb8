package com.landaria.swipemenulistview;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * A swipe menu button for the expandable list: the plain list's item plus an icon given as a
 * drawable resource.
 */
public class SwipeMenuItem extends com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuItem {

    public SwipeMenuItem(Context context) {
        super(context);
    }

    public void setIcon(int resId) {
        icon = ContextCompat.getDrawable(getContext(), resId);
    }
}
