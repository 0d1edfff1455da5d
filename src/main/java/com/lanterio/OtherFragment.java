/*
 * Builds the settings and info screen of the main activity and keeps its summary labels in step
 * with the default SharedPreferences. onCreateView inflates the layout, wires click handlers and
 * shows or hides optional rows from the AppInfo flags; onStart reloads every summary label from
 * preferences and AppInfo each time the fragment becomes visible. Clicks go through onClick, which
 * either opens a single-choice dialog or starts another activity. Each dialog writes the chosen
 * value back to preferences and, for some settings, notifies MainActivity or LinphoneManager only
 * when the stored value really changes. The preferences and resources fields set in onCreateView
 * are shared by every later method, so they all depend on the view having been created first.
 */
package com.lanterio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.u2.dataqualitytest.DataQualityTestActivity;
import com.lanterio.preference.PreferenceActivity;
import com.lanterio.service.WaviService;
import com.lanterio.service.data.AppDataMgr;
import com.lanterio.service.data.model.AppInfo;

import hk.com.pelvelor.supertalk.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Each click target registers this fragment as its listener, so one onClick dispatches on the view
 * id instead of using a separate listener per row.
 */
public class OtherFragment extends Fragment implements View.OnClickListener {

	/**
	 * Shows Wi-Fi-only versus Wi-Fi-and-mobile; written in onStart and by the data connection
	 * dialog.
	 */
	private TextView connectionModeText;

	/**
	 * Shows auto versus manual service mode, read from the display preference rather than the
	 * actual one.
	 */
	private TextView serviceModeText;

	private TextView encryptionText;

	/**
	 * Shows whether the caller number is shown or hidden, from the caller number display
	 * preference.
	 */
	private TextView callerNumberDisplayText;

	/**
	 * Holds the forward number with a leading plus, or empty text in grey when forwarding is off.
	 */
	private TextView offlineCallForwardText;

	/**
	 * Holds the formatted own number; the about dialog copies its text, so it must be filled
	 * before that dialog opens.
	 */
	private TextView aboutText;

	/**
	 * Kept as a field because its visibility changes after creation, whenever onDebugFlagChanged
	 * runs.
	 */
	private LinearLayout dataQualityTestLayout;

	private SharedPreferences preferences;

	private Resources resources;

	
	/**
	 * The no-argument constructor binds to the looper of the thread that creates the fragment, so
	 * runnables posted here run on that thread.
	 */
	private Handler handler = new Handler();

	
	/**
	 * Used only by the delete account confirmation, which calls resetAppInfo on it directly, so it
	 * must be set before that dialog's OK button is pressed.
	 */
	private WaviService waviServiceApi;

	public void setWaviServiceApi(WaviService waviServiceApi){
		this.waviServiceApi = waviServiceApi;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.main_other_layout, container, false);

		// Both fields are filled here and reused by onStart, the dialogs and
		// onConnectionModeChanged, which all run after this method in the fragment lifecycle.
		resources = getActivity().getResources();
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// Initialize view
		connectionModeText = (TextView)view.findViewById(R.id.main_other_connection_mode_text);
		serviceModeText = (TextView)view.findViewById(R.id.main_other_service_mode_text);
		offlineCallForwardText = (TextView)view.findViewById(R.id.main_other_offline_call_forward_text);
		encryptionText = (TextView)view.findViewById(R.id.main_other_encryption_text);
		callerNumberDisplayText = (TextView)view.findViewById(R.id.main_other_caller_number_display_text);
		aboutText = (TextView)view.findViewById(R.id.main_other_about_text);

