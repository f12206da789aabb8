/*
 * Stand-in for com.shizhefei.view.indicator.transition.OnTransitionTextListener of the shizhefei
 * ViewPagerIndicator library, which no package registry serves: gives a tab's text the selected
 * or unselected colour and size, blended while the pager scrolls between two tabs.
 */
package com.shizhefei.view.indicator.transition;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class OnTransitionTextListener {

    private int selectColor = Color.BLACK;
    private int unSelectColor = Color.GRAY;
    private float selectSize;
    private float unSelectSize;

    public OnTransitionTextListener() {
    }

    public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
        return this;
    }

    /** Text sizes in sp; sizes of 0 or less leave the text size alone. */
    public OnTransitionTextListener setSize(float selectSize, float unSelectSize) {
        this.selectSize = selectSize;
        this.unSelectSize = unSelectSize;
        return this;
    }

    /** The tab view itself when it is a TextView, else the first TextView inside it. */
    public TextView getTextView(View tabItemView, int position) {
        return findText(tabItemView);
    }

    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Styles one tab.
     *
     * @param selectPercent 1 for the selected tab, 0 for the others, in between while scrolling
     */
    public void onTransition(View tabItemView, int position, float selectPercent) {
        TextView textView = getTextView(tabItemView, position);
        if (textView == null) {
            return;
        }
        float p = Math.max(0f, Math.min(1f, selectPercent));
        textView.setTextColor(blend(unSelectColor, selectColor, p));
        if (selectSize > 0 && unSelectSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    unSelectSize + (selectSize - unSelectSize) * p);
        }
    }

    private static int blend(int from, int to, float p) {
        int a = Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * p);
        int r = Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * p);
        int g = Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * p);
        int b = Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * p);
        return Color.argb(a, r, g, b);
    }
}
