/*
 * Drives climate devices from the home tab: tapTile starts a device screen, next takes it, and
 * button clicks send commands. Their effect shows once the host pushes state back. The first test
 * covers a thermostat set-point step, an air conditioner's mode, and a plain air conditioner whose
 * temperature is drawn as digit images. The second steps the thermostat from 24 to 36 and checks
 * that one more press is refused.
 */
package com.syrora.jiatianxia.activity.device;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.MainActivity;
import com.syrora.jiatianxia.fragment.HomeTabTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Thermostat and air conditioners from the home tab's tiles. */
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
        // The mode button is pressed twice, and after both presses the screen is expected to show
        // warm.
        click(conditioner, R.id.btn_air_mode);
        // the host's state pushes carry the indoor temperature with the mode
        assertTrue(waitFor(() -> "28℃".equals(text(conditioner, R.id.indoor_temp))
                && string(R.string.str_warm).equals(text(conditioner, R.id.tv_air_mode))));

        // the plain air conditioner sends its key; the host's state push shows the new temperature
        tapTile(main, "Bedroom air conditioner");
        AirConditionControlActivity plain = next(AirConditionControlActivity.class);
        click(plain, R.id.btn_air_temp_add);
        // The temperature is drawn as two digit images, tens in iv_temp_one and ones in
        // iv_temp_two, so 2 and 7 show 27 after one press.
        assertTrue(waitFor(() -> background(plain, R.id.iv_temp_two) == R.drawable.lcd_num_7));
        assertEquals(R.drawable.lcd_num_2, background(plain, R.id.iv_temp_one));
    }

    @Test
    public void theThermostatSetPointStopsAt36() {
        MainActivity main = homeTab();
        tapTile(main, "Thermostat");
        TempControlActivity thermostat = next(TempControlActivity.class);
        assertTrue(waitFor(() -> "24℃".equals(text(thermostat, R.id.tv_temp_showsettemp))));
        // Twelve presses take the set point from 25 through 36, each one waited on so no press
        // goes out before the previous value shows.
        for (int t = 25; t <= 36; t++) {
            click(thermostat, R.id.btn_air_temp_add);
            String shown = t + "℃";
            assertTrue(waitFor(() -> shown.equals(text(thermostat, R.id.tv_temp_showsettemp))));
        }
        click(thermostat, R.id.btn_air_temp_add);
        assertEquals(string(R.string.tip_temp_too_hight), toast());
        // pass(300) gives the refused press time to change the display, so seeing 36 afterwards
        // means the value really stayed.
        pass(300);
        assertEquals("36℃", text(thermostat, R.id.tv_temp_showsettemp));
    }
}
