/*
 * Registers itself as the static instance and as a call-state listener while resumed, and drops
 * both when paused, so it reacts to events only while it is in front. On each resume it looks up
 * the ringing call afresh from LinphoneManager and closes at once if there is none. A button click
 * either accepts the call and opens IncallActivity or declines it, and onCallStateChanged closes
 * the screen as soon as its call leaves the ringing state.
 */
package com.lanterio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanterio.service.ContactUtility;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.Reason;

import hk.com.pelvelor.supertalk.R;

/**
 * Shows the ringing call with the caller's name and number; answer opens the in-call screen,
 * decline ends the call. It finishes when the call ends or is answered elsewhere.
 */
public class IncomingCallActivity extends Activity implements LinphoneSimpleListener.LinphoneOnCallStateChangedListener, View.OnClickListener {

	private static IncomingCallActivity instance;
	private LinphoneCall mCall;

	public static IncomingCallActivity instance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incoming_call_layout);
		findViewById(R.id.incoming_call_answer).setOnClickListener(this);
		findViewById(R.id.incoming_call_decline).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// instance() returns a screen only between this line and onPause.
		instance = this;
		LinphoneManager.addListener(this);
		// The listener is added before the lookup, so a state change just after the lookup still
		// reaches this screen. With no manager, or with no call ringing, the screen closes.
		mCall = LinphoneManager.isInstanciated() ? LinphoneManager.getIncomingCall(LinphoneManager.getLc()) : null;
		if (mCall == null) {
			finish();
			return;
		}
		String number = LinphoneManager.getRemoteIdentityFromCache(mCall, false);
		String name = mCall.getRemoteAddress().getDisplayName();
		if (TextUtils.isEmpty(name)) {
			// Without a display name, the contact list is searched by number. If that also finds
			// nothing, the name line shows the number.
			name = ContactUtility.getNameViaPhone(getContentResolver(), number);
		}
		((TextView) findViewById(R.id.incoming_call_name)).setText(TextUtils.isEmpty(name) ? number : name);
		((TextView) findViewById(R.id.incoming_call_number)).setText(number);
	}

	@Override
	protected void onPause() {
		LinphoneManager.removeListener(this);
		// The field is cleared only if it still points here, so a newer screen that resumed first
		// is not erased.
		if (instance == this) {
			instance = null;
		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.incoming_call_answer) {
			answer();
		} else if (v.getId() == R.id.incoming_call_decline) {
			decline();
		}
	}

	public void answer() {
		if (mCall == null) {
			return;
		}
		try {
			LinphoneManager.getLc().acceptCall(mCall);
			startActivity(new Intent(this, IncallActivity.class).putExtra("VideoEnabled", false));
		} catch (LinphoneCoreException e) {
			Log.e(e, "Cannot answer the call");
		}
		// finish runs whether or not acceptCall succeeded, so a failed answer still closes the
		// screen.
		finish();
	}

	private void decline() {
		if (mCall != null) {
			LinphoneManager.getLc().declineCall(mCall, Reason.Declined);
		}
		finish();
	}

	@Override
	public void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message) {
		// Only this same call object counts. Any state of it other than IncomingReceived, such as
		// answered elsewhere or ended, closes the screen, and events for other calls are ignored.
		if (call == mCall && state != LinphoneCall.State.IncomingReceived) {
			finish();
		}
	}
}
