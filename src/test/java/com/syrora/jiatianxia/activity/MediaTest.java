package com.syrora.jiatianxia.activity;

import android.widget.AdapterView;
import android.widget.ListView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.entity.BackAudioRes;
import com.syrora.jiatianxia.fragment.MusicBSAddTipActivity;
import com.syrora.jiatianxia.testsupport.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 10, 18, 19 and 20: background music, intercom, cameras, about and updates. */
public class MediaTest extends AppTest {

    /** Job 10: the music boxes the host finds on the LAN are listed; the one picked is added to a room. */
    @Test
    public void aMusicBoxFoundOnTheLanIsAdded() {
        connectHost();
        DeviceTypeActivity types = open(DeviceTypeActivity.class);
        tap(types, R.id.grid_view, 11);
        SelectBackgroundMusicBrandActivity brands = next(SelectBackgroundMusicBrandActivity.class);
        click(brands, R.id.iv_backaudio);
        click(next(MusicBSAddTipActivity.class), R.id.btn_dev_next);
        BackaudioSearchActivity search = next(BackaudioSearchActivity.class);
        ListView boxes = search.findViewById(R.id.list_view);
        assertTrue(waitFor(() -> boxes.getAdapter() != null && boxes.getAdapter().getCount() == 2));
        assertEquals("192.168.1.82", ((BackAudioRes) boxes.getAdapter().getItem(1)).getNetAddress());

        tap(search, R.id.list_view, 1);
        AddDevice add = next(AddDevice.class);
        assertEquals("ec:71:00:00:00:22", text(add, R.id.etv_device_mac));
        assertTrue("rooms loaded", waitFor(() -> "Living room".equals(text(add, R.id.tv_dev_room))));
        type(add, R.id.etv_device_name, "Music");
        click(add, R.id.btn_save);
        assertTrue("the room has a device of that name", waitFor(() -> toasted(string(R.string.tip_operate_failure))));
        type(add, R.id.etv_device_name, "Hall music");
        click(add, R.id.btn_save);
        assertTrue(waitFor(() -> toasted(string(R.string.tip_add_success))));
    }

    private void tap(android.app.Activity screen, int listId, int position) {
        AdapterView<?> list = screen.findViewById(listId);
        list.performItemClick(list.getAdapter() == null ? null : list.getAdapter().getView(position, null, list), position, position);
        pass(50);
    }
}
