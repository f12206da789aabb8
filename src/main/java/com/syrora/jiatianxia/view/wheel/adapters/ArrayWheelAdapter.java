/*
 * Supplies rows to a WheelView. getItem and getEmptyItem both take a styled TextView from
 * getTextView, which reuses the passed convertView when it is already a TextView, and then set
 * only its text. The array is held as given, so the item count follows its length, with a null
 * array counting as zero items. Data-set observers are kept in a list without duplicates.
 */
package com.syrora.jiatianxia.view.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter over an array: each item is shown as a centred single-line TextView holding the
 * item's toString().
 *
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private static final int TEXT_SIZE_SP = 18;
	private static final int TEXT_COLOR = 0xFF585858;
	private static final int PADDING_DP = 8;

	private final Context context;
	private final T[] items;
	private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An index outside the array returns null; WheelView then puts a plain empty View in that
		// row.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView view = getTextView(convertView);
		T item = items[index];
		// A null element shows as a blank row instead of failing on toString().
		view.setText(item == null ? "" : item.toString());
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// Same style as a real item, so empty rows above the first item keep the row height.
		TextView view = getTextView(convertView);
		view.setText("");
		return view;
	}

	private TextView getTextView(View convertView) {
		// A reused TextView keeps its earlier style and only gets new text; any other kind of
		// convertView is dropped and a new one is made.
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView view = new TextView(context);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
		view.setTextColor(TEXT_COLOR);
		view.setGravity(Gravity.CENTER);
		view.setSingleLine(true);
		// The padding in dp is turned into px with the display density, so 8 dp at density 2 gives
		// 16 px on each side.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP,
				context.getResources().getDisplayMetrics());
		view.setPadding(padding, padding, padding, padding);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Registering the same observer a second time leaves the list unchanged, so a single
		// unregister removes it.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}
