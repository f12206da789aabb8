/*
 * Shows the splash screen, initializes XhczAPI and, on API 23 and later, requests runtime
 * permissions before initializing EZOpenSDK. Three seconds later it opens LoginActivity and
 * finishes. The delayed runnable reads the stored user names and the isAutoLogin preference. Every
 * branch opens LoginActivity, and only when auto-login is on and the first user is saved does it
 * repeat the XhczAPI init first. Denying any permission ends the process.
 */
package com.syrora.jiatianxia.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.checkpermission.acp.Acp;
import com.checkpermission.acp.AcpListener;
import com.checkpermission.acp.AcpOptions;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.utils.DBManager;
import com.syrora.jiatianxia.utils.DataBaseHelper;
import com.videogo.openapi.EZOpenSDK;

import java.util.List;

import xhc.smarthome.opensdk.common.XhczAPI;

public class WelcomeActivity extends BaseActivity {

	/**
	 * Looks only at the first stored user name; its saved flag must be 1 and isAutoLogin must be
	 * present and true.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			DBManager dbManager = new DBManager(WelcomeActivity.this.context,
					DataBaseHelper.dataBaseName, null, DataBaseHelper.VERSION);
			String[] userNames = dbManager.queryAllUserName();

			if (userNames.length > 0) {

				int isSaved = dbManager.queryIsSavedByName(userNames[0]);
				if (WelcomeActivity.this.context
						.getFromSharedPreferences("systemSet", "isAutoLogin") != null) {
					if (((Boolean) WelcomeActivity.this.context
							.getFromSharedPreferences("systemSet",
									"isAutoLogin"))
							&& isSaved == 1) {

						XhczAPI.getInstance(context).init(
								XHCApplication.FROM_ACCOUNT, "phone");
						Intent intent = new Intent();
						intent.setClass(WelcomeActivity.this,
								LoginActivity.class);
						startActivity(intent);
					} else {

						Intent i = new Intent(WelcomeActivity.this,
								LoginActivity.class);
						startActivity(i);
					}
				}

				else {
					Intent i = new Intent(WelcomeActivity.this,
							LoginActivity.class);
					startActivity(i);
				}
			}

			else {
				Intent i = new Intent(WelcomeActivity.this, LoginActivity.class);
				startActivity(i);
			}
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		initViews();

		XhczAPI.getInstance(context).init(XHCApplication.FROM_ACCOUNT, "phone");

		try {
			final int version = Build.VERSION.SDK_INT;
			// Below API 23 no runtime request is made. From 23 on, SDK setup and the delayed
			// navigation happen only after every listed permission is granted.
			if (version >= 23) {

				Acp.getInstance(this).request(
						new AcpOptions.Builder()
								.setPermissions(
										Manifest.permission.READ_PHONE_STATE,
										Manifest.permission.WRITE_EXTERNAL_STORAGE,
										Manifest.permission.RECORD_AUDIO,
										Manifest.permission.CAMERA,
										Manifest.permission.ACCESS_FINE_LOCATION)
								.build(),
						new AcpListener() {
							@Override
							public void onGranted() {
								if (version >= 14) {
									initSDK();
								}
								new Handler().postDelayed(runnable, 3000);

							}

							@Override
							public void onDenied(List<String> permissions) {

								// Any denied permission terminates the whole process rather than
								// continuing with reduced features.
								System.exit(0);

							}
						});
			} else {
				if (version >= 14) {
					initSDK();
				}
				new Handler().postDelayed(runnable, 3000);
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Turns SDK logging off and P2P streaming on before initLib, so these settings are in place
	 * when the library is initialized.
	 */
	private void initSDK() {
		/**
		 * sdk日志开关，正式发布需要去掉
		 */
		EZOpenSDK.showSDKLog(false);

		/**
		 * 设置是否支持P2P取流,详见api
		 */
		EZOpenSDK.enableP2P(true);

		/**
		 * APP_KEY请到官网申请
		 */
		EZOpenSDK.initLib(XHCApplication.getInstance(),
				"YOUR_APP_KEY", "");

	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void registerListeners() {

	}

}
