/*
 * Declares how a fragment asks its host to switch screens: add overloads take the current
 * fragment, the next fragment's class, extras and an optional tag, while pop overloads act on a
 * given FragmentManager.
 */
package com.syrora.jiatianxia.activity.ir;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public interface FragmentChangeCallback {
	public void addFragmentChange(Fragment currFragment ,Class<? extends Fragment> clazz, Bundle extras) throws Exception;

	public void popFragmentChange(FragmentManager fragmentManager);

	public void popFragmentChange(FragmentManager fragmentManager, String name, int pop_back_stack_inclusive);

	public void addFragmentChange(Fragment currFragment, Class<? extends Fragment> clazz, Bundle extras, String tag) throws Exception;
	
}
