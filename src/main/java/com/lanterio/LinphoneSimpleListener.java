/*
 * A base interface with four sub-interfaces, one per kind of event. LinphoneManager keeps a single
 * list of the base type and hands each event only to the entries that implement the matching
 * sub-interface, so a class that implements several of them receives each of those kinds.
 */
package com.lanterio;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneCore;

/**
 * The SIP events that LinphoneManager hands on; a listener gets the events of the kinds it
 * implements.
 */
public interface LinphoneSimpleListener {

	interface LinphoneOnCallStateChangedListener extends LinphoneSimpleListener {
		void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message);
	}

	/**
	 * Receives only the new state; the proxy config and the message from the core are not passed
	 * on.
	 */
	interface LinphoneOnRegistrationStateChangedListener extends LinphoneSimpleListener {
		void onRegistrationStateChanged(LinphoneCore.RegistrationState state);
	}

	/**
	 * position is 0 for every message that LinphoneManager.messageReceived hands on.
	 */
	interface LinphoneOnMessageReceivedListener extends LinphoneSimpleListener {
		void onMessageReceived(LinphoneAddress from, LinphoneChatMessage message, int position);
	}

	interface LinphoneOnCallEncryptionChangedListener extends LinphoneSimpleListener {
		void onCallEncryptionChanged(LinphoneCall call, boolean encrypted, String authenticationToken);
	}
}
