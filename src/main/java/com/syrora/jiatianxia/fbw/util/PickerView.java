package com.syrora.jiatianxia.fbw.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical text picker: five rows with the selected text large in the middle and its neighbours
 * smaller and fainter above and below. Dragging moves through the list; on release it settles on
 * the row nearest the middle and reports that text to the onSelectListener. After setData the
 * middle element of the list is selected.
 */
public class PickerView extends View {

	private static final int VISIBLE_ROWS = 5;
	private static final int TEXT_COLOR = 0xFF2D9CDB;
	private static final int DEFAULT_ROW_HEIGHT_DP = 40;
	private static final int SETTLE_DURATION = 200;

	private final List<String> data = new ArrayList<String>();
	private int selected = 0;
	/** How far the list is dragged away from the selected row's rest position, in px (down is positive). */
	private float offset = 0;
	private float lastY;
	private ValueAnimator settleAnimator;
	private onSelectListener selectListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PickerView(Context context) {
		super(context);
		init();
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(TEXT_COLOR);
	}

	public void setData(List<String> list) {
		data.clear();
		if (list != null) {
			data.addAll(list);
		}
		selected = data.size() / 2;
		offset = 0;
		invalidate();
	}

	/** The selected text, or null when there is no data. */
	public String getCurrentSelectedText() {
		return data.isEmpty() ? null : data.get(selected);
	}

	public void setOnSelectListener(onSelectListener listener) {
		this.selectListener = listener;
	}

	private float getRowHeight() {
		int contentH = getHeight() - getPaddingTop() - getPaddingBottom();
		return contentH > 0 ? contentH / (float) VISIBLE_ROWS
				: DEFAULT_ROW_HEIGHT_DP * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int height = (int) (DEFAULT_ROW_HEIGHT_DP * density * VISIBLE_ROWS) + getPaddingTop() + getPaddingBottom();
		int width = (int) (DEFAULT_ROW_HEIGHT_DP * density * 2) + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data.isEmpty()) {
			return;
		}
		float rowHeight = getRowHeight();
		float maxTextSize = rowHeight * 0.7f;
		float minTextSize = maxTextSize * 0.5f;
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		int half = VISIBLE_ROWS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = selected + i;
			if (index < 0 || index >= data.size()) {
				continue;
			}
			float y = centerY + i * rowHeight + offset;
			// Size and opacity shrink with the distance from the middle.
			float scale = Math.max(0f, 1f - Math.abs(y - centerY) / (rowHeight * (VISIBLE_ROWS / 2f + 0.5f)));
			paint.setTextSize(minTextSize + (maxTextSize - minTextSize) * scale);
			paint.setAlpha((int) (60 + 195 * scale));
			Paint.FontMetrics fm = paint.getFontMetrics();
			canvas.drawText(data.get(index), centerX, y - (fm.ascent + fm.descent) / 2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || data.isEmpty()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (settleAnimator != null) {
					settleAnimator.cancel();
				}
				lastY = event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				moveBy(event.getY() - lastY);
				lastY = event.getY();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				settle();
				return true;
			default:
				return true;
		}
	}

	/** Drags the list by dy px; the selection follows the row nearest the middle. */
	private void moveBy(float dy) {
		float rowHeight = getRowHeight();
		offset += dy;
		while (offset > rowHeight / 2f && selected > 0) {
			selected--;
			offset -= rowHeight;
		}
		while (offset < -rowHeight / 2f && selected < data.size() - 1) {
			selected++;
			offset += rowHeight;
		}
		// The first and last rows cannot be dragged further than half a row past the middle.
		offset = Math.max(-rowHeight / 2f, Math.min(rowHeight / 2f, offset));
		invalidate();
	}

	/** Slides the selected row back to the middle, then reports it. */
	private void settle() {
		settleAnimator = ValueAnimator.ofFloat(offset, 0f);
		settleAnimator.setDuration(SETTLE_DURATION);
		settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				offset = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		settleAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (cancelled) {
					return;
				}
				offset = 0;
				invalidate();
				if (selectListener != null && !data.isEmpty()) {
					selectListener.onSelect(data.get(selected));
				}
			}
		});
		settleAnimator.start();
	}

	public interface onSelectListener {
		void onSelect(String text);
	}
}
