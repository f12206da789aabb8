/*
 * Two ways into the add screen for ZigBee devices. A device_joins event makes the app start the
 * screen by itself while the settings hub is shown, and an intent with dev_ZigBee_type 3 opens it
 * directly. Each test waits for the single new device row, then adds it to the living room or
 * drops it through the confirm pop-up. Either way, the new-device area is hidden afterwards.
 */
package com.syrora.jiatianxia.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.syrora.jiatianxia.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A ZigBee device joins, the host's push opens the add screen by itself, and it is added. */
public class AddZigbeeDeviceTest extends DevicesTest {

    @Test
    public void deviceFoundByTheHostsPushIsAddedToARoom() {
        connectHost();
        open(SystemSetingActivity.class);
        standIn.happen("device_joins");
        // started() only peeks, so the add screen stays queued for next to take.
        assertTrue(waitFor(() -> started() != null));
        AddDevice add = next(AddDevice.class);
        ListView found = add.findViewById(R.id.lv_new_device);
        assertTrue(waitFor(() -> count(found) == 1));
        assertEquals("Dimmer", rowText(found, 0, R.id.tv_new_dev_name));
        assertEquals("Living room", text(add, R.id.tv_dev_room));

        tapRow(found, 0);
        assertEquals("Dimmer", text(add, R.id.etv_device_name));
        type(add, R.id.etv_device_name, "Hall dimmer");
        click(add, R.id.btn_save);
        assertTrue(waitFor(() -> string(R.string.tip_add_success).equals(toast())));
        // Once the only found device is taken, the new-device area is expected to disappear.
        assertTrue(waitFor(() -> add.findViewById(R.id.layout_new_dev_test).getVisibility() == View.GONE));
    }

    @Test
    public void newDeviceMustBePickedAndCanBeDropped() {
        connectHost();
        AddDevice add = open(AddDevice.class, new Intent(app, AddDevice.class).putExtra("dev_ZigBee_type", 3));
        ListView found = add.findViewById(R.id.lv_new_device);
        assertTrue(waitFor(() -> count(found) == 1));
        assertEquals("Light-1", rowText(found, 0, R.id.tv_new_dev_name));
        type(add, R.id.etv_device_name, "Hall light");
        click(add, R.id.btn_save);
        // With no row tapped, the save is refused and the toast is read at once, with no wait.
        assertEquals(string(R.string.tip_no_select_dev), toast());

        tapRow(found, 0);
        click(add, R.id.btn_new_dev_delete);
        popup().findViewById(R.id.btn_sure).performClick();
        assertTrue(waitFor(() -> string(R.string.tip_operate_succeed).equals(toast())));
        assertTrue(waitFor(() -> add.findViewById(R.id.layout_new_dev_test).getVisibility() == View.GONE));
    }
}
