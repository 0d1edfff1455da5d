/*
 * Main tabbed screen of the app. It hosts dialer, history, contact and others tabs, whose
 * fragments are created lazily once the bound WaviService connects. It listens to LinphoneManager
 * for call, message and registration events: incoming and outgoing calls are routed to separate
 * call activities, and call-end status text is turned into retry dialogs, toasts and a failure
 * tone. The static instance is published when the service connects, and other code reaches the
 * activity through instance() to raise dialogs, which are always posted to the main-thread
 * handler. Content observers keep the history badge count and cached contact data current, and
 * onDestroy unregisters them, unbinds and reconciles the service-mode preference.
 */
package com.lanterio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.readystatesoftware.viewbadger.BadgeView;
import com.lanterio.launcher.LauncherActivity;
import com.lanterio.service.ContactUtility;
import com.lanterio.service.WaviConstant;
import com.lanterio.service.WaviService;
import com.lanterio.service.data.CallHistoryConstants;

import hk.com.pelvelor.supertalk.R;
import hk.com.pelvelor.supertalk.service.data.CallHistoryProvider;

import java.io.File;
import java.io.FileInputStream;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneCore;
import org.linphone.core.OnlineStatus;

/**
 * Implements ContactPicked so fragments can ask for a call through setAddresGoToDialerAndCall. The
 * Linphone listener roles are attached in onResume and removed in onDestroy.
 */
