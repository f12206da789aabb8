/*
 * Writes one list per key into a private preferences file: a null context or key does nothing, a
 * null list deletes the key, and a serialization failure is only logged, so the value stored
 * before stays in place.
 */
package com.syrora.jiatianxia.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.syrora.jiatianxia.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list of tiles (QuickViewEntity) in SharedPreferences: the list is serialized and stored
 * as Base64 text under the given key.
 */
public class SharedPreferencesUtils {

	private static final String FILE_NAME = "quick_view_list";

	public void saveObject(Context context, String key, List<?> list) {
		if (context == null || key == null) {
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		if (list == null) {
			editor.remove(key).commit();
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			// Copying into an ArrayList gives a serializable container whatever List type came in,
			// but each element must still be Serializable or writeObject throws.
			out.writeObject(new ArrayList<Object>(list));
			out.close();
			editor.putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
		} catch (IOException e) {
			LogUtil.e("SharedPreferencesUtils", "save " + key + ": " + e);
		}
	}
}
