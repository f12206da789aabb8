/*
 * Manages the resident's communities, starting from service cell 1, where "Lake View" is already
 * listed. pickCommunity takes the first entry of each area wheel, opens the search screen and
 * picks a row there. Robolectric does not deliver activity results by itself, so the helper hands
 * the search screen's result back to the manage screen by hand. The first test joins "Garden
 * Court" and finds both communities after a refresh. The second test walks the checks in order: no
 * community, then no description, then the cloud's refusal of "Lake View".
 */
package com.syrora.jiatianxia.activity;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Community (residential) management, ResidentialManageAcitivity and ResidentialSelectActivity. */
public class ResidentialManageTest extends ResidentTest {

    @Test
    public void aCommunityOfTheAreaIsPickedAndJoined() {
        ResidentialManageAcitivity manage = openCommunities();
        pickCommunity(manage, 0, "Garden Court");
        type(manage, R.id.etv_residential_disname, "Building 1, room 101");
        click(manage, R.id.iv_top_add);
        assertTrue(waitFor(() -> toastShown(R.string.str_toast2)));

        // Calls the pull-to-refresh handler directly, so the list is asked for again and shows the
        // community just joined.
        manage.onRefresh();
        SwipeMenuListView list = manage.findViewById(R.id.lv_residential);
        assertTrue("not joined", waitFor(() -> rowTexts(list, R.id.tv_disname).equals(Arrays.asList("Lake View", "Garden Court"))));
    }

    /** Nothing is sent without a community and a description; the cloud refuses a community joined before. */
    @Test
    public void emptyFieldsAndACommunityJoinedBeforeAreRefused() {
        ResidentialManageAcitivity manage = openCommunities();
        click(manage, R.id.iv_top_add);
        assertTrue(toastShown(R.string.tip_village_empty));

        // Row 1 of the search is "Lake View", the community the resident already belongs to.
        pickCommunity(manage, 1, "Lake View");
        click(manage, R.id.iv_top_add);
        assertTrue(toastShown(R.string.tip_same_empty));

        type(manage, R.id.etv_residential_disname, "Building 3, room 502");
        click(manage, R.id.iv_top_add);
        assertTrue(waitFor(() -> toastShown(R.string.str_toast3)));
    }

    /** The service tab's community cell, with the resident's community listed. */
    private ResidentialManageAcitivity openCommunities() {
        MainActivity main = logIn();
        tapServiceCell(main, 1);
        ResidentialManageAcitivity manage = next(ResidentialManageAcitivity.class);
        SwipeMenuListView list = manage.findViewById(R.id.lv_residential);
        assertTrue(waitFor(() -> rowTexts(list, R.id.tv_disname).equals(Collections.singletonList("Lake View"))));
        return manage;
    }

    /** Picks the first area of each wheel, then community row i of that area's search. */
    private void pickCommunity(ResidentialManageAcitivity manage, int i, String name) {
        click(manage, R.id.tv_select_area);
        // Confirms the area wheels as they open, that is, on their first province, city and
        // district.
        clickInPopup(R.id.btn_time_set);
        // The picker joins the three area names with "、".
        assertEquals("Guangdong、Guangzhou、Tianhe", text(manage, R.id.tv_select_area));

        click(manage, R.id.tv_residential_manage_name);
        ResidentialSelectActivity select = next(ResidentialSelectActivity.class);
        SwipeMenuListView found = select.findViewById(R.id.dialog_lv_residential);
        assertTrue("no search", waitFor(() -> rowTexts(found, R.id.tv_disname).equals(Arrays.asList("Garden Court", "Lake View"))));
        // The list position is i + 1 because of the header row, and the id is i.
        found.performItemClick(row(found, i), i + 1, i);
        // Picking a row finishes the search screen at once.
        assertTrue(select.isFinishing());
        // Passes the search screen's result code and intent to the manage screen, as
        // onActivityResult would.
        shadowOf(manage).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals(name, text(manage, R.id.tv_residential_manage_name));
    }
}
