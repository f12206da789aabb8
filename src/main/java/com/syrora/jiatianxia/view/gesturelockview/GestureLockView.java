package com.syrora.jiatianxia.view.gesturelockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Gesture password pad: a 3x3 grid of points numbered 1 to 9 row by row (1 2 3 / 4 5 6 / 7 8 9).
 * The finger joins points; a point lying straight between two joined points is joined too, and
 * each point can be used once. When the finger lifts, the gesture is the string of the joined
 * point numbers in order, e.g. "14789" for an L.
 *
 * Without setting mode every gesture is handed to OnSettingFinish (the caller checks it, e.g. by
 * sending its MD5 to the host). In setting mode a new gesture has to be drawn twice: the second
 * drawing is compared with the first, OnGestureFinish reports whether they matched, and only a
 * match is handed to OnSettingFinish. After each gesture the drawn path stays on screen for a
 * moment (red when a confirmation did not match) and the pad then clears itself.
 */
public class GestureLockView extends View {

	private static final int COLUMNS = 3;
	private static final int NORMAL_COLOR = 0xFFBBBBBB;
	private static final int SELECTED_COLOR = 0xFF2D9CDB;
	private static final int ERROR_COLOR = 0xFFE53935;
	private static final int DEFAULT_SIZE_DP = 280;
	/** How long a finished gesture stays visible, in ms. */
	private static final int CLEAR_DELAY = 500;

	private boolean isSetting = false;
	private boolean showPath = true;
	private OnGestureFinishListener listener;

	/** Centres of the 9 points and their radius, in px. */
	private final float[] pointX = new float[COLUMNS * COLUMNS];
	private final float[] pointY = new float[COLUMNS * COLUMNS];
	private float radius;

