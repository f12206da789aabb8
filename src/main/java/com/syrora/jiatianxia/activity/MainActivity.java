/*
 * Builds a three-page ViewPager that changes page only through the bottom bar's callback, which
 * also stores the tab in the static curUIIndex. Unread friend-request and residential-message
 * counts are read from the local database at start and again on each RCV_REMOTE_MSG broadcast;
 * other screens read them through the getters. After each recount it sends RCV_REMOTE_MSG_REFRESH.
 * The receiver is registered in registerListeners, after initViews has run, and unregistered in
 * onDestroy.
 */
package com.syrora.jiatianxia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.adapter.FragmentpagerAdapter;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.entity.MsgRcvEntity;
import com.syrora.jiatianxia.entity.MsgOfflineEntity;
import com.syrora.jiatianxia.fragment.HomeFragment1;
import com.syrora.jiatianxia.fragment.MyInfoFragment;
import com.syrora.jiatianxia.fragment.ServerFragment;
import com.syrora.jiatianxia.utils.DBManager;
import com.syrora.jiatianxia.utils.DataBaseHelper;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.view.MainBottomBar;

import java.util.List;

/**
 * 主界面: home, service and me tabs, switched by the bottom bar
 */
public class MainActivity extends BaseActivity {

	/** The tab on screen: 0 home, 1 service, 2 me. */
	public static int curUIIndex = 0;

	private ViewPager viewPager;
	private MainBottomBar mMainBottomBar;
	private FragmentpagerAdapter fragmentpagerAdapter;
	private int msgFriends;
	private int msgResidential;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();
		registerListeners();
	}

	@Override
	protected void initViews() {
		viewPager = (ViewPager) findViewById(R.id.main_vPager);
		// With three pages, a limit of 3 keeps every fragment alive, so switching tabs does not
		// rebuild them.
		viewPager.setOffscreenPageLimit(3);
		// Page order matches the bottom bar's tabs.
		fragmentpagerAdapter = new FragmentpagerAdapter(getSupportFragmentManager(),
				new Class[] { HomeFragment1.class, ServerFragment.class, MyInfoFragment.class }, new Bundle[] {});
		viewPager.setAdapter(fragmentpagerAdapter);
		mMainBottomBar = (MainBottomBar) findViewById(R.id.main_bottom_bar);
		mMainBottomBar.setCallBack(new MainBottomBar.CallBack() {
			@Override
			public void call(int requestTab, int tab) {
				curUIIndex = tab;
				// Passing false jumps straight to the page without the scroll animation.
				viewPager.setCurrentItem(tab, false);
			}
		});
		// Reset here because the static field outlives an earlier MainActivity instance in the
		// same process.
		curUIIndex = 0;
		mMainBottomBar.setSelected(0);
		countUnreadMsg();
	}

	@Override
	protected void registerListeners() {
		registerReceiver(msgReceiver, new IntentFilter(GlobalConstant.RCV_REMOTE_MSG));
	}

	public int getMsgFriends() {
		return msgFriends;
	}

	public int getMsgResidential() {
		return msgResidential;
	}

	/** Unread friend requests (cloud 1101) and unread residential messages (offline type 1) of the user. */
	private void countUnreadMsg() {
		String userName = (String) getFromSharedPreferences("com.syrora.jiatianxia_userinfo", "curUserName");
		// If no user is stored, the counts keep their previous values, which are 0 on the first
		// call.
		if (StringUtil.isEmpty(userName)) {
			return;
		}
		// Opens a new DBManager on every call, both at start and on each broadcast.
		DBManager dbManager = new DBManager(context, DataBaseHelper.dataBaseName, null, DataBaseHelper.VERSION);
		List<MsgRcvEntity> friends = dbManager.queryFriends(1101, userName, 0);
		// A null query result counts as no unread messages.
		msgFriends = friends == null ? 0 : friends.size();
		List<MsgOfflineEntity> residential = dbManager.queryOfflineMsg(1, userName, 0);
		msgResidential = residential == null ? 0 : residential.size();
	}

	/** A new cloud message: recount, then let the service tab refresh its badges. */
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The recount runs first, so the counts are already updated when the refresh broadcast
			// goes out.
			countUnreadMsg();
			sendBroadcast(new Intent(GlobalConstant.RCV_REMOTE_MSG_REFRESH));
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in registerListeners; without this call the receiver would
		// stay registered after the activity is gone.
		unregisterReceiver(msgReceiver);
		super.onDestroy();
	}
}
