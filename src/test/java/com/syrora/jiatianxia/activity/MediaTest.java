/*
 * Tests background music, door station intercom, cameras and the about screen's updates, each
 * driven through the app's screens as a user would. Device adding starts from cell 11 (music) or
 * 16 (cameras) of the device type grid and ends on a room pick and a toast. The helpers at the end
 * tap adapter rows and cells by position, look up grid cells by their text, and search a dialog's
 * view tree breadth first. Several tests use skip for timed waits on the screens, and pass to let
 * posted work run after a click.
 */
package com.syrora.jiatianxia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.sip.sipapp;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmetra.IxmeTraWifiSettingActivity;
import com.syrora.ir.smartconnection.IRAddDeviceActivity;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.entity.BackAudioRes;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.fragment.MyInfoFragment;
import com.syrora.jiatianxia.fragment.MusicBSAddTipActivity;
import com.syrora.jiatianxia.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import vstc2.nativecaller.NativeCaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Background music, intercom, cameras, about and updates. */
public class MediaTest extends AppTest {

    /** The music boxes the host finds on the LAN are listed; the one picked is added to a room. */
    @Test
    public void aMusicBoxFoundOnTheLanIsAdded() {
        connectHost();
        DeviceTypeActivity types = open(DeviceTypeActivity.class);
        tap(types, R.id.grid_view, 11);
        // Brands are picked by their icon; the tip screen's next button leads to the LAN search.
        SelectBackgroundMusicBrandActivity brands = next(SelectBackgroundMusicBrandActivity.class);
        click(brands, R.id.iv_backaudio);
        click(next(MusicBSAddTipActivity.class), R.id.btn_dev_next);
        BackaudioSearchActivity search = next(BackaudioSearchActivity.class);
        ListView boxes = search.findViewById(R.id.list_view);
        // Polls until the adapter is set and holds both boxes the search finds.
        assertTrue(waitFor(() -> boxes.getAdapter() != null && boxes.getAdapter().getCount() == 2));
        assertEquals("192.168.1.82", ((BackAudioRes) boxes.getAdapter().getItem(1)).getNetAddress());

        tap(search, R.id.list_view, 1);
        AddDevice add = next(AddDevice.class);
        // The picked box's MAC is filled in on the add screen.
        assertEquals("ec:71:00:00:00:22", text(add, R.id.etv_device_mac));
        assertTrue("rooms loaded", waitFor(() -> "Living room".equals(text(add, R.id.tv_dev_room))));
        type(add, R.id.etv_device_name, "Music");
        click(add, R.id.btn_save);
        // "Music" is already a device name in that room, so the first save fails; another name
        // then succeeds.
        assertTrue("the room has a device of that name", waitFor(() -> toasted(string(R.string.tip_operate_failure))));
        type(add, R.id.etv_device_name, "Hall music");
        click(add, R.id.btn_save);
        assertTrue(waitFor(() -> toasted(string(R.string.tip_add_success))));
    }

