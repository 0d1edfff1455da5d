/*
 * Stand-in for the SIP library (not served by any registry here): an in-process core with no
 * network. See LinphoneCore.
 */
package org.linphone.core;

public class LinphoneCall {
	public enum State {
		IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, OutgoingEarlyMedia,
		CallIncomingEarlyMedia, StreamsRunning, Pausing, Paused, PausedByRemote, CallUpdatedByRemote,
		Error, CallEnd, CallReleased
	}

	private final LinphoneAddress remoteAddress;
	private final CallDirection direction;
	final LinphoneCallParams params;
	private final LinphoneCallParams remoteParams = new LinphoneCallParams();
	private final String callId = java.util.UUID.randomUUID().toString();
	State state;
	Reason reason = Reason.None;
	long startTime;
	long connectedTime;
	boolean inConference;

	LinphoneCall(LinphoneAddress remoteAddress, CallDirection direction, LinphoneCallParams params) {
		this.remoteAddress = remoteAddress;
		this.direction = direction;
		this.params = params.copy();
		this.startTime = System.currentTimeMillis();
	}

	public State getState() { return state; }
	/** Why the call ended: a refusal by either side, None otherwise. */
	public Reason getReason() { return reason; }
	public LinphoneAddress getRemoteAddress() { return remoteAddress; }
	public CallDirection getDirection() { return direction; }
	public LinphoneCallParams getCurrentParamsCopy() { return params.copy(); }
	public LinphoneCallParams getRemoteParams() { return remoteParams.copy(); }
	public boolean isInConference() { return inConference; }
	public long getStartTime() { return startTime; }
	public String getCallId() { return callId; }

	/** Call quality from 0 to 5; a call that never had media has none. */
	public float getAverageQuality() { return connectedTime == 0 ? 0 : 5; }

	/** Seconds since the call was answered, 0 before. */
	public int getDuration() {
		return connectedTime == 0 ? 0 : (int) ((System.currentTimeMillis() - connectedTime) / 1000);
	}
}
