/*
 * Drives the security screens through their real views: each test walks from MainActivity's Me tab
 * to a screen with fromMe or fromSettings. It then acts by clicking, typing or drawing a gesture
 * on the lock pop-up, and waits for the host's answer to show. The arming mode is read off the
 * tiles in SafeManageActivity's flow layout, where the current mode's label is drawn in red. tile
 * finds a label by a breadth-first search, and clickTile climbs back up to the layout's direct
 * child to tap it. rows reads list contents straight from each adapter as entities, so checks
 * compare fields rather than drawn text. fromMe calls connectHost before it navigates, so screens
 * reached this way start with a host connection.
 */
package com.syrora.jiatianxia.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.entity.AlarmDeviceInfoEntity;
import com.syrora.jiatianxia.entity.AlarmRecorderEntity;
import com.syrora.jiatianxia.entity.RemoteInfoEntity;
import com.syrora.jiatianxia.fragment.MyInfoFragment;
import com.syrora.jiatianxia.testsupport.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.Security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Arming and disarming, the alarm pop-up and records, sensors, alarm output and SMS numbers. */
public class SecurityTest extends AppTest {

    /** Me cell 0; arming needs no password, disarming takes the host's gesture and refuses another. */
    @Test
    public void armThenDisarmWithTheGesture() {
        SafeManageActivity safe = fromMe(0, SafeManageActivity.class);
        // Only the disarmed tile is red right after opening; the condition goes to waitFor because
        // the colour changes only once the host's state arrives.
        assertTrue("starts disarmed", waitFor(() -> red(safe, R.string.monitor_off)));
        clickTile(safe, R.string.out_home);
        assertTrue(waitFor(() -> red(safe, R.string.out_home)));

        // Tapping the disarm tile while armed does not disarm at once; it raises the gesture lock
        // pop-up that popupWindow picks up.
        clickTile(safe, R.string.monitor_off);
        PopupWindow lock = popupWindow();
        // A wrong gesture is answered inside the pop-up with the password-error text, and the
        // out-home mode stays red.
        drawGesture(lock, "159");
        assertTrue(waitFor(() -> string(R.string.str_passworderror).equals(popupText(lock, R.id.tv_alarm_updata_pwd))));
        assertTrue(red(safe, R.string.out_home));
        // The host's gesture disarms, and the pop-up is dismissed along with it.
        drawGesture(lock, GESTURE);
        assertTrue(waitFor(() -> red(safe, R.string.monitor_off)));
        assertFalse(lock.isShowing());
    }

    /** An armed sensor's alarm opens the alarm screen; the gesture silences it and the records show it. */
    @Test
    public void alarmOpensTheAlarmScreenAndLandsInTheRecords() {
        // The two-argument fromMe takes the MainActivity that logIn(ACCOUNT) returns instead of
        // opening a fresh one.
        SafeManageActivity safe = fromMe(logIn(ACCOUNT), 0, SafeManageActivity.class);
        assertTrue(waitFor(() -> red(safe, R.string.monitor_off)));
        clickTile(safe, R.string.out_home);
        assertTrue(waitFor(() -> red(safe, R.string.out_home)));

        // trip reports true for the Front door sensor; because the system was armed just above,
        // the app is expected to start the alarm screen.
        assertTrue(Security.trip("Front door"));
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        AlarmUpDataActivity alarm = next(AlarmUpDataActivity.class);
        // The alarm just raised is row 0 of the alarm list; its sensor name and alarm type are
        // checked.
        AlarmDeviceInfoEntity alarmed = (AlarmDeviceInfoEntity) rows(alarm, R.id.lv_alarm_updata).get(0);
        assertEquals("Front door", alarmed.getSensor_name());
        assertEquals("Intruder alarm", alarmed.getAlarm_type());

        click(alarm, R.id.btn_alarm_cancel);
        PopupWindow lock = popupWindow();
        // A two-point gesture is refused for its length with the password_short toast, and the
        // alarm screen stays open.
        drawGesture(lock, "12");
        assertTrue(toasted(string(R.string.password_short)));
        drawGesture(lock, GESTURE);
        // The right gesture both closes the alarm screen and returns the mode to disarmed, as the
        // two waits check.
        assertTrue(waitFor(alarm::isFinishing));
        assertTrue(waitFor(() -> red(safe, R.string.monitor_off)));

        clickTile(safe, R.string.safegard_recoder);
        AlarmRecorderActivity records = next(AlarmRecorderActivity.class);
        // The list holds two records, the alarm raised here and one already present, and index 0
        // is taken as the newest.
        assertTrue(waitFor(() -> rows(records, R.id.lv_alarm_recorder).size() == 2));
        AlarmRecorderEntity newest = (AlarmRecorderEntity) rows(records, R.id.lv_alarm_recorder).get(0);
        assertEquals("Front door", newest.getSensor_name());
        // A non-zero stop time shows the record was closed when the alarm was silenced.
        assertNotEquals(0L, (long) newest.getAlarm_stop_time());
    }

