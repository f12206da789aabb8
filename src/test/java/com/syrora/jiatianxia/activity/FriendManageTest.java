/*
 * Drives the friend screens through a logged-in resident: a second cloud client logged in as an
 * indoor unit sends a request, which the resident agrees to; the friend saved as the cloud host is
 * deleted; and a friend is renamed. Each test reaches MyFriendManageActivity by tapping service
 * cell 0 on the main screen, then reads the rows of the lv_msg_offline swipe list. The tab helper
 * switches between the friend list (tab 0) and the request list (tab 1), and callers look the list
 * up again after each switch.
 */
package com.syrora.jiatianxia.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView;

import org.junit.Test;

import standin.Peer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friends and phone manager (MyFriendManageActivity with MyfriendFragment and MyfriendFragment2). */
public class FriendManageTest extends ResidentTest {

    /** A cloud host of type 0 (an indoor unit): its account names its building and room, which the friend screens spell out. */
    private static final String UNIT = "p01b02u03f04r05s1";
    /**
     * The name the request row is expected to show for UNIT; the trailing space is part of the
     * expected text.
     */
    private static final String UNIT_REQUEST = "02 Bldg 03 Unit 04 Fl 05 Rm ";
    /**
     * Once agreed, the unit is listed under the request text with "1#" appended.
     */
    private static final String UNIT_FRIEND = UNIT_REQUEST + "1#";

    @Test
    public void anIndoorUnitsFriendRequestIsAgreedAndTheUnitIsListed() throws IOException {
        MainActivity main = logIn();
        // try-with-resources logs the unit's client out even when an assertion fails midway.
        try (Peer unit = Peer.logIn(standIn.cloudPort(), UNIT, PASSWORD)) {
            // The unit names itself as username and the resident as friendname; send must return 0
            // for the test to go on.
            assertEquals(0, unit.send("cmd", 1030, "username", UNIT, "friendname", RESIDENT, "description", "",
                    "usertype", 0, "friendtype", 3));
            assertTrue("no friend badge", waitFor(() -> badgeShown(main, 0)));
            // The notice posted under id 5555 must carry friends_flag 1 in its content intent; the
            // default 0 makes a missing extra fail.
            Notification notice = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(5555);
            assertEquals(1, shadowOf(notice.contentIntent).getSavedIntent().getIntExtra("friends_flag", 0));

            tapServiceCell(main, 0);
            MyFriendManageActivity friends = next(MyFriendManageActivity.class);
            // The unread count on the friends screen shows the single pending request.
            assertEquals("1", text(friends, R.id.tv_friend_unadd));
            tab(friends, 1);
            SwipeMenuListView requests = friends.findViewById(R.id.lv_msg_offline);
            // The request list holds exactly one row, the unit's.
            assertEquals(Collections.singletonList(UNIT_REQUEST), rowTexts(requests, R.id.tv_friend_name));
            assertTrue(row(requests, 0).getContentView().findViewById(R.id.tv_add_agree).performClick());
            // The row leaves the request list once the agree click has gone through.
            assertTrue("not agreed", waitFor(() -> rowTexts(requests, R.id.tv_friend_name).isEmpty()));
            // With no request left, the unread count is hidden rather than showing 0.
            assertEquals(View.GONE, friends.findViewById(R.id.tv_friend_unadd).getVisibility());
            // The unit's client must receive command 1104 with response 0 within the limit of 5000
            // passed to next.
            assertEquals(0, unit.next(1104, 5000).getIntValue("response"));

            tab(friends, 0);
            SwipeMenuListView list = friends.findViewById(R.id.lv_msg_offline);
            // The unit follows the existing "Home host" row; equals checks both the order and that
            // there are no other rows.
            assertTrue("not listed", waitFor(() -> rowTexts(list, R.id.tv_friend_name).equals(Arrays.asList("Home host", UNIT_FRIEND))));
        }
    }

    /** Deleting the friend saved as the user's cloud host also forgets that host. */
    @Test
    public void deletingTheSavedCloudHostForgetsIt() {
        // Seeds the hostconnect preferences so that the resident's saved cloud host is "host-0001"
        // before logging in.
        app.getSharedPreferences("hostconnect", Context.MODE_PRIVATE).edit().putString(RESIDENT, "host-0001").commit();
        MainActivity main = logIn();
        tapServiceCell(main, 0);
        MyFriendManageActivity friends = next(MyFriendManageActivity.class);
        SwipeMenuListView list = friends.findViewById(R.id.lv_msg_offline);
        assertTrue(waitFor(() -> rowTexts(list, R.id.tv_friend_name).equals(Collections.singletonList("Home host"))));

        // Opens row 0's swipe menu and takes item 1, whose confirmation popup btn_sure accepts.
        swipeMenu(list, 0, 1);
        clickInPopup(R.id.btn_sure);
        assertTrue("not deleted", waitFor(() -> rowTexts(list, R.id.tv_friend_name).isEmpty()));
        // The delete also removes the resident's key from hostconnect, so the lookup falls back to
        // null.
        assertNull(app.getSharedPreferences("hostconnect", Context.MODE_PRIVATE).getString(RESIDENT, null));
    }

    /** A plain name that starts with "p" is shown as it is, in the list and in the rename dialog. */
    @Test
    public void aFriendRenamedWithAPlainLongNameKeepsIt() {
        MainActivity main = logIn();
        tapServiceCell(main, 0);
        MyFriendManageActivity friends = next(MyFriendManageActivity.class);
        SwipeMenuListView list = friends.findViewById(R.id.lv_msg_offline);
        assertTrue(waitFor(() -> rowTexts(list, R.id.tv_friend_name).equals(Collections.singletonList("Home host"))));

        // Swipe item 0 opens the rename popup, whose edit field takes the new name.
        swipeMenu(list, 0, 0);
        ((TextView) popupWindow().getContentView().findViewById(R.id.etv_dialog_content)).setText("pacific sunburst");
        clickInPopup(R.id.btn_sure);
        assertTrue("not renamed", waitFor(() -> rowTexts(list, R.id.tv_friend_name).equals(Collections.singletonList("pacific sunburst"))));
        swipeMenu(list, 0, 0);
        // Reopening the rename popup shows the saved name, not a reformatted one.
        assertEquals("pacific sunburst", ((TextView) popupWindow().getContentView().findViewById(R.id.etv_dialog_content)).getText().toString());
    }

    /**
     * Clicks child tab of the top bar and then waits pass(100), so the caller's next lookup finds
     * the shown tab's list.
     */
    private void tab(MyFriendManageActivity friends, int tab) {
        assertTrue(((ViewGroup) friends.findViewById(R.id.top_message_bar)).getChildAt(tab).performClick());
        pass(100);
    }
}
