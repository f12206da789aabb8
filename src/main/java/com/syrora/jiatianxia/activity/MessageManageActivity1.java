/*
 * Sets up a screen that applies the saved skin, reads the current user name, and then loads the
 * user's friend list from the server ten entries at a time. Each request goes out through
 * XhcSendData, and the reply comes back through the listener into getdata. getdata keeps only
 * entries of type 2 as Xiaoqu objects and asks for the next page while the reported total exceeds
 * the pages fetched so far. friendPage, map and xiaoqus are shared state between initXiaoqu and
 * getdata. Tapping the selector opens a popup that is given the collected list.
 */
package com.syrora.jiatianxia.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.syrora.changeskin.SkinManager;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.popupwindow.SelectXiaoQuPopupWindow;
import com.syrora.jiatianxia.popupwindow.Xiaoqu;
import com.syrora.jiatianxia.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import xhc.smarthome.opensdk.communication.XhcSendData;
import xhc.smarthome.opensdk.interfaces.XhcGetRemoteDataListener;

public class MessageManageActivity1 extends BaseActivity implements
		View.OnClickListener {
	private View back;
	private SelectXiaoQuPopupWindow popup;
	private View xiaoqu_select;
	private TextView xiaoqu_show;
	/**
	 * Accumulates Xiaoqu entries across all pages. It is cleared only when page 1 is requested,
	 * and it is handed to the popup when the popup is opened.
	 */
	private List<Xiaoqu> xiaoqus = new ArrayList<Xiaoqu>();
	/**
	 * This is a 1-based page index that drives the request offset, for example page 3 gives offset
	 * (3-1)*10 = 20.
	 */
	private int friendPage = 0;
	/**
	 * One request map is reused for every page and is cleared before it is refilled.
	 */
	private HashMap<String, Object> map = new HashMap<String, Object>();
	private String userName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_message1);
	
		String bg = "";
		// A skin value already cached in XHCApplication.bg wins. Otherwise the stored preference
		// is read, any value above 3 falls back to "0", and the result is cached for later
		// screens.
		if (StringUtil.isEmpty(XHCApplication.bg)) {
			if (getFromSharedPreferences("skin_bg_setting", "skin_bg_value") != null) {
				bg = (String) getFromSharedPreferences("skin_bg_setting",
						"skin_bg_value");
				if (Integer.parseInt(bg.trim()) > 3) {
					bg = "0";
				}
				XHCApplication.bg = bg;
			}
		} else {
			bg = XHCApplication.bg;
		}
		// An empty value means no skin was ever stored, so the current skin is left unchanged.
		if (!StringUtil.isEmpty(bg)) {
			SkinManager.getInstance().changeSkin(bg);
		}
		// userName stays null if the preference is missing or is not a String, because the cast
		// failure is swallowed here.
		try {
			if (getFromSharedPreferences("com.syrora.jiatianxia_userinfo",
					"curUserName") != null) {
				userName = (String) getFromSharedPreferences(
						"com.syrora.jiatianxia_userinfo", "curUserName");
			}
		} catch (Exception e) {
			
		}
		initViews();
		// Setting page 1 before the first request makes initXiaoqu clear the list and start at
		// offset 0.
		friendPage = 1;
		initXiaoqu();
	}

	private void initXiaoqu() {
		// keep the entries of earlier pages while paging on
		if (friendPage == 1) {
			xiaoqus.clear();
		}
		map.clear();
		map.put("cmd", 1032);
		map.put("count", 10);
		map.put("username", userName);
		map.put("offset", (friendPage-1)*10);
		Log.d("string", "initXiaoqu"+map.toString());
		XhcSendData.sendMessageToserver(map, listener);
	}

	@Override
	protected void initViews() {
		back = findViewById(R.id.back);
		back.setOnClickListener(this);
		xiaoqu_show = (TextView) findViewById(R.id.xiaoqu_show);
		xiaoqu_select = findViewById(R.id.xiaoqu_select);
		xiaoqu_select.setOnClickListener(this);
	}

	@Override
	protected void registerListeners() {
	}
	/**
	 * Loads the whole preference file via getAll and returns the raw stored value, or null when
	 * the key is absent; callers cast the result themselves.
	 */
	public Object getFromSharedPreferences(String name, String key) {
		SharedPreferences sharedPreferences = getSharedPreferences(name, 0);
		Map<String, ?> map = sharedPreferences.getAll();
		return map.get(key);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.xiaoqu_select:
			// The selector toggles the popup. A second tap dismisses it and drops the reference,
			// so the next tap builds a fresh popup with the current list.
			if (popup != null) {
				if (popup.isShowing()) {
					popup.dismiss();
				}
				popup = null;
			} else {
				popup = new SelectXiaoQuPopupWindow(MessageManageActivity1.this);
				popup.setOutsideTouchable(true);
				// Shows the popup at the top center, pushed down by 10% of the screen height, for
				// example 192 px on a 1920 px display.
				popup.showAtLocation(
						xiaoqu_select,
						Gravity.TOP
								| Gravity.CENTER_HORIZONTAL,
						0,
						(int) (getWindowManager().getDefaultDisplay()
								.getHeight() * 0.1));
				popup.setXiaoquData(xiaoqus);
			}
			break;
		default:
			break;
		}	
	}
	private XhcGetRemoteDataListener listener = new XhcGetRemoteDataListener() {	
		@Override
		public void IDataBackSuccess(int arg0, int arg1, String arg2) {	
			getdata(arg2);
		}
	};
	/**
	 * Handles only replies whose cmd is 1032. Any JSON error is swallowed, which silently stops
	 * further paging.
	 */
	protected void getdata(String string) {
		try {
			JSONObject jsonObject = new JSONObject(string);
			switch (jsonObject.getInt("cmd")) {
			case 1032:
				Log.d("string", "getdata arg2:"+string);
				JSONArray jsonArray = jsonObject.getJSONArray("friendlist");
				for(int i=0;i<jsonArray.length();i++){
					JSONObject object = jsonArray.getJSONObject(i);
					// Entries of any other type are skipped and never reach the popup.
					if(object.getInt("type")==2){
						Xiaoqu xiaoqu = new Xiaoqu();
						xiaoqu.friendname = object.getString("friendname");
						xiaoqu.disname = object.getString("disname");
						xiaoqus.add(xiaoqu);
					}
				}
				int total = jsonObject.getInt("total");
				// For example, with total 25, page 1 (10 < 25) and page 2 (20 < 25) each trigger
				// another request, and page 3 (30) stops, so three requests are made.
				if(total>friendPage*10){
					friendPage++;
					initXiaoqu();
				}
				break;
		}
		} catch (Exception e) {
		}
	}
}
