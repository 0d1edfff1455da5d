/*
 * Dial button that works on a shared address field. A tap first accepts any pending incoming call.
 * Otherwise, an empty field is filled with the last called address. A code made of a prefix plus
 * the user's own number checks, enables or disables debug logging. Any other text places a call.
 * The static uploadDebugLog sends the log file over FTP on a background thread and reports start
 * and finish to MainActivity. setAddressWidget must be called before the first tap, and width is
 * derived from height as in the other image views.
 */
package com.lanterio.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanterio.LinphoneManager;
import com.lanterio.Log;
import com.lanterio.MainActivity;
import com.lanterio.WaviUtils;
import com.lanterio.main.R;
import com.lanterio.service.WaviService;
import com.lanterio.service.data.AppDataMgr;
import com.lanterio.service.data.model.AppInfo;

import java.io.File;

import org.linphone.core.LinphoneCoreException;

public class CallButton extends ImageView implements View.OnClickListener, AddressAware{
	/**
	 * Field the button reads and clears. It must be set through setAddressWidget before any click.
	 */
	private AddressText mAddress;
	// Dial codes (prefix + own number) that toggle or check debug logging
	private static final String LOG_ENABLE_PREFIX = "**";
	private static final String LOG_DISABLE_PREFIX = "##";
	private static final String LOG_CHECK_PREFIX = "*#";
	/**
	 * Static, so it is shared by every instance; upload threads hold it in turn and never run at
	 * the same time.
	 */
	private static Object[] uploadDebugLogLock = new Object[] {};
	private WaviService waviServiceApi;
	/**
	 * Own number used to build the codes. When still null at click time it is loaded from the
	 * stored AppInfo username.
	 */
	private String phoneNumber = null;

	public CallButton(Context context, AttributeSet attrs) {
		super(context, attrs); 
		setOnClickListener(this);
	}

	@Override
	public void setAddressWidget(AddressText v) {
		mAddress = v;
	}
	
	/**
	 * Replaces this button's own click handling; resetClickListener puts it back.
	 */
	public void setExternalClickListener(OnClickListener l) {
		setOnClickListener(l);
	}
	
