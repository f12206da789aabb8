package com.syrora.jiatianxia.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.activity.ir.FragmentChangeCallback;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.utils.ACache;

/**
 * Base of the app's fragments, the fragment twin of BaseActivity: context is the hosting
 * BaseActivity, with its device helper (devUtil) and cache (mCache). isVisible tells whether the
 * user can see the fragment: it follows the ViewPager hint (setUserVisibleHint) and show/hide
 * (onHiddenChanged); whenever the fragment becomes visible while attached, lazyLoad() runs.
 * Subclasses also call lazyLoad() themselves once their views are ready.
 */
public abstract class BaseFragment extends Fragment {

	protected BaseActivity context;
	protected DeviceManageUtils devUtil;
	protected FragmentChangeCallback iCallback;
	protected boolean isVisible;
	protected ACache mCache;

	public BaseFragment() {
	}

	public BaseFragment(FragmentChangeCallback iCallback) {
		this.iCallback = iCallback;
	}

	@Override
	public void onAttach(Context ctx) {
		super.onAttach(ctx);
		FragmentActivity activity = getActivity();
		if (activity instanceof BaseActivity) {
			context = (BaseActivity) activity;
			devUtil = new DeviceManageUtils(context);
		}
		// A fragment rebuilt by the system has lost the callback it was created with; its host
		// activity (a BaseActivity) is that callback.
		if (iCallback == null && activity instanceof FragmentChangeCallback) {
			iCallback = (FragmentChangeCallback) activity;
		}
		mCache = ACache.get(ctx);
		isVisible = getUserVisibleHint() && !isHidden();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		changeVisibility(isVisibleToUser && !isHidden());
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		changeVisibility(!hidden && getUserVisibleHint());
	}

	private void changeVisibility(boolean visible) {
		isVisible = visible;
		if (visible && context != null) {
			lazyLoad();
		}
	}

	/** 延迟加载: loads the fragment's data once it is visible (subclasses check their own state). */
	protected abstract void lazyLoad();
}
