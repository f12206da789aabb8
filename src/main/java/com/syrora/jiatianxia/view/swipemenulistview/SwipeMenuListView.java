/*
 * A ListView that wraps the caller's adapter so each row view sits inside a SwipeMenuLayout
 * carrying a menu built from the current creator, and that adds a header and footer which stretch
 * under vertical drags. Every touch goes first to a SwipeMenuTouchHandler; only events it passes
 * reach the pull logic, which resizes the header container's height or the footer content's bottom
 * margin on move and decides on release whether to call onRefresh or onLoadMore. One Scroller then
 * animates the released part back, with computeScroll applying its values and mScrollBack naming
 * the target. Callers must call stopRefresh or stopLoadMore when their work ends, because the
 * mPullRefreshing and mPullLoading flags block a second start until then.
 */
package com.syrora.jiatianxia.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.adapter.category.CategoryAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView whose rows can be swiped left to uncover a menu of buttons (built per row by a
 * {@link SwipeMenuCreator}), with a pull-down-to-refresh header and a pull-up / tap-to-load-more
 * footer reported to an {@link IXListViewListener}.
 * <p>
 * The refresh header is list row 0, so positions given to OnItemClickListener are one more than
 * the adapter position. Menu clicks report the adapter position itself.
 */
public class SwipeMenuListView extends ListView {

    /** Pull-to-refresh and load-more callbacks. */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** Tap on a menu button; index is the button's order in the menu. Return true to keep it open. */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Target of the shared Scroller; a later startScroll replaces a running animation, and
     * mScrollBack follows whichever was started last.
     */
    private static final int SCROLLBACK_HEADER = 0;
    private static final int SCROLLBACK_FOOTER = 1;
    /**
     * Snap-back animation length in milliseconds, passed to Scroller.startScroll.
     */
    private static final int SCROLL_DURATION = 400;
    /** Pull distance is divided by this, so the header follows the finger with some resistance. */
    private static final float OFFSET_RADIO = 1.8f;
    /** Footer stretch (px) past which releasing starts a load. */
    private static final int PULL_LOAD_MORE_DELTA = 50;

    /**
     * States shared by header and footer; the footer reuses STATE_REFRESHING to mean loading.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_REFRESHING = 2;

    private SwipeMenuTouchHandler mTouchHandler;
    /**
     * Also used as an owner tag on each row's menu, so getView can tell when a menu was built by
     * an earlier creator.
     */
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private ListAdapter mAdapter;
    /** View type of each adapter row from setAdapter(CategoryAdapter, List); type 0 rows get no menu. */
    private List<Integer> mRowViewTypes;

    private IXListViewListener mListViewListener;
    private Scroller mScroller;
    private int mScrollBack;
    /**
     * -1 means no previous point is known; onTouchEvent then takes the current raw Y so the first
     * move gives a delta of zero.
     */
    private float mLastY = -1;
    private boolean mPullable = true;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;
    /**
     * Starts false because init ends with setPullLoadEnable(false).
     */
    private boolean mEnablePullLoad;
    private boolean mPullLoading;

    private LinearLayout mHeaderView;
    private LinearLayout mHeaderContainer;
    private View mHeaderContent;
    private TextView mHeaderArrow;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    /**
     * Fixed height of the header content; a release with the container taller than this starts a
     * refresh, and during a refresh the header rests at exactly this height.
     */
    private int mHeaderViewHeight;
    private int mHeaderState = STATE_NORMAL;

    private LinearLayout mFooterView;
    private LinearLayout mFooterContent;
    private ProgressBar mFooterProgress;
    private TextView mFooterHint;

