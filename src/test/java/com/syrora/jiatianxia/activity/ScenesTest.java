/*
 * Drives scenes, scene-panel keys and double-control pairs against the host, and checks the
 * outcome both on screen and by asking the host directly. ask sends one SDK request and waits for
 * the reply with the same type and command, and power reads a device's state through the app's own
 * device query. Dialogs and drop-downs are separate windows, so popup searches the activity's
 * window manager for them. wrapped and rowOf look through header and swipe-menu wrappers to the
 * list's own items. expectToast clears the recorded toasts, runs an action and waits for the
 * expected text.
 */
package com.syrora.jiatianxia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.device.PanelCotrolActivity;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.entity.ScenePanelEntity;
import com.syrora.jiatianxia.entity.ScenePanelKeyEntity;
import com.syrora.jiatianxia.testsupport.AppTest;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.view.extendlayout.FlowLayout;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import xhc.smarthome.opensdk.communication.XhcSendData;
import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scenes, scene-panel keys and double control against the stand-in host. */
public class ScenesTest extends AppTest {

    /**
     * Frames come as the app's clock moves, not all at once: otherwise the endless spinner of a
     * progress dialog shown while a screen opens runs the clock past the dialog's time-out first.
     */
    @Before
    public void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    /** A scene made with two devices and a security mode, run (both devices set), renamed, deleted. */
    @Test
    public void sceneMadeWithTwoDevicesAndRunSetsBoth() {
        connectHost();
        SceneManageActivity scenes = open(SceneManageActivity.class);
        FlowLayout tiles = scenes.findViewById(R.id.scene_flowlayout);
        assertTrue(waitFor(() -> tiles.getChildCount() == 8)); // the host's 7 scenes and "more"
        // Tile 7 is "more"; it opens the name dialog for a new scene.
        tiles.getChildAt(7).performClick();
        type(popup(scenes, R.id.etv_dialog_content), R.id.etv_dialog_content, "Evening");
        expectToast(() -> popup(scenes, R.id.btn_sure).findViewById(R.id.btn_sure).performClick(), R.string.tip_add_success);
        // The new scene's tile goes in before "more", so the count is 9 and tile 7 is now
        // "Evening".
        assertEquals(9, tiles.getChildCount());

        // A long press opens the modify and delete options for the tile.
        tiles.getChildAt(7).performLongClick();
        popup(scenes, R.id.tv_dialog_modify).findViewById(R.id.tv_dialog_modify).performClick();
        SceneSettingActivity setting = next(SceneSettingActivity.class);
        AdapterView<?> devices = setting.findViewById(R.id.listview_scene_dev);
        // Rows are used only after the device list has loaded, shown by "Dimmer" being present.
        assertTrue(waitFor(() -> rowOf(devices, item -> "Dimmer".equals(((DevicesInfoEntity) item).getDev_name())) >= 0));
        // Each radio tap is sent to the host at once and answered with its own toast.
        expectToast(() -> deviceRow(devices, "Ceiling light").findViewById(R.id.rb_scene_open).performClick(), R.string.str_settingsuccess);
        expectToast(() -> deviceRow(devices, "Dimmer").findViewById(R.id.rb_scene_close).performClick(), R.string.str_settingsuccess);
        type(setting, R.id.etv_modify_scene_name, "Night");
        expectToast(() -> click(setting, R.id.btn_modify_scene_name), R.string.modify_ok);

        // Saving moves on to the linkage screen, where the scene's security mode is set.
        click(setting, R.id.btn_top_save);
        AddLinkageToSceneActivity linkage = next(AddLinkageToSceneActivity.class);
        click(linkage, R.id.btn_scene_security);
        pick(popup(linkage, R.id.listview_alarm_popwindow), R.id.listview_alarm_popwindow, item -> "Away".equals(item));
        expectToast(() -> click(linkage, R.id.btn_top_save), R.string.tip_operate_succeed);
        pass(500); // the app has one reply listener: let the screen's own queries finish first
        // A fresh screen for scene value 8 reads the security mode back from the host, which shows
        // that "Away" was kept.
        AddLinkageToSceneActivity again = open(AddLinkageToSceneActivity.class,
                new Intent(app, AddLinkageToSceneActivity.class).putExtra("scene_value", 8));
        assertTrue(waitFor(() -> "Away".equals(text(again, R.id.tv_scene_security))));

        SceneManageActivity list = open(SceneManageActivity.class);
        FlowLayout shown = list.findViewById(R.id.scene_flowlayout);
        assertTrue(waitFor(() -> shown.getChildCount() == 9));
        // tileText joins all the texts of the tile, so the new name is found whatever the tile's
        // layout.
        assertTrue(tileText(shown.getChildAt(7)).contains("Night"));
        expectToast(() -> shown.getChildAt(7).performClick(), R.string.opt_success);
        // Running the scene is checked through the host's device states, not through the screen.
        assertTrue(waitFor(() -> "on".equals(power(list, "Living room", "Ceiling light"))));
        assertEquals("off", power(list, "Living room", "Dimmer"));
        assertEquals("the scene arms the home", "out", ask("security_mode_change", "query", "password", "").getString("security_mode"));

        shown.getChildAt(7).performLongClick();
        expectToast(() -> popup(list, R.id.tv_dialog_delete).findViewById(R.id.tv_dialog_delete).performClick(),
                R.string.delete_successful);
        // After the delete, the count is back to the host's seven scenes plus "more".
        assertEquals(8, shown.getChildCount());
    }

