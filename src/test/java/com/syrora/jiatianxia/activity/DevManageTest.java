/*
 * Opens device management from the third row of the settings hub. It renames the first living-room
 * device and moves it to the bedroom, then checks both pages: the living-room list is one row
 * shorter and the bedroom page lists the device first. The edit screen's result is handed back
 * with back. shownList finds the bedroom list through the pager's fragments, by looking for the
 * one page shown.
 */
package com.syrora.jiatianxia.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Device management, from the settings hub: a device renamed and moved to another room. */
public class DevManageTest extends DevicesTest {

    @Test
    public void deviceRenamedAndMovedToAnotherRoom() {
        connectHost();
        SystemSetingActivity hub = open(SystemSetingActivity.class);
        tapRow((ListView) hub.findViewById(R.id.lv_system_setting), 2);
        DevManageActivity2 manage = next(DevManageActivity2.class);
        // The list view is looked up inside the poll because its page may not be created yet when
        // the screen starts.
        assertTrue(waitFor(() -> manage.findViewById(R.id.lv_device_list) != null
                && count((SwipeMenuListView) manage.findViewById(R.id.lv_device_list)) > 0));
        SwipeMenuListView living = manage.findViewById(R.id.lv_device_list);
        int inLivingRoom = count(living);
        assertEquals(string(R.string.name_colon) + "Ceiling light", rowText(living, 0, R.id.tv_device_name));

        tapRow(living, 0);
        popup().findViewById(R.id.tv_dialog_modify).performClick();
        ModifyDevInfoActivity modify = next(ModifyDevInfoActivity.class);
        assertEquals("Living room", text(modify, R.id.tv_dev_room));
        type(modify, R.id.etv_device_name, "Reading light");
        click(modify, R.id.btn_dev_room);
        // Row 1 of the room pop-up is the bedroom, as the check after it confirms.
        tapRow((ListView) popup().findViewById(R.id.lv_dev_select), 1);
        assertEquals("Bedroom", text(modify, R.id.tv_dev_room));
        click(modify, R.id.btn_save);
        assertTrue(waitFor(modify::isFinishing));
        assertEquals(string(R.string.tip_operate_succeed), toast());
        // back hands the edit result to device management; the drop in count after it shows the
        // living-room list was updated.
        back(modify, manage);
        assertEquals(inLivingRoom - 1, count(living));

        ((ViewPager) manage.findViewById(R.id.moretab_viewPager)).setCurrentItem(1);
        // Five is the bedroom's device count after the move, with the moved device expected in the
        // first row.
        assertTrue(waitFor(() -> shownList(manage) != null && count(shownList(manage)) == 5));
        assertEquals(string(R.string.name_colon) + "Reading light", rowText(shownList(manage), 0, R.id.tv_device_name));
    }

    /** The device list of the room page shown. */
    private static SwipeMenuListView shownList(DevManageActivity2 screen) {
        for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
            // A page needs both the visible hint and a created view, because the pager keeps
            // neighbouring pages alive; null comes back when no page qualifies.
            if (page.getUserVisibleHint() && page.getView() != null) {
                return page.getView().findViewById(R.id.lv_device_list);
            }
        }
        return null;
    }
}
