/*
 * Builds and shows several popup dialogs over an Activity: a confirm prompt, text-input prompts,
 * bottom action menus, a password change form, a password entry box, an info notice and a Wi-Fi
 * password prompt. Each show method inflates a layout, wires its buttons, creates a PopupWindow
 * and registers this object as its dismiss listener. All show methods write the same three fields,
 * so one instance tracks only the most recently shown popup. Confirm-type clicks go to
 * DialogPopupCallBack.onClick with the popup and a result value, and the callback decides whether
 * to dismiss. Cancel clicks mostly dismiss directly, which runs onDismiss and clears the popup
 * reference.
 */
package com.syrora.jiatianxia.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;

import java.util.HashMap;

/**
 * Acts as its own dismiss listener, so the shared popup reference is cleared whenever a popup it
 * showed closes.
 */
public class MyPopupwindow implements OnDismissListener {

	/**
	 * Holds the popup from the latest show call; it is null before the first show and after a
	 * dismiss, so every handler guarded by a null check does nothing once the window is gone.
	 */
	public PopupWindow mPopupWindow = null;
	private Activity context;
	/**
	 * Replaced by each show call; the click handlers read this field at click time rather than the
	 * method parameter, so they use whatever callback was set most recently.
	 */
	private DialogPopupCallBack dialogCallBack;

