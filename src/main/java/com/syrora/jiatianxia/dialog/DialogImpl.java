/*
 * Implements IDialog with standard AlertDialog and ProgressDialog builders, and adds a custom
 * loading dialog with a spinning image. The loading dialog closes itself after a timeout.
 * loadingDialog, mCallBack, handler and runnable are shared between showProgressDialog(context,
 * msg, timeOut, callBack), the timeout runnable and stopLoadingDialogShow, so at most one such
 * dialog is tracked at a time. Each new one first tears down the previous one and its pending
 * timeout.
 */
package com.syrora.jiatianxia.dialog;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.support.PercentLinearLayout;
import com.syrora.ui.ProgressUtils;

public class DialogImpl implements IDialog {

    @Override
    public Dialog showDialog(Context context, String title, String msg, final DialogCallBack dialogCallBack) {

        // The "sure" button is always added and reports -1; the "cancel" button is added only when
        // a callback exists and reports -2.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton(R.string.sure,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // A null check is still needed because the "sure" button exists
                                // even when no callback was passed.
                                if (dialogCallBack != null) {
                                    dialogCallBack.onClick(-1);
                                }
                            }
                        });
        if (null != dialogCallBack) {
            builder.setPositiveButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (dialogCallBack != null) {
                                dialogCallBack
                                        .onClick(-2);
                            }
                        }
                    });
        }
        return builder.show();
    }

    @Override
    public Dialog showItemDialog(Context context, String title, final CharSequence[] items,
            final DialogCallBack callback) {

        // The callback receives the zero-based index of the tapped item.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != callback)
                            callback.onClick(which);
                    }
                });

        return builder.show();
    }

    @Override
    public Dialog showProgressDialog(Context context, String title, String msg) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(msg);
        progressDialog.show();
        // This is set after show(), so the back key can dismiss the dialog.
        progressDialog.setCancelable(true);
        return progressDialog;
    }

    @Override
    public Dialog showProgressDialog(Context context,String msg){
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        progressDialog.show();
        progressDialog.setCancelable(true);
        return progressDialog;
    }

    @Override
    public Dialog showProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("");
        progressDialog.setCancelable(true);
        progressDialog.show();
        return progressDialog;
    }

    @Override
    public Dialog showAdapterDialoge(Context context, String title, ListAdapter adapter,
                                     AdapterView.OnItemClickListener clickListener) {

        return null;
    }

    @Override
    public Dialog showDialog(Context context, int layout, String title, String msg, DialogCallBack dialogCallBack) {

        // Delegates to the title and message variant with the same callback.
        return showDialog( context,  title,  msg, dialogCallBack) ;
    }

    /**
     * Set while a loading dialog is tracked and cleared when it times out or is stopped.
     */
    private Dialog loadingDialog;
	/**
	 * Called only from the timeout runnable, never from stopLoadingDialogShow.
	 */
	private DialogPopupCallBack mCallBack;

	/***
	 * 显示加载对话框
	 * 
	 * @param context
	 * @param msg
	 * @param timeOut 延时关闭时间，指定时间后关闭对话框，当指定负数，响应默认时间2秒  
	 * @param callBack 回调函数
	 * @return
	 */
	public Dialog showProgressDialog(Context context, String msg, long timeOut, DialogPopupCallBack callBack) {
		// With no context, the method returns null and leaves any current loading dialog running.
		if (context == null)
			return null;
		// Cancels the earlier timeout and dialog first; otherwise the old runnable could dismiss
		// this new dialog early.
		stopLoadingDialogShow();
		mCallBack = callBack;
		View contentView = null;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
		PercentLinearLayout dialog_view = (PercentLinearLayout) view.findViewById(R.id.dialog_view);
		ImageView loding_Imageview = (ImageView) view.findViewById(R.id.iv_dialog);
		TextView loading_title = (TextView) view.findViewById(R.id.tv_dialog_tip);

		// One full turn per second, repeated until the dialog's view leaves the window; -1 is
		// ValueAnimator.INFINITE.
		ObjectAnimator animator = ObjectAnimator.ofFloat(loding_Imageview, "rotation", 0.0f, 359.0f);
		animator.setDuration(1000);// 设置动画运行的时长
		animator.setInterpolator(new LinearInterpolator());// 设置动画加速器
		animator.setRepeatCount(-1);
		animator.start();
		ProgressUtils.cancelOnDetach(loding_Imageview, animator);
		contentView = dialog_view;
		// An empty or null message keeps the layout's default tip text.
		if (!TextUtils.isEmpty(msg)) {
			loading_title.setText(msg);
		}
		loadingDialog = new Dialog(context, R.style.style_loading_dialog);
		// Not cancelable, so only the timeout or stopLoadingDialogShow closes it.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		// The cast requires that context be an Activity. If it is finishing, the spinner is
		// stopped and nothing is shown or scheduled.
		if (((Activity) context).isFinishing()) {
			animator.cancel();
			return null;
		}
		loadingDialog.show();
		// A negative timeout becomes 2000 ms; for example, -1 gives 2000, while 0 dismisses the
		// dialog on the handler's next turn.
		if(timeOut<0){
			timeOut=2000;
		}
		handler.postDelayed(runnable, timeOut);
		return loadingDialog;
	}

	/**
	 * Dismisses the dialog only if it is still showing, then calls back with two nulls; any
	 * exception is swallowed.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog = null;
					if (mCallBack != null) {
						mCallBack.onClick(null, null);
					}
				}
			} catch (Exception e) {
			}
		}
	};

	/***
	 * 取消保时对话框显示
	 */
	public void stopLoadingDialogShow() {
		// 取消延时事件显示
		try {
			// Removing the pending runnable first ensures that a stopped dialog never fires its
			// callback.
			handler.removeCallbacks(runnable);
			if (loadingDialog != null) {
				// 判断时候在显示
				if (loadingDialog.isShowing()) {
					// 关闭对话框
					loadingDialog.dismiss();
				}
				mCallBack = null;
				loadingDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Bound to the Looper of the thread that creates this object, so delayed dismissals run on
	 * that thread.
	 */
	Handler handler = new Handler();

}
