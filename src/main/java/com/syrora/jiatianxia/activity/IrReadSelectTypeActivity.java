/*
 * Runs a two-step infrared learning flow inside one fragment container. The type-selection
 * fragment is shown first. fragmentClick sends a "read_ir"/"ready" JSON request through
 * XhcSendData; a successful reply reaches getdata through xhcBackListener, which fills a DiyRemote
 * and posts message 10 so the handler can show the remote fragment. Backing out of the remote
 * stage goes through showTipToBack. It either confirms and sends "delete_remote", then posts
 * message 20 to reset the state and restore the type fragment, or swaps back directly.
 */
package com.syrora.jiatianxia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.IRDeviceEntity;
import com.syrora.jiatianxia.fbw.ir.read.DiyRemote;
import com.syrora.jiatianxia.fbw.ir.read.IrReadRemoteFragment;
import com.syrora.jiatianxia.fbw.ir.read.IrReadTypeFragment;

import org.json.JSONObject;

import xhc.smarthome.opensdk.communication.XhcSendData;
import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;

public class IrReadSelectTypeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read from the "ir_dev_info" extra and sent in every request; it stays null if the extra or
	 * entity is absent.
	 */
	String plugToken;
	/**
	 * Set through setClaaType and cleared by handler message 20.
	 */
	String classType;
	TextView tvTitle;
	/**
	 * Built from a successful "ready" reply; its remoteId decides whether leaving the remote stage
	 * needs a delete confirmation.
	 */
	DiyRemote remote;
	IrReadRemoteFragment irReadRemoteFragment;
	IrReadTypeFragment irReadTypeFragment;
	FragmentManager supportFragmentManager;
	/**
	 * Sent as "isScreen" in the ready request; nothing in this class changes it from 1.
	 */
	int isScreen = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_ir_read_layout);
		Bundle e = this.getIntent().getExtras();
		if (e != null) {
			IRDeviceEntity dev_info = (IRDeviceEntity) e.get("ir_dev_info");
			if (dev_info != null) {
				plugToken = dev_info.getPlug_token();
				Log.d("fbw",
						"IrReadSelectTypeActivity plugToken:" + plugToken);
			}
		}
		// Both fragments are created once and reused, so the back checks can tell the stage by
		// which one occupies R.id.fragment_ir.
		this.irReadRemoteFragment = new IrReadRemoteFragment();
		this.irReadTypeFragment = new IrReadTypeFragment();
		supportFragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = supportFragmentManager
				.beginTransaction();
		fragmentTransaction.add(R.id.fragment_ir, irReadTypeFragment);
		fragmentTransaction.commit();

		this.initViews();
	}

	@Override
	protected void registerListeners() {

	}

	@Override
	protected void initViews() {
		findViewById(R.id.ir_back).setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.ir_read_title);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ir_back:
			// On the type stage the activity closes; on the remote stage the exit goes through
			// showTipToBack.
			if (supportFragmentManager.findFragmentById(R.id.fragment_ir) instanceof IrReadTypeFragment) {
				finish();
			} else {
				showTipToBack();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Uses the same stage check as the on-screen back button, so both exits behave alike.
		if (supportFragmentManager.findFragmentById(R.id.fragment_ir) instanceof IrReadTypeFragment) {
			finish();
		} else {
			showTipToBack();
		}
	}

	public void setIrTitle(String title) {
		tvTitle.setText(title);
	}

	public void fragmentClick() {
		JSONObject sendObj;
		try {
			// Any exception while building or sending is swallowed, so a failure leaves the screen
			// unchanged with no message.
			sendObj = new JSONObject();
			sendObj.put("msg_type", "read_ir");
			sendObj.put("command", "ready");
			sendObj.put("from_role", "phone");
			sendObj.put("from_account", XHCApplication.FROM_ACCOUNT);
			sendObj.put("plug_token", plugToken);
			sendObj.put("dev_class_type", classType);
			sendObj.put("isScreen", isScreen);
			sendObj.put("brand", "tiqiaa");
			XhcSendData.sendMessage(sendObj.toString(), xhcBackListener);
			Log.d("fbw",
					"IrReadSelectTypeActivity send data:" + sendObj.toString());
		} catch (Exception e) {

		}
	}

	public String getClaaType() {
		return classType;
	}

	public void setClaaType(String classType) {
		this.classType = classType;

	}

	public void showTipToBack() {
		// When dissView returns true, nothing more happens on this back press.
		if (irReadRemoteFragment.dissView()) {
		} else {
			// A non-empty remoteId means a remote was created, so the user is asked before it is
			// deleted.
			if (remote != null && remote.getRemoteId() != null && !remote.getRemoteId().isEmpty()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this,
						R.style.Theme_AppCompat_Light_Dialog);
				builder.setTitle(XHCApplication
						.getStringResources(R.string.str_warn));
				builder.setMessage(XHCApplication
						.getStringResources(R.string.str_learn_iir_clear));

				builder.setPositiveButton(XHCApplication
						.getStringResources(R.string.dev_iir_lookfor_dialog_loading_ok),

						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								JSONObject sendObj;
								try {
									sendObj = new JSONObject();
									sendObj.put("msg_type", "read_ir");
									sendObj.put("command", "delete_remote");
									sendObj.put("from_role", "phone");
									sendObj.put("from_account",
											XHCApplication.FROM_ACCOUNT);
									sendObj.put("plug_token", plugToken);
									sendObj.put("remoteId", remote.getRemoteId());
									sendObj.put("brand", "tiqiaa");
									XhcSendData.sendMessage(sendObj.toString(),
											xhcBackListener);
									Log.d("fbw",
											"IrReadSelectTypeActivity send data:"
													+ sendObj.toString());
									// Message 20 is posted right after sending, without waiting
									// for the delete reply, which getdata ignores.
									handler.sendEmptyMessage(20);
								} catch (Exception e) {
								}
							}
						});
				builder.setNegativeButton(
						R.string.dev_iir_lookfor_dialog_loading_no,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.show();
			} else {
				// This path restores the type fragment without clearing classType or remote,
				// unlike handler message 20.
				supportFragmentManager.beginTransaction()
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
						.remove(supportFragmentManager.findFragmentById(R.id.fragment_ir))
						.replace(R.id.fragment_ir, irReadTypeFragment)
						.commit();
			}
		}
	}

	private XhcGetDataBackListener xhcBackListener = new XhcGetDataBackListener() {

		@Override
		public void IDataBackSuccess(String mac, String backDomain, String msg) {
			// Only the success path is handled; error callbacks are dropped.
			getdata(msg);
		}

		@Override
		public void IDataBackError(String xhcErrorCode, String msg) {
		}
	};

	/**
	 * 解析数据
	 * 
	 * @param msg
	 */
	protected void getdata(String msg) {
		// A null reply is logged and ignored.
		if (msg == null) {
			Log.d("fbw", "IrReadSelectTypeActivity rev data is null:");
			return;
		}
		Log.d("fbw", "IrReadSelectTypeActivity rev data:" + msg);
		try {
			JSONObject json = new JSONObject(msg);
			if ("read_ir".equals(json.getString("msg_type"))) {
				if ("ready".equals(json.getString("command"))) {
					// Any result other than "success" ends handling and leaves the previous remote
					// untouched.
					if (!"success".equals(json.getString("result"))) {
						Log.d("fbw",
								"IrReadSelectTypeActivity rev data  read_ir   ready:"
										+ json.getString("result"));
						return;
					}
					// "diy_remote" holds JSON as a string and is parsed again. Missing fields fall
					// back to defaults: "" for strings, -1 for id and 1 for isScreen. For example,
					// a reply carrying only remoteId "r1" yields brand "" and id -1.
					remote = new DiyRemote();
					JSONObject diy_remote_obj = new JSONObject(
							json.getString("diy_remote"));
					remote.setBrand(diy_remote_obj.has("brand") ? diy_remote_obj
							.getString("brand") : "");
					remote.setDev_class_type(diy_remote_obj
							.has("dev_class_type") ? diy_remote_obj
							.getString("dev_class_type") : "");
					remote.setId(diy_remote_obj.has("id") ? diy_remote_obj
							.getLong("id") : -1);
					remote.setIsScreen(diy_remote_obj.has("isScreen") ? diy_remote_obj
							.getInt("isScreen") : 1);
					remote.setModel(diy_remote_obj.has("model") ? diy_remote_obj
							.getString("model") : "");

					remote.setPlug_token(diy_remote_obj.has("plug_token") ? diy_remote_obj
							.getString("plug_token") : "");

					remote.setRemoteId(diy_remote_obj.has("remoteId") ? diy_remote_obj
							.getString("remoteId") : "");

					// The fragment swap is left to the handler; getdata only builds the remote.
					handler.sendEmptyMessage(10);

				} else if ("delete_remote".equals(json.getString("command"))) {
				}
			}
		} catch (Exception e) {
			Log.d("fbw",
					"IrReadSelectTypeActivity getdata Exception:"
							+ e.toString());
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				// Added to the back stack, unlike the return transactions.
				supportFragmentManager
						.beginTransaction()
						.replace(R.id.fragment_ir, irReadRemoteFragment)
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
						.addToBackStack(null).commit();
				break;
			case 20:
				// Clearing classType and remote makes the next back press on the remote stage skip
				// the delete prompt.
				classType = null;
				remote = null;
				supportFragmentManager
						.beginTransaction()
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
						.remove(supportFragmentManager.findFragmentById(R.id.fragment_ir))
						.replace(R.id.fragment_ir, irReadTypeFragment)
						.commit();
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		// Drops pending messages so no fragment transaction runs after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public DiyRemote getRemote() {
		return remote;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the pair requestCode 1 and resultCode 1 closes this screen; other results are
		// ignored.
		if (1 == requestCode && 1 == resultCode) {
			finish();
		}
	}
}
