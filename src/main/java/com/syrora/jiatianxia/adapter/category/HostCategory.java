/*
 * Groups host entities under one name so a sectioned list can show the name as a header row
 * followed by the hosts, kept in the order they were added; the count is always the host count
 * plus one.
 */
package com.syrora.jiatianxia.adapter.category;

import com.syrora.jiatianxia.entity.HostManageEntity;

import java.util.ArrayList;
import java.util.List;

public class HostCategory {
	private String mCategoryName;
	private List<HostManageEntity> mCategoryItem = new ArrayList<HostManageEntity>();

	public HostCategory(String mCategoryName) {
		this.mCategoryName = mCategoryName;
	}

	public String getmCategoryName() {
		return mCategoryName;
	}

	public void addItem(HostManageEntity hostManageEntity) {
		this.mCategoryItem.add(hostManageEntity);
	}

	/**
	 * Position 0 yields the category name as a String, and any other position p yields the host at
	 * index p - 1, so callers must check the type of the result before casting it.
	 */
	public Object getItem(int position) {
		Object object=null;
		if (position==0) {
			object=mCategoryName;
		}else {
			object=mCategoryItem.get(position-1);
		}
		return object;
	}

	/**
	 * 返回当前分类下有多少item,在参数上另加一行
	 * 
	 * @return
	 */
	public int getItemCount() {
		return mCategoryItem.size() + 1;
	}
}
