package com.landaria.swipemenulistview;

import android.view.View;

/**
 * A row view handed back by BaseSwipeMenuExpandableListAdapter's get*ViewAndReUsable, with
 * whether it is the recycled view that was passed in (true) or a newly made one (false).
 */
public class ContentViewWrapper {

    private final View view;
    private final boolean reUsable;

    public ContentViewWrapper(View view, boolean isReUsable) {
        this.view = view;
        this.reUsable = isReUsable;
    }

    public View getView() {
        return view;
    }

    public boolean isReUsable() {
        return reUsable;
    }
}
