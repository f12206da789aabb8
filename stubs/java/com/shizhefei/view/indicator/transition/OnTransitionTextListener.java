/*
 * Stand-in for com.shizhefei.view.indicator.transition.OnTransitionTextListener of the shizhefei
 * ViewPagerIndicator library, which no package registry serves: gives a tab's text the selected
 * or unselected colour and size, whichever tab the pager is nearer while it scrolls.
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
        TextView textView = findText(tabItemView);
        if (textView == null) {
            return;
        }
        boolean selected = selectPercent >= 0.5f;
        textView.setTextColor(selected ? selectColor : unSelectColor);
        if (selectSize > 0 && unSelectSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? selectSize : unSelectSize);
        }
    }
}
