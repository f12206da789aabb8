/*
 * First step of adding a host: shows the indicator-light instructions. The Next button opens
 * AddHostManageActivity, and the back tab closes this screen.
 */
package com.syrora.jiatianxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.ioc.ViewInject;

/**
 * 添加主机
 * 
 * 
 */
public class AddHostActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Fields are bound through ViewInject, and click = "onClick" routes taps on back and next to
	 * onClick. initViews reads them right after setContentView, so they must already be bound by
	 * then.
	 */
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View back;
	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	@ViewInject(id = R.id.btn_top_save)
	Button btnSave;
	@ViewInject(id = R.id.tv_content)
	TextView tvContent;
	@ViewInject(click = "onClick", id = R.id.bt_next_action)
	TextView btNextAction;
	@ViewInject(id = R.id.img_indicateor)
	ImageView imgIndicateor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_host);
		initViews();
	}

	@Override
	protected void initViews() {
		// The shared header's save button is hidden on this screen, and the title, text and image
		// are set to the indicator-light step.
		btnSave.setVisibility(View.GONE);
		tvTitle.setText(getResources().getText(R.string.add_host_title));
		tvContent.setText(getResources().getText(R.string.add_host_indicateor_light));
		btNextAction.setText(getResources().getText(R.string.add_host_next));
		imgIndicateor.setBackgroundResource(R.drawable.img_indicateor_light);
	}

	@Override
	protected void registerListeners() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab:
			finish();
			break;
		case R.id.bt_next_action:
			// The next step is started on top of this screen without finishing it, so pressing
			// back returns here.
			Intent intent = new Intent(this, AddHostManageActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
