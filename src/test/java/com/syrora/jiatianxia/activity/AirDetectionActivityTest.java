/*
 * The phone's SSID is set to HomeWiFi before anything opens, so the Wi-Fi setting screen shows it
 * and passes it on as the iir_wifi_na extra. After the password is sent, the device list fills
 * from the host's readings. Tapping the one row opens the add screen with an AirCutEntity carrying
 * those readings. The detector is then named, placed in the second room and saved, ending on
 * device management.
 */
package com.syrora.jiatianxia.activity;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.ir.smartconnection.IRAddDeviceActivity;
import com.syrora.ir.smartconnection.IRWifiSettingActivity;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.entity.AirCutEntity;
import com.syrora.jiatianxia.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An Anjuxia air detector is given the home Wi-Fi by EasyLink, joins, and shows up with the readings the host reports. */
public class AirDetectionActivityTest extends AppTest {

    @Test
    public void aDetectorGivenTheWifiIsListedFromTheReadingsTheHostReportsThenAddedToARoom() {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeWiFi");
        // The connection info is set before the screens open, as the Wi-Fi setting screen shows
        // the name it finds there.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        connectHost();

        AirDetectionActivity detection = open(AirDetectionActivity.class);
        click(detection, R.id.iv_anjuxia);
        AnjuxiaActivity anjuxia = next(AnjuxiaActivity.class);
        click(anjuxia, R.id.ir_next);
        IRWifiSettingActivity wifiSetting = next(IRWifiSettingActivity.class);
        assertEquals("HomeWiFi", text(wifiSetting, R.id.ir_wifi_name));
        type(wifiSetting, R.id.ir_wifi_password, "wifi-pass-1");
        click(wifiSetting, R.id.ir_next);
        AnjuxiaDeviceListActivity list = next(AnjuxiaDeviceListActivity.class);
        assertEquals("HomeWiFi", list.getIntent().getStringExtra("iir_wifi_na"));

        ListView found = list.findViewById(R.id.socket_devices);
        assertTrue(waitFor(() -> found.getAdapter().getCount() == 1));
        TextView row = found.getAdapter().getView(0, null, found).findViewById(R.id.ir_socket_name);
        // The row is labelled with the detector's identifier as reported, not a user-given name.
        assertEquals("C8934600A1B2", row.getText().toString());
        found.performItemClick(row, 0, 0);
        IRAddDeviceActivity add = next(IRAddDeviceActivity.class);
        AirCutEntity detector = (AirCutEntity) add.getIntent().getSerializableExtra("device");
        assertEquals("multi", detector.getBrand_logo());
        assertEquals("24", detector.getTempr());
        // The PM2.5 reading arrives as the level text for good, not as a number.
        assertEquals(string(R.string.str_good), detector.getPm25());

        type(add, R.id.ir_device_name, "Bedroom air");
        GridView rooms = add.findViewById(R.id.rooms_list);
        assertTrue(waitFor(() -> rooms.getAdapter().getCount() == 3));
        // Row 1 of the three rooms, the second room, is picked; position and id are both 1.
        rooms.performItemClick(rooms.getAdapter().getView(1, null, rooms), 1, 1);
        click(add, R.id.complete);
        assertTrue(waitFor(() -> string(R.string.tip_add_success).equals(toast())));
        next(DevManageActivity2.class);
    }
}
