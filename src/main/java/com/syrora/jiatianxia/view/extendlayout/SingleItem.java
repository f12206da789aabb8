/*
 * Builds a fixed-size tile from the width and height in px given to the constructor: a vertical
 * column with the icon over a single-line name is centred in the tile, and a delete mark, hidden
 * at first, is pinned to its top-right corner. Every inner size derives from those two numbers, so
 * tiles of one size look alike. The delete and long-press callbacks hand back this tile, so one
 * listener can serve a whole grid.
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
 * Square tile of the home/scene/linkage grids: an icon above a one-line name. A delete mark in the
 * top-right corner appears with showDeleteImage() and reports a tap to the
 * DeleteImageOnclickListener; showImageState() hides it again.
 */
public class SingleItem extends Single {

	private final ImageView image;
	private final TextView textView;
	private final ImageView deleteImage;
	private DeleteImageOnclickListener deleteListener;

	public SingleItem(Context context, int width, int height) {
		super(context);
		setBackgroundResource(R.color.singleitem_bg_0);
		setLayoutParams(new RelativeLayout.LayoutParams(width, height));

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);

		// The icon is square and sized from the width alone, at 40% of it, like SingleItemMore.
		int iconSize = (int) (width * 0.4);
		image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		content.addView(image, new LinearLayout.LayoutParams(iconSize, iconSize));

		textView = new TextView(context);
		textView.setTextColor(Color.WHITE);
		// Text size is in px at 12% of the width; for width 200 that is 24 px, with a 180 px
		// maximum text width and an 80 px icon.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 0.12f);
		textView.setSingleLine(true);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setGravity(Gravity.CENTER);
		// Capping the width at 90% makes a long name end in an ellipsis inside the tile.
		textView.setMaxWidth((int) (width * 0.9));
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.topMargin = (int) (height * 0.06);
		content.addView(textView, textParams);

		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		contentParams.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
		addView(content, contentParams);

		// The delete mark is a square a quarter of the width, 50 px for width 200.
		int deleteSize = (int) (width * 0.25);
		deleteImage = new ImageView(context);
		deleteImage.setImageResource(R.drawable.delete);
		deleteImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		deleteImage.setVisibility(View.GONE);
		deleteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps on the mark are ignored while no listener is set.
				if (deleteListener != null) {
					deleteListener.deleteImageOnclick(v, SingleItem.this);
				}
			}
		});
		RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(deleteSize, deleteSize);
		deleteParams.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		deleteParams.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		// Added after the content so it is drawn over the column and receives touches first where
		// the two overlap.
		addView(deleteImage, deleteParams);
	}

	public void setImageSrc(int resId) {
		image.setImageResource(resId);
	}

	public void setTextViewText(String text) {
		textView.setText(text);
	}

	public void setTextViewColor(int color) {
		textView.setTextColor(color);
	}

	public void setDeleteImageOnclickLitener(DeleteImageOnclickListener listener) {
		this.deleteListener = listener;
	}

	/**
	 * A long press anywhere on the tile goes to the listener with this tile.
	 */
	public void setIconLongOnclickListener(final IconLongOnclickListener listener) {
		// Passing null removes the long-press handler.
		setOnLongClickListener(listener == null ? null : new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				listener.longOnclickListener(v, SingleItem.this);
				// Returning true consumes the long press, so no click follows it when the finger
				// lifts.
				return true;
			}
		});
	}

	@Override
	public void showDeleteImage() {
		super.showDeleteImage();
		deleteImage.setVisibility(View.VISIBLE);
	}

	@Override
	public void showImageState() {
		super.showImageState();
		deleteImage.setVisibility(View.GONE);
	}

	public interface IconLongOnclickListener {
		void longOnclickListener(View v, SingleItem item);
	}
}
