package com.syrora.ir;

import com.alibaba.fastjson.JSONObject;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.device.BoxControlActivity;
import com.syrora.jiatianxia.activity.device.TvControlActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The remotes on an IR plug send their keys' codes; the TV box takes its keys. */
public class IrRemoteControlTest extends IrAppTest {

    /** The IR plug's screen (as device management opens it) lists its remotes; a TV key sends the TV's code. */
    @Test
    public void aTvKeySendsTheCodeOfItsRemoteThroughThePlug() {
        connectHost();
        IRRemoteSocketActivity plug = openPlug();
        assertTrue(waitFor(() -> "26".equals(text(plug, R.id.temp_txt))));

        tapItem(plug, R.id.remote_list, 0);
        TvControlActivity tv = next(TvControlActivity.class);
        click(tv, R.id.btn_tv_vol_add);

        assertTrue(waitFor(() -> sent().size() == 1));
        JSONObject signal = sent().getJSONObject(0);
        assertEquals("IR plug", signal.getString("from"));
        assertEquals("20DF40BF", signal.getString("code"));
    }

    /** A learned remote sends only the keys it has learned; the others ask to learn them first. */
    @Test
    public void aKeyTheRemoteHasNotLearnedIsNotSent() {
        connectHost();
        TvControlActivity tv = open(TvControlActivity.class, "devEntity", device(102));
        pass(500);

        click(tv, R.id.btn_tv_vol_add);
        assertEquals(string(R.string.copy_learn_key), toast());
        click(tv, R.id.iv_top_add);
        assertTrue(waitFor(() -> sent().size() == 1));
        assertEquals("40BF12ED", sent().getJSONObject(0).getString("code"));
    }

    /** The TV box remote (Me tab) sends its keys to the host, which drives the box. */
    @Test
    public void theTvBoxRemoteSendsItsKeys() {
        connectHost();
        BoxControlActivity box = open(BoxControlActivity.class);
        click(box, R.id.btn_tv_vol_add);
        assertTrue(waitFor(() -> sent().size() == 1));
        assertEquals("volume+", sent().getJSONObject(0).getString("key"));
    }
}
