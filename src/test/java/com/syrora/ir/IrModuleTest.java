package com.syrora.ir;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.AddDevice;
import com.syrora.jiatianxia.activity.IRDevAddActivity;
import com.syrora.jiatianxia.activity.IRDevManageActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * IR modules and the host's IR code library: a TV remote matched key by key through a
 * module (its keys sent by the module) and added to a room; a module put on the Wi-Fi; an air
 * conditioner brand's remotes listed to test.
 */
public class IrModuleTest extends IrAppTest {

    /**
     * Add device → IR module tip → the modules → TV → brand Acme → "other" model: the module sends
     * the power key of each candidate remote until the user sees the TV react, then the matched
     * remote is added.
     */
    @Test
    public void aTvRemoteMatchedThroughAModuleIsAdded() {
        IRDevManageActivity manage = matchingScreen();
        click(manage, R.id.btn_match_key);
        assertTrue(waitFor(() -> sent().size() == 1));
        click(manage, R.id.btn_match_failure);
        pass(300);
        click(manage, R.id.btn_match_key);
        assertTrue(waitFor(() -> sent().size() == 2));
        assertEquals("0AF5E817", sent().getJSONObject(0).getString("code"));
        assertEquals("0AF5A857", sent().getJSONObject(1).getString("code"));
        click(manage, R.id.btn_match_success);
        assertTrue(waitFor(() -> string(R.string.str_toast92).equals(toast())));

        click(manage, R.id.btn_match_key);
        assertTrue(waitFor(() -> manage.findViewById(R.id.btn_save) != null));
        type(manage, R.id.etv_ir_remote_name, "Acme TV");
        pass(300);
        click(manage, R.id.btn_room_name);
        PopupWindow rooms = org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow();
        tapItem((ListView) rooms.getContentView().findViewById(R.id.lv_dev_select), 0);
        assertEquals("Living room", text(manage, R.id.tv_room_name));
        click(manage, R.id.btn_save);
        assertTrue(waitFor(manage::isFinishing));
        assertEquals(string(R.string.tip_add_success), toast());
    }

    /** When the TV reacts to none of the brand's remotes there is no match and nothing to add. */
    @Test
    public void noRemoteMatchesWhenTheTvNeverReacts() {
        IRDevManageActivity manage = matchingScreen();
        for (int candidate = 1; candidate <= 2; candidate++) {
            click(manage, R.id.btn_match_key);
            int sentSoFar = candidate;
            assertTrue(waitFor(() -> sent().size() == sentSoFar));
            click(manage, R.id.btn_match_failure);
            pass(300);
        }
        assertEquals(string(R.string.str_toast94), toast());
        click(manage, R.id.btn_match_key);
        pass(500);
        assertEquals(2, sent().size());
        assertTrue(manage.findViewById(R.id.btn_save) == null);
    }

    /** An air conditioner of brand Acme, model "other": the brand's one remote is listed, and its keys are sent to test it. */
    @Test
    public void otherAirConditionerRemotesAreListedToTest() {
        IRDevManageActivity manage = otherModel(1, 3, 4);
        assertTrue(waitFor(() -> manage.findViewById(R.id.btn_air_power) != null));
        List<Fragment> shown = manage.getSupportFragmentManager().getFragments(); // the tip's below has a tv_add_tip too
        assertEquals(string(R.string.str_matchaircontrol) + "(1/1)",
                ((TextView) shown.get(shown.size() - 1).getView().findViewById(R.id.tv_add_tip)).getText().toString());
        click(manage, R.id.btn_air_power);
        assertTrue("the module sends the listed remote's power key", waitFor(() -> sent().size() == 1));
        assertEquals("B24D7B84", sent().getJSONObject(0).getString("code"));
    }

    private IRDevManageActivity matchingScreen() {
        IRDevManageActivity manage = otherModel(0, 4, 5);
        assertTrue(waitFor(() -> manage.findViewById(R.id.btn_match_key) != null));
        return manage;
    }

    /** The module's remote type tile, brand Acme, then the "other" model: the list's last entry (its footer follows). */
    private IRDevManageActivity otherModel(int tile, int brandRows, int modelRows) {
        connectHost();
        IRDevAddActivity modules = next(openTip());
        ListView list = modules.findViewById(R.id.lv_ir_dev_show);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 3));
        tapItem(list, 1);
        ViewGroup tiles = modules.findViewById(R.id.flowlayout_select_ir_type);
        assertTrue(tiles.getChildAt(tile).performClick());

        IRDevManageActivity manage = next(IRDevManageActivity.class);
        click(manage, R.id.tv_ir_tip_next);
        assertTrue(waitFor(() -> rowCount(manage) == brandRows));
        clickRow(manage, 1);
        assertTrue(waitFor(() -> rowCount(manage) == modelRows));
        clickRow(manage, modelRows - 2);
        return manage;
    }

    private Class<IRDevAddActivity> openTip() {
        Intent intent = new Intent(app, AddDevice.class);
        intent.putExtra("dev_select_fragment", 6);
        AddDevice add = open(AddDevice.class, intent);
        click(add, R.id.tv_ir_tip_next);
        return IRDevAddActivity.class;
    }

    private static int rowCount(IRDevManageActivity manage) {
        ListView list = visibleList(manage);
        return list == null ? -1 : list.getAdapter().getCount();
    }

    /** Taps a row of the visible brand or model list (the rows take the tap themselves). */
    private void clickRow(IRDevManageActivity manage, int position) {
        ListView list = visibleList(manage);
        View row = list.getAdapter().getView(position, null, list);
        assertTrue(row.findViewById(R.id.item).performClick());
        pass(50);
    }

    /** The list of the fragment on top (the ones below are hidden, not removed). */
    private static ListView visibleList(IRDevManageActivity manage) {
        ListView shown = null;
        for (android.support.v4.app.Fragment fragment : manage.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible() && fragment.getView() != null && fragment.getView().findViewById(R.id.listview) != null) {
                shown = fragment.getView().findViewById(R.id.listview);
            }
        }
        return shown;
    }

}
