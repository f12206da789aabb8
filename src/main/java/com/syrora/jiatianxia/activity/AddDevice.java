/*
 * Add-device screen: the launching Intent's dev_select_fragment code picks which add-device
 * fragment fills layout_device_add. A popup menu built when iv_top_add is clicked can swap in
 * another category. Every swap goes through switchFragment, which replaces the container's
 * fragment and dismisses the popup if it is showing. The air-conditioner entry is the exception:
 * it opens a brand activity and closes this screen. initViews uses the ViewInject fields directly,
 * so they must be bound by the time onCreate calls it.
 */
package com.syrora.jiatianxia.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.device.Air485BrandActivity;
import com.syrora.jiatianxia.entity.BackAudioRes;
import com.syrora.jiatianxia.fragment.DevAddAircheckFragment;
import com.syrora.jiatianxia.fragment.DevAddBackaudioMusicFragment;
import com.syrora.jiatianxia.fragment.DevAddCameraFragment;
import com.syrora.jiatianxia.fragment.DevAddMusicFragment;
import com.syrora.jiatianxia.fragment.DevAddOtherFragment;
import com.syrora.jiatianxia.fragment.DevAddSecurityFragment;
import com.syrora.jiatianxia.fragment.DevAddZigbeeFragment;
import com.syrora.jiatianxia.fragment.LockAddFragment;
import com.syrora.jiatianxia.fragment.infrared.IRTipFragment;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.support.PercentLinearLayout;

