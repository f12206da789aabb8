/*
 * Declares the dialog builders the screens call: titled message dialogs reporting through a
 * DialogCallBack (one variant also takes a layout id), a chooser over a CharSequence array,
 * progress dialogs with optional title and message, and a titled dialog around a ListAdapter with
 * an item-click listener, each returning its Dialog.
 */
package com.syrora.jiatianxia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Dialog factory (DialogImpl): message, item, list and progress dialogs.
 */
public interface IDialog {

	Dialog showDialog(Context context, String title, String msg, DialogCallBack dialogCallBack);

	Dialog showDialog(Context context, int layout, String title, String msg, DialogCallBack dialogCallBack);

	Dialog showItemDialog(Context context, String title, CharSequence[] items, DialogCallBack callback);

	Dialog showProgressDialog(Context context);

	Dialog showProgressDialog(Context context, String msg);

	Dialog showProgressDialog(Context context, String title, String msg);

	Dialog showAdapterDialoge(Context context, String title, ListAdapter adapter,
			AdapterView.OnItemClickListener clickListener);
}
