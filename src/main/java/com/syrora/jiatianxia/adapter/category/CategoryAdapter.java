package com.syrora.jiatianxia.adapter.category;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.IconList;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.utils.ScreenUtils;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;

/**
 * Shows every Category (one room) as one flat list: a header row with the room name, then its
 * devices. getItem returns the room name String for header rows and the DevicesInfoEntity for
 * device rows; getItemViewType tells them apart (TYPE_CATEGORY_ITEM = 0 for headers).
 */
public class CategoryAdapter extends BaseAdapter {
	private ArrayList<Category> mListData;
	private LayoutInflater mInflater;
	private Context mContext;
	private static final int TYPE_CATEGORY_ITEM = 0;
	private static final int TYPE_ITEM = 1;

	public CategoryAdapter(Context context, ArrayList<Category> categoryList) {
		this.mListData = categoryList;
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	@Override
	public int getCount() {
		// Each category counts its own header row, so an empty category still adds 1 row.
		int itemCount = 0;
		if (mListData != null) {
			for (Category category : mListData) {
				itemCount += category.getItemCount();
			}
		}
		return itemCount;
	}

	@Override
	public Object getItem(int position) {
		if (mListData == null || position < 0 || position >= getCount()) {
			return null;
		}
		// Walks through the rooms, subtracting each room's row count to find the local index.
		int itemCount = 0;
		for (Category category : mListData) {
			int currentItemCount = category.getItemCount();
			if (position - itemCount < currentItemCount) {
				return category.getItem(position - itemCount);
			}
			itemCount += currentItemCount;
		}
		return null;
	}

	@Override
	public int getItemViewType(int position) {
		if (mListData == null || position < 0 || position >= getCount()) {
			return TYPE_ITEM;
		}
		int itemCount = 0;
		for (Category category : mListData) {
			// A row is a header only when it falls exactly on a room's start offset.
			if (position - itemCount == 0) {
				return TYPE_CATEGORY_ITEM;
			}
			itemCount += category.getItemCount();
		}
		return TYPE_ITEM;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_CATEGORY_ITEM: {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_item_header, null);
			}
			PercentLinearLayout layoutHeader = (PercentLinearLayout) convertView.findViewById(R.id.layout_dev_header_item);
			LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) layoutHeader.getLayoutParams();
			// A room header is 1/20 of the screen height; mContext must be an Activity.
			headerParams.height = ScreenUtils.getScreenHeight((Activity) mContext) / 20;
			layoutHeader.setLayoutParams(headerParams);
			layoutHeader.setBackgroundColor(mContext.getResources().getColor(R.color.category_header_bg));
			TextView textView = (TextView) convertView.findViewById(R.id.header);
			textView.setText((String) getItem(position));
			break;
		}
		case TYPE_ITEM:
		default: {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listview_item, null);
				holder.layoutChildItem = (PercentLinearLayout) convertView.findViewById(R.id.layout_dev_child_item);
				LinearLayout.LayoutParams childParams = (LinearLayout.LayoutParams) holder.layoutChildItem.getLayoutParams();
				// A device row is 1/11 of the screen height.
				childParams.height = ScreenUtils.getScreenHeight((Activity) mContext) / 11;
				holder.layoutChildItem.setLayoutParams(childParams);
				holder.ivDevIcon = (ImageView) convertView.findViewById(R.id.iv_device_icon);
				holder.tvDevName = (TextView) convertView.findViewById(R.id.tv_device_name);
				holder.tvDevType = (TextView) convertView.findViewById(R.id.tv_device_type);
				holder.tvDevVersions = (TextView) convertView.findViewById(R.id.tv_device_versions);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DevicesInfoEntity device = (DevicesInfoEntity) getItem(position);
			if (device != null) {
				holder.tvDevName.setText(device.getDev_name());
				// Panels and locks get localized labels; every other type shows the class name
				// sent with the device.
				if ("panel".equals(device.getDev_class_type())) {
					holder.tvDevType.setText(mContext.getString(R.string.str_secenpanal));
				} else if ("lock".equals(device.getDev_class_type())) {
					holder.tvDevType.setText(mContext.getString(R.string.str_lock));
				} else {
					holder.tvDevType.setText(device.getDev_class_name());
				}
				String version = device.getDev_version();
				if (TextUtils.isEmpty(version) || "null".equalsIgnoreCase(version)) {
					holder.tvDevVersions.setText("----");
				} else if (version.length() > 8) {
					holder.tvDevVersions.setText(version.substring(0, 8));
				} else {
					holder.tvDevVersions.setText(version);
				}
				try {
					// The icon is looked up from "dev_icon_" plus the class type, with
					// dev_icon_light_one when it cannot be loaded.
					Picasso.with(mContext).load(IconList.getIconId("dev_icon_" + device.getDev_class_type()))
							.error(R.drawable.dev_icon_light_one).fit().centerCrop().into(holder.ivDevIcon);
				} catch (Exception e) {
				}
			}
			break;
		}
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		// Room headers cannot be clicked.
		return getItemViewType(position) != TYPE_CATEGORY_ITEM;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	private class ViewHolder {
		PercentLinearLayout layoutChildItem;
		ImageView ivDevIcon;
		TextView tvDevName;
		TextView tvDevType;
		TextView tvDevVersions;
	}
}
