/*
 * Shows one dialog at a time in the DialogAlert style: showDialog closes any earlier dialog, sets
 * the layout, lets the subclass's initDialog fill it, then shows it.
 */
package com.syrora.jiatianxia.tool;

import android.app.Dialog;
import android.content.Context;

import com.syrora.jiatianxia.R;

/**
 * Describe:dialog的统一管理类
 */
public abstract class DialogTool {

    private Dialog dialog;

    public void showDialog(Context mContext, int layoutID) {
        stopDialog();
        dialog = new Dialog(mContext, R.style.DialogAlert);
        dialog.setContentView(layoutID);
        // initDialog runs after setContentView, so the layout's views already exist.
        initDialog(mContext, dialog);
        dialog.show();
    }


    public void stopDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    public abstract void initDialog(Context mContext, Dialog dialog);

}
