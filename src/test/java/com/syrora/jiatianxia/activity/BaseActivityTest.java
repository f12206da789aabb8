package com.syrora.jiatianxia.activity;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.linkage.LinkageManageActivity;
import com.syrora.jiatianxia.testsupport.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** BaseActivity injects the @ViewInject fields of a screen's layout and wires their click handlers. */
public class BaseActivityTest extends AppTest {

    @Test
    public void injectedViewsAreFilledAndTheirClickHandlersCalled() {
        LinkageManageActivity screen = open(LinkageManageActivity.class);
        // initViews writes the title through the injected field
        assertEquals(string(R.string.str_grouplinkage), text(screen, R.id.tv_title));
        click(screen, R.id.lv_left_tab);
        assertTrue(screen.isFinishing());
    }
}
