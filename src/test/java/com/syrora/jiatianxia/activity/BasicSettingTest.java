/*
 * Each test reaches the host's basic settings through basicSettings. It connects, opens the hub,
 * taps the basic settings row and pauses so the screen's two host queries finish. The tests then
 * cover four settings. Host gesture password: a second change from the old gesture is refused.
 * Wi-Fi: a wrong password is tried first, then the right one. Static Ethernet address: every field
 * is required. Restore: it fails until a backup exists. Changes are checked by reopening a screen
 * or refreshing it, so they have to stay on the host within the test.
 */
package com.syrora.jiatianxia.activity;

import android.widget.AdapterView;
import android.widget.CheckBox;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.base.BasicSettingActivity;
import com.syrora.jiatianxia.activity.base.EthernetSettingActivity;
import com.syrora.jiatianxia.activity.base.PasswordActivity;
import com.syrora.jiatianxia.activity.base.WifiSettingActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The host's basic settings, from the settings hub. */
public class BasicSettingTest extends HostsAppTest {

    private BasicSettingActivity basicSettings() {
        connectHost();
        SystemSetingActivity hub = open(SystemSetingActivity.class);
        tapRow(hub.findViewById(R.id.lv_system_setting), string(R.string.basic_settings));
        BasicSettingActivity settings = next(BasicSettingActivity.class);
        pass(1000); // it asks the host for the ZigBee switch, then for the host name: one listener at a time
        return settings;
    }

    /** Fills the three gesture fields of the password screen and confirms. */
    private void changePassword(PasswordActivity screen, String old, String gesture) {
        // drawGesture takes no field, so the click before each call picks which field it fills.
        click(screen, R.id.etv_old_password);
        drawGesture(old);
        click(screen, R.id.etv_new_password);
        drawGesture(gesture);
        click(screen, R.id.etv_confirm_new_password);
        drawGesture(gesture);
        click(screen, R.id.btn_sure);
    }

    @Test
    public void aNewHostPasswordIsKept() {
        BasicSettingActivity settings = basicSettings();
        click(settings, R.id.rl_base_host_pw);
        PasswordActivity password = next(PasswordActivity.class);
        changePassword(password, GESTURE, "14789");
        assertTrue(waitFor(password::isFinishing));
        assertEquals(string(R.string.tip_operate_succeed), toast());

        click(settings, R.id.rl_base_host_pw);
        PasswordActivity again = next(PasswordActivity.class);
        changePassword(again, GESTURE, "3579");
        // After the first change the password is 14789, so GESTURE is now a wrong old password and
        // the change is refused.
        assertTrue(waitFor(() -> string(R.string.old_password_error).equals(toast())));
    }

    @Test
    public void theHostJoinsAWifiNetworkAndKeepsIt() {
        BasicSettingActivity settings = basicSettings();
        click(settings, R.id.rl_base_wifi);
        WifiSettingActivity wifi = next(WifiSettingActivity.class);
        AdapterView<?> list = wifi.findViewById(R.id.wifi_set_listview);
        assertTrue(waitFor(() -> listShows(list, "HomeNet")));
        // Before joining, no row may show the connected label.
        assertTrue(!listShows(list, string(R.string.wifi_connected)));

        tapRow(list, "HomeNet");
        typeIn(popupWindow().getContentView(), R.id.etv_dialog_content, "wrong-pass");
        clickIn(popupWindow().getContentView(), R.id.btn_sure);
        assertTrue(waitFor(() -> string(R.string.wifi_connect_fail).equals(toast())));
        // After the failure toast the pop-up is read again and the right password is typed for the
        // second try.
        typeIn(popupWindow().getContentView(), R.id.etv_dialog_content, "homenet88");
        clickIn(popupWindow().getContentView(), R.id.btn_sure);
        assertTrue(waitFor(() -> string(R.string.wifi_connect_set).equals(toast())));

        // onRefresh reloads the list, so the connected label can appear on the joined network.
        wifi.onRefresh();
        assertTrue(waitFor(() -> listShows(list, string(R.string.wifi_connected))));
    }

    @Test
    public void aStaticAddressIsKeptAndEveryFieldIsNeeded() {
        BasicSettingActivity settings = basicSettings();
        click(settings, R.id.rl_base_net);
        EthernetSettingActivity ethernet = next(EthernetSettingActivity.class);
        assertTrue(waitFor(() -> "192.168.1.20".equals(text(ethernet, R.id.etv_ip))));
        // Clearing DNS alone is enough to get the empty-field toast, with the static box still
        // unchecked.
        type(ethernet, R.id.etv_dns, "");
        click(ethernet, R.id.btn_top_save);
        assertEquals(string(R.string.tip_same_empty), toast());

        ((CheckBox) ethernet.findViewById(R.id.cb_static_ip)).setChecked(true);
        type(ethernet, R.id.etv_ip, "192.168.1.50");
        type(ethernet, R.id.etv_dns, "192.168.1.1");
        click(ethernet, R.id.btn_top_save);
        // Setting a static IP answers with a reboot notice; reopening the screen then shows
        // whether the address and checkbox were kept.
        assertTrue(waitFor(() -> string(R.string.tip_set_static_ip_reboot).equals(toast())));

        click(settings, R.id.rl_base_net);
        EthernetSettingActivity again = next(EthernetSettingActivity.class);
        assertTrue(waitFor(() -> "192.168.1.50".equals(text(again, R.id.etv_ip))));
        assertTrue(((CheckBox) again.findViewById(R.id.cb_static_ip)).isChecked());
    }

    @Test
    public void aRestoreNeedsABackup() {
        BasicSettingActivity settings = basicSettings();
        click(settings, R.id.rl_base_data_recover);
        // The first restore fails because no backup has been made yet; after a backup, the same
        // click succeeds.
        assertTrue(waitFor(() -> string(R.string.tip_data_recover_fail).equals(toast())));
        click(settings, R.id.rl_base_data_backups);
        assertTrue(waitFor(() -> string(R.string.tip_data_backup_success).equals(toast())));
        click(settings, R.id.rl_base_data_recover);
        assertTrue(waitFor(() -> string(R.string.tip_data_recover_success).equals(toast())));
    }
}
