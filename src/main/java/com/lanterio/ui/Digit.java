package com.lanterio.ui;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.lanterio.LinphoneManager;

import org.linphone.core.LinphoneCore;

/**
 * A keypad key. A tap inserts its character at the cursor of the address field; with DTMF on
 * and a call running it also sends the tone.
 */
public class Digit extends Button implements AddressAware, View.OnClickListener {

	private AddressText mAddress;
	private boolean mPlayDtmf;

	public Digit(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setPlayDtmf(boolean playDtmf) {
		mPlayDtmf = playDtmf;
	}

	@Override
	public void setAddressWidget(AddressText address) {
		mAddress = address;
	}

	@Override
	public void onClick(View v) {
		CharSequence text = getText();
		if (text == null || text.length() == 0) {
			return;
		}
		char key = text.charAt(0);
		if (mPlayDtmf) {
			LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
			if (lc != null && lc.getCallsNb() > 0) {
				lc.sendDtmf(key);
			}
		}
		if (mAddress != null) {
			Editable address = mAddress.getText();
			int start = Math.max(mAddress.getSelectionStart(), 0);
			int end = Math.max(mAddress.getSelectionEnd(), 0);
			address.replace(Math.min(start, end), Math.max(start, end), String.valueOf(key));
		}
	}
}
