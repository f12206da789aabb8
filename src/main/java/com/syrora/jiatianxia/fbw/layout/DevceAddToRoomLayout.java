/*
 * Concrete AbsXHCUtilWindow that inflates view_device_add_to_room_layout into itself when
 * constructed; initViews is empty, so no child views are looked up or wired.
 */
package com.syrora.jiatianxia.fbw.layout;

import android.content.Context;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.fbw.util.AbsXHCUtilWindow;

public class DevceAddToRoomLayout extends AbsXHCUtilWindow {

    public DevceAddToRoomLayout(Context context) {
        super(context);
    }

    @Override
    public int setLayoutId() {
        return R.layout.view_device_add_to_room_layout;
    }

    @Override
    public void initViews() {

    }

}
