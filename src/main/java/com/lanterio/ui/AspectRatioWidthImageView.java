/*
 * Image view that takes the width it is offered and derives its height from the drawable's aspect
 * ratio.
 */
package com.lanterio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AspectRatioWidthImageView extends ImageView {
	public AspectRatioWidthImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public AspectRatioWidthImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AspectRatioWidthImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// For example, a 240 px width with a 120×60 drawable gives 120 px. A drawable with a
		// nonzero intrinsic width must be set.
		int height = (width * getDrawable().getIntrinsicHeight()) / getDrawable().getIntrinsicWidth();
		setMeasuredDimension(width, height);
	}
}
