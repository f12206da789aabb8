/*
 * A DigitalClock that shows the time as 24-hour HH:mm:ss and redraws once per second while
 * attached to a window. onAttachedToWindow registers a settings observer, creates a Handler and
 * starts a Runnable that reposts itself. onDetachedFromWindow sets the stop flag, removes pending
 * posts and unregisters the observer, so the two calls must pair.
 */
package com.syrora.jiatianxia.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.AttributeSet;
import android.widget.DigitalClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TestDigitalClock extends DigitalClock {
    Calendar mCalendar;
    private FormatChangeObserver mFormatChangeObserver;

    private Runnable mTicker;   // 更新时间的Runnable
    private Handler mHandler;
    
    private boolean mTickerStopped = false;
	private Date date;
	private static SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
	
    @SuppressWarnings("deprecation")
	public TestDigitalClock(Context context) {
        super(context);
        initClock(context);
    }

    public TestDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClock(context);
    }

    private void initClock(Context context) {
        context.getResources();

        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }
        mFormatChangeObserver = new FormatChangeObserver();
    }

    private class FormatChangeObserver extends ContentObserver {
        public FormatChangeObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
        }
    }
    
    @SuppressWarnings("deprecation")
	@Override
    protected void onAttachedToWindow() {
    	mTickerStopped = false;
        super.onAttachedToWindow();
        getContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, mFormatChangeObserver);
        mHandler = new Handler();

        /**
         * requests a tick on the next hard-second boundary
         */
        mTicker = new Runnable() {
            public void run() {
                // Checked first so that a tick already dispatched after detach does nothing and
                // ends the chain.
                if (mTickerStopped) return;
                date = new Date(System.currentTimeMillis());
                setText(format.format(date));
                invalidate();
                long now = SystemClock.uptimeMillis();
                // Aligns the next tick to a whole uptime second: now 12345 gives 12345 + 655 =
                // 13000, and now 13000 gives 14000.
                long next = now + (1000 - now % 1000);
                mHandler.postAtTime(mTicker, next);
            }
        };
        // Runs the first tick at once so the text is set before the first second boundary.
        mTicker.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mTickerStopped = true;
        if (mHandler != null) {
            mHandler.removeCallbacks(mTicker);
        }
        getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
    }
}