    /** A sensor the security module learns is added under its name with the alarm voice picked; a name in use is refused. */
    @Test
    public void learnedSensorIsAddedWithItsAlarmVoice() {
        // Settings row 5 is sensor management; its two starting sensors include a Front door,
        // which the duplicate-name check below relies on.
        SensorManagementActivity sensors = fromSettings(5, SensorManagementActivity.class);
        assertTrue(waitFor(() -> rows(sensors, R.id.lv_sensor_management).size() == 2));

        // A learned sensor makes the app start the add-sensor screen, which
        // peekNextStartedActivity detects.
        Security.pairSensor();
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        AddAlarmDeviceActivity add = next(AddAlarmDeviceActivity.class);
        // The default voice label appears only after the voice list has loaded, so the pop-up
        // below needs this wait.
        assertTrue("voices loaded", waitFor(() -> "Intruder alarm".equals(text(add, R.id.tv_sensor_alarmsound))));
        click(add, R.id.btn_sensor_alarmsound);
        AdapterView<?> voices = (AdapterView<?>) popupWindow().getContentView().findViewById(R.id.listview_alarm_popwindow);
        // Position 1 of the voice pop-up is Fire alarm; the sound code stored with it, checked at
        // the end, is "2".
        voices.performItemClick(null, 1, 1);
        assertEquals("Fire alarm", text(add, R.id.tv_sensor_alarmsound));

        type(add, R.id.etv_sensor_name, "Front door");
        click(add, R.id.btn_addalarm_save);
        // Front door is already a sensor's name, so the save is refused with tip_name_same and the
        // screen stays open for another name.
        assertTrue(waitFor(() -> string(R.string.tip_name_same).equals(toast())));
        type(add, R.id.etv_sensor_name, "Back door");
        click(add, R.id.btn_addalarm_save);
        assertTrue(waitFor(add::isFinishing));
        assertTrue(waitFor(() -> rows(sensors, R.id.lv_sensor_management).size() == 3));
        // The new sensor is appended after the two existing ones, at index 2.
        AlarmDeviceInfoEntity added = (AlarmDeviceInfoEntity) rows(sensors, R.id.lv_sensor_management).get(2);
        assertEquals("Back door", added.getSensor_name());
        assertEquals("Fire alarm", added.getAlarm_type());
        assertEquals("2", added.getAlarm_sound());
    }

    /** Alarm output settings within their ranges are saved; an SMS number is added (alarms off), a malformed one refused. */
    @Test
    public void alarmOutputSavedAndSmsNumberAdded() {
        // Settings row 6 is alarm output; the loaded values are a delay of 30, a duration of 5 and
        // immediate disarm.
        AlarmOutputActivity output = fromSettings(6, AlarmOutputActivity.class);
        assertTrue(waitFor(() -> "30".equals(text(output, R.id.etv_alarm_set_delay))));
        assertEquals("5", text(output, R.id.etv_alarm_duration));
        assertTrue("disarms at once", ((RadioButton) output.findViewById(R.id.rbt_alarm_fast)).isChecked());
        // Each save is checked field by field: a delay of 91 is refused, then a duration of 4 is
        // refused even with a valid delay of 45, and only 45 with 10 is accepted.
        type(output, R.id.etv_alarm_set_delay, "91");
        click(output, R.id.btn_top_save);
        assertEquals(string(R.string.tips_input_valid_value), toast());
        type(output, R.id.etv_alarm_set_delay, "45");
        type(output, R.id.etv_alarm_duration, "4");
        click(output, R.id.btn_top_save);
        assertEquals(string(R.string.tips_input_valid_value), toast());
        type(output, R.id.etv_alarm_duration, "10");
        click(output, R.id.btn_top_save);
        assertTrue(waitFor(() -> string(R.string.tip_operate_succeed).equals(toast())));
        // A freshly opened screen shows 45 and 10, so the values come from what was saved and not
        // from the first screen's fields.
        AlarmOutputActivity again = open(AlarmOutputActivity.class);
        assertTrue(waitFor(() -> "45".equals(text(again, R.id.etv_alarm_set_delay)) && "10".equals(text(again, R.id.etv_alarm_duration))));

        // The remote-management row on the output screen leads to the SMS number list, which
        // starts with one entry.
        click(output, R.id.rl_remote_management);
        RemoteSafeActivity sms = next(RemoteSafeActivity.class);
        assertTrue(waitFor(() -> rows(sms, R.id.lv_remote_setting).size() == 1));
        click(sms, R.id.iv_remote_add);
        PopupWindow dialog = popupWindow();
        View form = dialog.getContentView();
        ((TextView) form.findViewById(R.id.etv_remote_name)).setText("Neighbour");
        ((TextView) form.findViewById(R.id.etv_remote_phone)).setText("12900000002");
        // performClick returns true because the button has a listener; the first number fails the
        // phone check and gets the tips_phone_error toast.
        assertTrue(form.findViewById(R.id.btn_remote_sure).performClick());
        assertEquals(string(R.string.tips_phone_error), toast());
        ((TextView) form.findViewById(R.id.etv_remote_phone)).setText("13900000002");
        // The no-receive radio button is what makes the new entry's is_enable 0.
        form.findViewById(R.id.rbt_remote_norcv).performClick();
        assertTrue(form.findViewById(R.id.btn_remote_sure).performClick());
        assertTrue(waitFor(() -> rows(sms, R.id.lv_remote_setting).size() == 2));
        // The new number is appended after the existing one, at index 1, and the dialog closes
        // once it is added.
        RemoteInfoEntity added = (RemoteInfoEntity) rows(sms, R.id.lv_remote_setting).get(1);
        assertEquals("13900000002", added.getPhone_number());
        assertEquals("SMS alarms off", 0, added.getIs_enable());
        assertFalse(dialog.isShowing());
    }

