/*
 * Delete key for the shared address field. A tap removes the character before the caret, and a
 * long press clears everything. Width is derived from height.
 */
package com.lanterio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class EraseButton extends ImageView implements AddressAware, View.OnClickListener, View.OnLongClickListener {

	private AddressText address;
	
	public EraseButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (address.getText().length() > 0) {
			int start = address.getSelectionStart();
	        // -1 means there is no selection, so deletion happens at the end of the text. With
	        // "123" and the caret at 2, the result is "13".
	        if (start == -1) {
	        	start = address.getEditableText().length();
	        }
	        // With the caret at 0 there is nothing before it to delete.
	        if (start > 0)
	        	address.getEditableText().delete(start-1, start);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		address.getEditableText().clear();
		// Returns true so the long press is consumed and no tap follows.
		return true;
	}

	@Override
	public void setAddressWidget(AddressText v) {
		address = v;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int width = (height * getDrawable().getIntrinsicWidth()) / getDrawable().getIntrinsicHeight();
		setMeasuredDimension(width, height);
	}
}