    /** A music box put on the home tab's quick panel opens its player, which plays and pauses it. */
    @Test
    public void aMusicBoxOnTheQuickPanelPlays() {
        connectHost();
        MainActivity main = open(MainActivity.class);
        GridView panel = main.findViewById(R.id.lv_device_list);
        assertTrue("quick panel", waitFor(() -> indexOf(panel, R.id.tv_device_name, "Ceiling light") >= 0));
        // The first panel cell whose name text is empty is tapped to put a device on it.
        tapCell(panel, indexOf(panel, R.id.tv_device_name, ""));
        // The panel starts the selector for a result; that intent is taken and the selector is
        // opened with it, so it gets the same extras.
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        QuickSelectActivity select = open(QuickSelectActivity.class, asked);
        click(select, R.id.btn_quick_dev);
        GridView devices = select.findViewById(R.id.gv_room_type);
        assertTrue(waitFor(() -> indexOf(devices, R.id.tv_quick_name, "Music") >= 0));
        tapCell(devices, indexOf(devices, R.id.tv_quick_name, "Music"));
        click(select, R.id.iv_top_add);
        assertTrue(waitFor(select::isFinishing));
        // The selector's result is handed to the main screen by hand, as the two screens are
        // driven separately here.
        shadowOf(main).receiveResult(asked, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        pass(100);

        // The music cell now on the panel opens the player popup.
        tapCell(panel, indexOf(panel, R.id.tv_device_name, "Music"));
        View player = popup();
        assertEquals("Music", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(player.findViewById(R.id.layout_music_play_or_pause).performClick());
        TextView state = player.findViewById(R.id.tv_music_play_state);
        // After the play click the state text shows pause, and a second click turns it back to
        // play.
        assertTrue(waitFor(() -> string(R.string.str_pause).equals(state.getText().toString())));
        assertTrue(waitFor(() -> toasted(string(R.string.tip_operate_succeed))));
        assertTrue(player.findViewById(R.id.layout_music_play_or_pause).performClick());
        assertTrue(waitFor(() -> string(R.string.str_play).equals(state.getText().toString())));
    }

    private void tapCell(GridView grid, int position) {
        assertTrue(position >= 0);
        // Builds the cell's view from the adapter rather than using an on-screen child, and passes
        // the position as the row id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        pass(50);
    }

    /** The position of the grid's cell whose text view textId shows name, or -1. */
    private static int indexOf(GridView grid, int textId, String name) {
        // Reads every adapter item, not only the laid-out cells, so cells out of view are found
        // too; a null adapter gives -1.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            View view = grid.getAdapter().getView(i, null, grid);
            if (name.equals(((TextView) view.findViewById(textId)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /** A music box of another brand: its model and room are picked from lists; its address must be an IP address. */
    @Test
    public void aBspMusicBoxIsAddedWithItsModelAndAddress() {
        connectHost();
        tap(open(DeviceTypeActivity.class), R.id.grid_view, 11);
        click(next(SelectBackgroundMusicBrandActivity.class), R.id.iv_bsp);
        AddDevice add = next(AddDevice.class);
        assertTrue("rooms loaded", waitFor(() -> "Living room".equals(text(add, R.id.tv_dev_room))));
        click(add, R.id.btn_save);
        // Saving before a model is picked is refused.
        assertEquals(string(R.string.tip_no_select_model), toast());
        click(add, R.id.tv_dev_riu);
        ((AdapterView<?>) popup().findViewById(R.id.gv_room_type)).performItemClick(null, 2, 2);
        assertEquals("BSP-MX-100", text(add, R.id.tv_dev_riu));
        click(add, R.id.tv_dev_room);
        ((AdapterView<?>) popup().findViewById(R.id.gv_room_type)).performItemClick(null, 1, 1);
        assertEquals("Bedroom", text(add, R.id.tv_dev_room));
        type(add, R.id.etv_device_name, "Bedroom music");
        type(add, R.id.etv_device_mac, "ec:71:00:00:00:31");
        type(add, R.id.etv_device_id, "2");
        type(add, R.id.etv_device_net_addr, "192.168.1.300");
        click(add, R.id.btn_save);
        assertEquals(string(R.string.tip_no_ip_net_addr), toast());
        type(add, R.id.etv_device_net_addr, "192.168.1.83");
        click(add, R.id.btn_save);
        assertTrue(waitFor(() -> toasted(string(R.string.tip_add_success))));
    }

    /**
     * An IxmeTra camera is reached with its login, told the home Wi-Fi from the list it
     * scans, added to a room, and its live view shows its frames.
     */
    @Test
    public void anIxmetraCameraIsSetUpAddedAndPlayed() {
        connectHost();
        tap(open(DeviceTypeActivity.class), R.id.grid_view, 16);
        click(next(DeviceBrandListActivity.class), R.id.iv_anjuxia);
        IxmeTraAddActivity add = next(IxmeTraAddActivity.class);
        type(add, R.id.et_ixmetra_uid, "vstc100001abcde");
        type(add, R.id.et_ixmetra_user, "admin");
        type(add, R.id.et_ixmetra_pwd, "123");
        // Each connect attempt's answer comes after a timed wait; the wrong password toasts an
        // error, the right one brings up a dialog confirmed by its allright button.
        click(add, R.id.btn_ixmetra_connect);
        skip(1000);
        assertTrue(waitFor(() -> toasted(string(R.string.ixmetra_user_pwd_error))));
        type(add, R.id.et_ixmetra_pwd, "888888");
        click(add, R.id.btn_ixmetra_connect);
        skip(1000);
        clickInDialog(string(R.string.allright));

        IxmeTraWifiSettingActivity wifi = next(IxmeTraWifiSettingActivity.class);
        click(wifi, R.id.ir_wifi_name);
        // The Wi-Fi names come from the camera's scan, shown in a dialog list of two; picking
        // position 0 puts "HomeNet" in the name field.
        ListView networks = dialogList();
        assertTrue(waitFor(() -> networks.getAdapter().getCount() == 2));
        assertEquals("Neighbour", networks.getAdapter().getItem(1));
        networks.performItemClick(null, 0, 0);
        assertEquals("HomeNet", text(wifi, R.id.ir_wifi_name));
        type(wifi, R.id.ir_wifi_password, "homenet88");
        click(wifi, R.id.ir_next);
        skip(1000); // the camera's answer; then the screen waits 50 s for the camera to take it
        skip(50000);
        assertTrue(toasted(string(R.string.ixmetra_wifi_set_success)));
        // A further 30 s pass before the room screen is expected.
        skip(30000);

        IRAddDeviceActivity room = next(IRAddDeviceActivity.class);
        // The room screen lists three rooms; row 0 is picked.
        assertTrue(waitFor(() -> ((AdapterView<?>) room.findViewById(R.id.rooms_list)).getCount() == 3));
        tap(room, R.id.rooms_list, 0);
        type(room, R.id.ir_device_name, "Porch camera");
        click(room, R.id.complete);
        assertTrue(waitFor(() -> toasted(string(R.string.tip_add_success))));
        // Adding leads on to device management, where the camera is found by name.
        DevicesInfoEntity device = tapDevice(next(DevManageActivity2.class), "Porch camera");
        // The UID was typed in lower case but is stored in upper case in the device's additional
        // data.
        assertTrue(device.getDev_additional().contains("VSTC100001ABCDE"));

        // its live view, from the device's options in device management
        popup().findViewById(R.id.tv_revise_modify).performClick();
        IxmeTraPlayActivity play = next(IxmeTraPlayActivity.class);
        assertEquals("Porch camera", text(play, R.id.tv_title));
        // A frame has arrived once the play screen has recorded its 640 by 360 size.
        assertTrue("a frame is shown", waitFor(() -> play.nVideoWidths == 640 && play.nVideoHeights == 360));
        click(play, R.id.menu);
        StarCAMPWDActivity password = next(StarCAMPWDActivity.class);
        type(password, R.id.et_pwd, "654321");
        click(password, R.id.save);
        assertTrue(waitFor(() -> toasted(string(R.string.tip_operate_succeed))));
        // The saved password is read back from NativeCaller under the upper-case UID.
        assertEquals("654321", NativeCaller.getPassword("VSTC100001ABCDE"));
    }

    /** Taps the device of that name on the first room's page of device management; the device. */
    private DevicesInfoEntity tapDevice(DevManageActivity2 manage, String name) {
        // One-element arrays let the polled lambda hand back the match and its row.
        DevicesInfoEntity[] found = new DevicesInfoEntity[1];
        int[] row = new int[1];
        assertTrue(waitFor(() -> {
            AdapterView<?> list = manage.findViewById(R.id.lv_device_list);
            // Scans every adapter item and keeps the last match, re-reading the list on each poll
            // since it may not be set yet.
            for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof DevicesInfoEntity && name.equals(((DevicesInfoEntity) item).getDev_name())) {
                    found[0] = (DevicesInfoEntity) item;
                    row[0] = i;
                }
            }
            return found[0] != null;
        }));
        // Taps the matched row, which brings up the device's options popup.
        tap(manage, R.id.lv_device_list, row[0]);
        return found[0];
    }

    /** An EZ cloud camera of the account is added to a room under the camera cloud module. */
    @Test
    public void anEzCloudCameraIsAdded() {
        connectHost();
        tap(open(DeviceTypeActivity.class), R.id.grid_view, 16);
        click(next(DeviceBrandListActivity.class), R.id.iv_airnut);
        AddDevice add = next(AddDevice.class);
        // The account's cameras have loaded once the first, "Front door camera", is shown as
        // picked.
        assertTrue("the account's cameras", waitFor(() -> "Front door camera".equals(text(add, R.id.tv_select_dev))));
        click(add, R.id.btn_save);
        // Saving before the camera type is set is refused.
        assertEquals(string(R.string.tip_no_select_camera_type), toast());
        click(add, R.id.btn_dev_type);
        assertTrue(waitFor(() -> "Camera cloud".equals(text(add, R.id.tv_dev_riu))));
        click(add, R.id.btn_select_dev);
        ((AdapterView<?>) popup().findViewById(R.id.lv_dev_select)).performItemClick(null, 1, 1);
        assertEquals("Garden camera", text(add, R.id.tv_select_dev));
        click(add, R.id.btn_save);
        assertTrue(waitFor(() -> toasted(string(R.string.tip_add_success))));
    }

    /** With the phone registered, the door station's call rings, is answered, opens the door and is hung up. */
    @Test
    public void theDoorStationsCallIsAnsweredAndHungUp() {
        logIn(ACCOUNT);
        // The connectivity broadcast makes the app register with the SIP server; the wait ends
        // when the state read for "aaa" reaches 2.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue("registered with the SIP server", waitFor(() -> sipapp.GetRegisterState("aaa") == 2));

        // ring must report that the call was delivered before the talk screen is expected.
        assertTrue(sipapp.ring("Door 1"));
        TalkActivity talk = next(TalkActivity.class);
        assertEquals("Door 1", text(talk, R.id.tv_title));
        click(talk, R.id.talk_btn_answer);
        skip(2000);
        // After 2 s on the call the counter reads the count label followed by "2s".
        assertEquals(string(R.string.str_counttime) + "2s", text(talk, R.id.tv_connect_time));
        click(talk, R.id.talk_btn_unlock);
        // a plain toast, and the cloud link's notices may come after it
        assertTrue(waitFor(() -> ShadowToast.showedToast(string(R.string.str_unlocked))));
        click(talk, R.id.talk_btn_hang_up);
        // Hanging up closes the talk screen at once.
        assertTrue(talk.isFinishing());
    }

    /** Me cell 6; the app store has no newer app; a host of type 1 takes its newer firmware, others have none. */
    @Test
    public void noAppUpdateAndTheHostTakesNewFirmware() {
        connectHost();
        MainActivity main = open(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.main_bottom_bar)).getChildAt(2).performClick();
        // The Me tab asks the host its type, and the wait ends once CONTROL_TYPE holds 1.
        assertTrue("the Me tab asks the host its type", waitFor(() -> GlobalConstant.CONTROL_TYPE == 1));
        AdapterView<?> cells = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyInfoFragment) {
                cells = fragment.getView().findViewById(R.id.lv_device_list);
            }
        }
        // Cell 6 of the Me tab's grid opens the about screen.
        cells.performItemClick(null, 6, 6);
        AboutAppActivity1 about = next(AboutAppActivity1.class);
        click(about, R.id.rl_updata_check);
        assertTrue(waitFor(() -> toasted(string(R.string.tip_no_updata))));
        skip(2000); // that toast goes before the next: the app's toasts share one Toast

        click(about, R.id.system_update);
        // The host offers firmware 2.2.0; the update then toasts downloading, updating and done in
        // that order.
        assertTrue(waitFor(() -> (string(R.string.lastvion) + "2.2.0").equals(text(about, R.id.lastvision))));
        click(about, R.id.update);
        assertTrue(toasted(string(R.string.system_is_downloading)));
        assertTrue(waitFor(() -> toasted(string(R.string.updateing))));
        assertTrue(waitFor(() -> toasted(string(R.string.system_update_ok))));
        // Backs out before system_update is clicked again, so that the same query runs anew.
        about.onBackPressed();
        click(about, R.id.system_update);
        // Asked again, the host has the new firmware, and the update button reads that it is the
        // latest.
        assertTrue(waitFor(() -> string(R.string.islastvion).equals(text(about, R.id.update))));

        // A second about screen asks the host and is torn down before the reply; pass(500) lets
        // the reply arrive afterwards.
        ActivityController<AboutAppActivity1> left = Robolectric.buildActivity(AboutAppActivity1.class).setup();
        left.get().findViewById(R.id.system_update).performClick();
        left.get().getSupportFragmentManager().executePendingTransactions();
        left.pause().stop().destroy(); // left before the host answers: its late reply must not crash the app
        pass(500);

        about.onBackPressed();
        // With CONTROL_TYPE set to 2, the update query ends with the not supported toast.
        GlobalConstant.CONTROL_TYPE = 2;
        click(about, R.id.system_update);
        assertTrue("a small host has none", waitFor(() -> toasted(string(R.string.host_nonsupport_updata))));
    }

    /**
     * Requires the latest dialog to be showing, then clicks the first TextView, breadth first,
     * whose text equals label.
     */
    private void clickInDialog(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog showing", dialog != null && dialog.isShowing());
        assertTrue(find(dialog.getWindow().getDecorView(), TextView.class, view -> label.equals(view.getText().toString())).performClick());
        pass(50);
    }

    /**
     * The first ListView found breadth first in the latest dialog, which must be showing.
     */
    private ListView dialogList() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog showing", dialog != null && dialog.isShowing());
        return find(dialog.getWindow().getDecorView(), ListView.class, view -> true);
    }

    /**
     * Breadth-first search with the list used as a queue, so the shallowest match is returned
     * first; no match throws an AssertionError.
     */
    private static <T extends View> T find(View root, Class<T> type, java.util.function.Predicate<T> test) {
        List<View> views = new ArrayList<>();
        views.add(root);
        while (!views.isEmpty()) {
            View view = views.remove(0);
            if (type.isInstance(view) && test.test(type.cast(view))) {
                return type.cast(view);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no such " + type.getSimpleName());
    }

    private void tap(android.app.Activity screen, int listId, int position) {
        AdapterView<?> list = screen.findViewById(listId);
        // Passes a view built from the adapter for that position, or null while the list has no
        // adapter, and uses the position as the id.
        list.performItemClick(list.getAdapter() == null ? null : list.getAdapter().getView(position, null, list), position, position);
        pass(50);
    }
}
