/*
 * About screen: onCreate logs the installed package's version, inflates the layout and makes sure
 * fragmentAbout holds an AboutFragment, adding it to the container only when the container is
 * empty. When the container shows AboutFragment, both the title-bar back tab and the system back
 * key close the screen. Otherwise the tab swaps fragmentAbout back in and the back key falls
 * through to the default behaviour.
 */
package com.syrora.jiatianxia.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.fragment.AboutFragment;

/**
 * 关于应用Activity
 */
public class AboutAppActivity1 extends BaseActivity implements
		View.OnClickListener {

	private TextView title;
	FragmentManager fragmentManager;
	Fragment fragmentAbout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The version lookup only feeds debug logs, so any failure is logged and ignored and the
		// screen still opens.
		try {
			PackageInfo info = this.getPackageManager().getPackageInfo(
					this.getApplicationContext().getPackageName(), 0);
			Log.d("fbw", "versionName:" + info.versionName);
			Log.d("fbw", "versionCode:" + info.versionCode);

		} catch (Exception e) {
			e.printStackTrace();
			Log.d("fbw", "err : " + e.toString());
		}

		setContentView(R.layout.activity_about1);
		fragmentManager = getSupportFragmentManager();
		Fragment current = fragmentManager.findFragmentById(R.id.fragment_about);
		// After the activity is recreated, the manager may already hold the restored fragment, so
		// it is reused rather than adding a second copy.
		if (current instanceof AboutFragment) {
			fragmentAbout = current;
		} else {
			fragmentAbout = new AboutFragment();
			if (current == null) {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.add(R.id.fragment_about, fragmentAbout);
				transaction.commit();
			}
		}
		initViews();
	}

	@Override
	public void onClick(View v) {
		Fragment f = fragmentManager.findFragmentById(R.id.fragment_about);
		if (f instanceof AboutFragment) {

			finish();
		} else {

			getSupportFragmentManager()
					.beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.remove(f).replace(R.id.fragment_about, fragmentAbout)
					.commit();
		}
	}

	@Override
	public void onBackPressed() {
		Fragment f = fragmentManager.findFragmentById(R.id.fragment_about);
		if (f instanceof AboutFragment) {

			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void initViews() {
		findViewById(R.id.lv_left_tab).setOnClickListener(this);
		title = (TextView) findViewById(R.id.tv_title);
		title.setText(getResources().getString(R.string.about));
	}

	@Override
	protected void registerListeners() {

	}

}
