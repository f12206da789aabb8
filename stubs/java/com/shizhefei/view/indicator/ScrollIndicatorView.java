/*
 * Stand-in for com.shizhefei.view.indicator.ScrollIndicatorView of the shizhefei
 * ViewPagerIndicator library, which no package registry serves. A horizontally scrolling row of
 * tabs (filled by IndicatorViewPager from its adapter's getViewForTab), with a slide bar under
 * the selected tab; a tap on a tab selects its page.
 */
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

public class ScrollIndicatorView extends HorizontalScrollView {

    /** Told which tab was tapped. */
    interface OnTabClickListener {
        void onTabClick(int position);
    }

    private final FrameLayout content;
    private final LinearLayout tabStrip;
    private final List<View> tabs = new ArrayList<View>();
    private OnTransitionTextListener transitionListener;
    private ColorBar scrollBar;
    private OnTabClickListener tabClickListener;
    private int currentItem;
    private int scrollPosition;
    private float scrollOffset;

    public ScrollIndicatorView(Context context) {
        this(context, null);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        content = new FrameLayout(context);
        addView(content, new HorizontalScrollView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        tabStrip.setGravity(Gravity.CENTER_VERTICAL);
        content.addView(tabStrip, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tabStrip.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateBar(false);
            }
        });
    }

    /** Styles the tab texts as selected or unselected. */
    public void setOnTransitionListener(OnTransitionTextListener listener) {
        this.transitionListener = listener;
        updateTransitions();
    }

    /** Shows this bar under the selected tab. */
    public void setScrollBar(ColorBar bar) {
        if (scrollBar != null) {
            content.removeView(scrollBar.getSlideView());
        }
        scrollBar = bar;
        if (bar != null) {
            View barView = bar.getSlideView();
            if (barView.getParent() instanceof ViewGroup) {
                ((ViewGroup) barView.getParent()).removeView(barView);
            }
            content.addView(barView, new FrameLayout.LayoutParams(0, bar.getHeight(),
                    Gravity.BOTTOM | Gravity.START));
        }
        updateBar(false);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    void setOnTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    /** Rebuilds the tabs from the adapter, reusing the previous tab views as convert views. */
    void setTabs(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter) {
        List<View> old = new ArrayList<View>(tabs);
        tabs.clear();
        tabStrip.removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View convertView = i < old.size() ? old.get(i) : null;
            View tab = adapter.getViewForTab(i, convertView, tabStrip);
            if (tab.getParent() instanceof ViewGroup) {
                ((ViewGroup) tab.getParent()).removeView(tab);
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabClickListener != null) {
                        tabClickListener.onTabClick(position);
                    } else {
                        setCurrentItem(position);
                    }
                }
            });
            ViewGroup.LayoutParams lp = tab.getLayoutParams();
            if (lp instanceof LinearLayout.LayoutParams) {
                tabStrip.addView(tab);
            } else {
                tabStrip.addView(tab, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            tabs.add(tab);
        }
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        scrollPosition = currentItem;
        scrollOffset = 0;
        updateTransitions();
        updateBar(false);
    }

    /** Selects a tab without scrolling between two. */
    public void setCurrentItem(int item) {
        currentItem = item;
        scrollPosition = item;
        scrollOffset = 0;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == item);
        }
        updateTransitions();
        updateBar(true);
    }

    /** Follows the pager while it scrolls from page position toward position + 1. */
    void onPageScrolled(int position, float positionOffset) {
        scrollPosition = position;
        scrollOffset = positionOffset;
        updateTransitions();
        updateBar(false);
    }

    private void updateTransitions() {
        if (transitionListener == null) {
            return;
        }
        for (int i = 0; i < tabs.size(); i++) {
            float percent;
            if (i == scrollPosition) {
                percent = 1f - scrollOffset;
            } else if (i == scrollPosition + 1) {
                percent = scrollOffset;
            } else {
                percent = 0f;
            }
            transitionListener.onTransition(tabs.get(i), i, percent);
        }
    }

    private void updateBar(boolean smooth) {
        if (scrollPosition < 0 || scrollPosition >= tabs.size()) {
            if (scrollBar != null) {
                scrollBar.getSlideView().setVisibility(View.INVISIBLE);
            }
            return;
        }
        View tab = tabs.get(scrollPosition);
        float left = tab.getLeft();
        float width = tab.getWidth();
        if (scrollOffset > 0 && scrollPosition + 1 < tabs.size()) {
            View next = tabs.get(scrollPosition + 1);
            left += (next.getLeft() - left) * scrollOffset;
            width += (next.getWidth() - width) * scrollOffset;
        }
        if (scrollBar != null) {
            View barView = scrollBar.getSlideView();
            barView.setVisibility(View.VISIBLE);
            barView.setTranslationX(left);
            ViewGroup.LayoutParams lp = barView.getLayoutParams();
            if (lp != null && lp.width != (int) width) {
                lp.width = (int) width;
                barView.setLayoutParams(lp);
            }
        }
        int target = (int) (left + width / 2 - getWidth() / 2f);
        if (smooth) {
            smoothScrollTo(Math.max(0, target), 0);
        } else {
            scrollTo(Math.max(0, target), 0);
        }
    }
}
