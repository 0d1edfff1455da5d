/*
 * Keeps one LinphoneCore, created in the private constructor and reached through static accessors,
 * so screens such as IncomingCallActivity need no reference to the manager. initFromConf loads the
 * account fields from shared preferences and performSIPregister reuses them, setting the tunnel up
 * or stopping it before registering. Network, service-mode and encryption changes all end in
 * register or unregister. Core callbacks update the ringtone, the identity and answered-call maps
 * and the call history, start background threads for server reports, and then pass the event to
 * each listener in the static list that implements the matching sub-interface.
 */
package com.lanterio;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.SensorEvent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.elnebex.siphone.Cosstc;
import com.lanterio.service.WaviConstant;
import com.lanterio.service.WaviService;
import com.lanterio.service.data.AppDataMgr;
import com.lanterio.service.rest.RmiResult;
import com.lanterio.service.data.CallHistoryConstants;
import com.lanterio.service.data.model.AppInfo;

import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreFactoryImpl;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.Reason;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import hk.com.pelvelor.supertalk.R;
import hk.com.pelvelor.supertalk.service.data.CallHistoryProvider;

/**
 * Owns the SIP core for the phone service: its configuration from the preferences that
 * AppDataMgr.commitLinphoneConfig writes, registration by service mode and network, calls, and
 * the call history. Events go to the registered LinphoneSimpleListeners of their kind.
 */
public final class LinphoneManager implements LinphoneCoreListener {

	/**
	 * Thrown by initFromConf when the user name or the domain is empty.
	 */
	public static class LinphoneConfigException extends Exception {
		public LinphoneConfigException(String message) {
			super(message);
		}
	}

	private static final String CALL_FAIL_SOUND = "call_fail.wav";
	private static final String USER_NOT_FOUND = "User not found.";
	private static final String TUNNEL_FLAG = WaviConstant.SIP_USING_COSSTC_TUNNEL;
	private static final String TUNNEL_CALL_NETWORK_CHANGE = WaviConstant.SIP_COSSTC_TUNNEL_CALL_CONNECT_NETWORK_CHANGE;

	private static LinphoneManager instance;
	private static boolean sExited;
	/**
	 * Written by setGsmIdle and read in callState; volatile makes a write from one thread visible
	 * to another. While it is false, incoming calls are declined as busy.
	 */
	private static volatile boolean gsmIdle = true;
	/**
	 * Copy-on-write, so each dispatch loop iterates over a snapshot, and adding or removing a
	 * listener during dispatch does not disturb it.
	 */
	private static final List<LinphoneSimpleListener> listeners = new CopyOnWriteArrayList<LinphoneSimpleListener>();

	private final Context context;
	private final SharedPreferences prefs;
	private final Resources resources;
	private final LinphoneCore lc;
	/**
	 * Weak keys: an entry goes away once its call object is no longer referenced elsewhere, so
	 * ended calls do not accumulate.
	 */
	private final Map<LinphoneCall, String> identityCache = new WeakHashMap<LinphoneCall, String>();
	/**
	 * Marks calls that reached StreamsRunning. writeCallHistory uses it to tell an answered
	 * incoming call from a missed or rejected one.
	 */
	private final Map<LinphoneCall, Boolean> answeredCalls = new WeakHashMap<LinphoneCall, Boolean>();
	private WaviService waviServiceApi;
	private MediaPlayer ringtonePlayer;
	private boolean initialised;
	private String userName;
	private String password;
	private String domain;
	private String proxy;

	private LinphoneManager(Context context) {
		this.context = context;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.resources = context.getResources();
		this.lc = LinphoneCoreFactory.instance().createLinphoneCore(this);
	}

	/**
	 * A second call returns the existing manager and ignores its context argument. sExited is
	 * cleared only when a new manager is built.
	 */
	static synchronized LinphoneManager createAndStart(Context context) {
		if (instance == null) {
			instance = new LinphoneManager(context);
			sExited = false;
		}
		return instance;
	}

