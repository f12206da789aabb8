package com.syrora.jiatianxia.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.syrora.jiatianxia.testsupport.AppTest;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** What the host screens' tests share: the cloud log-in from the start, gesture pads, popups and list rows. */
abstract class HostsAppTest extends AppTest {

    /** The cloud log-in with the seeded account: the main screen. */
    protected MainActivity logIn() {
        return logIn(ACCOUNT);
    }


    /** Draws a gesture (digits 1-9, row by row) on the gesture pad of the popup shown last. */
    protected void drawGesture(String gesture) {
        drawGesture(popupWindow(), gesture);
    }


    /** Taps the row of a list that shows text, as the user would (scrolling to it first). */
    protected void tapRow(AdapterView<?> list, String text) {
        int index = rowShowing(list, text);
        for (int position = 0; index < 0 && position < list.getCount(); position++) {
            if (shows(list.getAdapter().getView(position, null, list), text)) {
                list.setSelection(position);
                pass(50);
                index = rowShowing(list, text);
            }
        }
        if (index < 0) {
            fail("no row shows " + text);
        }
        int position = list.getFirstVisiblePosition() + index;
        list.performItemClick(list.getChildAt(index), position, list.getItemIdAtPosition(position));
        pass(50);
    }

    /** Whether a list shows a row with text on screen. */
    protected boolean listShows(AdapterView<?> list, String text) {
        return rowShowing(list, text) >= 0;
    }

    private static int rowShowing(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).isShown() && shows(list.getChildAt(i), text)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    /** Clicks the view under root that shows text (a dialog's button). */
    protected void clickText(View root, String text) {
        View view = find(root, text);
        assertNotNull("nothing shows " + text, view);
        assertTrue(view.performClick());
        pass(50);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected void typeIn(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected void clickIn(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull("no view " + root.getResources().getResourceEntryName(id), view);
        assertTrue(view.performClick());
        pass(50);
    }
}