	public void resetClickListener() {
		setOnClickListener(this);
	}

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
	public synchronized void onClick(final View v) {
		try {
			// An incoming call waiting to be answered takes precedence over anything typed.
			if (LinphoneManager.getInstance().acceptCallIfIncomingPending())
				return;

			if (mAddress.getText().length() > 0) {

			    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());

			    if (phoneNumber == null)
			        phoneNumber = AppDataMgr.getAppInfo(v.getContext()).getUsername();

			    String text = mAddress.getText().toString();
			    // With own number 5551234, "*#5551234" reports the current debug state, starts a
			    // log upload and clears the field.
			    if (text.equals(LOG_CHECK_PREFIX + phoneNumber)) {
			        if (settings.getBoolean(getContext().getString(R.string.pref_debug_log), false)) {
			        	Toast.makeText(getContext(), hk.com.pelvelor.supertalk.R.string.string_debug_mode_on, Toast.LENGTH_SHORT).show();
			        } else {
			        	Toast.makeText(getContext(), hk.com.pelvelor.supertalk.R.string.string_debug_mode_off, Toast.LENGTH_SHORT).show();
			        }
			    	uploadDebugLog(waviServiceApi, getContext(), true);
			        mAddress.setText("");
			    } else if (text.equals(LOG_ENABLE_PREFIX + phoneNumber)) {
			    	// commit() writes synchronously, so the flag is stored before the activity is
			    	// told it changed.
			    	PreferenceManager.getDefaultSharedPreferences(v.getContext())
				    	.edit()
				    	.putBoolean(v.getContext().getString(R.string.pref_debug_log), true)
				    	.commit();
			    	Toast.makeText(getContext(), hk.com.pelvelor.supertalk.R.string.string_debug_mode_enabled, Toast.LENGTH_SHORT).show();
			        mAddress.setText("");
			        try {
			        	// Any failure while notifying the activity is ignored; the stored flag
			        	// still stands.
			        	MainActivity.instance().onDebugFlagChanged(true);
			        } catch (Exception e) {}
			    } else if (text.equals(LOG_DISABLE_PREFIX + phoneNumber)) {
			    	// Logcat capture is stopped before the flag is cleared.
			    	Log.stopLogcat();
			    	PreferenceManager.getDefaultSharedPreferences(v.getContext())
				    	.edit()
				    	.putBoolean(v.getContext().getString(R.string.pref_debug_log), false)
				    	.commit();
			    	Toast.makeText(getContext(), hk.com.pelvelor.supertalk.R.string.string_debug_mode_disabled, Toast.LENGTH_SHORT).show();
			        mAddress.setText("");
			        try {
			        	MainActivity.instance().onDebugFlagChanged(false);
			        } catch (Exception e) {}
			    } else {
			        // Ordinary text is dialed together with the field's displayed name.
			        LinphoneManager.getInstance().newOutgoingCall(mAddress.getText().toString(), mAddress.getDisplayedName());
			        // Guard against double taps starting two calls
			        setEnabled(false);
			        postDelayed(new Runnable() {
			            @Override
			            public void run() {
			                setEnabled(true);
			            }
			        }, 1000);
			    }
			} else {

				// Defaults to "", so the field stays empty if no call was made before. The caret
				// is then put at the end.
				String lastCalledAddress = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(getContext().getString(R.string.pref_last_call_key), "");
				mAddress.setText(lastCalledAddress);
				mAddress.setSelection(lastCalledAddress.length());
			}
		} catch (LinphoneCoreException e) {
			// A rejected destination ends the attempted call and shows the typed text in a
			// warning.
			LinphoneManager.getInstance().terminateCall();
			onWrongDestinationAddress();
		}
	}
	
	public void setWaviServiceApi(WaviService waviServiceApi) {
		this.waviServiceApi = waviServiceApi;
	}

	/**
	 * Nothing is reported when no log file exists. Otherwise start, then completion with the
	 * upload result, are sent to MainActivity.
	 */
	public static void uploadDebugLog(final WaviService waviServiceApi, final Context context, boolean errorMessage) {
		new Thread() {
            public void run() {
            	synchronized (uploadDebugLogLock) {
		            String logfileName = Log.getLogfile(context);
		            if (logfileName != null && new File(logfileName).exists()) {
		            	try {
		            		MainActivity.instance().onLogFileUploadStart();
		            	} catch (Exception e) {}
		                boolean result = false;
		                try {
		                	// Prefers the live service's AppInfo and falls back to the stored copy
		                	// when no service is given.
		                	AppInfo appInfo = waviServiceApi == null? AppDataMgr.getAppInfo(context): waviServiceApi.getAppInfo();
		                	// Address is given as "host:port"
		                	String debuglogFtpAddress = appInfo.getDebuglogFtpAddress();
	                        if (debuglogFtpAddress != null) {
	                        	// For example, "host:21" gives host "host" and port 21. The login
	                        	// is username and device id, and the remote name is username plus
	                        	// "-wavi.log". Any exception leaves result false.
	                        	String parts[] = debuglogFtpAddress.split(":");
			                    String ftpHost = parts[0];
			                    int ftpPort = Integer.parseInt(parts[1]);
			                    String ftpUser = appInfo.getUsername();
			                    String ftpPwd = appInfo.getDeviceId();
			                    String remoteFileName = appInfo.getUsername() + "-wavi.log";
			                    result = WaviUtils.uploadFile(logfileName, ftpHost, ftpPort, ftpUser, ftpPwd, remoteFileName);
	                        }
		                } catch (Exception e) {}
		                
		                try {
		                	MainActivity.instance().onLogFileUploadComplete(result);
		                } catch (Exception e) {}
		            }
            	}
			}
		}.start();
    }

	protected void onWrongDestinationAddress() {
		 Toast.makeText(getContext(), String.format(getResources().getString(hk.com.pelvelor.supertalk.R.string.warning_wrong_destination_address), mAddress.getText().toString()), Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int width = (height * getDrawable().getIntrinsicWidth()) / getDrawable().getIntrinsicHeight();
		setMeasuredDimension(width, height);
	}
}
