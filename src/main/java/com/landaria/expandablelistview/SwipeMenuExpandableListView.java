package com.landaria.expandablelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.landaria.swipemenulistview.SwipeMenu;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuLayout;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuTouchHandler;

/**
 * An ExpandableListView whose group and child rows can be swiped left to uncover a menu. Menus
 * come from a {@link SwipeMenuExpandableCreator}; the adapter must extend
 * {@link BaseSwipeMenuExpandableListAdapter}, which wraps each row with its menu.
 */
public class SwipeMenuExpandableListView extends ExpandableListView {

    /** Tap on a menu button; childPostion is -1 for a group row. Return true to keep it open. */
    public interface OnMenuItemClickListenerForExpandable {
        boolean onMenuItemClick(int groupPostion, int childPostion, SwipeMenu menu, int index);
    }

    private SwipeMenuTouchHandler mTouchHandler;
    private SwipeMenuExpandableCreator mMenuCreator;
    private OnMenuItemClickListenerForExpandable mOnMenuItemClickListener;
    private BaseSwipeMenuExpandableListAdapter mSwipeAdapter;

    public SwipeMenuExpandableListView(Context context) {
        super(context);
        init();
    }

    public SwipeMenuExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeMenuExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mTouchHandler = new SwipeMenuTouchHandler(this);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        mSwipeAdapter = null;
        if (adapter instanceof BaseSwipeMenuExpandableListAdapter) {
            mSwipeAdapter = (BaseSwipeMenuExpandableListAdapter) adapter;
            mSwipeAdapter.attach(this);
        }
        super.setAdapter(adapter);
    }

    public void setMenuCreator(SwipeMenuExpandableCreator menuCreator) {
        mMenuCreator = menuCreator;
        if (mSwipeAdapter != null) {
            // Rows already shown are rebuilt with menus from the new creator.
            mSwipeAdapter.notifyDataSetChanged(true);
        }
    }

    public SwipeMenuExpandableCreator getMenuCreator() {
        return mMenuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListenerForExpandable listener) {
        mOnMenuItemClickListener = listener;
    }

    /** Set on every row by the adapter: reports a menu button tap with the row's positions. */
    final SwipeMenuLayout.OnMenuItemClickListener mRowMenuListener = new SwipeMenuLayout.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(SwipeMenuLayout layout,
                com.syrora.jiatianxia.view.swipemenulistview.SwipeMenu menu, int index) {
            boolean keepOpen = false;
            if (mOnMenuItemClickListener != null) {
                keepOpen = mOnMenuItemClickListener.onMenuItemClick(layout.getGroupPosition(),
                        layout.getChildPosition(), (SwipeMenu) menu, index);
            }
            if (!keepOpen) {
                layout.smoothCloseMenu();
            }
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mTouchHandler.onInterceptTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int result = mTouchHandler.onTouchEvent(ev);
        if (result == SwipeMenuTouchHandler.RESULT_PASS) {
            return super.onTouchEvent(ev);
        }
        if (result == SwipeMenuTouchHandler.RESULT_CANCEL_LIST) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        return true;
    }
}
