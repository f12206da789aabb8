package com.landaria.swipemenulistview;

import android.content.Context;

/**
 * The expandable list's swipe menu. The model is the same as the plain list's, so this only gives
 * it this package's name (SwipeMenuCreator and SwipeMenuExpandableCreator here take this type).
 * getViewType() returns the row's group or child type.
 */
public class SwipeMenu extends com.syrora.jiatianxia.view.swipemenulistview.SwipeMenu {

    public SwipeMenu(Context context) {
        super(context);
    }
}
