/*
 * Feeds a ListView with device rows mixed with room header rows, all kept in one list in the order
 * they were added. Callers build the list through addItem and addSeparatorItem. addSeparatorItem
 * also records the entry's index in a sorted set, and getItemViewType checks that set so getView
 * inflates and fills either the room-name layout or the device layout. Rows are reused through a
 * ViewHolder tag. Because two view types are reported, a recycled row always comes from the same
 * type as the position being drawn.
 */
package com.syrora.jiatianxia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.utils.ToastUtil;

import java.util.ArrayList;
import java.util.TreeSet;

public class DevManageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<DevicesInfoEntity> devdata = new ArrayList<DevicesInfoEntity>();
	/**
	 * Indexes in devdata that hold room headers. Entries are never removed, so the set matches
	 * devdata only as long as devdata is only appended to.
	 */
	private TreeSet<Integer> set = new TreeSet<Integer>();
	private Context context;
	
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR =1;
	private static final int TYPE_MAX_COUNT = 2;
	
	public DevManageAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public void addItem(final DevicesInfoEntity entity) { 
		devdata.add(entity); 		 
	}
	
	/**
	 * The index is read right after adding, so it is the new entry's position: after one addItem
	 * and then one addSeparatorItem, set holds 1.
	 */
	public void addSeparatorItem(final DevicesInfoEntity entity) { 
		devdata.add(entity);
		set.add(devdata.size()-1); 		 
	}
	
	@Override
	public int getItemViewType(int position) {
		return set.contains(position)?TYPE_SEPARATOR:TYPE_ITEM; 
	}
	
	@Override
	public int getCount() {
		return devdata.size();
	}

	@Override
	public Object getItem(int position) {
		return devdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int type = getItemViewType(position);		
		if (convertView == null) {
			holder = new ViewHolder();
			// 根据Item的类型来生成Item的界面
			switch (type) {
			case TYPE_ITEM: {			
				convertView = inflater.inflate(R.layout.item_device_room_child, null);
				holder.tvDevName = (TextView) convertView.findViewById(R.id.tv_device_name);
				holder.tvDevType = (TextView) convertView.findViewById(R.id.tv_device_type);
				holder.tvVersions = (TextView) convertView.findViewById(R.id.tv_device_versions);
				if(null != devdata && devdata.size() > 0){
					DevicesInfoEntity deventity = devdata.get(position);
					if(deventity.getDev_name().equals("TV")) 
						ToastUtil.show(context, context.getString(R.string.str_toast85));
					holder.tvDevName.setText(deventity.getDev_name());
					holder.tvDevType.setText(deventity.getDev_class_name());
					// A blank version, or the literal text "null" in any letter case, shows as an
					// empty field.
					if(!TextUtils.isEmpty(deventity.getDev_version()) && !"null".equalsIgnoreCase(deventity.getDev_version())){
						holder.tvVersions.setText(deventity.getDev_version());
					}else{
						holder.tvVersions.setText("");
					}
				}
				break;
			}		
		    case TYPE_SEPARATOR: {  
		    	convertView = inflater.inflate(R.layout.item_device_room_tag,null);  
				holder.tvRoomName = (TextView) convertView.findViewById(R.id.tv_room_name);
				holder.tvRoomName.setText(devdata.get(position).getRoom_name());
				convertView.setOnClickListener(null);
				break;
		    } 		   
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// convertView for this position has the same view type, so the holder carries only the
			// fields of that type's layout.
			if (type == TYPE_SEPARATOR) {
				holder.tvRoomName.setText(devdata.get(position).getRoom_name());
			} else {
				DevicesInfoEntity deventity = devdata.get(position);
				holder.tvDevName.setText(deventity.getDev_name());
				holder.tvDevType.setText(deventity.getDev_class_name());
				if(!TextUtils.isEmpty(deventity.getDev_version()) && !"null".equalsIgnoreCase(deventity.getDev_version())){
					holder.tvVersions.setText(deventity.getDev_version());
				}else{
					holder.tvVersions.setText("");
				}
			}
		}
		return convertView;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must match the two type constants, 0 and 1, because the list keeps one recycle pool per
		// view type.
		return TYPE_MAX_COUNT;
	}
	
	public static class ViewHolder {
		public TextView tvRoomName;
		public TextView tvDevName;
		public TextView tvDevType;
		public TextView tvVersions;
	}

}
