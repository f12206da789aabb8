package com.syrora.jiatianxia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.jiatianxia.testsupport.AppTest;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuLayout;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView;

import static org.robolectric.Shadows.shadowOf;

/** What the device screens' tests share: list rows, swipe menus, pop-ups and screen results. */
abstract class DevicesTest extends AppTest {

    /** The rows of a list, not counting its header and footer. */
    static int count(AbsListView list) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        if (adapter == null) {
            return 0;
        }
        if (list instanceof ListView) {
            ListView listView = (ListView) list;
            return adapter.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
        }
        return adapter.getCount();
    }

    /** A tap on row (counted without the list's header). */
    protected void tapRow(AbsListView list, int row) {
        int position = row + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        pass(50);
    }

    /** The row's text shown in view id. */
    static String rowText(AbsListView list, int row, int id) {
        int position = row + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        View view = ((ListAdapter) list.getAdapter()).getView(position, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Swipes row open (a finger drawn from right to left) and taps its menu button item. */
    protected void swipeMenu(SwipeMenuListView list, int row, int item) {
        int position = row + list.getHeaderViewsCount();
        SwipeMenuLayout layout = (SwipeMenuLayout) list.getAdapter().getView(position, null, list);
        long now = SystemClock.uptimeMillis();
        layout.onSwipe(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, 10, 0));
        layout.onSwipe(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_MOVE, 0, 10, 0));
        ((ViewGroup) layout.getChildAt(1)).getChildAt(item).performClick();
        pass(50);
    }

    /** Hands the result of finished child (opened by next) back to its opener, as Android does. */
    protected void back(Activity child, Activity opener) {
        shadowOf(opener).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        pass(50);
    }

    /** The last screen the app started, without opening it. */
    protected Intent started() {
        return shadowOf(app).peekNextStartedActivity();
    }
}