    /** A new scene needs a name (checked by the app) that no scene has (checked by the host). */
    @Test
    public void sceneNamesMustBeGivenAndUnique() {
        connectHost();
        SceneManageActivity scenes = open(SceneManageActivity.class);
        FlowLayout tiles = scenes.findViewById(R.id.scene_flowlayout);
        assertTrue(waitFor(() -> tiles.getChildCount() == 8));
        tiles.getChildAt(7).performClick();
        View dialog = popup(scenes, R.id.etv_dialog_content);
        // Two spaces count as no name and are refused by the app.
        type(dialog, R.id.etv_dialog_content, "  ");
        expectToast(() -> dialog.findViewById(R.id.btn_sure).performClick(), R.string.tip_input_name);
        type(dialog, R.id.etv_dialog_content, "Movie");
        // "Movie" is refused by the host because a scene already has that name, and no tile is
        // added.
        expectToast(() -> dialog.findViewById(R.id.btn_sure).performClick(), R.string.tip_name_same);
        assertEquals(8, tiles.getChildCount());
    }

    /** A device state the host refuses (its scene is gone) puts the row back to the state it holds. */
    @Test
    public void refusedDeviceStateFallsBackToTheHeldOne() {
        connectHost();
        // Opens the setting screen in modify mode for scene value 20, named "Gone".
        SceneSettingActivity setting = open(SceneSettingActivity.class, new Intent(app, SceneSettingActivity.class)
                .putExtra("SceneName", "Gone").putExtra("SceneValue", 20).putExtra("isModify", true));
        AdapterView<?> devices = setting.findViewById(R.id.listview_scene_dev);
        assertTrue(waitFor(() -> rowOf(devices, item -> "Ceiling light".equals(((DevicesInfoEntity) item).getDev_name())) >= 0));
        View row = deviceRow(devices, "Ceiling light");
        expectToast(() -> row.findViewById(R.id.rb_scene_open).performClick(), R.string.str_settingfailed);
        // After the refusal, the row's radio group goes back to rb_scene_cancel.
        assertEquals(R.id.rb_scene_cancel, ((RadioGroup) row.findViewById(R.id.rg_scene_state)).getCheckedRadioButtonId());
    }

    /** A panel key bound to a scene (a name is required) is kept by the host and runs the scene. */
    @Test
    public void panelKeyBoundToASceneIsKeptAndRunsIt() {
        connectHost();
        PanelCotrolActivity panel = openPanel();
        AdapterView<?> keys = panel.findViewById(R.id.gv_scene_panel);
        // Key 0 of the panel grid opens the binding screen for that key.
        keyButton(keys, 0).performClick();
        ScenePanelActivity bind = next(ScenePanelActivity.class);
        assertTrue(waitFor(() -> { // a tap before the scene list has come asks for it again
            bind.findViewById(R.id.btn_panel_dev_select).performClick();
            return popup(bind, R.id.lv_dev_select) != null;
        }));
        pick(popup(bind, R.id.lv_dev_select), R.id.lv_dev_select, item -> "Away".equals(item));
        // Saving without a key name shows a toast, and the screen stays open.
        expectToast(() -> click(bind, R.id.btn_top_save), R.string.tip_input_key_name);
        type(bind, R.id.etv_key_name, "Leave");
        click(bind, R.id.btn_top_save);
        assertTrue(waitFor(bind::isFinishing));

        // Reads the key as the host stored it, not as the screen shows it.
        ScenePanelKeyEntity kept = panelOnHost().getDev_keys().get(0);
        assertEquals("scene", kept.getControl_type());
        assertEquals(3, kept.getObject_id());
        assertEquals("Leave", kept.getKey_name());
        PanelCotrolActivity again = openPanel();
        keyButton(again.findViewById(R.id.gv_scene_panel), 0).performClick();
        assertTrue(waitFor(() -> "off".equals(power(again, "Bedroom", "Bedside lights")))); // "Away" switches it off
    }

