/*
 * Keeps one integer offset and derives the whole row from it: the content is laid out shifted left
 * by the offset and the menu strip starts offset px before the right edge, so both slide together.
 * Drags, flings and the OverScroller animation change the offset only through setOffset, which
 * clamps it to 0..menu width and relays the children without remeasuring. A list drives onSwipe
 * with the row's events; on release the row settles open or closed, and button taps are forwarded
 * with the menu and button index.
 */
package com.syrora.jiatianxia.view.swipemenulistview;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.TextView;

import java.util.List;

/**
 * One list row: the adapter's own view with the row's menu buttons laid out to its right. Swiping
 * left pushes the content out by up to the menu's width and uncovers the buttons. The owning list
 * feeds the row's touch events to {@link #onSwipe(MotionEvent)} (see SwipeMenuTouchHandler).
 */
public class SwipeMenuLayout extends FrameLayout {

    /** Told when one of this row's menu buttons is tapped. */
    public interface OnMenuItemClickListener {
        /**
         * index is the button's position in the menu's item list.
         */
        void onMenuItemClick(SwipeMenuLayout layout, SwipeMenu menu, int index);
    }

    private static final int ANIMATION_DURATION = 250;

    private View mContentView;
    private final LinearLayout mMenuView;
    private SwipeMenu mMenu;
    private Object mMenuOwner;
    private OnMenuItemClickListener mOnMenuItemClickListener;

    /** How far the content is pushed left, from 0 (closed) to the menu width (open). */
    private int mOffset;
    /** Where the row is heading: true once it was opened, false once it was closed. */
    private boolean mOpen;
    private boolean mSwipeEnabled = true;

    private final OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mMinFlingVelocity;
    private float mDownX;
    private int mDownOffset;

    private int mPosition = -1;
    private int mGroupPosition = -1;
    private int mChildPosition = -1;

    public SwipeMenuLayout(View contentView) {
        super(contentView.getContext());
        Context context = contentView.getContext();
        mScroller = new OverScroller(context, new DecelerateInterpolator());
        // A release counts as a fling only above four times the system minimum fling velocity, so
        // slower releases fall through to the half-width rule in onSwipe.
        mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * 4;
        mMenuView = new LinearLayout(context);
        mMenuView.setOrientation(LinearLayout.HORIZONTAL);
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The strip is added first; setContentView then inserts the content at index 0.
        addView(mMenuView);
        setContentView(contentView);
    }

    public View getContentView() {
        return mContentView;
    }

    /** Puts a new content view in place of the current one; the menu stays. */
    public void setContentView(View contentView) {
        if (contentView == mContentView) {
            return;
        }
        if (mContentView != null) {
            removeView(mContentView);
        }
        // A view can have only one parent, so it is detached first; adding it while still attached
        // would throw.
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        mContentView = contentView;
        addView(contentView, 0);
    }

    public SwipeMenu getMenu() {
        return mMenu;
    }

    /** Whatever built the current menu (a creator, a token), so a list can tell when to rebuild. */
    public Object getMenuOwner() {
        return mMenuOwner;
    }

