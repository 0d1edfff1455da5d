/*
 * Runs the in-call screen: it lists every active call from the Linphone core as a row, offers
 * mute, speaker, dialpad and hang-up controls, lets a row's status icon pause or resume that call,
 * and blanks the display while the proximity sensor reports something near. onCreate builds the
 * views with the toggles disabled, and onResume registers this activity as a core listener, starts
 * the sensor and wake lock, and rebuilds the call list. From then on onCallStateChanged drives the
 * screen: it enables the toggles once media streams run, rebuilds the list on each change, and
 * finishes when no call remains. The mic and speaker flags are shared between the listeners, the
 * toggles and the saved instance state, and view updates are posted through mHandler.
 */
package com.lanterio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lanterio.service.ContactUtility;
import com.lanterio.service.WaviConstant;
import com.lanterio.ui.AddressText;
import com.lanterio.ui.IncallNumpad;

import hk.com.pelvelor.supertalk.R;

import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCall.State;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;

/**
 * Implements both core listener interfaces so that LinphoneManager.addListener(this) in onResume
 * delivers call events here; the click and checked-change interfaces let this one instance serve
 * every control, dispatched by view id.
 */
public class IncallActivity extends Activity implements
		LinphoneSimpleListener.LinphoneOnCallStateChangedListener, LinphoneSimpleListener.LinphoneOnCallEncryptionChangedListener,
		OnClickListener, OnCheckedChangeListener {

	private TextView incallStatus;
	private Chronometer incallChronometer;
	private ToggleButton muteToggle, dialerToggle, speakerToggle;
	private ImageView hangUp;
	private TableLayout callsList;

	private ViewGroup infoLayout;
	private ViewGroup numpadLayout;
	private IncallNumpad numpad;
	private Handler mHandler = new Handler();
	private ViewGroup container;
	private LayoutInflater inflater;
	private CountDownTimer timer;
	
	/**
	 * CountDownTimer counts in milliseconds, so 30 * 1000 gives a 30-second window before the
	 * pending call update is declined.
	 */
	private static final int SECONDS_BEFORE_DENYING_CALL_UPDATE = 30 * 1000; // 30
																				// seconds
	private PowerManager.WakeLock wakeLock;

	/**
	 * Set once in onCreate from the sensor list; it gates sensor registration in onResume,
	 * unregistration in onPause, and all work in setProximityNearby.
	 */
	private boolean hasProximitySensor;
	
	/**
	 * Static handle to the live screen; it is set in onCreate and onResume and cleared in
	 * onDestroy, so callers of instance() must expect null.
	 */
	private static IncallActivity instance;

	public static IncallActivity instance() {
		return instance;
	}

	public static boolean isInstanciated() {
		return instance != null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Only the presence of a proximity sensor is recorded here; the listener itself is
		// registered in onResume.
		hasProximitySensor = sm.getSensorList(Sensor.TYPE_PROXIMITY).size() > 0;
		if (!hasProximitySensor) {
			Log.d("[Proximity] No proximity sensor");
			Toast.makeText(this, R.string.string_dp_no_proximity_sensor, Toast.LENGTH_SHORT).show();
		} else {
			Log.d("[Proximity] Has proximity sensor");
		}

		// These flags let the call screen appear over the lock screen and keep the display on for
		// the whole call.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.main_incall_layout);
		
		initUI();

		// When a call is already established as the screen is created, such as on recreation, the
		// toggles are enabled now rather than waiting for a StreamsRunning event.
		if (LinphoneManager.getLc().getCallsNb() > 0) {
			try {
				// Only the first call is checked; any exception from the core is swallowed, so the
				// screen still opens with the toggles disabled.
				LinphoneCall call = LinphoneManager.getLc().getCalls()[0];
				if (LinphoneUtils.isCallEstablished(call)) {
					enableAndRefreshInCallActions();
				}
			} catch (Exception e) {
			}
		}

		// Restores the flags written by onSaveInstanceState; refreshInCallActions then pushes them
		// to the toggles through a posted runnable.
		if (savedInstanceState != null) {
			isSpeakerEnabled = savedInstanceState.getBoolean("Speaker");
			isMicMuted = savedInstanceState.getBoolean("Mic");
			isVideoCallPaused = savedInstanceState.getBoolean("VideoCallPaused");

			refreshInCallActions();
		}
	}

	@Override
	protected void onResume() {
		instance = this;
		SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		Sensor s = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		// Registration needs both the default sensor and the flag from onCreate; otherwise the
		// screen runs without proximity blanking.
		if (s != null && hasProximitySensor) {
			Log.d("[Proximity] Start listen proximity sensor");
			sm.registerListener(sProximitySensorListener, s, SensorManager.SENSOR_DELAY_UI);
		} else {
			Log.d("[Proximity] Sensor not available");
		}
		// Drops any controls runnable still pending from an earlier visit.
		setCallControlsVisibleAndRemoveCallbacks();
		super.onResume();

		// Events arrive only while resumed, because onPause removes the listener; the
		// refreshCallList call below catches up on changes missed meanwhile.
		LinphoneManager.addListener(this);

		refreshCallList(getResources());

		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Solos the voice-call stream while this screen is in front; onPause turns the solo off
		// again.
		am.setStreamSolo(AudioManager.STREAM_VOICE_CALL, true);

		try {
			// A new proximity wake lock is created on each resume and released in onPause; any
			// exception is swallowed, leaving the screen without the lock.
			wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
					PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, getPackageName() + ":proximity");
			if (!wakeLock.isHeld()) {
				wakeLock.acquire();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LinphoneManager.removeListener(this);

		if (mControlsHandler != null && mControls != null) {
			mControlsHandler.removeCallbacks(mControls);
		}
		mControls = null;

		// Calling setProximityNearby(false) restores brightness and content, so the screen is not
		// left blanked after leaving.
		if (hasProximitySensor) {
			Log.d("[Proximity] Stop listen proximity sensor");
			SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			sm.unregisterListener(sProximitySensorListener);
			setProximityNearby(false);
		}

		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		am.setStreamSolo(AudioManager.STREAM_VOICE_CALL, false);

		try {
			if (wakeLock != null) {
				// Releasing a lock that is not held can throw, which the catch swallows.
				wakeLock.release();
			}
		} catch (Exception e) {
		}

	}

	@Override
	protected void onDestroy() {
		if (mControlsHandler != null && mControls != null) {
			mControlsHandler.removeCallbacks(mControls);
		}
		mControls = null;
		mControlsHandler = null;

		// The refresh helpers create a new Handler if they find this null after destruction.
		mHandler = null;

		// Walks the view tree clearing drawable callbacks and listeners, so the detached views no
		// longer reference this activity.
		unbindDrawables(findViewById(R.id.main_incall_top_layout));

		instance = null;

		super.onDestroy();
		System.gc();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keys must match the ones read back in onCreate.
		outState.putBoolean("Speaker", isSpeakerEnabled);
		outState.putBoolean("Mic", isMicMuted);
		outState.putBoolean("VideoCallPaused", isVideoCallPaused);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.main_incall_hangup_button) {
			hangUp();
		} else if (id == R.id.main_incall_toggle_dialer) {
			// This only shows the numpad; hiding it is done by the numpad-hide handler in initUI,
			// which also clears the typed digits.
			numpadLayout.setVisibility(View.VISIBLE);
		}
		else if (id == R.id.main_incall_row_contact_status) {
			// While the network-change tunnel reconnect preference is true, taps on a row's status
			// icon are ignored; otherwise the call stored as the icon's tag is paused or resumed.
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(IncallActivity.this);
			boolean isByNetworkChange = preferences.getBoolean(WaviConstant.SIP_COSSTC_TUNNEL_CALL_CONNECT_NETWORK_CHANGE, false);
			if(isByNetworkChange) {
				return;
			}
			pauseOrResumeCall((LinphoneCall) v.getTag(), true);
		}
	}

	private boolean isMicMuted = false;

	private boolean isSpeakerEnabled = false;
	
	private final boolean isVideoEnabled = false;
		
	private boolean isVideoCallPaused = false;
	/**
	 * Recomputed by refreshCallList before rows are drawn; the status icon logic reads it to mark
	 * conference members.
	 */
	private boolean isConferenceRunning = false;

	private SensorEventListener sProximitySensorListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {

			Log.d("[Proximity] Proximity sensor changed");

			// Events with a zero timestamp are dropped before the nearby decision is made.
			if (event.timestamp == 0)
				return;

			// LinphoneManager decides whether the reading counts as near; the result blanks or
			// restores the screen.
			setProximityNearby(LinphoneManager.isProximitySensorNearby(event));
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		// The flag mirrors the toggle and is sent to the core; it is also saved across recreation.
		if (id == R.id.main_incall_toggle_mute) {
			if (isChecked) {
				isMicMuted = true;
			} else {
				isMicMuted = false;
			}
			LinphoneManager.getLc().muteMic(isMicMuted);
		} else if (id == R.id.main_incall_toggle_speaker) {
			if (isChecked) {
				// Audio routing is changed through LinphoneManager first, then the core's speaker
				// flag is set to match.
				isSpeakerEnabled = true;
				LinphoneManager.getInstance().routeAudioToSpeaker();
			} else {
				isSpeakerEnabled = false;
				LinphoneManager.getInstance().routeAudioToReceiver();
			}
			LinphoneManager.getLc().enableSpeaker(isSpeakerEnabled);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so the call screen cannot be left that way; volume keys are
		// then offered to LinphoneManager.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		if (LinphoneManager.onKeyVolumeAdjust(keyCode)) {
			return true;
		}

		// Keys not yet handled go to LinphoneUtils, then to the default handling.
		if (LinphoneUtils.onKeyBackGoHome(this, keyCode, event)) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCallEncryptionChanged(LinphoneCall call, boolean encrypted, String authenticationToken) {
	}

	@Override
	public void onCallStateChanged(LinphoneCall call, State state, String message) {
		// An error returns to MainActivity through a posted start, and the refreshes below are
		// skipped for this event.
		if (state == State.Error) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(IncallActivity.this, MainActivity.class));
				}
			});
			return;
		}

		// The order matters: error first, then finish when no call is left, then incoming calls
		// open IncomingCallActivity; each of these returns before the refreshes.
		if (LinphoneManager.getLc().getCallsNb() == 0) {
			finish();
			return;
		} else if (state == State.IncomingReceived) {
			startIncomingCallActivity();
			return;
		}

		// Once media streams run, the chosen speaker state is re-applied, the mute state is read
		// back from the core, and the toggles are enabled.
		if (state == State.StreamsRunning) {
			LinphoneManager.getLc().enableSpeaker(isSpeakerEnabled);
			isMicMuted = LinphoneManager.getLc().isMicMuted();
			enableAndRefreshInCallActions();
		}

		refreshInCallActions();
		// Rebuilding is posted to mHandler, which was created on the activity thread, so the view
		// changes run there.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				refreshCallList(getResources());
			}
		});

		// For a remote update while video is disabled in LinphoneManager, the update is answered
		// at once with the current parameters; otherwise a 30-second auto-decline timer starts
		// only when the remote adds video, local video is off, auto-accept is off and no
		// conference runs.
		if (state == State.CallUpdatedByRemote) {
			if(!LinphoneManager.getInstance().isVideoEnabled()) {
				acceptCallUpdate(false);
				return;
			}
			
			boolean remoteVideo = call.getRemoteParams().getVideoEnabled();
			boolean localVideo = call.getCurrentParamsCopy().getVideoEnabled();
			boolean autoAcceptCameraPolicy = LinphoneManager.getInstance().isAutoAcceptCamera();
			if (remoteVideo && !localVideo && !autoAcceptCameraPolicy && !LinphoneManager.getLc().isInConference()) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						showAcceptCallUpdateDialog();

						// Automatically deny the call update after 30
						// seconds
						// elapsed
						timer = new CountDownTimer(SECONDS_BEFORE_DENYING_CALL_UPDATE, 1000) {
							public void onTick(long millisUntilFinished) {
							}

							// Declining goes through acceptCallUpdate(false), which also cancels
							// this timer.
							public void onFinish() {
								acceptCallUpdate(false);
							}
						}.start();
					}
				});
			}
		}
	}

	/**
	 * Looks up the views and wires the listeners; the mute, dialer and speaker toggles start
	 * disabled until enableAndRefreshInCallActions or an outgoing state in refreshCallList enables
	 * them.
	 */
	private void initUI() {
		inflater = LayoutInflater.from(this);

		container = (ViewGroup) findViewById(R.id.main_incall_top_layout); // calls
																			// container
		callsList = (TableLayout) findViewById(R.id.main_incall_list_layout); // the
																				// region
																				// to
																				// show
																				// the
																				// call
																				// rows

		incallStatus = (TextView) findViewById(R.id.main_incall_status_text); // the
																				// hold
																				// or
																				// resume
																				// status

		incallChronometer = (Chronometer) findViewById(R.id.main_incall_chronometer); // the
																						// call
																						// time
																						// count

		muteToggle = (ToggleButton) findViewById(R.id.main_incall_toggle_mute);
		muteToggle.setOnCheckedChangeListener(this);
		muteToggle.setEnabled(false);

		hangUp = (ImageView) findViewById(R.id.main_incall_hangup_button);
		hangUp.setOnClickListener(this);

		dialerToggle = (ToggleButton) findViewById(R.id.main_incall_toggle_dialer);
		// The dialer toggle uses a click listener rather than a checked-change one, so onClick
		// handles it.
		dialerToggle.setOnClickListener(this);
		dialerToggle.setEnabled(false);

		speakerToggle = (ToggleButton) findViewById(R.id.main_incall_toggle_speaker);
		speakerToggle.setOnCheckedChangeListener(this);
		speakerToggle.setEnabled(false);
		speakerToggle.setVisibility(View.VISIBLE);

		numpadLayout = (ViewGroup) findViewById(R.id.main_incall_numpad_layout);
		// The screen opens with the call info visible and the numpad hidden.
		numpadLayout.setVisibility(View.GONE);

		infoLayout = (ViewGroup) findViewById(R.id.main_incall_info_layout);
		infoLayout.setVisibility(View.VISIBLE);

		findViewById(R.id.main_incall_numpad_hide).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the address field on hide makes the next opening of the numpad start
				// empty.
				AddressText dialer = (AddressText) findViewById(R.id.main_incall_numpad_address);
				dialer.setText("");
				numpadLayout.setVisibility(View.GONE);
			}
		});

		numpad = (IncallNumpad) findViewById(R.id.main_incall_numpad_dialer);
		// The numpad writes its key presses into this address field.
		numpad.setAddressWidget((AddressText) findViewById(R.id.main_incall_numpad_address));
	}

	/**
	 * Posted so the toggles are set on the activity thread; a setChecked that changes state fires
	 * onCheckedChanged, which sends the mute or speaker flag to the core again.
	 */
	private void refreshInCallActions() {
		if (mHandler == null) {
			mHandler = new Handler();
		}
		
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isSpeakerEnabled) {
					speakerToggle.setChecked(true);
				}else {
					speakerToggle.setChecked(false);
				}
				
				if (isMicMuted) {
					muteToggle.setChecked(true);
				} else {
					muteToggle.setChecked(false);
				}
			}
		});
	}

	/**
	 * Enabling and refreshing run inside one posted runnable, so refreshInCallActions posts a
	 * second runnable that runs after the toggles are enabled.
	 */
	private void enableAndRefreshInCallActions() {
		if (mHandler == null) {
			mHandler = new Handler();
		}


		mHandler.post(new Runnable() {
			@Override
			public void run() {
				muteToggle.setEnabled(true);
				speakerToggle.setEnabled(true);
				dialerToggle.setEnabled(true);
				refreshInCallActions();
			}
		});	
	}

	private Runnable mControls;
	private Handler mControlsHandler = new Handler();
	
	/**
	 * Cancels the pending controls runnable and drops the reference; onPause and onDestroy repeat
	 * the same steps.
	 */
	public void setCallControlsVisibleAndRemoveCallbacks() {
		if (mControlsHandler != null && mControls != null) {
			mControlsHandler.removeCallbacks(mControls);
		}
		mControls = null;
	}

	/**
	 * Rebuilds the call table from scratch: it clears the rows, leaves through goBackToDialer when
	 * no call remains, adds a row and a divider per call, sets the status text and chronometer
	 * from the current call, then syncs the toggles from the core.
	 */
	public void refreshCallList(final Resources resources) {
		callsList.removeAllViews();

		if (LinphoneManager.getLc().getCallsNb() == 0) {
			goBackToDialer();
			return;
		}

		int index = 0;

		// The conference flag must be set before the rows are drawn, because each row's status
		// icon reads it.
		isConferenceRunning = LinphoneManager.getLc().getConferenceSize() > 1;
		if (isConferenceRunning) {
			// If conf is running, first row is gonna be conference's row
			index = 1;
		}

		LinphoneCall[] calls = LinphoneManager.getLc().getCalls();
		for (LinphoneCall lCall : calls) {
			displayCall(resources, lCall, index);
			index++;
		}

		// When the core reports no current call, the last call in the array drives the status:
		// with calls [A, B] that is B; any exception here is swallowed so the toggle sync below
		// still runs.
		LinphoneCall currentCall = LinphoneManager.getLc().getCurrentCall();

		try {
			if (currentCall == null) {
				currentCall = calls[calls.length - 1];
			}

			// A text id of 0 means the state has no status text, so the label is emptied.
			int currentTextId = LinphoneManager.setCallStatusFromState(currentCall.getState());
			if (currentTextId == 0) {
				incallStatus.setText("");
			} else {
				incallStatus.setText(currentTextId);
			}
			incallStatus.setVisibility(View.VISIBLE);

			// During outgoing states only the speaker is enabled early, so it can be switched
			// while ringing; the other toggles wait for StreamsRunning.
			if (currentCall.getState() == State.OutgoingInit || currentCall.getState() == State.OutgoingProgress
					|| currentCall.getState() == State.OutgoingRinging) {
				speakerToggle.setEnabled(true);
			}
			
			startChronometer(currentCall);
		} catch (Exception e){}

		// Toggles are synced from the core's own state; a change fires onCheckedChanged, which
		// writes the same value back.
		if (LinphoneManager.getLc().isSpeakerEnabled()) {
			speakerToggle.setChecked(true);
		} else {
			speakerToggle.setChecked(false);
		}

		if (LinphoneManager.getLc().isMicMuted()) {
			muteToggle.setChecked(true);
		} else {
			muteToggle.setChecked(false);
		}

		callsList.invalidate();
	}

	/**
	 * Builds one row per call: if the remote address cannot be parsed the call gets no row,
	 * anonymous or unavailable callers get a placeholder, and other callers show the number with a
	 * display name taken from the address or else from a contact lookup.
	 */
	private void displayCall(Resources resources, LinphoneCall call, int index) {
		String remoteUsername;

		String remoteLinphoneAddress = call.getRemoteAddress().asStringUriOnly();
		LinphoneAddress lLinphoneAddress = null;
		try {
			lLinphoneAddress = LinphoneCoreFactory.instance().createLinphoneAddress(remoteLinphoneAddress);
		} catch (Exception e) {
			return;
		}

		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.main_incall_control_row, container, false);
		TextView contactName = (TextView) view.findViewById(R.id.main_incall_row_contact_name);
		TextView contactNumber = (TextView) view.findViewById(R.id.main_incall_row_contact_number);

		remoteUsername = LinphoneManager.getRemoteIdentityFromCache(call, false);

		if (WaviConstant.SIP_CALLER_ANONYMOUS.equalsIgnoreCase(remoteUsername) || WaviConstant.SIP_CALLER_UNAVAILABLE.equalsIgnoreCase(remoteUsername)) {
			contactName.setVisibility(View.GONE);
			contactNumber.setText(R.string.string_history_anonymous);
		} else {
			// if it is outgoing call, add global call prefix
			if (call.getDirection() == CallDirection.Outgoing) {
				// Outgoing numbers get the last outgoing prefix from CallManager; a prefix "9" and
				// username "1234" give "91234", and that prefixed number is also used for the
				// contact lookup.
				remoteUsername = CallManager.getInstance().getLastOutgoingCallPrefix() + remoteUsername;
			}

			// The contact lookup runs only when the address carries no display name; if it also
			// finds none, the name line is hidden.
			if (TextUtils.isEmpty(lLinphoneAddress.getDisplayName())) {
				lLinphoneAddress.setDisplayName(ContactUtility.getNameViaPhone(getContentResolver(),
						remoteUsername));
			}

			String displayName = lLinphoneAddress.getDisplayName();
			if (TextUtils.isEmpty(displayName)) {
				contactName.setVisibility(View.GONE);
			} else {
				contactName.setVisibility(View.VISIBLE);
				contactName.setText(displayName);
			}

			contactNumber.setText(remoteUsername);
		}

		displayCallStatusIconAndReturnCallPaused(view, call);
		
		//display dividing line for call rows
		callsList.addView(view);
		// A divider row follows every call row, so N calls produce 2N children in the table.
		LinearLayout image = (LinearLayout) inflater.inflate(com.lanterio.main.R.layout.main_incall_image_row, container, false);
		callsList.addView(image);	
	}

	/**
	 * Hang-up picks the current call first, then the whole conference, then every call.
	 */
	private void hangUp() {
		LinphoneCore lc = LinphoneManager.getLc();
		LinphoneCall currentCall = lc.getCurrentCall();

		if (currentCall != null) {
			lc.terminateCall(currentCall);
		} else if (lc.isInConference()) {
			lc.terminateConference();
		} else {
			lc.terminateAllCalls();
		}
	}

	/**
	 * A running call is paused; any call that is not running is passed to resumeCall instead.
	 */
	public void pauseOrResumeCall(LinphoneCall call, boolean ifOperateCurrentCall) {
		LinphoneCore lc = LinphoneManager.getLc();
		if (call != null && LinphoneUtils.isCallRunning(call)) {
			lc.pauseCall(call);
		} else {
			lc.resumeCall(call);
		}
	}

	/**
	 * Toggles this device's presence in the conference: it leaves when inside, otherwise joins.
	 */
	public void pauseOrResumeConference() {
		LinphoneCore lc = LinphoneManager.getLc();
		if (lc.isInConference()) {
			lc.leaveConference();
		} else {
			lc.enterConference();
		}
	}

	/**
	 * Returns RESULT_FIRST_USER with Transfer set to false to the starting screen, then closes.
	 */
	public void goBackToDialer() {
		Intent intent = new Intent();
		intent.putExtra("Transfer", false);
		setResult(Activity.RESULT_FIRST_USER, intent);
		finish();
	}

	private void showAcceptCallUpdateDialog() {
	}

	/**
	 * The auto-decline timer is cancelled first; with no current call nothing is sent, otherwise
	 * the current parameters are sent back, with video turned on only when accepting.
	 */
	private void acceptCallUpdate(boolean accept) {
		if (timer != null) {
			timer.cancel();
		}

		LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
		if (call == null) {
			return;
		}

		LinphoneCallParams params = call.getCurrentParamsCopy();
		if (accept) {
			params.setVideoEnabled(true);
			LinphoneManager.getLc().enableVideo(true, true);
		}

		try {
			LinphoneManager.getLc().acceptCallUpdate(call, params);
		} catch (LinphoneCoreException e) {
			e.printStackTrace();
		}
	}

	public void startIncomingCallActivity() {
		startActivity(new Intent(this, IncomingCallActivity.class));
	}

	/**
	 * Recurses through child views; AdapterView is skipped because it does not support
	 * removeAllViews.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ImageView) {
			view.setOnClickListener(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * The base is set back by the call's duration so the display shows elapsed time: with a
	 * duration of 65 s and elapsedRealtime at 500000 ms, the base is 435000 and the chronometer
	 * shows 01:05; a call still at zero seconds that is not streaming is not timed yet.
	 */
	private void startChronometer(LinphoneCall call) {
		// initializing the chronometer on the active call
		int callDuration = call.getDuration();
		if (callDuration == 0 && call.getState() != LinphoneCall.State.StreamsRunning) {
			return;
		}
		incallChronometer.setBase(SystemClock.elapsedRealtime() - (1000 * callDuration));
		incallChronometer.setVisibility(View.VISIBLE);
		
		incallChronometer.start();
	}

	/**
	 * Tags the icon with its call so onClick can pause or resume it, then picks the icon: pause
	 * for paused or pausing, play for paused by remote, ringing for outgoing states, remove for
	 * members of a running conference, play otherwise.
	 */
	private boolean displayCallStatusIconAndReturnCallPaused(LinearLayout view, LinphoneCall call) {
		ImageView callStatus = (ImageView) view.findViewById(R.id.main_incall_row_contact_status);
		callStatus.setTag(call);
		callStatus.setOnClickListener(this);
		boolean isPaused = false;
		boolean isPausedByRemote = false;
		boolean isConferenceCall = false;
		if (call.getState() == LinphoneCall.State.Paused || call.getState() == LinphoneCall.State.Pausing) {
			isPaused = true;
			callStatus.setImageResource(R.drawable.incall_status_pause);
		} else if (call.getState() == LinphoneCall.State.PausedByRemote) {
			isPausedByRemote = true;
			callStatus.setImageResource(R.drawable.incall_status_play);
		} else if (call.getState() == LinphoneCall.State.OutgoingInit
				|| call.getState() == LinphoneCall.State.OutgoingProgress
				|| call.getState() == LinphoneCall.State.OutgoingRinging) {
			callStatus.setImageResource(R.drawable.incall_status_ringing);
		} else {
			if (isConferenceRunning && call.isInConference()) {
				isConferenceCall = true;
				callStatus.setImageResource(R.drawable.incall_status_remove);
			} else {
				callStatus.setImageResource(R.drawable.incall_status_play);
			}
		}

		return isPaused || isPausedByRemote || isConferenceCall;
	}

	/**
	 * Dims the screen and hides the content while the proximity sensor
	 * reports the device is near, restores them otherwise.
	 */
	private void setProximityNearby(boolean nearby) {
		try {
			if (hasProximitySensor) {
				Window window = getWindow();
				WindowManager.LayoutParams params = window.getAttributes();

				View content = window.getDecorView().findViewById(android.R.id.content);
				content.setBackgroundColor(Color.BLACK);
				// The first child of the content frame is the inflated layout; hiding it exposes
				// the black background set just above.
				View userFields = ((ViewGroup) content).getChildAt(0);

				if (nearby) {
					Log.d("[Proximity] Nearby - turn screen off");

					params.screenBrightness = 0.1f;
					userFields.setVisibility(View.INVISIBLE);
					window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

					hideNavigationKey(content);
				} else {
					Log.d("[Proximity] Not Nearby - turn screen on");

					params.screenBrightness = -1f;
					userFields.setVisibility(View.VISIBLE);
					window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

					showNavigationKey(content);
				}
			} else {
				Log.d("[Proximity] No Proximity Sensor");
			}
		} catch (Exception e) {
			Log.d("[Proximity] " + (nearby ? "Not " : "") + "Nearby Exception " + e.getClass() + e.getMessage());
		}
	}

	private void hideNavigationKey(View userFields) {
		// On Ice Cream Sandwich and later the navigation bar is hidden; on Honeycomb the older
		// status-bar flag is used; earlier versions are left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			userFields.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			userFields.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
		}
	}

	/**
	 * Mirrors hideNavigationKey, restoring the bars with the same version split.
	 */
	private void showNavigationKey(View userFields) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			userFields.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			userFields.setSystemUiVisibility(View.STATUS_BAR_VISIBLE);
		}
	}
}
