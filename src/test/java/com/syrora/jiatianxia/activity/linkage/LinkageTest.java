/*
 * Runs each kind of linkage (group, timing, security, environment and state) through its setting
 * screen by taps, saves it, then reopens it through the tile's modify popup and checks that every
 * field comes back as entered. Other tests feed bad hours, intervals, thresholds and weekdays, or
 * a linkage the host refuses, and expect a toast with the screen left open. Most popup helpers act
 * on the popup window Robolectric saw last, so the order of taps matters: each pick or popup
 * lookup works on whatever was shown most recently. turn drags a WheelView with synthetic touch
 * events, and answer turns a callback-based query from the app's own helpers into a value by
 * polling, so stored data can be checked on the host as well as on screen.
 */
package com.syrora.jiatianxia.activity.linkage;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.entity.TimingLinkageEntity;
import com.syrora.jiatianxia.testsupport.AppTest;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.TimingLinkageUtils;
import com.syrora.jiatianxia.view.datetime.WheelView;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Linkages from LinkageManageActivity (the "Me" tab's linkage cell opens it) against the stand-in host. */
public class LinkageTest extends AppTest {

    @Test
    public void groupLinkageWithTwoDevicesIsMadeAndRun() {
        connectHost();
        LinkageManageActivity linkages = open(LinkageManageActivity.class);
        // With two tiles shown, the existing group and the "+" tile last, child 1 is "+", which
        // asks for the new group's name.
        tiles(linkages, R.id.flowlayout_grouplinkage, 2).getChildAt(1).performClick();
        ((EditText) popup(R.id.etv_dialog_content)).setText("Evening");
        popup(R.id.btn_sure).performClick();
        // Confirming the name starts the group's setting screen; the wait makes sure it has
        // started before next() takes it.
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        GroupLinkageSettingActivity group = next(GroupLinkageSettingActivity.class);

        // The first step keeps the first room with interval 1; the second moves to the kitchen
        // with interval 2.
        addStep(group, null, "On", "1");
        addStep(group, "Kitchen", "On", "2");
        ListView steps = (ListView) group.findViewById(R.id.lv_grouplinkage);
        // The adapter ListView returns counts its header and footer views too, so they are
        // subtracted to count only the two steps.
        assertTrue(waitFor(() -> steps.getAdapter() != null
                && steps.getAdapter().getCount() - steps.getHeaderViewsCount() - steps.getFooterViewsCount() == 2));

        click(group, R.id.btn_start_linkage);
        // The toast confirms the run was accepted; the device states are then asked from the host
        // itself, not read off the screen.
        assertTrue(waitFor(() -> string(R.string.str_toast71).equals(toast())));
        assertTrue(waitFor(() -> "on".equals(state(group, "Living room", "Ceiling light").getString("power"))
                && "on".equals(state(group, "Kitchen", "Socket").getString("power"))));
    }

    @Test
    public void timingLinkageKeepsItsTimeAndWeekdays() {
        connectHost();
        LinkageManageActivity linkages = open(LinkageManageActivity.class);
        // Page 3 holds the timing linkages; its only tile at first is "+".
        tab(linkages, 3);
        tiles(linkages, R.id.flowlayout_timinglinkage, 1).getChildAt(0).performClick();
        TimingLinkageSettingActivity timing = next(TimingLinkageSettingActivity.class);
        type(timing, R.id.etv_linkage_name, "Wake up");
        click(timing, R.id.tv_start_time);
        // The hour wheel is turned 7 rows and the minute wheel 30, and the label must then read
        // 07:30.
        turn((WheelView) popup(R.id.hour), 7);
        turn((WheelView) popup(R.id.mins), 30);
        popup(R.id.btn_time_set).performClick();
        assertEquals("07:30", text(timing, R.id.tv_start_time));
        click(timing, R.id.cb_opt_cycle);
        click(timing, R.id.checkbox_mon);
        click(timing, R.id.checkbox_fri);
        click(timing, R.id.cb_opt_more); // "once" and "several times" are one choice; times show for the latter
        assertFalse(((CheckBox) timing.findViewById(R.id.cb_opt_once)).isChecked());
        assertEquals(View.VISIBLE, timing.findViewById(R.id.layout_opt_times).getVisibility());
        click(timing, R.id.cb_opt_more);
        assertTrue(((CheckBox) timing.findViewById(R.id.cb_opt_once)).isChecked());
        assertEquals(View.GONE, timing.findViewById(R.id.layout_opt_times).getVisibility());
        // A third tap leaves "several times" chosen again, so the save below needs its times and
        // interval.
        click(timing, R.id.cb_opt_more);
        chooseDevice(timing, R.id.tv_opt_set, "Bedroom", "Bedside lights", "Off");
        assertEquals("Bedroom;Bedside lights;Off", text(timing, R.id.tv_opt_set));
        click(timing, R.id.btn_top_save);
        // With times and interval empty the save is refused with tip_same_empty, and the screen
        // stays open for the two values typed next.
        assertEquals("several times wants its times and interval", string(R.string.tip_same_empty), toast());
        type(timing, R.id.etv_times, "3");
        type(timing, R.id.etv_interval_time, "5");
        click(timing, R.id.btn_top_save);
        assertTrue(waitFor(timing::isFinishing));

        returnTo(linkages);
        // Now two tiles are shown and the saved linkage comes first, ahead of "+".
        tiles(linkages, R.id.flowlayout_timinglinkage, 2).getChildAt(0).performClick();
        // The tile opens a popup whose modify entry reopens the stored linkage for editing.
        popup(R.id.tv_dialog_modify).performClick();
        TimingLinkageSettingActivity stored = next(TimingLinkageSettingActivity.class);
        assertTrue(waitFor(() -> "07:30".equals(text(stored, R.id.tv_start_time))));
        assertEquals("Bedroom;Bedside lights;Off", text(stored, R.id.tv_opt_set));
        int[] days = {R.id.checkbox_mon, R.id.checkbox_tues, R.id.checkbox_wed, R.id.checkbox_thurs,
                R.id.checkbox_fri, R.id.checkbox_sat, R.id.checkbox_sum};
        // Builds one mark per weekday in Monday-to-Sunday order, so Monday and Friday checked give
        // "x---x--".
        String checked = "";
        for (int day : days) {
            checked += ((CheckBox) stored.findViewById(day)).isChecked() ? "x" : "-";
        }
        assertEquals("x---x--", checked);
        assertTrue(((CheckBox) stored.findViewById(R.id.cb_opt_more)).isChecked());
        assertEquals("3 5", text(stored, R.id.etv_times) + " " + text(stored, R.id.etv_interval_time));
        // Besides the screen, the stored linkage is read back from the host through the app's own
        // query, so times 3 and interval 5 must have been saved, not only shown.
        List<TimingLinkageEntity> held = answer(back -> new TimingLinkageUtils(stored).queryTimerLinkage(0, back, false));
        assertEquals("3 5", held.get(0).getAction_times() + " " + held.get(0).getTimer_inter());
    }

    @Test
    public void securityLinkageRunsAGroupInAModeAndHours() {
        connectHost();
        LinkageManageActivity linkages = open(LinkageManageActivity.class);
        tab(linkages, 1);
        tiles(linkages, R.id.flowlayout_securitylinkage, 1).getChildAt(0).performClick();
        SecurityLinkageSettingActivity security = next(SecurityLinkageSettingActivity.class);
        type(security, R.id.etv_linkage_name, "Gas away");
        // The sensor button is tapped until its list has entries, since a first tap may open it
        // before the sensors have loaded.
        assertTrue(waitFor(() -> {
            click(security, R.id.btn_sensor_name);
            return findList(latestPopup().getContentView()).getCount() > 0;
        }));
        pick("Front door");
        click(security, R.id.btn_security_mode);
        pick("Away");
        setTime(security, R.id.tv_security_starttime, 8);
        setTime(security, R.id.tv_security_endtime, 18);
        click(security, R.id.tv_security_opt_1);
        // The action popup is kept in a local, because opening the group list makes the list the
        // latest popup and save must still go to the action popup.
        PopupWindow action = latestPopup();
        action.getContentView().findViewById(R.id.btn_group_name).performClick();
        // Waits for the group list popup to replace the action popup before picking from it.
        assertTrue(waitFor(() -> latestPopup() != action));
        pick("Leave home");
        action.getContentView().findViewById(R.id.btn_save).performClick();
        click(security, R.id.btn_top_save);
        assertTrue(waitFor(security::isFinishing));

        returnTo(linkages);
        tiles(linkages, R.id.flowlayout_securitylinkage, 2).getChildAt(0).performClick();
        popup(R.id.tv_dialog_modify).performClick();
        SecurityLinkageSettingActivity stored = next(SecurityLinkageSettingActivity.class);
        assertTrue(waitFor(() -> "Gas away".equals(text(stored, R.id.etv_linkage_name))));
        // The hours set as 8 and 18 must come back as 08:00 and 18:00, joined with the sensor,
        // mode and group into one string.
        assertEquals("Front door Away 08:00 18:00 Leave home", text(stored, R.id.tv_sensor_name) + " "
                + text(stored, R.id.tv_security_mode) + " " + text(stored, R.id.tv_security_starttime) + " "
                + text(stored, R.id.tv_security_endtime) + " " + text(stored, R.id.tv_security_opt_1));
    }

    @Test
    public void environmentLinkageKeepsItsThreshold() {
        connectHost();
        LinkageManageActivity linkages = open(LinkageManageActivity.class);
        tab(linkages, 2);
        tiles(linkages, R.id.flowlayout_envlinkage, 1).getChildAt(0).performClick();
        EnvLinkageSettingActivity env = next(EnvLinkageSettingActivity.class);
        type(env, R.id.etv_linkage_name, "Too warm");
        click(env, R.id.btn_env_dev);
        assertTrue(waitFor(() -> latestPopup() != null && latestPopup().isShowing()));
        // Only one device is offered as an environment trigger, so the list must hold exactly one
        // entry.
        assertEquals("the air detectors only", 1, findList(latestPopup().getContentView()).getCount());
        pick("Air detector");
        click(env, R.id.btn_trig_mode);
        pick(string(R.string.str_temperature));
        // The threshold is typed with its unit, and the reopened screen must show it the same way,
        // as "28℃".
        type(env, R.id.etv_env_condition, "28℃");
        chooseDevice(env, R.id.tv_env_opt, "Living room", "Fresh air", "On");
        click(env, R.id.btn_top_save);
        assertTrue(waitFor(env::isFinishing));

        returnTo(linkages);
        tiles(linkages, R.id.flowlayout_envlinkage, 2).getChildAt(0).performClick();
        popup(R.id.tv_dialog_modify).performClick();
        EnvLinkageSettingActivity stored = next(EnvLinkageSettingActivity.class);
        assertTrue(waitFor(() -> "Too warm".equals(text(stored, R.id.etv_linkage_name))));
        // The trigger device shows with its room in brackets and the condition reads "Above",
        // joined with the chosen action.
        assertEquals("Air detector(Living room) Temperature Above 28℃ Living room;Fresh air;On",
                text(stored, R.id.tv_env_dev) + " " + text(stored, R.id.tv_trig_mode) + " "
                        + text(stored, R.id.tv_env_condition) + " " + text(stored, R.id.etv_env_condition) + " "
                        + text(stored, R.id.tv_env_opt));
    }

    @Test
    public void stateLinkageAnswersATriggerDeviceState() {
        connectHost();
        LinkageManageActivity linkages = open(LinkageManageActivity.class);
        tab(linkages, 4);
        // Page 4 is checked by its title, since the state linkage tiles sit in a layout named for
        // another kind.
        assertEquals(string(R.string.str_statelinkage), text(linkages, R.id.tv_title));
        tiles(linkages, R.id.flowlayout_perceptionlinkage, 1).getChildAt(0).performClick();
        StateLinkageSettingActivity state = next(StateLinkageSettingActivity.class);
        fillState(state, "Gas light", 8, 22, "Kitchen", "Gas sensor", "Alarm");
        chooseDevice(state, R.id.tv_respond_opt, "Living room", "Ceiling light", "On");
        click(state, R.id.btn_top_save);
        assertTrue(waitFor(state::isFinishing));

        returnTo(linkages);
        tiles(linkages, R.id.flowlayout_perceptionlinkage, 2).getChildAt(0).performClick();
        popup(R.id.tv_dialog_modify).performClick();
        StateLinkageSettingActivity stored = next(StateLinkageSettingActivity.class);
        assertTrue(waitFor(() -> "Gas light".equals(text(stored, R.id.etv_linkage_name))));
        // The effective hours 8 and 22 show as one "08:00 to 22:00" label, and the trigger state
        // reads "alarm".
        assertEquals("08:00 to 22:00 Gas sensor(Kitchen) alarm Living room;Ceiling light;On",
                text(stored, R.id.tv_state_effective_time) + " " + text(stored, R.id.tv_trigger_dev) + " "
                        + text(stored, R.id.tv_state_trigger_opt) + " " + text(stored, R.id.tv_respond_opt));
    }

    @Test
    public void hoursAndIntervalsOutOfRangeAreRefused() {
        connectHost();
        StateLinkageSettingActivity state = open(StateLinkageSettingActivity.class);
        click(state, R.id.tv_state_effective_time);
        View hours = latestPopup().getContentView();
        hours.findViewById(R.id.tv_statelinkage_start_time).performClick();
        // A start of 10 and an end of 9 ends before it starts, so the hours popup must refuse it
        // with toast66 and leave the label empty.
        turn((WheelView) popup(R.id.hour), 10);
        popup(R.id.btn_time_set).performClick();
        hours.findViewById(R.id.tv_statelinkage_stop_time).performClick();
        turn((WheelView) popup(R.id.hour), 9);
        popup(R.id.btn_time_set).performClick();
        hours.findViewById(R.id.btn_sure).performClick();
        assertEquals(string(R.string.str_toast66), toast());
        assertEquals("", text(state, R.id.tv_state_effective_time));

        // The add-step screen is opened straight from an intent carrying the group's name, id and
        // work mode, without going through a group screen.
        Intent intent = new Intent(app, AddGroupLinkageActivity.class);
        intent.putExtra("group_linkage_name", "Leave home");
        intent.putExtra("group_linkage_id", 1);
        intent.putExtra("group_linkage_workmode", 1);
        AddGroupLinkageActivity add = open(AddGroupLinkageActivity.class, intent);
        assertTrue(waitFor(() -> !text(add, R.id.tv_group_dev).isEmpty()));
        type(add, R.id.etv_group_interval_time, "5");
        // Saving before any function is picked is refused with toast82.
        click(add, R.id.btn_top_save);
        assertEquals(string(R.string.str_toast82), toast());
        click(add, R.id.btn_group_opt);
        pick("Off");
        // Each of "0", "61" and "1 s" must be refused with toast84; the interval is the assertion
        // message, so a failure names the value.
        for (String interval : new String[] {"0", "61", "1 s"}) {
            type(add, R.id.etv_group_interval_time, interval);
            click(add, R.id.btn_top_save);
            assertEquals(interval, string(R.string.str_toast84), toast());
        }
        assertTrue(!add.isFinishing());
    }

    @Test
    public void thresholdAndWeekdaysAreChecked() {
        connectHost();
        EnvLinkageSettingActivity env = open(EnvLinkageSettingActivity.class);
        type(env, R.id.etv_linkage_name, "Damp");
        click(env, R.id.btn_env_dev);
        assertTrue(waitFor(() -> latestPopup() != null && latestPopup().isShowing()));
        pick("Air detector");
        click(env, R.id.btn_trig_mode);
        pick(string(R.string.str_humidity));
        chooseDevice(env, R.id.tv_env_opt, "Living room", "Fresh air", "On");
        // A humidity of 101% is refused with toast79, and a non-numeric "high" with toast115.
        type(env, R.id.etv_env_condition, "101%");
        click(env, R.id.btn_top_save);
        assertEquals(string(R.string.str_toast79), toast());
        type(env, R.id.etv_env_condition, "high");
        click(env, R.id.btn_top_save);
        assertEquals(string(R.string.str_toast115), toast());
        assertTrue(!env.isFinishing());

        TimingLinkageSettingActivity timing = open(TimingLinkageSettingActivity.class);
        type(timing, R.id.etv_linkage_name, "Weekdays");
        setTime(timing, R.id.tv_start_time, 7);
        click(timing, R.id.tv_opt_set);
        View action = latestPopup().getContentView();
        openList(action.findViewById(R.id.btn_group_name));
        pick("Leave home");
        action.findViewById(R.id.btn_save).performClick();
        click(timing, R.id.cb_opt_cycle);
        // A cycle chosen without any weekday is refused with tip_select_cycle_time.
        click(timing, R.id.btn_top_save);
        assertEquals(string(R.string.tip_select_cycle_time), toast());
        assertTrue(!timing.isFinishing());
    }

    @Test
    public void aStateLinkageTheHostRefusesStaysOpen() {
        connectHost();
        StateLinkageSettingActivity state = open(StateLinkageSettingActivity.class);
        // The trigger is the kitchen socket turning on, and the response is the "Leave home"
        // group; the host's refusal must show toast62 and keep the screen open.
        fillState(state, "Socket loop", 8, 22, "Kitchen", "Socket", "On");
        click(state, R.id.tv_respond_opt);
        View action = latestPopup().getContentView();
        openList(action.findViewById(R.id.btn_group_name));
        pick("Leave home");
        action.findViewById(R.id.btn_save).performClick();
        click(state, R.id.btn_top_save);
        assertTrue(waitFor(() -> string(R.string.str_toast62).equals(toast())));
        assertTrue(!state.isFinishing());
    }

    /** Fills a state linkage's name, hours and trigger (room, device, its state). */
    private void fillState(StateLinkageSettingActivity state, String name, int from, int to, String room,
            String device, String function) {
        // The effective hours are set first, each through its own time popup, and then confirmed
        // with btn_sure on the hours popup.
        type(state, R.id.etv_linkage_name, name);
        click(state, R.id.tv_state_effective_time);
        View hours = latestPopup().getContentView();
        hours.findViewById(R.id.tv_statelinkage_start_time).performClick();
        turn((WheelView) popup(R.id.hour), from);
        popup(R.id.btn_time_set).performClick();
        hours.findViewById(R.id.tv_statelinkage_stop_time).performClick();
        turn((WheelView) popup(R.id.hour), to);
        popup(R.id.btn_time_set).performClick();
        hours.findViewById(R.id.btn_sure).performClick();
        // The trigger button is tapped until its popup shows, as the first tap may come before the
        // screen is ready.
        assertTrue(waitFor(() -> {
            click(state, R.id.btn_trigger_dev_name);
            return latestPopup().isShowing();
        }));
        View trigger = latestPopup().getContentView();
        // Room comes before device, since the device list is opened only after a room is picked.
        openList(trigger.findViewById(R.id.btn_room_name));
        pick(room);
        openList(trigger.findViewById(R.id.btn_dev_name));
        pick(device);
        trigger.findViewById(R.id.btn_save).performClick();
        // The trigger state list opens as a popup, and the function is picked once it shows.
        click(state, R.id.tv_state_trigger_opt);
        assertTrue(waitFor(() -> latestPopup().isShowing()));
        pick(function);
    }

    /** Sets a time by the hour wheel of the time popup that label opens. */
    private void setTime(BaseActivity screen, int label, int hour) {
        click(screen, label);
        // Only the hour wheel is turned, so the minutes keep the wheel's value, which the tests
        // expect to read as :00.
        turn((WheelView) popup(R.id.hour), hour);
        popup(R.id.btn_time_set).performClick();
    }

    /** In the action popup a linkage screen opens from label: single device, its room, device and function. */
    private void chooseDevice(BaseActivity screen, int label, String room, String device, String function) {
        click(screen, label);
        View action = latestPopup().getContentView();
        // Single-device mode is chosen first so the room, device and function buttons apply.
        action.findViewById(R.id.cb_opt_single_dev).performClick();
        openList(action.findViewById(R.id.btn_room_name));
        pick(room);
        // On the state screen the device list needs its own tap; on the others the code only waits
        // for a list to show after the room pick.
        if (screen instanceof StateLinkageSettingActivity) {
            openList(action.findViewById(R.id.btn_dev_name));
        }
        assertTrue(waitFor(() -> latestPopup().isShowing()));
        pick(device);
        openList(action.findViewById(R.id.btn_dev_opt));
        pick(function);
        action.findViewById(R.id.btn_save).performClick();
    }

    /** Taps button until its list pops up (a first tap may only load the list). */
    private void openList(View button) {
        // The popup from before the tap is kept so a new one can be told apart from one already
        // open.
        PopupWindow before = latestPopup();
        assertTrue(waitFor(() -> {
            button.performClick();
            return latestPopup() != before && latestPopup().isShowing();
        }));
    }

    /** Shows a page of the linkage screen by its tab. */
    private void tab(LinkageManageActivity linkages, int page) {
        ((ViewGroup) linkages.findViewById(R.id.bottom_linkage_bar)).getChildAt(page).performClick();
        // pass(50) lets the page switch settle before its tiles are read.
        pass(50);
    }

    /** Turns a wheel by finger, rows up (the value grows) or down. */
    private void turn(WheelView wheel, int rows) {
        // A row is taken as one 25th of the screen height; for a height of 800 px a row is 32 px.
        int row = wheel.getContext().getResources().getDisplayMetrics().heightPixels / 25;
        long time = SystemClock.uptimeMillis();
        float y = 400;
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, y, 0));
        // Each move goes half a row, so rows 7 makes 14 moves of 16 px, 112 px upward in all,
        // starting from y 400.
        for (int i = 1; i <= rows * 2; i++) {
            y -= row / 2f * Math.signum(rows);
            wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        // The finger lifts 500 ms after the last move, whose time is rows times 20 ms after the
        // press.
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + rows * 20 + 500, MotionEvent.ACTION_UP, 50, y, 0));
        pass(50);
    }

    /** Adds one step on the group's add screen: room (null keeps the first), its first device, a function. */
    private void addStep(GroupLinkageSettingActivity group, String room, String function, String interval) {
        click(group, R.id.iv_top_add);
        // The plus icon starts the add screen, which fills in a device before any choice is made,
        // hence the wait for its text.
        AddGroupLinkageActivity add = next(AddGroupLinkageActivity.class);
        assertTrue(waitFor(() -> !text(add, R.id.tv_group_dev).isEmpty()));
        if (room != null) {
            click(add, R.id.btn_dev_room);
            pick(room);
            // Changing room reloads the device, so the text is waited for again.
            assertTrue(waitFor(() -> !text(add, R.id.tv_group_dev).isEmpty()));
        }
        click(add, R.id.btn_group_opt);
        assertTrue(waitFor(() -> latestPopup() != null && latestPopup().isShowing()));
        pick(function);
        type(add, R.id.etv_group_interval_time, interval);
        click(add, R.id.btn_top_save);
        // The add screen finishes only on a saved step; returnTo then brings the group screen back
        // to show it.
        assertTrue(waitFor(add::isFinishing));
        returnTo(group);
    }

    /** The tiles of a linkage page once count of them (the "+" tile last) are shown. */
    private ViewGroup tiles(BaseActivity screen, int flowLayout, int count) {
        ViewGroup tiles = (ViewGroup) screen.findViewById(flowLayout);
        // The failure message gives the child count seen, so a wrong count shows what appeared
        // instead.
        assertTrue("tiles: " + tiles.getChildCount(), waitFor(() -> tiles.getChildCount() == count));
        return tiles;
    }

    private PopupWindow latestPopup() {
        // Robolectric keeps the popup window shown most recently; every popup helper reads through
        // this.
        return shadowOf(app).getLatestPopupWindow();
    }

    /** A view of the popup window shown last. */
    private View popup(int id) {
        PopupWindow window = latestPopup();
        // Each step fails with its own message: no popup at all, a popup already closed, or one
        // without that view.
        assertNotNull("no popup", window);
        assertTrue("popup closed", window.isShowing());
        View view = window.getContentView().findViewById(id);
        assertNotNull("no view in the popup", view);
        return view;
    }

    /** Picks the entry with this text in the list of the popup window shown last. */
    private void pick(String entry) {
        PopupWindow window = latestPopup();
        assertTrue("no list open", window != null && window.isShowing());
        ListView list = findList(window.getContentView());
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Entries are matched by the adapter item's string form, not by the text drawn in its
            // row.
            if (entry.equals(String.valueOf(adapter.getItem(i)))) {
                // The click goes through the list with a freshly built row view, so the list's
                // item listener runs as on a real tap.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                pass(50);
                return;
            }
        }
        // An entry not in the list fails at once, instead of leaving a later step to fail.
        throw new AssertionError(entry + " is not in the list");
    }

    /**
     * Searches depth first and returns the first ListView met, or null when the tree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** A device's state on the host, asked through the app's own device query. */
    private JSONObject state(BaseActivity screen, String room, String name) {
        // The host is asked for the one device by room and name through the app's own device
        // query.
        List<DevicesInfoEntity> found = answer(back -> new DeviceManageUtils(screen).queryDevices(room, name, "no", back));
        assertEquals(1, found.size());
        // dev_state holds the device's state as JSON text, from which the caller reads fields such
        // as power.
        return JSON.parseObject(found.get(0).getDev_state());
    }

    /** What the host answers a query the app's own helper sends with the callback given. */
    @SuppressWarnings("unchecked")
    private <T> T answer(Consumer<RecvierCallBack> query) {
        // An AtomicReference holds the result because the callback may arrive on another thread
        // than the polling one.
        AtomicReference<Object> found = new AtomicReference<>();
        query.accept(new RecvierCallBack() {
            @Override
            public void onSuccess(Object result) {
                found.set(result);
            }

            // Failures are ignored, so a query that fails leaves the result null and the wait
            // below ends the test with a failed assertion.
            @Override
            public void onFailure(String msg, Object t) {
            }
        });
        assertTrue(waitFor(() -> found.get() != null));
        // The cast is unchecked: a T the query does not return fails only where the caller uses
        // the value.
        return (T) found.get();
    }
}
