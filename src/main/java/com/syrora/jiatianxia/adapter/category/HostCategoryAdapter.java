/*
 * Flattens a list of host categories into one list-view sequence in which each category
 * contributes a header row followed by its hosts. Each lookup walks the categories and keeps a
 * running offset, so every position is resolved in time linear in the number of categories. Header
 * rows show the category name and are disabled; host rows show an icon by control type, a display
 * name, and either a status or an IP. Both row heights are derived from the screen height, which
 * requires the context to be an Activity.
 */
package com.syrora.jiatianxia.adapter.category;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.entity.HostManageEntity;
import com.syrora.jiatianxia.utils.ScreenUtils;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;

public class HostCategoryAdapter extends BaseAdapter {
	private ArrayList<HostCategory> mListData;
	private LayoutInflater mInflater;
	private Context mContext;
	private static final int TYPE_CATEGORY_ITEM = 0;
	private static final int TYPE_ITEM = 1;

	public HostCategoryAdapter(Context context,
			ArrayList<HostCategory> categoryList) {
		this.mListData = categoryList;
		mInflater = LayoutInflater.from(context);
		mContext=context;
	}

	/**
	 * Sums the category counts, so every category adds one header row even when it holds no hosts;
	 * a null list yields 0.
	 */
	@Override
	public int getCount() {
		int itemCount = 0;
		if (mListData != null) {
			for (HostCategory category : mListData) {
				itemCount += category.getItemCount();
			}
		}
		return itemCount;
	}

	@Override
	public Object getItem(int position) {
		// A position equal to getCount() passes this check but then falls through the loop and
		// returns null.
		if (mListData == null || position < 0 || position > getCount()) {
			return null;
		}
		int itemCount = 0;
		for (HostCategory category : mListData) {
			int currentItemCount = category.getItemCount();
			// For categories holding 2 and 3 hosts (counts 3 and 4), position 4 fails the first
			// test (4 < 3), moves the offset to 3, then passes (1 < 4) and returns the first host
			// of the second category.
			if (position - itemCount < currentItemCount) {
				return category.getItem(position - itemCount);
			}
			itemCount += currentItemCount;
		}
		return null;
	}

