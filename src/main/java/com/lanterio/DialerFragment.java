/*
 * Dialer screen fragment that connects an address field to the erase, call and numpad widgets. It
 * dials from an activity intent that carries data and shows SIP registration status next to a
 * connect toggle. onCreateView must run before onResume and newOutgoingCall, which use mAddress
 * without null checks. onRegistrationStateChanged posts its UI work to a Handler and reads
 * connect-mode flags from the default shared preferences. toggleConnect writes the manual-mode
 * flag that those updates read back.
 */
package com.lanterio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lanterio.service.WaviService;
import com.lanterio.ui.AddressAware;
import com.lanterio.ui.AddressText;
import com.lanterio.ui.CallButton;
import com.lanterio.ui.EraseButton;

import hk.com.pelvelor.supertalk.R;

import org.linphone.core.LinphoneCore;

/**
 * 
 * The dialer.
 * 
 */
public class DialerFragment extends Fragment implements View.OnTouchListener {
	private AddressText mAddress;
	private CallButton mCall;
	/**
	 * Static, so one value is shared by every instance and survives fragment recreation;
	 * onCreateView and onResume pass it back to resetLayout, which only stores it.
	 */
	private static boolean isCallTransferOngoing;
	/**
	 * Lets a number set before the view exists still reach the field in onCreateView.
	 */
	private String numberToDial;
	private WaviService waviServiceApi;
	/**
	 * When true, onResume clears the address field; setNumberToDial sets it false for one resume
	 * only.
	 */
	private boolean shouldEmptyAddressField = true;
    
	public boolean mVisible;
	/**
	 * Created when the fragment is constructed, so posted runnables run on that thread's looper.
	 */
	private Handler privateHandler = new Handler();
	private LinearLayout toggleConnectLayout;
	private TextView toggleConnectText;
	private ImageView toggleConnectButton;
	
	/**
	 * Works before or after onCreateView: the API is stored for onCreateView and is also passed to
	 * mCall if the view already exists.
	 */
	public void setWaviServiceApi(WaviService api) {
		this.waviServiceApi = api;
		if (mCall != null) {
			mCall.setWaviServiceApi(api);
		}
	}

	public void setNumberToDial(String number) {
		this.numberToDial = number;
		// the next onResume keeps this number in the field
		shouldEmptyAddressField = false;
		if (mAddress != null) {
			mAddress.setText(numberToDial);
		}
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_dialer_layout, container, false);
		mAddress = (AddressText) view.findViewById(R.id.main_dialer_address);
		mAddress.setText(numberToDial);
		mAddress.setDialerFragment(this);
		EraseButton erase = (EraseButton) view.findViewById(R.id.main_dialer_erase_button);
		erase.setAddressWidget(mAddress);
		mCall = (CallButton) view.findViewById(R.id.main_dialer_call_button);
		mCall.setAddressWidget(mAddress);
		mCall.setWaviServiceApi(waviServiceApi);
		AddressAware numpad = (AddressAware) view.findViewById(R.id.main_dialer_numpad);
		// findViewById gives null when the layout has no numpad, and then the wiring is skipped.
		if (numpad != null)
			numpad.setAddressWidget(mAddress);

		resetLayout(isCallTransferOngoing);
		
		// These three views must exist in the layout, because toggleConnect and
		// onRegistrationStateChanged use them without null checks.
		toggleConnectLayout = (LinearLayout) view.findViewById(R.id.main_dialer_toggle_connect_layout);
		toggleConnectLayout.setOnTouchListener(this);
		toggleConnectText = (TextView)view.findViewById(R.id.main_dialer_toggle_connect_text);
		toggleConnectText.setSelected(true);
		toggleConnectButton = (ImageView)view.findViewById(R.id.main_dialer_toggle_connect_button);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Clears the field on a normal return. After setNumberToDial the number is kept this once
		// and the flag is reset, so the next resume clears again.
		if (shouldEmptyAddressField) {
			mAddress.setText("");
		}
		else {
			shouldEmptyAddressField = true;
		}
		
