/*
 * An InputFilter that caps text at countMax characters, trimming inserted text to the room left
 * and showing a toast when input is cut or refused.
 */
package com.syrora.jiatianxia.activity;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.syrora.jiatianxia.R;

public class NameLengthFilter implements InputFilter {
	String regEx = "[\\u4e00-\\u9fa5]";
	int MAX_EN;
	private Context context;

	public NameLengthFilter(Context context, int countMax) {
		this.MAX_EN = countMax;
		this.context = context;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
							   Spanned dest, int dstart, int dend) {
		// room left after replacing the selected part of dest
		int keep = MAX_EN - (dest.length() - (dend - dstart));

		// For example, with max 20, 18 existing characters and 5 pasted, keep is 2, so the toast
		// shows and only the first 2 characters are kept.
		if (keep < end - start) {
			Toast.makeText(context, context.getString(R.string.str_toast114),
					Toast.LENGTH_SHORT).show();
		}

		if (keep <= 0) {
			return "";
		} else if (keep >= end - start) {
			return null;// 不截取
		} else {
			return source.subSequence(start, start + keep);// 截取
		}
	}

}
