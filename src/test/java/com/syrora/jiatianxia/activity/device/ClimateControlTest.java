package com.syrora.jiatianxia.activity.device;

import android.app.Activity;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.MainActivity;
import com.syrora.jiatianxia.fragment.HomeTabTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: thermostat and air conditioner from the home tab's tiles. */
public class ClimateControlTest extends HomeTabTest {

    @Test
    public void aThermostatSetPointAndAnAirConditionerModeAreSentAndShown() {
        MainActivity main = homeTab();
        tapTile(main, "Thermostat");
        TempControlActivity thermostat = next(TempControlActivity.class);
        assertTrue(waitFor(() -> "24℃".equals(text(thermostat, R.id.tv_temp_showsettemp))));
        assertEquals(string(R.string.mode_cold), text(thermostat, R.id.tv_air_mode));
        click(thermostat, R.id.btn_air_temp_add);
        assertTrue(waitFor(() -> "25℃".equals(text(thermostat, R.id.tv_temp_showsettemp))));

        tapTile(main, "Air conditioner");
        Air485ControlActivity conditioner = next(Air485ControlActivity.class);
        click(conditioner, R.id.btn_air_mode);
        click(conditioner, R.id.btn_air_mode);
        // the host's state push carries the indoor temperature with the new mode
        assertTrue(waitFor(() -> "28℃".equals(text(conditioner, R.id.indoor_temp))));
        assertEquals(string(R.string.str_warm), text(conditioner, R.id.tv_air_mode));
    }

    @Test
    public void theAirConditionerSetPointStaysWithin16To32() {
        MainActivity main = homeTab();
        tapTile(main, "Air conditioner");
        Air485ControlActivity conditioner = next(Air485ControlActivity.class);
        for (int i = 25; i < 32; i++) {
            click(conditioner, R.id.btn_air_temp_add);
        }
        assertEquals(R.drawable.lcd_num_3, digit(conditioner, R.id.iv_temp_one));
        assertEquals(R.drawable.lcd_num_2, digit(conditioner, R.id.iv_temp_two));
        click(conditioner, R.id.btn_air_temp_add);
        assertEquals(string(R.string.tip_temp_too_hight), toast());
        assertEquals(R.drawable.lcd_num_2, digit(conditioner, R.id.iv_temp_two));
        for (int i = 32; i > 16; i--) {
            click(conditioner, R.id.btn_air_temp_sub);
        }
        click(conditioner, R.id.btn_air_temp_sub);
        assertEquals(string(R.string.tip_temp_too_low), toast());
        assertEquals(R.drawable.lcd_num_6, digit(conditioner, R.id.iv_temp_two));
    }

    private static int digit(Activity screen, int id) {
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }
}
