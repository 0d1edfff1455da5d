/*
 * Text view that takes the width it is offered and sets its height from its background's aspect
 * ratio.
 */
package com.lanterio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AspectRatioTextView extends TextView {
	public AspectRatioTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public AspectRatioTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AspectRatioTextView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// For example, a 300 px width with a 150×50 background gives 100 px. The background needs
		// a nonzero intrinsic width.
		int height = (width * getBackground().getIntrinsicHeight()) / getBackground().getIntrinsicWidth();
		setMeasuredDimension(width, height);
	}
}