    /** From the settings hub, a double-control pair is added with two lights and deleted. */
    @Test
    public void doubleControlPairAddedAndDeleted() {
        connectHost();
        SystemSetingActivity settings = open(SystemSetingActivity.class);
        AdapterView<?> rows = settings.findViewById(R.id.lv_system_setting);
        // Hub row 7 is double control, chosen by position alone.
        rows.performItemClick(null, 7, 7);
        DoubleControlManageActivity screen = next(DoubleControlManageActivity.class);
        View pair = addPair(screen, "Stairs");
        pickDevice(screen, pair, R.id.tv_double_dev_1, "Living room", "Ceiling light");
        pickDevice(screen, pair, R.id.tv_double_dev_2, "Bedroom", "Bedside lights");
        expectToast(() -> pair.findViewById(R.id.btn_sure).performClick(), R.string.str_toast31);

        AdapterView<?> list = screen.findViewById(R.id.double_listview);
        ListAdapter rowsWithMenus = ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter(); // under the header
        SwipeMenuLayout row = (SwipeMenuLayout) rowsWithMenus.getView(0, null, (ViewGroup) list);
        // Tapping the info opens the pair dialog, filled with the devices the host holds for the
        // pair.
        row.findViewById(R.id.tv_double_control_info).performClick();
        assertTrue(waitFor(() -> popup(screen, R.id.tv_double_dev_1) != null
                && "Ceiling light".equals(text(popup(screen, R.id.tv_double_dev_1), R.id.tv_double_dev_1))));
        assertEquals("Bedside lights", text(popup(screen, R.id.tv_double_dev_2), R.id.tv_double_dev_2));

        swipeMenu(row, 1); // delete
        expectToast(() -> popup(screen, R.id.tv_dialog_content).findViewById(R.id.btn_sure).performClick(),
                R.string.tip_operate_succeed);
        // Counts the list's own rows, under the header, so the header itself is not counted.
        assertEquals(0, wrapped(list).getCount());
    }

    /** A pair needs two different devices of matching kinds, and a name no pair has. */
    @Test
    public void doubleControlPairNeedsTwoDifferentMatchingDevicesAndAFreeName() {
        connectHost();
        DoubleControlManageActivity screen = open(DoubleControlManageActivity.class);
        View pair = addPair(screen, "Stairs");
        pickDevice(screen, pair, R.id.tv_double_dev_1, "Living room", "Ceiling light");
        pickDevice(screen, pair, R.id.tv_double_dev_2, "Living room", "Ceiling light");
        // The same device in both slots is refused with str_toast28.
        expectToast(() -> pair.findViewById(R.id.btn_sure).performClick(), R.string.str_toast28);
        pickDevice(screen, pair, R.id.tv_double_dev_2, "Living room", "Curtain");
        // A curtain against a light is a mismatched kind and is refused with str_toast30.
        expectToast(() -> pair.findViewById(R.id.btn_sure).performClick(), R.string.str_toast30);
        // Cancel closes the pair dialog so the add button can be tapped again.
        pair.findViewById(R.id.btn_cancel).performClick();

        click(screen, R.id.iv_top_add);
        View dialog = popup(screen, R.id.etv_dialog_content);
        type(dialog, R.id.etv_dialog_content, "Stairs");
        // The host refuses "Stairs" again; cancelling the pair dialog did not undo the add.
        expectToast(() -> dialog.findViewById(R.id.btn_sure).performClick(), R.string.tip_operate_failure);
    }

    // ---- how the screens are driven

