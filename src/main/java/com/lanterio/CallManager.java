package com.lanterio;

/**
 * Remembers the dialing prefix of the last outgoing call, which the SIP address does not carry.
 */
public class CallManager {
	private static final CallManager instance = new CallManager();
	private String lastOutgoingCallPrefix = "";

	public static CallManager getInstance() {
		return instance;
	}

	public String getLastOutgoingCallPrefix() {
		return lastOutgoingCallPrefix;
	}

	void setLastOutgoingCallPrefix(String prefix) {
		this.lastOutgoingCallPrefix = prefix == null ? "" : prefix;
	}
}
