package com.syrora.jiatianxia.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.jiatianxia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab bar: each direct child (in layout order) is one tab, tab 0 first. A tap on a tab, like
 * setSelected(int), marks that tab selected (View.setSelected, and checked when the child is
 * Checkable; a TextView tab also shows its text in the app's blue) and calls the CallBack with the
 * previously selected tab and the new one.
 */
public class MainBottomBar extends LinearLayout {

	private CallBack callBack;
	private int selectedTab = -1;
	/** Text colours of TextView tabs as laid out, restored when a tab is deselected. */
	private final List<ColorStateList> tabTextColors = new ArrayList<ColorStateList>();

	public MainBottomBar(Context context) {
		super(context);
	}

	public MainBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainBottomBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindTabs();
	}

	private void bindTabs() {
		tabTextColors.clear();
		for (int i = 0; i < getChildCount(); i++) {
			final int tab = i;
			View child = getChildAt(i);
			tabTextColors.add(child instanceof TextView ? ((TextView) child).getTextColors() : null);
			child.setClickable(true);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelected(tab);
				}
			});
		}
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
		if (tabTextColors.size() != getChildCount()) {
			// Tabs added in code after inflation.
			bindTabs();
		}
	}

	/**
	 * Selects the given tab and reports it to the CallBack.
	 */
	public void setSelected(int tab) {
		int previous = selectedTab;
		selectedTab = tab;
		int selectedColor = getResources().getColor(R.color.blue);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			boolean on = i == tab;
			child.setSelected(on);
			if (child instanceof Checkable) {
				((Checkable) child).setChecked(on);
			}
			if (child instanceof TextView && i < tabTextColors.size() && tabTextColors.get(i) != null) {
				if (on) {
					((TextView) child).setTextColor(selectedColor);
				} else {
					((TextView) child).setTextColor(tabTextColors.get(i));
				}
			}
		}
		if (callBack != null) {
			callBack.call(previous, tab);
		}
	}

	public interface CallBack {
		/**
		 * @param previousTab the tab selected before, -1 for none
		 * @param tab         the tab now selected
		 */
		void call(int previousTab, int tab);
	}
}
