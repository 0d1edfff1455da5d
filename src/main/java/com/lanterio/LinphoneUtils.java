package com.lanterio;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.ContactsContract;
import android.view.KeyEvent;

import org.linphone.core.LinphoneCall;

import java.io.InputStream;

public final class LinphoneUtils {

	private LinphoneUtils() {}

	/**
	 * Connected by Wi-Fi, or by mobile data when the Wi-Fi only setting is off.
	 */
	public static boolean haveNetworkConnection(Context context) {
		return WaviUtils.haveNetworkConnectionGetState(context) != WaviUtils.ConnectState.NOT_CONNECTED;
	}

	public static boolean haveNetworkConnectionIgnoreWifiOnly(Context context) {
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMan == null ? null : conMan.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 0 when the length lies within min and max, above 0 when it is too long, below 0 when too
	 * short.
	 */
	public static int checkLength(String text, int min, int max) {
		int length = text == null ? 0 : text.length();
		if (length > max) {
			return length - max;
		} else if (length < min) {
			return length - min;
		}
		return 0;
	}

	public static Bitmap openBitmap(ContentResolver resolver, long contactId, Bitmap defaultBitmap) {
		try {
			InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(resolver,
					ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
			if (in != null) {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				if (bitmap != null) {
					return bitmap;
				}
			}
		} catch (Exception e) {
			Log.e(e, "Cannot open contact photo");
		}
		return defaultBitmap;
	}

	/**
	 * Answered and not ended: media runs, or the call is paused or being updated.
	 */
	public static boolean isCallEstablished(LinphoneCall call) {
		if (call == null) {
			return false;
		}
		LinphoneCall.State state = call.getState();
		return state == LinphoneCall.State.StreamsRunning || state == LinphoneCall.State.Paused
				|| state == LinphoneCall.State.PausedByRemote || state == LinphoneCall.State.Pausing
				|| state == LinphoneCall.State.CallUpdatedByRemote;
	}

	/**
	 * Media flows: the call is answered and neither paused nor ended.
	 */
	public static boolean isCallRunning(LinphoneCall call) {
		if (call == null) {
			return false;
		}
		LinphoneCall.State state = call.getState();
		return state == LinphoneCall.State.StreamsRunning || state == LinphoneCall.State.CallUpdatedByRemote;
	}

	/**
	 * The back key sends the app to the home screen instead of closing the activity.
	 */
	public static boolean onKeyBackGoHome(Activity activity, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0) {
			return false;
		}
		activity.startActivity(new Intent().setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
		return true;
	}
}
