/*
 * Shows and changes the offline call-forward setting: the forwarding number, its country code, and
 * whether forwarding is on. onCreate binds to WaviService. Once it connects, the buttons and text
 * watcher are wired and GetCallForwardInfoTask fetches the setting; its onPostExecute reads
 * AppInfo, builds the CountryCodeAdapter and splits the stored number into a country code and a
 * local part. Turning forwarding on passes digit and length checks and a confirmation dialog, then
 * UpdateCallForwardInfoTask sends flag "E" with the country code prefixed; turning it off sends
 * "D" with no checks. Both tasks share the one loadingDialog field.
 */
package com.lanterio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanterio.service.WaviService;
import com.lanterio.service.data.AppDataMgr;
import com.lanterio.service.data.model.AppInfo;
import com.lanterio.service.rest.RmiResult;

import hk.com.pelvelor.supertalk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtherOfflineCallForwardActivity extends Activity implements View.OnClickListener {

    /**
     * Text length at which the watcher enables the turn-on button; at 1, any non-empty text
     * enables it, and the full digit and length check waits for the click.
     */
    private static final int MIN_LENGTH_ENABLE = 1;
    /**
     * Bounds passed to LinphoneUtils.checkLength; they apply to the local part only, since the
     * country code is prepended after validation.
     */
    private static final int MIN_LENGTH_VALID = 7;
    private static final int MAX_LENGTH_VALID = 15;
    
    private TextView callForwardStatus;
    private TextView callForwardCountryCode;
    /**
     * Holds only the local number; the country code is kept in callForwardCountryCode and joined
     * to it when an update is sent.
     */
    private EditText callFowardNumber;
    private Button callForwardOnButton;
    /**
     * Null until the fetch succeeds; the country code row gets its click listener at the same
     * moment, so the picker branch of onClick only runs once this exists.
     */
    private CountryCodeAdapter countryCodeAdapter;

    /**
     * Assigned in onServiceConnected and used from the tasks' background threads;
     * onServiceDisconnected leaves it set.
     */
    private WaviService waviServiceApi;
    
    /**
     * Shared by both tasks; each onPreExecute replaces it with a new dialog.
     */
    private ProgressDialog loadingDialog;
    /**
     * Captured in onCreate so the adapter's getView can inflate rows.
     */
    private LayoutInflater inflater;
    
    /**
     * Listeners and the watcher are attached only here, so the buttons do nothing until the
     * service is bound; the initial fetch starts right after.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            waviServiceApi = ((WaviService.LocalBinder) service).getService();
            callForwardOnButton = (Button) findViewById(R.id.main_other_offline_cf_change_button);
            callForwardOnButton.setOnClickListener(OtherOfflineCallForwardActivity.this);
            // Added after callForwardOnButton is assigned, because the watcher dereferences that
            // field on every change.
            callFowardNumber.addTextChangedListener(callForwardTextWatcher);
            findViewById(R.id.main_other_offline_cf_off_button).setOnClickListener(OtherOfflineCallForwardActivity.this);
            findViewById(R.id.main_other_offline_cf_exit_button).setOnClickListener(OtherOfflineCallForwardActivity.this);
            
            GetCallForwardInfoTask getCallForwardInfoTask = new GetCallForwardInfoTask();
            getCallForwardInfoTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Only toggles the turn-on button's enabled state; digits and length are checked later by
     * isInputLengthValid.
     */
    private TextWatcher callForwardTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() >= MIN_LENGTH_ENABLE) {
                callForwardOnButton.setEnabled(true);
            } else {
                callForwardOnButton.setEnabled(false);
            }
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Used by openErrorDialog so that a failed initial fetch closes the screen instead of leaving
     * an unloaded form.
     */
    private DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        inflater = getLayoutInflater();
        setContentView(R.layout.main_other_offline_call_forward_layout);
        
        callForwardStatus = (TextView) findViewById(R.id.main_other_offline_cf_status);
        callForwardCountryCode = (TextView) findViewById(R.id.main_other_offline_cf_number_country_code);
        callFowardNumber = (EditText) findViewById(R.id.main_other_offline_cf_number_edit_text);
        
        Intent serviceIntent = new Intent(this, WaviService.class);
        // Bound through the application context, so onDestroy must unbind through the same
        // context; BIND_AUTO_CREATE creates the service if it is not running.
        getApplicationContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        try {
            // Any exception from unbinding is ignored so that super.onDestroy still runs.
            getApplicationContext().unbindService(serviceConnection);
        } catch (Exception e) {
        }

        super.onDestroy();
    }
    
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.main_other_offline_cf_change_button) {
            // Final so the confirm listener sends the text as it was at click time, not as it is
            // when the user confirms.
            final String inputNumber = callFowardNumber.getText().toString();
            if (isInputLengthValid(inputNumber)) {
            	AlertDialog alertDialog = new AlertDialog.Builder(this)
            	.setMessage(R.string.string_offline_cf_popup)
            	.setPositiveButton(R.string.string_button_confirm,
            			new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int whichButton) {
		                    	UpdateCallForwardInfoTask updateCallForwardInfoTask = new UpdateCallForwardInfoTask();
		                        // Example: code "852" and input "91234567" send "E" with
		                        // "85291234567".
		                        updateCallForwardInfoTask.execute("E", callForwardCountryCode.getText() + inputNumber);
		                        dialog.dismiss();
		                    }
		                }
		        )
			    .setNegativeButton(R.string.string_button_cancel, null)
			    .show();
            }
        } else if (view.getId() == R.id.main_other_offline_cf_off_button) {
            // Turning off skips validation. Empty input sends "D" with an empty string, not the
            // bare country code; "1234" with code "852" sends "8521234".
            String inputNumber = callFowardNumber.getText().toString();
            
            if (inputNumber.length() > 0) {
            	inputNumber = callForwardCountryCode.getText() + inputNumber;
            }
            
            UpdateCallForwardInfoTask updateCallForwardInfoTask = new UpdateCallForwardInfoTask();
            updateCallForwardInfoTask.execute("D", inputNumber);
        } else if (view.getId() == R.id.main_other_offline_cf_exit_button) {
            finish();
        } else if (view.getId() == R.id.main_other_offline_cf_number_country_code_layout) {
            // Preselects the current code's row; a code not in the filtered list falls back to row
            // 0.
            int defaultItem = countryCodeAdapter.getCountryCodePosition(callForwardCountryCode.getText().toString());

            new AlertDialog.Builder(this)
            .setSingleChoiceItems(countryCodeAdapter, defaultItem, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String countrycode = countryCodeAdapter.getCountryCode(which);
                    // getCountryCode returns null for an index past the end, which leaves the
                    // current code unchanged.
                    if (countrycode != null) {
                        callForwardCountryCode.setText(countrycode);
                    }
                    dialog.dismiss();
                }
            }).show();
        }
    }
    
    /**
     * Checks run in order: empty, then non-digit, then length. The first failure shows its own
     * dialog and returns false. For example, "12ab" fails the pattern and "123" fails the minimum
     * length.
     */
    private boolean isInputLengthValid(String inputNumber) {
    	if (inputNumber == null || inputNumber.length() == 0) {
            openInvalidInputDialog(R.string.string_actv_invalid_input);
            return false;
    	}
    	
    	if (!inputNumber.matches("[0-9]+")) {
    		openInvalidInputDialog(R.string.string_error_invalid_input);
    		return false;
    	}
    	
    	// Only the sign of the result is used: 0 accepts, a positive value shows the
    	// too-many-digits message and a negative value the too-few one.
    	int result = LinphoneUtils.checkLength(inputNumber, MIN_LENGTH_VALID, MAX_LENGTH_VALID);
    	if (result == 0) {
    		return true;
    	} else if (result > 0) {
    		openInvalidInputDialog(R.string.string_error_input_max_digit);
    	} else {
    		openInvalidInputDialog(R.string.string_error_input_min_digit);
    	}
    	
    	return false;
    }
    
    private void openInvalidInputDialog(int resId) {
    	// Any exception from building or showing the dialog is swallowed, so a dialog that cannot
    	// be shown is dropped without notice.
    	try {
		    new AlertDialog.Builder(this)
		    .setMessage(resId)
		    .setCancelable(false)
		    .setPositiveButton(R.string.string_button_ok, null)
		    .show();
    	} catch (Exception e) {
    	}
    }
    
    /**
     * Not cancelable, and OK finishes the activity; used only when the initial fetch fails.
     */
    private void openErrorDialog(String msg) {
        try {
            new AlertDialog.Builder(this)
            .setMessage(msg)
            .setCancelable(false)
            .setPositiveButton(R.string.string_button_ok, exitListener)
            .show();
        } catch (Exception e) {
        }
    }
    
    /**
     * OK just closes the dialog, so the user stays on the form and can retry; used for failed
     * updates.
     */
    private void openWarningDialog(String msg) {
    	try {
		    new AlertDialog.Builder(this)
		    .setMessage(msg)
		    .setCancelable(false)
		    .setPositiveButton(R.string.string_button_ok, null)
		    .show();
        } catch (Exception e) {
        }
    }
    
    /**
     * Returns null on success or an error message. A service result of 1 counts as success, any
     * other result gives the server's message, and an exception gives the connect-failure string.
     * On success the displayed values are read from AppDataMgr rather than from the returned
     * result.
     */
    private class GetCallForwardInfoTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            loadingDialog = new ProgressDialog(OtherOfflineCallForwardActivity.this);
            loadingDialog.setCancelable(false);
            loadingDialog.setTitle(R.string.string_offline_cf_loading);
            loadingDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String errMsg = null;
            try {
                RmiResult rmiResult = waviServiceApi.getCallForwardInfoRequest();
                if (rmiResult.getResult() != 1) {
                    errMsg = rmiResult.getUtf8ErrorMsg();
                }
            } catch (Exception e) {
                errMsg = getString(R.string.string_error_fail_to_connect);
            }

            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
            }

            return errMsg;
        }

        @Override
        protected void onPostExecute(String errMsg) {
            if (errMsg == null) { // task success
                AppInfo appInfo = AppDataMgr.getAppInfo(OtherOfflineCallForwardActivity.this);
                
                // Only flag "E" shows forwarding as on; any other value, including "D", shows it
                // as off.
                if (appInfo.getCallForwardFlag().equals("E")) {
                	callForwardStatus.setText(R.string.string_offline_cf_on);
                	callForwardStatus.setTextColor(getResources().getColor(R.color.other_small_text_green));
                } else {
                	callForwardStatus.setText(R.string.string_offline_cf_off);
                	callForwardStatus.setTextColor(getResources().getColor(R.color.other_small_text_grey));
                }
                
                String countryCode = appInfo.getDefaultCountryCode();
                String number = appInfo.getCallForwardNum();
                
                // Builds the picker from the country_code string array, filtered by AppInfo's
                // allowed code list.
                countryCodeAdapter = new CountryCodeAdapter(OtherOfflineCallForwardActivity.this,
                		R.layout.main_contact_cell, 
                		getResources().getStringArray(R.array.country_code), 
                		appInfo.getCfAllowedCountryCodeList());
                findViewById(R.id.main_other_offline_cf_number_country_code_layout).setOnClickListener(OtherOfflineCallForwardActivity.this);
                
                // Example: stored "85291234567" with "852" allowed shows "91234567" under code
                // "852". If no prefix matches, the whole number is shown under the default country
                // code.
                if (number != null && number.length() > 0) {
                    String longestCode = countryCodeAdapter.findLongestMatchCountryCode(number);
                    if (longestCode != null) {
                    	number = number.substring(longestCode.length());
                    	countryCode = longestCode;
                    }
                }
                
                callFowardNumber.setText(number);
                callForwardCountryCode.setText(countryCode);
            } else { 
            	openErrorDialog(errMsg);
            }
            
            super.onPostExecute(errMsg);
        }
    }
    
    /**
     * params[0] is the flag "E" or "D" and params[1] is the full number. Success finishes the
     * activity; failure shows a warning and keeps the screen open.
     */
    private class UpdateCallForwardInfoTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            loadingDialog = new ProgressDialog(OtherOfflineCallForwardActivity.this);
            loadingDialog.setCancelable(false);
            loadingDialog.setTitle(R.string.string_offline_cf_update);
            loadingDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String errMsg = null;
            try {
                RmiResult rmiResult = waviServiceApi.updateCallForwardInfoRequest(params[0], params[1]);

                if (rmiResult.getResult() != 1) {
                    errMsg = rmiResult.getUtf8ErrorMsg();
                }
            } catch (Exception e) {
                errMsg = getString(R.string.string_error_fail_to_connect);
            }

            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
            }

            return errMsg;
        }

        @Override
        protected void onPostExecute(String errMsg) {
            if (errMsg == null) {
                finish();
            } else { 
            	openWarningDialog(errMsg);    
            }
            
            super.onPostExecute(errMsg);
        }
    }
    
    /**
     * Each entry in items is "code;name". Only codes present both there and in the comma-separated
     * allowedCodes are listed, in sorted order; getCount and getView use this filtered array, not
     * the superclass items.
     */
    private class CountryCodeAdapter extends ArrayAdapter<String> {
        
        private String[] countryCode;
        private Map<String, Integer> countryCodeMap;
        private Map<String, String> countryNameMap;
        
        public CountryCodeAdapter(Context context, int resource, String[] items, String allowedCodes) {
            super(context, resource, items);
            // The sort is by string, not by number: "1" < "10" < "2" < "44".
            String[] listedCode = allowedCodes.split(",");
            Arrays.sort(listedCode);
            
            countryCodeMap = new HashMap<String, Integer>(listedCode.length); 
            countryNameMap = new HashMap<String, String>(items.length);
           
            for (int i = 0; i < items.length; ++i) {
                String countryCodeAndName = items[i];
                // An entry without ';' gives indexOf -1, and substring(0, -1) throws.
                int splitIndex = countryCodeAndName.indexOf(";");
                String code = countryCodeAndName.substring(0, splitIndex);
                String name = countryCodeAndName.substring(splitIndex + 1, countryCodeAndName.length());
                countryNameMap.put(code, name);
            }
            
            List<String> countryCodeList = new ArrayList<String>(listedCode.length);
            int codeIndex = 0;
            for (String code : listedCode) {
            	// Allowed codes missing from the array are skipped, so codeIndex counts only kept
            	// codes and stays aligned with countryCodeList. A code listed twice appears twice,
            	// and the map keeps its later row.
            	if (countryNameMap.containsKey(code)) {
            		countryCodeList.add(code);
            		countryCodeMap.put(code, codeIndex);
            		codeIndex++;
            	}
            }
            
            countryCode = new String[countryCodeList.size()];
            countryCode = countryCodeList.toArray(countryCode);
        }
        
        @Override
        public int getCount() {
            return countryCode.length;
        }
        
        public String getCountryCode(int index) {
            // Only the upper bound is checked; an index at or past the end returns null.
            if (countryCode.length > index) {
                return countryCode[index];
            }
            return null;
        }
        
        /**
         * Returns the row of a listed code, or 0 (the first row) for anything else, including
         * null.
         */
        public int getCountryCodePosition(String current) {
            if (countryCodeMap.containsKey(current)) {
                return countryCodeMap.get(current);
            } else {
                return 0;
            }
        }
        
        /**
         * Tries prefixes from longest to shortest, at most 4 characters and always leaving at
         * least one digit after the code, and returns the first one that is a listed code. For
         * example, "12345" tries "1234", "123", "12", "1", while "123" tries only "12" and "1". A
         * one-digit number tries nothing and returns null.
         */
        public String findLongestMatchCountryCode(String number) {
            
            int startIndex = 0;
            int maxCodeLen = 4;
            
            int numLen = number.length();
            
            if (numLen <= 4) {
                maxCodeLen = numLen - 1;
            }
            
            for (startIndex=maxCodeLen;startIndex>0;startIndex--) {
                String needle = number.substring(0, startIndex);
                
                if (countryCodeMap.containsKey(needle)) {
                    
                    int pos = countryCodeMap.get(needle);
                    
                    if (pos != -1) {
                        return countryCode[pos];
                    }
                }    
            }
            
            return null;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is passed; otherwise it inflates the country code
            // cell.
            if (convertView == null) {
                convertView = inflater.inflate(com.lanterio.main.R.layout.main_country_code_cell, parent, false);
            }
            
            TextView code = (TextView) convertView.findViewById(com.lanterio.main.R.id.main_country_code_no);
            TextView name = (TextView) convertView.findViewById(com.lanterio.main.R.id.main_country_code_name);

            final String countryCode = getCountryCode(position);
            code.setText(countryCode);
            name.setText(countryNameMap.get(countryCode));
            // Selecting the name view lets a TextView set up for marquee ellipsizing scroll long
            // names.
            name.setSelected(true);
            
            return convertView;
        }
    }
}