    /** Adds a double control by name; answers the pair dialog the screen opens for it. */
    private View addPair(DoubleControlManageActivity screen, String name) {
        assertTrue(waitFor(() -> screen.dialog == null || !screen.dialog.isShowing())); // the pair list has come
        click(screen, R.id.iv_top_add);
        View dialog = popup(screen, R.id.etv_dialog_content);
        type(dialog, R.id.etv_dialog_content, name);
        dialog.findViewById(R.id.btn_sure).performClick();
        // The pair dialog opens only after the host has taken the name.
        assertTrue(waitFor(() -> popup(screen, R.id.tv_double_dev_1) != null));
        return popup(screen, R.id.tv_double_dev_1);
    }

    /** Fills one slot of the pair dialog: room, then device, then save. */
    private void pickDevice(Activity screen, View pair, int slot, String room, String device) {
        pair.findViewById(slot).performClick();
        View select = popup(screen, R.id.btn_room_name);
        assertTrue(waitFor(() -> { // the rooms come with the device list
            select.findViewById(R.id.btn_room_name).performClick();
            return rowOf(popup(screen, R.id.lv_dev_select).findViewById(R.id.lv_dev_select), room::equals) >= 0;
        }));
        // Rooms are matched by their exact text.
        pick(popup(screen, R.id.lv_dev_select), R.id.lv_dev_select, room::equals);
        select.findViewById(R.id.btn_dev_name).performClick();
        // Device rows are matched on the start of their text, so extra text after the name does
        // not matter.
        pick(popup(screen, R.id.lv_dev_select), R.id.lv_dev_select, item -> item.toString().startsWith(device));
        // Saves this slot; the pair itself is saved only by the dialog's btn_sure.
        select.findViewById(R.id.btn_save).performClick();
    }

    /** Opens the panel's key screen from its options in device management (the Living room page). */
    private PanelCotrolActivity openPanel() {
        // Hub row 2 opens device management.
        open(SystemSetingActivity.class).<AdapterView<?>>findViewById(R.id.lv_system_setting).performItemClick(null, 2, 2);
        DevManageActivity2 manage = next(DevManageActivity2.class);
        Predicate<Object> panel = item -> "Scene panel".equals(((DevicesInfoEntity) item).getDev_name());
        // The list view is checked for before it is searched, since it may not exist until the
        // page is built.
        assertTrue(waitFor(() -> manage.findViewById(R.id.lv_device_list) != null
                && rowOf(manage.findViewById(R.id.lv_device_list), panel) >= 0));
        ListView devices = manage.findViewById(R.id.lv_device_list);
        // rowOf counts adapter items under the headers, so the header count is added to get the
        // list position, e.g. item 2 under one header is position 3.
        int position = rowOf(devices, panel) + devices.getHeaderViewsCount();
        devices.performItemClick(devices.getAdapter().getView(position, null, devices), position, position);
        // The options pop-up's modify entry starts the panel key screen.
        popup(manage, R.id.tv_revise_modify).findViewById(R.id.tv_revise_modify).performClick();
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        return next(PanelCotrolActivity.class);
    }

    private ScenePanelEntity panelOnHost() {
        // Takes the first device of the Living room's key-binding query and re-parses its JSON
        // text as a ScenePanelEntity.
        return JSON.parseObject(ask("panel_device_key_bind", "query", "room_name", "Living room")
                .getJSONArray("devices").getJSONObject(0).toJSONString(), ScenePanelEntity.class);
    }

    /** One request to the host through the SDK; its reply. */
    private JSONObject ask(String type, String command, String key, String value) {
        Map<String, Object> request = new HashMap<>();
        request.put("msg_type", type);
        request.put("command", command);
        request.put("from_role", "phone");
        request.put("from_account", XHCApplication.FROM_ACCOUNT);
        request.put(key, value);
        // A one-element array lets the listener hand the reply out of the anonymous class.
        JSONObject[] reply = new JSONObject[1];
        XhcSendData.sendMessage(request, new XhcGetDataBackListener() {
            @Override
            public void IDataBackSuccess(String msgType, String cmd, String data) {
                // Replies of any other type or command are ignored, so the reply kept is the
                // answer to this request.
                if (type.equals(msgType) && command.equals(cmd)) {
                    reply[0] = JSON.parseObject(data);
                }
            }

            // Errors are ignored, so a failed request shows up as the assertion below failing.
            @Override
            public void IDataBackError(String error, String data) {
            }
        });
        // The test fails if no matching reply comes within waitFor's time.
        assertTrue(waitFor(() -> reply[0] != null));
        return reply[0];
    }

