/*
 * Runs the app's startup gate: it requests runtime permissions, may ask once for the
 * draw-over-other-apps permission, binds WaviService, and then reacts to that service's callbacks
 * by showing the terms, running activation, offering an update or exiting. Control moves from
 * onCreate's delayed permission check through the PermissionResultCallback methods to
 * onRequestPermissionsGranted, then to startWaviService and onServiceConnected, where a background
 * thread registers WaviAppListener and calls initializeApp. Listener callbacks either continue
 * toward startLinphone, which waits for WaviPhoneService to be ready and then opens MainActivity,
 * or show a non-cancelable dialog whose buttons pick the next step. Results from the terms,
 * activation, app settings and overlay screens come back through onActivityResult, keyed by the
 * request codes declared here. The static instance and the isQuitting flag stop a second launcher
 * from running and stop any binding once the user has declined.
 */
package com.lanterio.launcher;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanterio.Log;
import com.lanterio.MainActivity;
import com.lanterio.OtherWebActivity;
import com.lanterio.WaviPhoneService;
import com.lanterio.activation.ActivationMsisdnActivity;
import com.lanterio.permission.PermissionResultCallback;
import com.lanterio.permission.PermissionUtils;
import com.lanterio.service.WaviService;
import com.lanterio.service.data.AppDataMgr;
import com.lanterio.service.data.model.AppInfo;
import com.lanterio.service.data.model.AppListener;
import com.lanterio.service.rest.RestService;
import com.lanterio.ui.CallButton;

import hk.com.pelvelor.supertalk.R;

import java.util.ArrayList;

public class LauncherActivity extends AppCompatActivity implements View.OnClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback, PermissionResultCallback {
    /**
     * The permission flow uses PermissionUtils.PERMISSION_REQUEST_CODE and
     * PERMISSION_REQUEST_CODE_SETTING as request codes, so these values must stay distinct from
     * them.
     */
    private static final int TNC_WEB_REQ_CODE = 1,
            ACTIVATION_REQ_CODE = 2,
            ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 3;
    /**
     * The launcher that is currently alive. While it is non-null, onCreate finishes any new
     * launcher, and only the launcher that set it clears it in onDestroy.
     */
    private static LauncherActivity instance;

    /**
     * Returns null before the first launcher's onCreate and after that launcher is destroyed.
     */
    public static final LauncherActivity instance() {
        return instance;
    }
    
    /**
     * Null until onServiceConnected. The dialog listeners that dereference it are reached only
     * from WaviAppListener callbacks, and that listener is registered only after this field is
     * set.
     */
    private WaviService waviServiceApi = null;
    
    /**
     * One listener for the whole life of the activity, handed to the service in
     * onServiceConnected; its callbacks drive the rest of the startup flow.
     */
    private WaviAppListener waviAppListener = new WaviAppListener();
    
    /**
     * Poll thread that startLinphone starts when WaviPhoneService is not ready yet; the thread
     * clears this field itself when it finishes.
     */
    private ServiceWaitThread mThread;
    /**
     * Created with the looper of the thread that constructs the activity, so work posted through
     * it runs on that thread. It also delays the permission check and the terms screen.
     */
    private Handler mHandler = new Handler();

    /**
     * True only for the launcher that claimed instance. A duplicate launcher finishes at once, and
     * this flag stops its onDestroy from clearing the live launcher's reference.
     */
    private boolean shouldResetInstance = false;
    /**
     * Set when the terms or activation screen returns without RESULT_OK. Once it is set,
     * startWaviService and onServiceConnected do nothing, so a late bind cannot restart the flow
     * while the activity is finishing.
     */
    private boolean isQuitting = false;


    private PermissionUtils permissionUtils;
    /**
     * Filled once by the delayed runnable in onCreate, then reused for the re-request after a
     * partial grant and for the check after returning from app settings.
     */
    private ArrayList<String> permissions=new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Internal version names that do not end in ".00" put RestService into debug mode; for
        // example, a name ending in ".03" turns it on.
        if (!getString(R.string.string_internal_version_name).endsWith(".00"))
            RestService.debug = true;