		dataQualityTestLayout = (LinearLayout)view.findViewById(R.id.main_other_text_quality_test);
		dataQualityTestLayout.setOnClickListener(this);
		view.findViewById(R.id.main_other_setting_ringtone).setOnClickListener(this);
		view.findViewById(R.id.main_other_connection_mode_layout).setOnClickListener(this);
		view.findViewById(R.id.main_other_text_exit).setOnClickListener(this);
		view.findViewById(R.id.main_other_setting_volume_adjustment).setOnClickListener(this);
		view.findViewById(R.id.main_other_info_service_detail).setOnClickListener(this);
		view.findViewById(R.id.main_other_info_how_to_use).setOnClickListener(this);
		view.findViewById(R.id.main_other_info_faq).setOnClickListener(this);
		view.findViewById(R.id.main_other_info_about).setOnClickListener(this);
		view.findViewById(R.id.main_other_setting_playback).setOnClickListener(this);
		view.findViewById(R.id.main_other_encryption_layout).setOnClickListener(this);
		// The voice mail row is always hidden, so its branch in onClick has no visible target.
		view.findViewById(R.id.main_other_setting_voice_mail).setVisibility(View.GONE);
		
		// Any exception while reading AppInfo stops the rest of this block, so the rows not yet
		// handled keep the visibility set in the layout; the view is still returned.
		try {
			AppInfo appInfo = AppDataMgr.getAppInfo(getActivity());
			String number = appInfo.getUsername();
			String code = appInfo.getUsernameCountryCode();
			// An empty account country code falls back to the default country code from the same
			// AppInfo.
			if (TextUtils.isEmpty(code)){
				code = appInfo.getDefaultCountryCode();
			}
			// The code is treated as a regular expression and only its first match is replaced,
			// e.g. "85261234567" with code "852" becomes "+852 61234567"; if the code does not
			// appear, the number is shown unchanged.
			number = number.replaceFirst(code, "+" + code + " ");
			aboutText.setText(number);
			// Each optional row gets its click listener only when shown, so a hidden row never
			// reaches onClick.
			if (appInfo.isShowCallFowardOption()){
				View callForwardLayout = view.findViewById(R.id.main_other_setting_offline_call_forward);
				callForwardLayout.setOnClickListener(this);
				callForwardLayout.setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.main_other_setting_offline_call_forward).setVisibility(View.GONE);
			}
			
