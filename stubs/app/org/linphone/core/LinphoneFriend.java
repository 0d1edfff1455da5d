/*
 * Stand-in for the SIP library (not served by any registry here): an in-process core with no
 * network. See LinphoneCore.
 */
package org.linphone.core;

public class LinphoneFriend {
	private final LinphoneAddress address;
	private OnlineStatus status = OnlineStatus.Offline;

	public LinphoneFriend(LinphoneAddress address) {
		this.address = address;
	}

	public LinphoneAddress getAddress() { return address; }
	public OnlineStatus getStatus() { return status; }
	public void setStatus(OnlineStatus status) { this.status = status; }
}
