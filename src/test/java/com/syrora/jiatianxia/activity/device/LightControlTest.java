/*
 * Drives the home tab's device tiles and checks that each control shows the state the host sends
 * back. It covers a light tile, the socket popup's switch, the dimmer screen's level and power
 * switch, the curtain's opening, and a dimmer command that gets no answer. Each check reads a
 * drawable resource id through Robolectric shadows and polls with waitFor, because the new state
 * arrives after the tap, not with it. The helpers image and tileIcon return 0 when there is no
 * drawable or no such tile, so a poll keeps waiting instead of throwing.
 */
package com.syrora.jiatianxia.activity.device;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.MainActivity;
import com.syrora.jiatianxia.fragment.HomeTabTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lights, dimmer and curtain from the home tab's tiles. */
public class LightControlTest extends HomeTabTest {

    @Test
    public void aLightAndASocketSwitchFromTheirTilesAndShowTheStateThatThePushBrings() {
        MainActivity main = homeTab();
        assertEquals(R.drawable.dev_icon_light_one, tileIcon(main, "Ceiling light"));
        tapTile(main, "Ceiling light");
        // The tile changes to its "on" icon only when the state comes back, so the check polls
        // rather than asserting at once.
        assertTrue(waitFor(() -> tileIcon(main, "Ceiling light") == R.drawable.dev_icon_on_light_one));

        tapTile(main, "Socket");
        // The socket tile opens a popup rather than a screen; the title check confirms it is that
        // device's popup.
        View socket = popup();
        assertEquals("Socket", ((TextView) socket.findViewById(R.id.tv_socket_dialog_title)).getText().toString());
        socket.findViewById(R.id.ibtn_switch).performClick();
        // The popup's own switch must show the open state first; the tile check below relies on
        // that state having arrived.
        assertTrue(waitFor(() -> shadowOf(socket.findViewById(R.id.ibtn_switch).getBackground()).getCreatedFromResId() == R.drawable.air_con_open));
        assertEquals(R.drawable.dev_icon_on_socket, tileIcon(main, "Socket"));
    }

    @Test
    public void aDimmerLevelAndACurtainOpeningReachTheHost() {
        MainActivity main = homeTab();
        tapTile(main, "Dimmer");
        DimmerControlActivity dimmer = next(DimmerControlActivity.class);
        // The dimmer screen opens on the 60 icon; one tap on light_add is expected to step it to
        // the 70 icon.
        assertEquals(R.drawable.light_icon_big60, image(dimmer, R.id.lighting));
        click(dimmer, R.id.light_add);
        assertTrue(waitFor(() -> image(dimmer, R.id.lighting) == R.drawable.light_icon_big70));
        // The level icon is checked again after power comes back, so a switch that reset the level
        // would fail here.
        click(dimmer, R.id.light_switch); // off, then on: the light comes back at its level
        assertTrue(waitFor(() -> background(dimmer, R.id.light_switch) == R.drawable.switch_off));
        click(dimmer, R.id.light_switch);
        assertTrue(waitFor(() -> background(dimmer, R.id.light_switch) == R.drawable.switch_on));
        assertEquals(R.drawable.light_icon_big70, image(dimmer, R.id.lighting));

        tapTile(main, "Curtain");
        CurtainCotrolActivity curtain = next(CurtainCotrolActivity.class);
        click(curtain, R.id.iv_curtain_open);
        // pass(500) gives the opening command time to go out before the curtain screen is left.
        pass(500);

        // Tapping the left tab leaves the curtain screen; the home tile must then show the curtain
        // as on.
        click(curtain, R.id.lv_left_tab);
        returnTo(main);
        assertTrue(waitFor(() -> tileIcon(main, "Curtain") == R.drawable.dev_icon_on_curtain));
    }

    @Test
    public void aDimmerCommandTheHostNeverAnswersEndsInAFailure() {
        MainActivity main = homeTab();
        tapTile(main, "Dimmer");
        DimmerControlActivity dimmer = next(DimmerControlActivity.class);
        // standIn is closed before the tap, so the level command that follows gets no reply.
        standIn.close();
        click(dimmer, R.id.light_add);
        // After skip(3000) the screen must show the failure toast and keep the 60 icon, since no
        // new level was confirmed.
        skip(3000);
        assertEquals(string(R.string.tip_operate_failure), toast());
        assertEquals(R.drawable.light_icon_big60, image(dimmer, R.id.lighting));
    }

    private static int image(Activity screen, int id) {
        Drawable drawable = ((ImageView) screen.findViewById(id)).getDrawable();
        // Robolectric records which resource built the drawable; a missing drawable maps to 0,
        // which never equals a real resource id.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    private static int tileIcon(Activity main, String name) {
        GridView grid = main.findViewById(R.id.lv_device_list);
        int position = tiles(main).indexOf(name);
        // A tile that is not shown yet gives 0, so a waitFor on it keeps polling instead of
        // failing on a bad position.
        if (position < 0) {
            return 0;
        }
        // getView with a null convertView builds a fresh tile from the adapter's current data, so
        // the icon reflects the latest state even before the grid redraws.
        View tile = grid.getAdapter().getView(position, null, grid);
        // The state icon is the background of img_icon, not an image source, so the background is
        // the one read.
        Drawable icon = tile.findViewById(R.id.img_icon).getBackground();
        return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
    }
}
