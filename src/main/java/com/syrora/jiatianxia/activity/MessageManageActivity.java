package com.syrora.jiatianxia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.entity.MsgOfflineEntity;
import com.syrora.jiatianxia.fragment.OffLineMsgFragment1;
import com.syrora.jiatianxia.fragment.OffLineMsgFragment2;
import com.syrora.jiatianxia.fragment.OffLineMsgFragment3;
import com.syrora.jiatianxia.tool.RemoteControlUtils;
import com.syrora.jiatianxia.utils.DBManager;
import com.syrora.jiatianxia.utils.DataBaseHelper;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.view.MainBottomBar;

import java.util.List;

/**
 * 消息管理: the offline messages the cloud sent to this user (kept in the local database), opened
 * from the service tab. It is MessageManageActivity1's screen (back, title and the user's
 * community list, cloud 1032) with one tab per message type below it: OffLineMsgFragment1
 * (msgtype 1, community messages), OffLineMsgFragment2 (msgtype 2) and OffLineMsgFragment3
 * (msgtype 3). The extra "msg_select_fragment" picks the first tab shown (default 0). Each tab
 * shows its unread count; the fragments report changes through their listeners, and on leaving,
 * the main screen is told to recount its badge.
 */
public class MessageManageActivity extends MessageManageActivity1 implements
		OffLineMsgFragment1.onResidentialListener1, OffLineMsgFragment2.onResidentialListener2,
		OffLineMsgFragment3.onResidentialListener3 {

	/** Offline message type (msgtype) of each tab, in tab order. */
	private static final int[] TAB_MSG_TYPES = new int[] { 1, 2, 3 };
	private static final int[] TAB_NAMES = new int[] { R.string.msg_tab_residential,
			R.string.msg_tab_notice, R.string.msg_tab_system };
	private static final int[] TAB_VIEWS = new int[] { R.id.tv_msg_tab1, R.id.tv_msg_tab2,
			R.id.tv_msg_tab3 };

	private MainBottomBar mMainBottomBar;
	private int currentTab = -1;
	private int[] unreadCounts = new int[TAB_MSG_TYPES.length];
	private boolean countsChanged = false;
	private String userName;
	private DBManager dbManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerListeners();
	}

	/**
	 * MessageManageActivity1.onCreate sets its own layout; this screen's layout has the same
	 * community bar (back, xiaoqu_show, xiaoqu_select) with the message tabs under it.
	 */
	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId == R.layout.acticity_message1 ? R.layout.activity_message_manage
				: layoutResId);
	}

	@Override
	protected void initViews() {
		// back and the community list of the old screen
		super.initViews();
		((TextView) findViewById(R.id.xiaoqu_show)).setText(R.string.residential_msg);
		Object name = getFromSharedPreferences("com.syrora.jiatianxia_userinfo", "curUserName");
		userName = name == null ? null : name.toString();
		dbManager = new DBManager(context, DataBaseHelper.dataBaseName, null, DataBaseHelper.VERSION);
		countUnreadMsg();

		mMainBottomBar = (MainBottomBar) findViewById(R.id.top_message_bar);
		mMainBottomBar.setCallBack(new MainBottomBar.CallBack() {
			@Override
			public void call(int previousTab, int tab) {
				// Tapping the tab already shown keeps its list as it is.
				if (tab != currentTab) {
					switchFragment(tab);
				}
			}
		});
		int selected = getIntent().getIntExtra("msg_select_fragment", 0);
		if (selected < 0 || selected >= TAB_MSG_TYPES.length) {
			selected = 0;
		}
		mMainBottomBar.setSelected(selected);
	}

	@Override
	protected void registerListeners() {
		super.registerListeners();
		registerReceiver(msgReceiver, new IntentFilter(GlobalConstant.RCV_REMOTE_MSG));
	}

	/**
	 * Every tab change builds a new fragment, which reads its messages from the database again.
	 */
	private void switchFragment(int tab) {
		Fragment fragment;
		switch (tab) {
		case 1:
			fragment = new OffLineMsgFragment2();
			break;
		case 2:
			fragment = new OffLineMsgFragment3();
			break;
		default:
			tab = 0;
			fragment = new OffLineMsgFragment1();
			break;
		}
		// The fragments need their arguments; "title" is the tab's name.
		Bundle bundle = new Bundle();
		bundle.putString("title", getString(TAB_NAMES[tab]));
		fragment.setArguments(bundle);
		currentTab = tab;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.layout_message_info, fragment);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * MessageManageActivity1 asks for the community list with a listener of its own, which the SDK
	 * then keeps as its one cloud listener: every cloud packet goes on to the app's helper too, so
	 * the messages and friend requests pushed meanwhile are still kept.
	 */
	@Override
	protected void getdata(String string) {
		super.getdata(string);
		RemoteControlUtils.getInstance().xhcGetDataBackListener.IDataBackSuccess(0, 0, string);
	}

	/** Unread messages of each type for the current user, shown on the tabs. */
	private void countUnreadMsg() {
		for (int i = 0; i < TAB_MSG_TYPES.length; i++) {
			int count = 0;
			if (!StringUtil.isEmpty(userName)) {
				List<MsgOfflineEntity> unread = dbManager.queryOfflineMsg(TAB_MSG_TYPES[i], userName, 0);
				count = unread == null ? 0 : unread.size();
			}
			unreadCounts[i] = count;
			showTabCount(i);
		}
	}

	private void setUnreadCount(int tab, int count) {
		if (unreadCounts[tab] != count) {
			unreadCounts[tab] = count;
			countsChanged = true;
		}
		showTabCount(tab);
	}

	private void showTabCount(int tab) {
		TextView tabView = (TextView) findViewById(TAB_VIEWS[tab]);
		if (tabView == null) {
			return;
		}
		String label = getString(TAB_NAMES[tab]);
		int count = unreadCounts[tab];
		tabView.setText(count > 0 ? getString(R.string.msg_tab_count, label, count) : label);
	}

	@Override
	public void onCounts1(int counts) {
		setUnreadCount(0, counts);
	}

	@Override
	public void onCounts2(int counts) {
		setUnreadCount(1, counts);
	}

	@Override
	public void onCounts3(int counts) {
		setUnreadCount(2, counts);
	}

	/** A new cloud message was stored: recount and reload the tab on screen. */
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			countUnreadMsg();
			if (currentTab >= 0) {
				switchFragment(currentTab);
			}
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(msgReceiver);
		// Messages read or deleted here change the service tab's badge: the main screen recounts
		// on this broadcast.
		if (countsChanged) {
			sendBroadcast(new Intent(GlobalConstant.RCV_REMOTE_MSG));
		}
		super.onDestroy();
	}
}
