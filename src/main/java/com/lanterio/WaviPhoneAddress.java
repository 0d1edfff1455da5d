/*
 * Holds a display name, domain and user name as a plain LinphoneAddress, with each getter
 * returning what its setter stored. Port always reads 0 and transport, asString and
 * asStringUriOnly always return null.
 */
package com.lanterio;

import org.linphone.core.LinphoneAddress;

public class WaviPhoneAddress implements LinphoneAddress {

	@Override
	public String getDisplayName() {

		return this.tempDisplayName;
	}

	@Override
	public String getDomain() {

		return this.tempDomain;
	}

	@Override
	public int getPort() {
		return 0;

	}

	@Override
	public TransportType getTransport() {
		return null;

	}

	@Override
	public String getUserName() {

		return this.tempUserName;
	}

	@Override
	public void setDisplayName(String displayName) {

		this.tempDisplayName = displayName;
	}

	@Override
	public void setDomain(String domain) {
		this.tempDomain = domain;

	}

	/**
	 * The port and transport setters, like clean, discard their input, so nothing set here is ever
	 * read back.
	 */
	@Override
	public void setPort(int port) {

	}

	@Override
	public void setTransport(TransportType transport) {

	}

	@Override
	public void setUserName(String userName) {
		this.tempUserName = userName;

	}

	private String tempDisplayName;
	private String tempDomain;
	private String tempUserName;

	@Override
	public String asString() {

		return null;
	}

	@Override
	public String asStringUriOnly() {

		return null;
	}

	@Override
	public void clean() {

	}

}