	private final List<Integer> selected = new ArrayList<Integer>();
	private float fingerX;
	private float fingerY;
	private boolean tracking = false;
	private boolean error = false;
	/** The first drawing in setting mode, waiting for its confirmation. */
	private String firstPattern;

	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	private final Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			clearPattern();
		}
	};

	public GestureLockView(Context context) {
		super(context);
		init();
	}

	public GestureLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GestureLockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
	}

	/**
	 * @param isSetting true to record a new gesture (drawn twice, the second confirming the first),
	 *                  false to hand every gesture straight to OnSettingFinish
	 * @param showPath  whether the lines between the joined points are drawn
	 */
	public void setIsSetting(boolean isSetting, boolean showPath) {
		this.isSetting = isSetting;
		this.showPath = showPath;
		this.firstPattern = null;
		clearPattern();
	}

	public void setOnGestureFinishListener(OnGestureFinishListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int defaultSize = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? defaultSize
				: MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? defaultSize
				: MeasureSpec.getSize(heightMeasureSpec);
		// The pad is square: a free side takes the size of the fixed one.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			height = Math.min(height, width);
		}
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			width = Math.min(width, height);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float contentW = w - getPaddingLeft() - getPaddingRight();
		float contentH = h - getPaddingTop() - getPaddingBottom();
		float side = Math.min(contentW, contentH);
		float cell = side / COLUMNS;
		float left = getPaddingLeft() + (contentW - side) / 2f;
		float top = getPaddingTop() + (contentH - side) / 2f;
		for (int i = 0; i < COLUMNS * COLUMNS; i++) {
			pointX[i] = left + cell * (i % COLUMNS + 0.5f);
			pointY[i] = top + cell * (i / COLUMNS + 0.5f);
		}
		radius = cell * 0.3f;
		circlePaint.setStrokeWidth(Math.max(2f, radius / 12f));
		linePaint.setStrokeWidth(Math.max(3f, radius / 5f));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				removeCallbacks(clearRunnable);
				clearPattern();
				tracking = true;
				fingerX = x;
				fingerY = y;
				addPointAt(x, y);
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (tracking) {
					fingerX = x;
					fingerY = y;
					addPointAt(x, y);
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (tracking) {
					tracking = false;
					finishGesture();
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				tracking = false;
				clearPattern();
				return true;
			default:
				return true;
		}
	}

	/** Joins the point under (x, y), if any, plus a point passed over on the way to it. */
	private void addPointAt(float x, float y) {
		for (int i = 0; i < COLUMNS * COLUMNS; i++) {
			float dx = x - pointX[i];
			float dy = y - pointY[i];
			if (dx * dx + dy * dy <= radius * radius && !selected.contains(i)) {
				if (!selected.isEmpty()) {
					int last = selected.get(selected.size() - 1);
					int middle = middlePoint(last, i);
					if (middle >= 0 && !selected.contains(middle)) {
						selected.add(middle);
					}
				}
				selected.add(i);
				return;
			}
		}
	}

	/** The grid point exactly halfway between a and b, or -1 when there is none. */
	private static int middlePoint(int a, int b) {
		int rowSum = a / COLUMNS + b / COLUMNS;
		int colSum = a % COLUMNS + b % COLUMNS;
		if (rowSum % 2 != 0 || colSum % 2 != 0) {
			return -1;
		}
		return (rowSum / 2) * COLUMNS + colSum / 2;
	}

	private String getPattern() {
		StringBuilder sb = new StringBuilder();
		for (int index : selected) {
			sb.append(index + 1);
		}
		return sb.toString();
	}

	private void finishGesture() {
		if (selected.isEmpty()) {
			invalidate();
			return;
		}
		String pattern = getPattern();
		if (!isSetting) {
			error = false;
			invalidate();
			postDelayed(clearRunnable, CLEAR_DELAY);
			if (listener != null) {
				listener.OnGestureFinish(true);
				listener.OnSettingFinish(pattern);
			}
			return;
		}
		if (firstPattern == null) {
			// First drawing of a new gesture: keep it and wait for the confirmation.
			firstPattern = pattern;
			error = false;
			invalidate();
			postDelayed(clearRunnable, CLEAR_DELAY);
			return;
		}
		boolean match = firstPattern.equals(pattern);
		error = !match;
		// A failed confirmation starts the setting over.
		firstPattern = null;
		invalidate();
		postDelayed(clearRunnable, CLEAR_DELAY);
		if (listener != null) {
			listener.OnGestureFinish(match);
			if (match) {
				listener.OnSettingFinish(pattern);
			}
		}
	}

	private void clearPattern() {
		selected.clear();
		error = false;
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(clearRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int activeColor = error ? ERROR_COLOR : SELECTED_COLOR;

		if (showPath && !selected.isEmpty()) {
			path.reset();
			int first = selected.get(0);
			path.moveTo(pointX[first], pointY[first]);
			for (int i = 1; i < selected.size(); i++) {
				int index = selected.get(i);
				path.lineTo(pointX[index], pointY[index]);
			}
			if (tracking) {
				path.lineTo(fingerX, fingerY);
			}
			linePaint.setColor(activeColor);
			linePaint.setAlpha(160);
			canvas.drawPath(path, linePaint);
		}

		for (int i = 0; i < COLUMNS * COLUMNS; i++) {
			boolean on = selected.contains(i);
			circlePaint.setStyle(Paint.Style.STROKE);
			circlePaint.setColor(on ? activeColor : NORMAL_COLOR);
			canvas.drawCircle(pointX[i], pointY[i], radius, circlePaint);
			circlePaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(pointX[i], pointY[i], on ? radius / 3f : radius / 6f, circlePaint);
		}
	}

	public interface OnGestureFinishListener {
		/**
		 * Called after every finished gesture (in setting mode only after the confirming
		 * drawing): false when the confirmation did not match the first drawing.
		 */
		void OnGestureFinish(boolean success);

		/** Called with the accepted gesture, e.g. "14789". */
		void OnSettingFinish(String result);
	}
}
