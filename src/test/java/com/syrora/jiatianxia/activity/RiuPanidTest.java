/*
 * Connects to the host and opens the settings hub, then checks two screens reached from it. The
 * RIU list must show a ZigBee module and a security module. The PAN ID screen shows the host's ID,
 * 1A2B, with the coordinator version. Changing the ID is refused for values out of range, and a
 * valid ID is sent only after the unlock gesture.
 */
package com.syrora.jiatianxia.activity;

import android.widget.AdapterView;

import com.syrora.jiatianxia.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The host's interface modules (RIU) and the ZigBee PAN ID, from the settings hub. */
public class RiuPanidTest extends HostsAppTest {

    private SystemSetingActivity hub() {
        connectHost();
        return open(SystemSetingActivity.class);
    }

    private PanidManageActivity panId(SystemSetingActivity hub) {
        tapRow(hub.findViewById(R.id.lv_system_setting), string(R.string.str_panidmanage));
        PanidManageActivity panId = next(PanidManageActivity.class);
        // Waiting for 1A2B means the host's reply has arrived before the screen is used.
        assertTrue(waitFor(() -> "1A2B".equals(text(panId, R.id.tv_panid))));
        return panId;
    }

    @Test
    public void theModulesAreListedAndTheZigbeePanIdIsRead() {
        SystemSetingActivity hub = hub();
        tapRow(hub.findViewById(R.id.lv_system_setting), string(R.string.riu_management));
        AdapterView<?> rius = next(RiuManageActivity.class).findViewById(R.id.lv_riu);
        assertTrue(waitFor(() -> listShows(rius, "ZigBee module")));
        assertTrue(listShows(rius, "Security module"));

        PanidManageActivity panId = panId(hub);
        assertEquals("3.0.2", text(panId, R.id.tv_coordinator_versions));
    }

    @Test
    public void aNewPanIdMustBeInRangeAndNeedsTheGesture() {
        PanidManageActivity panId = panId(hub());
        // Both "4000" and "0" are refused with str_toast9, before any gesture is asked for.
        for (String outOfRange : new String[] {"4000", "0"}) {
            type(panId, R.id.etv_panid, outOfRange);
            click(panId, R.id.btn_modify_panid);
            assertEquals(string(R.string.str_toast9), toast());
        }
        // Typed in lower case; the ID read back from the host is upper case, "2B3C".
        type(panId, R.id.etv_panid, "2b3c");
        click(panId, R.id.btn_modify_panid);
        // A wrong gesture gives the failure toast and leaves the screen ready for the right one.
        drawGesture("1236");
        assertTrue(waitFor(() -> string(R.string.tip_operate_failure).equals(toast())));
        drawGesture(GESTURE);
        assertTrue(waitFor(() -> "2B3C".equals(text(panId, R.id.tv_panid))));
        assertEquals(string(R.string.tip_operate_succeed), toast());
    }
}
