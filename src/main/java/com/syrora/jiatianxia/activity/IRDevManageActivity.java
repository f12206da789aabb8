/*
 * Opens the IR remote tip fragment for one device and keeps state that its fragments use. onCreate
 * reads the add type and the IRDeviceEntity from the intent, then passes the entity's plug token
 * and the type to the fragment as arguments. Fragments can read the entity through getIRdevInfo
 * and replace themselves through switchFragment. A fragment can take over the Back key by setting
 * a FragmentBackListener and turning interception on.
 */
package com.syrora.jiatianxia.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.entity.IRDeviceEntity;
import com.syrora.jiatianxia.fragment.infrared.IRRemoteTipFragment;
import com.syrora.jiatianxia.tool.FragmentBackListener;

import java.io.Serializable;

public class IRDevManageActivity extends BaseActivity implements
		View.OnClickListener {
	private IRDeviceEntity irDeviceEntity;
	/**
	 * Defaults to 0 when the intent has no ir_add_type extra.
	 */
	private int addIRType;
	/**
	 * When this is true and a listener is set, onKeyDown hands the Back key to the listener
	 * instead of the default handling.
	 */
	private boolean isInterception = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_common);
		initViews();
		addIRType = getIntent().getIntExtra("ir_add_type", 0);
        Bundle bundleExtra = getIntent().getBundleExtra("ir_dev_bundle");
        if (bundleExtra != null){
        	Serializable devSerializable = bundleExtra.getSerializable("ir_dev_info");
        	// Only an IRDeviceEntity is accepted. Any other value leaves irDeviceEntity unset.
        	if (devSerializable != null && devSerializable instanceof IRDeviceEntity){
        		irDeviceEntity = (IRDeviceEntity) devSerializable;
        	}
        }
		IRRemoteTipFragment fragment = new IRRemoteTipFragment();
		FragmentTransaction transaction = context.getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.layout_fragment_common, fragment);
		Bundle args = new Bundle();
		// The token is copied from the entity into the fragment's arguments, so the fragment gets
		// it without calling back into the activity.
		args.putString("plug_token", irDeviceEntity.getPlug_token());
		args.putInt("ir_remote_type", addIRType);
		fragment.setArguments(args);
		transaction.commit();
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void registerListeners() {

	}

	public IRDeviceEntity getIRdevInfo() {
		return irDeviceEntity;
	}

	public void switchFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.layout_fragment_common, fragment).commit();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab:
			finish();
			break;
		}
	}

	private FragmentBackListener backListener;

	public FragmentBackListener getBackListener() {
		return backListener;
	}

	public void setBackListener(FragmentBackListener backListener) {
		this.backListener = backListener;
	}

	public boolean isInterception() {
		return isInterception;
	}

	public void setInterception(boolean isInterception) {
		this.isInterception = isInterception;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both conditions must hold. If interception is on but no listener is set, the key falls
		// through to the default Back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && isInterception()) {
			if (backListener != null) {
				//执行回调方法
				backListener.onbackForward();
				// super.onKeyDown is skipped, so the default Back handling does not run for this
				// press and the listener decides what happens.
				return false;

			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
