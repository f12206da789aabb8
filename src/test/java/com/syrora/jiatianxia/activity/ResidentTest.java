package com.syrora.jiatianxia.activity;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.fragment.ServerFragment;
import com.syrora.jiatianxia.testsupport.AppTest;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuLayout;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The service tab's screens (friends, communities, messages) as the stand-in cloud's resident
 * 13900000000 sees them (stubs/server/standin/account.json): a friend request and a community
 * message wait for it, and it lives in community "Lake View".
 */
abstract class ResidentTest extends AppTest {

    static final String RESIDENT = "13900000000";

    /** Logs in through LoginActivity, so the app's cloud session is the resident's. */
    MainActivity logIn() {
        return logIn(RESIDENT);
    }

    /** A cell of the service tab (0 friends, 1 communities, 2 community messages), as bound now. */
    View serviceCell(MainActivity main, int position) {
        GridView grid = serviceGrid(main);
        return grid.getAdapter().getView(position, null, grid);
    }

    boolean badgeShown(MainActivity main, int position) {
        return serviceCell(main, position).findViewById(R.id.img_new_msg).getVisibility() == View.VISIBLE;
    }

    void tapServiceCell(MainActivity main, int position) {
        GridView grid = serviceGrid(main);
        assertTrue(grid.performItemClick(serviceCell(main, position), position, position));
    }

    private GridView serviceGrid(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ServerFragment) {
                return (GridView) fragment.getView().findViewById(R.id.lv_device_list);
            }
        }
        throw new AssertionError("no service tab");
    }

    /** Row i of a pull list (its header row not counted), as its adapter binds it now. */
    SwipeMenuLayout row(SwipeMenuListView list, int i) {
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        return (SwipeMenuLayout) rows.getView(i, null, list);
    }

    /** The text of view textId in each row of a pull list. */
    List<String> rowTexts(SwipeMenuListView list, int textId) {
        List<String> texts = new ArrayList<>();
        if (list.getAdapter() == null) {
            return texts;
        }
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            texts.add(((TextView) row(list, i).getContentView().findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Swipes row i open and taps its menu button index. */
    void swipeMenu(SwipeMenuListView list, int i, int index) {
        SwipeMenuLayout row = row(list, i);
        row.onSwipe(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 10, 0));
        row.onSwipe(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 10, 0));
        assertTrue(((ViewGroup) row.getChildAt(1)).getChildAt(index).performClick());
        pass(50);
    }

    /** Whether the app showed a toast with this text (HomeFragment1's own toasts may come after it). */
    boolean toastShown(int textId) {
        String text = string(textId);
        for (Toast toast : shadowOf(app).getShownToasts()) {
            TextView shown = toast.getView() == null ? null : toast.getView().findViewById(R.id.tv_toast_content);
            if (shown != null && text.contentEquals(shown.getText())) {
                return true;
            }
        }
        return false;
    }

    /** Taps view id of the pop-up on screen (the app's MyPopupwindow dialogs and pickers). */
    void clickInPopup(int id) {
        View view = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
        assertNotNull(view);
        assertTrue(view.performClick());
        pass(50);
    }
}
