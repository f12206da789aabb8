package com.syrora.jiatianxia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Picture of a curtain hanging from a rail across the view, drawn by squeezing a pleated fabric
 * bitmap through a mesh (Canvas.drawBitmapMesh). change(x, y) moves the curtain's free edge to x
 * (px from the view's left): x at or beyond the view's width shows it closed, a small x shows it
 * drawn back into folds at the left. y is the height at which the fabric is pulled; rows further
 * from it hang slightly behind the edge. removeView() frees the bitmap when the screen closes.
 */
public class CutainMeshView extends View {

	private static final int MESH_WIDTH = 24;
	private static final int MESH_HEIGHT = 12;
	private static final int PLEATS = 12;
	private static final int WINDOW_COLOR = 0xFFE3F2FD;
	private static final int FABRIC_LIGHT = 0xFFE2C29A;
	private static final int FABRIC_DARK = 0xFFA9825A;
	private static final int RAIL_COLOR = 0xFF616161;

	private Bitmap fabric;
	private boolean released = false;
	private final float[] verts = new float[(MESH_WIDTH + 1) * (MESH_HEIGHT + 1) * 2];
	private final Paint railPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint meshPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

	/** Free edge of the curtain in px from the left; negative until change() is first called (closed). */
	private float edgeX = -1;
	private float pullY = 0;

	public CutainMeshView(Context context) {
		super(context);
		init();
	}

	public CutainMeshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CutainMeshView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		railPaint.setColor(RAIL_COLOR);
	}

	/**
	 * Moves the curtain's free edge to x and pulls it at height y (both in px within the view).
	 */
	public void change(int x, int y) {
		edgeX = x;
		pullY = y;
		invalidate();
	}

	/** Frees the fabric bitmap; the view stays empty afterwards. */
	public void removeView() {
		released = true;
		if (fabric != null) {
			fabric.recycle();
			fabric = null;
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (fabric != null) {
			fabric.recycle();
			fabric = null;
		}
	}

	private Bitmap getFabric() {
		if (fabric == null && !released && getWidth() > 0 && getHeight() > 0) {
			int w = getWidth();
			int h = getHeight();
			fabric = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			Canvas c = new Canvas(fabric);
			// Light and dark bands alternate, mirrored, to look like pleats.
			Paint p = new Paint();
			p.setShader(new LinearGradient(0, 0, w / (PLEATS * 2f), 0, FABRIC_LIGHT, FABRIC_DARK,
					Shader.TileMode.MIRROR));
			c.drawRect(0, 0, w, h, p);
		}
		return fabric;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (released) {
			return;
		}
		int w = getWidth();
		int h = getHeight();
		canvas.drawColor(WINDOW_COLOR);
		Bitmap bitmap = getFabric();
		if (bitmap == null) {
			return;
		}

		float railHeight = Math.max(4f, h * 0.04f);
		float edge = edgeX < 0 ? w : Math.max(railHeight, Math.min(edgeX, w));
		// 0 when closed, towards 1 when drawn back.
		float gathered = 1f - edge / w;
		float fabricTop = railHeight / 2f;
		float fabricHeight = h - fabricTop;
		float pull = Math.max(0, Math.min(pullY, h));

		int i = 0;
		for (int row = 0; row <= MESH_HEIGHT; row++) {
			float y = fabricTop + fabricHeight * row / MESH_HEIGHT;
			// Rows far from where the curtain is pulled lag behind the edge a little.
			float lag = Math.abs(y - pull) / h * gathered * edge * 0.08f;
			for (int col = 0; col <= MESH_WIDTH; col++) {
				float fraction = (float) col / MESH_WIDTH;
				verts[i++] = fraction * edge - lag * fraction;
				verts[i++] = y;
			}
		}
		canvas.drawBitmapMesh(bitmap, MESH_WIDTH, MESH_HEIGHT, verts, 0, null, 0, meshPaint);
		canvas.drawRect(0, 0, w, railHeight, railPaint);
	}
}
