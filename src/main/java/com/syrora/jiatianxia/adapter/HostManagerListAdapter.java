/*
 * Shows a list of SmallHostInfo records, one row per record with the gate name as title and the
 * server IP, reusing inflated rows through a ViewCache tag. It also logs each record at
 * construction, on every getCount and on every getView.
 */
package com.syrora.jiatianxia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.adapter.Info.SmallHostInfo;
import com.syrora.jiatianxia.utils.LogUtil;

import java.util.ArrayList;

public class HostManagerListAdapter extends BaseAdapter{

	/**
	 * Held by reference, not copied, so changes made by the caller show after the list is told to
	 * refresh.
	 */
	private ArrayList<SmallHostInfo> listdata;
	private Context mContext;
	
	public HostManagerListAdapter(Context mContext,
			ArrayList<SmallHostInfo> arrayList) {
		super();
		this.listdata = arrayList;
		this.mContext = mContext;
		for (int i = 0; i < listdata.size(); i++) {
			LogUtil.e("tv_test_content", "=11=="+listdata.get(i));
		}
	}

	@Override
	public int getCount() {
		LogUtil.e("tv_test_content", "=getCount=="+listdata.size());
		return listdata.size();
	}

	@Override
	public Object getItem(int pos) {
		return listdata.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View viewCache, ViewGroup parent) {
		ViewCache viewCacheHolder = null;
		if(viewCache == null){
			LayoutInflater lif = LayoutInflater.from(mContext);
			// Inflating with the parent and attachToRoot false lets the row use the parent's
			// layout params without being added to it.
			viewCache = lif.inflate(R.layout.item_host_manager_listview, parent, false);
			viewCacheHolder = new ViewCache();
			viewCacheHolder.tvHostIP = (TextView)viewCache.findViewById(R.id.tv_host_ip);
			viewCacheHolder.tvHostTitle = (TextView)viewCache.findViewById(R.id.tv_host_title);
			
			viewCacheHolder.viewLine = viewCache.findViewById(R.id.view_line);
			viewCache.setTag(viewCacheHolder);
		}else{
			viewCacheHolder = (ViewCache)viewCache.getTag();
		}
		
		// Each row takes both texts from the current record, so a recycled row shows nothing from
		// its earlier position.
		LogUtil.e("tv_test_content", "==="+listdata.get(pos));
		viewCacheHolder.tvHostIP.setText(listdata.get(pos).getServer_ip());
		viewCacheHolder.tvHostTitle.setText(listdata.get(pos).getGatename());
		
		return viewCache;
	}
	
	private class ViewCache{
		TextView tvHostTitle;
		TextView tvHostIP; 
		View viewLine;
	}
}
