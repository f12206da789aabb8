/*
 * Lays out adapter items left to right from a scroll position, creating only the views that fit
 * between the paddings. Touch events feed a GestureDetector that either moves mNextX (drag) or
 * starts the Scroller (fling) and then requests layout. onLayout drops children that left the
 * visible area, adds new ones on either side, places them from mDisplayOffset and stores
 * mCurrentX. Views scrolled out are queued by view type and handed back to the adapter as convert
 * views. A data or size change makes the next layout rebuild the children from the start while
 * keeping mNextX.
 */
package com.syrora.jiatianxia.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;

/**
 * A list laid out left to right that scrolls and flings horizontally. Only the items in view are
 * attached; items scrolled out are recycled (per view type) as convert views. Taps and long
 * presses on an item go to the OnItemClickListener / OnItemLongClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /** Adapter position of the item just left of the first attached child. */
    private int mLeftViewIndex = -1;
    /** Adapter position of the item just right of the last attached child. */
    private int mRightViewIndex = 0;
    /** Scroll position (px into the content) at the last layout pass. */
    private int mCurrentX;
    /** Scroll position wanted at the next layout pass. */
    private int mNextX;
    /** Largest scroll position, known once the last item has been laid out. */
    private int mMaxX = Integer.MAX_VALUE;
    /** Left edge of the first attached child, relative to the left padding (0 or less). */
    private int mDisplayOffset;
    /**
     * Set by the data observer and by onSizeChanged; the next onLayout drops all children and
     * refills them.
     */
    private boolean mDataChanged;

    /**
     * Drives flings; while it runs, each onLayout takes its current x as the next scroll position.
     */
    private final Scroller mScroller;
    private final GestureDetector mGesture;
    private final int mTouchSlop;
    private float mDownX;
    private boolean mDragging;
    /**
     * True between a DOWN given to the detector in onInterceptTouchEvent and the following
     * onTouchEvent, so the same DOWN is not fed twice.
     */
    private boolean mDownFed;

    /**
     * One queue of spare views per adapter view type, indexed by type number and sized in
     * resetList from getViewTypeCount.
     */
    private final List<Queue<View>> mRecycled = new ArrayList<Queue<View>>();
    /**
     * Type each handed-out view had when obtained, so recycle files it in the right queue; weak
     * keys let views dropped elsewhere be collected.
     */
    private final Map<View, Integer> mViewTypes = new WeakHashMap<View, Integer>();

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only a flag: the rebuild happens in onLayout, which keeps mNextX so the list stays
            // where it was.
            mDataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Invalidation drops every child and spare view and scrolls back to the start.
            resetList();
            invalidate();
            requestLayout();
        }
    };

    /**
     * Posted for the next animation frame by onLayout, to run another layout pass while a fling
     * runs or the position must be pulled back.
     */
    private final Runnable mLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling where it is.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, so dragging left raises mNextX
                // and shows later items; limits are applied in onLayout.
                mNextX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a rightward fling (positive velocity) moves towards
                // smaller scroll positions.
                mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                int index = childIndexAt(e.getX(), e.getY());
                if (index >= 0) {
                    // Child index 0 holds the item after mLeftViewIndex, so index 2 with
                    // mLeftViewIndex 4 is position 7.
                    int position = mLeftViewIndex + 1 + index;
                    performItemClick(getChildAt(index), position, mAdapter.getItemId(position));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int index = childIndexAt(e.getX(), e.getY());
                OnItemLongClickListener listener = getOnItemLongClickListener();
                if (index >= 0 && listener != null) {
                    int position = mLeftViewIndex + 1 + index;
                    View child = getChildAt(index);
                    if (listener.onItemLongClick(HorizontalListView.this, child, position,
                            mAdapter.getItemId(position))) {
                        // Haptic feedback is given only when the listener reports the long press
                        // handled.
                        performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
                    }
                }
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        resetList();
        requestLayout();
    }

    /** This list has no selection: there is never a selected view. */
    @Override
    public View getSelectedView() {
        return null;
    }

    /** Scrolls so that the item at position starts at the left edge (as far as the list allows). */
    @Override
    public void setSelection(int position) {
        if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        // An attached item is reached from its current left edge: with mCurrentX 300 and the child
        // 40 px right of the padding, mNextX becomes 340.
        int first = mLeftViewIndex + 1;
        if (position >= first && position < mRightViewIndex) {
            View child = getChildAt(position - first);
            mNextX = mCurrentX + child.getLeft() - getPaddingLeft();
        } else {
            // Otherwise each earlier item is built, measured and recycled to add up the widths, so
            // the cost grows with the position.
            int x = 0;
            for (int i = 0; i < position; i++) {
                View view = obtainView(i);
                measureChild(view);
                x += view.getMeasuredWidth();
                recycle(view);
            }
            mNextX = x;
        }
        // Stopping the fling keeps onLayout from overwriting mNextX with the scroller's position.
        mScroller.forceFinished(true);
        requestLayout();
    }

    @Override
    public int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    @Override
    public int getFirstVisiblePosition() {
        // Both positions come from the indices just outside the attached children; with no
        // children, the last is one less than the first.
        return mLeftViewIndex + 1;
    }

    @Override
    public int getLastVisiblePosition() {
        return mRightViewIndex - 1;
    }

    /**
     * Returns to an empty list at scroll 0 with an unknown end; views filed by recycleAllChildren
     * are dropped by the clear that follows.
     */
    private void resetList() {
        mScroller.forceFinished(true);
        recycleAllChildren();
        mRecycled.clear();
        mViewTypes.clear();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getViewTypeCount(); i++) {
                mRecycled.add(new LinkedList<View>());
            }
        }
        mLeftViewIndex = -1;
        mRightViewIndex = 0;
        mDisplayOffset = 0;
        mCurrentX = 0;
        mNextX = 0;
        mMaxX = Integer.MAX_VALUE;
        mDataChanged = false;
    }

    private View obtainView(int position) {
        // A view type outside 0..getViewTypeCount-1 gets no convert view, and recycle later
        // refuses to queue it.
        int type = mAdapter.getItemViewType(position);
        View convertView = null;
        if (type >= 0 && type < mRecycled.size()) {
            convertView = mRecycled.get(type).poll();
        }
        View view = mAdapter.getView(position, convertView, this);
        mViewTypes.put(view, type);
        return view;
    }

    private void recycle(View view) {
        Integer type = mViewTypes.get(view);
        if (type != null && type >= 0 && type < mRecycled.size()) {
            mRecycled.get(type).offer(view);
        }
    }

    private void recycleAllChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            recycle(getChildAt(i));
        }
        // Children are queued before removal; removeAllViewsInLayout changes the hierarchy without
        // another layout request.
        removeAllViewsInLayout();
    }

    /**
     * Width is exact, the inner width for MATCH_PARENT once the list has a size, or else
     * unconstrained; height is exact, unconstrained before the list has a size, the inner height
     * for MATCH_PARENT, and at most the inner height otherwise.
     */
    private void measureChild(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            child.setLayoutParams(lp);
        }
        int innerWidth = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
        int widthSpec;
        if (lp.width >= 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
        } else if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT && innerWidth > 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
        } else {
            widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        int heightSpec;
        if (lp.height >= 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else if (innerHeight == 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            heightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST);
        }
        child.measure(widthSpec, heightSpec);
    }

    private void addAndMeasureChild(View child, int index) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Adding first lets measureChild read the layout params stored here; true keeps the add
        // from requesting another layout.
        addViewInLayout(child, index, lp, true);
        measureChild(child);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height = heightSize;
        // Without an exact height the list is as tall as item 0 plus padding, capped by an AT_MOST
        // size; no adapter or no items gives only the padding.
        if (heightMode != MeasureSpec.EXACTLY) {
            // Wraps the height of the first item.
            int itemHeight = 0;
            if (mAdapter != null && mAdapter.getCount() > 0) {
                View view = obtainView(0);
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                int heightSpec = lp != null && lp.height >= 0
                        ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec);
                itemHeight = view.getMeasuredHeight();
                recycle(view);
            }
            height = itemHeight + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Children were measured for the old size.
        mDataChanged = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        if (mDataChanged) {
            // Rebuild from the start of the content, then scroll back to where the list was (or
            // was being scrolled to): mNextX is kept.
            recycleAllChildren();
            mLeftViewIndex = -1;
            mRightViewIndex = 0;
            mDisplayOffset = 0;
            mCurrentX = 0;
            mMaxX = Integer.MAX_VALUE;
            mDataChanged = false;
        }
        // During a fling the scroller's position replaces mNextX on each pass.
        if (mScroller.computeScrollOffset()) {
            mNextX = mScroller.getCurrX();
        }
        // Clamping ends a fling at either end; the right clamp only bites once mMaxX is known.
        if (mNextX <= 0) {
            mNextX = 0;
            mScroller.forceFinished(true);
        }
        if (mNextX >= mMaxX) {
            mNextX = mMaxX;
            mScroller.forceFinished(true);
        }

        // dx is how far children move this pass: scrolling 50 px further gives dx -50, so each
        // child's left drops by 50.
        int dx = mCurrentX - mNextX;
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        // A big jump (a rebuild scrolled back to its old place) can leave items filled in
        // beyond the edges: drop them now that they are placed.
        removeNonVisibleItems(0);
        // mCurrentX is updated only after placing, because fillListRight computes mMaxX from the
        // old mCurrentX and the unshifted edges.
        mCurrentX = mNextX;

        if (!mScroller.isFinished() || mNextX > mMaxX) {
            // Keep going with the fling, or pull back a position past the (now known) end.
            ViewCompat.postOnAnimation(this, mLayoutRunnable);
        }
    }

    /**
     * Drops children lying wholly left of the left padding once shifted by dx, adding their widths
     * to mDisplayOffset so the next child keeps its place, then children wholly right of the right
     * padding; each loop stops at the first child still in view.
     */
    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        while (child != null && child.getRight() + dx <= getPaddingLeft()) {
            mDisplayOffset += child.getMeasuredWidth();
            recycle(child);
            removeViewInLayout(child);
            mLeftViewIndex++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth() - getPaddingRight()) {
            recycle(child);
            removeViewInLayout(child);
            mRightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void fillList(int dx) {
        // With no children both fills start from the padding plus mDisplayOffset, which is 0 after
        // a rebuild.
        int edge = getPaddingLeft() + mDisplayOffset;
        View last = getChildAt(getChildCount() - 1);
        if (last != null) {
            edge = last.getRight();
        }
        fillListRight(edge, dx);

        edge = getPaddingLeft() + mDisplayOffset;
        View first = getChildAt(0);
        if (first != null) {
            edge = first.getLeft();
        }
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, int dx) {
        int limit = getWidth() - getPaddingRight();
        // Edges are unshifted values, so dx is added in the test; items are added while the right
        // edge would fall short of the right padding.
        while (rightEdge + dx < limit && mRightViewIndex < mAdapter.getCount()) {
            View child = obtainView(mRightViewIndex);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();
            if (mRightViewIndex == mAdapter.getCount() - 1) {
                // Adding the last item fixes the end: mCurrentX 200, right edge 1300 and limit
                // 1000 give mMaxX 500; content narrower than the view gives 0.
                mMaxX = Math.max(0, mCurrentX + rightEdge - limit);
            }
            mRightViewIndex++;
        }
        // An empty adapter cannot be scrolled.
        if (mAdapter.getCount() == 0) {
            mMaxX = 0;
        }
    }

    private void fillListLeft(int leftEdge, int dx) {
        // mDisplayOffset moves left by each added width so positionItems starts from the new first
        // child.
        while (leftEdge + dx > getPaddingLeft() && mLeftViewIndex >= 0) {
            View child = obtainView(mLeftViewIndex);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            mLeftViewIndex--;
            mDisplayOffset -= child.getMeasuredWidth();
        }
    }

    private void positionItems(int dx) {
        if (getChildCount() == 0) {
            return;
        }
        // mDisplayOffset becomes the new first child's left relative to the padding; children are
        // then placed side by side at their measured sizes from the top padding.
        mDisplayOffset += dx;
        int left = getPaddingLeft() + mDisplayOffset;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            child.layout(left, top, left + width, top + child.getMeasuredHeight());
            left += width;
        }
    }

    /**
     * Hit test in this view's coordinates; gives -1 for a gap, the padding, or when there are no
     * children.
     */
    private int childIndexAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDragging = !mScroller.isFinished();
                mGesture.onTouchEvent(ev);
                mDownFed = true;
                // A touch during a fling only stops it; it does not reach the items.
                return mDragging;
            case MotionEvent.ACTION_MOVE:
                // Past the touch slop horizontally, the list takes the gesture and stops its
                // parent from intercepting, e.g. a vertical scroller around it.
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                mGesture.onTouchEvent(ev);
                return mDragging;
            default:
                // An item view handled this tap itself: end the detector's gesture without a tap.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                mGesture.onTouchEvent(cancel);
                cancel.recycle();
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mDownFed) {
            // onInterceptTouchEvent already gave this DOWN to the detector.
            mDownFed = false;
            return true;
        }
        // Every later event goes to the detector; returning true keeps the rest of the gesture
        // coming to this view.
        mGesture.onTouchEvent(ev);
        return true;
    }
}
