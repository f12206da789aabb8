package com.syrora.jiatianxia.view.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.syrora.jiatianxia.view.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker whose rows are the views of a WheelViewAdapter. The row in the middle is
 * the current item. Dragging or flinging turns the wheel, which then snaps to the row nearest the
 * middle; every change of the current item, whether by touch or by setCurrentItem, goes to the
 * OnWheelChangedListeners. A cyclic wheel wraps around from the last item to the first.
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int DEFAULT_ROW_HEIGHT_DP = 40;
	private static final int LINE_COLOR = 0xFFCCCCCC;
	private static final int SHADOW_COLOR = 0xE0FFFFFF;
	/** Duration of the snap to the nearest row, in ms. */
	private static final int JUSTIFY_DURATION = 300;
	private static final int MAX_FLING = Integer.MAX_VALUE / 2;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean cyclic = false;

	/** Off-screen column holding the rows around the current item; drawn onto this view. */
	private LinearLayout itemsLayout;
	/** Unwrapped adapter index of itemsLayout's first row, or Integer.MIN_VALUE when it must be rebuilt. */
	private int firstItem = Integer.MIN_VALUE;
	private int itemHeight = 0;
	private final List<View> recycledViews = new ArrayList<View>();

	/** How far the wheel is turned away from the current item's rest position, in px (down is positive). */
	private float scrollingOffset = 0;
	private boolean isScrollingPerformed = false;
	private boolean animating = false;
	private boolean justifying = false;
	private int lastScrollY;
	private GestureDetector gestureDetector;
	private Scroller scroller;

	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint shadowPaint = new Paint();

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			itemsChanged();
		}

		@Override
		public void onInvalidated() {
			invalidateItems();
		}
	};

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
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// Rows of the old adapter are not handed to the new one.
		itemsLayout.removeAllViews();
		recycledViews.clear();
		itemsChanged();
	}

	/** Keeps the current item inside a shorter adapter, then rebuilds the rows. */
	private void itemsChanged() {
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		invalidateItems();
	}

	/** Number of rows shown at once (odd numbers keep the current row in the middle). */
	public void setVisibleItems(int count) {
		if (count > 0) {
			visibleItems = count;
			invalidateItems();
		}
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidateItems();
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

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private static int wrap(int index, int count) {
		index %= count;
		return index < 0 ? index + count : index;
	}

	private void invalidateItems() {
		firstItem = Integer.MIN_VALUE;
		requestLayout();
		invalidate();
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

	private int getDefaultRowHeight() {
		return (int) (DEFAULT_ROW_HEIGHT_DP * getResources().getDisplayMetrics().density);
	}

	/**
	 * Fills itemsLayout with the rows from visibleItems / 2 + 1 above the current item to as many
	 * below it, each itemHeight px high. Rows outside a non-cyclic adapter are the adapter's empty
	 * rows. width is the content width, or 0 to let the rows take their natural width.
	 */
	private void buildItems(int width) {
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			recycledViews.add(itemsLayout.getChildAt(i));
		}
		itemsLayout.removeAllViews();

		int count = getItemsCount();
		int half = visibleItems / 2 + 1;
		firstItem = currentItem - half;
		List<View> rows = new ArrayList<View>();
		int measuredHeight = 0;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			View convertView = recycledViews.isEmpty() ? null : recycledViews.remove(0);
			View row = null;
			boolean real = false;
			if (viewAdapter != null && count > 0) {
				int index = cyclic ? wrap(i, count) : i;
				if (index >= 0 && index < count) {
					row = viewAdapter.getItem(index, convertView, itemsLayout);
					real = true;
				} else {
					row = viewAdapter.getEmptyItem(convertView, itemsLayout);
				}
			}
			if (row == null) {
				row = new View(getContext());
			}
			if (row.getParent() instanceof ViewGroup) {
				((ViewGroup) row.getParent()).removeView(row);
			}
			if (real && measuredHeight == 0) {
				row.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				measuredHeight = row.getMeasuredHeight();
			}
			rows.add(row);
		}
		if (measuredHeight > 0) {
			itemHeight = measuredHeight;
		} else if (itemHeight == 0) {
			itemHeight = getDefaultRowHeight();
		}
		for (View row : rows) {
			itemsLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
		}
		itemsLayout.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int horizontalPadding = getPaddingLeft() + getPaddingRight();
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int contentWidth = widthMode == MeasureSpec.EXACTLY
				? Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding) : 0;
		buildItems(contentWidth);
		int width = itemsLayout.getMeasuredWidth() + horizontalPadding;
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
		// The final width may differ from the one measured with: rebuild at draw time.
		firstItem = Integer.MIN_VALUE;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int half = visibleItems / 2 + 1;
		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		if (firstItem != currentItem - half || itemsLayout.getWidth() != contentWidth) {
			buildItems(contentWidth);
		}
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float currentTop = centerY - itemHeight / 2f + scrollingOffset;

		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		canvas.translate(getPaddingLeft(), currentTop - half * itemHeight);
		itemsLayout.draw(canvas);
		canvas.restore();

		// Rows fade towards the top and bottom edges; the middle row sits between two lines.
		float rowTop = centerY - itemHeight / 2f;
		float rowBottom = centerY + itemHeight / 2f;
		shadowPaint.setShader(new LinearGradient(0, getPaddingTop(), 0, rowTop,
				SHADOW_COLOR, 0x00FFFFFF, Shader.TileMode.CLAMP));
		canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), rowTop, shadowPaint);
		shadowPaint.setShader(new LinearGradient(0, getHeight() - getPaddingBottom(), 0, rowBottom,
				SHADOW_COLOR, 0x00FFFFFF, Shader.TileMode.CLAMP));
		canvas.drawRect(getPaddingLeft(), rowBottom, getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom(), shadowPaint);
		canvas.drawLine(getPaddingLeft(), rowTop, getWidth() - getPaddingRight(), rowTop, linePaint);
		canvas.drawLine(getPaddingLeft(), rowBottom, getWidth() - getPaddingRight(), rowBottom, linePaint);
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
	 * Turns the wheel by delta px. The current item is always the row nearest the middle, so it
	 * changes each time a row passes the halfway point. Returns true when a non-cyclic wheel is held
	 * at its first or last item.
	 */
	private boolean doScroll(float delta) {
		int count = getItemsCount();
		if (count == 0 || itemHeight == 0) {
			return true;
		}
		scrollingOffset += delta;
		int shift = Math.round(scrollingOffset / itemHeight);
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
		float offset = scrollingOffset - shift * itemHeight;
		if (!cyclic) {
			float maxOver = itemHeight / 2f;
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

	/** Snaps the wheel so that the current row rests exactly in the middle. */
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
