/*
 * Builds a wide tile around one horizontal row that fills it: icon, a name that takes the
 * remaining width, and a tappable arrow at the right edge. All inner sizes derive from the height
 * given in px, so tiles of equal height share icon and text sizes.
 */
package com.syrora.jiatianxia.view.extendlayout;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrora.jiatianxia.R;

/**
 * Double-width tile of the linkage/security grids: an icon and a one-line name on the left, and on
 * the right an arrow image whose taps go to the RightImageOnclickLitener.
 */
public class SingleItemTwo extends Single {

	private final ImageView iconImage;
	private final TextView textView;
	private final ImageView rightImage;
	private RightImageOnclickLitener rightListener;

	public SingleItemTwo(Context context, int width, int height) {
		super(context);
		setBackgroundResource(R.color.singleitem_bg_0);
		setLayoutParams(new RelativeLayout.LayoutParams(width, height));

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		// Left inset of 12% of the height; the same value spaces the name from the icon and pads
		// the arrow on both sides.
		int sidePadding = (int) (height * 0.12);
		row.setPadding(sidePadding, 0, 0, 0);

		// The icon has the size a single tile of the same height gives its icon.
		int iconSize = (int) (height * 0.4);
		iconImage = new ImageView(context);
		iconImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		row.addView(iconImage, new LinearLayout.LayoutParams(iconSize, iconSize));

		textView = new TextView(context);
		textView.setTextColor(Color.WHITE);
		// Text size is 12% of the height, in px.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.12f);
		textView.setSingleLine(true);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		// Zero width with weight 1 gives the name all the width between icon and arrow, so a long
		// name is ellipsized before the arrow.
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		textParams.leftMargin = sidePadding;
		row.addView(textView, textParams);

		// The arrow gets a tall touch area at the right end of the tile.
		int arrowSize = (int) (height * 0.3);
		rightImage = new ImageView(context);
		rightImage.setImageResource(R.drawable.select_right);
		// CENTER_INSIDE keeps the arrow drawable from being scaled up beyond its own size.
		rightImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		rightImage.setPadding(sidePadding, 0, sidePadding, 0);
		rightImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are dropped while no listener is set.
				if (rightListener != null) {
					rightListener.rightImageOnclick(v, SingleItemTwo.this);
				}
			}
		});
		// Touch area width is the arrow size plus both paddings, e.g. height 100 gives 30 + 2 × 12
		// = 54 px, at full row height.
		row.addView(rightImage, new LinearLayout.LayoutParams(arrowSize + 2 * sidePadding,
				LinearLayout.LayoutParams.MATCH_PARENT));

		addView(row, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	public void setIconImage(int resId) {
		iconImage.setImageResource(resId);
	}

	public void setTextViewText(String text) {
		textView.setText(text);
	}

	public void setTextViewColor(int color) {
		textView.setTextColor(color);
	}

	public void setRightImageOnclickLitener(RightImageOnclickLitener listener) {
		this.rightListener = listener;
	}

	public interface RightImageOnclickLitener {
		void rightImageOnclick(View v, SingleItemTwo singleItemTwo);
	}
}
