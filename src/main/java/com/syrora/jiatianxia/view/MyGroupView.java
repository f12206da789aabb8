/*
 * Lays out children left to right in rows, wrapping to a new row when the next child would pass
 * the layout's width, with a gap of distance pixels around and between them. onMeasure counts the
 * rows to set its height and stores the width. onLayout then reuses that width while repeating the
 * same walk to place each child, so layout depends on a prior measure. Children are measured with
 * no size limit, so their layout params are ignored.
 */
package com.syrora.jiatianxia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class MyGroupView extends ViewGroup
{
	public MyGroupView(Context context)
	{
		super(context);
	}
	public MyGroupView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	/**
	 * Gap in pixels at the edges and between children and rows.
	 */
	private int distance=8;
	private int rowNum;//行数
	private int width_now;
	private int width;
	private int height;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		Log.e("------->", "widthMeasureSpec = "+widthMeasureSpec+";heightMeasureSpec = "+heightMeasureSpec);
		Log.e("---->", "onMeasure");
		int specSize=MeasureSpec.getSize(widthMeasureSpec);
		width=specSize;
		width_now=0;
		rowNum=0;
		//根据子视图确定所能占有的范围
		if (getChildCount()==0)
		{
			//若没有子视图，则
			setMeasuredDimension(width, 0);
		}
		else {
			rowNum=1;
			for (int i = 0; i < getChildCount(); i++)
			{
				//首先测量子视图的宽度
				View child=getChildAt(i);
				int childWidth=getChildViewWidth(child);
				if (childWidth>width) {
					childWidth=width-distance*2;
				}
				if (width_now==0) {
					width_now=width_now+distance;
				}
				
				int tem=childWidth+distance;
				// Example with a width of 300 and children 100 wide: the walk reaches 116 and then
				// 224. Adding the next 108 passes 300, so a second row starts and reaches 116.
				if (width_now+tem>width) 
				{
					//换行处理
					rowNum++;
					width_now=distance;
				}
				width_now=width_now+tem;
				
			}
			//得到行数，开始定义总共目标的范围
			height=rowNum*getChildViewHeight(getChildAt(0))+(rowNum+1)*distance;
			setMeasuredDimension(width, height);
			Log.e("--->", "specSize = "+specSize);
		}
	}
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {  
        int childCount = getChildCount();
        Log.e("--->", "onLayout specSize = "+width);
        if (childCount<=0) {
			return;
		}
        width_now=0;
        rowNum=1;
        Log.e("---->", "onLayout");
        for(int i = 0; i < childCount; i++) {  
            View child = getChildAt(i);
            if (width_now==0) {
            	width_now=width_now+distance;
			}
            int childWidth = getChildViewWidth(child);//获取子控件的长度和宽度  
		    int childHeight = getChildViewHeight(child);
		    Log.e("--------------->", "childWidth="+childWidth);
		    Log.e("--------------->", "childHeight="+childHeight);
		    if (childWidth>width) {
				//如果子控件比布局宽，则赋予宽度为布局宽
		    	childWidth=width-distance*2;
			}
            int tem=childWidth+distance;
            Log.e("--->", "tem +width_now = "+(tem+width_now)+";width = "+width);
            if (tem+width_now > width) {
            	//若此子控件长度加上上次累计的长度超出了布局宽度，则换行
            	Log.e("-->", "超出控件");
            	rowNum++;
            	width_now=0;
            	// A wrapped child starts at the left gap. Rows here use each child's own height,
            	// which matches the measured height only when all children are the same height.
            	child.layout(distance, (rowNum-1)*childHeight+rowNum*distance, childWidth+distance, rowNum*childHeight+rowNum*distance);//保持顶部距离，和左侧距离
            	width_now=distance+tem;
			}
            else
			{
				//否则，位置累加，
				Log.e("-->", "未超出控件");
				child.layout(width_now, (rowNum-1)*childHeight+rowNum*distance, width_now+childWidth, rowNum*childHeight+rowNum*distance);//保持顶部距离，和左侧距离
                width_now=width_now+tem;
			}
        }  
    } 

    public int getChildViewWidth(View child)
    {
       // Measuring with UNSPECIFIED on both axes gives the child's natural size.
       child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
       return child.getMeasuredWidth();
    }

    public int getChildViewHeight(View child)
    {
       child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
       return child.getMeasuredHeight();
    }
}
