/*
 * Backs a two-level friends list: each group is a heading string, and its children are the
 * FriendEntity records at the same index in childData. Both lists come from the constructor and
 * are used as given, so groupData and childData must have the same length and matching order.
 * Group and child views reuse inflated rows through a ViewHolder tag, then fill their text from
 * the entity at the given positions.
 */
package com.syrora.jiatianxia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.entity.FriendEntity;

import java.util.ArrayList;
import java.util.List;

public class ExpandBaseAdapter extends BaseExpandableListAdapter{
	ViewHolder holder;
	List<String> groupData = new ArrayList<String>();
	List<List<FriendEntity>> childData = new ArrayList<List<FriendEntity>>();
	private Context context;
	
	public ExpandBaseAdapter(Context context, List<String> groupData, List<List<FriendEntity>> childData){
		this.groupData = groupData;
		this.childData = childData;
		this.context = context;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(null == convertView){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_friend_table, null);
			holder = new ViewHolder();
			holder.tvTable = (TextView)convertView.findViewById(R.id.tv_friend_table);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.tvTable.setText(groupData.get(groupPosition));
		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Ids are plain positions, so they change whenever the lists change, and reporting unstable
	 * ids tells the list not to rely on them.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(null == convertView){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_friend_listview, null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView)convertView.findViewById(R.id.iv_friend_icon);
			holder.tvNum = (TextView)convertView.findViewById(R.id.tv_friend_num);
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_friend_name);
			holder.tvDisname = (TextView)convertView.findViewById(R.id.tv_disname);
			holder.tvOnline = (TextView)convertView.findViewById(R.id.tv_friend_online);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// The group index selects the child list and childPosition selects the friend inside it,
		// so childData.get(groupPosition) must exist for every group shown.
		List<FriendEntity> friendList = childData.get(groupPosition);
		holder.tvName.setText(friendList.get(childPosition).getFriendname());
		holder.tvDisname.setText(friendList.get(childPosition).getDisname());
		// Online status "0" shows as online and "1" as offline; any other value sets no text, so
		// the row keeps whatever the view last showed.
		if(friendList.get(childPosition).getOnline().equals("0")){
			holder.tvOnline.setText("在线");
		}else if(friendList.get(childPosition).getOnline().equals("1")){
			holder.tvOnline.setText("离线");
		}
		return convertView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns only the friend's name string, not the FriendEntity, so callers of getChild get
		// text.
		return childData.get(groupPosition).get(childPosition).getFriendname();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childData.get(groupPosition).size();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Shared by group and child rows; each layout fills only its own fields, tvTable for groups
	 * and the rest for children.
	 */
	public class ViewHolder{
		public ImageView ivIcon;
		public TextView tvTable;
		public TextView tvNum;
		public TextView tvName;
		public TextView tvOnline;
		public TextView  tvDisname;
	}
}
