/*
 * Adapts a list of BackAudioRes entries to ListView rows, inflating each row once and keeping a
 * ViewHolder in its tag so recycled rows skip the findViewById lookups.
 */
package com.syrora.jiatianxia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.entity.BackAudioRes;

import java.util.ArrayList;

/**
 * Background-music hosts found by BackaudioSearchActivity: one row per host with the host icon,
 * its MAC address and its IP address. The list is the activity's own, read directly.
 */
public class BackAudioAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<BackAudioRes> infos;

	public BackAudioAdapter(Context context, ArrayList<BackAudioRes> infos) {
		this.mInflater = LayoutInflater.from(context);
		// A null list is replaced by an empty one, so getCount and getItem never dereference null.
		// Any other list is kept as given, so changes the caller makes to it show after
		// notifyDataSetChanged.
		this.infos = infos == null ? new ArrayList<BackAudioRes>() : infos;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// With a null root the row's own layout_* attributes are not applied, which is what
			// the InflateParams suppression refers to.
			convertView = mInflater.inflate(R.layout.listview_item_ui1, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.ir_socket_icon);
			holder.name = (TextView) convertView.findViewById(R.id.ir_socket_name);
			holder.desc = (TextView) convertView.findViewById(R.id.ir_socket_desc);
			// The icon is the same for every host, so it is set only on a fresh row and recycled
			// rows keep it.
			holder.icon.setImageResource(R.drawable.music_host);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BackAudioRes item = (BackAudioRes) getItem(position);
		if (item != null) {
			holder.name.setText(item.getMacAddress() == null ? "" : item.getMacAddress());
			String ip = item.getNetAddress();
			// Rows without an IP address show the MAC address alone.
			if (ip == null || ip.length() == 0) {
				// Both branches set the visibility because a recycled row may still carry GONE or
				// VISIBLE from the host it showed before.
				holder.desc.setVisibility(View.GONE);
			} else {
				holder.desc.setVisibility(View.VISIBLE);
				holder.desc.setText(ip);
			}
		}
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView desc;
	}
}
