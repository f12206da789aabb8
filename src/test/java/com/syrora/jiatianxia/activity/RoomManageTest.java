/*
 * Tests rooms, starting from row 1 of the settings hub. The host starts with three rooms. A room
 * added from the 14 room types takes the type's name, "Study", and becomes the fourth row. The
 * first swipe-menu button renames the room while its type name stays. The second button deletes it
 * after a confirmation. The other test checks that saving needs a name and that the host refuses a
 * name already in use.
 */
package com.syrora.jiatianxia.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rooms, from the settings hub. */
public class RoomManageTest extends DevicesTest {

    @Test
    public void roomAddedRenamedAndDeleted() {
        connectHost();
        SystemSetingActivity hub = open(SystemSetingActivity.class);
        // Row 1 is chosen by position, not by its text.
        tapRow((ListView) hub.findViewById(R.id.lv_system_setting), 1);
        RoomManageActivity rooms = next(RoomManageActivity.class);
        SwipeMenuListView list = rooms.findViewById(R.id.lv_room);
        assertTrue(waitFor(() -> count(list) == 3));

        click(rooms, R.id.iv_top_add);
        AddRoomActivity add = next(AddRoomActivity.class);
        GridView types = add.findViewById(R.id.lv_room_list);
        assertTrue(waitFor(() -> count(types) == 14));
        // Type 4 of the grid is "Study", which also fills the name field.
        tapRow(types, 4);
        assertEquals("Study", text(add, R.id.ed_reset_name));
        click(add, R.id.btn_top_save);
        assertTrue(waitFor(add::isFinishing));
        // Back on the list, the rooms are asked for again and the count reaches 4.
        back(add, rooms);
        assertTrue(waitFor(() -> count(list) == 4));
        assertEquals("Study", rowText(list, 3, R.id.tv_room_name));

        swipeMenu(list, 3, 0);
        View dialog = popup();
        ((EditText) dialog.findViewById(R.id.etv_room_name)).setText("Library");
        dialog.findViewById(R.id.btn_save).performClick();
        assertTrue(waitFor(() -> "Library".equals(rowText(list, 3, R.id.tv_room_name))));
        // Renaming changes only the name; the type name stays "Study".
        assertEquals("Study", rowText(list, 3, R.id.tv_room_type_name));

        swipeMenu(list, 3, 1);
        popup().findViewById(R.id.btn_sure).performClick();
        assertTrue(waitFor(() -> count(list) == 3));
        assertEquals(string(R.string.tip_operate_succeed), toast());
    }

    @Test
    public void newRoomNeedsANameNotTakenYet() {
        connectHost();
        AddRoomActivity add = open(AddRoomActivity.class);
        // Saving with no type and no name shows tip_same_empty before anything is sent.
        click(add, R.id.btn_top_save);
        assertEquals(string(R.string.tip_same_empty), toast());
        GridView types = add.findViewById(R.id.lv_room_list);
        assertTrue(waitFor(() -> count(types) == 14));
        tapRow(types, 1);
        type(add, R.id.ed_reset_name, "Bedroom");
        click(add, R.id.btn_top_save);
        assertTrue(waitFor(() -> string(R.string.str_room_same_fail).equals(toast())));
        // After the host refuses the name, the screen stays open for another try.
        assertFalse(add.isFinishing());
    }
}
