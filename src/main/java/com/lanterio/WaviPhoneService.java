/*
 * Android service lifecycle around the phone core. onCreate starts the pieces in a fixed order and
 * raises the static ready flag last. onDestroy lowers the flag first and tears the same pieces
 * down. onBind returns null, so other code checks isReady instead of binding.
 */
package com.lanterio;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.lanterio.permission.PermissionUtils;

import hk.com.pelvelor.supertalk.R;

/**
 * The started phone service: it creates the LinphoneManager and its core, reports ready, follows
 * connectivity changes, keeps the headset listener running and runs in the foreground until it
 * is stopped.
 */
public class WaviPhoneService extends Service {

	private static final int NOTIFICATION_ID = 1;
	/**
	 * Volatile, so threads polling isReady see changes without locking. It is static, so it
	 * reflects whichever instance last ran onCreate or onDestroy.
	 */
	private static volatile boolean ready;
	private NetworkManager networkManager;

	public static boolean isReady() {
		return ready;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.setServiceContext(this);
		LinphoneManager.createAndStart(this);
		networkManager = new NetworkManager();
		registerReceiver(networkManager, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		PermissionUtils.createChannelLow(this);
		Intent main = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification notification = new NotificationCompat.Builder(this, PermissionUtils.CHANNEL_ID_LOW)
				.setSmallIcon(R.drawable.app_notification_status_green)
				.setContentTitle(getString(R.string.string_app_name))
				.setContentIntent(PendingIntent.getActivity(this, 0, main, PendingIntent.FLAG_IMMUTABLE))
				.setOngoing(true)
				.build();
		startForeground(NOTIFICATION_ID, notification);
		startService(new Intent(this, BluetoothListener.class));
		// Set only after the core, the receiver, the foreground notification and the
		// BluetoothListener service have all been started.
		ready = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it is killed. The intent itself
		// is never read.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Cleared before teardown, so isReady turns false while the pieces are still being
		// stopped.
		ready = false;
		stopService(new Intent(this, BluetoothListener.class));
		unregisterReceiver(networkManager);
		LinphoneManager.destroy();
		stopForeground(true);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
