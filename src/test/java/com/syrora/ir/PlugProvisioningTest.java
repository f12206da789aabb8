/*
 * Drives the IR plug's provisioning screen by screen. provision walks device type, description and
 * Wi-Fi setting with a given password, then returns the discovery screen, and each test checks
 * what that screen lists. The success test carries on into the add screen: it picks the first room
 * and completes, then checks the finish, the success toast and result code 200. The failure test
 * only waits and expects an empty list. Each test calls connectHost before any screen opens.
 */
package com.syrora.ir;

import android.widget.ListView;

import com.syrora.ir.smartconnection.IRAddDeviceActivity;
import com.syrora.ir.smartconnection.IRDeviceAddDescriActivity;
import com.syrora.ir.smartconnection.IRSocketDevicesActivity;
import com.syrora.ir.smartconnection.IRWifiSettingActivity;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.DeviceTypeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A smart plug is put on the home Wi-Fi (smart connection), found on the LAN and added. */
public class PlugProvisioningTest extends IrAppTest {

    @Test
    public void aPlugGivenTheHomeWifiAppearsAndIsAddedToARoom() {
        connectHost();
        IRSocketDevicesActivity found = provision("wifi-pass-1");
        ListView plugs = found.findViewById(R.id.socket_devices);
        // The plug shows up only some time after smart connection, so the count is polled rather
        // than read once.
        assertTrue(waitFor(() -> plugs.getAdapter().getCount() == 1));

        tapItem(plugs, 0);
        IRAddDeviceActivity add = next(IRAddDeviceActivity.class);
        assertEquals("IR plug 2", text(add, R.id.ir_device_name));
        // The room grid fills later than the name field, so it is waited for before row 0 is
        // tapped; three is the number of rooms the host reports here.
        assertTrue(waitFor(() -> ((android.widget.GridView) add.findViewById(R.id.rooms_list)).getAdapter().getCount() == 3));
        tapItem(add, R.id.rooms_list, 0);
        click(add, R.id.complete);

        assertTrue(waitFor(add::isFinishing));
        assertEquals(string(R.string.tip_add_success), toast());
        assertEquals(200, shadowOf(add).getResultCode());
    }

    /** With a wrong Wi-Fi password the plug never joins, so none is listed. */
    @Test
    public void aWrongWifiPasswordLeavesThePlugOffTheNetwork() {
        connectHost();
        IRSocketDevicesActivity found = provision("not-the-password");
        // Here nothing arrives to wait for, so a fixed 2.5-second pause gives a plug time to
        // appear before the empty list is asserted.
        pass(2500);
        assertEquals(0, ((ListView) found.findViewById(R.id.socket_devices)).getAdapter().getCount());
    }

    /** Device type "IR plug" → description → the phone's Wi-Fi and its password → smart connection. */
    private IRSocketDevicesActivity provision(String password) {
        DeviceTypeActivity types = open(DeviceTypeActivity.class);
        tapItem(types, R.id.grid_view, 0);
        IRDeviceAddDescriActivity description = next(IRDeviceAddDescriActivity.class);
        click(description, R.id.ir_next);
        IRWifiSettingActivity wifi = next(IRWifiSettingActivity.class);
        ((android.widget.TextView) wifi.findViewById(R.id.ir_wifi_name)).setText("HomeWiFi");
        type(wifi, R.id.ir_wifi_password, password);
        click(wifi, R.id.ir_next);
        IRSocketDevicesActivity found = next(IRSocketDevicesActivity.class);
        // The discovery screen must still be open after starting, since callers read its list
        // next.
        assertFalse(found.isFinishing());
        return found;
    }
}
