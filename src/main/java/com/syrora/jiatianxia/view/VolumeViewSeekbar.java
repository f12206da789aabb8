/*
 * Draws a row of MAX bars over a background rectangle, fills the first current bars with the
 * selected color, and sets current from where the user touches. onMeasure derives bar spacing and
 * size from the measured size, and onDraw and onTouchEvent share that geometry. In vertical mode
 * the canvas is rotated and width and height are swapped so the same horizontal math applies.
 * current survives saved instance state and can be stepped with addVolume and reduceVolume.
 */
package com.syrora.jiatianxia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.syrora.jiatianxia.R;

public class VolumeViewSeekbar extends View {

	private Paint paint = new Paint();
	private int height = 100;
	private int width=400;
	private int bg_color,bg_select,bg_unselect;
	private int MAX = 15;
	/**
	 * Step between bar starts. Bar j begins at leftMargen + (2 + j) * rectMargen, so index 0 sits
	 * two steps in.
	 */
	private int rectMargen=15;
	private int rectH=20;
	private int recW=10;
	private int current=0;
	private int leftMargen=0;
	private static final String TAG="VolumeView";

	public VolumeViewSeekbar(Context context) {
		super(context);
		init(null);
	}

	public VolumeViewSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	public VolumeViewSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	private OnChangeListener onChangeListener;
	private boolean is_vertical=false;

	private void init(AttributeSet attrs)
	{
		// Attributes are read by index in the order of the VolumeSeekbar styleable: background,
		// selected and unselected colors, then the vertical flag.
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.VolumeSeekbar);
		bg_color = a.getColor(0, getResources().getColor(R.color.black));
		bg_select = a.getColor(1, getResources().getColor(R.color.orange));
		bg_unselect = a.getColor(2, getResources().getColor(R.color.white));
		is_vertical = a.getBoolean(3, false);
		a.recycle();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (is_vertical) {
			// Rotating by -90 after shifting by the view height maps a drawn x to a screen y of
			// height minus x, so the bar row runs from the bottom of the view upward.
			canvas.rotate(-90);
			canvas.translate((float)-getHeight(), (float)0);
		}
		paint.setColor(bg_color);
		canvas.drawRect(0, 0, width, height, paint);
		paint.setColor(bg_unselect);
		for (int j = current; j < (MAX); j++)
		{
			canvas.drawRect(leftMargen+(2 + j) * rectMargen,(height-rectH)/2, leftMargen+(2 + j) * rectMargen + recW, (height-rectH)/2 + rectH, paint);
		}
		paint.setColor(bg_select);
		for (int k = 0; k < (current); k++)
		{
			canvas.drawRect(leftMargen+(2 + k) * rectMargen,(height-rectH)/2,leftMargen+(2 + k) * rectMargen + recW, (height-rectH)/2 + rectH, paint);
		}

	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			if (is_vertical) {
				if (event.getY()>leftMargen+rectMargen && event.getY()<leftMargen+(MAX+1)*rectMargen+recW) {
					Log.d(TAG, "is_ture!!!!!!!!!!!!!!!!");
					// Vertical touches are measured from the top, so the value is inverted. With a
					// step of 24, y = 30 gives 15 - 1 + 1 = 15 and y = 399 gives 0.
					current=MAX-(int) ((event.getY()-leftMargen)/rectMargen)+1;
					if (onChangeListener!=null) {
						onChangeListener.onChange(current);
					}
					Log.d(TAG, "current=  "+current);

				}

			}else {
				// Only touches inside the bar strip count. With a step of 24, x = 100 gives 100 /
				// 24 - 1 = 3, lighting bars 0 to 2. The accepted range keeps the result between 0
				// and MAX.
				if (event.getX()>leftMargen+rectMargen && event.getX()<leftMargen+(MAX+1)*rectMargen+recW && event.getY()>(height-rectH)/2 && event.getY()<(height-rectH)/2 + rectH) {
					current=(int) ((event.getX()-leftMargen)/rectMargen) -1;
					if (onChangeListener!=null) {
						onChangeListener.onChange(current);
					}
					Log.d(TAG, "current:"+current);

				}
			}
			break;
		}
		// Every touch event is consumed and triggers a redraw, even when it falls outside the
		// bars.
		invalidate();
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (is_vertical) {
			setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
					getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
			// Swaps the axes so the bar row runs along the view's height.
			height=getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
			width=getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
			rectMargen=width*(MAX-3)/(MAX*MAX);
			recW=rectMargen*2/3;
			rectH=height/3;
		}else {
			setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
					getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
			width=getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
			height=getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
			// For a width of 450, the step is 450*12/15/15 = 24, bars are 16 wide, and bars are a
			// third of the height tall. The last bar ends at 16*24 + 16 = 400.
			rectMargen=width*(MAX-3)/MAX/MAX;
			recW=rectMargen*2/3;
			rectH=height/3;
		}

	}

	/**
	 * Hides View.getDefaultSize. An unspecified spec yields the suggested minimum, while AT_MOST
	 * and EXACTLY both take the spec size.
	 */
	public static int getDefaultSize(int size, int measureSpec) {
		int result = size;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		switch (specMode) {
		case MeasureSpec.UNSPECIFIED:
			result = size;
			break;
		case MeasureSpec.AT_MOST:
		case MeasureSpec.EXACTLY:
			result = specSize;
			break;
		}
		return result;
	}
	
	public interface OnChangeListener {
		public void onChange(int value);
	}
	
	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener=onChangeListener;
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		// The super state is nested in a Bundle together with current, and onRestoreInstanceState
		// unwraps it the same way.
		Bundle bundle = new Bundle();
		bundle.putParcelable("instanceState", super.onSaveInstanceState());
		bundle.putInt("currentShapeIndex", current);
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			this.current = bundle.getInt("currentShapeIndex");
			state = bundle.getParcelable("instanceState");
		}
		super.onRestoreInstanceState(state);
	}

	public void addVolume(){
		// Steps stay within 0 to MAX and trigger a redraw, but unlike touches they do not call the
		// change listener.
		if (current<MAX) {
			this.current=this.current+1;
			invalidate();
		}
	}

	public void reduceVolume(){
		if (current>0) {
			this.current=this.current-1;
			invalidate();
		}
	}

}
