/*
 * Stand-in for the SIP library (not served by any registry here): an in-process core with no
 * network. It keeps the calls and their states and reports every change to the listener given
 * to LinphoneCoreFactory.createLinphoneCore, on the main thread. An outgoing call goes
 * OutgoingInit, OutgoingProgress, OutgoingRinging, then StreamsRunning as if the far end
 * answered; terminate gives CallEnd then CallReleased; pause and resume give Paused and
 * StreamsRunning; declining an incoming call ends it locally with that reason. Registration with
 * user and domain set goes RegistrationProgress then RegistrationOk, with either empty
 * RegistrationFailed. receiveCall, receiveMessage and setNextOutgoingAnswer let a run or a test
 * act as the network.
 */
package org.linphone.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LinphoneCore {
	public enum RegistrationState {
		RegistrationNone, RegistrationProgress, RegistrationOk, RegistrationCleared, RegistrationFailed
	}

	private final LinphoneCoreListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<LinphoneCall> calls = new ArrayList<LinphoneCall>();
	private LinphoneProxyConfig proxyConfig;
	private Reason nextOutgoingAnswer = Reason.None;
	private boolean micMuted;
	private boolean speakerEnabled;
	private boolean videoEnabled;
	private float micGain;
	private float playbackGain;
	private OnlineStatus presence = OnlineStatus.Offline;
	private final StringBuilder dtmfSent = new StringBuilder();

	LinphoneCore(LinphoneCoreListener listener) {
		this.listener = listener;
	}

	private void setState(final LinphoneCall call, LinphoneCall.State state, String message) {
		call.state = state;
		if (state == LinphoneCall.State.StreamsRunning && call.connectedTime == 0) {
			call.connectedTime = System.currentTimeMillis();
		}
		if (state == LinphoneCall.State.CallReleased) {
			calls.remove(call);
		}
		listener.callState(this, call, state, message);
	}

	private void later(final Runnable step) {
		handler.post(step);
	}

	private void end(final LinphoneCall call, LinphoneCall.State state, String message) {
		if (!calls.contains(call)) {
			return;
		}
		setState(call, state, message);
		setState(call, LinphoneCall.State.CallReleased, "Call released");
	}

	// Registration

	public void register(String userName, String password, String domain, String proxy) {
		proxyConfig = new LinphoneProxyConfig(userName, password, domain, proxy);
		final LinphoneProxyConfig cfg = proxyConfig;
		cfg.state = RegistrationState.RegistrationProgress;
		listener.registrationState(this, cfg, cfg.state, "Registration in progress");
		later(new Runnable() {
			public void run() {
				if (cfg != proxyConfig) {
					return;
				}
				boolean ok = cfg.userName != null && !cfg.userName.isEmpty() && cfg.domain != null && !cfg.domain.isEmpty();
				cfg.state = ok ? RegistrationState.RegistrationOk : RegistrationState.RegistrationFailed;
				listener.registrationState(LinphoneCore.this, cfg, cfg.state, ok ? "Registration successful" : "User not found.");
			}
		});
	}

	public void unregister() {
		LinphoneProxyConfig cfg = proxyConfig;
		proxyConfig = null;
		if (cfg != null) {
			cfg.state = RegistrationState.RegistrationCleared;
			listener.registrationState(this, cfg, cfg.state, "Unregistration done");
		}
	}

	public LinphoneProxyConfig getDefaultProxyConfig() {
		return proxyConfig;
	}

	// Calls

	public LinphoneCallParams createDefaultCallParameters() {
		return new LinphoneCallParams();
	}

	public LinphoneCall invite(String destination, String displayName, LinphoneCallParams params) throws LinphoneCoreException {
		if (proxyConfig == null || proxyConfig.state != RegistrationState.RegistrationOk) {
			throw new LinphoneCoreException("Not registered");
		}
		LinphoneAddress address = new LinphoneAddressImpl(destination, proxyConfig.domain);
		address.setDisplayName(displayName);
		final LinphoneCall call = new LinphoneCall(address, CallDirection.Outgoing, params);
		final Reason answer = nextOutgoingAnswer;
		nextOutgoingAnswer = Reason.None;
		calls.add(call);
		setState(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
		later(new Runnable() {
			public void run() {
				if (call.state != LinphoneCall.State.OutgoingInit) {
					return;
				}
				setState(call, LinphoneCall.State.OutgoingProgress, "Outgoing call in progress");
				setState(call, LinphoneCall.State.OutgoingRinging, "Remote ringing");
				if (answer == Reason.None) {
					setState(call, LinphoneCall.State.StreamsRunning, "Streams running");
				} else {
					call.reason = answer;
					end(call, LinphoneCall.State.Error, statusText(answer));
				}
			}
		});
		return call;
	}

	public void acceptCall(LinphoneCall call) throws LinphoneCoreException {
		if (!calls.contains(call) || call.state != LinphoneCall.State.IncomingReceived) {
			throw new LinphoneCoreException("No incoming call to accept");
		}
		setState(call, LinphoneCall.State.StreamsRunning, "Connected");
	}

	public void declineCall(LinphoneCall call, Reason reason) {
		call.reason = reason;
		end(call, LinphoneCall.State.CallEnd, "Call terminated");
	}

	public void terminateCall(LinphoneCall call) {
		end(call, LinphoneCall.State.CallEnd, "Call terminated");
	}

	public void terminateAllCalls() {
		for (LinphoneCall call : getCalls()) {
			terminateCall(call);
		}
	}

	public void pauseCall(LinphoneCall call) {
		if (calls.contains(call) && call.state == LinphoneCall.State.StreamsRunning) {
			setState(call, LinphoneCall.State.Pausing, "Pausing call");
			setState(call, LinphoneCall.State.Paused, "Call paused");
		}
	}

	public void pauseAllCalls() {
		for (LinphoneCall call : getCalls()) {
			pauseCall(call);
		}
	}

	public void resumeCall(LinphoneCall call) {
		if (calls.contains(call) && (call.state == LinphoneCall.State.Paused || call.state == LinphoneCall.State.PausedByRemote)) {
			setState(call, LinphoneCall.State.StreamsRunning, "Call resumed");
		}
	}

	public void acceptCallUpdate(LinphoneCall call, LinphoneCallParams params) throws LinphoneCoreException {
		if (!calls.contains(call)) {
			throw new LinphoneCoreException("Unknown call");
		}
		setState(call, LinphoneCall.State.StreamsRunning, "Call updated");
	}

	public LinphoneCall[] getCalls() {
		return calls.toArray(new LinphoneCall[0]);
	}

	public int getCallsNb() {
		return calls.size();
	}

	/** The call whose media runs, or one being set up; a paused call is not current. */
	public LinphoneCall getCurrentCall() {
		for (LinphoneCall call : calls) {
			if (call.state != LinphoneCall.State.Paused && call.state != LinphoneCall.State.Pausing
					&& call.state != LinphoneCall.State.PausedByRemote && call.state != LinphoneCall.State.IncomingReceived) {
				return call;
			}
		}
		return null;
	}

	// Conference: calls brought into one local conference

	public boolean isInConference() {
		for (LinphoneCall call : calls) {
			if (call.inConference) {
				return true;
			}
		}
		return false;
	}

	public int getConferenceSize() {
		int size = 0;
		for (LinphoneCall call : calls) {
			if (call.inConference) {
				size++;
			}
		}
		return size == 0 ? 0 : size + 1;
	}

	public void enterConference() {
	}

	public void leaveConference() {
	}

	public void terminateConference() {
		for (LinphoneCall call : getCalls()) {
			if (call.inConference) {
				terminateCall(call);
			}
		}
	}

	// Media

	public void muteMic(boolean muted) { micMuted = muted; }
	public boolean isMicMuted() { return micMuted; }
	public void enableSpeaker(boolean enabled) { speakerEnabled = enabled; }
	public boolean isSpeakerEnabled() { return speakerEnabled; }
	public void enableVideo(boolean capture, boolean display) { videoEnabled = capture || display; }
	public boolean isVideoEnabled() { return videoEnabled; }
	public void setMicrophoneGain(float gain) { micGain = gain; }
	public float getMicrophoneGain() { return micGain; }
	public void setPlaybackGain(float gain) { playbackGain = gain; }
	public float getPlaybackGain() { return playbackGain; }
	public void setPresenceInfo(int minutesAway, String note, OnlineStatus status) { presence = status; }
	public OnlineStatus getPresence() { return presence; }

	public void sendDtmf(char digit) {
		if (getCurrentCall() != null) {
			dtmfSent.append(digit);
		}
	}

	/** The DTMF digits sent during calls so far. */
	public String getDtmfSent() {
		return dtmfSent.toString();
	}

	// The network side, for a run or a test

	/** An incoming call from the given address rings. */
	public LinphoneCall receiveCall(String from) throws LinphoneCoreException {
		LinphoneCall call = new LinphoneCall(new LinphoneAddressImpl(from, proxyConfig == null ? "localhost" : proxyConfig.domain), CallDirection.Incoming, new LinphoneCallParams());
		calls.add(call);
		setState(call, LinphoneCall.State.IncomingReceived, "Incoming call");
		return call;
	}

	/** The far end hangs up the call. */
	public void remoteTerminate(LinphoneCall call) {
		end(call, LinphoneCall.State.CallEnd, "Call ended");
	}

	/** A text message arrives. */
	public void receiveMessage(String from, String text) throws LinphoneCoreException {
		LinphoneAddress address = new LinphoneAddressImpl(from, proxyConfig == null ? "localhost" : proxyConfig.domain);
		listener.messageReceived(this, address, new LinphoneChatMessage(address, text));
	}

	/** The far end of the next outgoing call refuses it with this reason; Reason.None answers. */
	public void setNextOutgoingAnswer(Reason reason) {
		nextOutgoingAnswer = reason;
	}

	/** The status text of a far end's refusal. */
	private static String statusText(Reason reason) {
		switch (reason) {
			case Busy: return "User is busy.";
			case Declined: return "Call declined.";
			case TemporarilyUnavailable: return "User is temporarily unavailable.";
			case NotFound: return "User not found.";
			case AddressIncomplete: return "Address Incomplete";
			default: return "Incompatible media parameters.";
		}
	}
}
