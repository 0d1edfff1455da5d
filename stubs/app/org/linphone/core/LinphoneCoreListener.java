/*
 * Stand-in for the SIP library (not served by any registry here): an in-process core with no
 * network. See LinphoneCore.
 */
package org.linphone.core;

/** What the core reports to the application that created it. */
public interface LinphoneCoreListener {
	void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message);
	void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message);
	void messageReceived(LinphoneCore lc, LinphoneAddress from, LinphoneChatMessage message);
}
