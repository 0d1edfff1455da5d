/*
 * Reacts to cellular call state broadcasts by clearing the SIP side when the phone rings or goes
 * off-hook and recording when it returns to idle. In the busy case it records the GSM state,
 * declines ringing SIP calls as Busy, ends outgoing ones still being set up, then ends or pauses
 * whatever remains.
 */
package com.lanterio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.lanterio.service.WaviConstant;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.Reason;

public class PhoneStateChangedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		Log.i("PhoneStateChangedReceiver - onReceive:" + state);
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
			// We should stop sip call
			LinphoneManager.setGsmIdle(false);

			// The GSM flag is set before this check so it stays accurate even when no Linphone
			// core exists yet.
			if (!LinphoneManager.isInstanciated()) {
				Log.i("GSM call state changed but manager not instantiated");
				return;
			}
			LinphoneCore lc = LinphoneManager.getLc();
			if (lc == null) {
				Log.i("GSM call state changed but Core is null");
				return;
			}
			LinphoneCall[] calls = lc.getCalls();
			
			for (LinphoneCall linphoneCall : calls) {
				// Errors are swallowed per call so one failed decline or terminate does not skip
				// the rest.
				try {
					if (linphoneCall.getState() == LinphoneCall.State.IncomingReceived || linphoneCall.getState() == LinphoneCall.State.CallIncomingEarlyMedia) {
						LinphoneManager.getLc().declineCall(linphoneCall, Reason.Busy);
					} else if (linphoneCall.getState() == LinphoneCall.State.OutgoingEarlyMedia || linphoneCall.getState() == LinphoneCall.State.OutgoingInit || linphoneCall.getState() == LinphoneCall.State.OutgoingProgress 
						|| linphoneCall.getState() == LinphoneCall.State.OutgoingRinging) {
						lc.terminateCall(linphoneCall);
					}
				} catch (Exception e) {
					
				}
			}

			// The preference defaults to false, so unless it is set, remaining calls such as
			// connected ones are paused rather than ended.
			boolean shouldTerminateWhenHangUp = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(WaviConstant.SIP_COSSTC_TUNNEL_CALL_CONNECT_NETWORK_CHANGE, false);
			
			if (shouldTerminateWhenHangUp) {
				LinphoneManager.getLc().terminateAllCalls();
			} else {
				LinphoneManager.getLc().pauseAllCalls();
			}
			
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
			LinphoneManager.setGsmIdle(true);
		}

	}
}
