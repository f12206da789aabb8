/*
 * Lists HostInfo entries as rows showing a type icon, a display name and an IP, with an optional
 * info button. The adapter registers itself as the click listener of each info button and tags the
 * button with its row position. It then forwards the click to the MyClickListener given at
 * construction, which can read that tag to find the host.
 */
package com.syrora.jiatianxia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.db.bean.HostInfo;
import com.syrora.jiatianxia.utils.LogUtil;

import java.util.ArrayList;

public class HostInfoAdapter extends BaseAdapter implements View.OnClickListener{

	private ArrayList<HostInfo> listdata;
	private Context mContext;
	private MyClickListener mListener;
	/**
	 * 0 shows the info button; any other value hides it while keeping its space.
	 */
	private int isShowInfo = 0;
	
	public HostInfoAdapter(Context mContext,
			ArrayList<HostInfo> arrayList,int isShowInfo,MyClickListener listener) {
		super();
		this.listdata = arrayList;
		this.mContext = mContext;
		mListener = listener;
		this.isShowInfo = isShowInfo;
	}

	@Override
	public int getCount() {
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
	
	/**
	 * Swaps in a new list; the caller still needs notifyDataSetChanged for the rows to redraw.
	 */
	public void setDate(ArrayList<HostInfo> data){
		listdata = data;
	}

	@Override
	public View getView(int pos, View viewCache, ViewGroup parent) {
		ViewCache viewCacheHolder = null;
		if(viewCache == null){
			LayoutInflater lif = LayoutInflater.from(mContext);
			viewCache = lif.inflate(R.layout.item_host_search2, parent, false);
			viewCacheHolder = new ViewCache();
			viewCacheHolder.ivIcon = (ImageView)viewCache.findViewById(R.id.iv_host_icon);
			viewCacheHolder.tvHostName = (TextView)viewCache.findViewById(R.id.tv_host_name);
			viewCacheHolder.tvIp = (TextView)viewCache.findViewById(R.id.tv_host_ip);
			viewCacheHolder.ivInfo = (ImageView)viewCache.findViewById(R.id.iv_host_info);
			// Visibility is set only when a row is inflated, which is enough because isShowInfo
			// cannot change after construction.
			if(isShowInfo == 0){
				viewCacheHolder.ivInfo.setVisibility(View.VISIBLE); //显示info按钮
			}else{
				viewCacheHolder.ivInfo.setVisibility(View.INVISIBLE);
			}
			viewCache.setTag(viewCacheHolder);
		}else{
			viewCacheHolder = (ViewCache)viewCache.getTag();
		}
		
		HostInfo info = listdata.get(pos);
		LogUtil.d("listdata size:"+listdata.size());
		LogUtil.d("displayname:"+info.getDisplayname());
		LogUtil.d("ip:"+info.getIp());
		if (info != null) {
			// The drawable is looked up by name, so a control_dev_type of 3 needs a drawable
			// called icon_host_type_3 in this package.
			viewCacheHolder.ivIcon.setImageResource(mContext.getResources().getIdentifier("icon_host_type_"+info.getControl_dev_type(), "drawable",
					mContext.getPackageName()));
			// An empty display name falls back to the account.
			if(!"".equals(info.getDisplayname())){
				viewCacheHolder.tvHostName.setText(info.getDisplayname());
			}else{
				viewCacheHolder.tvHostName.setText(info.getAccount());
			}
			
			viewCacheHolder.tvIp.setText(info.getIp());
			viewCacheHolder.ivInfo.setOnClickListener(this);
			viewCacheHolder.ivInfo.setTag(pos);
		}
		
		return viewCache;
	}

	@Override
	public void onClick(View view) {
		mListener.clickListener(view);
 	}

	private class ViewCache{
		ImageView ivIcon;
		TextView tvHostName;
		TextView tvIp;
		ImageView ivInfo; 
	}
	
	public interface MyClickListener{
		public void clickListener(View v);
	}
}
