/*
 * Stand-in for the SIP library (not served by any registry here): an in-process core with no
 * network. See LinphoneCore.
 */
package org.linphone.core;

public class LinphoneCoreFactoryImpl extends LinphoneCoreFactory {
	/** True only when the native tunnel library "cosstc" loaded. */
	public static boolean isCosstcLoaded = false;

	static {
		try {
			System.loadLibrary("cosstc");
			isCosstcLoaded = true;
		} catch (Throwable e) {
			isCosstcLoaded = false;
		}
	}
}
