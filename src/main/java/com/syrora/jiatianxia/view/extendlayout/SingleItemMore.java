/*
 * Builds a fixed-size tile with a background colour and a "more" image centred in it. The image is
 * a square sized from the tile width. The tile registers itself as its own click handler.
 */
package com.syrora.jiatianxia.view.extendlayout;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syrora.jiatianxia.R;

public class SingleItemMore extends RelativeLayout implements View.OnClickListener {
	private Context context;
	private MoreOnClickListner listner;
	private ImageView image;

	public SingleItemMore(Context context, int width, int height) {
		super(context);
		this.context = context;
		setBackgroundResource(R.color.singleitem_bg_0);
		setLayoutParams(new LayoutParams(width, height));
		setOnClickListener(this);

		image = new ImageView(context);
		image.setBackgroundResource(R.drawable.more);

		
		// Both sides use 40% of the width, truncated, so a 200-wide tile gets an 80x80 image
		// whatever its height.
		LayoutParams imageParams = new LayoutParams((int)(width*0.4), (int)(width*0.4));
		
		imageParams.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
		addView(image, imageParams);

	}

	@Override
	public void onClick(View arg0) {

	}

	/**
	 * Package-private, so only classes in this package can implement it.
	 */
	interface MoreOnClickListner {
		void moreOnclickListner();

	}

}
