/*
 * Holds a profile response as plain mutable fields: SIP and API server addresses with their ports,
 * SIP account credentials, transport strings, a feature class, a country code list and an expiry
 * value. The constructor sets every String except cfAllowedCountryCodeList to an empty string and
 * every int to 0, so most getters return non-null values until a setter is given null. toString
 * joins the fields into one semicolon-separated line of name:value pairs.
 */
package com.lanterio.service.rmi;

public class ProfileResp {
	/**
	 * The 1 and 2 server slots share defaultSipPort; the class stores both as given, with no
	 * ordering or check between them.
	 */
	private String defaultSipServer1;
	private String defaultSipServer2;
	private int defaultSipPort;
	/**
	 * Kept apart from defaultSipPort; both start at 0, and no setter checks the port range.
	 */
	private int localSipPort;
	/**
	 * The same two-slot, one-port layout as the SIP servers, and also unchecked.
	 */
	private String defaultApiServer1;
	private String defaultApiServer2;
	private int defaultApiPort;
	
	private String sipUsername;
	/**
	 * The one field toString leaves out, so printing the object does not show it.
	 */
	private String sipPassword;
	private int featureClass;
	/**
	 * Not set by the constructor, so it stays null until setCfAllowedCountryCodeList is called,
	 * and toString then writes the text null for it.
	 */
	private String cfAllowedCountryCodeList;
	private String sipTransport;
	/**
	 * The normal, secure and tunnel variants sit beside sipTransport; all four start empty and are
	 * stored as given, with no check against each other.
	 */
	private String normalSipTransport;
	private String secureSipTransport;
	/**
	 * Not set by the constructor; as a long field it starts at 0, and toString prints it as a
	 * plain number.
	 */
	private long expired;
	private String tunnelSipTransport;
	
	public ProfileResp(){
		defaultSipServer1 = "";
		defaultSipServer2 = "";
		defaultSipPort = 0;
		localSipPort = 0;
		defaultApiServer1 = "";
		defaultApiServer2 = "";
		defaultApiPort = 0;
		sipUsername = "";
		sipPassword = "";
		featureClass = 0;
		sipTransport = "";
		normalSipTransport = "";
		secureSipTransport = "";
		tunnelSipTransport = "";
	}
	/**
	 * Writes the fields in declaration order with sipPassword skipped. A fresh object gives a line
	 * that starts defaultSipServer1:;defaultSipServer2:;defaultSipPort:0 and contains
	 * cfAllowedCountryCodeList:null and expired:0.
	 */
	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("defaultSipServer1:");strBuilder.append(defaultSipServer1);
		strBuilder.append(";defaultSipServer2:");strBuilder.append(defaultSipServer2);
		strBuilder.append(";defaultSipPort:");strBuilder.append(defaultSipPort);
		strBuilder.append(";localSipPort:");strBuilder.append(localSipPort);
		strBuilder.append(";defaultApiServer1:");strBuilder.append(defaultApiServer1);
		strBuilder.append(";defaultApiServer2:");strBuilder.append(defaultApiServer2);
		strBuilder.append(";defaultApiPort:");strBuilder.append(defaultApiPort);
		strBuilder.append(";sipUsername:");strBuilder.append(sipUsername);
		strBuilder.append(";featureClass:");strBuilder.append(featureClass);
		strBuilder.append(";cfAllowedCountryCodeList:");strBuilder.append(cfAllowedCountryCodeList);
		strBuilder.append(";sipTransport:");strBuilder.append(sipTransport);
		strBuilder.append(";normalSipTransport:");strBuilder.append(normalSipTransport);
		strBuilder.append(";secureSipTransport:");strBuilder.append(secureSipTransport);
		strBuilder.append(";expired:");strBuilder.append(expired);
		strBuilder.append(";tunnelSipTransport:");strBuilder.append(tunnelSipTransport);

		
		return strBuilder.toString();
	}
	
	public String getDefaultSipServer1() {
		return defaultSipServer1;
	}

	public void setDefaultSipServer1(String defaultSipServer1) {
		this.defaultSipServer1 = defaultSipServer1;
	}

	public String getDefaultSipServer2() {
		return defaultSipServer2;
	}

	public void setDefaultSipServer2(String defaultSipServer2) {
		this.defaultSipServer2 = defaultSipServer2;
	}

	public int getDefaultSipPort() {
		return defaultSipPort;
	}

	public void setDefaultSipPort(int defaultSipPort) {
		this.defaultSipPort = defaultSipPort;
	}

	public int getLocalSipPort() {
		return localSipPort;
	}

	public void setLocalSipPort(int localSipPort) {
		this.localSipPort = localSipPort;
	}

	public String getDefaultApiServer1() {
		return defaultApiServer1;
	}

	public void setDefaultApiServer1(String defaultApiServer1) {
		this.defaultApiServer1 = defaultApiServer1;
	}

	public String getDefaultApiServer2() {
		return defaultApiServer2;
	}

	public void setDefaultApiServer2(String defaultApiServer2) {
		this.defaultApiServer2 = defaultApiServer2;
	}

	public int getDefaultApiPort() {
		return defaultApiPort;
	}

	public void setDefaultApiPort(int defaultApiPort) {
		this.defaultApiPort = defaultApiPort;
	}

	public String getSipUsername() {
		return sipUsername;
	}

	public void setSipUsername(String sipUsername) {
		this.sipUsername = sipUsername;
	}

	public String getSipPassword() {
		return sipPassword;
	}

	public void setSipPassword(String sipPassword) {
		this.sipPassword = sipPassword;
	}

	public int getFeatureClass() {
		return featureClass;
	}

	public void setFeatureClass(int featureClass) {
		this.featureClass = featureClass;
	}

	public String getCfAllowedCountryCodeList() {
		return cfAllowedCountryCodeList;
	}

	public void setCfAllowedCountryCodeList(String cfAllowedCountryCodeList) {
		this.cfAllowedCountryCodeList = cfAllowedCountryCodeList;
	}

	public String getSipTransport() {
		return sipTransport;
	}

	public void setSipTransport(String sipTransport) {
		this.sipTransport = sipTransport;
	}

	public String getNormalSipTransport() {
		return normalSipTransport;
	}

	public void setNormalSipTransport(String normalSipTransport) {
		this.normalSipTransport = normalSipTransport;
	}

	public String getSecureSipTransport() {
		return secureSipTransport;
	}

	public void setSecureSipTransport(String secureSipTransport) {
		this.secureSipTransport = secureSipTransport;
	}

	public String getTunnelSipTransport() {
		return tunnelSipTransport;
	}

	public void setTunnelSipTransport(String tunnelSipTransport) {
		this.tunnelSipTransport = tunnelSipTransport;
	}

	public long getExpired() {
		return expired;
	}

	public void setExpired(long expired) {
		this.expired = expired;
	}
	
}
