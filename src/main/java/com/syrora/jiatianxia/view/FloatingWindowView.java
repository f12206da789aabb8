/*
 * Layout that routes the back and settings keys to a listener set through setOnKeyListener,
 * reporting both as the back key and consuming them. Other keys, and these keys when no listener
 * is set, follow normal dispatch.
 */
package com.syrora.jiatianxia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.syrora.support.PercentLinearLayout;

public class FloatingWindowView extends PercentLinearLayout
{
	View.OnKeyListener mOnKeyListener = null;

	public FloatingWindowView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_SETTINGS)
		{
			if (mOnKeyListener != null)
			{
				mOnKeyListener.onKey(this, KeyEvent.KEYCODE_BACK, event);
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void setOnKeyListener(View.OnKeyListener l)
	{
		mOnKeyListener = l;
		super.setOnKeyListener(l);
	}

}
