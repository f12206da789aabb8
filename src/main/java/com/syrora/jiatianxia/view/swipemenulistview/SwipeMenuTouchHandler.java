package com.syrora.jiatianxia.view.swipemenulistview;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;

/**
 * Decides, for a list whose rows are SwipeMenuLayouts, whether a gesture swipes a row or scrolls
 * the list, and passes swipes on to the row. Rules: a leftward horizontal drag on a row that has a
 * menu opens it; while a menu is open, a touch anywhere but on its buttons only closes it (a
 * horizontal drag on the open row moves it); a tap on an uncovered button goes to that button.
 */
public class SwipeMenuTouchHandler {

    /** The list should handle the event itself. */
    public static final int RESULT_PASS = 0;
    /** The event was used for a swipe; the list must not handle it. */
    public static final int RESULT_CONSUMED = 1;
    /** As RESULT_CONSUMED, but the list must first cancel its own pending press and scroll. */
    public static final int RESULT_CANCEL_LIST = 2;

    private static final int STATE_NONE = 0;
    private static final int STATE_SWIPE = 1;
    private static final int STATE_SCROLL = 2;

    private final AbsListView mList;
    private final int mTouchSlop;

    private int mState = STATE_NONE;
    private float mDownX;
    private float mDownY;
    private long mDownTime = -1;
    private SwipeMenuLayout mTouchView;
    /** The whole gesture belongs to us because it started while a menu was open. */
    private boolean mConsumeGesture;
    private boolean mListCancelled;

    public SwipeMenuTouchHandler(AbsListView list) {
        mList = list;
        mTouchSlop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
    }

    /** Call from the list's onInterceptTouchEvent; true means the list must intercept. */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(ev);
            case MotionEvent.ACTION_MOVE:
                return updateState(ev) == STATE_SWIPE || mConsumeGesture;
            default:
                return mConsumeGesture;
        }
    }

    /** Call first thing in the list's onTouchEvent; returns one of the RESULT_ constants. */
    public int onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && ev.getDownTime() != mDownTime) {
            onDown(ev);
        }
        if (action == MotionEvent.ACTION_MOVE) {
            updateState(ev);
        }
        boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (mState == STATE_SWIPE && mTouchView != null) {
            mTouchView.onSwipe(ev);
            boolean cancelList = !mListCancelled;
            mListCancelled = true;
            if (end) {
                reset();
            }
            return cancelList ? RESULT_CANCEL_LIST : RESULT_CONSUMED;
        }
        if (mConsumeGesture) {
            if (end) {
                // A tap (or vertical drag) that began while a menu was open only closes it.
                closeOpenMenus(null);
                reset();
            }
            return RESULT_CONSUMED;
        }
        if (end) {
            reset();
        }
        return RESULT_PASS;
    }

    private boolean onDown(MotionEvent ev) {
        reset();
        mDownTime = ev.getDownTime();
        mDownX = ev.getX();
        mDownY = ev.getY();
        SwipeMenuLayout hit = rowAt(ev.getX(), ev.getY());
        SwipeMenuLayout open = findOpenRow();
        if (open != null) {
            closeOpenMenus(open);
            mTouchView = open;
            open.onSwipe(ev);
            if (hit == open && open.isTouchInMenu(ev.getX())) {
                // Let the uncovered button take the tap; a horizontal drag still moves the row.
                return false;
            }
            if (hit != open) {
                open.smoothCloseMenu();
                mTouchView = null;
            }
            mConsumeGesture = true;
            return true;
        }
        if (hit != null && hit.canSwipe()) {
            mTouchView = hit;
            hit.onSwipe(ev);
        }
        return false;
    }

    private int updateState(MotionEvent ev) {
        if (mState != STATE_NONE) {
            return mState;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dy) > mTouchSlop && Math.abs(dy) >= Math.abs(dx)) {
            mState = STATE_SCROLL;
        } else if (mTouchView != null && Math.abs(dx) > mTouchSlop
                && (dx < 0 || mTouchView.isOpen())) {
            mState = STATE_SWIPE;
            ViewParent parent = mList.getParent();
            if (parent != null) {
                // Keeps a surrounding pager from taking the drag.
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return mState;
    }

    private void reset() {
        mState = STATE_NONE;
        mTouchView = null;
        mConsumeGesture = false;
        mListCancelled = false;
    }

    private SwipeMenuLayout rowAt(float x, float y) {
        int position = mList.pointToPosition((int) x, (int) y);
        if (position == AdapterView.INVALID_POSITION) {
            return null;
        }
        View child = mList.getChildAt(position - mList.getFirstVisiblePosition());
        return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
    }

    private SwipeMenuLayout findOpenRow() {
        for (int i = 0; i < mList.getChildCount(); i++) {
            View child = mList.getChildAt(i);
            if (child instanceof SwipeMenuLayout && ((SwipeMenuLayout) child).isOpen()) {
                return (SwipeMenuLayout) child;
            }
        }
        return null;
    }

    private void closeOpenMenus(SwipeMenuLayout except) {
        for (int i = 0; i < mList.getChildCount(); i++) {
            View child = mList.getChildAt(i);
            if (child != except && child instanceof SwipeMenuLayout && ((SwipeMenuLayout) child).isOpen()) {
                ((SwipeMenuLayout) child).smoothCloseMenu();
            }
        }
    }
}
