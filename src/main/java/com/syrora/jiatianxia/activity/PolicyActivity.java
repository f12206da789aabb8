/*
 * Shows the privacy policy web page in a WebView, loading the Chinese or the English URL according
 * to the device locale; the back arrow and the back key both just close the screen.
 */
package com.syrora.jiatianxia.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;

import java.util.Locale;

public class PolicyActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView title;
	private WebView wv;
	private String url = "https://www.appvendor.example/user/privacyPolicy";
	private String url_en = "https://www.appvendor.example/user/privacyPolicy_en";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("fbw", "err : "+e.toString());
		}
		setContentView(R.layout.activity_policy);

		initViews();
	}



	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void registerListeners() {


	}

	@Override
	protected void initViews() {
		findViewById(R.id.lv_left_tab).setOnClickListener(this);
		title = (TextView) findViewById(R.id.tv_title);
		// The title bar is left blank.
		title.setText("");
		wv = (WebView) findViewById(R.id.policy_wv);
		//if Chinese language   url ,else  url_en
		if( isZh( getBaseContext()) ){
			wv.loadUrl(url);
		}else{
			wv.loadUrl(url_en);
		}
	}
	private static boolean isZh(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// endsWith is used rather than equals, and for a two-letter code such as zh or en it gives
		// the same result.
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}
}
