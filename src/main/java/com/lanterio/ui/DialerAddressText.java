/*
 * Dialer address field whose text size is refitted to the current text.
 */
package com.lanterio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

public class DialerAddressText extends AddressText {	
	public DialerAddressText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void refitText(int width, int height) {
        // A zero width means the view is not yet laid out, so sizing is skipped.
        if (width <= 0)
            return;
        
        float hintSize = getOptimizedTextSize(getHintText(), width, height);
        float textSize = getOptimizedTextSize(getText().toString(), width, height);
        
        float finalSize = textSize;
        
        // Size is applied in raw pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, finalSize);
    }
}
