/*
 * Declares the callback through which a host activity learns which copy-learn waiting fragment is
 * currently selected.
 */
package com.syrora.jiatianxia.fragment.interfac;

import com.syrora.jiatianxia.fragment.ir.DevIirCopeWaitingFragment;

public interface FragmentBackInterface {
	/**
	 * 告诉宿主Activity当前Fragment被选中了
	 */
	public void setSelectedFragment(DevIirCopeWaitingFragment selectedFragment);
}
