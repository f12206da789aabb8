/*
 * Measures and places child views in rows that wrap when the next child's width plus its
 * horizontal margins would pass the padded width. onMeasure and onLayout walk the children with
 * the same wrap rule, so the height measured from row heights and lineSpacing matches where
 * onLayout puts them; GONE children are skipped by both. The LayoutParams overrides give every
 * child MarginLayoutParams, which both passes cast to.
 */
package com.syrora.jiatianxia.view.extendlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next child does not fit in
 * the width left. Children keep their margins (MarginLayoutParams); rows are separated by the line
 * spacing, and each row is as high as its highest child.
 */
public class FlowLayout extends ViewGroup {

	/** Extra space between two rows, in px. */
	private int lineSpacing = 0;

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets the space between two rows in dp (callers convert their px sizes with
	 * ScreenUtils.px2dip before passing them).
	 */
	public void setLineSpacing(int spacingDp) {
		// Converts dp to px by the screen density, e.g. 8 at density 2.0 gives 16 px;
		// requestLayout follows because the total height depends on the spacing.
		this.lineSpacing = Math.round(spacingDp * getResources().getDisplayMetrics().density);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int usedHeight = 0;
		int lines = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Each child is measured against the full spec less padding, not against the room left
			// on the current row, so it is not shrunk to fit; it moves to the next row instead.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The lineWidth > 0 test keeps a child wider than the row from leaving an empty row;
			// it gets a row of its own. With maxLineWidth 300 and three 120 px children, 120 and
			// 240 fit but 360 does not, so the third starts row two.
			if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
				usedWidth = Math.max(usedWidth, lineWidth);
				// Spacing is added only between rows, never after the last one.
				usedHeight += lineHeight + lineSpacing;
				lineWidth = 0;
				lineHeight = 0;
			}
			if (lineWidth == 0) {
				lines++;
			}
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
		// The last row is never closed inside the loop, so it is added here; with no visible
		// children the content size stays 0.
		if (lines > 0) {
			usedWidth = Math.max(usedWidth, lineWidth);
			usedHeight += lineHeight;
		}

		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: usedWidth + getPaddingLeft() + getPaddingRight();
		int height = usedHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// Same wrap rule as onMeasure: left past the left padding means the row already holds
			// a child, and maxRight - left is the room still free in the row.
			if (left > getPaddingLeft() && left + childWidth > maxRight) {
				left = getPaddingLeft();
				top += lineHeight + lineSpacing;
				lineHeight = 0;
			}
			int childLeft = left + lp.leftMargin;
			// Children sit at the top of their row; a shorter child is not centred within the row
			// height.
			int childTop = top + lp.topMargin;
			child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
					childTop + child.getMeasuredHeight());
			left += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		if (p instanceof MarginLayoutParams) {
			return new MarginLayoutParams((MarginLayoutParams) p);
		}
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Returning false for plain LayoutParams makes ViewGroup convert them through
		// generateLayoutParams(LayoutParams), so the casts in onMeasure and onLayout hold.
		return p instanceof MarginLayoutParams;
	}
}
