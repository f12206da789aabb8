/*
 * Supplies the TV key layout: onCreate sets positionInArray before onCreateView, so the base init
 * keeps it.
 */
package com.syrora.jiatianxia.fragment.ir;

import android.os.Bundle;

import com.syrora.jiatianxia.activity.ir.FragmentChangeCallback;

/**
 * @Description: 复制学习
 */
public class DevIirCopyToLearnTvFragment extends DevIirCopyToLearnFragment {

	public static int keyQuantity = 25;
	public DevIirCopyToLearnTvFragment(FragmentChangeCallback iCallback) {
		super(iCallback);
	}

	public DevIirCopyToLearnTvFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The array holds 25 key ids, matching keyQuantity, and the grid shows them in this order.
		positionInArray = new int[] { 0, 15, 14, 31, 77, 78, 79, 80, 1, 2, 3, 4, 21, 22, 23, 16, 24, 25, 26, 20, 27,
				28, 29, 30, 12};
	}

}
