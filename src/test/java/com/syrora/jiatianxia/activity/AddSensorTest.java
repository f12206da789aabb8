/*
 * Adds devices through the device-type grid. Tile 10 leads to the generic add screen with a
 * security module and the living room filled in. Tile 13 leads to the 485 air conditioner brand
 * picker. The sensor test saves twice to show that a duplicate is refused; the air conditioner
 * test shows one required address is checked before saving finishes the screen.
 */
package com.syrora.jiatianxia.activity;

import android.view.View;
import android.widget.GridView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.device.Air485BrandActivity;
import com.syrora.jiatianxia.activity.device.Air485ManageActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A security sensor on its interface module and a 485 air conditioner, from the device types. */
public class AddSensorTest extends DevicesTest {

    @Test
    public void sensorAddedOnTheSecurityModuleOnceOnly() {
        connectHost();
        DeviceTypeActivity types = open(DeviceTypeActivity.class);
        tapRow((GridView) types.findViewById(R.id.grid_view), 10);
        AddDevice add = next(AddDevice.class);
        // The module field fills in after the screen opens, so it is polled; by then the room is
        // expected to be set too.
        assertTrue(waitFor(() -> "Security module".equals(text(add, R.id.tv_dev_riu))));
        assertEquals("Living room", text(add, R.id.tv_dev_room));

        type(add, R.id.etv_device_name, "Door sensor");
        type(add, R.id.etv_device_mac, "00158d0000d4");
        type(add, R.id.etv_device_net_addr, "192.168.1.41");
        click(add, R.id.btn_save);
        assertTrue(waitFor(() -> string(R.string.tip_add_success).equals(toast())));

        // the host has it now: the same name in the same room is refused
        click(add, R.id.btn_save);
        // The second save repeats the same name and room, and the host's refusal shows as the
        // failure toast.
        assertTrue(waitFor(() -> string(R.string.tip_operate_failure).equals(toast())));
    }

    @Test
    public void airConditionerAsksOnlyTheAddressesItsBrandNeeds() {
        connectHost();
        DeviceTypeActivity types = open(DeviceTypeActivity.class);
        tapRow((GridView) types.findViewById(R.id.grid_view), 13);
        Air485BrandActivity brands = next(Air485BrandActivity.class);
        click(brands, R.id.iv_bland_songxia);
        Air485ManageActivity add = next(Air485ManageActivity.class);
        assertTrue(waitFor(() -> "Living room".equals(text(add, R.id.tv_dev_room))));
        // For this brand the model code row is hidden, so only the name and outdoor address are
        // asked for.
        assertEquals(View.GONE, add.findViewById(R.id.ly_modle_code).getVisibility());

        type(add, R.id.etv_device_name, "Hall AC");
        click(add, R.id.iv_top_add);
        // Saving without the outdoor address gives str_toast51 and keeps the screen open; address
        // 3 then lets it finish with str_toast41.
        assertTrue(toasted(string(R.string.str_toast51)));
        type(add, R.id.etv_room_out_net_addr, "3");
        click(add, R.id.iv_top_add);
        assertTrue(waitFor(add::isFinishing));
        assertEquals(string(R.string.str_toast41), toast());
    }
}
