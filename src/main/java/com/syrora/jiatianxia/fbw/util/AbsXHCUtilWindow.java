/*
 * Base FrameLayout that fills itself from a subclass-supplied layout resource and then lets the
 * subclass bind its views.
 */
package com.syrora.jiatianxia.fbw.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public abstract class AbsXHCUtilWindow extends FrameLayout {

    public AbsXHCUtilWindow(Context context) {
        super(context);
        // Runs inside the super constructor, so setLayoutId and initViews execute before subclass
        // field initializers, and those fields are still unset here.
        LayoutInflater.from(context).inflate(setLayoutId(), this, true);
        initViews();
    }

    public abstract int setLayoutId();

    public abstract void initViews();

    protected void outAnimStartDismiss() {
    }

    protected void outAnimEndDismiss() {

    }

    protected void show() {
    }
}
