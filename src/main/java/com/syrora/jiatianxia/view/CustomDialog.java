package com.syrora.jiatianxia.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syrora.jiatianxia.R;

/**
 * Confirmation dialog built from a layout by CustomDialog.Builder. The layout passed to
 * Builder.create holds R.id.tv_dialog_title, R.id.tv_dialog_content, R.id.btn_sure (positive
 * button) and R.id.btn_cancel (negative button), the ids the app's other dialogs use.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private final Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/** An empty title hides the title view. */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * The listener gets the dialog and DialogInterface.BUTTON_POSITIVE; it dismisses the dialog
		 * itself when it should close. A null listener just closes it.
		 */
		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/** Like setPositiveButton, with DialogInterface.BUTTON_NEGATIVE. */
		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Builds the dialog from the given layout with the texts and buttons set so far. A button
		 * without text is hidden.
		 */
		public CustomDialog create(int layoutResId) {
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(layoutResId, null);

			TextView titleView = (TextView) layout.findViewById(R.id.tv_dialog_title);
			if (titleView != null) {
				titleView.setText(title);
				titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
			}
			TextView messageView = (TextView) layout.findViewById(R.id.tv_dialog_content);
			if (messageView != null) {
				messageView.setText(message);
				messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
			}
			bindButton(dialog, layout.findViewById(R.id.btn_sure), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, layout.findViewById(R.id.btn_cancel), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);

			dialog.setContentView(layout);
			return dialog;
		}

		private void bindButton(final CustomDialog dialog, View button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (button == null) {
				return;
			}
			if (TextUtils.isEmpty(text)) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setVisibility(View.VISIBLE);
			if (button instanceof TextView) {
				((TextView) button).setText(text);
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
