package com.syrora.jiatianxia.fbw.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

/**
 * Shows an AbsXHCUtilWindow over the current screen: the window is placed with the given gravity
 * on a full-screen mask laid over the activity's content. A tap on the mask outside the window
 * dismisses it. On show the window's show() hook runs; on dismiss its outAnimStartDismiss() and
 * outAnimEndDismiss() hooks run around its removal, and then the OnDismissListener is called.
 */
public class XHCUtilPopUpWindow {

	private static final int FADE_DURATION = 200;

	/** Colour of the mask behind the window. */
	public enum XHCUtilPopUpWindowMaskType {
		/** Translucent black. */
		Black
	}

	private final AbsXHCUtilWindow contentView;
	private final int gravity;
	private FrameLayout maskView;
	private ViewGroup rootView;
	private boolean showing = false;
	private OnDismissListener onDismissListener;

	public XHCUtilPopUpWindow(AbsXHCUtilWindow contentView, int gravity) {
		this.contentView = contentView;
		this.gravity = gravity;
		// Taps inside the window must not reach the mask below it.
		contentView.setClickable(true);
	}

	public void setOnDismissListener(OnDismissListener listener) {
		this.onDismissListener = listener;
	}

	public boolean isShowing() {
		return showing;
	}

	public void show(XHCUtilPopUpWindowMaskType maskType) {
		if (showing) {
			return;
		}
		Activity activity = findActivity(contentView.getContext());
		if (activity == null) {
			return;
		}
		rootView = (ViewGroup) activity.findViewById(android.R.id.content);
		if (rootView == null) {
			return;
		}
		maskView = new FrameLayout(activity);
		maskView.setBackgroundColor(getMaskColor(maskType));
		maskView.setClickable(true);
		maskView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		if (contentView.getParent() instanceof ViewGroup) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		maskView.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
		rootView.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		showing = true;

		AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(FADE_DURATION);
		maskView.startAnimation(fadeIn);
		contentView.show();
	}

	public void dismiss() {
		if (!showing) {
			return;
		}
		showing = false;
		contentView.outAnimStartDismiss();
		maskView.clearAnimation();
		maskView.removeView(contentView);
		if (rootView != null) {
			rootView.removeView(maskView);
		}
		maskView = null;
		rootView = null;
		contentView.outAnimEndDismiss();
		if (onDismissListener != null) {
			onDismissListener.onDismiss(this);
		}
	}

	private static int getMaskColor(XHCUtilPopUpWindowMaskType maskType) {
		switch (maskType) {
			case Black:
			default:
				return 0x99000000;
		}
	}

	private static Activity findActivity(Context context) {
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}
}
