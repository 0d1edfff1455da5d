/*
 * Shows and changes the voicemail language, one of three codes. onCreate binds to WaviService; on
 * connect, the three rows get click listeners and GetVoiceMailLanguageTask runs, which on success
 * ticks the row matching the language ID stored in AppInfo. Tapping a row runs
 * UpdateVoiceMailLanguageTask with that row's code; on success it rereads AppInfo and shows only
 * the matching tick. A failed fetch shows a dialog whose OK closes the screen, while a failed
 * update shows a warning and stays.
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
import android.view.View;

import com.lanterio.service.WaviService;
import com.lanterio.service.data.AppDataMgr;
import com.lanterio.service.data.model.AppInfo;
import com.lanterio.service.rest.RmiResult;

import hk.com.pelvelor.supertalk.R;

public class OtherVoiceMailActivity extends Activity implements View.OnClickListener {
    
    /**
     * Sent to updateVMLanguageID and compared by exact string match against AppInfo's stored
     * language ID to choose the tick.
     */
    private static final String VM_ENGLISH = "VM_EN";
    private static final String VM_CANTONESE = "VM_ZH_HK";
    private static final String VM_MANDARIN = "VM_ZH_CN";
    
    /**
     * Tick views toggled by the tasks; the fetch only makes one visible and hides none.
     */
    private View englishTickView;
    private View cantoneseTickView;
    private View mandarinTickView;
    
    /**
     * Assigned in onServiceConnected and used from the tasks' background threads.
     */
    private WaviService waviServiceApi;
    
    /**
     * Shared by both tasks; each onPreExecute replaces it, and each onPostExecute dismisses the
     * current one.
     */
    private ProgressDialog loadingDialog;
    
    /**
     * Rows get click listeners only here, so taps made before the service binds do nothing.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            waviServiceApi = ((WaviService.LocalBinder) service).getService();
            
            findViewById(R.id.main_other_vm_english_layout).setOnClickListener(OtherVoiceMailActivity.this);
            findViewById(R.id.main_other_vm_cantonese_layout).setOnClickListener(OtherVoiceMailActivity.this);
            findViewById(R.id.main_other_vm_mandarin_layout).setOnClickListener(OtherVoiceMailActivity.this);
            
            GetVoiceMailLanguageTask getVoiceMailLanguageTask = new GetVoiceMailLanguageTask();
            getVoiceMailLanguageTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    
    /**
     * Used by openErrorDialog so a failed initial fetch closes the screen.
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
        setContentView(R.layout.main_other_voice_mail_layout);
        
        englishTickView = findViewById(R.id.main_other_vm_english_tick);
        cantoneseTickView = findViewById(R.id.main_other_vm_cantonese_tick);
        mandarinTickView = findViewById(R.id.main_other_vm_mandarin_tick);
        
        Intent serviceIntent = new Intent(this, WaviService.class);
        // Bound through the application context, matching the unbind in onDestroy.
        getApplicationContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        try {
            // Any exception from unbinding is ignored so that cleanup and super.onDestroy still
            // run.
            getApplicationContext().unbindService(serviceConnection);
        } catch (Exception e) {
        }
        // A task still running dismisses it again later, which then does nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        super.onDestroy();
    }
    
    @Override
    public void onClick(View view) {
        // Each tap starts a new task, and that task's onPreExecute replaces loadingDialog.
        if (view.getId() == R.id.main_other_vm_english_layout) {
            UpdateVoiceMailLanguageTask englishVMTask = new UpdateVoiceMailLanguageTask();
            englishVMTask.execute(VM_ENGLISH);
        } else if (view.getId() == R.id.main_other_vm_cantonese_layout) {
            UpdateVoiceMailLanguageTask cantoneseVMTask = new UpdateVoiceMailLanguageTask();
            cantoneseVMTask.execute(VM_CANTONESE);
        } else if (view.getId() == R.id.main_other_vm_mandarin_layout) {
            UpdateVoiceMailLanguageTask mandarinVMTask = new UpdateVoiceMailLanguageTask();
            mandarinVMTask.execute(VM_MANDARIN);
        }
    }
    
    private void openErrorDialog(String msg) {
        // Not cancelable, and OK finishes the activity; any exception while showing it is
        // swallowed.
        try {
	        new AlertDialog.Builder(this)
	        .setMessage(msg)
	        .setCancelable(false)
	        .setPositiveButton(R.string.string_button_ok, exitListener)
	        .show();
        } catch (Exception e) {
        }
    }
    
    private void openWarningDialog(String msg) {
        // OK only closes the dialog, so the user can pick another language; exceptions are
        // swallowed.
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
     * Returns null on success or an error message. A service result of 1 is success, any other
     * result gives the server's message, and an exception gives the connect-failure string.
     */
    private class GetVoiceMailLanguageTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            loadingDialog = new ProgressDialog(OtherVoiceMailActivity.this);
            loadingDialog.setCancelable(false);
            loadingDialog.setTitle(R.string.string_vm_language_loading);
            loadingDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String errMsg = null;
            try {
                RmiResult rmiResult = waviServiceApi.getVMLanguageID();
                if (rmiResult.getResult() != 1) {
                    errMsg = rmiResult.getUtf8ErrorMsg();
                }
            } catch (Exception e) {
                errMsg = getString(R.string.string_error_fail_to_connect);
            }
            
            return errMsg;
        }

        @Override
        protected void onPostExecute(String errMsg) {
            if (errMsg == null) { // task success
                // Reads the language from AppInfo, not from the returned result; an ID matching
                // none of the three codes leaves every tick as it was.
                AppInfo appInfo = AppDataMgr.getAppInfo(OtherVoiceMailActivity.this);
                if (appInfo.getVmLanguageID().equals(VM_ENGLISH)) {
                    englishTickView.setVisibility(View.VISIBLE);
                } else if (appInfo.getVmLanguageID().equals(VM_CANTONESE)) {
                    cantoneseTickView.setVisibility(View.VISIBLE);
                } else if (appInfo.getVmLanguageID().equals(VM_MANDARIN)) {
                    mandarinTickView.setVisibility(View.VISIBLE);
                }
            } else { 
                openErrorDialog(errMsg);    
            }
            
            // Dismissed only after the outcome is shown, on either branch.
            loadingDialog.dismiss();

            super.onPostExecute(errMsg);
        }
    }
    
    /**
     * params[0] is one of the three language codes.
     */
    private class UpdateVoiceMailLanguageTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            loadingDialog = new ProgressDialog(OtherVoiceMailActivity.this);
            loadingDialog.setCancelable(false);
            loadingDialog.setTitle(R.string.string_vm_language_update);
            loadingDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String errMsg = null;
            try {
                RmiResult rmiResult = waviServiceApi.updateVMLanguageID(params[0]);

                if (rmiResult.getResult() != 1) {
                    errMsg = rmiResult.getUtf8ErrorMsg();
                }
            } catch (Exception e) {
                errMsg = getString(R.string.string_error_fail_to_connect);
            }

            return errMsg;
        }

        @Override
        protected void onPostExecute(String errMsg) {
            if (errMsg == null) {
                // The ticks follow the ID stored in AppInfo, not the code just sent; if that ID
                // matches none of the three, the ticks stay unchanged.
                AppInfo appInfo = AppDataMgr.getAppInfo(OtherVoiceMailActivity.this);
                if (appInfo.getVmLanguageID().equals(VM_ENGLISH)) {
                	englishTickView.setVisibility(View.VISIBLE);
                	cantoneseTickView.setVisibility(View.GONE);
                	mandarinTickView.setVisibility(View.GONE);
                } else if (appInfo.getVmLanguageID().equals(VM_CANTONESE)) {
                	englishTickView.setVisibility(View.GONE);
                	cantoneseTickView.setVisibility(View.VISIBLE);
                	mandarinTickView.setVisibility(View.GONE);
                } else if (appInfo.getVmLanguageID().equals(VM_MANDARIN)) {
                	englishTickView.setVisibility(View.GONE);
                	cantoneseTickView.setVisibility(View.GONE);
                	mandarinTickView.setVisibility(View.VISIBLE);
                }
            } else { 
                // The warning keeps the screen open, so the previous ticks remain shown.
                openWarningDialog(errMsg);  
            }
            
            loadingDialog.dismiss();
            
            super.onPostExecute(errMsg);
        }
    }
    
}
