/*
 * Stand-in for the SIP library (not served by any registry here): an in-process core with no
 * network. See LinphoneCore.
 */
package org.linphone.core;

/** The account the core registers: identity, proxy and the registration state. */
public class LinphoneProxyConfig {
	final String userName;
	final String password;
	final String domain;
	final String proxy;
	LinphoneCore.RegistrationState state = LinphoneCore.RegistrationState.RegistrationNone;

	LinphoneProxyConfig(String userName, String password, String domain, String proxy) {
		this.userName = userName;
		this.password = password;
		this.domain = domain;
		this.proxy = proxy;
	}

	public String getIdentity() { return "sip:" + userName + "@" + domain; }
	public String getProxy() { return proxy; }
	public LinphoneCore.RegistrationState getState() { return state; }
}
