package com.syrora.jiatianxia.adapter.common;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Row view cache for CommonAdapter: the row is inflated once, kept in its tag, and the views
 * looked up by id are remembered.
 */
public class ViewHolder {

	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;
	private int position;

	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.position = position;
		this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		this.convertView.setTag(this);
	}

	/** The holder of a recycled row, or a new row inflated from layoutId. */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			return new ViewHolder(context, parent, layoutId, position);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.position = position;
		return holder;
	}

	/** 通过控件的Id获取控件 (cast to the type the caller expects) */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

	public View getConvertView() {
		return convertView;
	}

	public int getPosition() {
		return position;
	}
}
