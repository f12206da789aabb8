/*
 * Tests the mini host's Wi-Fi set-up and its access-point password on top of HostsAppTest. Three
 * tests fake the phone's current Wi-Fi as "HomeNet" through Robolectric's Wi-Fi shadows, then type
 * a password into MiniHostWifiSettingActivity. An accepted password shows the success toast and
 * returns to the settings hub. A refused one shows the failure toast and starts nothing. A screen
 * created after an earlier one was destroyed still connects. The last test connects to the host
 * and checks the length rule on the access point's password.
 */
package com.syrora.jiatianxia.activity;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.base.BasicSettingActivity;
import com.syrora.minihost.MiniHostAccessPointActivity;
import com.syrora.minihost.MiniHostDescActivity;
import com.syrora.minihost.MiniHostWifiSettingActivity;
import com.syrora.minihost.MinihostPWDActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mini host takes the home Wi-Fi over UDP 9100; the host's access point takes a new password. */
public class MiniHostTest extends HostsAppTest {

    /**
     * JUnit 4 makes a new instance for each test method, so every test in this class searches on
     * this port.
     */
    public MiniHostTest() {
        searchPort = 9100;
    }

    @Test
    public void theMiniHostTakesTheHomeWifi() {
        // The Wi-Fi setting screen reads its network name from WifiManager's connection info, so
        // the shadow has to be set before the screen opens.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        SystemSetingActivity hub = open(SystemSetingActivity.class);
        tapRow(hub.findViewById(R.id.lv_system_setting), string(R.string.minihost_setting));
        MiniHostDescActivity desc = next(MiniHostDescActivity.class);
        click(desc, R.id.to_conn);
        // Taking this intent off the queue lets next() below find the mini host screen and not the
        // system settings.
        shadowOf(app).getNextStartedActivity(); // the system Wi-Fi settings, to join the mini host's access point
        // The second tap, made as if the phone had joined the access point, moves on to the Wi-Fi
        // setting screen.
        click(desc, R.id.to_conn);
        MiniHostWifiSettingActivity setting = next(MiniHostWifiSettingActivity.class);
        assertEquals("HomeNet", text(setting, R.id.wifi_name));

        // With the password field empty the screen only shows a toast.
        click(setting, R.id.to_conn);
        assertEquals(string(R.string.tip_cannot_empty), toast());
        type(setting, R.id.wifi_password, "homenet88");
        click(setting, R.id.to_conn);
        // The success toast comes only after the mini host answers, so the test waits for it.
        assertTrue(waitFor(() -> string(R.string.connect_success).equals(toast())));
        // On success the flow returns to the settings hub, and next() asserts that this is the
        // activity started.
        next(SystemSetingActivity.class);
    }

    @Test
    public void aRefusedWifiPasswordKeepsTheMiniHostScreen() {
        MiniHostWifiSettingActivity setting = openOnHomeNet();
        type(setting, R.id.wifi_password, "wrongpass");
        click(setting, R.id.to_conn);
        assertTrue(waitFor(() -> string(R.string.wifi_connect_fail).equals(toast())));
        // After a refused password no screen is started, so the user stays here to try again.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theMiniHostTakesTheWifiOnASecondVisit() {
        // One instance is created and torn down first, so the instance opened next meets whatever
        // state the first one left behind.
        Robolectric.buildActivity(MiniHostWifiSettingActivity.class).setup().pause().stop().destroy();
        MiniHostWifiSettingActivity setting = openOnHomeNet();
        type(setting, R.id.wifi_password, "homenet88");
        click(setting, R.id.to_conn);
        assertTrue(waitFor(() -> string(R.string.connect_success).equals(toast())));
    }

    /**
     * The same Wi-Fi set-up as the first test, but the setting screen is opened directly instead
     * of through the hub.
     */
    private MiniHostWifiSettingActivity openOnHomeNet() {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        return open(MiniHostWifiSettingActivity.class);
    }

    @Test
    public void theAccessPointPasswordMustBeEightToElevenCharacters() {
        connectHost();
        BasicSettingActivity settings = open(BasicSettingActivity.class);
        click(settings, R.id.minihost_accesspoint);
        click(next(MiniHostAccessPointActivity.class), R.id.rl_accesspoint_pwd);
        MinihostPWDActivity password = next(MinihostPWDActivity.class);
        // Seven characters, one below the minimum of eight, are refused with pwd_hint1 and the
        // screen stays open.
        type(password, R.id.et_pwd, "1234567");
        click(password, R.id.save);
        assertEquals(string(R.string.pwd_hint1), toast());
        // Nine characters fall within eight to eleven, so the password is sent, the screen
        // finishes and then the success toast shows.
        type(password, R.id.et_pwd, "abcd12345");
        click(password, R.id.save);
        assertTrue(waitFor(password::isFinishing));
        assertEquals(string(R.string.tip_operate_succeed), toast());
    }
}
