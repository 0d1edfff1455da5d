/*
 * Collects the user's phone number, plus a separate mobile number (MSISDN) when the app info
 * requires one, validates them, and sends an activation request through a bound WaviService.
 * onCreate checks the network and binds the service. The connection callback then fills the fields
 * from saved preferences and registers the click listeners, so no button works until binding has
 * finished. The Next button validates input and shows a confirmation, or skips it in single-step
 * mode. ActivationThread then calls the service off the main thread and turns the result code into
 * finishing, opening the code screen, or a dialog. Dialogs are posted through a main-thread
 * Handler so the worker thread can show them, and taskRunning keeps two requests from running at
 * once.
 */
package com.lanterio.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanterio.LinphoneUtils;
import com.lanterio.service.WaviConstant;
import com.lanterio.service.WaviService;
import com.lanterio.service.data.AppDataMgr;
import com.lanterio.service.data.model.AppInfo;
import com.lanterio.service.rest.RmiResult;

import hk.com.pelvelor.supertalk.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivationMsisdnActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code for ActivationCodeActivity; onActivityResult only closes this screen when that
	 * activity returns RESULT_OK.
	 */
	private static final int ACTIVATION_CODE_REQ_CODE = 1;
	
	
	private TextView phoneCountryCodeText;
	private EditText phoneInput;
	private TextView mobileCountryCodeText;
	private EditText mobileInput;	
	
	/**
	 * Copied from AppInfo once the service connects, and false until then; it decides whether the
	 * mobile fields are shown, validated and sent separately.
	 */
	private boolean requireMsisdn;
	
	private CountryCodeAdapter countryCodeAdapter;
	/**
	 * Only set when the network check in onCreate passes; CountryCodeAdapter.getView inflates its
	 * rows with it.
	 */
	private LayoutInflater inflater;
	/**
	 * Null until onServiceConnected runs; ActivationThread calls sendActivationRequest on it.
	 */
	private WaviService waviServiceApi;

	private ProgressDialog loadingDialog;
	/**
	 * Holds only the most recently shown alert dialog, because each open* method overwrites it;
	 * onDestroy dismisses whatever it holds.
	 */
	private Dialog dialog;
	
	/**
	 * Volatile because the main thread reads it in openSmsAlertDialog while the worker thread
	 * writes it in ActivationThread.
	 */
	private volatile boolean taskRunning = false;
	
	/**
	 * Created while the activity is constructed on the main thread, so every runnable posted
	 * through it runs on the UI thread.
	 */
	private Handler handler = new Handler();
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
    	@Override
    	public void onServiceDisconnected(ComponentName name) {
    		
    	}
    	
    	@Override
    	public void onServiceConnected(ComponentName name, IBinder service) {
    		// The LocalBinder cast only works because the service is bound in the same process.
    		waviServiceApi = ((WaviService.LocalBinder) service).getService();
    		AppInfo appInfo = AppDataMgr.getAppInfo(ActivationMsisdnActivity.this);
    		
    		requireMsisdn = appInfo.isRequireMsisdn();
    		
    		phoneCountryCodeText = (TextView)findViewById(R.id.activation_phone_country_code_text);
    		mobileCountryCodeText = (TextView)findViewById(R.id.activation_mobile_country_code_text);
    		
    		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ActivationMsisdnActivity.this);
    		String lastUserId = sp.getString(WaviConstant.LAST_REGISTERED_USERNAME, null);
    		String lastUserCC = sp.getString(WaviConstant.LAST_REGISTERED_USERNAME_COUNTRY_CODE, null);
    		
    		// With no saved username, only the default country code is shown and the phone field
    		// stays empty.
    		if(TextUtils.isEmpty(lastUserId)) { // no previous login info
    			phoneCountryCodeText.setText(appInfo.getDefaultCountryCode());
    		} else {
    			if(TextUtils.isEmpty(lastUserCC))
    				lastUserCC = appInfo.getDefaultCountryCode();
    			
    			phoneCountryCodeText.setText(lastUserCC);
    			// The saved username is the country code joined to the number, the same way
    			// ActivationThread builds phoneNo. replaceFirst removes the first match of the
    			// code (as a regex) to get the bare number, e.g. "85291234567" with code "852"
    			// gives "91234567".
    			phoneInput.setText(lastUserId.replaceFirst(lastUserCC, ""));
    		}
    		
    		if(requireMsisdn) {
    			// The adapter and the picker listener are both set up only in this branch, so
    			// onClick never reaches the picker while the adapter is null.
    			String[] countryCodeList = ActivationMsisdnActivity.this.getResources().getStringArray(R.array.country_code);
    			countryCodeAdapter = new CountryCodeAdapter(ActivationMsisdnActivity.this, R.layout.main_contact_cell, countryCodeList);
    			
    			mobileCountryCodeText.setText(appInfo.getDefaultCountryCode());
				
    			String lastMsisdn = sp.getString(WaviConstant.LAST_REGISTERED_MSISDN, null);
				String lastMsisdnCC = sp.getString(WaviConstant.LAST_REGISTERED_MSISDN_COUNTRY_CODE, null);
				if(TextUtils.isEmpty(lastMsisdn)) { // no previous MSISDN info
					mobileCountryCodeText.setText(appInfo.getDefaultCountryCode());
	    		} else {
	    			if(TextUtils.isEmpty(lastMsisdnCC))
	    				lastMsisdnCC = appInfo.getDefaultCountryCode();
	    			
	    			mobileCountryCodeText.setText(lastMsisdnCC);
	    			mobileInput.setText(lastMsisdn.replaceFirst(lastMsisdnCC, ""));
	    		}
    			
    			// Tapping the mobile country code opens the single-choice picker handled in
    			// onClick.
    			findViewById(R.id.activation_mobile_country_code_layout).setOnClickListener(ActivationMsisdnActivity.this);
    			
    			findViewById(R.id.activation_mobile_layout).setVisibility(View.VISIBLE);
    		}
    		else { // no MSISDN required
    			findViewById(R.id.activation_mobile_layout).setVisibility(View.GONE);
    		}
    		
    		// The Next listener is registered only after binding, so ActivationThread can rely on
    		// waviServiceApi having been assigned.
    		findViewById(R.id.activation_msisdn_button_next).setOnClickListener(ActivationMsisdnActivity.this);
    		
    		phoneInput.requestFocus();
    		
    	}
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before the network check, so the connection error dialog still
		// has a layout behind it.
		setContentView(R.layout.activation_form_msisdn);
		
		// Without a connection, nothing is bound and the input fields stay null; the error
		// dialog's OK finishes with RESULT_CANCELED.
		if(!LinphoneUtils.haveNetworkConnectionIgnoreWifiOnly(this)) { // check the network connection status (ignore wifi only preference)
			openConnectionErrorDialog();
		} else {
			inflater = getLayoutInflater();
			
			phoneInput = (EditText)findViewById(R.id.activation_phone_input);
			mobileInput = (EditText)findViewById(R.id.activation_mobile_input);
			
			Intent intent = new Intent(this, WaviService.class); // bind the service
			// Bound on the application context, so onDestroy must unbind on that same context.
			getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		
		super.onCreate(savedInstanceState);
	}
	
    @Override
    protected void onDestroy() {
    	// Each cleanup step has its own try, so one failure does not skip the rest. For example,
    	// unbinding throws when the no-network path never bound the service.
    	try {
    		if(dialog != null)
    			dialog.dismiss();
    	} catch(Exception e) {}
    	
    	try {
    		if(loadingDialog != null)
    			loadingDialog.dismiss();
    	} catch(Exception e) {}
    	
    	try {
    		getApplicationContext().unbindService(serviceConnection);
    	} catch(Exception e) {}
    	
    	super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch(requestCode) {
    	case ACTIVATION_CODE_REQ_CODE: 
    		// Any other result leaves this screen open so the user can retry.
    		if(resultCode == Activity.RESULT_OK) {
    			ActivationMsisdnActivity.this.setResult(Activity.RESULT_OK);
    			ActivationMsisdnActivity.this.finish();
    		}
    		break;
    	}
    	
    	super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.activation_msisdn_button_next) {
			String phoneInputStr = phoneInput.getEditableText().toString();
			if(!isInputLengthValid(phoneInputStr)) {
				phoneInput.requestFocus();
				return;
			}
			
			if(requireMsisdn) {
				// When MSISDN is required the mobile number replaces the phone string. The
				// formatted number passed on at 197 is then not shown, because that branch of
				// openSmsAlertDialog uses a message without it.
				phoneInputStr = mobileInput.getEditableText().toString();
				if(!isInputLengthValid(phoneInputStr)) {
					mobileInput.requestFocus();
					return;
				}
			}
			
			// For example, code "852" and input "91234567" give "+852 91234567" for the
			// confirmation text.
			openSmsAlertDialog("+" + phoneCountryCodeText.getText() + " " + phoneInputStr);
		} else if(v.getId() == R.id.activation_mobile_country_code_layout) {
			// The code currently shown must be one of the adapter's codes, because the map lookup
			// is unboxed to int.
			int selectedPosition = countryCodeAdapter.getCountryCodePosition(mobileCountryCodeText.getText().toString());
			
			new AlertDialog.Builder(this).setSingleChoiceItems(countryCodeAdapter, selectedPosition, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mobileCountryCodeText.setText(countryCodeAdapter.getCountryCode(which));
					dialog.dismiss();
				}
			}).show();
		}
	}
	
	@Override
	public void onBackPressed() {
		openExitDialog();
	}
	
	/**
	 * Checks run in order: empty, then non-digits, then length with bounds 8 and 15. Each failure
	 * shows its own dialog and returns false. checkLength reports 0 for a fitting length, positive
	 * for too long and negative for too short, so a 7-digit "1234567" shows the min-digit message.
	 */
	private boolean isInputLengthValid(String input) {
		if(input == null || input.length() == 0) {
			openInvalidInputDialog(R.string.string_error_input_min_digit);
			return false;
		}
		
		// The whole string must be digits, so a leading "+" or a space is rejected here.
		if(!input.matches("[0-9]+")) {
			openInvalidInputDialog(R.string.string_error_invalid_input);
			return false;
		}
		
		int ret = LinphoneUtils.checkLength(input, 8, 15);
		if(ret == 0) { // ok
			return true;
		} else if(ret > 0) { // exceed max length
			openInvalidInputDialog(R.string.string_error_input_max_digit);
		} else { // below min length
			openInvalidInputDialog(R.string.string_error_input_min_digit);
		}
		
		return false;
	}
	
	private void openInvalidInputDialog(final int id) {
		handler.post(new Runnable() {
			public void run() {
				try {
					new AlertDialog.Builder(ActivationMsisdnActivity.this).setCancelable(false).setPositiveButton(R.string.string_button_ok, null).setMessage(id).show();
				} catch(Exception ex) {}
			}
		});
	}
	
	/**
	 * OK only dismisses the dialog, which leaves the user on this screen to correct the input.
	 */
	private void openWarningDialog(final String message) {
		handler.post(new Runnable() {
			public void run() {
				try {
					dialog = new AlertDialog.Builder(ActivationMsisdnActivity.this).setMessage(message).setCancelable(false).setPositiveButton(R.string.string_button_ok, null).show();
				} catch(Exception ex) {}
			}
		});
	}
	
	/**
	 * Unlike the warning dialog, OK here runs exitListener and closes the screen with
	 * RESULT_CANCELED.
	 */
	private void openErrorDialog(final String message) {
		handler.post(new Runnable() {
			public void run() {
				try {
					dialog = new AlertDialog.Builder(ActivationMsisdnActivity.this).setMessage(message).setCancelable(false).setPositiveButton(R.string.string_button_ok, exitListener).show();
				} catch(Exception ex) {}
			}
		});
	}
	
	/**
	 * Called straight from onBackPressed on the main thread, so it is not posted; it is
	 * cancelable, so Back dismisses it again.
	 */
	private void openExitDialog() {
		try {
			new AlertDialog.Builder(ActivationMsisdnActivity.this).setMessage(R.string.string_confirm_exit).setCancelable(true).setPositiveButton(R.string.string_button_ok, exitListener).setNegativeButton(R.string.string_button_cancel, null).show();
		} catch(Exception ex) {}
	}
	
    /**
     * Shared by the error, connection error and exit dialogs, so any of them closes the screen as
     * cancelled.
     */
    private DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			ActivationMsisdnActivity.this.setResult(Activity.RESULT_CANCELED);
			ActivationMsisdnActivity.this.finish();
		}
	};
	
	private void openNormalUserSubscribeDialog(final String message) {
		handler.post(new Runnable() {
			public void run() {
				try {
					dialog = new AlertDialog.Builder(ActivationMsisdnActivity.this).setMessage(message).setCancelable(false).setNegativeButton(R.string.string_button_cancel, null).setPositiveButton(R.string.string_actv_call, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Matches runs of exactly eight digits with no digit on either side,
							// so a nine-digit run never matches. The loop keeps the last match,
							// e.g. "call 12345678 or 87654321" dials 87654321. With no match the
							// button only dismisses the dialog.
							Pattern p = Pattern.compile("(?<!\\d)\\d{8}(?!\\d)");
							Matcher m = p.matcher(message);
							
							String calledNumber = null;
							while (m.find()) {
								calledNumber = m.group();
							}
							
							if(calledNumber != null) {
								try {
						            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + calledNumber)));
						        } catch (ActivityNotFoundException anfe) {
						            Toast.makeText(ActivationMsisdnActivity.this, "No application can handle this request, A phone dialer doesn't exist", Toast.LENGTH_SHORT).show();
						        }
								
								// The screen closes as cancelled after the dial attempt, even if
								// no dialer was found.
								ActivationMsisdnActivity.this.setResult(Activity.RESULT_CANCELED);
								ActivationMsisdnActivity.this.finish();
							}
						}
					}).show();
				} catch(Exception ex) {}
			}
		});
	}
	
	/**
	 * Same handling as the normal-user dialog; only the result code that leads here differs.
	 */
	private void openCorporateUserSubscribeDialog(final String message) {
		handler.post(new Runnable() {
			public void run() {
				try {
					dialog = new AlertDialog.Builder(ActivationMsisdnActivity.this).setMessage(message).setCancelable(false).setNegativeButton(R.string.string_button_cancel, null).setPositiveButton(R.string.string_actv_call, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Pattern p = Pattern.compile("(?<!\\d)\\d{8}(?!\\d)");
							Matcher m = p.matcher(message);
							
							String calledNumber = null;
							while (m.find()) {
								calledNumber = m.group();
							}
							
							if(calledNumber != null) {
								try {
						            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + calledNumber)));
						        } catch (ActivityNotFoundException anfe) {
						            Toast.makeText(ActivationMsisdnActivity.this, "No application can handle this request, A phone dialer doesn't exist", Toast.LENGTH_SHORT).show();
						        }
								
								ActivationMsisdnActivity.this.setResult(Activity.RESULT_CANCELED);
								ActivationMsisdnActivity.this.finish();
							}
						}
					}).show();
				} catch(Exception ex) {}
			}
		});
	}
	
	/**
	 * Posted because onCreate calls this before super.onCreate, and the dialog then shows once the
	 * main thread runs it.
	 */
	private void openConnectionErrorDialog() {
		handler.post(new Runnable() {
			public void run() {
				try {
					dialog = new AlertDialog.Builder(ActivationMsisdnActivity.this).setMessage(R.string.string_error_fail_to_connect).setCancelable(false).setPositiveButton(R.string.string_button_ok, exitListener).show();
				} catch(Exception ex) {}
			}
		});
	}
    
    private void openSmsAlertDialog(final String phoneNumber) {
    	handler.post(new Runnable() {
			public void run() {
		    	// This only skips the dialog while a request is in flight; ActivationThread checks
		    	// again under a lock, because the OK button can still be pressed twice.
		    	if(taskRunning)
		    		return;
		    	
		    	AlertDialog.Builder builder = null;
		    	
		    	try {
		    		AppInfo appInfo = AppDataMgr.getAppInfo(ActivationMsisdnActivity.this);
		    		
		    		// Single-step mode skips the confirmation and starts the request at once; the
		    		// return keeps the null builder from reaching show.
		    		if(appInfo.isSingleStepActivation()) {
		    			// start activation request
		    			new ActivationThread().start();
		    			
		    			return;
		    		} else {
		    			// This dialog has no cancel button and 403 makes it non-cancelable, so OK
		    			// is its only exit.
		    			if(appInfo.isRequireMsisdn()) { // different dialog msg as require MSISDN
		    				builder = new AlertDialog.Builder(ActivationMsisdnActivity.this)
		    				.setMessage(R.string.string_actv_confirmation2)
		    				.setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
		    					@Override
		    					public void onClick(DialogInterface dialog, int which) {
		    						// start activation request
		    						new ActivationThread().start();
		    					}
		    				});
		    			} else {
		    				// The formatted phone number fills the confirmation string's
		    				// placeholder; Cancel dismisses without sending.
		    				builder = new AlertDialog.Builder(ActivationMsisdnActivity.this)
		    				.setMessage(String.format(getString(R.string.string_actv_confirmation1), phoneNumber))
		    				.setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
		    					@Override
		    					public void onClick(DialogInterface dialog, int which) {
		    						// start activation request
		    						new ActivationThread().start();
		    					}
		    				}).setNegativeButton(R.string.string_button_cancel, null);
		    			}
		    		}
		    	} catch(Exception ex) {
		    		// Any exception while reading AppInfo or building the dialog falls back to a
		    		// connection error whose OK closes the screen.
		    		builder = new AlertDialog.Builder(ActivationMsisdnActivity.this);
		    		builder.setMessage(R.string.string_error_fail_to_connect);
		    		builder.setPositiveButton(R.string.string_button_ok, exitListener);
		    	}
		    	
		    	try {
		    		dialog = builder.setCancelable(false).show();
		    	} catch(Exception ex) {}
			}
		});
    }
	
	private void openLoadingDialog() {
		handler.post(new Runnable() {
			public void run() {
				// Dismisses an earlier progress dialog first, so at most one stays referenced.
				if(loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			
				loadingDialog = new ProgressDialog(ActivationMsisdnActivity.this);
				loadingDialog.setCancelable(false);
				loadingDialog.setTitle(R.string.string_actv_message);
				loadingDialog.show();
			}
		});
	}
	
	// Posted like openLoadingDialog, so it runs after the dialog that one creates.
	private void closeLoadingDialog() {
		handler.post(new Runnable() {
			public void run() {
				if(loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
		});
	}
	
	private class CountryCodeAdapter extends ArrayAdapter<String> {
		// each entry is split at the first ';' into the code and the display name
		private String[] countryCode;
		private String[] countryName;
		private Map<String, Integer> countryCodeMap;
		
		/**
		 * Each entry must contain ';', or the substring call throws. For example, "852;Hong Kong"
		 * gives code "852" and name "Hong Kong". When codes repeat, the map keeps the last index
		 * for that code.
		 */
		public CountryCodeAdapter(Context context, int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);
			countryCode = new String[objects.length];
			countryName = new String[objects.length];
			countryCodeMap = new HashMap<String, Integer>(objects.length);
			
			for(int i = 0; i < objects.length; i++) {
				String obj = objects[i];
				countryCode[i] = objects[i].substring(0, obj.indexOf(";"));
				countryName[i] = objects[i].substring(obj.indexOf(";") + 1, obj.length());
				countryCodeMap.put(countryCode[i], i);
			}
		}
		
		public String getCountryCode(int position) {
			// Returns null for a position at or past the end of the list instead of throwing.
			if(countryCode.length > position)
				return countryCode[position];
			else
				return null;
		}
		
		public int getCountryCodePosition(String countryCode) {
			return countryCodeMap.get(countryCode);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				// Rows are recycled through convertView and inflated from another package's layout
				// only when none is passed in.
				convertView = inflater.inflate(com.lanterio.main.R.layout.main_country_code_cell, parent, false);
			}
			
            TextView country_code_no = (TextView) convertView.findViewById(com.lanterio.main.R.id.main_country_code_no);
            TextView country_code_name = (TextView) convertView.findViewById(com.lanterio.main.R.id.main_country_code_name);
            country_code_no.setText(getCountryCode(position));
            country_code_name.setText(countryName[position]);
            country_code_name.setSelected(true);
            
			return convertView;
		}
	}
	
	private class ActivationThread extends Thread {
		@Override
		public void run() {
	    	// Check-and-set under the activity's lock, so threads started by quick repeated taps
	    	// cannot both send a request.
	    	synchronized(ActivationMsisdnActivity.this) {
	    		if(taskRunning)
	    			return;
	    		else
	    			taskRunning = true;
	    	}
			
			openLoadingDialog();
			
			try {
				
				// Code and number are concatenated with no separator, e.g. "852" + "91234567"
				// gives "85291234567".
				String phoneNo = phoneCountryCodeText.getText().toString() + phoneInput.getEditableText().toString();
		    	String msisdn = mobileCountryCodeText.getText().toString() + mobileInput.getEditableText().toString();
		    	
		    	if(!requireMsisdn) {
		    		// Without MSISDN the phone number is sent in the msisdn slot as well.
		    		msisdn = phoneNo;
		    	}
		    	
		    	String countryCode = phoneCountryCodeText.getText().toString();
		    	String msisdnCountryCode = mobileCountryCodeText.getText().toString();
				
				RmiResult rmiResult = waviServiceApi.sendActivationRequest(phoneNo, countryCode, msisdn, msisdnCountryCode);
				switch(rmiResult.getResult()) {
				// The call-me countdown preference is reset to 0 before the code entry screen
				// opens for result.
				case -2:
					PreferenceManager.getDefaultSharedPreferences(ActivationMsisdnActivity.this)
									 .edit()
									 .putLong(getString(com.lanterio.main.R.string.pref_call_me_countdown), 0)
									 .commit();
					startActivityForResult(new Intent(ActivationMsisdnActivity.this, ActivationCodeActivity.class), ACTIVATION_CODE_REQ_CODE);
					break;
				// Finishes with RESULT_OK straight away, without the code entry screen.
				case -1:
					ActivationMsisdnActivity.this.setResult(Activity.RESULT_OK);
					ActivationMsisdnActivity.this.finish();
					break;
				// These codes show the server message in a warning that keeps the screen open for
				// another try.
				case 407:
				case 419:
				case 552:
				case 553:
				case 560:
				case 561:
					openWarningDialog(rmiResult.getUtf8ErrorMsg());
					break;
				case 562:
					openNormalUserSubscribeDialog(rmiResult.getUtf8ErrorMsg());
					break;
				case 563:
					openCorporateUserSubscribeDialog(rmiResult.getUtf8ErrorMsg());
					break;
				// Any other code shows the server message in an error dialog that closes the
				// screen.
				default:
					openErrorDialog(rmiResult.getUtf8ErrorMsg());
					break;
				}
			} catch(Exception ex) {
				ex.printStackTrace();
				openErrorDialog(getString(R.string.string_error_fail_to_connect));
			}
			
			// Cleared only after the result is handled. It is written without the lock, and
			// volatile makes the write visible to the main thread.
			taskRunning = false;
			
			// Posted after openLoadingDialog's runnable, so the handler queue runs the dismiss
			// after the show.
			closeLoadingDialog();
			
			super.run();
		}
	}
}
