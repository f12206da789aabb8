/*
 * Shows instructions before an IR socket is added: a running connection animation, a help button
 * that opens an informational dialog, and a next button that starts IRWifiSettingActivity. The
 * skin is registered in onCreate and unregistered in onDestroy, and it is changed only when
 * XHCApplication.bg is non-empty.
 */
package com.syrora.ir.smartconnection;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.changeskin.SkinManager;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.ui.CommomDialog;

/**
 * 红外插座添加说明
 */
public class IRDeviceAddDescriActivity extends Activity implements
		android.view.View.OnClickListener {
	private TextView title;
	/** 返回 */
	private Button back;
	/** 下一步 */
	private Button ir_next;
	/** 连接状态 */
	private ImageView ir_connecting_state_iv;

	private Button ir_connecting_desri2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_add_descro_ui);
		
		this.initUI();
		// Registration comes before changeSkin so that this activity receives the new background.
		SkinManager.getInstance().register(this);
		String backgroundPath = XHCApplication.bg;
		
		if (!StringUtil.isEmpty(backgroundPath))
			SkinManager.getInstance().changeSkin(backgroundPath);
	}

	/**
	 * 初始化组件 -- 设置组件的监听
	 */
	private void initUI() {
		title = (TextView) findViewById(R.id.title);
		back = (Button) findViewById(R.id.back);
		// The image's drawable is later cast to AnimationDrawable, so the layout must give this
		// view an animation-list drawable, or initUI throws ClassCastException.
		ir_connecting_state_iv = (ImageView) findViewById(R.id.ir_connecting_state_iv);
		ir_connecting_desri2 = (Button) findViewById(R.id.ir_connecting_desri2);
		ir_next = (Button) findViewById(R.id.ir_next);

		back.setOnClickListener(this);
		ir_connecting_desri2.setOnClickListener(this);
		ir_next.setOnClickListener(this);
		// 播放连接动画
		AnimationDrawable animationdrawable = (AnimationDrawable) ir_connecting_state_iv
				.getDrawable();
		animationdrawable.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SkinManager.getInstance().unregister(this);
		
	}


	/**
	 * These lifecycle overrides only call through to the superclass.
	 */
	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
	
		super.onResume();
	}

	@Override
	protected void onPause() {
		
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			IRDeviceAddDescriActivity.this.finish();
			break;

		case R.id.ir_connecting_desri2:
			// The dialog only shows the help text with a single positive button. Both listener
			// methods are empty, so closing the dialog changes nothing on this screen.
			CommomDialog dialog = new CommomDialog(this, R.style.Dialog,
					getString(R.string.ir_connecting_desri3),
					new CommomDialog.OnDialogClickListener() {

						@Override
						public void onOk(Dialog dialog) {

						}

						@Override
						public void onCancel(Dialog dialog) {

						}
					});
			dialog.setPositiveButton(getString(R.string.allright));
			dialog.show();
			break;

		case R.id.ir_next:

			Intent intent = new Intent(IRDeviceAddDescriActivity.this,
					IRWifiSettingActivity.class);
			// The next screen is tagged with from=ir_syrora. This page stays on the back stack
			// under it.
			intent.putExtra("from", "ir_syrora");
			IRDeviceAddDescriActivity.this.startActivity(intent);
			break;

		default:
			break;
		}
	}

}
