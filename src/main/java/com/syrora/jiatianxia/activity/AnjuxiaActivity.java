/*
 * Shows the setup instructions for the air detector and handles its three buttons. Back closes the
 * screen. The help button shows a dialog with a single confirm button. Next opens the Wi-Fi
 * setting screen, tagged with from=anjuxia. onCreate sets the layout before initViews looks up the
 * views, then wires the listeners.
 */
package com.syrora.jiatianxia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.ir.smartconnection.IRWifiSettingActivity;
import com.syrora.jiatianxia.R;
import com.syrora.ui.CommomDialog;

/**
 * 安居侠空气检测仪添加说明: first step of adding the Anjuxia air detector (from
 * AirDetectionActivity). Next opens the Wi-Fi entry with from=anjuxia, which passes the network
 * name and password on to AnjuxiaDeviceListActivity for the EasyLink provisioning.
 */
public class AnjuxiaActivity extends BaseActivity implements View.OnClickListener {

	private TextView title;
	private Button back;
	private Button ir_next;
	private Button ir_connecting_desri2;
	private ImageView ir_connecting_state_iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first: findViewById returns null without it, and the setText
		// calls in initViews would then throw.
		setContentView(R.layout.ir_add_descro_ui);
		initViews();
		// Runs after initViews because it uses the button fields that initViews assigns.
		registerListeners();
	}

	@Override
	protected void initViews() {
		title = (TextView) findViewById(R.id.title);
		back = (Button) findViewById(R.id.back);
		ir_connecting_state_iv = (ImageView) findViewById(R.id.ir_connecting_state_iv);
		ir_connecting_desri2 = (Button) findViewById(R.id.ir_connecting_desri2);
		ir_next = (Button) findViewById(R.id.ir_next);

		// Fills in this screen's title, device icon and next-button text for the air detector.
		title.setText(getString(R.string.air_detector));
		ir_connecting_state_iv.setImageResource(R.drawable.anjuxia_dev_list_icon);
		ir_next.setText(getString(R.string.ir_next));
	}

	@Override
	protected void registerListeners() {
		back.setOnClickListener(this);
		ir_connecting_desri2.setOnClickListener(this);
		ir_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ir_connecting_desri2:
			// Help text only: how to put the detector into network-setup mode.
			CommomDialog dialog = new CommomDialog(this, R.style.Dialog,
					getString(R.string.ir_connecting_desri3),
					new CommomDialog.OnDialogClickListener() {

						// Both callbacks are empty, so closing the dialog has no effect on this
						// screen.
						@Override
						public void onOk(Dialog dialog) {
						}

						@Override
						public void onCancel(Dialog dialog) {
						}
					});
			// Only a positive button is set, so the user sees just one button to close the text.
			dialog.setPositiveButton(getString(R.string.allright));
			dialog.show();
			break;
		case R.id.ir_next:
			Intent intent = new Intent(this, IRWifiSettingActivity.class);
			// The "from" extra tells the Wi-Fi setting screen which flow it belongs to.
			intent.putExtra("from", "anjuxia");
			startNewActivity(intent, 1);
			break;
		default:
			break;
		}
	}
}
