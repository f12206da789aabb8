/*
 * Stand-in for com.shizhefei.view.indicator.slidebar.ColorBar of the shizhefei
 * ViewPagerIndicator library, which no package registry serves: a coloured bar of a fixed height
 * that slides under the selected tab of a ScrollIndicatorView.
 */
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.view.View;

public class ColorBar {

    private final View view;
    private final int height;

    /**
     * @param color  colour of the bar
     * @param height height of the bar in pixels
     */
    public ColorBar(Context context, int color, int height) {
        this.view = new View(context);
        this.view.setBackgroundColor(color);
        this.height = height;
    }

    /** The view the indicator shows and moves. */
    public View getSlideView() {
        return view;
    }

    public int getHeight() {
        return height;
    }
}