	/**
	 * sExited is set first, so getLcIfManagerNotDestroyedOrNull returns null from then on. All
	 * calls are then ended, the account is unregistered and the instance is dropped; a later
	 * createAndStart builds a new core.
	 */
	static synchronized void destroy() {
		if (instance != null) {
			sExited = true;
			instance.lc.terminateAllCalls();
			instance.lc.unregister();
			instance = null;
		}
	}

	public static synchronized LinphoneManager getInstance() {
		return instance;
	}

	public static boolean isInstanciated() {
		return instance != null;
	}

	public static LinphoneCore getLc() {
		// Reads instance once into a local, so the null check and the field access see the same
		// manager even if destroy runs in between.
		LinphoneManager manager = instance;
		return manager == null ? null : manager.lc;
	}

	public static LinphoneCore getLcIfManagerNotDestroyedOrNull() {
		// Returns null after destroy until the next createAndStart, and also before any manager
		// exists, because getLc then returns null.
		return sExited ? null : getLc();
	}

	public static void addListener(LinphoneSimpleListener listener) {
		// A second add of the same listener is ignored, so each listener is notified once per
		// event.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void removeListener(LinphoneSimpleListener listener) {
		listeners.remove(listener);
	}

	public static void setGsmIdle(boolean idle) {
		gsmIdle = idle;
	}

	public static boolean isProximitySensorNearby(SensorEvent event) {
		float distance = event.values[0];
		// Near means the reading is below the smaller of the sensor's maximum range and 4.001.
		// With a range of 5, a reading of 3 is near and 4.5 is not; with a range of 1, a reading
		// of 1 is not near.
		return distance < Math.min(event.sensor.getMaximumRange(), 4.001f);
	}

