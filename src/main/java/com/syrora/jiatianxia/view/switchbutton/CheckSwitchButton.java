package com.syrora.jiatianxia.view.switchbutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * On/off switch: a CheckBox drawn as a rounded track with a round thumb that slides to the right
 * (and the track turns blue) when checked. A tap toggles it and calls the
 * OnCheckedChangeListener; setSwitchStatus changes it without calling the listener, for showing a
 * state read from the host.
 */
public class CheckSwitchButton extends CheckBox {

	private static final int ON_COLOR = 0xFF2D9CDB;
	private static final int OFF_COLOR = 0xFFCCCCCC;
	private static final int THUMB_COLOR = 0xFFFFFFFF;
	private static final int DEFAULT_WIDTH_DP = 52;
	private static final int DEFAULT_HEIGHT_DP = 30;
	private static final int ANIMATION_DURATION = 200;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();
	/** Thumb position: 0 at the left (off), 1 at the right (on). */
	private float position;
	private ValueAnimator animator;
	private OnCheckedChangeListener checkedChangeListener;
	private boolean initialized = false;

	public CheckSwitchButton(Context context) {
		super(context);
		init();
	}

	public CheckSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CheckSwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Everything is drawn in onDraw: no check-box mark and no text.
		setButtonDrawable(null);
		setBackgroundDrawable(null);
		setText(null);
		position = isChecked() ? 1f : 0f;
		initialized = true;
	}

	/**
	 * Sets the switch without calling the OnCheckedChangeListener and without animation.
	 */
	public void setSwitchStatus(boolean checked) {
		super.setOnCheckedChangeListener(null);
		setChecked(checked);
		super.setOnCheckedChangeListener(checkedChangeListener);
		if (animator != null) {
			animator.cancel();
		}
		position = checked ? 1f : 0f;
		invalidate();
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		checkedChangeListener = listener;
		super.setOnCheckedChangeListener(listener);
	}

	@Override
	public void setChecked(boolean checked) {
		boolean changed = checked != isChecked();
		super.setChecked(checked);
		// CompoundButton's constructor calls this before the fields above are ready.
		if (initialized && changed) {
			animateTo(checked ? 1f : 0f);
		}
	}

	private void animateTo(float target) {
		if (animator != null) {
			animator.cancel();
		}
		if (getWindowToken() == null) {
			position = target;
			invalidate();
			return;
		}
		animator = ValueAnimator.ofFloat(position, target);
		animator.setDuration(ANIMATION_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				position = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = (int) (DEFAULT_WIDTH_DP * density) + getPaddingLeft() + getPaddingRight();
		int height = (int) (DEFAULT_HEIGHT_DP * density) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float contentW = getWidth() - getPaddingLeft() - getPaddingRight();
		float contentH = getHeight() - getPaddingTop() - getPaddingBottom();
		// The track keeps the default proportions, centred in the view.
		float trackH = Math.min(contentH, contentW * DEFAULT_HEIGHT_DP / DEFAULT_WIDTH_DP);
		float trackW = trackH * DEFAULT_WIDTH_DP / DEFAULT_HEIGHT_DP;
		float left = getPaddingLeft() + (contentW - trackW) / 2f;
		float top = getPaddingTop() + (contentH - trackH) / 2f;
		track.set(left, top, left + trackW, top + trackH);
		float corner = trackH / 2f;

		int alpha = isEnabled() ? 255 : 128;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(blend(OFF_COLOR, ON_COLOR, position));
		paint.setAlpha(alpha);
		canvas.drawRoundRect(track, corner, corner, paint);

		float inset = trackH * 0.08f;
		float thumbRadius = corner - inset;
		float thumbX = left + corner + (trackW - 2 * corner) * position;
		paint.setColor(THUMB_COLOR);
		paint.setAlpha(alpha);
		canvas.drawCircle(thumbX, top + corner, thumbRadius, paint);
	}

	private static int blend(int from, int to, float fraction) {
		int a = (int) (((from >>> 24) & 0xFF) + (((to >>> 24) & 0xFF) - ((from >>> 24) & 0xFF)) * fraction);
		int r = (int) (((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * fraction);
		int g = (int) (((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * fraction);
		int b = (int) ((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * fraction);
		return (a << 24) | (r << 16) | (g << 8) | b;
	}
}
