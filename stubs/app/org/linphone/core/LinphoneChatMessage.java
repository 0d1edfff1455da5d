/*
 * Stand-in for the SIP library (not served by any registry here): an in-process core with no
 * network. See LinphoneCore.
 */
package org.linphone.core;

public class LinphoneChatMessage {
	private final LinphoneAddress from;
	private final String text;

	LinphoneChatMessage(LinphoneAddress from, String text) {
		this.from = from;
		this.text = text;
	}

	public LinphoneAddress getFrom() { return from; }
	public String getText() { return text; }
}
