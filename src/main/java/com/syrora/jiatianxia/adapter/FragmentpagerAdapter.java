/*
 * Supplies ViewPager pages by creating a new Fragment from a class array, optionally with the
 * argument Bundle at the same index. It also stores a page index that the caller can read back
 * later.
 */
package com.syrora.jiatianxia.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Fragment分页适配
 */

public class FragmentpagerAdapter extends FragmentPagerAdapter {
	private Class<?>[] fragmentClass;
	private Bundle[] mBundles;
	private int currentIndex;

	public FragmentpagerAdapter(FragmentManager fm,
			Class<?>[] fragment) {
		super(fm);
		fragmentClass = fragment;
	}
	
	public FragmentpagerAdapter(FragmentManager fm,
			Class<?>[] fragment,Bundle[] bundles) {
		super(fm);
		fragmentClass = fragment;
		mBundles = bundles;
	}
	
	@Override
	public Fragment getItem(int index) {
		try {
			// newInstance needs a public no-argument constructor; any failure is printed and null
			// is returned.
			Fragment lastFragment = (Fragment) fragmentClass[index]
					.newInstance();
			// A bundles array shorter than the class array leaves the remaining pages without
			// arguments.
			if(mBundles != null && index < mBundles.length){
				lastFragment.setArguments(mBundles[index]);
			}
			return lastFragment;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public int getCount() {
		return fragmentClass == null ? 0 : fragmentClass.length;
	}
	
	// 保存当前索引
	public void saveCurrentIndex(int index) {
		currentIndex = index;
	}
	
	// 获取保存的当前索引
	public int getSaveCurrentIndex() {
		return currentIndex;
	}
}
