/*
 * Drives the community-message screen of the service tab as the resident defined in ResidentTest,
 * from login through the badge on service cell 2 to MessageManageActivity. The first test follows
 * one waiting message through three stages: unread, with a count in the tab title and a read dot
 * on its row; opened, which clears both and shows its body in a pop-up; and deleted through the
 * row's swipe menu, after which the badge goes once the screen is torn down. The second test
 * pushes a new community message and a friend request while the screen is open and checks that
 * each one lands.
 */
package com.syrora.jiatianxia.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView;

import org.junit.Test;

import standin.Peer;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Offline community messages (MessageManageActivity hosting OffLineMsgFragment1-3). */
public class MessageManageTest extends ResidentTest {

    @Test
    public void aWaitingCommunityMessageIsShownReadAndDeleted() throws IOException {
        MainActivity main = logIn();
        // The badge appears on its own after login, because a message is already waiting for the
        // resident when the session starts.
        assertTrue("no message badge", waitFor(() -> badgeShown(main, 2)));
        tapServiceCell(main, 2);
        // Robolectric records a started activity instead of running it, so the intent is taken
        // here and the screen is built from it with the same extras.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageManageActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<MessageManageActivity> controller = Robolectric.buildActivity(MessageManageActivity.class, started).setup();
        MessageManageActivity messages = controller.get();
        // Gives the screen's message query time to answer before the tab title and the rows are
        // read.
        pass(100);
        // "(1)" is the unread count; once the row is opened the title drops back to plain
        // "Community".
        assertEquals("Community (1)", text(messages, R.id.tv_msg_tab1));
        SwipeMenuListView list = messages.findViewById(R.id.lv_msg_offline);
        assertEquals(Collections.singletonList("Water supply notice"), rowTexts(list, R.id.tv_msg_title));
        assertEquals(View.VISIBLE, row(list, 0).getContentView().findViewById(R.id.iv_msg_read_state).getVisibility());

        // Position 1 rather than 0 because the list's header row comes first, while row() counts
        // without it.
        list.performItemClick(row(list, 0), 1, 0);
        pass(100);
        assertEquals("Community", text(messages, R.id.tv_msg_tab1));
        assertEquals(View.GONE, row(list, 0).getContentView().findViewById(R.id.iv_msg_read_state).getVisibility());
        TextView shown = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_residential_info);
        assertEquals("Water will be off on Friday from 9:00 to 12:00.", shown.getText().toString());
        // A second session logged in as the same resident; the test needs next(1100, 1000) on it
        // to give null, and try-with-resources closes the session afterwards.
        try (Peer sameUser = Peer.logIn(standIn.cloudPort(), RESIDENT, PASSWORD)) {
            assertNull("the cloud did not hear the read receipt", sameUser.next(1100, 1000));
        }

        // Menu button 0 of the first row opens a confirmation, and the row goes only once btn_sure
        // in that pop-up is tapped.
        swipeMenu(list, 0, 0);
        clickInPopup(R.id.btn_sure);
        assertTrue(rowTexts(list, R.id.tv_msg_title).isEmpty());

        // The badge is checked only after the screen has been paused, stopped and destroyed in
        // lifecycle order.
        controller.pause().stop().destroy();
        assertTrue("badge still shown", waitFor(() -> !badgeShown(main, 2)));
    }

    /**
     * The messages screen asks for its community list with a listener of its own: pushes that come
     * meanwhile are still kept, a community's new message shown at once.
     */
    @Test
    public void aFriendRequestAndAMessagePushedWhileTheMessagesAreOpenAreKept() throws IOException {
        MainActivity main = logIn();
        tapServiceCell(main, 2);
        MessageManageActivity messages = next(MessageManageActivity.class);
        // Pushed after the screen has asked for its list, so the tab count going from 1 to 2 shows
        // that the push is not lost.
        standIn.message("community-0002", RESIDENT, 1, "Lift service", "The lift stops on Monday.");
        assertTrue(waitFor(() -> "Community (2)".equals(text(messages, R.id.tv_msg_tab1))));
        try (Peer unit = Peer.logIn(standIn.cloudPort(), "p09e08r98w68v17v3", PASSWORD)) {
            // Sent from a second account while the messages screen is open; send must return 0,
            // and the badge on cell 0 (friends) must then appear.
            assertEquals(0, unit.send("cmd", 1030, "username", "p09e08r98w68v17v3", "friendname", RESIDENT, "usertype", 0));
            assertTrue("request not kept", waitFor(() -> badgeShown(main, 0)));
        }
    }
}
