package com.syrora.jiatianxia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syrora.jiatianxia.utils.BlurBuilder;

/**
 * Background that shows a picture (e.g. a screenshot of the screen below a pop-up) and a blurred
 * copy of it on top. setBlurredLevel(0..100) sets how strongly the blurred copy covers the sharp
 * one; showBlurredView() makes the blurred copy visible. The blur is BlurBuilder's. Children
 * declared in the layout are drawn above both pictures.
 */
public class BlurredView extends RelativeLayout {

	/** The copy is blurred at a quarter of the picture's size, which also softens it. */
	private static final float BLUR_SCALE = 0.25f;
	private static final int BLUR_RADIUS = 6;

	private final ImageView originalImage;
	private final ImageView blurredImage;
	private Bitmap blurredBitmap;
	private int blurredLevel = 100;

	public BlurredView(Context context) {
		this(context, null);
	}

	public BlurredView(Context context, AttributeSet attrs) {
		super(context, attrs);
		originalImage = new ImageView(context);
		originalImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		blurredImage = new ImageView(context);
		blurredImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		blurredImage.setVisibility(View.INVISIBLE);
		addView(originalImage, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(blurredImage, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The picture to show; null clears both layers. */
	public void setBlurredImg(Bitmap bitmap) {
		if (blurredBitmap != null) {
			blurredImage.setImageDrawable(null);
			blurredBitmap.recycle();
			blurredBitmap = null;
		}
		originalImage.setImageBitmap(bitmap);
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		int width = Math.max(1, Math.round(bitmap.getWidth() * BLUR_SCALE));
		int height = Math.max(1, Math.round(bitmap.getHeight() * BLUR_SCALE));
		Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
		blurredBitmap = BlurBuilder.blur(small, BLUR_RADIUS);
		if (small != bitmap) {
			small.recycle();
		}
		blurredImage.setImageBitmap(blurredBitmap);
	}

	/** 0 shows the sharp picture, 100 only the blurred one; values in between blend them. */
	public void setBlurredLevel(int level) {
		blurredLevel = Math.max(0, Math.min(100, level));
		blurredImage.setAlpha(blurredLevel / 100f);
	}

	public void showBlurredView() {
		blurredImage.setAlpha(blurredLevel / 100f);
		blurredImage.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The blurred copy belongs to this view; the caller's picture is left alone.
		if (blurredBitmap != null) {
			blurredImage.setImageDrawable(null);
			blurredBitmap.recycle();
			blurredBitmap = null;
		}
	}
}
