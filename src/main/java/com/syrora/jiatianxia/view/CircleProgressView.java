/*
 * Draws a grey full ring, a blue arc over it for the fraction done, and the rounded percentage
 * centred inside it. setProgress clamps the value and invalidates; onDraw derives stroke, radius
 * and text size from the smaller side of the padded content area, so everything scales with the
 * view.
 */
package com.syrora.jiatianxia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress ring with the percentage in its centre. setProgress takes the fraction done,
 * from 0 (empty ring) to 1 (full ring, "100%").
 */
public class CircleProgressView extends View {

	private static final int RING_COLOR = 0xFFE0E0E0;
	private static final int PROGRESS_COLOR = 0xFF2D9CDB;
	private static final int TEXT_COLOR = 0xFF2D9CDB;
	private static final int DEFAULT_SIZE_DP = 120;

	/**
	 * Stays within 0..1, since setProgress clamps every value; the arc sweeps 360 times this many
	 * degrees.
	 */
	private float progress = 0f;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CircleProgressView(Context context) {
		super(context);
		init();
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Only colours, styles and alignment are set here; stroke width and text size depend on the
	 * view's size and are set on each onDraw.
	 */
	private void init() {
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(RING_COLOR);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setColor(PROGRESS_COLOR);
		textPaint.setColor(TEXT_COLOR);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** Fraction done, 0 to 1; values outside are clamped. */
	public void setProgress(float progress) {
		this.progress = Math.max(0f, Math.min(1f, progress));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The wanted size is 120 dp in px, e.g. 360 px at density 3; resolveSize keeps it under an
		// AT_MOST limit and replaces it under EXACTLY.
		int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float contentW = getWidth() - getPaddingLeft() - getPaddingRight();
		float contentH = getHeight() - getPaddingTop() - getPaddingBottom();
		float diameter = Math.min(contentW, contentH);
		float stroke = diameter / 12f;
		float cx = getPaddingLeft() + contentW / 2f;
		float cy = getPaddingTop() + contentH / 2f;
		// The radius leaves half a stroke inside the content so the stroke is not clipped: with a
		// 240 px side, stroke is 20 and r is 110, so the ring's outer edge lands at 120.
		float r = (diameter - stroke) / 2f;
		oval.set(cx - r, cy - r, cx + r, cy + r);

		ringPaint.setStrokeWidth(stroke);
		progressPaint.setStrokeWidth(stroke);
		canvas.drawCircle(cx, cy, r, ringPaint);
		// The arc starts at 12 o'clock and runs clockwise.
		canvas.drawArc(oval, -90f, 360f * progress, false, progressPaint);

		textPaint.setTextSize(diameter / 4.5f);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Moving the baseline by half of ascent plus descent centres the glyphs vertically on cy;
		// progress 0.456 is shown as "46%".
		canvas.drawText(Math.round(progress * 100) + "%", cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
	}
}
