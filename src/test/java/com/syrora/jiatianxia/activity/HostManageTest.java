package com.syrora.jiatianxia.activity;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.fragment.MyInfoFragment;

import org.junit.Test;

import xhc.smarthome.opensdk.service.SocketServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Find the host on the LAN and connect with the gesture, or pick it on the cloud. */
public class HostManageTest extends HostsAppTest {

    public HostManageTest() {
        // The LAN search in these tests runs on port 9100.
        searchPort = 9100;
    }

    /** The main screen's Me tab. */
    private View meTab(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.main_bottom_bar)).getChildAt(2).performClick();
        pass(100);
        // The tab's view is taken from the MyInfoFragment among the attached fragments; failing
        // that, the AssertionError ends the test.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyInfoFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no Me tab");
    }

    /** The Me tab's host row opens the host list, which fills from the LAN search and the cloud. */
    private HostManageActivity hostList() {
        // Logs in and opens the list from the new Me tab.
        return hostList(meTab(logIn()));
    }

    /**
     * Takes an already open Me tab, so that a test can rename the host and then open the list from
     * the same tab.
     */
    private HostManageActivity hostList(View me) {
        clickIn(me, R.id.ly_host_search);
        HostManageActivity hosts = next(HostManageActivity.class);
        AdapterView<?> list = hosts.findViewById(R.id.listview_host);
        // The LAN host answers on the loopback address, so the list is ready once a row shows
        // 127.0.0.1.
        assertTrue("no LAN host found", waitFor(() -> listShows(list, "127.0.0.1")));
        return hosts;
    }

    @Test
    public void theRightGestureConnectsToTheLanHost() {
        HostManageActivity hosts = hostList();
        tapRow(hosts.findViewById(R.id.listview_host), "127.0.0.1");
        // GESTURE, the gesture the host accepts, is drawn on the pad the row tap brings up.
        drawGesture(GESTURE);
        assertTrue(waitFor(() -> string(R.string.str_toast18).equals(toast())));
        // Besides the toast, the main control link must really be up, and the connected host's
        // name must be shown.
        assertTrue(SocketServer.isConnectMainControlServer());
        assertEquals("Home host", text(hosts, R.id.tv_connected_host_name));
    }

    @Test
    public void aWrongGestureIsRefused() {
        HostManageActivity hosts = hostList();
        tapRow(hosts.findViewById(R.id.listview_host), "127.0.0.1");
        // "1236" differs from the accepted gesture, so the refusal toast appears and no main
        // control link is made.
        drawGesture("1236");
        assertTrue(waitFor(() -> string(R.string.str_toast19).equals(toast())));
        assertFalse(SocketServer.isConnectMainControlServer());
    }

    /** A host from the cloud list (online) is controlled through the cloud once confirmed. */
    @Test
    public void aCloudHostIsPickedForRemoteControl() {
        HostManageActivity hosts = hostList();
        AdapterView<?> list = hosts.findViewById(R.id.listview_host);
        // The cloud host's row is found by the online text it shows, which may arrive after the
        // LAN row.
        assertTrue(waitFor(() -> listShows(list, string(R.string.online))));
        tapRow(list, string(R.string.online));
        clickIn(popupWindow().getContentView(), R.id.btn_sure);
        // Confirming closes the list at once; the pick is kept in hostconnect under the account's
        // key.
        assertTrue(hosts.isFinishing());
        assertEquals("host-0001", app.getSharedPreferences("hostconnect", 0).getString(ACCOUNT, null));
    }

    @Test
    public void aNameGivenOnTheMeTabIsKeptByTheHost() {
        connectHost();
        View me = meTab(logIn());
        TextView name = me.findViewById(R.id.host_name);
        // The name field shows the host's current name only after the host answers.
        assertTrue(waitFor(() -> "Home host".equals(name.getText().toString())));
        typeIn(me, R.id.host_name, "Hall host");
        clickIn(me, R.id.zfj_btn_save);
        assertTrue(waitFor(() -> string(R.string.tip_operate_succeed).equals(toast())));
        AdapterView<?> list = hostList(me).findViewById(R.id.listview_host);
        // The list opened after saving is filled afresh, so the new name comes back from the host.
        assertTrue(listShows(list, "Hall host"));
    }

    /** A host name that starts with "p" but is no coded address is listed as it is. */
    @Test
    public void aPlainLongNameStartingWithPIsListedAsItIs() {
        connectHost();
        View me = meTab(logIn());
        TextView name = me.findViewById(R.id.host_name);
        assertTrue(waitFor(() -> "Home host".equals(name.getText().toString())));
        // A name starting with "p" must come back as typed, not turned into building and room
        // words.
        typeIn(me, R.id.host_name, "pool house subwoofer");
        clickIn(me, R.id.zfj_btn_save);
        assertTrue(waitFor(() -> string(R.string.tip_operate_succeed).equals(toast())));
        assertTrue(listShows(hostList(me).findViewById(R.id.listview_host), "pool house subwoofer"));
    }
}
