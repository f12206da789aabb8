/*
 * Shows a full-screen loading overlay through a single shared instance. The overlay is added
 * straight to the WindowManager with the application context rather than inside an Activity. Each
 * show replaces any overlay still attached and restarts a 3000 ms timer. When the timer fires, the
 * overlay is removed and the callback is told "time_out".
 */
package com.syrora.jiatianxia.dialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.XHCApplication;

public class DialogLoading {
	/**
	 * 此类为全局加载对话框类
	 */
	private Animation loadinganimation;
	private WindowManager wm;
	private View contentView;
	private DialogLoadCallBack mCallBack;
	private static DialogLoading dialogLoading;

	/**
	 * 获取单例
	 * 
	 * @return
	 */
	public static DialogLoading getInstance() {
		// Created on the first call and reused afterwards.
		if (dialogLoading == null) {
			dialogLoading = new DialogLoading();
		}
		return dialogLoading;
	}

	/**
	 * 显示
	 * 
	 * @param mCb
	 */
	public void showUpdateSuccessDialog(DialogLoadCallBack mCb) {
		mCallBack = mCb;
		wm = (WindowManager) XHCApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_FULLSCREEN;
		params.gravity = Gravity.CENTER;
		params.type = WindowManager.LayoutParams.TYPE_TOAST;
		// Removes the previous overlay so that repeated calls never stack two views in the window
		// manager.
		if (contentView != null) {
			wm.removeView(contentView);
			contentView = null;
		}
		View view = LayoutInflater.from(XHCApplication.getContext()).inflate(R.layout.dialog_progress,
				null);
		contentView = view;
		ImageView loding_Imageview = (ImageView) view.findViewById(R.id.iv_dialog);
		TextView loading_title = (TextView) view.findViewById(R.id.tv_dialog_tip);

		loadinganimation = AnimationUtils.loadAnimation(XHCApplication.getContext(), R.anim.load_animation);

		loding_Imageview.startAnimation(loadinganimation);
		wm.addView(contentView, params);
		// Clears any earlier timer, so every call gets a full 3000 ms from now.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 3000);
	}

	/**
	 * 定时关闭
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// The callback receives the method string "time_out" and a null object.
			if (wm != null) {
				wm.removeView(contentView);
				contentView = null;

				if (mCallBack != null) {
					mCallBack.onClick("time_out", null);
				}
			}
		}
	};
	/**
	 * Overrides nothing beyond the default; it is used only for postDelayed, on the Looper of the
	 * thread that creates the singleton.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};
}