	/**
	 * 自定义提示dialog
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param dialogCallBack
	 *            dialog点击事件回调接口
	 */
	public void showDefineDialog(Activity context, String title,
			String content, View anchorView, final DialogPopupCallBack dialogCallBack) {
		// Callback and context are stored first because the handlers below and the toast calls
		// read them through the fields.
		this.dialogCallBack = dialogCallBack;
		this.context = context;
		View rgisterView = LayoutInflater.from(context).inflate(
				R.layout.dialog_custom_delete, null);
		TextView tvTitle = (TextView) rgisterView
				.findViewById(R.id.tv_dialog_title);
		TextView tvContent = (TextView) rgisterView
				.findViewById(R.id.tv_dialog_content);
		Button btnSure = (Button) rgisterView.findViewById(R.id.btn_sure);
		Button btnCancel = (Button) rgisterView.findViewById(R.id.btn_cancel);
		tvTitle.setText(title);
		tvContent.setText(content);
		btnSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyPopupwindow.this.dialogCallBack != null && mPopupWindow != null) {
					// Passes null as the result; the callback receives the popup and must dismiss
					// it itself, because this button does not.
					MyPopupwindow.this.dialogCallBack.onClick(mPopupWindow, null);
				}
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The isShowing check skips windows that are already closed; dismiss triggers
				// onDismiss, which nulls the field.
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		});

		// Width is 90 percent of the display, truncated to an int: a 1080 pixel display gives 972.
		// Height follows the content, and the true argument makes the popup focusable so its views
		// can take input.
		int width = context.getWindowManager().getDefaultDisplay().getWidth();
		mPopupWindow = new PopupWindow(rgisterView, (int) (width * 0.9),
				LayoutParams.WRAP_CONTENT, true);
		// The anchor view only supplies the window to attach to; the popup is centered on screen
		// with no offset.
		mPopupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
		// Registered right after showing, so onDismiss resets mPopupWindow whenever this popup
		// closes.
		mPopupWindow.setOnDismissListener(this);

	}

	/**
	 * 自定义带标题，输入内容的dialog
	 * 
	 * @param context
	 * @param title
	 * @param dialogCallBack
	 */
	public void showAddLinkDialog(Activity context, String title,
			View anchorView, final DialogPopupCallBack dialogCallBack) {
		this.dialogCallBack = dialogCallBack;
		this.context = context;
		View rgisterView = LayoutInflater.from(context).inflate(
				R.layout.dialog_custom_addlinkage, null);
		TextView tvTitle = (TextView) rgisterView
				.findViewById(R.id.tv_dialog_title);
		final EditText etvContent = (EditText) rgisterView
				.findViewById(R.id.etv_dialog_content);
		Button btnSure = (Button) rgisterView.findViewById(R.id.btn_sure);
		Button btnCancel = (Button) rgisterView.findViewById(R.id.btn_cancel);
		tvTitle.setText(title);
		btnSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyPopupwindow.this.dialogCallBack != null && mPopupWindow != null) {
					// Input is trimmed before checking, so blank text counts as empty, and text
					// equal to null in any letter case, such as " Null ", is refused with a toast
					// while the popup stays open.
					String content = etvContent.getText().toString().trim();
					if (TextUtils.isEmpty(content)
							|| "null".equalsIgnoreCase(content)) {
						ToastUtil.show(MyPopupwindow.this.context, R.string.tip_input_name);
						return;
					}
					// Only validated, trimmed text reaches the callback, which must close the
					// popup itself.
					MyPopupwindow.this.dialogCallBack.onClick(mPopupWindow, content);
				}
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		});

		int width = context.getWindowManager().getDefaultDisplay().getWidth();
		context.getWindowManager().getDefaultDisplay().getHeight();
		mPopupWindow = new PopupWindow(rgisterView, (int) (width * 0.9),
				LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
		mPopupWindow.setOnDismissListener(this);
	}

	/**
	 * Shows the same input layout as showAddLinkDialog, prefilled with the current name, and
	 * accepts between 1 and 20 characters after trimming.
	 */
	public void showModifyNameDialog(Activity context, String title,
			String name, View anchorView,
			final DialogPopupCallBack dialogCallBack) {
		this.dialogCallBack = dialogCallBack;
		this.context = context;
		View rgisterView = LayoutInflater.from(context).inflate(
				R.layout.dialog_custom_addlinkage, null);
		TextView tvTitle = (TextView) rgisterView
				.findViewById(R.id.tv_dialog_title);
		final EditText etvContent = (EditText) rgisterView
				.findViewById(R.id.etv_dialog_content);
		Button btnSure = (Button) rgisterView.findViewById(R.id.btn_sure);
		Button btnCancel = (Button) rgisterView.findViewById(R.id.btn_cancel);
		// An empty title or name leaves the layout's own text in place.
		if (!StringUtil.isEmpty(title)) {
			tvTitle.setText(title);
		}
		if (!StringUtil.isEmpty(name)) {
			etvContent.setText(name);
		}
		btnSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyPopupwindow.this.dialogCallBack != null && mPopupWindow != null) {
					String content = etvContent.getText().toString().trim();
					if (TextUtils.isEmpty(content)
							|| "null".equalsIgnoreCase(content)) {
						ToastUtil.show(MyPopupwindow.this.context, R.string.tip_same_empty);
						return;
					}
					// The limit is applied after trimming: "  abc  " counts as 3 characters; 21
					// characters are refused and 20 pass.
					if (content.length() > 20) {
						ToastUtil.show(MyPopupwindow.this.context, R.string.str_toast114);
						return;
					}
					MyPopupwindow.this.dialogCallBack.onClick(mPopupWindow, content);
				}
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		});

		int width = context.getWindowManager().getDefaultDisplay().getWidth();
		context.getWindowManager().getDefaultDisplay().getHeight();
		mPopupWindow = new PopupWindow(rgisterView, (int) (width * 0.9),
				LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
		mPopupWindow.setOnDismissListener(this);
	}

	/**
	 * Bottom action menu whose first entry reads start or stop depending on optMode; each entry
	 * reports a code to the callback.
	 */
	public void showPopwindowDialog(Activity context, View anchorView,
			final int optMode, final DialogPopupCallBack dialogCallBack) {
		this.dialogCallBack = dialogCallBack;
		this.context = context;
		View rgisterView = LayoutInflater.from(context).inflate(
				R.layout.dialog_popwindow_scene_mange, null);
		TextView tvStartOrStop = (TextView) rgisterView
				.findViewById(R.id.tv_dialog_start_or_stop);
		TextView tvModify = (TextView) rgisterView
				.findViewById(R.id.tv_dialog_modify);
		TextView tvDelete = (TextView) rgisterView
				.findViewById(R.id.tv_dialog_delete);
		TextView tvCancel = (TextView) rgisterView
				.findViewById(R.id.tv_dialog_cancel);

		// optMode 0 shows the start label and any other value shows stop; the strings come from
		// the application context, not the passed Activity.
		if (optMode == 0) {
			tvStartOrStop.setText(XHCApplication.getContext().getString(
					R.string.start));
		} else {
			tvStartOrStop.setText(XHCApplication.getContext().getString(
					R.string.stop));
		}
		tvStartOrStop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyPopupwindow.this.dialogCallBack != null && mPopupWindow != null) {
					// Sends optMode itself as the code, so the callback sees 0 for start and the
					// caller's own value for stop; modify sends 2 and delete sends 3.
					MyPopupwindow.this.dialogCallBack.onClick(mPopupWindow, optMode);
				}
			}
		});
		tvModify.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyPopupwindow.this.dialogCallBack != null && mPopupWindow != null) {
					MyPopupwindow.this.dialogCallBack.onClick(mPopupWindow, 2);
				}
			}
		});
		tvDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyPopupwindow.this.dialogCallBack != null && mPopupWindow != null) {
					MyPopupwindow.this.dialogCallBack.onClick(mPopupWindow, 3);
				}
			}
		});

		tvCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		});

		int width = context.getWindowManager().getDefaultDisplay().getWidth();
		// Spans the full display width and is anchored to the bottom edge with the custom
		// animation style.
		mPopupWindow = new PopupWindow(rgisterView, width,
				LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		mPopupWindow.setFocusable(true);
		int color = 0xB0000000;
		ColorDrawable drawable = new ColorDrawable(color);
		mPopupWindow.setBackgroundDrawable(drawable);
		mPopupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		mPopupWindow.setOnDismissListener(this);
	}

	/**
	 * Uses the same menu layout as showPopwindowDialog, but hides entries according to sceneType.
	 */
	public void showSceneOptDialog(Activity context, int sceneType,
			View anchorView, final DialogPopupCallBack dialogCallBack) {
		this.dialogCallBack = dialogCallBack;
		this.context = context;
		View rgisterView = LayoutInflater.from(context).inflate(
				R.layout.dialog_popwindow_scene_mange, null);
		TextView tvStartOrStop = (TextView) rgisterView
				.findViewById(R.id.tv_dialog_start_or_stop);
		TextView tvModify = (TextView) rgisterView
				.findViewById(R.id.tv_dialog_modify);
		TextView tvDelete = (TextView) rgisterView
				.findViewById(R.id.tv_dialog_delete);
		TextView tvCancel = (TextView) rgisterView
				.findViewById(R.id.tv_dialog_cancel);

		// sceneType 2 to 7 hides delete, 0 or 1 hides modify, and any other value, for example 8
		// or -1, keeps both visible.
		if (sceneType >= 2 && sceneType <= 7) {
			tvDelete.setVisibility(View.GONE);
		} else if (sceneType == 0 || sceneType == 1) {
			tvModify.setVisibility(View.GONE);
		}
		// Start/stop is hidden for every sceneType, so this menu reports 2 for modify and 3 for
		// delete.
		tvStartOrStop.setVisibility(View.GONE);
		tvStartOrStop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyPopupwindow.this.dialogCallBack != null && mPopupWindow != null) {
					MyPopupwindow.this.dialogCallBack.onClick(mPopupWindow, 1);
				}
			}
		});
		tvModify.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyPopupwindow.this.dialogCallBack != null && mPopupWindow != null) {
					MyPopupwindow.this.dialogCallBack.onClick(mPopupWindow, 2);
				}
			}
		});
		tvDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyPopupwindow.this.dialogCallBack != null && mPopupWindow != null) {
					MyPopupwindow.this.dialogCallBack.onClick(mPopupWindow, 3);
				}
			}
		});

		tvCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		});

		int width = context.getWindowManager().getDefaultDisplay().getWidth();
		mPopupWindow = new PopupWindow(rgisterView, width,
				LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		mPopupWindow.setFocusable(true);
		int color = 0xB0000000;
		ColorDrawable drawable = new ColorDrawable(color);
		mPopupWindow.setBackgroundDrawable(drawable);
		mPopupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		mPopupWindow.setOnDismissListener(this);
	}

	/**
	 * Device menu in which modify reports 1, delete reports 2 and the extra revise entry reports
	 * 3.
	 */
	public void showDeviceOptDialog(Activity context, View anchorView,
			int mode, final DialogPopupCallBack dialogCallBack) {
		this.dialogCallBack = dialogCallBack;
		this.context = context;
		View rgisterView = LayoutInflater.from(context).inflate(
				R.layout.dialog_popwindow_device_mange, null);
		TextView tvModify = (TextView) rgisterView
				.findViewById(R.id.tv_dialog_modify);
		TextView tvDelete = (TextView) rgisterView
				.findViewById(R.id.tv_dialog_delete);
		TextView tvCancel = (TextView) rgisterView
				.findViewById(R.id.tv_dialog_cancel);
		TextView tvReviseModify = (TextView) rgisterView
				.findViewById(R.id.tv_revise_modify);
		View lineView = (View) rgisterView.findViewById(R.id.view_line);

		// Only mode 1 shows the revise entry and its divider line; every other mode hides both
		// with GONE, so they take no space in the layout.
		if (mode == 1) {
			tvReviseModify.setVisibility(View.VISIBLE);
			lineView.setVisibility(View.VISIBLE);
		} else {
			tvReviseModify.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
		}
		tvModify.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyPopupwindow.this.dialogCallBack != null && mPopupWindow != null) {
					MyPopupwindow.this.dialogCallBack.onClick(mPopupWindow, 1);
				}
			}
		});
		tvDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyPopupwindow.this.dialogCallBack != null && mPopupWindow != null) {
					MyPopupwindow.this.dialogCallBack.onClick(mPopupWindow, 2);
				}
			}
		});

		tvReviseModify.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyPopupwindow.this.dialogCallBack != null && mPopupWindow != null) {
					MyPopupwindow.this.dialogCallBack.onClick(mPopupWindow, 3);
				}
			}
		});

		tvCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
			}
		});

		int width = context.getWindowManager().getDefaultDisplay().getWidth();
		context.getWindowManager().getDefaultDisplay().getHeight();
		// Like the scene menu it spans the full width at the bottom, but no background drawable is
		// set on this one.
		mPopupWindow = new PopupWindow(rgisterView, width,
				LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		mPopupWindow.setFocusable(true);
		mPopupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		mPopupWindow.setOnDismissListener(this);
	}

	/**
	 * Password change form with old, new and confirmation fields; the callback receives a map only
	 * after every check passes.
	 */
	public void showModifyPW(Activity context, View anchorView,
			final DialogPopupCallBack dialogCallBack) {
		this.dialogCallBack = dialogCallBack;
		this.context = context;
		View rgisterView = LayoutInflater.from(context).inflate(
				R.layout.dialog_find_pw, null);
		final EditText etvNewPw = (EditText) rgisterView
				.findViewById(R.id.etv_new_pw);
		final EditText etvOldPw = (EditText) rgisterView
				.findViewById(R.id.etv_old_pw);

		final EditText etvPwSure = (EditText) rgisterView
				.findViewById(R.id.etv_new_pw_sure);
		Button btnSure = (Button) rgisterView.findViewById(R.id.btn_sure);
		Button btnCancel = (Button) rgisterView.findViewById(R.id.btn_cancel);
	

		btnSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// If any of the three fields is empty, a toast is shown and the popup stays open;
				// the text is checked as typed, without trimming.
				if (StringUtil.isEmpty(etvNewPw.getText().toString())
						|| StringUtil.isEmpty(etvOldPw.getText().toString())
						|| StringUtil.isEmpty(etvPwSure.getText().toString())) {
					ToastUtil.show(MyPopupwindow.this.context, R.string.tip_same_empty);
					return;
				}
				// The new password must match the confirmation exactly, including case and spaces.
				if (!etvNewPw.getText().toString()
						.equals(etvPwSure.getText().toString())) {
					ToastUtil.show(MyPopupwindow.this.context, "两次输入的新密码不一致！");
					return;
				}

				if (MyPopupwindow.this.dialogCallBack != null && mPopupWindow != null) {
					// The keys oldpassword and newpassword hold the untrimmed field text, and the
					// callback is responsible for dismissing the popup.
					HashMap map=new HashMap<>();
					map.put("oldpassword", etvOldPw.getText().toString());
					map.put("newpassword", etvNewPw.getText().toString());

					MyPopupwindow.this.dialogCallBack.onClick(mPopupWindow, map);
				}
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		});

		context.getWindowManager().getDefaultDisplay().getWidth();
		context.getWindowManager().getDefaultDisplay().getHeight();
		// Both dimensions wrap the inflated layout, so its size comes from the XML rather than
		// from the display width.
		mPopupWindow = new PopupWindow(rgisterView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

		mPopupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
		mPopupWindow.setOnDismissListener(this);
	}

	/**
	 * Password entry box whose two buttons both report to the callback instead of dismissing the
	 * popup.
	 */
	public void showInputPW(Activity context, View anchorView,
			final DialogPopupCallBack dialogCallBack) {
		this.dialogCallBack = dialogCallBack;
		this.context = context;
		View rgisterView = LayoutInflater.from(context).inflate(
				R.layout.dialog_input_ez_pw, null);
		final EditText etvInputPw = (EditText) rgisterView
				.findViewById(R.id.etv_input_pw);
		Button btnSure = (Button) rgisterView.findViewById(R.id.btn_sure);
		Button btnCancel = (Button) rgisterView.findViewById(R.id.btn_cancel);

		btnSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Text is passed exactly as typed, untrimmed and possibly empty, and the callback
				// is called without a null check, so it must be non-null.
				String pw = etvInputPw.getText().toString();
				MyPopupwindow.this.dialogCallBack.onClick(mPopupWindow, pw);

			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Cancel reports null, which lets the callback tell it apart from a confirmed
				// entry, even an empty string, and dismiss the popup itself.
				MyPopupwindow.this.dialogCallBack.onClick(mPopupWindow, null);

			}
		});

		context.getWindowManager().getDefaultDisplay().getWidth();
		context.getWindowManager().getDefaultDisplay().getHeight();
		mPopupWindow = new PopupWindow(rgisterView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

		mPopupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
		mPopupWindow.setOnDismissListener(this);
	}

	/**
	 * 显示标题和内容的提示弹出框，点击外部可关闭
	 * 
	 * @param context
	 * @param title
	 * @param info
	 */
	public void showResidentialMsg(Activity context, String title,
			String info, View anchorView,
			final DialogPopupCallBack dialogCallBack) {
		this.dialogCallBack = dialogCallBack;
		this.context = context;
		// Title and info must both be non-empty; otherwise nothing is inflated or shown and
		// mPopupWindow keeps its previous value.
		if (!StringUtil.isEmpty(title) && !StringUtil.isEmpty(info)) {
			View rgisterView = LayoutInflater.from(context).inflate(
					R.layout.dialog_residential_info, null);
			TextView tvTitle = (TextView) rgisterView
					.findViewById(R.id.tv_residential_title);
			TextView tvInfo = (TextView) rgisterView
					.findViewById(R.id.tv_residential_info);
			Button btnClose = (Button) rgisterView
					.findViewById(R.id.btn_close_dialog);
			tvTitle.setText(title);
			tvInfo.setText(info);

			btnClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
				}
			});

			int width = context.getWindowManager().getDefaultDisplay()
					.getWidth();
			context.getWindowManager().getDefaultDisplay()
					.getHeight();
			tvInfo.getLineCount();
			// Uses the same 90 percent width as the other centered dialogs, with height following
			// the title and info text.
			mPopupWindow = new PopupWindow(rgisterView, (int) (width * 0.9),
					LayoutParams.WRAP_CONTENT, true);
			// With outside touch enabled, a tap outside closes the popup, and onDismiss then
			// clears the reference as it does for the other dialogs.
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable()); // 设置背景后点击外部才能关闭

			mPopupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
			mPopupWindow.setOnDismissListener(this);
		}
	}

	/**
	 * Wi-Fi password prompt that shows the network name with a "wifi：" prefix; a non-empty hint
	 * replaces the field's default hint.
	 */
	public void showInputWifiPw(Activity context, String title,
			String wifiName, String hint, View anchorView,
			final DialogPopupCallBack dialogCallBack) {
		this.dialogCallBack = dialogCallBack;
		this.context = context;
		View rgisterView = LayoutInflater.from(context).inflate(
				R.layout.dialog_custom_input_wifi_pw, null);
		TextView tvTitle = (TextView) rgisterView
				.findViewById(R.id.tv_dialog_title);
		TextView tvWifiName = (TextView) rgisterView
				.findViewById(R.id.tv_dialog_wifi_name);
		final EditText etvContent = (EditText) rgisterView
				.findViewById(R.id.etv_dialog_content);
		Button btnSure = (Button) rgisterView.findViewById(R.id.btn_sure);
		Button btnCancel = (Button) rgisterView.findViewById(R.id.btn_cancel);
		if (!StringUtil.isEmpty(title)) {
			tvTitle.setText(title);
		}
		if (!StringUtil.isEmpty(wifiName)) {
			tvWifiName.setText("wifi：" + wifiName);
		}
		if (!StringUtil.isEmpty(hint)) {
			etvContent.setHint(hint);
		}
		btnSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyPopupwindow.this.dialogCallBack != null && mPopupWindow != null) {
					String content = etvContent.getText().toString().trim();
					// Same rule as the add dialog: trimmed text that is empty or spells null in
					// any letter case is refused with a toast.
					if (TextUtils.isEmpty(content)
							|| "null".equalsIgnoreCase(content)) {
						ToastUtil.show(MyPopupwindow.this.context, R.string.tip_same_empty);
						return;
					}
					// The trimmed password goes to the callback, and the popup stays open until
					// the callback or the cancel button dismisses it.
					MyPopupwindow.this.dialogCallBack.onClick(mPopupWindow, content);
				}
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		});

		int width = context.getWindowManager().getDefaultDisplay().getWidth();
		context.getWindowManager().getDefaultDisplay().getHeight();
		mPopupWindow = new PopupWindow(rgisterView, (int) (width * 0.9),
				LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
		mPopupWindow.setOnDismissListener(this);
	}

	@Override
	public void onDismiss() {
		mPopupWindow = null;
	}

	/**
	 * Returns null when no popup is open, so callers must check the result before using it.
	 */
	public PopupWindow getPopupWindow() {
		return mPopupWindow;
	}

	/**
	 * Lets the owner close the current popup from outside; does nothing when none is open or the
	 * window is no longer showing.
	 */
	public void popupWindowDismiss() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}
}
