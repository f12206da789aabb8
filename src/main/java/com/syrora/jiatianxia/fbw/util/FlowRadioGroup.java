package com.syrora.jiatianxia.fbw.util;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * Radio group whose RadioButtons may sit inside nested layouts (rows of buttons), unlike
 * android.widget.RadioGroup, which only looks at its direct children. Checking one button
 * unchecks the previously checked one and reports the new button's id to the
 * OnCheckedChangeListener; clearCheck() unchecks them all and reports -1.
 */
public class FlowRadioGroup extends LinearLayout {

	private int checkedId = -1;
	private boolean protectFromCheckedChange = false;
	private OnCheckedChangeListener onCheckedChangeListener;

	private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (protectFromCheckedChange || !isChecked) {
				return;
			}
			if (checkedId != -1 && checkedId != buttonView.getId()) {
				setCheckedStateForView(checkedId, false);
			}
			setCheckedId(buttonView.getId());
		}
	};

	public FlowRadioGroup(Context context) {
		super(context);
	}

	public FlowRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		bindRadioButtons(child);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			bindRadioButtons(getChildAt(i));
		}
	}

	/** Hooks every RadioButton at or below view into this group. */
	private void bindRadioButtons(View view) {
		if (view instanceof RadioButton) {
			RadioButton button = (RadioButton) view;
			if (button.getId() == View.NO_ID) {
				button.setId(ViewCompat.generateViewId());
			}
			button.setOnCheckedChangeListener(childListener);
			if (button.isChecked()) {
				// A button checked in the layout becomes the group's choice, as in RadioGroup.
				protectFromCheckedChange = true;
				if (checkedId != -1 && checkedId != button.getId()) {
					setCheckedStateForView(checkedId, false);
				}
				protectFromCheckedChange = false;
				checkedId = button.getId();
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				bindRadioButtons(group.getChildAt(i));
			}
		}
	}

	/** Unchecks every button and reports -1 to the listener. */
	public void clearCheck() {
		if (checkedId != -1) {
			setCheckedStateForView(checkedId, false);
		}
		setCheckedId(-1);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.onCheckedChangeListener = listener;
	}

	private void setCheckedId(int id) {
		checkedId = id;
		if (onCheckedChangeListener != null) {
			onCheckedChangeListener.onCheckedChanged(this, checkedId);
		}
	}

	private void setCheckedStateForView(int viewId, boolean checked) {
		View view = findViewById(viewId);
		if (view instanceof RadioButton) {
			protectFromCheckedChange = true;
			((RadioButton) view).setChecked(checked);
			protectFromCheckedChange = false;
		}
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(FlowRadioGroup group, int checkedId);
	}
}
