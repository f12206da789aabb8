package com.syrora.jiatianxia.adapter.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter for one row layout: subclasses fill a row in convert(). A null list counts as
 * empty. changeSelected marks one row as selected (View.setSelected, so a state_selected
 * background highlights it); -1 clears the mark.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDatas;
	protected final int mItemLayoutId;
	private int selectedPosition = -1;

	public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
		this.mContext = context;
		this.mDatas = mDatas;
		this.mItemLayoutId = itemLayoutId;
	}

	/** Replaces the rows; call notifyDataSetChanged() to show them. */
	public void setmDatas(List<T> mDatas) {
		this.mDatas = mDatas;
	}

	/** 选中某一行并刷新 */
	public void changeSelected(int position) {
		if (selectedPosition != position) {
			selectedPosition = position;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
		convert(holder, getItem(position), position);
		holder.getConvertView().setSelected(position == selectedPosition);
		return holder.getConvertView();
	}

	public abstract void convert(ViewHolder helper, T item, int position);
}
