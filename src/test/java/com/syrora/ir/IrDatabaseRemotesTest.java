package com.syrora.ir;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.ir.DevIirLearnDoingActivity;
import com.syrora.jiatianxia.activity.ir.DevIirLinkActivity;
import com.syrora.jiatianxia.activity.ir.DevIirSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Remotes for the IR plug from the IR code library (Syrora_Remote.db): matched to the
 * signal of the user's remote, found by name, or learned key by key.
 */
public class IrDatabaseRemotesTest extends IrAppTest {

    private IRRemoteSocketActivity plug;

    /** Device management → the IR plug: its screen with the remotes on it. */
    @Before
    public void openThePlug() {
        connectHost();
        plug = openPlug();
    }

    /**
     * Match: TV → brand Acme → the plug reports the pulses of the user's remote, and the library's
     * model whose code format fits them comes first (before the higher-ranked one); saving it adds
     * the remote and has the host download its codes.
     */
    @Test
    public void aRemoteMatchedToTheUsersRemoteIsSavedWithItsCodes() {
        click(plug, R.id.ir_remote_math);
        DevIirLinkActivity match = next(DevIirLinkActivity.class);
        tapItem(match, R.id.dev_iir_link_type_gv, 1);
        ListView brands = match.findViewById(R.id.listview);
        assertEquals("Acme", ((TextView) row(brands, 1).findViewById(R.id.name)).getText().toString());
        assertTrue(row(brands, 1).findViewById(R.id.item).performClick());
        assertTrue(waitFor(() -> match.findViewById(R.id.dev_iir_lv) != null
                && ((ListView) match.findViewById(R.id.dev_iir_lv)).getAdapter().getCount() == 2));
        ListView found = match.findViewById(R.id.dev_iir_lv);
        assertEquals("Acme TV TV001", nameOfRow(found, 0));
        assertEquals("Acme TV TV002", nameOfRow(found, 1));

        tapItem(found, 0);
        type(match, R.id.dev_iir_learn_add_dev_na, "Acme TV");
        click(match, R.id.btn_top_save);
        assertTrue(waitFor(() -> string(R.string.save_ok).equals(toast())));
    }

    /** Learn: a new remote takes the signal the plug hears as its VOL+ key and is saved. */
    @Test
    public void aLearnedKeyIsSavedWithItsNewRemote() {
        click(plug, R.id.ir_remote_study);
        IRRemoteDeviceActivity2 types = next(IRRemoteDeviceActivity2.class);
        tapItem(types, R.id.dev_iir_link_type_gv, 1);
        assertTrue(waitFor(() -> org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity() != null));
        DevIirLearnDoingActivity learn = next(DevIirLearnDoingActivity.class);

        click(learn, R.id.dev_iir_copy_wait_pl);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        clickDialogButton(string(R.string.dev_iir_learn_to_key_dialog_do));
        tapItem(learn, R.id.dev_iir_learn_key_gv, 10);
        click(learn, R.id.dev_iir_learn_key_ok);
        assertTrue(waitFor(() -> learn.learnKeyAndKeepArray.size() == 1));
        assertEquals(3, learn.learnKeyAndKeepArray.get(0).getKeyId());

        click(learn, R.id.btn_top_save);
        type(learn, R.id.dev_iir_learn_add_dev_na, "Bedroom TV");
        click(learn, R.id.btn_top_save);
        assertTrue(waitFor(learn::isFinishing));
        assertEquals(string(R.string.tip_add_success), toast());
    }

    /** Search by name: a name the library doesn't have shows the "not found" panel, not a list. */
    @Test
    public void aNameTheLibraryLacksFindsNothing() {
        click(plug, R.id.ir_remote_search);
        DevIirSearchActivity search = next(DevIirSearchActivity.class);
        type(search, R.id.dev_iir_et, "Borealis");
        click(search, R.id.dev_iir_tv);
        assertEquals(2, ((ListView) search.findViewById(R.id.dev_iir_lv)).getAdapter().getCount());

        type(search, R.id.dev_iir_et, "Zenith");
        click(search, R.id.dev_iir_tv);
        assertEquals(View.GONE, search.findViewById(R.id.dev_iir_lv).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.dev_lookfor_tv).getVisibility());
    }

    /** A model whose code file the code server lacks: the download fails and the remote is removed again. */
    @Test
    public void aRemoteWhoseCodesCannotBeDownloadedIsRemovedAgain() {
        click(plug, R.id.ir_remote_search);
        DevIirSearchActivity search = next(DevIirSearchActivity.class);
        type(search, R.id.dev_iir_et, "Borealis");
        click(search, R.id.dev_iir_tv);
        tapItem(search, R.id.dev_iir_lv, 1);
        type(search, R.id.dev_iir_learn_add_dev_na, "Borealis TV");
        click(search, R.id.btn_top_save);

        assertTrue(waitFor(() -> string(R.string.dev_iir_failure).equals(toast())));
        // the name is free again: the model that has its codes is saved under it
        tapItem(search, R.id.dev_iir_lv, 0);
        type(search, R.id.dev_iir_learn_add_dev_na, "Borealis TV");
        click(search, R.id.btn_top_save);
        assertTrue(waitFor(() -> string(R.string.save_ok).equals(toast())));
    }

    private String nameOfRow(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.dev_iir_search_tv_na)).getText().toString();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private void clickDialogButton(String text) {
        ArrayList<View> found = new ArrayList<>();
        // a loading dialog may come and go before the one with the button
        waitFor(() -> {
            found.clear();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                found.removeIf(view -> !text.equals(((TextView) view).getText().toString()));
            }
            return found.size() == 1;
        });
        assertEquals(1, found.size());
        assertTrue(found.get(0).performClick());
        pass(50);
    }
}
