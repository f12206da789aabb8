/*
 * Adds a door lock and then works its screens: the lock is found through pairing on the add
 * screen, saved after two refused saves, and then opened from device management. Its lock screen
 * lists its unlock records and links to the alarm log and to the edit screen, whose saved edit
 * closes that screen. Each step waits for the host's answer before reading the screen.
 */
package com.syrora.jiatianxia.activity;

import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.device.LockActivity;
import com.syrora.jiatianxia.activity.device.LockAlarmLogActivity;
import com.syrora.jiatianxia.activity.device.LockEditActivity;
import com.syrora.jiatianxia.view.datetime.WheelView;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A door lock paired and added, its screen opened from device management, its records listed, its settings edited. */
public class LockTest extends DevicesTest {

    @Test
    public void lockAddedThenItsUnlockAndAlarmRecordsListed() {
        connectHost();
        DeviceTypeActivity types = open(DeviceTypeActivity.class);
        // Grid cell 12 of the device types leads to adding a lock.
        tapRow((GridView) types.findViewById(R.id.grid_view), 12);
        AddDevice add = next(AddDevice.class);
        RecyclerView locks = add.findViewById(R.id.recyclerview);
        // Waits for exactly one found lock, for the row to be laid out and for the rooms to load
        // with Living room first.
        assertTrue(waitFor(() -> locks.getAdapter().getItemCount() == 1 && locks.getChildCount() == 1
                && "Living room".equals(text(add, R.id.tv_dev_room))));
        assertEquals("00158d0000c3", ((TextView) locks.getChildAt(0).findViewById(R.id.dev_addr)).getText().toString());

        // A save with no name is refused first, then a save with a name but no lock picked, and
        // only then the full save.
        click(add, R.id.btn_save);
        assertEquals(string(R.string.device_name_tip), toast());
        type(add, R.id.etv_device_name, "Front door");
        click(add, R.id.btn_save);
        assertEquals(string(R.string.select_smart_lock_tip), toast());
        locks.getChildAt(0).performClick();
        click(add, R.id.btn_save);
        // A good save closes the add screen and toasts success.
        assertTrue(waitFor(add::isFinishing));
        assertEquals(string(R.string.tip_operate_succeed), toast());

        SystemSetingActivity hub = open(SystemSetingActivity.class);
        // Row 2 of the system settings list opens device management.
        tapRow((ListView) hub.findViewById(R.id.lv_system_setting), 2);
        DevManageActivity2 manage = next(DevManageActivity2.class);
        assertTrue(waitFor(() -> manage.findViewById(R.id.lv_device_list) != null
                && count((SwipeMenuListView) manage.findViewById(R.id.lv_device_list)) > 0));
        SwipeMenuListView living = manage.findViewById(R.id.lv_device_list);
        // Walks the rows until one shows the name label followed by "Front door", since the lock's
        // row position depends on the other devices.
        int row = 0;
        while (!(string(R.string.name_colon) + "Front door").equals(rowText(living, row, R.id.tv_device_name))) {
            row++;
        }
        tapRow(living, row);
        // The row tap brings up a popup whose tv_revise_modify item opens the lock's own screen.
        popup().findViewById(R.id.tv_revise_modify).performClick();
        LockActivity lock = next(LockActivity.class);
        SwipeMenuListView records = lock.findViewById(R.id.lv_residential);
        // Four records are expected; the first is a card unlock by "Nanny" on the date shown.
        assertTrue(waitFor(() -> count(records) == 4));
        assertEquals("Nanny", rowText(records, 0, R.id.tv_username));
        assertEquals(string(R.string.by_card), rowText(records, 0, R.id.tv_type));
        assertEquals("2024-05-02", rowText(records, 0, R.id.tv_date));

        click(lock, R.id.tv_alarm_log);
        LockAlarmLogActivity alarms = next(LockAlarmLogActivity.class);
        SwipeMenuListView alarmList = alarms.findViewById(R.id.lv_alarm_log);
        assertTrue(waitFor(() -> count(alarmList) == 1));
        // The alarm row shows its time in tv_date2.
        assertEquals("02:11:05", rowText(alarmList, 0, R.id.tv_date2));

        // a new lock has no scene: its edit is saved without one
        click(lock, R.id.tv_edit);
        LockEditActivity edit = next(LockEditActivity.class);
        // The end time starts at 00:00; the hour wheel then moves to item 8 and the popup's set
        // button applies it.
        assertTrue(waitFor(() -> "00:00".equals(text(edit, R.id.tv_end_time))));
        click(edit, R.id.tv_end_time);
        ((WheelView) popup().findViewById(R.id.hour)).setCurrentItem(8);
        popup().findViewById(R.id.btn_time_set).performClick();
        // iv_top_add saves the edit; success closes the screen with the save_ok toast.
        click(edit, R.id.iv_top_add);
        assertTrue(waitFor(edit::isFinishing));
        assertEquals(string(R.string.save_ok), toast());
    }
}
