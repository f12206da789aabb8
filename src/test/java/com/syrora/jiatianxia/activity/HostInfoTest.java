/*
 * Tests the connected host's details screen, reached through the host list's info icon. hostInfo()
 * opens HostManageActivity with the connected host's name, address and type as extras, just as the
 * Me tab would. Each test connects a host first, then checks that a work mode change and a ZigBee
 * switch are taken up by the host.
 */
package com.syrora.jiatianxia.activity;

import android.content.Intent;

import com.syrora.jiatianxia.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The connected host's details: work mode and ZigBee network. */
public class HostInfoTest extends HostsAppTest {

    /** The host list as the Me tab opens it for the connected host, then its info icon. */
    private HostInfoActivity hostInfo() {
        // HostType 1 matches the host type under which the Me tab opens the list for the connected
        // host.
        Intent intent = new Intent(app, HostManageActivity.class)
                .putExtra("HostName", "Home host").putExtra("HostIP", "192.168.1.20").putExtra("HostType", 1);
        HostManageActivity hosts = open(HostManageActivity.class, intent);
        click(hosts, R.id.iv_host_info);
        return next(HostInfoActivity.class);
    }

    @Test
    public void aWorkModeChangeIsKeptByTheHost() {
        connectHost();
        HostInfoActivity info = hostInfo();
        assertEquals(string(R.string.zfj_str_gateway_normal), text(info, R.id.bt_icon));
        click(info, R.id.rb_host_main);
        // The mode change asks for confirmation in a dialog; its confirm button is found by its
        // text.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.zfj_str_gateway_sure));
        pass(500);
        // Leaves the info screen and opens it again, so the mode shown is read back from the host
        // rather than kept from the click.
        click(info, R.id.lv_left_tab);
        HostInfoActivity again = hostInfo();
        assertTrue(waitFor(() -> string(R.string.zfj_str_gateway_host).equals(text(again, R.id.bt_icon))));
    }

    @Test
    public void theZigbeeSwitchFollowsTheHost() {
        connectHost();
        HostInfoActivity info = hostInfo();
        // The switch starts on; the image is polled because it changes only after the host
        // answers.
        assertTrue(waitFor(() -> zigbeeImage(info) == R.drawable.img_host_info_on));
        click(info, R.id.sw_zigbee_status);
        assertTrue(waitFor(() -> zigbeeImage(info) == R.drawable.img_host_info_off));
        assertEquals(string(R.string.tip_operate_succeed), toast());
    }

    private static int zigbeeImage(HostInfoActivity info) {
        // Returns 0 while the switch has no background, which matches no drawable id, so waitFor
        // keeps polling; otherwise returns the resource id the background was created from.
        return info.findViewById(R.id.sw_zigbee_status).getBackground() == null ? 0
                : shadowOf(info.findViewById(R.id.sw_zigbee_status).getBackground()).getCreatedFromResId();
    }
}
