/*
 * Checks the home tab's quick panel of device tiles and its "+" tile, which picks the devices it
 * shows. A device chosen on the quick select screen comes back through the activity result and
 * must show again when a new main screen loads the panel from the host, with "+" still last. A
 * long press puts the panel in delete mode, where tapping a tile and confirming removes it. A tile
 * whose device no longer exists shows a toast and starts nothing. names reads the device names
 * from the select screen's grid the same way tiles reads the panel.
 */
package com.syrora.jiatianxia.fragment;

import android.widget.GridView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.MainActivity;
import com.syrora.jiatianxia.activity.QuickSelectActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's quick panel, and its "+" that picks the devices on it. */
public class HomeFragment1Test extends HomeTabTest {

    @Test
    public void aDevicePickedWithPlusIsSavedOnTheHostAndALongPressDeletesIt() {
        MainActivity main = homeTab();
        tapTile(main, "");
        // The request code is read right after "+" starts the select screen, so the result can be
        // handed back with it later.
        int request = requestCode(main);
        QuickSelectActivity select = next(QuickSelectActivity.class);
        click(select, R.id.btn_quick_dev);
        GridView devices = select.findViewById(R.id.gv_room_type);
        assertTrue(waitFor(() -> names(devices).contains("Fresh air")));
        int position = names(devices).indexOf("Fresh air");
        // The grid's own click is used with a freshly built view, as a tap on the "Fresh air"
        // entry would be.
        devices.performItemClick(devices.getAdapter().getView(position, null, devices), position, position);
        click(select, R.id.iv_top_add);
        assertTrue(waitFor(select::isFinishing));
        // The select screen's result is passed to the main screen by hand, which then must show
        // the new tile.
        returnResult(main, request, select);
        assertTrue(tiles(main).contains("Fresh air"));

        // A second main screen loads the panel again, so the tile seen there must have been saved
        // on the host.
        MainActivity again = open(MainActivity.class);
        assertTrue(waitFor(() -> tiles(again).contains("Fresh air")));
        assertEquals("", tiles(again).get(tiles(again).size() - 1));

        GridView panel = again.findViewById(R.id.lv_device_list);
        // The long-click listener is called directly at position 0 to enter delete mode; the tile
        // tapped next then asks for confirmation.
        panel.getOnItemLongClickListener().onItemLongClick(panel, null, 0, 0);
        tapTile(again, "Fresh air");
        popup().findViewById(R.id.btn_sure).performClick();
        assertTrue(waitFor(() -> string(R.string.tip_operate_succeed).equals(toast())));
        assertFalse(tiles(again).contains("Fresh air"));
    }

    @Test
    public void aTileWhoseDeviceIsGoneSaysSoAndOpensNothing() {
        MainActivity main = homeTab();
        tapTile(main, "Hall lamp");
        assertEquals(string(R.string.device_not_exist), toast());
        // No screen may be started for a tile whose device is gone; the toast alone answers the
        // tap.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each row is built fresh with a null convertView, and its tv_quick_name text is what
            // the list holds.
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_quick_name)).getText().toString());
        }
        return names;
    }
}
