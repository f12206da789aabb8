/*
 * Hosts the five linkage screens as fragments in a ViewPager and keeps the pager in step with a
 * bottom tab bar and the title. Tapping a tab jumps without animation to the page with the same
 * index. Swiping to a page selects the matching tab, sets that page's title and calls the
 * fragment's onResume. The back view finishes the activity.
 */
package com.syrora.jiatianxia.activity.linkage;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.adapter.FragmentpagerAdapter;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.fragment.EnvLinkageFragment;
import com.syrora.jiatianxia.fragment.GroupLinkageFragment;
import com.syrora.jiatianxia.fragment.SecurityLinkageFragment;
import com.syrora.jiatianxia.fragment.StateLinkageFragment;
import com.syrora.jiatianxia.fragment.TimingLinkageFragment;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.view.MainBottomBar;

/**
 * 联动管理界面
 * 
 */
public class LinkageManageActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View lv_return;
	@ViewInject(id = R.id.layout_top_right)
	View layoutTopRight;
	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;


	private ViewPager viewPager;
	private MainBottomBar mMainBottomBar; // 底部状态栏
	/**
	 * Built in initViewPager and used again in onPageSelected to reach the fragment for the
	 * selected page.
	 */
	FragmentpagerAdapter fragmnetpageradapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linkage_management);
		// The pager is set up before initViews, which then sets the starting title.
		initViewPager(savedInstanceState);
		initViews();
	}

	@Override
	protected void initViews() {
		tvTitle.setText(getString(R.string.group_linkage));
	}

	/**
	 * 初始化Viewpager
	 */
	private void initViewPager(Bundle savedInstanceState) {
		viewPager = (ViewPager) findViewById(R.id.packpage_vPager);
		// A limit of 5 covers the five pages, so every fragment stays alive once created.
		viewPager.setOffscreenPageLimit(5);
		// Page order must match the bottom bar tab indexes and the titles in onPageSelected: 0
		// group, 1 security, 2 environment, 3 timing, 4 state.
		fragmnetpageradapter = new FragmentpagerAdapter(
				getSupportFragmentManager(), new Class[] {
						GroupLinkageFragment.class,
						SecurityLinkageFragment.class,
						EnvLinkageFragment.class, TimingLinkageFragment.class,
						StateLinkageFragment.class },
				new Bundle[] {});
		viewPager.setAdapter(fragmnetpageradapter);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		viewPager.setCurrentItem(0);
		mMainBottomBar = (MainBottomBar) findViewById(R.id.bottom_linkage_bar);
		// The tab id is used directly as the page index, so the tab order must match the fragment
		// order.
		mMainBottomBar.setCallBack(new MainBottomBar.CallBack() {

			@Override
			public void call(int templateId, int tabId) {
				viewPager.setCurrentItem(tabId, false);
			}
		});
		// Selects the first tab to match page 0, set just above.
		mMainBottomBar.setSelected(0);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.lv_left_tab:
			finish();
			break;
		}
	}

	@Override
	protected void registerListeners() {
	}

	/**
	 * Viewpager页面改变事件
	 * 
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			mMainBottomBar.setSelected(position);
			// Positions 0 to 4 each set their own title; any other position keeps the old title.
			if (position == 0) {
				tvTitle.setText(XHCApplication.getContext().getString(
						R.string.str_grouplinkage));
			} else if (position == 1) {
				tvTitle.setText(XHCApplication.getContext().getString(
						R.string.str_securitylinkage));
			} else if (position == 2) {
				tvTitle.setText(XHCApplication.getContext().getString(
						R.string.str_envlinkage));
			} else if (position == 3) {
				tvTitle.setText(XHCApplication.getContext().getString(
						R.string.str_timeinglinkage));
			} else if (position == 4) {
				tvTitle.setText(XHCApplication.getContext().getString(
						R.string.str_statelinkage));
			}
			// Calls onResume on the fragment the adapter returns for this position each time the
			// page is selected, in addition to the normal lifecycle calls.
			fragmnetpageradapter.getItem(position).onResume();
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}
}
