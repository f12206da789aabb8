/*
 * Shows two friend tabs. The MainBottomBar callback swaps MyfriendFragment for tab 0 or
 * MyfriendFragment2 for tab 1 into layout_message_info, and the starting tab comes from the
 * "friends_flag" extra. A badge counts friend records read from the local database when the screen
 * is created, and MyfriendFragment2 updates it later through onCounts.
 */
package com.syrora.jiatianxia.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.MsgRcvEntity;
import com.syrora.jiatianxia.fragment.MyfriendFragment;
import com.syrora.jiatianxia.fragment.MyfriendFragment2;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.utils.DBManager;
import com.syrora.jiatianxia.utils.DataBaseHelper;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.view.MainBottomBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友管理 已加好友 未添加的好友
 */
public class MyFriendManageActivity extends BaseActivity implements
		View.OnClickListener, MyfriendFragment2.onMyfriendsListener {
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View lv_return;
	@ViewInject(id = R.id.tv_title)
	TextView textViewTitle;
	@ViewInject(id = R.id.tv_friend_unadd)
	TextView tvUnfriends;
	private String userName;
	private MainBottomBar mMainBottomBar;
	private int selectedMode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_manage);
		try {
			// If this lookup fails, userName stays null and getUnReadMsg leaves the badge
			// untouched.
			userName = (String) context.getFromSharedPreferences("com.syrora.jiatianxia_userinfo", "curUserName");
		} catch (Exception e) {

		}
		initViews();
		getUnReadMsg();
	}

	@Override
	protected void initViews() {
		textViewTitle.setText(XHCApplication.getContext().getString(R.string.str_friendmanage));
		mMainBottomBar = (MainBottomBar) findViewById(R.id.top_message_bar);
		mMainBottomBar.setCallBack(new MainBottomBar.CallBack() {
			@Override
			public void call(int requestTab, int tab) {
				// Each tab switch creates a new fragment instance, so the previous tab's fragment
				// state is not kept.
				if (tab == 0) {
					Fragment nearFragment = new MyfriendFragment();
					switchFragment(nearFragment, null);
				} else if (tab == 1) {
					Fragment fgm = new MyfriendFragment2();
					switchFragment(fgm, null);
				}
			}
		});
		selectedMode = getIntent().getIntExtra("friends_flag", 0);
		mMainBottomBar.setSelected(selectedMode);
	}

	@Override
	protected void registerListeners() {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab: // 返回
			finish();
			break;
		}
	}

	/**
	 * Replaces the content fragment and commits, then closes menuWindow if one is showing; the
	 * callers here pass null.
	 */
	public void switchFragment(Fragment ft, PopupWindow menuWindow) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.layout_message_info, ft);
		transaction.commit();
		if (menuWindow != null && menuWindow.isShowing()) {
			menuWindow.dismiss();
		}
	}

	/**
	 * Counts the rows returned by queryFriends(1101, userName, 0) whose friendtype is 0 or 1.
	 * Without a user name, or with a null result, the badge is left unchanged.
	 */
	private void getUnReadMsg() {
		DBManager dbManager = new DBManager(context,
				DataBaseHelper.dataBaseName, null, DataBaseHelper.VERSION);
		if (!StringUtil.isEmpty(userName)) {
			List<MsgRcvEntity> queryFriends = dbManager.queryFriends(
					1101, userName,
					0);
			if (queryFriends != null) {
				List<MsgRcvEntity> list = new ArrayList<MsgRcvEntity>();
				for (int i = 0; i < queryFriends.size(); i++) {
					MsgRcvEntity msgRcvEntity = queryFriends.get(i);
					if (msgRcvEntity.getFriendtype() == 0
							|| msgRcvEntity.getFriendtype() == 1) {
						list.add(msgRcvEntity);
					}
				}
				setUnfriends(list.size());
			}
		}
	}

	private void setUnfriends(int count) {
		// A positive count shows the number, for example 3 shows "3"; zero or below hides the
		// badge.
		if (count > 0) {
			tvUnfriends.setVisibility(View.VISIBLE);
			tvUnfriends.setText("" + count);
		} else {
			tvUnfriends.setVisibility(View.GONE);
			tvUnfriends.setText("");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCounts(int count) {
		setUnfriends(count);
	}
}
