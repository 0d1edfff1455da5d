/*
 * Screen where the user enters a six-digit activation code. When a network is available it binds
 * WaviService and only then attaches the Next button's listener. That listener validates the input
 * and runs ProfileThread to send the code, while an SMS receiver fills in the code automatically
 * from matching messages. A call-me button stays disabled during a countdown, stored as an
 * absolute deadline in shared preferences and driven by messages to callMeHandler that carry the
 * seconds left. Worker threads make the blocking service calls and show or dismiss dialogs by
 * posting to handler.
 */
package com.lanterio.activation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanterio.LinphoneUtils;
import com.lanterio.service.WaviService;
import com.lanterio.service.rest.RmiResult;

import hk.com.pelvelor.supertalk.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivationCodeActivity extends Activity implements View.OnClickListener, Handler.Callback{

    /**
     * Subtracted from the seconds shown on the call-me button; at zero the label shows the
     * remaining seconds unchanged.
     */
    private static final int ACTIVATION_COUNTDOWN = 0;
    /**
     * Length of the call-me countdown in seconds, stored as a deadline 120000 ms after the first
     * resume.
     */
    private static final int CALL_ME_COUNTDOWN = 120;
    /**
     * Created with the activity, so runnables posted from worker threads run on the UI thread in
     * posting order.
     */
    private Handler handler = new Handler();
    private Button nextButton;
    private Button callMeButton;
    private EditText activationCodeInput;
    private ProgressDialog loadingDialog;

    private WaviService waviServiceApi;
    /**
     * Delivers countdown messages to handleMessage, where what is the number of seconds left.
     */
    private Handler callMeHandler = new Handler(this);

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            waviServiceApi = ((WaviService.LocalBinder)service).getService();

            // Attaching the listener only here means taps on Next before the service is bound do
            // nothing, so ProfileThread never runs with a null waviServiceApi.
            nextButton.setOnClickListener(ActivationCodeActivity.this);
            activationCodeInput.requestFocus();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

    };

    private String[] PERMISSIONS = {
            Manifest.permission.RECEIVE_SMS
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without a network the layout is still set so the error dialog has a window. In that case
        // the views are not looked up, no SMS receiver is registered and the service is not bound,
        // and the dialog's OK finishes with RESULT_CANCELED.
        if(!LinphoneUtils.haveNetworkConnectionIgnoreWifiOnly(this)){
        	setContentView(R.layout.activation_form_active_code);
            openConnectionErrorDialog();
        }else{
        	setContentView(R.layout.activation_form_active_code);
        	nextButton = (Button) findViewById(R.id.activation_code_button_next);
            callMeButton = (Button) findViewById(R.id.activation_code_button_call_me);
            activationCodeInput = (EditText) findViewById(R.id.activation_code_input);
            registerSMSReceiver();

            Intent intent = new Intent(this, WaviService.class);
            // Bound through the application context so the binding matches the unbind in
            // onDestroy.
            this.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Cleared before the message is sent so handleMessage acts on the first message of the new
        // countdown chain.
        isPause = false;
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference holds an absolute deadline in milliseconds; 0 means none has been stored
        // yet.
        long countdown = mSharedPreferences.getLong(getString(com.lanterio.main.R.string.pref_call_me_countdown), 0);
        if  (countdown == 0) {
            countdown = System.currentTimeMillis() + CALL_ME_COUNTDOWN*1000;
            mSharedPreferences.edit().putLong(getString(com.lanterio.main.R.string.pref_call_me_countdown), countdown).commit();
            callMeHandler.sendEmptyMessage(CALL_ME_COUNTDOWN);
        } else {
            // Converts the deadline to whole seconds left: a deadline 30.5 s ahead sends 30, and
            // one already past sends zero or less, which enables the button at once. Nothing here
            // resets the deadline, so once it has passed every later resume enables the button
            // immediately.
            countdown = (countdown - System.currentTimeMillis())/1000;
            callMeHandler.sendEmptyMessage((int)countdown);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // While paused, handleMessage stops rescheduling, which ends the running countdown chain;
        // onResume starts a new one from the stored deadline.
        isPause = true;
        super.onPause();
    }

    /**
     * Volatile because onClick reads it on the UI thread while ProfileThread writes it on a worker
     * thread.
     */
    private volatile boolean profileTaskRunning = false;
    /**
     * Set and cleared by CallMeThread so a second call-me request is ignored while one runs.
     */
    private boolean callMeTaskRunning = false;

    @Override
    protected void onDestroy() {
        // The receiver exists only when onCreate found a network, and unregistering it stops SMS
        // delivery to a destroyed activity.
        if (smsBroadcastReceiver != null) {
            unregisterReceiver(smsBroadcastReceiver);
            smsBroadcastReceiver = null;
        }
        // Bound through the application context only when there was a network; unbinding
        // throws otherwise.
        try {
            getApplicationContext().unbindService(serviceConnection);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.activation_code_button_next){
            // Checked here to skip validation while a request runs. ProfileThread checks the flag
            // again under a lock, because two taps can start two threads before either sets it.
            if(profileTaskRunning == false){
                if(isInputLengthValid(activationCodeInput.getEditableText().toString())){
                    new ProfileThread().start();
                }
            }
        }
    }

    private class ProfileThread extends Thread {

        @Override
        public void run() {
            // The test and the set happen under the activity's lock, so only one thread proceeds.
            synchronized (ActivationCodeActivity.this) {
                if(!profileTaskRunning){
                    profileTaskRunning = true;
                }else{
                    return;
                }
            }
            openLoadingDialog(R.string.string_verify_message);
            try {
                // Result -1 is success and finishes with RESULT_OK. 408 and 416 show a warning
                // that keeps the screen open. Any other code shows an error whose OK button
                // finishes with RESULT_CANCELED.
                RmiResult r = waviServiceApi.sendProfileRequest(activationCodeInput.getEditableText().toString());
                switch (r.getResult()) {
                case -1:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 408:
                case 416:
                    openWarningDialog(r.getUtf8ErrorMsg());
                    break;
                default:
                    openErrorDialog(r.getUtf8ErrorMsg());
                    break;
                }
            } catch (Exception e) {
                // A thrown exception, such as a connection failure, is handled like a failure code
                // and also closes the screen on OK.
                openErrorDialog(getString(R.string.string_error_fail_to_connect));
            }
            // Cleared so Next works again after a warning. The close is posted after the open, so
            // it dismisses the dialog opened above.
            profileTaskRunning = false;
            closeLoadingDialog();
            super.run();
        }

    }

    private class CallMeThread extends Thread {

        @Override
        public void run() {
            if(!callMeTaskRunning){
                callMeTaskRunning = true;
            }else{
                return;
            }
            openLoadingDialog(R.string.string_actv_message);
            try {
                // Result -1 shows nothing; every other result, and any exception, shows a warning
                // that keeps the screen open.
                RmiResult r = waviServiceApi.sendCallMeRequest();
                switch(r.getResult()){
                case -1:
                    break;
                default:
                    openWarningDialog(r.getUtf8ErrorMsg());
                    break;
                }
            } catch (Exception e) {
                openWarningDialog(getString(R.string.string_error_fail_to_connect));
            }
            callMeTaskRunning = false;
            closeLoadingDialog();
            super.run();
        }

    }

    private void registerSMSReceiver() {
        smsBroadcastReceiver = new BroadcastReceiver() {

            // Rebuilds SmsMessage objects from the raw pdus extra, and returns null when the
            // extras or the pdus are missing, because the exception is swallowed before the array
            // exists.
            private SmsMessage[] getMessagesFromIntent(Intent intent) {
                /* Get SMS map from Intent */
                Bundle extras = intent.getExtras();

                SmsMessage[] messages = null;

                try {
                    /* Get received SMS array */
                    Object[] pDus = (Object[]) extras.get("pdus");

                    messages = new SmsMessage[pDus.length];

                    for (int i = 0; i < pDus.length; i++) {
                        messages[i] = SmsMessage.createFromPdu((byte[]) pDus[i]);
                    }
                } catch (Exception e) {
                }

                return messages;
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                // Only SMS broadcasts are parsed, matching the action named in the filter.
                if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {

                    SmsMessage[] messages = getMessagesFromIntent(intent);
                    /* If there are no messages, then return */
                    if (messages == null)
                        return;

                    /* Check all received messages */
                    for (int i = 0; i < messages.length; i++) {

                            /* message body = sms body */
                        String message = messages[i].getDisplayMessageBody();
                        // Only messages containing this text are treated as activation messages.
                        if (message.contains("3 Super Talk")) {
                            // Matches a run of exactly six digits, since the lookarounds reject a
                            // digit on either side; in "code 123456, ref 1234567" only 123456
                            // matches. Each match overwrites the field, so the last one wins.
                            Pattern p = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");
                            Matcher m = p.matcher(message);
                            while(m.find()) {
                                activationCodeInput.setText(m.group());
                            }

                        }
                    }
                }
            }
        };

        IntentFilter intf= new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // From Android 14 a runtime receiver must declare whether it is exported, and it is
        // exported so the system SMS broadcast can reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            this.registerReceiver(smsBroadcastReceiver, intf, Context.RECEIVER_EXPORTED);
        } else {
            this.registerReceiver(smsBroadcastReceiver, intf);
        }
    }

    private BroadcastReceiver smsBroadcastReceiver;

    /**
     * Confirming starts CallMeThread, while cancelling only closes the dialog.
     */
    private void openCallMeDialog(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(ActivationCodeActivity.this)
                    .setMessage(R.string.string_verify_call_me_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.string_button_confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new CallMeThread().start();
                        }
                    })
                    .setNegativeButton(R.string.string_button_cancel, null)
                    .show();
            }
        });
    }

    /**
     * Attached to the call-me button only when the countdown reaches zero.
     */
    private View.OnClickListener callMeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            openCallMeDialog();
        }
    };

    /**
     * Runs the checks in order (empty, non-digit, then length) and shows one dialog for the first
     * that fails. A checkLength result of zero is accepted; a positive result shows the
     * too-many-digits message and a negative one the too-few-digits message.
     */
    private boolean isInputLengthValid(String content) {
        if(content == null || content.length() == 0){
            openInvalidInputDialog(R.string.string_error_input_min_digit);
            return false;
        }
        if(!content.matches("[0-9]+")){
            openInvalidInputDialog(R.string.string_error_invalid_input);
            return false;
        }
        int lengthCheck = LinphoneUtils.checkLength(content, 6, 6);
        if(lengthCheck == 0){
            return true;
        }
        if(lengthCheck > 0){
            openInvalidInputDialog(R.string.string_error_input_max_digit);
        }else{
            openInvalidInputDialog(R.string.string_error_input_min_digit);
        }
        return false;
    }

    /**
     * Dialogs are built inside posted runnables so worker threads can call these methods. Failures
     * from show, for example once the activity can no longer display windows, are swallowed.
     */
    private void openInvalidInputDialog(final int resId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new AlertDialog.Builder(ActivationCodeActivity.this)
                        .setMessage(resId)
                        .setCancelable(false)
                        .setPositiveButton(R.string.string_button_ok, null)
                        .show();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Unlike openErrorDialog, OK only closes the dialog and the screen stays open.
     */
    private void openWarningDialog(final String msg) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    new AlertDialog.Builder(ActivationCodeActivity.this)
                        .setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton(R.string.string_button_ok, null)
                        .show();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * OK runs exitListener, which ends the activity with RESULT_CANCELED.
     */
    private void openErrorDialog(final String msg){
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    new AlertDialog.Builder(ActivationCodeActivity.this)
                        .setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton(R.string.string_button_ok, exitListener)
                        .show();
                } catch (Exception e) {
                }
            }
        });
    }

    private void openConnectionErrorDialog(){
        openErrorDialog(getString(R.string.string_error_fail_to_connect));
    }

    private DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    /**
     * Any loading dialog still showing is dismissed first, so at most one is shown and the field
     * refers to it.
     */
    private void openLoadingDialog(final int resId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(loadingDialog!=null){
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                loadingDialog = new ProgressDialog(ActivationCodeActivity.this);
                loadingDialog.setCancelable(false);
                loadingDialog.setTitle(resId);
                loadingDialog.show();
            }
        });
    }

    // Posted like openLoadingDialog, so it runs after the dialog that one creates.
    private void closeLoadingDialog() {
        handler.post(new Runnable() {
            public void run() {
                if(loadingDialog!=null){
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }



    private boolean isPause = false;
    @Override
    public boolean handleMessage(Message msg) {
        if (isPause) {
            return false;
        } else {
            // Activity is resumed
            try {
                if (msg.what > 0) {
                    callMeButton.setText(String.format(getString(R.string.string_verify_second), msg.what  - ACTIVATION_COUNTDOWN));
                    callMeButton.setOnClickListener(null);
                    callMeButton.setEnabled(false);
                    callMeHandler.sendEmptyMessageDelayed(msg.what - 1, 1000);
                } else {
                    callMeButton.setText(R.string.string_verify_call_me);
                    callMeButton.setOnClickListener(callMeListener);
                    callMeButton.setEnabled(true);
                }
            } catch (Exception e) {
            }
            return false;
        }
    }
}