public class AddDevice extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Holds the most recently built popup, so each menu listener can hand it to switchFragment for
	 * dismissal.
	 */
	private PopupWindow addDevPopupWindow;
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View lv_return;
	@ViewInject(id = R.id.tv_title)
	TextView textViewTitle;
	@ViewInject(click = "onClick", id = R.id.iv_top_add)
	ImageView ivSelect;
	@ViewInject(id = R.id.base_tab)
	PercentLinearLayout base_tab;
	private FragmentTransaction transaction;

	FragmentManager fragmentManager;

	/**
	 * Category code from the Intent; 0, which is also the default when the extra is missing,
	 * selects the Zigbee fragment.
	 */
	private int selectedMode = 0;

	private int zigbeeType = 0;// 默认值为0

	private BackAudioRes backAudioRes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("fbw", getClass().getSimpleName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device);
		// initViews must run before initData, because initData may call setTitle on the same title
		// view; reversed, the default title would overwrite the backaudio title.
		initViews();

		initData();
	}

	private void initData() {

		Intent it = getIntent();
		selectedMode = it.getIntExtra("dev_select_fragment", 0);
		zigbeeType = it.getIntExtra("dev_ZigBee_type", 0);

		// Codes map to fragments as 0 Zigbee, 1 security, 2 music, 22 backaudio, 4 air check, 5
		// camera, 6 infrared tip, 7 other and 8 lock. Code 3 or any unlisted code adds no
		// fragment.
		if (selectedMode == 0) {
			Fragment fragmentZigbee = new DevAddZigbeeFragment();
			Bundle bd = new Bundle();
			// Only types 2 through 10 are forwarded. Any other value leaves the Bundle empty; for
			// example, type 11 reaches DevAddZigbeeFragment with no dev_ZigBee_type argument.
			if(zigbeeType==2){
				bd.putInt("dev_ZigBee_type",2);
			}else if(zigbeeType==3){
				bd.putInt("dev_ZigBee_type",3);
			}else if(zigbeeType==4){
				bd.putInt("dev_ZigBee_type",4);
			}else if(zigbeeType==5){
				bd.putInt("dev_ZigBee_type",5);
			}else if(zigbeeType==6){
				bd.putInt("dev_ZigBee_type",6);
			}else if(zigbeeType==7){
				bd.putInt("dev_ZigBee_type",7);
			}else if(zigbeeType==8){
				bd.putInt("dev_ZigBee_type",8);
			}else if(zigbeeType==9){
				bd.putInt("dev_ZigBee_type",9);
			}else if(zigbeeType==10){
				bd.putInt("dev_ZigBee_type",10);
			}

			fragmentZigbee.setArguments(bd);
			switchFragment(fragmentZigbee, null);
		} else if (selectedMode == 1) {
			Fragment fragmentSecurity = new DevAddSecurityFragment();
			switchFragment(fragmentSecurity, null);
		}

		else if (selectedMode == 2) {
			Fragment fragmentMusic = new DevAddMusicFragment();
			switchFragment(fragmentMusic, null);
		} else if (selectedMode == 22) {
			// The BackAudioRes passed under "bean" is forwarded in the fragment's arguments under
			// the same key; if the extra is absent, null is stored.
			backAudioRes = (BackAudioRes) it
					.getSerializableExtra("bean");
			Bundle bundle = new Bundle();
			bundle.putSerializable("bean", backAudioRes);
			Fragment fragmentBackaudio = new DevAddBackaudioMusicFragment();
			fragmentBackaudio.setArguments(bundle);
			switchFragment(fragmentBackaudio, null);
			setTitle(getString(R.string.backaudio));
		} else if (selectedMode == 3) {

		} else if (selectedMode == 4) {

			Fragment fragmentAircheck = new DevAddAircheckFragment();
			switchFragment(fragmentAircheck, null);
		} else if (selectedMode == 5) {

			Fragment fragmentCarema = new DevAddCameraFragment();
			switchFragment(fragmentCarema, null);

		} else if (selectedMode == 6) {

			Fragment irFragment = new IRTipFragment();
			switchFragment(irFragment, null);
		} else if (selectedMode == 7) {
			Fragment otherFragment = new DevAddOtherFragment();
			switchFragment(otherFragment, null);
		} else if (selectedMode == 8) {
			// 默认选中增加门锁
			Fragment lockAddFragment = new LockAddFragment();
			switchFragment(lockAddFragment, null);
		}
	}

	@Override
	protected void initViews() {
		textViewTitle.setText(getString(R.string.add_devices));
		ivSelect.setVisibility(View.GONE);
		ivSelect.setImageResource(R.drawable.right_add_menu);

	}

	@Override
	protected void registerListeners() {

	}

	private void setTitle(String string) {
		textViewTitle.setText(string);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_add:
			initAddPopupWindow(v);
			break;
		case R.id.lv_left_tab:
			finish();
			break;
		default:
			break;
		}

	}

	private void initAddPopupWindow(View v) {
		View popupAddView = getLayoutInflater().inflate(
				R.layout.dialog_dev_add_select, null);
		TextView tvSelectZigbee = (TextView) popupAddView
				.findViewById(R.id.tv_select_zigbee);
		TextView tvSelectSafety = (TextView) popupAddView
				.findViewById(R.id.tv_select_safety);
		TextView tvSelectAirCondition = (TextView) popupAddView
				.findViewById(R.id.tv_select_air_condition);
		TextView tvSelectMusic = (TextView) popupAddView
				.findViewById(R.id.tv_select_music);
		TextView tvSelectAirCheck = (TextView) popupAddView
				.findViewById(R.id.tv_select_air_check);
		TextView tvSelectCamera = (TextView) popupAddView
				.findViewById(R.id.tv_select_camera);
		TextView tvSelectIR = (TextView) popupAddView
				.findViewById(R.id.tv_select_infrared);
		TextView tvSelectLock = (TextView) popupAddView
				.findViewById(R.id.tv_select_lock);

		// Each menu entry builds a new fragment per click, so a category reopened from the menu
		// starts with no arguments; for example, the Zigbee entry sends no dev_ZigBee_type.
		tvSelectLock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Fragment fragmentLock = new LockAddFragment();
				switchFragment(fragmentLock, addDevPopupWindow);
			}
		});
		tvSelectAirCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Fragment fragmentAircheck = new DevAddAircheckFragment();
				switchFragment(fragmentAircheck, addDevPopupWindow);
			}
		});
		tvSelectZigbee.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Fragment fragmentZigbee = new DevAddZigbeeFragment();
				switchFragment(fragmentZigbee, addDevPopupWindow);
			}
		});

		tvSelectSafety.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Fragment fragmentSecurity = new DevAddSecurityFragment();
				switchFragment(fragmentSecurity, addDevPopupWindow);
			}
		});
		tvSelectAirCondition.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves this screen rather than swapping a fragment: it starts
				// Air485BrandActivity through context, then finishes this activity.
				Intent intentBrand = new Intent(context,
						Air485BrandActivity.class);
				context.startNewActivity(intentBrand, 1);
				context.finish();
			}
		});
		tvSelectMusic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Fragment fragmentMusic = new DevAddMusicFragment();
				switchFragment(fragmentMusic, addDevPopupWindow);
			}
		});
		tvSelectCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Fragment fragmentCarema = new DevAddCameraFragment();
				switchFragment(fragmentCarema, addDevPopupWindow);
			}
		});
		tvSelectIR.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Fragment irFragment = new IRTipFragment();
				switchFragment(irFragment, addDevPopupWindow);
			}
		});

		// The popup is half the display width wide and sits right-aligned, a tenth of the height
		// down; for a 1080x1920 display that is 540 px wide at a y offset of 192.
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		// The last argument makes the popup focusable, so it takes key input while shown.
		addDevPopupWindow = new PopupWindow(popupAddView, (int) (width * 0.5),
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		addDevPopupWindow.setOutsideTouchable(false);
		BitmapDrawable dw = new BitmapDrawable();
		addDevPopupWindow.setBackgroundDrawable(dw);
		addDevPopupWindow.showAtLocation(v, Gravity.RIGHT | Gravity.TOP, 0,
				(int) (height * 0.1));

	}

	/**
	 * commit only schedules the replace, so the new fragment is not attached when this returns.
	 * initData passes a null popup, hence the null check before dismissing.
	 */
	public void switchFragment(Fragment targetFragment,
			PopupWindow popupWindow) {
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.layout_device_add, targetFragment).commit();
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

}