        // Only one launcher runs at a time. This copy quits before it sets a layout or asks for
        // permissions.
        if (LauncherActivity.instance() != null) {
            shouldResetInstance = false;

            finish();
            return;
        }
        
        // Claims the singleton; from this point onDestroy is responsible for releasing it.
        instance = this;
        shouldResetInstance = true;

        setContentView(R.layout.launcher_layout);
        findViewById(R.id.launcher_accept_button).setOnClickListener(this);
        findViewById(R.id.launcher_decline_button).setOnClickListener(this);
        findViewById(R.id.launcher_tnc_link).setOnClickListener(this);

        // The permission list is built and checked 500 ms after creation, with the permission
        // request code.
        // Results arrive in onRequestPermissionsResult and are passed to permissionUtils.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                permissionUtils=new PermissionUtils(LauncherActivity.this);

                permissions.add(Manifest.permission.RECORD_AUDIO);
                permissions.add(Manifest.permission.CALL_PHONE);
                permissions.add(Manifest.permission.READ_PHONE_STATE);
                permissions.add(Manifest.permission.READ_CONTACTS);
                permissions.add(Manifest.permission.CHANGE_NETWORK_STATE);

                // Bluetooth permissions are added from Android 12 (S), notifications from 13
                // (TIRAMISU), and phone-call foreground service plus own-call management from 14
                // (UPSIDE_DOWN_CAKE). Older devices are therefore never asked for permissions they
                // do not define.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    permissions.add(Manifest.permission.BLUETOOTH);
                    permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
                }
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    permissions.add(Manifest.permission.POST_NOTIFICATIONS);
                }
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    permissions.add(Manifest.permission.FOREGROUND_SERVICE_PHONE_CALL);
                    permissions.add(Manifest.permission.MANAGE_OWN_CALLS);
                }

                // This first check and the check after returning from app settings both use
                // PERMISSION_REQUEST_CODE, so the request code alone does not tell them apart.
                permissionUtils.check_permission(permissions,getString(R.string.permissions),PermissionUtils.PERMISSION_REQUEST_CODE);

            }
        }, 500);
    }

    /**
     * Shared by the exit-type dialogs. It finishes without starting the service or MainActivity.
     */
    private DialogInterface.OnClickListener onExitListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            finish();
        }

    };

    /**
     * Used when a check fails but the app may still run: an already activated install goes on to
     * start the phone service, and any other install ends the launcher.
     */
    private DialogInterface.OnClickListener startAppIfActivatedListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // only start app when already activated
            if (waviServiceApi.getAppInfo().isActivated()) {

                startLinphone();
            } else {

                finish();
            }
        }

    };

    /**
     * Cancel button of the update prompt shown after operator info arrives. Skipping the update
     * still leads to the terms screen and then to activation.
     */
    private DialogInterface.OnClickListener startActivationListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // show terms and conditions before activation
            startTermsAndCondition();
        }

    };

    /**
     * Reached only through showDeactivateDialog. After the reset there is no retry; the launcher
     * simply finishes.
     */
    private DialogInterface.OnClickListener deactivateAppListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // reset all data
            waviServiceApi.resetAppInfo();
            
            finish();
        }

    };

    /**
     * OK button of every update prompt. startGooglePlay finishes the launcher, so the startup flow
     * does not continue once an update is chosen.
     */
    private DialogInterface.OnClickListener updateAppListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // start client update flow
            startGooglePlay();
        }

    };

    private ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {

            // If the user has already declined, the connection is ignored and no listener is
            // registered, so no further dialogs or screens appear.
            if (isQuitting) {

                return;
            }
            
            // This cast only works when the binder is WaviService's LocalBinder, which means the
            // service runs in this process.
            waviServiceApi = ((WaviService.LocalBinder) service).getService();

            CallButton.uploadDebugLog(waviServiceApi, LauncherActivity.this, false);
            // initializeApp runs off the main thread. The listener is set first so that no
            // callback raised during initialization is missed.
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    
                    try {
                        
                        waviServiceApi.setAppListener(waviAppListener);
                        
                        waviServiceApi.initializeApp();
                    } catch (RemoteException e) {
                        
                    }
                }
            }).start();
        }

        // Nothing is cleared on disconnect, so waviServiceApi keeps its last reference.
        public void onServiceDisconnected(ComponentName className) {

        }
    };

    /**
     * Last step of the permission stage: it decides whether to ask for the overlay permission and
     * then starts the service.
     */
    private void onRequestPermissionsGranted() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isDebugMode = prefs.getBoolean(getString(com.lanterio.main.R.string.pref_debug_log), false);

        // The phone type is only logged; the switch does not change the flow.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        switch (tm.getPhoneType()) {
            case TelephonyManager.PHONE_TYPE_CDMA:
                Log.d("Phone Type: CDMA");
                break;
            case TelephonyManager.PHONE_TYPE_GSM:
                Log.d("Phone Type: GSM");
                break;
            case TelephonyManager.PHONE_TYPE_NONE:
                Log.d("Phone Type: NONE");
                break;
            case TelephonyManager.PHONE_TYPE_SIP:
                Log.d("Phone Type: SIP");
                break;
            default:
                Log.d("Phone Type: UNKNOWN");
                break;
        }

        // Before Android 6 (M) there is no runtime overlay permission to request, so the service
        // starts at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // start wavi service
            startWaviService();
        } else {

            // The overlay prompt appears at most once per install. If the permission is already
            // granted, or the stored flag shows it was asked before, the service starts directly.
            if (Settings.canDrawOverlays(this) || prefs.getBoolean(getString(com.lanterio.main.R.string.pref_permission_display_key), false)) {
                // start wavi service
                startWaviService();
            } else {
                // show dialog that it need "display overlaid" permission
                new AlertDialog.Builder(this)
						.setMessage(R.string.permissions_display)
						.setCancelable(false)
						.setPositiveButton(R.string.string_button_ok,

								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

                                        // Opens the overlay setting for this package. On return,
                                        // onActivityResult starts the service whatever the user
                                        // chose there.
                                        Intent intent = new Intent(
                                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                                Uri.parse("package:" + getPackageName()));
                                        startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
									}
								})
						.setNegativeButton(R.string.string_button_cancel,

								new DialogInterface.OnClickListener() {

									// Refusing the overlay permission does not stop startup; the
									// service starts anyway.
									@Override
									public void onClick(DialogInterface dialog, int which) {

                                        // start wavi service
                                        startWaviService();
									}
								}).show();
                // mark the "display overlaid" permission has been asked, we
                // will not ask again any-more
                prefs.edit().putBoolean(getString(com.lanterio.main.R.string.pref_permission_display_key), true).commit();
            }
        }
    }
    
    /**
     * The denied path, Cancel on the partial-grant dialog and Cancel on the never-ask dialog all
     * end here, and the launcher finishes without binding the service.
     */
    private void onRequestPermissionsRejected() {
        
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards every result to permissionUtils, including the re-request after a partial
        // grant, because that re-request uses the same PERMISSION_REQUEST_CODE. permissionUtils
        // itself is created by the delayed runnable in onCreate.
        permissionUtils.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public void PermissionGranted(int request_code) {
        android.util.Log.e("PERMISSION","GRANTED");
        onRequestPermissionsGranted();
    }

    @Override
    public void PartialPermissionGranted(int request_code, ArrayList<String> granted_permissions) {
        android.util.Log.e("PERMISSION","PARTIALLY GRANTED");
        // The rationale dialog cannot be dismissed: OK asks for the permissions again and Cancel
        // ends the launcher.
        new AlertDialog.Builder(this)
                .setMessage(R.string.scan_rationale)
                .setCancelable(false)
                .setPositiveButton(R.string.string_button_ok,

                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Requests the whole list again, including permissions already
                                // granted, with the same code as the first check.
                                String[] permissionArray=permissions.toArray(new String[permissions.size()]);
                                ActivityCompat.requestPermissions(LauncherActivity.this,permissionArray,PermissionUtils.PERMISSION_REQUEST_CODE);
                            }
                        })
                .setNegativeButton(R.string.string_button_cancel,

                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                onRequestPermissionsRejected();
                            }
                        }).show();
    }

    @Override
    public void PermissionDenied(int request_code) {
        android.util.Log.e("PERMISSION","DENIED");
        onRequestPermissionsRejected();
    }

    @Override
    public void NeverAskAgain(int request_code) {
        android.util.Log.e("PERMISSION","NEVER ASK AGAIN");
        // The message starts as the general text. Each later check that finds a permission still
        // missing overwrites it, so the last missing permission in check order wins; for example,
        // if both CALL_PHONE and RECORD_AUDIO are missing, the record-audio text is shown.
        String msg = getString(R.string.permissions);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                msg = getString(R.string.permissions_notification);
            }
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.BLUETOOTH)
                    != PackageManager.PERMISSION_GRANTED) {
                msg = getString(R.string.permissions_bluetooth);
            }
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED) {
                msg = getString(R.string.permissions_bluetooth_connect);
            }
        }
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CHANGE_NETWORK_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            msg = getString(R.string.permissions_change_network_state);
        }
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            msg = getString(R.string.permissions_read_phone_state);
        }
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            msg = getString(R.string.permissions_call_phone);
        }
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            msg = getString(R.string.permissions_read_contacts);
        }
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            msg = getString(R.string.permissions_record_audio);
        }
        if (TextUtils.isEmpty(msg)) {
            onRequestPermissionsGranted();
        } else {
            // Non-cancelable. OK sends the user to this app's system settings page, and Cancel
            // ends the launcher.
            new AlertDialog.Builder(this)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.string_button_ok,

                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // let the user grant the permission in the app settings
                                    Intent intent = new Intent(
                                            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    // PERMISSION_REQUEST_CODE_SETTING brings control back to
                                    // onActivityResult, which checks the permissions again.
                                    startActivityForResult(intent, PermissionUtils.PERMISSION_REQUEST_CODE_SETTING);
                                }
                            })
                    .setNegativeButton(R.string.string_button_cancel,

                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    onRequestPermissionsRejected();
                                }
                            }).show();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // unbindService throws IllegalArgumentException when nothing was bound, for example after
        // denied permissions or in a duplicate launcher, so the exception is swallowed.
        try {
            
            unbindService(serviceConnection);
        } catch (Exception e) {
            
        }
        
        if(shouldResetInstance) {

            instance = null;
        }
    }

    @Override
    public void onClick(View view) {

        // Accept on the launcher screen goes straight to activation and skips the separate terms
        // screen that the operator-info path shows.
        if (view.getId() == R.id.launcher_accept_button) {

            // start activation activity
            startActivationActivity();
        } else if (view.getId() == R.id.launcher_decline_button) {

            finish();
        } else if (view.getId() == R.id.launcher_tnc_link) {

            // Only displays the terms. It is started without a request code, so closing it returns
            // to the launcher with no change of state.
            Intent intent = new Intent(this, OtherWebActivity.class);
            intent.putExtra(getString(com.lanterio.main.R.string.argument_web_info_type_key), OtherWebActivity.InfoType.INFO_TNC);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than RESULT_OK from the terms screen, including a back press, counts as
        // declining.
        if (requestCode == TNC_WEB_REQ_CODE) {
            
            if (resultCode == Activity.RESULT_OK) {

                startActivationActivity();
            } else {

                isQuitting = true;
                finish();
            }
        } else if (requestCode == ACTIVATION_REQ_CODE) {
            
            // A successful activation goes to startLinphone, which waits for the phone service
            // before it opens MainActivity.
            if (resultCode == Activity.RESULT_OK) {

                startLinphone();
            } else {

                isQuitting = true;
                finish();
            }
        }else if(requestCode==PermissionUtils.PERMISSION_REQUEST_CODE_SETTING){
            // Back from app settings, whatever the result code: the full list goes through
            // permissionUtils again, and the early return skips super.
            permissionUtils.check_permission(permissions,getString(R.string.permissions),PermissionUtils.PERMISSION_REQUEST_CODE);
            return;
        }else if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            // Runs whether or not the overlay permission was granted.
            startWaviService();
        }
        // Reached for the terms, activation and overlay codes and for any code not handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    
    /**
     * BIND_AUTO_CREATE creates the service if needed. The flow then continues in
     * onServiceConnected.
     */
    private void startWaviService() {
        
        // Callers are the permission stage, the overlay result and the retry button of the
        // start-service dialog; once the user has declined, none of them may bind.
        if (isQuitting) {
            
            return;
        }
        
        // only start to initialize app after successful start wavi service
        bindService(new Intent(this, WaviService.class), serviceConnection,
                Activity.BIND_AUTO_CREATE);
    }

    /**
     * The result returns under ACTIVATION_REQ_CODE. There, RESULT_OK starts the phone service and
     * MainActivity, and anything else quits.
     */
    private void startActivationActivity() {

        startActivityForResult(new Intent(this, ActivationMsisdnActivity.class), ACTIVATION_REQ_CODE);
    }

	/**
	 * Turns a dotted version into a number whose digits compare like the version. Every character
	 * except digits and dots is dropped, the first three parts are zero-padded to three digits and
	 * then joined. For example, "v2.5.10" becomes "2.5.10", then "002", "005" and "010", joined as
	 * "002005010" and parsed as 2005010.
	 */
	public long convertVersionToLong(String version) {

		String versionNonSplit = "";
		int i = 0;
		String[] verArray = version.replaceAll("[^\\d.]", "").split("\\.");
		if ((verArray != null)) {

			for (i = 0; i < verArray.length; i++) {
				if (i == 3) {
					// max 3 numbers for each version number
					break;
				}
				try {
					// %03d sets a minimum width, so a part with more than three digits keeps its
					// full length; for example, 1000 stays "1000".
					verArray[i] = String.format("%1$03d", Integer.valueOf(verArray[i]));
				} catch (Exception e) {

				}
			}
		}
		for (i = 0; i < verArray.length; i++) {
			if (i == 3) {
				// max 3 numbers for each version number
				break;
			}
			versionNonSplit += verArray[i];
		}

		// Three padded parts give nine digits, which fit easily in a long.
		return Long.parseLong(versionNonSplit);
	}

    /**
     * Equal versions count as latest, and only a strictly smaller current value returns false. For
     * example, current "2.5.9" (2005009) against latest "2.5.10" (2005010) gives false.
     */
    public boolean isAppVersionLatest(String appCurrentVersion, String appLastestVersion){
        boolean isAppVersionLatest=false;
        long currentVerNonSplit=convertVersionToLong(appCurrentVersion);
        long lastestVerNonSplit=convertVersionToLong(appLastestVersion);
        if(currentVerNonSplit>=lastestVerNonSplit) {
            return true;
        }
        return isAppVersionLatest;
    }
    /**
     * Compares this build's internal version name with the latest version stored in AppInfo. If
     * the build is older, it posts a non-cancelable update prompt and returns false so the caller
     * stops. OK goes to the store, and cancelListener decides what skipping the update leads to.
     */
    private boolean checkVersion(final DialogInterface.OnClickListener cancelListener) {

        AppInfo loginReqParams = AppDataMgr.getAppInfo(LauncherActivity.this);
        if (!isAppVersionLatest(getString(R.string.string_internal_version_name),loginReqParams.getLatestAppVersion()))
        {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        new AlertDialog.Builder(LauncherActivity.this).setMessage(R.string.string_new_version)
                                .setCancelable(false).setPositiveButton(R.string.string_button_ok, updateAppListener)
                                .setNegativeButton(R.string.string_button_cancel, cancelListener).show();
                    } catch (Exception e) {

                    }
                }
            });

            return false;
        } else {

            return true;
        }
    }

    /**
     * Tries the market: scheme first and falls back to the web store page when no app handles it.
     * If neither opens, nothing is shown, but the launcher finishes in every case.
     */
    private void startGooglePlay() {
        
        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        try
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        }
        catch (android.content.ActivityNotFoundException anfe)
        {
            try
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            }
            catch (android.content.ActivityNotFoundException anfe2)
            {
                
            }
        }
        
        finish();
    }
    
    /**
     * The terms screen opens 1000 ms later through mHandler. Its result returns under
     * TNC_WEB_REQ_CODE, where RESULT_OK leads to activation and anything else quits.
     */
    private void startTermsAndCondition() {
        
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                
                // start terms and conditions activity
                Intent tncIntent = new Intent(LauncherActivity.this, TncWebActivity.class);
                // Passes the same info-type extra as the terms link in onClick.
                tncIntent.putExtra(getString(com.lanterio.main.R.string.argument_web_info_type_key), OtherWebActivity.InfoType.INFO_TNC);
                startActivityForResult(tncIntent, TNC_WEB_REQ_CODE);
                
            }
        }, 1000);
    }
    
    /**
     * If WaviPhoneService already reports ready, MainActivity opens at once. Otherwise the service
     * is started and ServiceWaitThread polls until it is ready.
     */
    private void startLinphone() {
            
        if (WaviPhoneService.isReady()) {
            
            onServiceReady();
        } else {
            
            startService(new Intent(Intent.ACTION_MAIN).setClass(this, WaviPhoneService.class));
            mThread = new ServiceWaitThread();
            mThread.start();
        }
    }

    /**
     * The launch intent's data Uri is forwarded to MainActivity, and the launcher finishes so that
     * back does not return to it.
     */
    private void onServiceReady() {
        
        final Intent intent = new Intent().setClass(LauncherActivity.this, MainActivity.class)
                .setData(getIntent().getData());
        
        startActivity(intent);
        finish();
    }
    
    /**
     * Offers a retry of the service bind: OK calls startWaviService again and Cancel exits through
     * onExitListener. message is a string resource id.
     */
    private void showStartServiceDialog(final int message) {
        
        mHandler.post(new Runnable() {

            @Override
            public void run() {

                // Any exception while building or showing the dialog is swallowed, so a dialog
                // posted after the activity window is gone is dropped silently; the other show
                // helpers do the same.
                try {

                    new AlertDialog.Builder(LauncherActivity.this)
							.setMessage(message)
							.setCancelable(false)
							.setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {

                                            startWaviService();
										}
									}).setNegativeButton(R.string.string_button_cancel, onExitListener).show();
                } catch (Exception e) {

                }
            }
        });

    }

    /**
     * Single-button warning whose listener decides what follows. Every shown caller passes
     * startAppIfActivatedListener.
     */
    private void showWarningDialog(final String msg, final DialogInterface.OnClickListener onClickListener) {

        mHandler.post(new Runnable() {

            @Override
            public void run() {

                try {

                    new AlertDialog.Builder(LauncherActivity.this)
							.setMessage(msg)
							.setCancelable(false)
							.setPositiveButton(R.string.string_button_ok, onClickListener).show();
                } catch (Exception e) {

                }
            }
        });

    }

    /**
     * Dead-end dialog: its only button finishes the launcher.
     */
    private void showExitDialog(final String msg) {

        mHandler.post(new Runnable() {

            @Override
            public void run() {

                try {

                    new AlertDialog.Builder(LauncherActivity.this)
							.setMessage(msg)
							.setCancelable(false)
							.setPositiveButton(R.string.string_button_ok, onExitListener)
							.show();
                } catch (Exception e) {

                }
            }
        });

    }

    /**
     * Used for app-check error codes that no other branch matches. OK resets the stored app info
     * and finishes.
     */
    private void showDeactivateDialog(final String msg) {

        mHandler.post(new Runnable() {

            @Override
            public void run() {

                try {

                    new AlertDialog.Builder(LauncherActivity.this)
							.setMessage(msg)
							.setCancelable(false)
							.setPositiveButton(R.string.string_button_ok, deactivateAppListener).show();
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Unlike the prompt from checkVersion, this one has no Cancel button, so the user can only go
     * to the store.
     */
    private void showUpdateDialog(final String msg, final DialogInterface.OnClickListener onClickListener) {

        mHandler.post(new Runnable() {

            @Override
            public void run() {

                try {

                    new AlertDialog.Builder(LauncherActivity.this)
							.setMessage(msg)
							.setCancelable(false)
							.setPositiveButton(R.string.string_button_ok, onClickListener)
							.show();
                } catch (Exception e) {

                }
            }
        });

    }
    
    /**
     * Maps the service's initialization callbacks onto the launcher's screens and dialogs. Dialogs
     * go through the show helpers, which post to mHandler, so the thread that calls these methods
     * does not matter for them.
     */
    private class WaviAppListener extends AppListener {
        
        @Override
        public void connectionError() {

            // A network failure still lets an already activated install start; any other install
            // ends when OK is pressed.
            showWarningDialog(getString(R.string.string_error_no_network), startAppIfActivatedListener);
        }

        @Override
        public void activationAbort() {

            finish();
        }
        
        @Override
        public void activationDone() {
            
            startLinphone();
        }
        
        @Override
        public void onOperatorInfoComplete() {

            // Operator info has arrived. After the version check the user goes to the terms
            // screen; with an outdated build, Cancel on the update prompt still reaches the terms
            // through startActivationListener.
            if (checkVersion(startActivationListener)) {

                // show terms and conditions before activation
                startTermsAndCondition();
            }
        }
        
        @Override
        public void onOperatorInfoError(int errorCode, String errorMessage, Exception reason) {

            // Code 402 leads to the update prompt, using the error's own message or fixed English
            // text when there is none. Any other code ends the launcher with the error message or
            // the generic failure string.
            if (errorCode == 402) {

                if (errorMessage != null)
                    showUpdateDialog(errorMessage, updateAppListener);
                else
                    showUpdateDialog("Your software version is outdated. Please update the software.", updateAppListener);
            } else if (errorMessage != null) {
                
                showExitDialog(errorMessage);
            } else {

                showExitDialog(getString(R.string.string_error_fail_to_connect));
            }
        }
        
        @Override
        public void onAppCheckComplete() {

            // App check is done. A current build goes straight to startLinphone; an outdated one
            // shows the update prompt, whose Cancel starts the app only if it is activated.
            if (checkVersion(startAppIfActivatedListener)) {

                // check complete and app is activated
                startLinphone();
            }
        }
        
        @Override
        public void onAppCheckError(int errorCode, String errorMessage, Exception reason) {

            // Codes 200 and 531 warn and still start an activated install, 417 and 999 end the
            // launcher, 402 offers the update, and any other code goes through the deactivate
            // dialog. Each branch falls back to a resource string or fixed text when errorMessage
            // is null.
            if (errorCode == 200 || errorCode == 531) {

                if (errorMessage != null)
                    showWarningDialog(errorMessage, startAppIfActivatedListener);
                else
                    showWarningDialog(getString(R.string.string_error_fail_to_connect), startAppIfActivatedListener);
            } else if (errorCode == 417 || errorCode == 999)  {

                if (errorMessage != null)
                    showExitDialog(errorMessage);
                else
                    showExitDialog(getString(R.string.string_error_fail_to_connect));
            } else if (errorCode == 402) {

                // application information or version related error
                if (errorMessage != null)
                    showUpdateDialog(errorMessage, updateAppListener);
                else
                    showUpdateDialog("Your software version is outdated. Please update the software.", updateAppListener);
            } else {

                // some other errors
                if (errorMessage != null)
                    showDeactivateDialog(errorMessage);
                else
                    showDeactivateDialog(getString(R.string.string_error_no_user_found));
            }
        }

		/**
		 * Does nothing; version enforcement in this activity comes from checkVersion and the 402
		 * branches.
		 */
		@Override
		public void forceUpdateVersion(String appCurrentVersion, String appLastestVersion) {

		}
    }
    
    /**
     * Polls WaviPhoneService.isReady every 30 ms with no time limit, then posts onServiceReady to
     * mHandler so MainActivity is started on the handler's thread.
     */
    private class ServiceWaitThread extends Thread {

        @Override
        public void run() {
            while (!WaviPhoneService.isReady()) {
                try {
                    sleep(30);
                } catch (InterruptedException e) {
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onServiceReady();
                }
            });
            // Cleared right after the post, which may be before onServiceReady has run.
            mThread = null;
        }
    }
}