	/**
	 * The volume keys change the call volume.
	 */
	public static boolean onKeyVolumeAdjust(int keyCode) {
		// false tells the caller the key was not handled, both for other keys and when no manager
		// exists.
		if (instance == null || (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)) {
			return false;
		}
		AudioManager audio = (AudioManager) instance.context.getSystemService(Context.AUDIO_SERVICE);
		// Only the voice-call stream changes, and the system volume panel is shown.
		audio.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
				keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
				AudioManager.FLAG_SHOW_UI);
		return true;
	}

	/**
	 * The status text for a call state, 0 when it has none.
	 */
	public static int setCallStatusFromState(LinphoneCall.State state) {
		if (state == LinphoneCall.State.OutgoingInit || state == LinphoneCall.State.OutgoingProgress
				|| state == LinphoneCall.State.OutgoingRinging || state == LinphoneCall.State.OutgoingEarlyMedia) {
			return R.string.string_dp_trying;
		} else if (state == LinphoneCall.State.StreamsRunning) {
			return R.string.string_dp_connected;
		} else if (state == LinphoneCall.State.Error) {
			return R.string.string_dp_fail_to_connect;
		}
		// 0 is returned for every other state, incoming and ended ones included, so callers must
		// check for it before using the value as a resource id.
		return 0;
	}

	/**
	 * The remote user name, kept per call so that it stays after the call's address is gone; with
	 * withDisplayName the display name is preferred where the address has one.
	 */
	public static String getRemoteIdentityFromCache(LinphoneCall call, boolean withDisplayName) {
		LinphoneManager manager = instance;
		// The cache is checked first. Without a manager nothing is cached, and the address is read
		// on every call.
		String identity = manager == null ? null : manager.identityCache.get(call);
		if (identity == null) {
			LinphoneAddress address = call.getRemoteAddress();
			// A missing address yields an empty string. That string is cached too, so an address
			// that appears later for the same call is not picked up.
			identity = address == null ? "" : address.getUserName();
			if (manager != null) {
				manager.identityCache.put(call, identity);
			}
		}
		// The display name is read from the current address on each call and is never cached, so
		// it can replace the user name only while the address still exists.
		if (withDisplayName && call.getRemoteAddress() != null && !TextUtils.isEmpty(call.getRemoteAddress().getDisplayName())) {
			return call.getRemoteAddress().getDisplayName();
		}
		return identity;
	}

	public void setWaviServiceApi(WaviService waviServiceApi) {
		this.waviServiceApi = waviServiceApi;
	}

	// Configuration and registration

	public synchronized void initialInitFromConf() {
		// initialised is set before loading, so a missing configuration is not retried here;
		// performSIPregister reloads it whenever userName is null.
		if (initialised) {
			return;
		}
		initialised = true;
		try {
			initFromConf();
		} catch (LinphoneConfigException e) {
			Log.w(e, "No SIP configuration yet");
			return;
		}
		// At startup the account is registered only if the service mode allows it and a network is
		// up. Otherwise a later network or mode change registers it.
		if (isServiceModeOn() && LinphoneUtils.haveNetworkConnection(context)) {
			performSIPregister();
		}
	}

	public void initFromConf() throws LinphoneConfigException {
		userName = prefs.getString(resources.getString(R.string.pref_username_key), null);
		password = prefs.getString(resources.getString(R.string.pref_passwd_key), null);
		domain = prefs.getString(resources.getString(R.string.pref_domain_key), null);
		// Without a proxy preference, the domain doubles as the proxy.
		proxy = prefs.getString(resources.getString(R.string.pref_proxy_key), domain);
		// The fields are assigned before this check, so after a throw they hold whatever the
		// preferences gave, possibly null.
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(domain)) {
			throw new LinphoneConfigException("No SIP account configured");
		}
	}

	/**
	 * Auto mode registers whenever it can; manual mode only while its connect toggle is on.
	 */
	private boolean isServiceModeOn() {
		// True when the auto-mode preference is on, with its default taken from resources, or when
		// manual mode was last switched on.
		return prefs.getBoolean(resources.getString(R.string.pref_service_mode_actual),
				resources.getBoolean(R.bool.pref_connect_auto_default))
				|| prefs.getBoolean(resources.getString(R.string.pref_last_manual_mode_on), false);
	}

	public void performSIPregister() {
		// The configuration is loaded lazily. If it is still incomplete, nothing is registered.
		if (userName == null) {
			try {
				initFromConf();
			} catch (LinphoneConfigException e) {
				Log.w(e, "Cannot register");
				return;
			}
		}
		// The tunnel is set up before register so that the registration already goes through it.
		// With the tunnel off, a tunnel left over from before is stopped, but only if its native
		// library is loaded.
		if (prefs.getBoolean(TUNNEL_FLAG, false)) {
			startTunnel();
		} else if (LinphoneCoreFactoryImpl.isCosstcLoaded) {
			Cosstc.stop();
		}
		// register still runs when startTunnel returned early on a bad list.
		lc.register(userName, password, domain, proxy);
	}

	/**
	 * Configures the tunnel from the server's tunnel list ("IP:..." and "Port:..." entries) and
	 * the account, and starts it; SIP then goes to its local end, 127.0.0.1:port.
	 */
	private void startTunnel() {
		AppInfo appInfo = AppDataMgr.getAppInfo(context);
		String tunnelIp = null;
		String tunnelPort = null;
		try {
			JSONArray list = new JSONArray(appInfo.getTunnelSipTransport());
			for (int i = 0; i < list.length(); i++) {
				String entry = list.getString(i);
				// Later entries override earlier ones, and with no IP or Port entry the value
				// stays null and is passed to Cosstc that way. For example, "Port:443" gives the
				// port "443".
				if (entry.startsWith("IP:")) {
					tunnelIp = entry.substring(3);
				} else if (entry.startsWith("Port:")) {
					tunnelPort = entry.substring(5);
				}
			}
		} catch (JSONException e) {
			Log.e(e, "Bad tunnel list");
			return;
		}
		Cosstc.set(Cosstc.CFG_CONNECTMODE, String.valueOf(Cosstc.CONNECTMODE_AUTO));
		Cosstc.set(Cosstc.CFG_STSIP, tunnelIp);
		Cosstc.set(Cosstc.CFG_STSPORT, tunnelPort);
		// The same port is used for both the STS and the STC setting.
		Cosstc.set(Cosstc.CFG_STCPORT, tunnelPort);
		Cosstc.set(Cosstc.CFG_SIPIP, appInfo.getSipServer1Addr());
		Cosstc.set(Cosstc.CFG_SIPPORT, String.valueOf(appInfo.getSipServerPort()));
		Cosstc.set(Cosstc.CFG_ACCOUNT, appInfo.getSipUsername());
		Cosstc.create();
		// A non-zero result from start is only logged, and performSIPregister still registers
		// afterwards.
		if (Cosstc.start() != 0) {
			Log.e("Tunnel did not start");
		}
	}

	/**
	 * Unregisters; callers that want the account back register again.
	 */
	public void performSIPunregisterAndExit() {
		lc.unregister();
	}

	public void onServiceModeChanged(boolean enable) {
		// Turning the mode on while there is no network unregisters, just as turning it off does.
		if (enable && LinphoneUtils.haveNetworkConnection(context)) {
			performSIPregister();
		} else {
			performSIPunregisterAndExit();
		}
	}

	public void onConnectionModeChanged() {
		onNetworkStatusChange();
	}

	public void onEncryptionModeChanged() {
		try {
			initFromConf();
		} catch (LinphoneConfigException e) {
			Log.w(e, "Cannot reload the SIP configuration");
		}
		// The unregister happens even if the reload failed. The account is then registered again
		// only if the mode and the network allow it, so the reloaded settings take effect.
		performSIPunregisterAndExit();
		if (isServiceModeOn() && LinphoneUtils.haveNetworkConnection(context)) {
			performSIPregister();
		}
	}

	/**
	 * Registers while the network allows it and the service mode is on; otherwise unregisters and
	 * tells the main screen that the network is gone.
	 */
	public void onNetworkStatusChange() {
		// When the tunnel is on and a call is in progress, the network change is recorded in a
		// preference; callState clears it once the last call is released.
		if (prefs.getBoolean(TUNNEL_FLAG, false) && lc.getCallsNb() > 0) {
			prefs.edit().putBoolean(TUNNEL_CALL_NETWORK_CHANGE, true).commit();
		}
		boolean connected = LinphoneUtils.haveNetworkConnection(context);
		if (connected) {
			if (MainActivity.isInstanciated()) {
				MainActivity.instance().dismissConnectErrorDialog();
			}
			if (isServiceModeOn()) {
				LinphoneProxyConfig cfg = lc.getDefaultProxyConfig();
				// Registers only when there is no default proxy config or its state is not
				// RegistrationOk, so a network event does not re-register an account that is
				// already working.
				if (cfg == null || cfg.getState() != LinphoneCore.RegistrationState.RegistrationOk) {
					performSIPregister();
				}
			}
		} else {
			performSIPunregisterAndExit();
			if (MainActivity.isInstanciated()) {
				MainActivity.instance().displayConnectErrorDialog();
			}
		}
	}

	// Calls

	public void newOutgoingCall(String address, String displayName) {
		if (TextUtils.isEmpty(address)) {
			return;
		}
		// The untrimmed address is saved as the last call before the plus sign is removed.
		prefs.edit().putString(resources.getString(R.string.pref_last_call_key), address).commit();
		String destination = address.trim();
		String prefix = "";
		// A single leading "+" is stripped and kept apart. "+123" is dialed as "123", the prefix
		// "+" is stored in CallManager, and writeCallHistory puts it back, so the history shows
		// "+123".
		if (destination.startsWith("+")) {
			prefix = "+";
			destination = destination.substring(1);
		}
		CallManager.getInstance().setLastOutgoingCallPrefix(prefix);
		LinphoneCallParams params = lc.createDefaultCallParameters();
		// Privacy is the opposite of the caller-number-display preference: turning number display
		// off makes the call private.
		params.setPrivacy(!prefs.getBoolean(resources.getString(R.string.pref_caller_number_display),
				resources.getBoolean(R.bool.pref_caller_number_display_default)));
		try {
			lc.invite(destination, displayName, params);
		} catch (LinphoneCoreException e) {
			// On failure the user sees a short toast.
			Log.e(e, "Cannot call ", address);
			Toast.makeText(context, R.string.string_error_fail_to_connect, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The call that rings, or null.
	 */
	public static LinphoneCall getIncomingCall(LinphoneCore core) {
		// Returns the first call in the core's list that is in IncomingReceived. When several are
		// ringing, only that first one is returned.
		for (LinphoneCall call : core.getCalls()) {
			if (call.getState() == LinphoneCall.State.IncomingReceived) {
				return call;
			}
		}
		return null;
	}

	public boolean acceptCallIfIncomingPending() throws LinphoneCoreException {
		LinphoneCall call = getIncomingCall(lc);
		if (call == null) {
			return false;
		}
		// acceptCall may throw LinphoneCoreException, which is passed on to the caller.
		lc.acceptCall(call);
		return true;
	}

	public void terminateCall() {
		LinphoneCall call = lc.getCurrentCall();
		if (call != null) {
			lc.terminateCall(call);
		}
	}

	public void routeAudioToSpeaker() {
		routeAudio(true);
	}

	public void routeAudioToReceiver() {
		routeAudio(false);
	}

	private void routeAudio(boolean speaker) {
		// The core's speaker flag and the system speakerphone are set together so the two agree.
		lc.enableSpeaker(speaker);
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audio.setSpeakerphoneOn(speaker);
	}

	public boolean isVideoEnabled() {
		return false;
	}

	public boolean isAutoAcceptCamera() {
		return false;
	}

	/**
	 * The gain for a level index: the server's default at the default index, one unit per step.
	 */
	private float gain(int level, int defaultGain, int unit, int defaultLevelRes) {
		// The default level is a string resource parsed as an integer; a value that is not a
		// number throws NumberFormatException.
		int defaultLevel = Integer.parseInt(resources.getString(defaultLevelRes));
		// The arithmetic is done in integers and then widened to float. With default gain 0, unit
		// 2 and default level 3, level 5 gives 0 + (5 - 3) * 2 = 4, and level 1 gives -4.
		return defaultGain + (level - defaultLevel) * unit;
	}

	public void setMicGain(int level, AppInfo appInfo) {
		lc.setMicrophoneGain(gain(level, appInfo.getMicGainDefault(), appInfo.getMicGainUnit(), R.string.pref_volume_adjustment_level_default));
	}

	public void setPlaybackGain(int level, AppInfo appInfo) {
		lc.setPlaybackGain(gain(level, appInfo.getPlaybackGainDefault(), appInfo.getPlaybackGainUnit(), R.string.pref_playback_level_default));
	}

	/**
	 * A short tone, written to the app's files on first use.
	 */
	public String getCallFailSoundFile() {
		File file = new File(context.getFilesDir(), CALL_FAIL_SOUND);
		if (!file.exists()) {
			// 8000 samples a second for half a second gives 4000 samples of 16-bit mono, which is
			// 8000 bytes of data after the 44-byte header.
			int rate = 8000;
			int samples = rate / 2;
			byte[] wav = new byte[44 + samples * 2];
			java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
			// A standard PCM WAV header in little-endian order: RIFF size 36 + 8000 = 8036, a
			// 16-byte fmt chunk, format 1, one channel, 8000 Hz, 16000 bytes a second, block align
			// 2 and 16 bits, followed by a data chunk of 8000 bytes.
			b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
					.putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
					.putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
			for (int i = 0; i < samples; i++) {
				// A 425 Hz sine wave with a peak of 8000, well inside the 16-bit range of ±32767.
				b.putShort((short) (8000 * Math.sin(2 * Math.PI * 425 * i / rate)));
			}
			// A write error is only logged, and the path is returned regardless.
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(wav);
			} catch (IOException e) {
				Log.e(e, "Cannot write the call fail tone");
			}
		}
		return file.getAbsolutePath();
	}

	// Core events

	public void callState(LinphoneCore core, LinphoneCall call, LinphoneCall.State state, String message) {
		// While the phone's own line is busy, an incoming call is declined as busy and the method
		// returns at once. No ringtone starts, and listeners never see this IncomingReceived.
		if (state == LinphoneCall.State.IncomingReceived && !gsmIdle) {
			core.declineCall(call, Reason.Busy);
			return;
		}
		// The remote identity is cached on every state change, so it is still available for the
		// history after the call's address is gone.
		getRemoteIdentityFromCache(call, false);
		if (state == LinphoneCall.State.IncomingReceived) {
			startRingtone();
		} else if (getIncomingCall(core) == null) {
			stopRingtone();
		}
		if (state == LinphoneCall.State.StreamsRunning) {
			answeredCalls.put(call, Boolean.TRUE);
		}
		// The tunnel network-change flag set in onNetworkStatusChange is cleared once the last
		// call is released.
		if (state == LinphoneCall.State.CallReleased && core.getCallsNb() == 0) {
			prefs.edit().putBoolean(TUNNEL_CALL_NETWORK_CHANGE, false).commit();
		}
		if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error) {
			writeCallHistory(call, message);
			postCallInfo(call);
			// The ending call may still be counted. So at most one call means no other call needs
			// the speaker, and audio goes back to the receiver.
			if (core.getCallsNb() <= 1) {
				routeAudioToReceiver();
			}
		}
		for (LinphoneSimpleListener listener : listeners) {
			if (listener instanceof LinphoneSimpleListener.LinphoneOnCallStateChangedListener) {
				((LinphoneSimpleListener.LinphoneOnCallStateChangedListener) listener).onCallStateChanged(call, state, message);
			}
		}
	}

	/**
	 * Rings with the ringtone chosen on the Others tab, or the system default when none is.
	 */
	private void startRingtone() {
		// A player already exists, so a second incoming call does not start a second ringtone.
		if (ringtonePlayer != null) {
			return;
		}
		String chosen = prefs.getString(resources.getString(R.string.pref_audio_ringtone), null);
		MediaPlayer player = new MediaPlayer();
		try {
			player.setAudioStreamType(AudioManager.STREAM_RING);
			// A null preference selects the system's default ringtone URI.
			player.setDataSource(context, chosen == null ? Settings.System.DEFAULT_RINGTONE_URI : Uri.parse(chosen));
			player.setLooping(true);
			player.prepare();
			player.start();
			// The field is set only after start succeeds. On any failure the player is released
			// and the field stays null, so the next incoming call tries again.
			ringtonePlayer = player;
		} catch (Exception e) {
			Log.e(e, "Cannot play the ringtone");
			player.release();
		}
	}

	private void stopRingtone() {
		if (ringtonePlayer != null) {
			// The field is nulled after release so that startRingtone can create a new player.
			ringtonePlayer.stop();
			ringtonePlayer.release();
			ringtonePlayer = null;
		}
	}

	private void writeCallHistory(LinphoneCall call, String message) {
		String type;
		String number = getRemoteIdentityFromCache(call, false);
		// Outgoing calls always count as outgoing. Incoming calls count as incoming if they
		// reached StreamsRunning, as rejected if they ended with reason Declined or Busy, and as
		// missed otherwise.
		if (call.getDirection() == CallDirection.Outgoing) {
			type = CallHistoryConstants.TYPE_OUTGOING;
			// The prefix is the one stored by the most recent newOutgoingCall, for example "+" in
			// front of "123".
			number = CallManager.getInstance().getLastOutgoingCallPrefix() + number;
		} else if (answeredCalls.containsKey(call)) {
			type = CallHistoryConstants.TYPE_INCOMING;
		} else if (call.getReason() == Reason.Declined || call.getReason() == Reason.Busy) {
			type = CallHistoryConstants.TYPE_REJECTED;
		} else {
			type = CallHistoryConstants.TYPE_MISSED;
		}
		ContentValues values = new ContentValues();
		values.put(CallHistoryConstants.TYPE, type);
		values.put(CallHistoryConstants.START_TIME, call.getStartTime());
		// The end time is the moment CallEnd or Error is handled.
		values.put(CallHistoryConstants.END_TIME, System.currentTimeMillis());
		values.put(CallHistoryConstants.PHONE_NUMBER, number);
		try {
			// Insert errors are logged and swallowed so that event handling goes on.
			context.getContentResolver().insert(CallHistoryProvider.CONTENT_URI, values);
		} catch (Exception e) {
			Log.e(e, "Cannot write the call history");
		}
	}

	private void postCallInfo(final LinphoneCall call) {
		// The service is read into a final local before the thread starts, so a later
		// setWaviServiceApi does not change which service gets the report.
		final WaviService service = waviServiceApi;
		if (service != null) {
			// The report is sent on a new thread, so callState goes on without waiting for it.
			new Thread() {
				public void run() {
					service.sendPostCallInfo(call.getCallId(), call.getAverageQuality());
				}
			}.start();
		}
	}

	/**
	 * After a registration the server checks the account; 417 is a warning, 503 asks to
	 * reconnect, any other error ends the service.
	 */
	private void postRegisterCheck() {
		final WaviService service = waviServiceApi;
		if (service == null) {
			return;
		}
		new Thread() {
			public void run() {
				try {
					RmiResult result = service.sendPostRegisterCheck();
					int status = result.getResult();
					// A status of -1, or no main screen, ends the check silently. Of the remaining
					// statuses, only 417 and 503 avoid onPostRegisterCheckError.
					if (status == -1 || !MainActivity.isInstanciated()) {
						return;
					}
					if (status == 417) {
						MainActivity.instance().onPostRegisterCheckWarning(status, result.getUtf8ErrorMsg());
					} else if (status == 503) {
						MainActivity.instance().onPostRegisterCheckReconnect(status, result.getUtf8ErrorMsg());
					} else {
						MainActivity.instance().onPostRegisterCheckError(status, result.getUtf8ErrorMsg());
					}
				} catch (RemoteException e) {
					Log.e(e, "Post register check failed");
				}
			}
		}.start();
	}

	public void registrationState(LinphoneCore core, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message) {
		if (state == LinphoneCore.RegistrationState.RegistrationOk) {
			// Every RegistrationOk starts a post-register check, including re-registrations after
			// a network change.
			postRegisterCheck();
		}
		// Only the exact message "User not found." shows the register error dialog, and only while
		// the main screen exists.
		if (state == LinphoneCore.RegistrationState.RegistrationFailed && USER_NOT_FOUND.equals(message) && MainActivity.isInstanciated()) {
			MainActivity.instance().displayRegisterErrorDialog();
		}
		for (LinphoneSimpleListener listener : listeners) {
			if (listener instanceof LinphoneSimpleListener.LinphoneOnRegistrationStateChangedListener) {
				((LinphoneSimpleListener.LinphoneOnRegistrationStateChangedListener) listener).onRegistrationStateChanged(state);
			}
		}
	}

	/**
	 * A pushed text tells that voice mails, missed calls or system messages wait on the server.
	 */
	public void messageReceived(LinphoneCore core, LinphoneAddress from, LinphoneChatMessage message) {
		final WaviService service = waviServiceApi;
		// The text is read before the thread starts, and both sync calls get the same text.
		final String text = message.getText();
		if (service != null) {
			new Thread() {
				public void run() {
					try {
						// Each sync has its own try, so a failed call-history sync does not stop
						// the system-message sync.
						service.syncCallHistory(text);
					} catch (RemoteException e) {
						Log.e(e, "Call history sync failed");
					}
					try {
						service.syncSystemMessage(text);
					} catch (RemoteException e) {
						Log.e(e, "System message sync failed");
					}
				}
			}.start();
		}
		// Listeners are notified right after the sync thread starts, without waiting for the sync
		// to finish.
		for (LinphoneSimpleListener listener : listeners) {
			if (listener instanceof LinphoneSimpleListener.LinphoneOnMessageReceivedListener) {
				((LinphoneSimpleListener.LinphoneOnMessageReceivedListener) listener).onMessageReceived(from, message, 0);
			}
		}
	}
}
