/*
 * Groups device entities under one name for a sectioned list. Position 0 stands for the name
 * itself and positions 1 onward map to the added items in insertion order, so the count is always
 * the item count plus one.
 */
package com.syrora.jiatianxia.adapter.category;

import com.syrora.jiatianxia.entity.DevicesInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class Category {
	private String mCategoryName;
	private List<DevicesInfoEntity> mCategoryItem = new ArrayList<DevicesInfoEntity>();

	public Category(String mCategoryName) {
		this.mCategoryName = mCategoryName;
	}

	public String getmCategoryName() {
		return mCategoryName;
	}

	public void addItem(DevicesInfoEntity devicesInfoEntity) {
		this.mCategoryItem.add(devicesInfoEntity);
	}

	/**
	 * With two items added, position 2 returns the second item (list index 1); position 3 or any
	 * negative position other than 0 makes the list throw an index exception.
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