    /** A device's power as the host reports it to the app's device query. */
    private String power(Activity screen, String room, String name) {
        String[] power = new String[1];
        new DeviceManageUtils(screen).queryDevices(room, name, "no", new RecvierCallBack() {
            @Override
            public void onSuccess(Object devices) {
                // dev_state is itself a JSON string, and its "power" field is read from the first
                // device returned.
                power[0] = JSON.parseObject(((List<DevicesInfoEntity>) devices).get(0).getDev_state()).getString("power");
            }

            @Override
            public void onFailure(String error, Object result) {
            }
        });
        // The result of waitFor is not asserted, so null is returned when no answer comes within
        // 2000, and the caller's comparison fails instead.
        waitFor(() -> power[0] != null, 2000);
        return power[0];
    }

    private View keyButton(AdapterView<?> keys, int index) {
        // The key's button sits inside the cell view built for that index.
        return keys.getAdapter().getView(index, null, (ViewGroup) keys).findViewById(R.id.btn_panel_one);
    }

    private View deviceRow(AdapterView<?> list, String name) {
        int row = rowOf(list, item -> name.equals(((DevicesInfoEntity) item).getDev_name()));
        assertTrue("no row " + name, row >= 0);
        // A fresh row view is built from the list's own adapter at the index found.
        return wrapped(list).getView(row, null, (ViewGroup) list);
    }

    /** The list's own adapter, under the wrappers of headers and swipe menus. */
    private static ListAdapter wrapped(AdapterView<?> list) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        // Unwraps however many wrapper layers there are, so rowOf and deviceRow index the list's
        // own items.
        while (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        return adapter;
    }

    private static int rowOf(AdapterView<?> list, Predicate<Object> which) {
        ListAdapter adapter = wrapped(list);
        // A list with no adapter yet gives -1, as a list with no match does.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (which.test(adapter.getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the row of a drop-down list (a popup) whose item matches. */
    private void pick(View popup, int listId, Predicate<Object> which) {
        AdapterView<?> list = popup.findViewById(listId);
        int row = rowOf(list, which);
        assertTrue("nothing to pick", row >= 0);
        // The drop-down lists are clicked at the adapter index, with no header offset.
        list.performItemClick(list.getAdapter().getView(row, null, (ViewGroup) list), row, row);
        pass(50);
    }

    /** Swipes a row open and taps its menu item. */
    private void swipeMenu(SwipeMenuLayout row, int item) {
        // Both events use the current uptime, so the swipe looks real to the layout.
        long now = SystemClock.uptimeMillis();
        row.onSwipe(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, 10, 0));
        // Moving from x 600 to x 0 swipes the row 600 px to the left, enough to open its menu.
        row.onSwipe(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 10, 0));
        // Child 1 of the layout holds the menu buttons, and item is the index of the button among
        // them.
        assertTrue(((ViewGroup) row.getChildAt(1)).getChildAt(item).performClick());
        pass(50);
    }

    /** The newest window (popup or dialog) of the screen that holds view id. */
    private View popup(Activity screen, int id) {
        // The shadow lists attached windows oldest first, so searching from the end returns the
        // newest window holding the view.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).findViewById(id) != null) {
                return windows.get(i);
            }
        }
        // Returns null when no window holds the view yet, so callers can wait on it.
        return null;
    }

    private static String text(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    /** The texts a tile shows. */
    private static String tileText(View tile) {
        if (tile instanceof TextView) {
            return ((TextView) tile).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        // Recurses through the tile; for a group holding an image and a "Night" label the result
        // is "|Night|", since the image adds an empty text.
        for (int i = 0; tile instanceof ViewGroup && i < ((ViewGroup) tile).getChildCount(); i++) {
            texts.append(tileText(((ViewGroup) tile).getChildAt(i))).append('|');
        }
        return texts.toString();
    }

    private void type(View window, int id, String text) {
        ((EditText) window.findViewById(id)).setText(text);
    }

    private void expectToast(Runnable action, int text) {
        // Clears earlier toasts so that an old one with the same text cannot satisfy the wait.
        ShadowToast.reset();
        action.run();
        // The failure message includes the last toast seen, to show what appeared instead.
        assertTrue("no toast " + string(text) + ", last: " + toast(), waitFor(() -> string(text).equals(toast())));
    }
}
