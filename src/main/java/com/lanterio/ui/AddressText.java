package com.lanterio.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.lanterio.DialerFragment;

/**
 * The address field of the keypads. It keeps the display name of a number picked from the
 * contacts until the text is edited, and refits its text size to its width.
 */
public class AddressText extends EditText {

	private static final float MAX_TEXT_SIZE_SP = 32;
	private static final float MIN_TEXT_SIZE_SP = 12;

	private String displayedName;
	private DialerFragment dialerFragment;
	private final Paint testPaint = new Paint();

	public AddressText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDialerFragment(DialerFragment dialerFragment) {
		this.dialerFragment = dialerFragment;
	}

	public void setDisplayedName(String displayedName) {
		this.displayedName = displayedName;
	}

	public String getDisplayedName() {
		return displayedName;
	}

	public void clearDisplayedName() {
		displayedName = null;
	}

	public String getHintText() {
		return getHint() == null ? "" : getHint().toString();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		clearDisplayedName();
		super.onTextChanged(text, start, before, after);
		refitText(getWidth(), getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refitText(w, h);
	}

	/**
	 * Uses the largest size that still fits the width; subclasses choose which text to fit.
	 */
	protected void refitText(int width, int height) {
		if (width <= 0) {
			return;
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getOptimizedTextSize(getText().toString(), width, height));
	}

	/**
	 * The largest text size, between the minimum and maximum, at which the text fits in the
	 * width (less padding) and the height.
	 */
	protected float getOptimizedTextSize(String text, int width, int height) {
		float scale = getResources().getDisplayMetrics().scaledDensity;
		float max = MAX_TEXT_SIZE_SP * scale;
		float min = MIN_TEXT_SIZE_SP * scale;
		int available = width - getPaddingLeft() - getPaddingRight();
		if (text == null || text.isEmpty() || available <= 0) {
			return max;
		}
		testPaint.set(getPaint());
		float size = max;
		while (size > min) {
			testPaint.setTextSize(size);
			if (testPaint.measureText(text) <= available && (height <= 0 || size <= height)) {
				break;
			}
			size -= 1;
		}
		return Math.max(size, min);
	}
}
