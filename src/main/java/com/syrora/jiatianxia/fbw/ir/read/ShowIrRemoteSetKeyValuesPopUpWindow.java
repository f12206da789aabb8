/*
 * Builds a focusable full-screen popup with a transparent background. Its content is the same
 * remote-read waiting layout that the waiting popup inflates. It binds no views and registers no
 * listeners, so nothing inside it responds to taps.
 */
package com.syrora.jiatianxia.fbw.ir.read;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.syrora.jiatianxia.R;

import java.lang.ref.WeakReference;

public class ShowIrRemoteSetKeyValuesPopUpWindow extends PopupWindow  {
    private View mMenuView;
    /**
     * Read once in initPop, so the context must still be reachable during construction.
     */
    private WeakReference<Context> mContext;

    public ShowIrRemoteSetKeyValuesPopUpWindow(Context context ) {
        mContext =  new WeakReference<>(context);
        initPop();
        initView();
    }

    private void initView() {
    }

    private void initPop() {
        LayoutInflater inflater = (LayoutInflater) mContext.get()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_ir_read_remote_read_wait_layout, null);
        this.setContentView(mMenuView);
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
    }

}