		resetLayout(isCallTransferOngoing);
		try {
			// With no default proxy config the status is drawn as RegistrationNone, otherwise from
			// the config's current state. Any exception is swallowed, and the status text stays as
			// it was.
			if (LinphoneManager.getLc().getDefaultProxyConfig() == null) {
				onRegistrationStateChanged(LinphoneCore.RegistrationState.RegistrationNone);
			} else {
				onRegistrationStateChanged(LinphoneManager.getLc().getDefaultProxyConfig().getState());
			}
		} catch (Exception e) {}
		// A tel: or sip: link that started the app dials once; its data is then cleared.
		if (getActivity() != null) {
			newOutgoingCall(getActivity().getIntent());
		}
	}
	
	/**
	 * toggleConnect runs for each touch event delivered here, not only on release. Returning false
	 * leaves the event to the view's own handling, and touches on other views are reported as
	 * consumed.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.main_dialer_toggle_connect_layout) {
			toggleConnect();
		} else {
			return true;
		}
		return false;
	}
	
	public void resetLayout(boolean callTransferOngoing) {
		isCallTransferOngoing = callTransferOngoing;
	}

	public void newOutgoingCall(Intent intent) {
		if (intent == null) return;

		// Intents without data start nothing.
		if (intent.getData() != null) {
			String scheme = intent.getData().getScheme();
			// For an imto URI the last path segment gets a sip: prefix, so a last segment of alice
			// gives sip:alice. For call or sip schemes the scheme-specific part is used, so
			// sip:alice@host gives alice@host. Any other scheme, such as tel:555, also uses that
			// part, giving 555.
			if (scheme.startsWith("imto")) { //call from contact by chat app
				mAddress.setText("sip:" + intent.getData().getLastPathSegment());
			} else if (scheme.startsWith("call") || scheme.startsWith("sip")) {
				mAddress.setText(intent.getData().getSchemeSpecificPart()); //sip number
			}else {
				Log.e("Unknown scheme: ",scheme);
				mAddress.setText(intent.getData().getSchemeSpecificPart()); // phone number
			}
			mAddress.clearDisplayedName();
			intent.setData(null);
			// Dials the text now in the field, together with its displayed name, which was just
			// cleared.
			LinphoneManager.getInstance().newOutgoingCall(mAddress.getText().toString(), mAddress.getDisplayedName());
		}
	}

	/**
	 * Exceptions are swallowed, so a call before onCreateView, while mAddress is null, does
	 * nothing.
	 */
	public void setAddressText(String string){
		try {
			mAddress.setText(string);
		} catch(Exception e) {};
	}
	
	// Toggles the manual connect mode and re-registers accordingly
	private void toggleConnect() {
		// Without a network the mode is not flipped; only a toast and the no-data status text
		// appear.
		if (!LinphoneUtils.haveNetworkConnection(getActivity())) {
			Toast.makeText(getActivity(), R.string.string_dp_no_dat_anetwork, Toast.LENGTH_SHORT).show();
			toggleConnectText.setText(R.string.string_dp_no_dat_anetwork);
			toggleConnectText.setTextColor(getResources().getColor(R.color.dialer_no_data_text_color));
			return;
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		boolean serviceModeDisplay = prefs.getBoolean(getActivity().getResources().getString(com.lanterio.main.R.string.pref_service_mode_display), getActivity().getResources().getBoolean(com.lanterio.main.R.bool.pref_connect_auto_default));
		// When the display-mode flag is true, a touch does nothing beyond the network check above.
		if (!serviceModeDisplay) {
			// Flips the stored manual flag, where a missing flag counts as false so the first
			// touch turns it on. commit writes it synchronously before re-registering, so later
			// status updates read the new value.
			boolean mode_Manual_On = !prefs.getBoolean(getActivity().getResources().getString(com.lanterio.main.R.string.pref_last_manual_mode_on), false);
			prefs.edit().putBoolean(getActivity().getResources().getString(com.lanterio.main.R.string.pref_last_manual_mode_on), mode_Manual_On).commit();

			try {
				// Unregisters in both directions; failures are ignored so the icon still updates.
				// Only the switch to on registers again.
				LinphoneManager.getInstance().performSIPunregisterAndExit();
			} catch (Exception e) {}
			
			if (mode_Manual_On) {
				toggleConnectButton.setImageDrawable(this.getResources().getDrawable(R.drawable.numpad_connect_manual_on));
				try {
					LinphoneManager.getInstance().performSIPregister();
				} catch (Exception e) {}
			} else {
				toggleConnectButton.setImageDrawable(this.getResources().getDrawable(R.drawable.numpad_connect_manual_off));
			}
		}
	}
	
	/**
	 * Safe to call from any thread in the sense that the body runs on the handler's thread, and it
	 * returns early if the fragment has no activity by then.
	 */
	void onRegistrationStateChanged(final LinphoneCore.RegistrationState state) {
		privateHandler.post(new Runnable() {
			public void run() {
				if (getActivity() == null) return;
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				boolean serviceModeDisplay = prefs.getBoolean(getActivity().getResources().getString(com.lanterio.main.R.string.pref_service_mode_display), getActivity().getResources().getBoolean(com.lanterio.main.R.bool.pref_connect_auto_default));
				boolean serviceModeActual = prefs.getBoolean(getActivity().getResources().getString(com.lanterio.main.R.string.pref_service_mode_actual), getActivity().getResources().getBoolean(com.lanterio.main.R.bool.pref_connect_auto_default));

				// In manual mode the icon follows the stored flag; in the other mode it is chosen
				// below from the registration state.
				if (!serviceModeDisplay) {
					boolean mode_Manual_On = prefs.getBoolean(getActivity().getResources().getString(com.lanterio.main.R.string.pref_last_manual_mode_on), false);
					if (mode_Manual_On) {
						toggleConnectButton.setImageDrawable(getResources().getDrawable(R.drawable.numpad_connect_manual_on));
					} else {
						toggleConnectButton.setImageDrawable(getResources().getDrawable(R.drawable.numpad_connect_manual_off));
					}
				}
				if (state == LinphoneCore.RegistrationState.RegistrationOk) {
					if (serviceModeDisplay) {
						toggleConnectButton.setImageDrawable(getResources().getDrawable(R.drawable.numpad_connect_auto_on));
					}
					toggleConnectText.setText(R.string.string_dp_connected);
					toggleConnectText.setTextColor(getResources().getColor(R.color.dialer_connect_text_color));
				} else {
					if (serviceModeDisplay) {
						toggleConnectButton.setImageDrawable(getResources().getDrawable(R.drawable.numpad_connect_auto_off));
					}
					if (state == LinphoneCore.RegistrationState.RegistrationProgress) {
						toggleConnectText.setText(R.string.string_dp_trying);
						toggleConnectText.setTextColor(getResources().getColor(R.color.dialer_connecting_text_color));
					} else if (state == LinphoneCore.RegistrationState.RegistrationFailed) {
						toggleConnectText.setText(R.string.string_dp_fail_to_connect);
						toggleConnectText.setTextColor(getResources().getColor(R.color.dialer_disconnect_text_color));
						// On a failed registration with the actual service-mode flag false, the
						// manager reinitialises from its configuration, and errors are ignored.
						if (!serviceModeActual) {
							try {
								LinphoneManager.getInstance().initFromConf();
							} catch (Exception e) {}
						}
					} else {
						toggleConnectText.setText(R.string.string_dp_not_connected);
						toggleConnectText.setTextColor(getResources().getColor(R.color.dialer_no_connect_text_color));
					}
				}
				// No network overrides whatever status text was chosen above, but leaves the icon
				// as set.
				if (!LinphoneUtils.haveNetworkConnection(getActivity())) {
					toggleConnectText.setText(R.string.string_dp_no_dat_anetwork);
					toggleConnectText.setTextColor(getResources().getColor(R.color.dialer_no_data_text_color));
				}
			}
		});
	}
}
