/*
 * Maps a touch's vertical position to one of the equal-height letter cells inside the padding, and
 * draws each letter centered in its cell. mChoose holds the touched cell from touch down until
 * release or cancel, and -1 otherwise. Both drawing and touch handling read it, so it drives the
 * shaded background, the highlighted letter and which letter is reported on release.
 */
package com.syrora.jiatianxia.view.contactListView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical A-Z index (plus "#") drawn down the view's height. Touching it reports the letter under
 * the finger: onLetterSelected on touch down, onLetterChanged when the finger moves to another
 * letter, onLetterReleased when it lifts.
 */
public class SideBarView extends View {

    public interface LetterSelectListener {
        void onLetterSelected(String letter);

        void onLetterChanged(String letter);

        void onLetterReleased(String letter);
    }

    /**
     * Cell i from the top shows LETTERS[i], 27 cells in all, so this order is the bar's
     * top-to-bottom order.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private static final int TEXT_COLOR = Color.GRAY;
    private static final int SELECTED_TEXT_COLOR = Color.rgb(0x33, 0x99, 0xFF);
    private static final int PRESSED_BACKGROUND = 0x33000000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mTextSize;
    /**
     * Index of the letter under the finger, -1 when the bar is not being touched.
     */
    private int mChoose = -1;
    private LetterSelectListener mListener;

    public SideBarView(Context context) {
        this(context, null);
    }

    public SideBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Default letter size of 12sp, converted to px for this display's density.
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics());
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Letter size in px; letters shrink further when the view is too short for all of them. */
    public void setDefaultTextSize(int textSize) {
        if (textSize > 0) {
            mTextSize = textSize;
            invalidate();
        }
    }

    public void setOnLetterSelectListen(LetterSelectListener listener) {
        mListener = listener;
    }

    private float itemHeight() {
        // Padded height split evenly over the 27 letters: a 540px view with no padding gives 20px
        // cells. This is zero before layout.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        if (itemHeight <= 0) {
            return;
        }
        if (mChoose >= 0) {
            // Shades the bar while a finger is on it.
            canvas.drawColor(PRESSED_BACKGROUND);
        }
        // Caps the letter size at 90% of a cell, so a short bar shrinks its letters: 20px cells
        // with a 36px default give 18px text.
        mPaint.setTextSize(Math.min(mTextSize, itemHeight * 0.9f));
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Ascent is negative, so this moves the baseline down until the glyph's middle sits on the
        // cell center.
        float baselineShift = (-fm.ascent - fm.descent) / 2f;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? SELECTED_TEXT_COLOR : TEXT_COLOR);
            mPaint.setFakeBoldText(i == mChoose);
            float centerY = getPaddingTop() + itemHeight * i + itemHeight / 2f;
            canvas.drawText(LETTERS[i], x, centerY + baselineShift, mPaint);
        }
    }

    private int letterIndexAt(float y) {
        float itemHeight = itemHeight();
        if (itemHeight <= 0) {
            return -1;
        }
        // Truncation picks the cell: y = 45 with 20px cells and no padding gives index 2, "C".
        // Touches above or below the bar are clamped to A or #.
        int index = (int) ((y - getPaddingTop()) / itemHeight);
        if (index < 0) {
            index = 0;
        }
        if (index >= LETTERS.length) {
            index = LETTERS.length - 1;
        }
        return index;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = letterIndexAt(event.getY());
        // Only reached when the view has no height yet; the event is then not consumed.
        if (index < 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mChoose = index;
                if (mListener != null) {
                    mListener.onLetterSelected(LETTERS[index]);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves within the same cell report nothing.
                if (index != mChoose) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reports the last highlighted letter, or the one under the finger if no touch
                // down was recorded.
                String letter = LETTERS[mChoose >= 0 ? mChoose : index];
                mChoose = -1;
                if (mListener != null) {
                    mListener.onLetterReleased(letter);
                }
                invalidate();
                break;
            default:
                break;
        }
        // Consumes every handled event so the rest of the gesture keeps arriving here.
        return true;
    }
}
