/*
 * Stand-in for com.shizhefei.view.indicator.IndicatorViewPager of the shizhefei
 * ViewPagerIndicator library, which no package registry serves. Joins a ScrollIndicatorView to a
 * ViewPager: one tab per page from the same adapter, a tap on a tab turns to its page, and
 * turning the pages moves the tab selection.
 */
package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class IndicatorViewPager {

    private final ScrollIndicatorView indicatorView;
    private final ViewPager viewPager;
    private IndicatorFragmentPagerAdapter adapter;

    public IndicatorViewPager(ScrollIndicatorView indicator, ViewPager viewPager) {
        this.indicatorView = indicator;
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
                indicatorView.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                indicatorView.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    indicatorView.setCurrentItem(IndicatorViewPager.this.viewPager.getCurrentItem());
                }
            }
        });
        indicator.setOnTabClickListener(new ScrollIndicatorView.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                IndicatorViewPager.this.viewPager.setCurrentItem(position, true);
                indicatorView.setCurrentItem(position);
            }
        });
    }

    public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
        this.adapter = adapter;
        adapter.host = this;
        viewPager.setAdapter(adapter.getPagerAdapter());
        refreshTabs();
    }

    void refreshTabs() {
        indicatorView.setTabs(adapter);
        indicatorView.setCurrentItem(viewPager.getCurrentItem());
    }

    /**
     * Supplies the tabs and the pages: one tab view and one fragment per position.
     */
    public static abstract class IndicatorFragmentPagerAdapter {

        private final FragmentPagerAdapter pagerAdapter;
        IndicatorViewPager host;

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
                @Override
                public Fragment getItem(int position) {
                    return getFragmentForPage(position);
                }

                @Override
                public int getCount() {
                    return IndicatorFragmentPagerAdapter.this.getCount();
                }
            };
        }

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract Fragment getFragmentForPage(int position);

        /** The ViewPager side of this adapter. */
        public PagerAdapter getPagerAdapter() {
            return pagerAdapter;
        }

        /** Tells the pager and the tabs that the pages changed. */
        public void notifyDataSetChanged() {
            pagerAdapter.notifyDataSetChanged();
            if (host != null) {
                host.refreshTabs();
            }
        }
    }
}
