package com.syrora.jiatianxia.activity;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.AdapterView;

import com.syrora.ir.smartconnection.IRWifiSettingActivity;
import com.syrora.jiatianxia.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new small host is found on its access point, given the home Wi-Fi and switched over. */
public class AddHostTest extends HostsAppTest {

    /**
     * JUnit builds a new instance for each test method, so HostsAppTest's searchPort is 9100
     * before every test here.
     */
    public AddHostTest() {
        searchPort = 9100;
    }

    @Test
    public void aNewHostIsFoundGivenTheHomeWifiAndAdded() {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        HostManageActivity hosts = open(HostManageActivity.class);
        click(hosts, R.id.btn_top_add);
        click(next(AddHostActivity.class), R.id.bt_next_action);
        click(next(AddHostManageActivity.class), R.id.bt_next_action);
        // The Wi-Fi settings intent is taken off the started list first, so next can then return
        // the host list screen started after it.
        assertTrue(shadowOf(app).getNextStartedActivity().getAction().equals(Settings.ACTION_WIFI_SETTINGS)); // on top of the list
        HostManageListActivity found = next(HostManageListActivity.class);
        AdapterView<?> list = found.findViewById(R.id.lv_host_list);
        assertTrue("the small host's access point was not found", waitFor(() -> listShows(list, "192.168.192.1")));

        tapRow(list, "192.168.192.1");
        IRWifiSettingActivity setting = next(IRWifiSettingActivity.class);
        type(setting, R.id.ir_wifi_password, "homenet88");
        click(setting, R.id.ir_next);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.dev_iir_lookfor_dialog_loading_ok));
        assertTrue("the Wi-Fi setting was not taken", waitFor(setting::isFinishing));

        // onRefresh starts a new search, so the host's home-network address can appear in place of
        // the access-point one.
        found.onRefresh();
        assertTrue("the host is not on the home Wi-Fi", waitFor(() -> listShows(list, "192.168.1.30")));
        tapRow(list, "192.168.1.30");
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.dev_iir_lookfor_dialog_loading_ok));
        next(MainActivity.class);
    }
}
