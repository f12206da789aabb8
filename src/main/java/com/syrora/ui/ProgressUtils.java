/*
 * Shows one loading dialog at a time: a spinning image plus tip text, with automatic dismissal
 * after a timeout. Each show first dismisses any earlier dialog. It then builds the view, starts
 * an endless rotation that cancelOnDetach stops when the view leaves the window, and queues
 * message 1 on the handler. That message calls dismissProgressDialog.
 */
package com.syrora.ui;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.support.PercentLinearLayout;

public class ProgressUtils {
	
	/**
	 * The dialog currently shown, or null once it is dismissed.
	 */
	private Dialog dialog;
	
	public void showProgressDialog(Context context, Object tip,
			boolean cancelable, int timeout) {
		
		// Closing the old dialog first keeps this field pointing at the only one on screen.
		dismissProgressDialog();
		
		View rootView = LayoutInflater.from(context).inflate(
				R.layout.dialog_progress, null);
		PercentLinearLayout ll = (PercentLinearLayout) rootView
				.findViewById(R.id.dialog_view);
		ImageView iv = (ImageView) rootView.findViewById(R.id.iv_dialog);
		TextView tv = (TextView) rootView.findViewById(R.id.tv_dialog_tip);
		ObjectAnimator rotation = ObjectAnimator.ofFloat(iv, "rotation", 0f,
				359f);
		rotation.setDuration(1000);
		rotation.setInterpolator(new LinearInterpolator());
		// -1 repeats until the dialog's view leaves the window: one full turn every 1000 ms.
		rotation.setRepeatCount(-1);
		rotation.start();
		cancelOnDetach(iv, rotation);
		String str = null;
		// An Integer tip is read as a string resource id and any other object through toString. An
		// empty result hides the text, and a null tip shows the default loading text.
		if (null != tip) {
			if (tip instanceof Integer) {
				str = context.getString((Integer) tip);
			} else {
				str = tip.toString();
			}
			if (StringUtil.isEmpty(str)) {
				tv.setVisibility(View.GONE);
			}else{
				tv.setText(str);
			}
		}else{
			tv.setText(context.getString(R.string.xlistview_header_hint_loading));
		}
		dialog = new Dialog(context, R.style.style_loading_dialog);
		dialog.setCancelable(cancelable);
		dialog.setContentView(ll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		dialog.show();

		// Dropping the pending timeout stops an earlier show from closing this dialog. For
		// example, showing with 3000 ms and showing again after 2000 ms with 5000 ms closes it at
		// 7000 ms. A timeout of -1 keeps it open until it is dismissed.
		handler.removeMessages(1);
		if (timeout != -1) {
			handler.sendEmptyMessageDelayed(1, timeout);
		}
	}

	public void dismissProgressDialog() {
		
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
	/**
	 * The no-argument Handler uses the Looper of the thread that creates this object, and what ==
	 * 1 is the timeout signal.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				dismissProgressDialog();
			}
		}
	};

	/**
	 * Stops the endless spinner of a progress dialog once the dialog is closed and its view leaves
	 * the window.
	 */
	public static void cancelOnDetach(View view, final ObjectAnimator animator) {
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				animator.cancel();
			}
		});
	}
}
