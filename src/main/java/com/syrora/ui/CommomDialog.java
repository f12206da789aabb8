package com.syrora.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Small themed dialog in two forms:
 * <ul>
 * <li>a message with an OK button (and a cancel button once setNegativeButton gives it a text);
 * OK calls OnDialogClickListener.onOk, cancel and the back key call onCancel;</li>
 * <li>a list of strings (e.g. Wi-Fi names); a tap reports the row's position to
 * OnDialogItemClickListener. The list is shown live: after the caller adds to it,
 * notifyDataChange() shows the new rows.</li>
 * </ul>
 * A click closes the dialog unless setOnClickShowWithTag(false) was called, in which case the
 * listener closes it when it is done.
 */
public class CommomDialog extends Dialog {

	private static final int TEXT_COLOR = 0xFF333333;
	private static final int CANCEL_COLOR = 0xFF666666;
	private static final int OK_COLOR = 0xFF2D9CDB;
	private static final int DIVIDER_COLOR = 0xFFDDDDDD;

	private OnDialogClickListener clickListener;
	private OnDialogItemClickListener itemClickListener;
	private ArrayAdapter<String> adapter;
	private TextView positiveButton;
	private TextView negativeButton;
	private View buttonDivider;
	private boolean dismissOnClick = true;

	/** Message dialog. */
	public CommomDialog(Context context, int themeResId, String content, OnDialogClickListener listener) {
		super(context, themeResId);
		this.clickListener = listener;
		LinearLayout root = createRoot(context);

		TextView message = new TextView(context);
		message.setText(content);
		message.setTextColor(TEXT_COLOR);
		message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		message.setGravity(Gravity.CENTER);
		int padding = dp(20);
		message.setPadding(padding, padding, padding, padding);
		root.addView(message, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(createDivider(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		negativeButton = createButton(context, context.getString(android.R.string.cancel), CANCEL_COLOR);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dismissOnClick) {
					dismiss();
				}
				if (clickListener != null) {
					clickListener.onCancel(CommomDialog.this);
				}
			}
		});
		positiveButton = createButton(context, context.getString(android.R.string.ok), OK_COLOR);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dismissOnClick) {
					dismiss();
				}
				if (clickListener != null) {
					clickListener.onOk(CommomDialog.this);
				}
			}
		});
		buttonDivider = createDivider(context);
		// The cancel button shows only once setNegativeButton gives it a text.
		negativeButton.setVisibility(View.GONE);
		buttonDivider.setVisibility(View.GONE);
		buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, dp(48), 1f));
		buttons.addView(buttonDivider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
		buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, dp(48), 1f));
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (clickListener != null) {
					clickListener.onCancel(CommomDialog.this);
				}
			}
		});
		setContentView(root);
	}

	/** List dialog over items, which stays the caller's list. */
	public CommomDialog(Context context, int themeResId, List<String> items, OnDialogItemClickListener listener) {
		super(context, themeResId);
		this.itemClickListener = listener;
		LinearLayout root = createRoot(context);

		ListView listView = new ListView(context);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (dismissOnClick) {
					dismiss();
				}
				if (itemClickListener != null) {
					itemClickListener.onDialogItemClick(position);
				}
			}
		});
		root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	public void setPositiveButton(String text) {
		if (positiveButton != null) {
			positiveButton.setText(text);
		}
	}

	public void setNegativeButton(String text) {
		if (negativeButton != null) {
			negativeButton.setText(text);
			negativeButton.setVisibility(View.VISIBLE);
			buttonDivider.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @param dismissOnClick false keeps the dialog open after a button or row click; the
	 *                       listener then closes it.
	 */
	public void setOnClickShowWithTag(boolean dismissOnClick) {
		this.dismissOnClick = dismissOnClick;
	}

	/** Shows rows added to (or removed from) the list since it was passed in. */
	public void notifyDataChange() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Window window = getWindow();
		if (window != null) {
			DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
			window.setLayout((int) (metrics.widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	private LinearLayout createRoot(Context context) {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xFFFFFFFF);
		background.setCornerRadius(dp(8));
		root.setBackgroundDrawable(background);
		return root;
	}

	private View createDivider(Context context) {
		View divider = new View(context);
		divider.setBackgroundColor(DIVIDER_COLOR);
		return divider;
	}

	private TextView createButton(Context context, String text, int color) {
		TextView button = new TextView(context);
		button.setText(text);
		button.setTextColor(color);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setGravity(Gravity.CENTER);
		button.setClickable(true);
		return button;
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getContext().getResources().getDisplayMetrics());
	}

	public interface OnDialogClickListener {
		void onOk(Dialog dialog);

		void onCancel(Dialog dialog);
	}

	public interface OnDialogItemClickListener {
		void onDialogItemClick(int position);
	}
}
