/*
 * Stand-in for the SIP library (not served by any registry here): an in-process core with no
 * network. See LinphoneCore.
 */
package org.linphone.core;

/** A sip address "[display] <sip:user@domain[:port]>" or a bare user name. */
class LinphoneAddressImpl implements LinphoneAddress {
	private String displayName;
	private String userName;
	private String domain;
	private int port;
	/**
	 * The transport always starts as UDP and the constructor never reads a transport parameter
	 * from the address text, unlike the SIP library, which takes it from the URI.
	 */
	private TransportType transport = TransportType.LinphoneTransportUdp;

	LinphoneAddressImpl(String address, String defaultDomain) throws LinphoneCoreException {
		String uri = address.trim();
		int lt = uri.indexOf('<');
		if (lt >= 0 && uri.endsWith(">")) {
			displayName = uri.substring(0, lt).trim().replace("\"", "");
			uri = uri.substring(lt + 1, uri.length() - 1);
		}
		if (uri.startsWith("sip:")) {
			uri = uri.substring(4);
		}
		int at = uri.indexOf('@');
		userName = at >= 0 ? uri.substring(0, at) : uri;
		String host = at >= 0 ? uri.substring(at + 1) : defaultDomain;
		if (userName.isEmpty() || host == null || host.isEmpty() || userName.contains(" ")) {
			throw new LinphoneCoreException("Invalid address: " + address);
		}
		int colon = host.lastIndexOf(':');
		if (colon > 0) {
			try {
				port = Integer.parseInt(host.substring(colon + 1));
			} catch (NumberFormatException e) {
				throw new LinphoneCoreException("Invalid port: " + address);
			}
			host = host.substring(0, colon);
		}
		domain = host;
	}

	public String getDisplayName() { return displayName; }
	public String getUserName() { return userName; }
	public String getDomain() { return domain; }
	public int getPort() { return port; }
	public TransportType getTransport() { return transport; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public void setUserName(String userName) { this.userName = userName; }
	public void setDomain(String domain) { this.domain = domain; }
	public void setPort(int port) { this.port = port; }
	public void setTransport(TransportType transport) { this.transport = transport; }

	public String asString() {
		String uri = "<" + asStringUriOnly() + ">";
		return displayName == null || displayName.isEmpty() ? uri : "\"" + displayName + "\" " + uri;
	}

	public String asStringUriOnly() {
		return "sip:" + userName + "@" + domain + (port > 0 ? ":" + port : "");
	}

	public void clean() {
		displayName = null;
	}

	public String toString() {
		return asString();
	}
}
