/*
 * A PercentRelativeLayout subclass whose show methods either log or have empty bodies. It also
 * declares a callback for delete clicks on SingleItem or SingleItemTwo rows.
 */
package com.syrora.jiatianxia.view.extendlayout;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.syrora.support.PercentRelativeLayout;

public class Single extends PercentRelativeLayout{

	public Single(Context context) {
		super(context);
	}

	

	// 删除按钮
	public void showDeleteImage() {
		Log.d("print", "Single>>>>showDeleteImage");

	}

	public void showSlecteImage() {

	}

	public void showImageState() {

	}

		public interface DeleteImageOnclickListener {
			/**
			 * There is one overload per item type, so implementers must handle both.
			 */
			void deleteImageOnclick(View v, SingleItem second);

			void deleteImageOnclick(View v, SingleItemTwo second);
		}

}
