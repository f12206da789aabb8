/*
 * Shows one shared loading dialog with an animated image and a tip text, and closes it on its own
 * after a timeout. getLoadingDialog with arguments creates the instance, or reuses it when the
 * context is the same. showLoading and stopLoading then act on that static instance rather than on
 * the object they are called on. showLoading dismisses any current display, shows the dialog and
 * restarts the timeout; when the timeout's Runnable fires, it calls stopLoading.
 */
package com.syrora.jiatianxia.tool;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.utils.StringUtil;

public class LoadingDialogTool extends Dialog {
    private Context context;
    private String content;
    private long time;
    private Handler handler = new Handler();
    private TextView tvTip;
    private ImageView ivloading;
    /**
     * Set by the four-argument getLoadingDialog, and replaced when it is called with another context.
     */
    private static volatile LoadingDialogTool load;
    private DialogPopupCallBack callback;

    private LoadingDialogTool(Context context, String content, long time, DialogPopupCallBack back) {
        super(context, R.style.DialogAlert);
        this.context = context;
        this.content = content;
        this.time = time;
        callback = back;
    }

    /**
     * Posted by showLoading with a delay of time milliseconds; when it runs, it dismisses the
     * shared dialog if that dialog is still showing.
     */
    private Runnable run = new Runnable() {

        @Override
        public void run() {
            load.isShowing();
            stopLoading();
        }
    };

    public void showLoading() {
        if (load == null) {
            return;
        }
        // Dismissing first lets a repeat call restart cleanly while the dialog is already on
        // screen.
        stopLoading();
        load.show();
        Log.i("happy", "----------------diolog show -------------");
        // Removing the pending timeout before posting a new one means only the latest call counts:
        // with time 3000, calls at 0 ms and 2000 ms close the dialog at 5000 ms.
        handler.removeCallbacks(run);
        handler.postDelayed(run, time);
    }

    public void stopLoading() {
        if (load == null) {
            return;
        }
        if (load.isShowing()) {
            load.dismiss();
        }
    }

    /**
     * Later calls with the same context return the existing dialog and ignore their content, time
     * and back arguments; a call with another context creates a new dialog.
     */
    public static synchronized LoadingDialogTool getLoadingDialog(Context context, String content, long time,
            DialogPopupCallBack back) {
        if (load == null || load.context != context) {
            if (load != null) {
                // The old timeout would call stopLoading through the static field, which by then
                // points at the new dialog, so it is cancelled first.
                load.handler.removeCallbacks(load.run);
            }
            load = new LoadingDialogTool(context, content, time, back);
        }
        return load;
    }

    /**
     * Returns null until the four-argument version has run.
     */
    public static LoadingDialogTool getLoadingDialog() {
        return load;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress_1);
        // Overlay window types need the overlay permission; without it the dialog keeps the
        // default application window type.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        initView();
        initEvent();

    }

    private void initView() {
        ivloading = (ImageView) findViewById(R.id.iv_dialog);
        AnimationDrawable animationDrawable1 = (AnimationDrawable) ivloading.getBackground();
        animationDrawable1.start();
        tvTip = (TextView) findViewById(R.id.tv_dialog_tip);
        // Empty content falls back to the data_loading string resource.
        if (StringUtil.isEmpty(content)) {
            tvTip.setText(XHCApplication.getStringResources(R.string.data_loading));
        } else {
            tvTip.setText(content);
        }

    }

    private void initEvent() {
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);

    }

}
