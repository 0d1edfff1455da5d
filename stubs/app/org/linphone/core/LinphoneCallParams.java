/*
 * Stand-in for the SIP library (not served by any registry here): an in-process core with no
 * network. See LinphoneCore.
 */
package org.linphone.core;

public class LinphoneCallParams {
	private boolean videoEnabled;

	public boolean getVideoEnabled() { return videoEnabled; }
	public void setVideoEnabled(boolean videoEnabled) { this.videoEnabled = videoEnabled; }

	LinphoneCallParams copy() {
		LinphoneCallParams params = new LinphoneCallParams();
		params.videoEnabled = videoEnabled;
		return params;
	}
}