public class MainActivity extends FragmentActivity implements ContactPicked, LinphoneSimpleListener.LinphoneOnCallStateChangedListener, LinphoneSimpleListener.LinphoneOnMessageReceivedListener, LinphoneSimpleListener.LinphoneOnRegistrationStateChangedListener, TabHost.OnTabChangeListener {
	/**
	 * onCallStateChanged compares these strings by exact equality against the statusText it
	 * receives. Text that matches none of them falls through to the generic "cannot reach" toast
	 * plus tone.
	 */
	private static final String CALL_TERMINATED = "Call terminated";
	private static final String CALL_RELEASED = "Call released";
	private static final String CALL_ENDED = "Call ended";
	private static final String SIP_ERROR_404 = "User not found.";
	private static final String SIP_ERROR_484 = "Address Incomplete";
	private static final String SIP_ERROR_603 = "Call declined.";
	private static final String SIP_ERROR_486 = "User is busy.";
	private static final String SIP_ERROR_480 = "User is temporarily unavailable.";
	private static final String SIP_ERROR_415 = "Incompatible media parameters.";
    /**
     * Request codes for started activities. onActivityResult acts only on
     * PREFERENCE_AUDIO_REQ_CODE and RINGTONE_REQ_CODE and passes every other code to the
     * superclass.
     */
    public static final int CALL_ACTIVITY_REQ_CODE = 10;
    public static final int RINGTONE_REQ_CODE = 11;
    public static final int PREFERENCE_AUDIO_REQ_CODE = 12;
    public static final int CALL_FORWARD_REQ_CODE = 13;
    public static final int OFFLINE_CALL_FORWARD_REQ_CODE = 14;
	/**
	 * Assigned only in onServiceConnected, so instance() throws until the service binding has
	 * completed.
	 */
	private static MainActivity instance;
	/**
	 * Created on the main thread with the activity, so every Runnable posted here runs on the UI
	 * thread. That lets listener callbacks from other threads show dialogs and toasts; it is also
	 * the delivery handler of the call-history observer.
	 */
	private Handler mHandler = new Handler();
	private TabHost mTabHost;
	private AlertDialog callErrorDialog;
	private AlertDialog connectErrorDialog;
	private AlertDialog registerErrorDialog;
	private AlertDialog postRegisterCheckErrorDialog;
	private AlertDialog postRegisterCheckWarningDialog;
	private AlertDialog postRegisterCheckReconnectDialog;
	private View loadingView;
	private MediaPlayer busyToneMediaPlayer;
	/**
	 * Created in newTab for the history tab only; refreshHistoryBadge shows, hides and labels it.
	 */
	private BadgeView historyBadge;
	private CallHistoryObserver callHistoryObserver;
	private ContactContentObserver contactObserver;
	/**
	 * Null until onServiceConnected. While it is null, onTabChanged does nothing, so no tab
	 * fragment is attached before the binding completes.
	 */
	private WaviService waviServiceApi;
	private DialerFragment dialerFragment;
	private ContactFragment contactFragment;
	private HistoryFragment historyFragment;
	private OtherFragment otherFragment;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to WaviService.LocalBinder, which only works when the service
            // runs in this process.
            waviServiceApi = ((WaviService.LocalBinder)service).getService();
            // Fragments that already exist get the API here; fragments created later receive it in
            // updateTab.
            if(historyFragment != null) {
            	historyFragment.setWaviServiceApi(waviServiceApi);
            }
            if(dialerFragment != null) {
            	dialerFragment.setWaviServiceApi(waviServiceApi);
            }
            if(otherFragment != null) {
            	otherFragment.setWaviServiceApi(waviServiceApi);
            }
            // Replays the current tab after the callback returns. Earlier onTabChanged calls were
            // ignored because waviServiceApi was null, so this is what first attaches the dialer
            // fragment.
            mHandler.post(new Runnable() {
				public void run() {
					onTabChanged(currentTabId);
				}
			});
            instance = MainActivity.this;
            try {
				LinphoneManager.getInstance().setWaviServiceApi(waviServiceApi);
			} catch (Exception ex) {
			}
            // Runs the sync calls on a background thread so they do not block the UI. Each call
            // has its own try, so a failed history sync still lets the message sync run.
            new Thread() {
				public void run() {
					try {
						waviServiceApi.syncCallHistory(null);
					} catch (RemoteException e) {
					}
					try {
						waviServiceApi.syncSystemMessage(null);
					} catch (RemoteException e) {
					}
				}
			}.start();
        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };
    
    /**
     * Shared by the back-press confirmation and by the post-register error dialog for status codes
     * other than 531.
     */
    private DialogInterface.OnClickListener exitDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			exit();
		}
	};
	
	/**
	 * Label string of the selected tab. It doubles as the TabHost tag and the fragment tag, and
	 * onCreate sets it to the numpad label.
	 */
	private String currentTabId = null;
    /**
     * Also bound to the main thread, used only to post log-upload toasts.
     */
    private Handler uploadLogFileHandler = new Handler();
	/**
	 * Throws a RuntimeException rather than returning null when the service has not yet connected.
	 */
	public static final MainActivity instance() {
		if (instance != null) {
			return instance;
		}
		throw new RuntimeException("MainActivity not instantiated yet");
	}

	static final boolean isInstanciated() {
		return instance != null;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Without a running LinphoneManager, the activity forwards its intent data to
        // LauncherActivity and finishes early. In that case no observers, views or binding exist,
        // and onDestroy's separate try blocks let the teardown continue past the failing
        // unregister and unbind calls.
        if (!LinphoneManager.isInstanciated()) {
            Log.e("No service running: avoid crash by starting the launcher", this.getClass().getName());
            startActivity(new Intent().setClass(this, LauncherActivity.class).setData(getIntent().getData()));
            finish();
            return;
        }
		contactObserver = new ContactContentObserver();
		getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_LOOKUP_URI, true, contactObserver);
		// Must be set before setupTabs. When newTab builds the history tab, refreshHistoryBadge
		// then sees numpad as current and takes the counting branch instead of clearing badges.
		currentTabId = getResources().getString(R.string.string_tab_numpad);
		setContentView(R.layout.main_activity_layout);
		loadingView = findViewById(R.id.main_progress_layout);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // Any tab-change callback raised while tabs are added is ignored by onTabChanged, because
        // the service is not bound yet.
        mTabHost.setOnTabChangedListener(this);
        setupTabs();
        Intent svcIntent = new Intent(this, WaviService.class);
        // Bound through the application context, so onDestroy must unbind through that same
        // context.
        getApplicationContext().bindService(svcIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	protected void onResume() {
		super.onResume();
		// Removing before adding keeps repeated resumes from registering this activity twice.
		LinphoneManager.removeListener(this);
		LinphoneManager.addListener(this);
		try {
			LinphoneManager.getInstance().initialInitFromConf();
		} catch (Exception ex) {
		}
		// Picks the last call in IncomingReceived or CallIncomingEarlyMedia state, else the first
		// call. For example, calls [outgoing, incoming] select the incoming one, which opens
		// IncomingCallActivity; a single connected call opens IncallActivity.
		LinphoneCall[] calls = LinphoneManager.getLc().getCalls();
		if (calls.length > 0) {
			LinphoneCall call = null;
			for (LinphoneCall c : calls) {
				if (c.getState() == LinphoneCall.State.IncomingReceived || c.getState() == LinphoneCall.State.CallIncomingEarlyMedia) {
					call = c;
				}
			}
			if (call == null) {
				call = calls[0];
			}
			LinphoneCall.State callState = call.getState();
			if (callState == LinphoneCall.State.IncomingReceived || callState == LinphoneCall.State.CallIncomingEarlyMedia) {
				startActivity(new Intent(this, IncomingCallActivity.class));
			} else {
				startActivity(new Intent(this, IncallActivity.class));
			}
		}
		// Presence is set to Online on every resume, and only if the manager still exists.
		refreshStatus(OnlineStatus.Online);
		// On the first resume the service is usually not bound yet, and onServiceConnected
		// performs the same tab replay and sync. Later resumes do it here.
		if(waviServiceApi != null) {
			mHandler.post(new Runnable() {
				public void run() {
					onTabChanged(currentTabId);
				}
			});
	        new Thread() {
				public void run() {
					try {
						waviServiceApi.syncCallHistory(null);
					} catch (RemoteException e) {
					}
					try {
						waviServiceApi.syncSystemMessage(null);
					} catch (RemoteException e) {
					}
				}
			}.start();
        }
	}

	protected void onDestroy() {
        try {
        	getContentResolver().unregisterContentObserver(contactObserver);
        } catch(Exception e) {}
        try {
        	getContentResolver().unregisterContentObserver(callHistoryObserver);
        } catch(Exception e) {}
        try {
        	getApplicationContext().unbindService(serviceConnection);
        } catch(Exception e) {}
		if (postRegisterCheckErrorDialog != null) {
			postRegisterCheckErrorDialog.dismiss();
		}
		// Both flags default to pref_connect_auto_default. If the displayed service mode differs
		// from the actual one, the displayed value is copied into actual; for example,
		// actual=false and display=true results in actual being written as true.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Resources res = this.getResources();
		boolean actual = prefs.getBoolean(res.getString(com.lanterio.main.R.string.pref_service_mode_actual), res.getBoolean(com.lanterio.main.R.bool.pref_connect_auto_default));
		boolean display = prefs.getBoolean(res.getString(com.lanterio.main.R.string.pref_service_mode_display), res.getBoolean(com.lanterio.main.R.bool.pref_connect_auto_default));
		if(display != actual) {
		    SharedPreferences.Editor editor = prefs.edit();
		    editor.putBoolean(res.getString(com.lanterio.main.R.string.pref_service_mode_actual), display);
		    editor.commit();
		}
		LinphoneManager.removeListener(this);
		// If a connect error dialog is still open at destroy time, the app exits. A register error
		// dialog also resets app info through the service before exiting.
		if(connectErrorDialog != null) {
			connectErrorDialog.dismiss();
			connectErrorDialog = null;
			exit();
		}
		if(registerErrorDialog != null) {
			registerErrorDialog.dismiss();
			registerErrorDialog = null;
            try {
            	waviServiceApi.resetAppInfo();
			} catch(Exception e) {}
			exit();
		}
		super.onDestroy();
	}
	
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Audio preferences are reloaded whatever the result code, including a cancel.
        if(requestCode == PREFERENCE_AUDIO_REQ_CODE) {
        	reloadConfig();
        } else if(requestCode == RINGTONE_REQ_CODE && resultCode == Activity.RESULT_OK) {
            Uri ringUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (ringUri != null) {
                 if(ringUri.toString().startsWith("content://")) {
                	 SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                	 editor.putString(getString(com.lanterio.main.R.string.pref_ringtone_key), ringUri.toString());
                	 editor.putString(getString(com.lanterio.main.R.string.pref_audio_ringtone), ringUri.toString());
                	 editor.commit();
                	 org.linphone.mediastream.Log.e("print uri:"+ringUri.toString());
                 }
            	 else {
                	 SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                	 editor.putString(getString(com.lanterio.main.R.string.pref_ringtone_key), ringUri.getPath());
                	 editor.putString(getString(com.lanterio.main.R.string.pref_audio_ringtone), ringUri.getPath());
                	 editor.commit();
                	 org.linphone.mediastream.Log.e("print uri:"+ringUri.getPath());
                 }
            } 
        } else {
        	super.onActivityResult(requestCode, resultCode, data);
        }
    }
	
	public void onBackPressed() {
        // The dialog cannot be dismissed by back or an outside tap. OK calls exit() and Cancel
        // only closes the dialog.
        new AlertDialog.Builder(this).setMessage(R.string.string_confirm_exit).setCancelable(false)
                .setPositiveButton(R.string.string_button_ok, exitDialogListener)
                .setNegativeButton(R.string.string_button_cancel, null).show();
    }
	
	public void exit() {
        // The flag is committed synchronously before the SIP unregister, finish and service stop.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(WaviConstant.HAS_INITIALIZE_KEY, true).commit();
        try {
			LinphoneManager.getInstance().performSIPunregisterAndExit();
		} catch (Exception e) {
		}
        this.finish();
        stopService(new Intent(Intent.ACTION_MAIN).setClass(this, WaviPhoneService.class));
	}
	
	/**
	 * Re-reads the configuration, unregisters and then registers again only if the actual
	 * service-mode flag is on. A configuration exception is ignored, and the unregister still
	 * runs.
	 */
	private void reloadConfig() {
		try {
			LinphoneManager.getInstance().initFromConf();
		} catch (LinphoneManager.LinphoneConfigException e) {
			
		}
		LinphoneManager.getInstance().performSIPunregisterAndExit();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean autoConnect = prefs.getBoolean(this.getResources().getString(com.lanterio.main.R.string.pref_service_mode_actual), this.getResources().getBoolean(com.lanterio.main.R.bool.pref_connect_auto_default));
		if(autoConnect) {
			LinphoneManager.getInstance().performSIPregister();
		}
	}

	/**
	 * Required by the implemented interface; it does nothing in this activity.
	 */
	@Override
	public void goToDialer() {
	}

	private void refreshStatus(OnlineStatus status) {
		// Sends presence only while the manager is instantiated.
		if (LinphoneManager.isInstanciated()) {
			LinphoneManager.getLcIfManagerNotDestroyedOrNull().setPresenceInfo(0, "", status);
		}
	}

	/**
	 * Callers pass length 1, which equals Toast.LENGTH_LONG. Posting makes this usable from the
	 * listener threads.
	 */
	private void displayCallErrorToast(final String message, final int length) {
		mHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), message, length).show();
			}
		});
	}
	
    /**
     * Each display method dismisses its earlier dialog of the same kind before building a new one,
     * so at most one of each kind is shown. The builder uses the static instance as context, and
     * any exception while building is swallowed.
     */
    public void displayConnectErrorDialog() {
        mHandler.post(new Runnable() {
            public void run() {
            	try {
                    if (connectErrorDialog != null) {
                        connectErrorDialog.dismiss();
                        connectErrorDialog = null;
                    }
                    connectErrorDialog = new AlertDialog.Builder(MainActivity.instance)
                            .setMessage(R.string.string_error_network_disconnected).setCancelable(false)
                            .setPositiveButton(R.string.string_button_ok, null).show();
            	} catch(Exception ex) {}
            }
        });
    }

    /**
     * Posted to the same handler, so it runs after any display request queued before it.
     */
    public void dismissConnectErrorDialog() {
        mHandler.post(new Runnable() {
            public void run() {
            	try {
                    if (connectErrorDialog != null) {
                        connectErrorDialog.dismiss();
                        connectErrorDialog = null;
                    }
            	} catch(Exception ex) {}
            }
        });
    }
    
    /**
     * OK resets app info through the service, then calls exit(). A reset failure is ignored so the
     * exit still happens.
     */
    public void displayRegisterErrorDialog() {
        mHandler.post(new Runnable() {
            public void run() {
            	try {
                    if (registerErrorDialog != null) {
                        registerErrorDialog.dismiss();
                        registerErrorDialog = null;
                    }
                    registerErrorDialog = new AlertDialog.Builder(MainActivity.instance)
                            .setMessage(R.string.string_error_no_user_found).setCancelable(false)
                            .setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									try {
						            	waviServiceApi.resetAppInfo();
									} catch(Exception e) {}
									exit();
								}
							}).show();
            	} catch(Exception ex) {}
            }
        });
    }

	/**
	 * Retry redials the username with null name and photo. setAddresGoToDialerAndCall places the
	 * call only when no call is active.
	 */
	public void displayCallErrorDialog(final String message, final String username) {
		mHandler.post(new Runnable() {
			public void run() {
				try {
					if (callErrorDialog != null) {
		                callErrorDialog.dismiss();
		                callErrorDialog = null;
		            }
					callErrorDialog = new AlertDialog.Builder(MainActivity.instance)
					    .setMessage(message).setCancelable(false)
					    .setNegativeButton(R.string.string_outgoing_fail_dialog_close, null)
					    .setPositiveButton(R.string.string_outgoing_fail_dialog_retry, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									setAddresGoToDialerAndCall(username, null, null);
								}
							}).show();				    
				} catch(Exception ex) {}
			}
		});
	}
	
	/**
	 * Same as the two-argument form, but with a title; onCallStateChanged uses this form for
	 * decline, busy and unavailable.
	 */
	public void displayCallErrorDialog(final String title, final String message, final String username) {
		mHandler.post(new Runnable() {
			public void run() {
				try {
					if (callErrorDialog != null) {
		                callErrorDialog.dismiss();
		                callErrorDialog = null;
		            }
					callErrorDialog = new AlertDialog.Builder(MainActivity.instance)
					    .setTitle(title).setMessage(message).setCancelable(false)
					    .setNegativeButton(R.string.string_outgoing_fail_dialog_close, null)
					    .setPositiveButton(R.string.string_outgoing_fail_dialog_retry, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									setAddresGoToDialerAndCall(username, null, null);
								}
							}).show();				    
				} catch(Exception ex) {}
			}
		});
	}
	
	/**
	 * Runs on a new thread. If no player exists, it creates one on the voice-call stream, loads
	 * LinphoneManager's call-fail sound file, prepares it and starts it from the prepared
	 * listener. On completion the player is released and the field is nulled, so the next failure
	 * builds a fresh one; while a player exists, a call does nothing.
	 */
	private void playCallDisconnectTone() {
		new Thread() {
			public void run() {
				try {
					if(busyToneMediaPlayer == null) {
						busyToneMediaPlayer = new MediaPlayer();
						busyToneMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								busyToneMediaPlayer.release();
								busyToneMediaPlayer = null;
							}
						});
						busyToneMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							public void onPrepared(MediaPlayer mp) {
								mp.start();
							}
						});
						busyToneMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
						File soundFile = new File(LinphoneManager.getInstance().getCallFailSoundFile());
						FileInputStream fis = new FileInputStream(soundFile);
						busyToneMediaPlayer.setDataSource(fis.getFD());
						// The stream can be closed once setDataSource returns, because MediaPlayer
						// holds its own reference to the descriptor.
						fis.close();
						busyToneMediaPlayer.prepare();
					}
				} catch(Exception ex) {
					
				}
			}
		}.start();
	}

	@Override
	public void onRegistrationStateChanged(LinphoneCore.RegistrationState state) {
		// Registration changes reach only the dialer fragment, and only once it has been created.
		if (dialerFragment != null) {
			dialerFragment.onRegistrationStateChanged(state);
		}
	}

	@Override
	public void onCallStateChanged(final LinphoneCall call, final LinphoneCall.State state, final String statusText) {
		// IncomingReceived opens IncomingCallActivity, OutgoingInit opens IncallActivity, and
		// CallEnd, Error and CallReleased are mapped to user feedback below.
		if (state == LinphoneCall.State.IncomingReceived) {
			startActivity(new Intent(this, IncomingCallActivity.class));
		} else if (state == LinphoneCall.State.OutgoingInit) {
			startIncallActivity(call);
		} else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error || state == LinphoneCall.State.CallReleased) {
			LinphoneAddress address = call.getRemoteAddress();
			// Feedback needs a remote address with a username and non-null status text; otherwise
			// the end of the call is silent.
			if(address != null && statusText != null && address.getUserName() != null) {
				// The username is copied so the retry button in the error dialog can redial it.
				String destinationUsername = new String(address.getUserName());
				// 603 and 480 show the no-answer dialog and 486 the busy dialog. 415 shows an
				// incompatible-media toast, and 404, 484 and any unmatched text show the
				// cannot-reach toast. The normal end texts show nothing. The tone plays in every
				// case except 480 and the normal endings.
				if(statusText.equals(SIP_ERROR_603)) { //decline
					displayCallErrorDialog(getString(R.string.string_outgoing_fail_dialog_title), getString(R.string.string_outgoing_noanswer_state), destinationUsername);
					playCallDisconnectTone();
				} else if(statusText.equals(SIP_ERROR_486)) { //busy
					displayCallErrorDialog(getString(R.string.string_outgoing_fail_dialog_title), getString(R.string.string_outgoing_busy_state), destinationUsername);
					playCallDisconnectTone();
				} else if(statusText.equals(SIP_ERROR_480)) { //not available
					displayCallErrorDialog(getString(R.string.string_outgoing_fail_dialog_title), getString(R.string.string_outgoing_noanswer_state), destinationUsername);
				} else if(statusText.equals(SIP_ERROR_415)) { // not compatible
					displayCallErrorToast(getString(R.string.error_incompatible_media), 1);
					playCallDisconnectTone();
				} else if(statusText.equals(SIP_ERROR_404) || statusText.equals(SIP_ERROR_484)) {
					displayCallErrorToast(getString(R.string.string_outgoing_cannot_reach), 1);
					playCallDisconnectTone();
				} else if(statusText.equals(CALL_ENDED) || statusText.equals(CALL_TERMINATED) || statusText.equals(CALL_RELEASED)) {
				} else {
					displayCallErrorToast(getString(R.string.string_outgoing_cannot_reach), 1);
					playCallDisconnectTone();
				}
			}
			if(state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error) {
			} else if(state == LinphoneCall.State.Error) {
			}
		}
	}

	@Override
	public void setAddresGoToDialerAndCall(String uriOrPhoneNumber, String name, Uri photo) {
		// A new outgoing call is started only when the core has zero calls; otherwise the request
		// is dropped.
		if(LinphoneManager.getLc().getCallsNb() == 0) {
			LinphoneManager.getInstance().newOutgoingCall(uriOrPhoneNumber, name);
		}
	}

	public void startIncallActivity(LinphoneCall currentCall) {
		// Opens the call screen with VideoEnabled false under CALL_ACTIVITY_REQ_CODE, which
		// onActivityResult passes to the superclass.
		Intent intent = new Intent(this, IncallActivity.class);
		intent.putExtra("VideoEnabled",  false);
		startActivityForResult(intent, CALL_ACTIVITY_REQ_CODE);
	}

	/**
	 * Incoming chat messages need no action in this activity.
	 */
	@Override
	public void onMessageReceived(LinphoneAddress from, LinphoneChatMessage message, int position) {
	}
	
	private void setupTabs() {
		// setup() must run before addTab when the TabHost is found with findViewById.
		mTabHost.setup();
		mTabHost.getTabWidget().setDividerDrawable(null);
		// Tabs are added in this order: numpad, history, contact, others. Each tag is the tab's
		// label string.
		mTabHost.addTab(newTab(R.id.tab_numpad, R.string.string_tab_numpad, R.drawable.tab_dialer));
		mTabHost.addTab(newTab(R.id.tab_history, R.string.string_tab_history, R.drawable.tab_history));
		mTabHost.addTab(newTab(R.id.tab_contact, R.string.string_tab_contact, R.drawable.tab_contact));
		mTabHost.addTab(newTab(R.id.tab_others, R.string.string_tab_others, R.drawable.tab_other));
	}
	
	/**
	 * Inflates a custom indicator with an icon and text, tagged with the label string that
	 * onTabChanged later compares. The content is the tab's own placeholder view, which updateTab
	 * fills with a fragment.
	 */
	private TabHost.TabSpec newTab(int id, int labelId, int iconId) {
		View indicator = LayoutInflater.from(this).inflate(R.layout.main_activity_tab_item, (ViewGroup)findViewById(android.R.id.tabs), false);
		((ImageView) indicator.findViewById(R.id.tab_item_image)).setImageResource(iconId);
		// refreshHistoryBadge runs here before callHistoryObserver is assigned. Because
		// currentTabId is still numpad, it takes the counting branch, which does not touch the
		// observer.
		if(id == R.id.tab_history) {
			historyBadge = new BadgeView(this, indicator.findViewById(R.id.tab_item_layout));
			refreshHistoryBadge();
			callHistoryObserver = new CallHistoryObserver(mHandler);
			getContentResolver().registerContentObserver(CallHistoryProvider.CONTENT_URI, true, callHistoryObserver);
		}
		((TextView) indicator.findViewById(R.id.tab_item_text)).setText(labelId);
		return mTabHost.newTabSpec(getResources().getString(labelId)).setIndicator(indicator).setContent(id);
	}
	
	@Override
	public void onTabChanged(String tabId) {
		// Ignores changes until the service is bound and ignores null ids. The id is the tab's
		// label string, so it is matched against each label resource.
		if(waviServiceApi != null && tabId != null) {
			currentTabId = tabId;
			if(tabId.equals(getResources().getString(R.string.string_tab_numpad))) {
				updateTab(tabId, R.id.tab_numpad);
			} else if(tabId.equals(getResources().getString(R.string.string_tab_history))) {
				updateTab(tabId, R.id.tab_history);
				// Opening the history tab clears the badge and the unseen flags.
				refreshHistoryBadge();
			} else if(tabId.equals(getResources().getString(R.string.string_tab_contact))) {
				updateTab(tabId, R.id.tab_contact);
			} else if(tabId.equals(getResources().getString(R.string.string_tab_chat))) {
				updateTab(tabId, R.id.tab_chat);
			} else if(tabId.equals(getResources().getString(R.string.string_tab_others))) {
				updateTab(tabId, R.id.tab_others);
			}
			// Selection state is reset by hand: every indicator is cleared, then only the current
			// tab is marked selected.
			for(int index = 0; index < mTabHost.getTabWidget().getChildCount(); index++) {
				mTabHost.getTabWidget().getChildAt(index).setSelected(false);
			}
			mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).setSelected(true);
		}
	}
	
	/**
	 * Looks up the fragment by a tag equal to the tab id. If it is already attached nothing
	 * happens; otherwise the cached fragment is reused or created, given the service API where it
	 * takes one, and put into that tab's own placeholder. Exceptions are swallowed.
	 */
	private void updateTab(String tabId, int placeholder) {
		try {
			FragmentManager fm = getSupportFragmentManager();
			Fragment currentFragment = fm.findFragmentByTag(tabId);
            if (currentFragment == null) {
    			if(tabId.equals(getResources().getString(R.string.string_tab_numpad))) {
    				if(dialerFragment == null) {
    					dialerFragment = new DialerFragment();
    					dialerFragment.setWaviServiceApi(waviServiceApi);
    				}
    				fm.beginTransaction().replace(placeholder, dialerFragment, tabId).commit();
    			} else if(tabId.equals(getResources().getString(R.string.string_tab_contact))) {
    				if(contactFragment == null) {
    					contactFragment = new ContactFragment();
    				}
    				fm.beginTransaction().replace(placeholder, contactFragment, tabId).commit();
    			} else if(tabId.equals(getResources().getString(R.string.string_tab_others))) {
    				if(otherFragment == null) {
    					otherFragment = new OtherFragment();
    					otherFragment.setWaviServiceApi(waviServiceApi);
    				}
    				fm.beginTransaction().replace(placeholder, otherFragment, tabId).commit();
    			} else if(tabId.equals(getResources().getString(R.string.string_tab_history))) {
    				if(historyFragment == null) {
    					historyFragment = new HistoryFragment();
    					historyFragment.setWaviServiceApi(waviServiceApi);
    				}
    				fm.beginTransaction().replace(placeholder, historyFragment, tabId).commit();
    			}
            }
		} catch (Exception ex) {}
	}

	private void refreshHistoryBadge() {
		try {
			// On the history tab, the badge is hidden and every row with show_badge=1 is set to 0.
			// The observer is unregistered around the update so the write does not trigger
			// onChange, which would call this method again.
			if(getResources().getString(R.string.string_tab_history).equals(currentTabId)) {
				historyBadge.hide();
				getContentResolver().unregisterContentObserver(callHistoryObserver);
				ContentValues values = new ContentValues();
				values.put(CallHistoryConstants.SHOW_BADGE, 0);
				getContentResolver().update(CallHistoryProvider.CONTENT_URI, values, "show_badge=?", new String[] { String.valueOf(1) });
				getContentResolver().registerContentObserver(CallHistoryProvider.CONTENT_URI, true, callHistoryObserver);
			} else {
				// On other tabs, rows with show_badge=1 are counted. For example, three such rows
				// label the badge "3" and zero rows hide it.
				Cursor result = getContentResolver().query(CallHistoryProvider.CONTENT_URI, new String[] { "COUNT(*) AS _count" }, "show_badge=?", new String[] { String.valueOf(1) }, null);
				int count = 0;
				if(result != null) {
					// Reads only the first row, where COUNT(*) returns its single value.
					while(result.moveToNext()) {
						count = result.getInt(result.getColumnIndex("_count"));
						break;
					}
					result.close();
				}
				if(count > 0) {
					historyBadge.setText(String.valueOf(count));
					historyBadge.show();
				} else {
					historyBadge.hide();
				}
			}
		} catch (Exception e) {
		}
	}
	
    /**
     * Registered with mHandler, so onChange runs on the main thread where refreshHistoryBadge
     * updates views. Self notifications are delivered too.
     */
    private class CallHistoryObserver extends ContentObserver {
        public CallHistoryObserver() {
            super(null);
        }

        public CallHistoryObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
        	refreshHistoryBadge();
            super.onChange(selfChange);
        }
    }
    
    /**
     * Created with the no-argument constructor, which passes a null handler, so onChange is
     * delivered on a binder thread rather than the main thread.
     */
    private class ContactContentObserver extends ContentObserver {
        public ContactContentObserver() {
            super(null);
        }

        public ContactContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        	// Clears ContactUtility's entries first, then tells each created contact and history
        	// fragment to refresh its contact data.
        	ContactUtility.clearAllEntry();
    		if(contactFragment != null) {
    			contactFragment.invalidateContact();
    		}
    		if(historyFragment != null) {
    			historyFragment.invalidateContact();
    		}
        }
    }

	/**
	 * Forwards the change to the manager and then notifies the others fragment. Each step has its
	 * own try, so a manager failure does not stop the fragment update.
	 */
	public void onServiceModeChanged(boolean enable) {
		try {
			LinphoneManager.getInstance().onServiceModeChanged(enable);
		} catch(Exception ex) {}
    	if(otherFragment != null) {
    		try {
    			otherFragment.onConnectionModeChanged();
    		} catch(Exception ex) {}
    	}
	}

	/**
	 * Forwards the change to LinphoneManager and ignores any exception; onEncryptionModeChanged
	 * below works the same way.
	 */
	public void onConnectionModeChanged() {
		try {
			LinphoneManager.getInstance().onConnectionModeChanged();
		} catch(Exception ex) {}
	}

	public void onEncryptionModeChanged() {
		try {
			LinphoneManager.getInstance().onEncryptionModeChanged();
		} catch(Exception ex) {}
	}

	public void onDebugFlagChanged(boolean enable) {
		try {
			// Reaches the others fragment directly; if that fragment has not been created, the
			// call ends in the catch.
			otherFragment.onDebugFlagChanged(enable);
		} catch(Exception ex) {}
	}

	/**
	 * Shows the message with an OK button that only dismisses the dialog, replacing any earlier
	 * warning dialog.
	 */
	public void onPostRegisterCheckWarning(int statusCode, final String errorMsg) {
		mHandler.post(new Runnable() {
			public void run() {
				try {
					if(postRegisterCheckWarningDialog != null) {
						postRegisterCheckWarningDialog.dismiss();
						postRegisterCheckWarningDialog = null;
					}
					postRegisterCheckWarningDialog = new AlertDialog.Builder(MainActivity.instance)
						.setMessage(errorMsg).setCancelable(false)
					    .setPositiveButton(R.string.string_button_ok, null).show();
				} catch(Exception ex) {}
			}
		});
	}

	public void onPostRegisterCheckReconnect(int statusCode, final String errorMsg) {
		mHandler.post(new Runnable() {
			public void run() {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
				boolean autoConnect = prefs.getBoolean(MainActivity.this.getString(com.lanterio.main.R.string.pref_service_mode_actual), MainActivity.this.getResources().getBoolean(com.lanterio.main.R.bool.pref_connect_auto_default));
				// When the actual service mode is on, no dialog is shown. Otherwise the OK
				// button's empty listener just dismisses the dialog.
				if(autoConnect) {
					return;
				}
				try {
					if(postRegisterCheckReconnectDialog != null) {
						postRegisterCheckReconnectDialog.dismiss();
						postRegisterCheckReconnectDialog = null;
					}
					postRegisterCheckReconnectDialog = new AlertDialog.Builder(MainActivity.instance)
						.setMessage(errorMsg).setCancelable(false)
					    .setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {}
						}).show();
				} catch(Exception ex) {}
			}
		});
	}

	public void onPostRegisterCheckError(final int statusCode, final String errorMsg) {
		mHandler.post(new Runnable() {
			public void run() {
				try {
					if(postRegisterCheckErrorDialog != null) {
						postRegisterCheckErrorDialog.dismiss();
						postRegisterCheckErrorDialog = null;
					}
					postRegisterCheckErrorDialog = new AlertDialog.Builder(MainActivity.instance)
						.setMessage(errorMsg).setCancelable(false)
					    .setPositiveButton(R.string.string_button_ok, statusCode == 531 ? null : exitDialogListener).show();
				} catch(Exception ex) {}
			}
		});
	}

	public void onLogFileUploadStart() {
		// The start toast always shows, while onLogFileUploadComplete shows a toast only on
		// failure.
		uploadLogFileHandler.post(new Runnable() {
			public void run(){
				Toast.makeText(MainActivity.this, R.string.string_debug_file_uploading, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void onLogFileUploadComplete(final boolean success) {
		uploadLogFileHandler.post(new Runnable() {
			public void run(){
				if(!success) {
					Toast.makeText(MainActivity.this, R.string.string_debug_file_upload_fail, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Takes a View visibility constant such as View.GONE. A loadingView that is not yet set in
	 * onCreate is absorbed by the catch.
	 */
	public void setLoadingViewVisble(int visibility) {
		try {
			loadingView.setVisibility(visibility);
		} catch(Exception ex) {}
	}
}
