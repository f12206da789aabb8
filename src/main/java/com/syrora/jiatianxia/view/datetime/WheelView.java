package com.syrora.jiatianxia.view.datetime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker that draws the text items of a WheelAdapter. The item in the middle row
 * is the current one. Dragging or flinging turns the wheel, which then snaps to the item nearest
 * the middle; every change of the current item, whether by touch or by setCurrentItem, is
 * reported to the OnWheelChangedListeners. An optional label (for example "hours") is drawn to the
 * right of the middle row. A cyclic wheel wraps around from the last item to the first.
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int DEFAULT_TEXT_SIZE_SP = 18;
	private static final int DEFAULT_TEXT_COLOR = 0xFF888888;
	private static final int DEFAULT_SELECT_COLOR = 0xFF000000;
	private static final int LINE_COLOR = 0xFFCCCCCC;
	/** Duration of the snap to the nearest item, in ms. */
	private static final int JUSTIFY_DURATION = 300;
	private static final int MAX_FLING = Integer.MAX_VALUE / 2;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	/** Row height in px; 0 means it follows the text size. */
	private int itemHeight = 0;
	private int textSize;
	private int textColor = DEFAULT_TEXT_COLOR;
	private int selectColor = DEFAULT_SELECT_COLOR;
	private String label;
	private boolean cyclic = false;

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** How far the wheel is turned away from the current item's rest position, in px (down is positive). */
	private float scrollingOffset = 0;
	private boolean isScrollingPerformed = false;
	private boolean animating = false;
	private boolean justifying = false;
	private int lastScrollY;
	private GestureDetector gestureDetector;
	private Scroller scroller;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP,
				context.getResources().getDisplayMetrics());
		itemPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// A shorter adapter keeps the current item inside its range.
		int count = getItemsCount();
		if (currentItem >= count) {
			changeCurrentItem(Math.max(0, count - 1));
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes index the current item without animation. An index outside the adapter is wrapped
	 * around on a cyclic wheel and ignored otherwise.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = wrap(index, count);
		}
		if (animating) {
			scroller.forceFinished(true);
			finishScrolling();
		}
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** Text drawn to the right of the middle row, e.g. the unit of the values. */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	/** Row height in px. */
	public void setItemHight(int itemHeight) {
		this.itemHeight = itemHeight;
		requestLayout();
		invalidate();
	}

	/** Color of the middle (current) item and of the label. */
	public void setTextSelectColor(int color) {
		this.selectColor = color;
		invalidate();
	}

	/** Item text size in px. */
	public void setTextSize(int textSize) {
		if (textSize > 0) {
			this.textSize = textSize;
			requestLayout();
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight() {
		return itemHeight > 0 ? itemHeight : textSize * 2;
	}

	private static int wrap(int index, int count) {
		index %= count;
		return index < 0 ? index + count : index;
	}

	private void changeCurrentItem(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	private float getValueWidth() {
		itemPaint.setTextSize(textSize);
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		StringBuilder sample = new StringBuilder();
		for (int i = 0; i < Math.max(1, maxLength); i++) {
			sample.append('0');
		}
		return itemPaint.measureText(sample.toString());
	}

	private float getLabelWidth() {
		if (label == null || label.length() == 0) {
			return 0;
		}
		itemPaint.setTextSize(textSize);
		return itemPaint.measureText(label) + textSize / 3f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) Math.ceil(getValueWidth() + getLabelWidth()) + textSize
				+ getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		int rowHeight = getItemHeight();
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();

		if (count > 0) {
			itemPaint.setTextSize(textSize);
			Paint.FontMetrics fm = itemPaint.getFontMetrics();
			float baselineShift = -(fm.ascent + fm.descent) / 2f;
			float valueWidth = getValueWidth();
			float labelWidth = getLabelWidth();
			float startX = getPaddingLeft() + (contentWidth - valueWidth - labelWidth) / 2f;
			float valueCenterX = startX + valueWidth / 2f;
			float fadeDistance = rowHeight * (visibleItems / 2f + 0.5f);

			itemPaint.setTextAlign(Paint.Align.CENTER);
			int half = visibleItems / 2 + 1;
			for (int i = -half; i <= half; i++) {
				int index = currentItem + i;
				if (cyclic) {
					index = wrap(index, count);
				} else if (index < 0 || index >= count) {
					continue;
				}
				String text = adapter.getItem(index);
				if (text == null) {
					continue;
				}
				float y = centerY + i * rowHeight + scrollingOffset;
				float distance = Math.abs(y - centerY);
				itemPaint.setColor(distance < rowHeight / 2f ? selectColor : textColor);
				// Rows fade out towards the top and bottom edges.
				float fade = Math.max(0.15f, 1f - distance / fadeDistance);
				itemPaint.setAlpha((int) (Color.alpha(itemPaint.getColor()) * fade));
				canvas.drawText(text, valueCenterX, y + baselineShift, itemPaint);
			}

			if (label != null && label.length() > 0) {
				itemPaint.setColor(selectColor);
				itemPaint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(label, startX + valueWidth + textSize / 3f, centerY + baselineShift, itemPaint);
				itemPaint.setTextAlign(Paint.Align.CENTER);
			}
		}

		// The middle row sits between two lines.
		float top = centerY - rowHeight / 2f;
		float bottom = centerY + rowHeight / 2f;
		canvas.drawLine(getPaddingLeft(), top, getWidth() - getPaddingRight(), top, linePaint);
		canvas.drawLine(getPaddingLeft(), bottom, getWidth() - getPaddingRight(), bottom, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		if (!handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			if (!animating) {
				justify();
			}
		}
		return true;
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			if (animating) {
				scroller.forceFinished(true);
				animating = false;
				justifying = false;
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			doScroll(-distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			justifying = false;
			animating = true;
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -MAX_FLING, MAX_FLING);
			invalidate();
			return true;
		}
	};

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
		}
	}

	/**
	 * Turns the wheel by delta px. The current item is always the one nearest the middle row, so it
	 * changes each time a row passes the halfway point. Returns true when a non-cyclic wheel is held
	 * at its first or last item.
	 */
	private boolean doScroll(float delta) {
		int count = getItemsCount();
		if (count == 0) {
			return true;
		}
		int rowHeight = getItemHeight();
		scrollingOffset += delta;
		int shift = Math.round(scrollingOffset / rowHeight);
		int pos = currentItem - shift;
		boolean pinned = false;
		if (cyclic) {
			pos = wrap(pos, count);
		} else if (pos < 0) {
			shift = currentItem;
			pos = 0;
		} else if (pos >= count) {
			shift = currentItem - count + 1;
			pos = count - 1;
		}
		float offset = scrollingOffset - shift * rowHeight;
		if (!cyclic) {
			float maxOver = rowHeight / 2f;
			if (pos == 0 && offset > maxOver) {
				offset = maxOver;
				pinned = true;
			}
			if (pos == count - 1 && offset < -maxOver) {
				offset = -maxOver;
				pinned = true;
			}
		}
		scrollingOffset = offset;
		changeCurrentItem(pos);
		invalidate();
		return pinned;
	}

	/** Snaps the wheel so that the current item rests exactly in the middle row. */
	private void justify() {
		if (Math.abs(scrollingOffset) >= 1f) {
			justifying = true;
			animating = true;
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, Math.round(-scrollingOffset), JUSTIFY_DURATION);
			invalidate();
		} else {
			scrollingOffset = 0;
			finishScrolling();
		}
	}

	private void finishScrolling() {
		animating = false;
		justifying = false;
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (!animating) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			boolean pinned = delta != 0 && doScroll(delta);
			if (pinned && !justifying) {
				scroller.forceFinished(true);
			}
			if (!scroller.isFinished()) {
				ViewCompat.postInvalidateOnAnimation(this);
				return;
			}
		}
		if (!justifying) {
			justify();
		} else {
			scrollingOffset = 0;
			finishScrolling();
		}
	}
}