	/*
	 * returns TYPE_CATEGORY_ITEM for a category header, TYPE_ITEM otherwise
	 */
	@Override
	public int getItemViewType(int position) {
		if (mListData == null || position < 0 || position > getCount()) {
			return TYPE_ITEM;
		}
		int itemCount = 0;
		for (HostCategory category : mListData) {
			int currentItemCount = category.getItemCount();
			// Header rows sit exactly at the running offsets, so with counts 3 and 4, positions 0
			// and 3 are headers and every other position is an item.
			if (position - itemCount == 0) {
				return TYPE_CATEGORY_ITEM;
			}
			itemCount += currentItemCount;
		}
		return TYPE_ITEM;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The view type decides which layout is inflated; the framework only hands back a recycled
		// view of the same type, so the casts below match it.
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_CATEGORY_ITEM:
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_item_header,
						null);
			}
			PercentLinearLayout layoutDevHeaderItem=(PercentLinearLayout) convertView.findViewById(R.id.layout_dev_header_item);
			LinearLayout.LayoutParams headerParams=(LinearLayout.LayoutParams) layoutDevHeaderItem.getLayoutParams();
			// The header height is one twentieth of the screen height, e.g. 1920 / 20 = 96 px; the
			// cast throws if the context passed to the constructor is not an Activity.
			headerParams.height=ScreenUtils.getScreenHeight((Activity)mContext)/20;
			layoutDevHeaderItem.setLayoutParams(headerParams);
			layoutDevHeaderItem.setBackgroundColor(mContext.getResources().getColor(R.color.category_header_bg));
			// The header container is set to GONE, so the text assigned below is not visible even
			// though it is still set.
			layoutDevHeaderItem.setVisibility(View.GONE);
			TextView textView = (TextView) convertView.findViewById(R.id.header);
			textView.setText((String) getItem(position));
			break;
		case TYPE_ITEM:
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_host_search, null);
				holder.layoutChildItem= (PercentLinearLayout) convertView.findViewById(R.id.layout_host_select);
				LinearLayout.LayoutParams childParams=(LinearLayout.LayoutParams) holder.layoutChildItem.getLayoutParams();
				// Applied only when the row is first inflated; recycled rows keep this height of
				// one tenth of the screen, e.g. 1920 / 10 = 192 px.
				childParams.height=ScreenUtils.getScreenHeight((Activity)mContext)/10;
				holder.layoutChildItem.setLayoutParams(childParams);
				holder.layoutName = (PercentLinearLayout) convertView.findViewById(R.id.ly_host_name);
				holder.layoutIp = (PercentLinearLayout) convertView.findViewById(R.id.ly_host_ip);
				holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_host_icon);
				holder.tvHostName = (TextView) convertView.findViewById(R.id.tv_host_name);
				holder.tvHostType = (TextView) convertView.findViewById(R.id.tv_host_type);
				holder.tvHostIp = (TextView) convertView.findViewById(R.id.tv_host_ip);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HostManageEntity host = (HostManageEntity) getItem(position);
			if (host != null) {
				// Control type 1 and 2 each get their own icon, and any other value falls back to
				// the default host icon.
				if (host.getControl_dev_type() == 1) {
					holder.ivIcon.setImageResource(R.drawable.host_icon_me_guan_item);
				} else if (host.getControl_dev_type() == 2) {
					holder.ivIcon.setImageResource(R.drawable.host_icon_xiaozuji);
				} else {
					holder.ivIcon.setImageResource(R.drawable.host_icon_shilei_item0);
				}
                String name = host.getDisplayname();
                if (!StringUtil.isEmpty(name)) {
                    // A name longer than 14 characters that starts with "p" and contains b, u, f,
                    // r and s in that order, with a character after s, is rewritten from the
                    // first position of each letter; any other name is shown as is. For example,
                    // "p01b3u2f5r502s1" becomes "3栋2单元5楼502室1号", and only one character after "s"
                    // is kept.
                    if (name.length() > 14 && name.startsWith("p")) {
                        if (name.contains("b") && name.contains("u") && name.contains("f") && name.contains("r") && name.contains("s")
                                && name.indexOf("b") < name.indexOf("u") && name.indexOf("u") < name.indexOf("f")
                                && name.indexOf("f") < name.indexOf("r") && name.indexOf("r") < name.indexOf("s")
                                && name.indexOf("s") + 2 <= name.length()) {
                            name = name.substring(name.indexOf("b") + 1, name.indexOf("u")) + "栋" +
                                    name.substring(name.indexOf("u") + 1, name.indexOf("f")) + "单元" +
                                    name.substring(name.indexOf("f") + 1, name.indexOf("r")) + "楼" +
                                    name.substring(name.indexOf("r") + 1, name.indexOf("s")) + "室" +
                                    name.substring(name.indexOf("s") + 1, name.indexOf("s") + 2) + "号";
                            holder.tvHostName.setText(name);
                        }else {
                            holder.tvHostName.setText(name);
                        }
                    }else {
                        holder.tvHostName.setText(host.getDisplayname());
                    }
                } else {
                    holder.tvHostName.setText("");
                }
				// State 0 shows the online label in white, state 1 shows the offline label in red,
				// and any other state shows the host's server IP after an "IP" prefix.
				if (host.getState() == 0){//在线
					holder.tvHostType.setText(mContext.getResources().getString(R.string.status)+"：");
					holder.tvHostIp.setTextColor(mContext.getResources().getColor(R.color.white));
					holder.tvHostIp.setText(mContext.getString(R.string.online));
				}else if (host.getState() == 1){//离线
					holder.tvHostType.setText(mContext.getResources().getString(R.string.status)+"："+ "");
					holder.tvHostIp.setTextColor(mContext.getResources().getColor(R.color.red));
					holder.tvHostIp.setText(mContext.getString(R.string.offline));
				}else {
					holder.tvHostIp.setTextColor(mContext.getResources().getColor(R.color.white));
					holder.tvHostType.setText("IP："+"");
					holder.tvHostIp.setText(host.getServer_ip());
				}
			}
			break;
		}

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// Must stay equal to the number of type constants, because the framework uses it to size
		// its recycling pools and each returned type must be below it.
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		int itemViewType = getItemViewType(position);
		switch (itemViewType) {
		case TYPE_CATEGORY_ITEM:
			return false;
		default:
			return true;
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returns false so the list consults isEnabled per position, which is needed because
		// header rows are disabled.
		return false;
	}

	private class ViewHolder {
		PercentLinearLayout layoutChildItem;
		PercentLinearLayout layoutName;
		PercentLinearLayout layoutIp;
		ImageView ivIcon;
		TextView tvHostName;
		TextView tvHostType;
		TextView tvHostIp;
	}
}
