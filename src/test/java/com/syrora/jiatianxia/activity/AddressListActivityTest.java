/*
 * Runs under the zh qualifier, where the home tab shows the weather panel. The test checks
 * Beijing's reading, then picks a province and a city through two stacked AddressListActivity
 * screens. Their results are handed back by hand, innermost first. The home tab must then show
 * Hangzhou with its new temperature, range, conditions and PM value.
 */
package com.syrora.jiatianxia.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.fragment.HomeTabTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home tab's weather, and the city picked for it (shown on Chinese phones). */
public class AddressListActivityTest extends HomeTabTest {

    @Test
    @Config(qualifiers = "zh")
    public void aPickedCityGetsItsWeatherOnTheHomeTab() {
        MainActivity main = homeTab();
        assertTrue(waitFor(() -> "3".equals(text(main, R.id.tv_temp))));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_weather).getVisibility());
        assertEquals("Beijing", text(main, R.id.tv_address));

        click(main, R.id.pr_addr);
        // Each opener's request code is taken before next, and returnResult needs it to deliver
        // the result to the right request.
        int fromHome = requestCode(main);
        AddressListActivity provinces = next(AddressListActivity.class);
        pick(provinces, "Zhejiang");
        int fromProvinces = requestCode(provinces);
        AddressListActivity cities = next(AddressListActivity.class);
        pick(cities, "Hangzhou");
        // Results go back from the city list to the province list first, then from the province
        // list to home, the order Android would finish them in.
        returnResult(provinces, fromProvinces, cities);
        returnResult(main, fromHome, provinces);

        assertEquals("Hangzhou", text(main, R.id.tv_address));
        assertTrue(waitFor(() -> "11".equals(text(main, R.id.tv_temp))));
        assertEquals("7～14℃", text(main, R.id.tv_temp2));
        assertTrue(text(main, R.id.tv_weather_content).startsWith("Light rain"));
        assertTrue(text(main, R.id.tv_pm).contains("45") && text(main, R.id.tv_pm).endsWith("Good"));
    }

    /** Taps the row showing name (the list's row 0 is its pull header). */
    private void pick(AddressListActivity screen, String name) {
        ListView list = screen.findViewById(R.id.lv_host_list);
        // Row 0 is the pull header, so the search starts at 1; a missing name fails with an
        // AssertionError naming it.
        for (int row = 1; row < list.getAdapter().getCount(); row++) {
            View view = list.getAdapter().getView(row, null, list);
            if (name.equals(((TextView) view.findViewById(R.id.tv_addr)).getText().toString())) {
                list.performItemClick(view, row, row);
                pass(100);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }
}