    /** Replaces the menu and rebuilds its buttons; the row is closed. */
    public void setMenu(SwipeMenu menu, Object owner) {
        mMenu = menu;
        mMenuOwner = owner;
        // Closing first resets the offset, so no offset from the old menu outlives its buttons.
        closeMenu();
        mMenuView.removeAllViews();
        // A null menu leaves no buttons, which makes canSwipe() false.
        if (menu == null) {
            return;
        }
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            mMenuView.addView(createItemView(items.get(i), i));
        }
        // The strip must be remeasured before getMenuWidth() sees the new buttons.
        requestLayout();
    }

    private View createItemView(SwipeMenuItem item, final int index) {
        Context context = getContext();
        LinearLayout button = new LinearLayout(context);
        button.setOrientation(LinearLayout.VERTICAL);
        button.setGravity(Gravity.CENTER);
        // A positive item width is a fixed px width; otherwise the button wraps its content and
        // gets 16 dp padding on each side.
        int width = item.getWidth() > 0 ? item.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
        button.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        if (item.getWidth() <= 0) {
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    context.getResources().getDisplayMetrics());
            button.setPadding(pad, 0, pad, 0);
        }
        if (item.getBackground() != null) {
            ViewCompat.setBackground(button, item.getBackground());
        }
        if (item.getIcon() != null) {
            ImageView iv = new ImageView(context);
            iv.setImageDrawable(item.getIcon());
            button.addView(iv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (!TextUtils.isEmpty(item.getTitle())) {
            TextView tv = new TextView(context);
            tv.setText(item.getTitle());
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setTextColor(item.getTitleColor());
            if (item.getTitleSize() > 0) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            button.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // v.getRight() is relative to the strip, whose left edge is where uncovering starts; with
        // two 180 px buttons and offset 200 the first (right 180) reacts and the second (right
        // 360) does not.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an uncovered button reacts; a half-hidden one is still being swiped.
                if (mOnMenuItemClickListener != null && mOffset > 0 && v.getRight() <= mOffset) {
                    mOnMenuItemClickListener.onMenuItemClick(SwipeMenuLayout.this, mMenu, index);
                }
            }
        });
        return button;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    /** Flat list position (ListView rows). */
    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    /** Group and child position (expandable list rows); childPosition is -1 for a group row. */
    public void setPosition(int groupPosition, int childPosition) {
        mGroupPosition = groupPosition;
        mChildPosition = childPosition;
    }

    public int getGroupPosition() {
        return mGroupPosition;
    }

    public int getChildPosition() {
        return mChildPosition;
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
        if (!enabled) {
            closeMenu();
        }
    }

    /** True when the row has menu buttons and swiping it is allowed. */
    public boolean canSwipe() {
        // With no buttons there is nothing to uncover, so swiping does nothing.
        return mSwipeEnabled && mMenuView.getChildCount() > 0;
    }

    public boolean isOpen() {
        // A row counts as open once an open has started or while any of it is still uncovered,
        // including during a close animation.
        return mOpen || mOffset > 0;
    }

    /** x is in the coordinates of the list that holds this row. */
    public boolean isTouchInMenu(float x) {
        // The uncovered strip runs from offset px left of the row's right edge up to that edge;
        // with offset 0 no x is in the menu.
        return mOffset > 0 && x >= getLeft() + getWidth() - mOffset;
    }

    private int getMenuWidth() {
        int width = mMenuView.getMeasuredWidth();
        // Before the first measure the strip reports 0, so fixed button widths are summed instead;
        // wrap-content buttons add nothing then, e.g. a 180 px button plus a wrap-content one
        // gives 180.
        if (width == 0) {
            for (int i = 0; i < mMenuView.getChildCount(); i++) {
                ViewGroup.LayoutParams lp = mMenuView.getChildAt(i).getLayoutParams();
                if (lp != null && lp.width > 0) {
                    width += lp.width;
                }
            }
        }
        return width;
    }

    /** Handles one event of a swipe on this row; coordinates are the list's. */
    public void onSwipe(MotionEvent ev) {
        if (mVelocityTracker == null) {
            // The tracker is obtained lazily and recycled on release, so each gesture starts with
            // a fresh one.
            mVelocityTracker = VelocityTracker.obtain();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stopping a running animation lets the drag continue from wherever the offset is
                // now.
                mScroller.forceFinished(true);
                mVelocityTracker.clear();
                mVelocityTracker.addMovement(ev);
                mDownX = ev.getX();
                mDownOffset = mOffset;
                break;
            case MotionEvent.ACTION_MOVE:
                mVelocityTracker.addMovement(ev);
                if (canSwipe()) {
                    // Dragging left grows the offset from its value at the press: down at x 300
                    // with offset 0, then a move to x 260, gives 40.
                    setOffset(mDownOffset + (int) (mDownX - ev.getX()));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.addMovement(ev);
                // Velocity in px per second; leftward motion is negative.
                mVelocityTracker.computeCurrentVelocity(1000);
                float vx = mVelocityTracker.getXVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                // A row that cannot swipe always closes. Otherwise a fast flick decides the
                // direction by itself, and a slow release opens only when more than half the menu
                // is uncovered, e.g. offset 120 with a 200 px menu opens.
                if (!canSwipe()) {
                    smoothCloseMenu();
                } else if (vx < -mMinFlingVelocity) {
                    smoothOpenMenu();
                } else if (vx > mMinFlingVelocity) {
                    smoothCloseMenu();
                } else if (mOffset > getMenuWidth() / 2) {
                    smoothOpenMenu();
                } else {
                    smoothCloseMenu();
                }
                break;
            default:
                break;
        }
    }

    public void smoothOpenMenu() {
        mOpen = true;
        mScroller.forceFinished(true);
        // Animates from the current offset to the full menu width; the scroller's x stands for the
        // offset, not for the view's scroll position.
        mScroller.startScroll(mOffset, 0, getMenuWidth() - mOffset, 0, ANIMATION_DURATION);
        // Schedules a frame so computeScroll starts taking values from the scroller.
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void smoothCloseMenu() {
        mOpen = false;
        mScroller.forceFinished(true);
        mScroller.startScroll(mOffset, 0, -mOffset, 0, ANIMATION_DURATION);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /** Closes at once, without animation. */
    public void closeMenu() {
        mOpen = false;
        // Stopping the scroller first keeps a running animation from moving the offset again in
        // computeScroll.
        mScroller.forceFinished(true);
        setOffset(0);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            setOffset(mScroller.getCurrX());
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void setOffset(int offset) {
        int max = getMenuWidth();
        if (offset > max) {
            offset = max;
        }
        if (offset < 0) {
            offset = 0;
        }
        if (offset != mOffset) {
            mOffset = offset;
            // Moves the children directly instead of requesting a layout, so each drag step or
            // animation frame stays cheap; the check above skips the work when the clamped value
            // is unchanged.
            layoutChildren(getWidth(), getHeight());
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content has layout params because addView supplies default ones when the view has
        // none.
        ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
        int contentWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0, lp.width);
        int contentHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, lp.height);
        mContentView.measure(contentWidthSpec, contentHeightSpec);
        // Unless the size is exact, the row takes the content's size, so a list measuring rows
        // without a height bound gets the content's height.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(widthMeasureSpec) : mContentView.getMeasuredWidth();
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : mContentView.getMeasuredHeight();
        // The strip is measured without a width bound so buttons keep their own widths, and at
        // exactly the row height so every button is as tall as the row.
        mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChildren(right - left, bottom - top);
    }

    private void layoutChildren(int width, int height) {
        if (mContentView == null) {
            return;
        }
        // The content keeps its measured width, shifted left by the offset; the strip sits at the
        // right edge minus the offset, e.g. width 400 and offset 150 place the strip's left edge
        // at 250.
        mContentView.layout(-mOffset, 0, mContentView.getMeasuredWidth() - mOffset, height);
        mMenuView.layout(width - mOffset, 0, width - mOffset + mMenuView.getMeasuredWidth(), height);
    }
}
