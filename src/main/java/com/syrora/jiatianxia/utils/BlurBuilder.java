package com.syrora.jiatianxia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Blurred backgrounds. blur(View) draws the view into a bitmap, scales it down and blurs it; the
 * result is kept until recycle() so the screen that shows it can free it when it closes.
 * capture(View) and blur(Bitmap, int) are the shared blur code of the app (also used by
 * changeskin.utils.BlurUitl and view.BlurredView): a three-pass box blur, close to a Gaussian,
 * done on the pixels, so it needs no RenderScript.
 */
public class BlurBuilder {

	private static final float BITMAP_SCALE = 0.4f;
	private static final int BLUR_RADIUS = 8;

	private static Bitmap lastBitmap;
	private static WeakReference<Context> lastOwner;
	private static boolean blurFlag;

	/** Blurred copy of what the view shows now; null while the view has no size. */
	public static Bitmap blur(View view) {
		Bitmap shot = capture(view);
		if (shot == null) {
			return null;
		}
		int width = Math.max(1, Math.round(shot.getWidth() * BITMAP_SCALE));
		int height = Math.max(1, Math.round(shot.getHeight() * BITMAP_SCALE));
		Bitmap small = Bitmap.createScaledBitmap(shot, width, height, true);
		if (small != shot) {
			shot.recycle();
		}
		Bitmap result = blur(small, BLUR_RADIUS);
		small.recycle();
		lastBitmap = result;
		lastOwner = new WeakReference<Context>(view.getContext());
		blurFlag = false;
		return result;
	}

	/** Marks the last blurred bitmap as in use as a background, to be freed by recycle(). */
	public static void isBlurFlag() {
		blurFlag = true;
	}

	/**
	 * Frees the last blurred background once its screen is closing; a bitmap whose screen is
	 * still open (another screen calling this from its onDestroy) is left alone.
	 */
	public static void recycle() {
		if (lastBitmap == null || !blurFlag) {
			return;
		}
		Activity owner = findActivity(lastOwner == null ? null : lastOwner.get());
		if (owner != null && !owner.isFinishing()
				&& !(Build.VERSION.SDK_INT >= 17 && owner.isDestroyed())) {
			return;
		}
		if (!lastBitmap.isRecycled()) {
			lastBitmap.recycle();
		}
		lastBitmap = null;
		lastOwner = null;
		blurFlag = false;
	}

	/** The view drawn into a new ARGB_8888 bitmap of its size; null while it has no size. */
	public static Bitmap capture(View view) {
		if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * A new blurred copy of src (src is left as is). radius is in pixels of src; 0 or less gives
	 * a plain copy.
	 */
	public static Bitmap blur(Bitmap src, int radius) {
		int w = src.getWidth();
		int h = src.getHeight();
		int[] pixels = new int[w * h];
		src.getPixels(pixels, 0, w, 0, 0, w, h);
		if (radius > 0) {
			int[] tmp = new int[w * h];
			for (int pass = 0; pass < 3; pass++) {
				boxPass(pixels, tmp, w, h, radius, true);
				boxPass(tmp, pixels, w, h, radius, false);
			}
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pixels, 0, w, 0, 0, w, h);
		return out;
	}

	/**
	 * One box-filter pass along rows (horizontal) or columns: every output pixel is the mean of
	 * the 2 * radius + 1 input pixels around it, edge pixels repeated past the border.
	 */
	private static void boxPass(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		int step = horizontal ? 1 : w;
		int div = radius * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int start = horizontal ? line * w : line;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			for (int k = -radius; k <= radius; k++) {
				int p = in[start + clamp(k, len) * step];
				sa += p >>> 24;
				sr += (p >> 16) & 0xff;
				sg += (p >> 8) & 0xff;
				sb += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				out[start + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
				int pOut = in[start + clamp(i - radius, len) * step];
				int pIn = in[start + clamp(i + radius + 1, len) * step];
				sa += (pIn >>> 24) - (pOut >>> 24);
				sr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				sg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				sb += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}

	private static Activity findActivity(Context context) {
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}
}
