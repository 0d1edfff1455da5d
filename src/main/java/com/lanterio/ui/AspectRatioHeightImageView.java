/*
 * Image view that takes the height it is offered and sets its width from the drawable's aspect
 * ratio.
 */
package com.lanterio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AspectRatioHeightImageView extends ImageView {
	public AspectRatioHeightImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public AspectRatioHeightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AspectRatioHeightImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Width follows the drawable's ratio: a 100 px height with a 40×80 drawable gives 50 px. A
		// drawable with a nonzero intrinsic height must be set.
		int width = (height * getDrawable().getIntrinsicWidth()) / getDrawable().getIntrinsicHeight();
		setMeasuredDimension(width, height);
	}
}
