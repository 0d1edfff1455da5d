/*
 * Stand-in for the SIP library (not served by any registry here): an in-process core with no
 * network. See LinphoneCore.
 */
package org.linphone.mediastream;

public final class Log {
	public static void e(Object... objects) {
		StringBuilder sb = new StringBuilder();
		for (Object o : objects) {
			sb.append(o);
		}
		android.util.Log.e("Linphone", sb.toString());
	}
}
