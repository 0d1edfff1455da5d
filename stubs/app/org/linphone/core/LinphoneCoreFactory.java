/*
 * Stand-in for the SIP library (not served by any registry here): an in-process core with no
 * network. See LinphoneCore.
 */
package org.linphone.core;

public abstract class LinphoneCoreFactory {
	private static LinphoneCoreFactory instance;

	public static synchronized LinphoneCoreFactory instance() {
		if (instance == null) {
			instance = new LinphoneCoreFactoryImpl();
		}
		return instance;
	}

	public LinphoneAddress createLinphoneAddress(String address) throws LinphoneCoreException {
		return new LinphoneAddressImpl(address, null);
	}

	public LinphoneCore createLinphoneCore(LinphoneCoreListener listener) {
		return new LinphoneCore(listener);
	}
}