			if (appInfo.isAllowAutoConnect()){
				View serviceModeLayout = view.findViewById(R.id.main_other_service_mode_layout);
				serviceModeLayout.setOnClickListener(this);
				serviceModeLayout.setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.main_other_service_mode_layout).setVisibility(View.GONE);
			}
			
			if (appInfo.isPerLineBlockingEnable()) {
				View numberDisplayLayout = view.findViewById(R.id.main_other_caller_number_display_layout);
				numberDisplayLayout.setOnClickListener(this);
				numberDisplayLayout.setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.main_other_caller_number_display_layout).setVisibility(View.GONE);
			}
			// Once AppInfo has loaded, the encryption row is hidden whatever the flags say,
			// although a listener was set on it above.
			view.findViewById(R.id.main_other_encryption_layout).setVisibility(View.GONE);
		} catch (Exception e) {
			// DO NOTHING
		}

		return view;
	}

	@Override
	public void onStart() {
		// Both lookups pass the resource default, so a key that was never written still shows the
		// intended initial choice.
		if (preferences.getBoolean(resources.getString(com.lanterio.main.R.string.pref_service_mode_display), 
								   resources.getBoolean(com.lanterio.main.R.bool.pref_connect_auto_default))){
			serviceModeText.setText(resources.getString(R.string.string_others_connection_mode_auto));
		} else {
			serviceModeText.setText(resources.getString(R.string.string_others_connection_mode_manual));
		}

		// The Wi-Fi-only key and default come from the data quality test library's resources, so
		// this label and that library read the same preference.
		if (preferences.getBoolean(resources.getString(com.u2.dataqualitytest.R.string.pref_wifi_only_key), 
								   resources.getBoolean(com.u2.dataqualitytest.R.bool.pref_wifi_only_default))){
			connectionModeText.setText(resources.getString(R.string.string_others_data_connection_wifionly));
		} else {
			connectionModeText.setText(resources.getString(R.string.string_others_data_connection_wifimobile));
		}
		if (preferences.getBoolean(resources.getString(com.lanterio.main.R.string.pref_sip_encrypt_key), 
								   resources.getBoolean(com.lanterio.main.R.bool.pref_sip_encrypt_default))){
			encryptionText.setText(R.string.string_others_encryption_on);
		} else {
			encryptionText.setText(R.string.string_others_encryption_off);
		}
		
		if (preferences.getBoolean(resources.getString(com.lanterio.main.R.string.pref_caller_number_display), 
								   resources.getBoolean(com.lanterio.main.R.bool.pref_caller_number_display_default))){
			callerNumberDisplayText.setText(R.string.string_others_caller_number_display_show);
		} else {
			callerNumberDisplayText.setText(R.string.string_others_caller_number_display_hide);
		}
		
		// A failure reading AppInfo leaves the forward label as it was and skips the debug flag
		// update, but the preference labels above are already set.
		try {
			AppInfo appInfo = AppDataMgr.getAppInfo(getActivity());
			String callForwardNum = appInfo.getCallForwardNum();
			// The number is shown only when the flag is "E" and the number is non-empty. The
			// stored number has no plus sign, so "85261234567" shows as "+85261234567". A null
			// flag counts as off.
			if ("E".equals(appInfo.getCallForwardFlag()) && 
					callForwardNum != null && callForwardNum.length() > 0){
				offlineCallForwardText.setText("+" + callForwardNum);
				offlineCallForwardText.setTextColor(getActivity().getResources().getColor(R.color.other_small_text_green));
			} else {
				offlineCallForwardText.setText("");
				offlineCallForwardText.setTextColor(getActivity().getResources().getColor(R.color.other_small_text_grey));
			}
			// The debug log preference defaults to false, so without it the quality test row
			// depends only on the AppInfo option.
			onDebugFlagChanged(preferences.getBoolean(resources.getString(com.lanterio.main.R.string.pref_debug_log), false));
		} catch (Exception e) {
			// DO NOTHING
		}
		// super.onStart runs after the labels are refreshed, so the view is current before the
		// base class reports the start.
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.main_other_setting_ringtone) {
			showRingtoneDialog();
		} else if (id == R.id.main_other_connection_mode_layout) {
			showDataConnectionDropDown();
		} else if (id == R.id.main_other_service_mode_layout) {
			showServiceModeDropDown();
		} else if (id == R.id.main_other_text_preference) {
			// Started through the activity, so the result arrives in MainActivity under its
			// request code, not in this fragment.
			getActivity().startActivityForResult(new Intent(getActivity(), 
					PreferenceActivity.class), MainActivity.PREFERENCE_AUDIO_REQ_CODE);
		} else if (id == R.id.main_other_text_exit) {
			((MainActivity)getActivity()).onBackPressed();
		} else if (id == R.id.main_other_text_deactivate) {
			showDeleteAccountDialog();
		} else if (id == R.id.main_other_info_service_detail) {
			// Each info row opens the same web activity, told which page to show by the InfoType
			// value.
			startWebAcitivity(OtherWebActivity.InfoType.INFO_SD);
		} else if (id == R.id.main_other_info_how_to_use) {
			startWebAcitivity(OtherWebActivity.InfoType.INFO_H2U);
		} else if (id == R.id.main_other_info_faq) {
			startWebAcitivity(OtherWebActivity.InfoType.INFO_FAQ);
		} else if (id == R.id.main_other_setting_volume_adjustment) {
			showVolumeAdjustmentDropDown();
		} else if (id == R.id.main_other_info_about) {
			showAboutDialog();
		} else if (id == R.id.main_other_setting_playback) {
			showPlaybackDropDown();
		} else if (id == R.id.main_other_text_quality_test) {
			getActivity().startActivity(new Intent(getActivity(), 
											DataQualityTestActivity.class));
		} else if (id == R.id.main_other_setting_offline_call_forward) {
			getActivity().startActivityForResult(new Intent(getActivity(), 
										OtherOfflineCallForwardActivity.class), MainActivity.OFFLINE_CALL_FORWARD_REQ_CODE);
		} else if (id == R.id.main_other_setting_voice_mail) {
			getActivity().startActivity(new Intent(getActivity(), 
										OtherVoiceMailActivity.class));
		} else if (id == R.id.main_other_encryption_layout) {
			showEncryptionDropDown();
		} else if (id == R.id.main_other_caller_number_display_layout) {
			showCallerNumberDisplayDropdown();
		}
	}


	/**
	 * Reads only the display preference and posts the label update to the handler, so callers on
	 * another thread can trigger it without touching the view directly.
	 */
	public void onConnectionModeChanged() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (preferences.getBoolean(resources.getString(com.lanterio.main.R.string.pref_service_mode_display), 
										   resources.getBoolean(com.lanterio.main.R.bool.pref_connect_auto_default))){
					serviceModeText.setText(resources.getString(R.string.string_others_connection_mode_auto));
				} else {
					serviceModeText.setText(resources.getString(R.string.string_others_connection_mode_manual));
				}
			}
		});

	}

	/**
	 * The expiry date is shown as year-month-day digits with this pattern.
	 */
	private static final String outputDateFormat = "yyyy-MM-dd";

	/**
	 * The quality test row is visible when either AppInfo allows it or the debug flag passed in is
	 * true; a call before onCreateView hits a null layout and the exception is swallowed.
	 */
	public void onDebugFlagChanged(boolean enable) {
		try {
			AppInfo appInfo = AppDataMgr.getAppInfo(getActivity());
			if (appInfo.isShowDataQualityTestOption() || enable){
				dataQualityTestLayout.setVisibility(View.VISIBLE);
			} else {
				dataQualityTestLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// DO NOTHING
		}
	}

	/**
	 * Opens the system ringtone picker preset to the stored ringtone; the picked URI comes back to
	 * MainActivity under RINGTONE_REQ_CODE.
	 */
	private void showRingtoneDialog() {
		final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

		@SuppressWarnings("unused")
		String defaultRingtone = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(
				getString(com.lanterio.main.R.string.pref_ringtone_key), null);

		// The current choice is read from the audio ringtone key, not the ringtone key read just
		// above.
		String existingRingtone = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(
				getString(com.lanterio.main.R.string.pref_audio_ringtone), null);

		// A stored value is parsed as a URI; with nothing stored, the picker starts on the system
		// default ringtone.
		if (existingRingtone != null) {
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(existingRingtone));
		} else {
			// No ringtone has been selected, set to the default
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
		}

		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.string_others_ringtone_dialog));
		// Silent is hidden and "default" is offered, so the picker always returns a ringtone or
		// the default entry.
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		getActivity().startActivityForResult(intent, MainActivity.RINGTONE_REQ_CODE);
	}

	/**
	 * The dialog is not cancelable by back or outside touch, so only OK or Cancel can close it.
	 */
	private void showDeleteAccountDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.string_others_confirm_delete_account)
				.setCancelable(false)
				.setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// App data is reset before MainActivity exits, so the next start begins
						// without the old account info.
						waviServiceApi.resetAppInfo();
						((MainActivity)getActivity()).exit();
					}
				})
				.setNegativeButton(R.string.string_button_cancel, null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showServiceModeDropDown(){
		final String[] serviceModes = {resources.getString(R.string.string_others_connection_mode_auto), 
                							   resources.getString(R.string.string_others_connection_mode_manual)};
		// Index 0 is auto and 1 is manual, matching the order of serviceModes.
		int checkedItem = 0;
		if (!preferences.getBoolean(resources.getString(com.lanterio.main.R.string.pref_service_mode_display), 
				   					resources.getBoolean(com.lanterio.main.R.bool.pref_connect_auto_default))){
			checkedItem = 1;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.string_others_connection_mode)
			   .setSingleChoiceItems(serviceModes, checkedItem, new DialogInterface.OnClickListener() {

				   @Override
				   public void onClick(DialogInterface dialog, int which) {
					   serviceModeText.setText(serviceModes[which]);

					   // The choice is mapped back to a boolean by comparing labels, so the two
					   // resource strings must differ or manual would also read as auto.
					   boolean newValue = false;
					   if (serviceModes[which].equals(resources.getString(R.string.string_others_connection_mode_auto))){
						   newValue = true;
					   } else if (serviceModes[which].equals(resources.getString(R.string.string_others_connection_mode_manual))){
						   newValue = false;
					   }
					   
					   // The actual preference holds the mode in force; only when it changes is it
					   // committed and MainActivity told, so choosing the current mode again sends
					   // no notification.
					   boolean oldActualValue = preferences.getBoolean(resources.getString(com.lanterio.main.R.string.pref_service_mode_actual), 
							   resources.getBoolean(com.lanterio.main.R.bool.pref_connect_auto_default));
					   SharedPreferences.Editor editor = preferences.edit();
					   if (oldActualValue != newValue){
						   editor.putBoolean(resources.getString(com.lanterio.main.R.string.pref_service_mode_actual), newValue);
						   editor.commit();
						   ((MainActivity)getActivity()).onServiceModeChanged(newValue);
					   }
					   // Always save pref_service_mode_display
					   editor.putBoolean(resources.getString(com.lanterio.main.R.string.pref_service_mode_display), newValue);
					   // The same editor is reused; this second commit writes the display value
					   // and clears the last manual mode flag whether or not the actual mode
					   // changed, and it happens after onServiceModeChanged has already run.
					   editor.putBoolean(resources.getString(com.lanterio.main.R.string.pref_last_manual_mode_on), false);
					   editor.commit();

					   dialog.dismiss();
				   }
			   });
		builder.show();
	}

	/**
	 * Index 0 is Wi-Fi only and 1 is Wi-Fi and mobile, both for the preselection here and for the
	 * label order.
	 */
	private void showDataConnectionDropDown(){
		final String[] dataConnections = {resources.getString(R.string.string_others_data_connection_wifionly), 
                								resources.getString(R.string.string_others_data_connection_wifimobile)};
		int checkedItem = 0;
		if (!preferences.getBoolean(resources.getString(com.u2.dataqualitytest.R.string.pref_wifi_only_key), 
									resources.getBoolean(com.u2.dataqualitytest.R.bool.pref_wifi_only_default))){
			checkedItem = 1;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.string_others_data_connection)
			   .setSingleChoiceItems(dataConnections, checkedItem, new DialogInterface.OnClickListener() {

				   @Override
				   public void onClick(DialogInterface dialog, int which) {
					   connectionModeText.setText(dataConnections[which]);

					   boolean newValue = false;
					   if (dataConnections[which].equals(resources.getString(R.string.string_others_data_connection_wifionly))){
						   newValue = true;
					   } else if (dataConnections[which].equals(resources.getString(R.string.string_others_data_connection_wifimobile))){
						   newValue = false;
					   }
					   
					   boolean oldValue = preferences.getBoolean(resources.getString(com.u2.dataqualitytest.R.string.pref_wifi_only_key), 
							   resources.getBoolean(com.u2.dataqualitytest.R.bool.pref_wifi_only_default));
					   // Only a real change is committed and sent to MainActivity; choosing the
					   // current option just updates the label and closes.
					   if (oldValue != newValue){
						   SharedPreferences.Editor editor = preferences.edit();
						   editor.putBoolean(resources.getString(com.u2.dataqualitytest.R.string.pref_wifi_only_key), newValue);
						   editor.commit();
						   ((MainActivity)getActivity()).onConnectionModeChanged();
					   }

					   dialog.dismiss();
				   }
			   });
		builder.show();
	}

	/**
	 * The stored level is the list index itself, so the default resource string must parse as an
	 * integer and the preference must stay within the level array's range.
	 */
	private void showVolumeAdjustmentDropDown(){
		int checkedItem = preferences.getInt(resources.getString(com.lanterio.main.R.string.pref_volume_adjustment_level_key), 
				Integer.parseInt(resources.getString(com.lanterio.main.R.string.pref_volume_adjustment_level_default)));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.string_others_volume_header)
			   .setSingleChoiceItems(R.array.string_others_volume_adjustment_level, checkedItem, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt(resources.getString(com.lanterio.main.R.string.pref_volume_adjustment_level_key), which);
					editor.commit();
					
					// The new level is always saved; it is applied to the mic gain at once only
					// when both the LinphoneManager instance and its core exist, otherwise it
					// takes effect later from the saved preference.
					AppInfo appInfo = AppDataMgr.getAppInfo(getActivity());
					if (LinphoneManager.getInstance() != null && 
						LinphoneManager.getLc() != null){
						LinphoneManager.getInstance().setMicGain(which, appInfo);
					}
					dialog.dismiss();
				}
			   });
		builder.show();
	}
	
	/**
	 * Uses the same title and level list as the volume dialog but stores to the playback level key
	 * and sets playback gain instead of mic gain.
	 */
	private void showPlaybackDropDown(){
		int checkedItem = preferences.getInt(resources.getString(com.lanterio.main.R.string.pref_playback_level_key), 
				Integer.parseInt(resources.getString(com.lanterio.main.R.string.pref_playback_level_default)));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.string_others_volume_header)
			   .setSingleChoiceItems(R.array.string_others_volume_adjustment_level, checkedItem, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt(resources.getString(com.lanterio.main.R.string.pref_playback_level_key), which);
					editor.commit();

					AppInfo appInfo = AppDataMgr.getAppInfo(getActivity());
					if (LinphoneManager.getInstance() != null && 
						LinphoneManager.getLc() != null){
						LinphoneManager.getInstance().setPlaybackGain(which, appInfo);
					}
					dialog.dismiss();
				}
			   });
		builder.show();
	}
	
	/**
	 * Encryption can be chosen only when AppInfo lists a secure SIP transport; otherwise a short
	 * toast is shown and no dialog opens.
	 */
	private void showEncryptionDropDown(){
		AppInfo appInfo = AppDataMgr.getAppInfo(getActivity());
		// A null, empty or "[]" transport value all count as no secure transport.
		boolean isSSL = !TextUtils.isEmpty(appInfo.getSecureSipTransport()) && !appInfo.getSecureSipTransport().equals("[]");
		if (!isSSL){
			Toast.makeText(getActivity(), 
					R.string.string_others_encryption_not_available, 
					Toast.LENGTH_SHORT)
				 .show();
			return;
		}
		
		// Index 0 is on and 1 is off, matching the preselection below.
		final String[] serviceModes = {resources.getString(R.string.string_others_encryption_on), 
									   resources.getString(R.string.string_others_encryption_off)};
		int checkedItem = 0;
		if (!preferences.getBoolean(resources.getString(com.lanterio.main.R.string.pref_sip_encrypt_key), 
								    resources.getBoolean(com.lanterio.main.R.bool.pref_sip_encrypt_default))){
			checkedItem = 1;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.string_others_encryption)
			   .setSingleChoiceItems(serviceModes, checkedItem, new DialogInterface.OnClickListener() {

				   @Override
				   public void onClick(DialogInterface dialog, int which) {
					   encryptionText.setText(serviceModes[which]);

					   boolean newValue = false;
					   if (serviceModes[which].equals(resources.getString(R.string.string_others_encryption_on))){
						   newValue = true;
					   } else if (serviceModes[which].equals(resources.getString(R.string.string_others_encryption_off))){
						   newValue = false;
					   }

					   // On a change the flag is committed first, then the Linphone config is
					   // rebuilt from AppInfo, then MainActivity is told, so the rebuilt config
					   // can read the new flag.
					   boolean oldValue = preferences.getBoolean(resources.getString(com.lanterio.main.R.string.pref_sip_encrypt_key), 
							   									 resources.getBoolean(com.lanterio.main.R.bool.pref_sip_encrypt_default));
					   if (oldValue != newValue){
						   SharedPreferences.Editor editor = preferences.edit();
						   editor.putBoolean(resources.getString(com.lanterio.main.R.string.pref_sip_encrypt_key), newValue);
						   editor.commit();
						   AppInfo appInfo = AppDataMgr.getAppInfo(getActivity());
						   AppDataMgr.commitLinphoneConfig(getActivity(), appInfo);
						   ((MainActivity)getActivity()).onEncryptionModeChanged();
					   }
					   dialog.dismiss();
				   }
			   });
		builder.show();
	}
	
	/**
	 * Unlike the other dialogs, the new value is written on every choice with no change check and
	 * nothing else is notified; any exception while building the dialog is swallowed and no dialog
	 * appears.
	 */
	private void showCallerNumberDisplayDropdown(){
		try {
			final String[] callerNumberDisplays = {getString(R.string.string_others_caller_number_display_show), 
					                getString(R.string.string_others_caller_number_display_hide)};
			int checkedItem = 0;
			if (!preferences.getBoolean(resources.getString(com.lanterio.main.R.string.pref_caller_number_display), 
					   					resources.getBoolean(com.lanterio.main.R.bool.pref_caller_number_display_default))){
				checkedItem = 1;
			}
	
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.string_others_caller_number_display)
				   .setSingleChoiceItems(callerNumberDisplays, checkedItem, new DialogInterface.OnClickListener() {
	
					   @Override
					   public void onClick(DialogInterface dialog, int which) {
						   callerNumberDisplayText.setText(callerNumberDisplays[which]);
	
						   // Labels come from getString here, so the comparison uses the same
						   // strings the list was built from.
						   boolean isChecked = false;
						   if (callerNumberDisplays[which].equals(getString(R.string.string_others_caller_number_display_hide))){
							   isChecked = false;
						   } else if (callerNumberDisplays[which].equals(getString(R.string.string_others_caller_number_display_show))){
							   isChecked = true;
						   }

						   preferences.edit()
								   .putBoolean(resources.getString(com.lanterio.main.R.string.pref_caller_number_display), isChecked)
								   .commit();
						   dialog.dismiss();
					   }
				   });
			builder.show();
		}catch (Exception ex) {
			// DO NOTHING
		}
	}
	
	/**
	 * Any failure while building the dialog, including the package lookup, means no dialog is
	 * shown.
	 */
	private void showAboutDialog(){
		try {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View dialogLayout = inflater.inflate(R.layout.main_other_about_layout, null);
			dialogLayout.findViewById(R.id.main_other_about_number_title).setSelected(true);
			dialogLayout.findViewById(R.id.main_other_about_expired_title).setSelected(true);
			
			((TextView)dialogLayout.findViewById(R.id.main_other_about_number)).setText(aboutText.getText());
			// The expiry is stored in seconds; a value below 1, i.e. zero or negative, hides both
			// expiry rows.
			AppInfo appInfo = AppDataMgr.getAppInfo(getActivity());
			long timeInMiliSecond = appInfo.getExpired();
			if (timeInMiliSecond < 1){
				dialogLayout.findViewById(R.id.main_other_about_expired_title).setVisibility(View.GONE);
				dialogLayout.findViewById(R.id.main_other_about_expired).setVisibility(View.GONE);
			} else {
				TextView expiredText = (TextView)dialogLayout.findViewById(R.id.main_other_about_expired);
				Calendar calendar = Calendar.getInstance();
				// Multiplied by 1000L as a long, so the seconds become milliseconds for Calendar
				// without int overflow.
				calendar.setTimeInMillis(timeInMiliSecond * 1000L);
				// An English locale keeps the digits Western whatever the device locale is.
				SimpleDateFormat format = new SimpleDateFormat(outputDateFormat, Locale.ENGLISH);
				expiredText.setText(format.format(calendar.getTime()));
			}
			
			TextView versionText = (TextView)dialogLayout.findViewById(R.id.main_other_about_version);
			// The version name is read from this app's own package info with no flags.
			versionText.setText(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
			
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setTitle(R.string.string_others_about)
				 .setView(dialogLayout)
				 .setPositiveButton(R.string.string_button_ok, null)
				 .show();
		} catch (Exception e) {
			// DO NOTHING
		}
	}
	
	/**
	 * Public so other code can open an info page too; the InfoType enum travels as a serializable
	 * extra under a key taken from string resources.
	 */
	public void startWebAcitivity(OtherWebActivity.InfoType type){
		Intent intent = new Intent(getActivity(), OtherWebActivity.class);
		intent.putExtra(getString(com.lanterio.main.R.string.argument_web_info_type_key), type);
		getActivity().startActivity(intent);
	}
}