    /** A disarm delay chosen on the alarm output screen is the one the host keeps. */
    @Test
    public void alarmOutputKeepsTheChosenDisarmDelay() {
        // Unlike the test above, this one changes only the disarm mode: it picks the delay radio
        // button and a remove delay of 20.
        AlarmOutputActivity output = fromSettings(6, AlarmOutputActivity.class);
        assertTrue(waitFor(() -> "30".equals(text(output, R.id.etv_alarm_set_delay))));
        ((RadioButton) output.findViewById(R.id.rbt_alarm_delay)).performClick();
        type(output, R.id.etv_alarm_rm_delay, "20");
        click(output, R.id.btn_top_save);
        assertTrue(waitFor(() -> string(R.string.tip_operate_succeed).equals(toast())));
        AlarmOutputActivity again = open(AlarmOutputActivity.class);
        // A fresh screen shows both the value 20 and the checked delay radio button, so both were
        // kept.
        assertTrue(waitFor(() -> "20".equals(text(again, R.id.etv_alarm_rm_delay))));
        assertTrue(((RadioButton) again.findViewById(R.id.rbt_alarm_delay)).isChecked());
    }

    /** Opens MainActivity, logs in to the host on the LAN, and opens the screen of cell on the Me tab. */
    private <T extends Activity> T fromMe(int cell, Class<T> screen) {
        return fromMe(open(MainActivity.class), cell, screen);
    }

    private <T extends Activity> T fromMe(MainActivity main, int cell, Class<T> screen) {
        // connectHost runs before any navigation, so the cells opened from the Me tab work against
        // a connected host.
        connectHost();
        ((ViewGroup) main.findViewById(R.id.main_bottom_bar)).getChildAt(2).performClick();
        MyInfoFragment me = null;
        // If several MyInfoFragments are attached, the last one wins; if none is, me stays null
        // and the item click below throws a NullPointerException.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyInfoFragment) {
                me = (MyInfoFragment) fragment;
            }
        }
        ((AdapterView<?>) me.getView().findViewById(R.id.lv_device_list)).performItemClick(null, cell, cell);
        return next(screen);
    }

    /** Me cell 5 (system settings), then its row. */
    private <T extends Activity> T fromSettings(int row, Class<T> screen) {
        SystemSetingActivity settings = fromMe(5, SystemSetingActivity.class);
        ((AdapterView<?>) settings.findViewById(R.id.lv_system_setting)).performItemClick(null, row, row);
        return next(screen);
    }

    /** The entities a list shows (header and footer rows left out). */
    private static List<Object> rows(Activity screen, int listId) {
        AdapterView<?> list = screen.findViewById(listId);
        List<Object> rows = new ArrayList<>();
        // getAdapter is checked on every pass, so a list with no adapter yields an empty result
        // instead of a crash.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Null items are skipped; header and footer rows added without data return null from a
            // wrapping adapter.
            if (item != null) {
                rows.add(item);
            }
        }
        return rows;
    }

    /**
     * Breadth-first search from the flow layout for the first TextView whose text equals label; if
     * none matches it throws AssertionError, so a missing tile fails the test at once.
     */
    private static TextView tile(SafeManageActivity safe, String label) {
        List<View> views = new ArrayList<>();
        views.add(safe.findViewById(R.id.flowlayout));
        while (!views.isEmpty()) {
            // remove(0) makes the list a first-in, first-out queue, so shallower views are checked
            // before deeper ones.
            View view = views.remove(0);
            if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
                return (TextView) view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no tile " + label);
    }

    private boolean red(SafeManageActivity safe, int label) {
        // A tile counts as selected when its text colour equals R.color.red.
        return tile(safe, string(label)).getCurrentTextColor() == safe.getResources().getColor(R.color.red);
    }

    /** Taps the tile (the FlowLayout's child) that holds label. */
    private void clickTile(SafeManageActivity safe, int label) {
        // The label TextView may sit inside a tile, so the loop climbs parents until it reaches
        // the flow layout's direct child, and that child gets the click.
        View view = tile(safe, string(label));
        ViewGroup flow = safe.findViewById(R.id.flowlayout);
        while (view.getParent() != flow) {
            view = (View) view.getParent();
        }
        assertTrue(view.performClick());
        pass(50);
    }


    private static String popupText(PopupWindow popup, int id) {
        // Reads a message the lock pop-up shows inside its own content, as opposed to a toast.
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }


}
