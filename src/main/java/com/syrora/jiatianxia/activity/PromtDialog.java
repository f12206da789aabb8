/*
 * Activity that only displays the promt_dialog_ui layout and adds no behaviour of its own.
 */
package com.syrora.jiatianxia.activity;

import android.app.Activity;
import android.os.Bundle;

import com.syrora.jiatianxia.R;

public class PromtDialog extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promt_dialog_ui);//设置对应的xml文件
	}
}
