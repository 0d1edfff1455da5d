/*
 * In-call address field that shows at most 15 characters and sizes its text to fit.
 */
package com.lanterio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

public class IncallAddressText extends AddressText {
	 public IncallAddressText(Context context, AttributeSet attrs) {
		 super(context, attrs);
	 }
	 
	 @Override
	 protected void onTextChanged(CharSequence text, int start,
			 int lengthBefore, int lengthAfter) {
		 // Keep only the last 15 characters, dropping the oldest
		 if (text.length() > 15) {
			 // setText triggers this method again, so each pass drops one leading character until
			 // 15 remain; typing a 16th digit drops the first.
			 setText(text.subSequence(1, text.length()));
		 }
		 // Keeps the caret at the end so new digits append.
		 setSelection(getText().length());
		 super.onTextChanged(text, start, lengthBefore, lengthAfter);
	 }
	 
	 @Override
	protected void refitText(int width, int height) {
        if (width <= 0)
            return;
        
        float hintSize = getOptimizedTextSize(getHintText(), width, height);
        
        float textSize = getOptimizedTextSize(getText().toString(), width, height);
        
        // Takes the smaller size, so the text is never drawn larger than the hint would be.
        float finalSize = textSize < hintSize ? textSize : hintSize;
        
        setTextSize(TypedValue.COMPLEX_UNIT_PX, finalSize);
    }
}
