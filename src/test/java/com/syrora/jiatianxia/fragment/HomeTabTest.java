package com.syrora.jiatianxia.fragment;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.MainActivity;
import com.syrora.jiatianxia.testsupport.AppTest;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab (HomeFragment1 in MainActivity) against the stand-in host, logged in on the LAN. */
public abstract class HomeTabTest extends AppTest {

    /** Logs in to the host and opens the main screen until its quick panel came from the host. */
    protected MainActivity homeTab() {
        connectHost();
        MainActivity main = open(MainActivity.class);
        assertTrue("no quick panel", waitFor(() -> tiles(main).contains("Ceiling light")));
        return main;
    }

    /** The tiles' names as the grid shows them (the last, "+", has none). */
    protected static List<String> tiles(Activity main) {
        GridView grid = main.findViewById(R.id.lv_device_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_device_name)).getText().toString());
        }
        return names;
    }

    /** Taps the tile named name ("" is the "+" tile). */
    protected void tapTile(Activity main, String name) {
        int position = tiles(main).indexOf(name);
        assertTrue("no tile " + name, position >= 0);
        GridView grid = main.findViewById(R.id.lv_device_list);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        pass(100);
    }

    /** The drawable resource a view of screen shows as its background (a control's state icon). */
    protected static int background(Activity screen, int id) {
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** The request code of the screen parent started last for a result (call it right after the start). */
    protected static int requestCode(Activity parent) {
        return shadowOf(parent).getNextStartedActivityForResult().requestCode;
    }

    /** Hands the result that the finished screen child set back to parent, as Android does. */
    protected void returnResult(Activity parent, int requestCode, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).callOnActivityResult(requestCode, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        pass(100);
    }
}
