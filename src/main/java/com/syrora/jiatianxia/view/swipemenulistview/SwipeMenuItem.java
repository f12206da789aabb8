package com.syrora.jiatianxia.view.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: its width in px, background, and an optional title (size in sp,
 * colour) and icon. SwipeMenuLayout turns it into a view when a row's menu is built.
 */
public class SwipeMenuItem {

    private final Context mContext;
    private String title;
    /** Title size in sp; 0 keeps the platform default. */
    private int titleSize;
    private int titleColor = Color.WHITE;
    private Drawable background;
    /** Width in px; 0 or less lets the button wrap its title and icon. */
    private int width;
    protected Drawable icon;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public Drawable getIcon() {
        return icon;
    }
}
