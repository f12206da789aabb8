/*
 * Static toast helpers that share one Toast field, so a new message replaces whatever is showing.
 * The show, showShort and showLong methods first call hideToast, then inflate R.layout.toast_view
 * with the application context, build a new bottom-aligned Toast and post hideRunnable to cancel
 * it after a fixed or given delay. showShortToast and showLongToast instead use a standard text
 * Toast, tracked in textToast, which they update in place. ctx is checked only for null; views are
 * built with the application context.
 */
package com.syrora.jiatianxia.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.XHCApplication;

public class ToastUtil {
	private static Toast toast;
	private static Toast textToast;
	/**
	 * Created when the class loads, so it posts to the looper of whichever thread first touches
	 * ToastUtil.
	 */
	private static Handler mHandler = new Handler();
	private static Runnable hideRunnable = new Runnable() {
		public void run() {
			// Clears the field after cancelling so the next show call builds a fresh Toast.
			if (toast != null) {
				toast.cancel();
				toast = null;
			}
		}
	};

	public static void showShort(Context ctx, CharSequence text) {
		if (ctx == null)
			return;
		// This cancels the previous toast and its pending hide first, so toast is null here and
		// the branch below always builds a new Toast with the new view.
		hideToast();
		LayoutInflater inflater = (LayoutInflater)XHCApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.toast_view, null);
		TextView toastContent = (TextView) view.findViewById(R.id.tv_toast_content);
		toastContent.setText(text);
		if (toast == null) {
			toast = new Toast(XHCApplication.getContext());
			toast.setDuration(Toast.LENGTH_SHORT);
			// Bottom gravity, lifted 150 pixels from the bottom edge.
			toast.setGravity(Gravity.BOTTOM, 0, 150);
			toast.setView(view);
		}
		// The 1500 ms cancel is posted before show and ends the toast even if the system's short
		// duration would run longer.
		mHandler.postDelayed(hideRunnable, 1500);
		toast.show();
	}
	
	public static void showShort(Context ctx, int pResId) {
		if (ctx == null)
			return;
		hideToast();
		LayoutInflater inflater = (LayoutInflater)XHCApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.toast_view, null);
		TextView toastContent = (TextView) view.findViewById(R.id.tv_toast_content);
		toastContent.setText(pResId);
		if (toast == null) {
			toast = new Toast(XHCApplication.getContext());
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM, 0, 150);
			toast.setView(view);
		}
		mHandler.postDelayed(hideRunnable, 1500);
		toast.show();
	}
	
	public static void showLong(Context ctx, CharSequence text) {
		if (ctx == null)
			return;
		hideToast();
		LayoutInflater inflater = (LayoutInflater)XHCApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.toast_view, null);
		TextView toastContent = (TextView) view.findViewById(R.id.tv_toast_content);
		toastContent.setText(text);
		if (toast == null) {
			toast = new Toast(XHCApplication.getContext());
			// Duration is LENGTH_LONG here; the 3000 ms delay schedules the cancel.
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM, 0, 150);
			toast.setView(view);
		}
		// Same steps as showShort, with a 3000 ms cancel.
		mHandler.postDelayed(hideRunnable, 3000);
		toast.show();
	}
	
	public static void showLong(Context ctx, int pResId) {
		if (ctx == null)
			return;
		hideToast();
		LayoutInflater inflater = (LayoutInflater)XHCApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.toast_view, null);
		TextView toastContent = (TextView) view.findViewById(R.id.tv_toast_content);
		toastContent.setText(pResId);
		if (toast == null) {
			toast = new Toast(XHCApplication.getContext());
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM, 0, 150);
			toast.setView(view);
		}
		mHandler.postDelayed(hideRunnable, 3000);
		toast.show();
	}
	
	public static void show(Context ctx, CharSequence text, int time) {
		if (ctx == null)
			return;
		hideToast();
		LayoutInflater inflater = (LayoutInflater)XHCApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.toast_view, null);
		TextView toastContent = (TextView) view.findViewById(R.id.tv_toast_content);
		toastContent.setText(text);
		if (toast == null) {
			toast = new Toast(XHCApplication.getContext());
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM, 0, 150);
			toast.setView(view);
		}
		// time is the delay in milliseconds before hideRunnable cancels the toast; the Toast
		// duration itself stays LENGTH_SHORT.
		mHandler.postDelayed(hideRunnable, time);
		toast.show();
	}
	
	public static void show(Context ctx, int pResId, int time) {
		if (ctx == null)
			return;
		hideToast();
		LayoutInflater inflater = (LayoutInflater)XHCApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.toast_view, null);
		TextView toastContent = (TextView) view.findViewById(R.id.tv_toast_content);
		toastContent.setText(pResId);
		if (toast == null) {
			toast = new Toast(XHCApplication.getContext());
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM, 0, 150);
			toast.setView(view);
		}
		mHandler.postDelayed(hideRunnable, time);
		toast.show();
	}
	
	public static void show(Context ctx, CharSequence text) {
		if (ctx == null)
			return;
		hideToast();
		LayoutInflater inflater = (LayoutInflater)XHCApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.toast_view, null);
		TextView toastContent = (TextView) view.findViewById(R.id.tv_toast_content);
		toastContent.setText(text);
		if (toast == null) {
			toast = new Toast(XHCApplication.getContext());
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM, 0, 150);
			toast.setView(view);
		}
		// Without a time argument the cancel comes after 2000 ms.
		mHandler.postDelayed(hideRunnable, 2000);
		toast.show();
	}

	public static void show(Context ctx, int pResId) {
		if (ctx == null)
			return;
		hideToast();
		LayoutInflater inflater = (LayoutInflater)XHCApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.toast_view, null);
		TextView toastContent = (TextView) view.findViewById(R.id.tv_toast_content);
		toastContent.setText(pResId);
		if (toast == null) {
			toast = new Toast(XHCApplication.getContext());
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM, 0, 150);
			toast.setView(view);
		}
		mHandler.postDelayed(hideRunnable, 2000);
		toast.show();
	}

	/**
	 * Removing the pending hideRunnable before cancelling keeps an old delayed cancel from hitting
	 * a later toast.
	 */
	public static void hideToast() {
		if (toast != null) {
			mHandler.removeCallbacks(hideRunnable);
			toast.cancel();
			toast = null;
		}
	}
	
	/**
	 * Unlike the show methods, these two do not schedule hideRunnable; they cancel the current
	 * toast only if a show method built it. They otherwise reuse the shared toast and rely on the Toast duration.
	 */
	public static  void showLongToast(Context context,int resID){
		// A toast built by a show method is cancelled and cleared; a previous text toast is kept
		// and given the new text below.
		if(toast!=null && toast!=textToast){
			hideToast();
		}
		if(toast==null){
			toast = Toast.makeText(context, context.getResources().getString(resID),
					Toast.LENGTH_LONG);	
		} else {
			// setText works here because a toast reaching this branch was first made by
			// Toast.makeText, which supplies the standard text view.
			toast.setText(context.getResources().getString(resID));
			toast.setDuration(Toast.LENGTH_LONG);
		}
		// Marks the shared toast as a text toast, so the next showShortToast or showLongToast call
		// reuses it instead of replacing it.
		textToast = toast;
		toast.show();
	}
	
	public static  void showShortToast(Context context,int resID){
		// Same reuse rule as showLongToast, with LENGTH_SHORT.
		if(toast!=null && toast!=textToast){
			hideToast();
		}
		if(toast==null){
			toast = Toast.makeText(context, context.getResources().getString(resID),
					Toast.LENGTH_SHORT);	
		} else {
			toast.setText(context.getResources().getString(resID));
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		textToast = toast;
		toast.show();
	}
}
