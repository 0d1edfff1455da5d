/*
 * Stand-in for the SIP library (not served by any registry here): an in-process core with no
 * network. See LinphoneCore.
 */
package org.linphone.core;

public interface LinphoneAddress {
	enum TransportType {
		LinphoneTransportUdp, LinphoneTransportTcp, LinphoneTransportTls
	}

	String getDisplayName();
	String getUserName();
	String getDomain();
	int getPort();
	TransportType getTransport();
	void setDisplayName(String displayName);
	void setUserName(String userName);
	void setDomain(String domain);
	void setPort(int port);
	void setTransport(TransportType transport);
	String asString();
	String asStringUriOnly();
	void clean();
}