    public SwipeMenuListView(Context context) {
        super(context);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Truncates to whole pixels; at a density of 2.0, dp(60) gives 120.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * initFooter must run before setPullLoadEnable, which casts the footer content's LinearLayout
     * params set there; the header and footer are added as list rows before any adapter, so they
     * sit at the first and last list positions.
     */
    private void init(Context context) {
        mTouchHandler = new SwipeMenuTouchHandler(this);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        initHeader(context);
        initFooter(context);
        // isSelectable false keeps the header and footer from being selected or reported as item
        // clicks.
        addHeaderView(mHeaderView, null, false);
        addFooterView(mFooterView, null, false);
        // A tap on the footer loads more too; startLoadMore ignores it while loading is off.
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        setPullLoadEnable(false);
    }

    private void initHeader(Context context) {
        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The container's height is what the pull changes; the content keeps its own height and
        // sits at the container's bottom, so it slides into view as the container grows.
        mHeaderContainer = new LinearLayout(context);
        mHeaderContainer.setGravity(Gravity.BOTTOM);
        // Height 0 starts the header fully hidden; only this height changes as the user pulls.
        mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));

        mHeaderViewHeight = dp(60);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        mHeaderContainer.addView(content, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mHeaderViewHeight));
        mHeaderContent = content;

        FrameLayout indicator = new FrameLayout(context);
        mHeaderArrow = new TextView(context);
        mHeaderArrow.setText("\u2193");
        mHeaderArrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        mHeaderArrow.setGravity(Gravity.CENTER);
        indicator.addView(mHeaderArrow, new FrameLayout.LayoutParams(dp(30), dp(30), Gravity.CENTER));
        // Hidden until setHeaderState shows it in place of the arrow during a refresh.
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setVisibility(View.GONE);
        indicator.addView(mHeaderProgress, new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.CENTER));
        LinearLayout.LayoutParams indicatorLp = new LinearLayout.LayoutParams(dp(30), dp(30));
        indicatorLp.rightMargin = dp(12);
        content.addView(indicator, indicatorLp);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        mHeaderHint = new TextView(context);
        mHeaderHint.setText(R.string.xlistview_header_hint_normal);
        mHeaderHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        texts.addView(mHeaderHint);
        LinearLayout timeRow = new LinearLayout(context);
        timeRow.setOrientation(LinearLayout.HORIZONTAL);
        TextView timeLabel = new TextView(context);
        timeLabel.setText(R.string.xlistview_header_last_time);
        timeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timeRow.addView(timeLabel);
        mHeaderTime = new TextView(context);
        mHeaderTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timeRow.addView(mHeaderTime);
        texts.addView(timeRow);
        content.addView(texts, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The footer content's bottom margin, not its height, grows on a pull-up, so its hint and
     * spinner stay at the top of the stretched row.
     */
    private void initFooter(Context context) {
        mFooterView = new LinearLayout(context);
        mFooterView.setOrientation(LinearLayout.VERTICAL);
        mFooterView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooterContent = new LinearLayout(context);
        mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
        mFooterContent.setGravity(Gravity.CENTER);
        int pad = dp(10);
        mFooterContent.setPadding(pad, pad, pad, pad);
        mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mFooterProgress.setVisibility(View.GONE);
        LinearLayout.LayoutParams progressLp = new LinearLayout.LayoutParams(dp(24), dp(24));
        progressLp.rightMargin = dp(8);
        mFooterContent.addView(mFooterProgress, progressLp);
        mFooterHint = new TextView(context);
        mFooterHint.setText(R.string.xlistview_footer_hint_normal);
        mFooterHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mFooterContent.addView(mFooterHint);
        mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    // ---------------------------------------------------------------- adapter and swipe menus

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Clearing the types makes every row swipable, since isRowSwipable returns true without a
        // list.
        mRowViewTypes = null;
        setWrappedAdapter(adapter);
    }

    /**
     * Sets a sectioned adapter together with the view type of each of its rows: rows whose type is
     * 0 (the section headers) cannot be swiped.
     */
    public void setAdapter(CategoryAdapter adapter, List<Integer> rowViewTypes) {
        // Copied so later edits to the caller's list don't change which rows can swipe; indices
        // are adapter positions, not list positions.
        mRowViewTypes = rowViewTypes == null ? null : new ArrayList<Integer>(rowViewTypes);
        setWrappedAdapter(adapter);
    }

    private void setWrappedAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        // Positions inside SwipeMenuAdapter are the caller's adapter positions; the header offset
        // is added by ListView outside it.
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
    }

    /**
     * Header and footer rows are not SwipeMenuLayouts, so only adapter rows are rebuilt; a row
     * without a menu gets view type 0.
     */
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
        // Rows already on screen get their menus from the new creator right away.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SwipeMenuLayout) {
                SwipeMenuLayout layout = (SwipeMenuLayout) child;
                int viewType = layout.getMenu() == null ? 0 : layout.getMenu().getViewType();
                // Passing the creator as owner stops getView from rebuilding this menu again on
                // the next bind.
                layout.setMenu(createMenu(viewType), mMenuCreator);
            }
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    /**
     * The view type is set before the creator runs, so it is already on the menu the creator
     * fills; with no creator the menu stays empty.
     */
    private SwipeMenu createMenu(int viewType) {
        SwipeMenu menu = new SwipeMenu(getContext());
        menu.setViewType(viewType);
        if (mMenuCreator != null) {
            mMenuCreator.create(menu);
        }
        return menu;
    }

    /**
     * With types [0, 1, 1], position 0 returns false and positions 1 and 2 true; no list, a
     * position out of range or a null entry all return true.
     */
    private boolean isRowSwipable(int position) {
        if (mRowViewTypes != null && position >= 0 && position < mRowViewTypes.size()) {
            Integer type = mRowViewTypes.get(position);
            // The null check comes first because comparing the Integer with 0 unboxes it.
            return type == null || type != 0;
        }
        return true;
    }

    /**
     * One listener serves every row; layout.getPosition() is the adapter position set in getView,
     * and with no outer listener the menu always closes.
     */
    private final SwipeMenuLayout.OnMenuItemClickListener mRowMenuListener =
            new SwipeMenuLayout.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(SwipeMenuLayout layout, SwipeMenu menu, int index) {
                    boolean keepOpen = false;
                    if (mOnMenuItemClickListener != null) {
                        keepOpen = mOnMenuItemClickListener.onMenuItemClick(layout.getPosition(), menu, index);
                    }
                    if (!keepOpen) {
                        layout.smoothCloseMenu();
                    }
                }
            };

    /** Wraps each row view of the caller's adapter in a SwipeMenuLayout holding its menu. */
    private class SwipeMenuAdapter implements WrapperListAdapter {
        private final ListAdapter mWrapped;

        SwipeMenuAdapter(ListAdapter wrapped) {
            mWrapped = wrapped;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mWrapped;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A convertView that is not a SwipeMenuLayout is ignored; the wrapped adapter is
            // handed the inner content view, so it recycles its own views.
            SwipeMenuLayout layout = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
            View content = mWrapped.getView(position, layout == null ? null : layout.getContentView(), parent);
            int viewType = mWrapped.getItemViewType(position);
            if (layout == null) {
                layout = new SwipeMenuLayout(content);
                layout.setOnMenuItemClickListener(mRowMenuListener);
            } else {
                layout.setContentView(content);
                // A recycled layout now shows another row, so a menu left open for the old row is
                // closed without animation.
                if (layout.getPosition() != position) {
                    layout.closeMenu();
                }
            }
            // The menu is rebuilt when missing, when built by a different creator, or when its
            // view type differs from this row's.
            if (layout.getMenu() == null || layout.getMenuOwner() != mMenuCreator
                    || layout.getMenu().getViewType() != viewType) {
                layout.setMenu(createMenu(viewType), mMenuCreator);
            }
            // Position and swipe flag are set on every bind because recycled layouts move between
            // rows.
            layout.setPosition(position);
            layout.setSwipeEnabled(isRowSwipable(position));
            return layout;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mWrapped.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mWrapped.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the wrapped adapter, so its notifyDataSetChanged reaches
            // the list directly.
            mWrapped.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mWrapped.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mWrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mWrapped.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mWrapped.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mWrapped.hasStableIds();
        }

        /**
         * Passing the wrapped types through makes ListView hand back convertViews from rows of the
         * same type, which keeps the menu rebuild check rare.
         */
        @Override
        public int getItemViewType(int position) {
            return mWrapped.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mWrapped.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mWrapped.isEmpty();
        }
    }

    // ---------------------------------------------------------------- refresh header, load footer

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    /** false stops the header and footer from following the finger at all. */
    public void setPullable(boolean pullable) {
        // Collapses both parts at once without animation; refresh and load flags are left as they
        // are.
        mPullable = pullable;
        if (!pullable) {
            setHeaderVisibleHeight(0);
            setFooterBottomMargin(0);
        }
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // INVISIBLE keeps the content's size; the header can still be pulled open, but blank, and
        // a release does not refresh.
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Disabling collapses the footer content to zero height, leaving only an empty footer row;
     * footer taps then do nothing since startLoadMore checks the flag.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
        if (!enable) {
            lp.height = 0;
            mFooterContent.setLayoutParams(lp);
            mFooterContent.setVisibility(View.GONE);
        } else {
            // Enabling abandons any load still marked as running, so the next pull or tap can
            // start one.
            mPullLoading = false;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mFooterContent.setLayoutParams(lp);
            mFooterContent.setVisibility(View.VISIBLE);
            setFooterState(STATE_NORMAL);
        }
    }

    /** The text shown after the header's "last update" label. */
    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    public View getmFooterView() {
        return mFooterView;
    }

    /**
     * The flag is cleared before resetHeaderHeight, which would otherwise hold the header at its
     * content height instead of hiding it.
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            resetHeaderHeight();
            setHeaderState(STATE_NORMAL);
        }
    }

    /**
     * Only the hint and spinner change; the footer margin is left to resetFooterHeight.
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    /**
     * Moves the header back: fully hidden, or, while a refresh runs, to exactly its content
     * height so the "loading" state stays visible.
     */
    public void resetHeaderHeight() {
        // With a content height of 120px: pulled to 200 while refreshing, it animates to 120;
        // pulled to 200 otherwise, to 0; at 100 while refreshing, nothing moves.
        int height = getHeaderVisibleHeight();
        if (height == 0) {
            return;
        }
        if (mPullRefreshing && height <= mHeaderViewHeight) {
            return;
        }
        int finalHeight = 0;
        if (mPullRefreshing && height > mHeaderViewHeight) {
            finalHeight = mHeaderViewHeight;
        }
        mScrollBack = SCROLLBACK_HEADER;
        // Only y is used: it carries the height from the current value down to finalHeight for
        // computeScroll to apply.
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    /**
     * Animates the footer's bottom margin back to 0; a margin already 0 starts nothing.
     */
    private void resetFooterHeight() {
        int bottomMargin = getFooterBottomMargin();
        if (bottomMargin > 0) {
            mScrollBack = SCROLLBACK_FOOTER;
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startLoadMore() {
        if (mPullLoading || !mEnablePullLoad) {
            return;
        }
        // The flag is set before the callback, so a call to startLoadMore from inside onLoadMore
        // returns early.
        mPullLoading = true;
        setFooterState(STATE_REFRESHING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private int getHeaderVisibleHeight() {
        return mHeaderContainer.getLayoutParams().height;
    }

    /**
     * Negative heights clamp to 0, and params are reapplied only on a change to avoid a relayout
     * on every move.
     */
    private void setHeaderVisibleHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            mHeaderContainer.setLayoutParams(lp);
        }
    }

    /**
     * The int cast truncates toward zero, so a 1px move scaled to 0.55 changes nothing; slow drags
     * move the header only once a single event covers 1.8px or more.
     */
    private void updateHeaderHeight(float delta) {
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (mEnablePullRefresh && !mPullRefreshing) {
            setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
        }
        // Keeps the list pinned to its first row while the header grows or shrinks.
        setSelection(0);
    }

    /**
     * updateHeaderHeight calls this on every move, so the early return stops the rotation
     * animation restarting each time.
     */
    private void setHeaderState(int state) {
        if (state == mHeaderState) {
            return;
        }
        if (state == STATE_REFRESHING) {
            mHeaderArrow.clearAnimation();
            mHeaderArrow.setVisibility(View.INVISIBLE);
            mHeaderProgress.setVisibility(View.VISIBLE);
            mHeaderHint.setText(R.string.xlistview_header_hint_loading);
        } else {
            mHeaderArrow.setVisibility(View.VISIBLE);
            mHeaderProgress.setVisibility(View.GONE);
            if (state == STATE_READY) {
                // Turning the arrow by 180 degrees marks that a release will now refresh;
                // returning to 0 undoes it.
                mHeaderArrow.animate().rotation(180f).setDuration(180).start();
                mHeaderHint.setText(R.string.xlistview_header_hint_ready);
            } else {
                mHeaderArrow.animate().rotation(0f).setDuration(180).start();
                mHeaderHint.setText(R.string.xlistview_header_hint_normal);
            }
        }
        mHeaderState = state;
    }

    private int getFooterBottomMargin() {
        return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterBottomMargin(int margin) {
        if (margin < 0) {
            margin = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
        if (lp.bottomMargin != margin) {
            lp.bottomMargin = margin;
            mFooterContent.setLayoutParams(lp);
        }
    }

    /**
     * delta is positive while pulling up: a margin of 40 plus 15 gives 55, above 50, so the hint
     * switches to ready.
     */
    private void updateFooterHeight(float delta) {
        setFooterBottomMargin(getFooterBottomMargin() + (int) delta);
        if (mEnablePullLoad && !mPullLoading) {
            setFooterState(getFooterBottomMargin() > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
        }
    }

    /**
     * Unlike the header there is no stored footer state or early return; readiness is recomputed
     * from the margin on each move.
     */
    private void setFooterState(int state) {
        if (state == STATE_REFRESHING) {
            mFooterProgress.setVisibility(View.VISIBLE);
            mFooterHint.setText(R.string.xlistview_header_hint_loading);
        } else {
            mFooterProgress.setVisibility(View.GONE);
            mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
                    : R.string.xlistview_footer_hint_normal);
        }
    }

    /**
     * Runs during drawing; each frame applies the Scroller's current Y to the part mScrollBack
     * names and posts another invalidate until the animation ends.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_HEADER) {
                setHeaderVisibleHeight(mScroller.getCurrY());
            } else {
                setFooterBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The touch handler may claim the gesture before the list's own interception runs.
        if (mTouchHandler.onInterceptTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Any result other than RESULT_PASS means the handler took the event, so the pull logic is
        // skipped and mLastY cleared for the next gesture.
        int result = mTouchHandler.onTouchEvent(ev);
        if (result != SwipeMenuTouchHandler.RESULT_PASS) {
            if (result == SwipeMenuTouchHandler.RESULT_CANCEL_LIST) {
                // A copied event turned into ACTION_CANCEL ends the list's own scroll or press
                // tracking; the copy is recycled after use.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            mLastY = -1;
            return true;
        }
        // Covers a move arriving without a DOWN having been seen here, making its delta zero.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down, in screen coordinates.
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (!mPullable) {
                    break;
                }
                // The header row is visible only when the first visible position is 0; once it is
                // out, a negative delta shrinks it back.
                if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // At the top and pulling down (or the header is already out): grow the header.
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
                        && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                    // At the bottom and pulling up: stretch the footer.
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                // A refresh starts only if the header was released taller than its content; it is
                // reset either way, holding at content height when refreshing.
                if (getFirstVisiblePosition() == 0) {
                    if (mPullable && mEnablePullRefresh && !mPullRefreshing
                            && getHeaderVisibleHeight() > mHeaderViewHeight) {
                        mPullRefreshing = true;
                        setHeaderState(STATE_REFRESHING);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                }
                // A footer stretched past 50px starts a load; the margin then animates back to 0
                // whether or not one started.
                if (getLastVisiblePosition() == getCount() - 1) {
                    if (mPullable && mEnablePullLoad && getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
            default:
                break;
        }
        // The list still sees every passed event, so normal scrolling and item clicks keep
        // working.
        return super.onTouchEvent(ev);
    }
}
