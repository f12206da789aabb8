/*
 * Checks that a background picked in SkinManageActivity is applied to that screen and to the
 * settings hub, and that it outlives a simulated restart. Each check reads the resource id the
 * window's decor background was created from, through Robolectric's drawable shadow. Clearing
 * XHCApplication.bg forces the third screen to rebuild its background from what the app stored,
 * and forgetSkin clears it after each test.
 */
package com.syrora.jiatianxia.activity;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.XHCApplication;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A background picked from the settings hub stays after the app restarts. */
public class SkinTest extends DevicesTest {

    @After
    public void forgetSkin() {
        XHCApplication.bg = null;
    }

    @Test
    public void skinPickedAndKeptAfterRestart() {
        SystemSetingActivity hub = open(SystemSetingActivity.class);
        // Row 9 of the hub opens skin management, and grid item 2 is the skin built from
        // main_bg_2.
        tapRow((ListView) hub.findViewById(R.id.lv_system_setting), 9);
        SkinManageActivity skins = next(SkinManageActivity.class);
        tapRow((GridView) skins.findViewById(R.id.gv_skin_setting), 2);
        assertEquals(R.drawable.main_bg_2, background(skins));
        assertEquals(R.drawable.main_bg_2, background(hub));

        XHCApplication.bg = null; // a new process: only what the app stored is left
        assertEquals(R.drawable.main_bg_2, background(open(SystemSetingActivity.class)));
    }

    private static int background(Activity screen) {
        return shadowOf(screen.getWindow().getDecorView().getBackground()).getCreatedFromResId();
    }
}
