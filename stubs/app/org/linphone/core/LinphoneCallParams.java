/*
 * Stand-in for the SIP library (not served by any registry here): an in-process core with no
 * network. See LinphoneCore.
 */
package org.linphone.core;

public class LinphoneCallParams {
	private boolean videoEnabled;
	private boolean privacy;

	public boolean getVideoEnabled() { return videoEnabled; }
	public void setVideoEnabled(boolean videoEnabled) { this.videoEnabled = videoEnabled; }
	/** True withholds the caller's identity from the far end. */
	public boolean getPrivacy() { return privacy; }
	public void setPrivacy(boolean privacy) { this.privacy = privacy; }

	LinphoneCallParams copy() {
		LinphoneCallParams params = new LinphoneCallParams();
		params.videoEnabled = videoEnabled;
		params.privacy = privacy;
		return params;
	}
}
