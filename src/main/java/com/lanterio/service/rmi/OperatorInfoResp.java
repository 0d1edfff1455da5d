/*
 * Describes an operator's settings: operatorType and provType, the latest app version, an int
 * feature mask, default country and language codes, a second language code and a debug log
 * address. The constructor sets every String to empty and the mask to zero. Getters and setters
 * pass values through untouched, and toString prints all eight fields as semicolon-separated
 * name:value pairs.
 */
package com.lanterio.service.rmi;

public class OperatorInfoResp
{
	private String operatorType;
	private String provType;
	private String latestAppVersion;
	/**
	 * A single int despite the List in its name. toString prints it in decimal, so the bit pattern
	 * 101 appears as "featureMaskList:5".
	 */
	private int featureMaskList;
	private String defaultCountryCode;
	private String defaultLangCode;
	private	String secondLangCode;
	/**
	 * Stored as plain text; nothing here parses or checks it.
	 */
	private String debuglogFtpAddress;

	public OperatorInfoResp()
	{
		operatorType = "";
		provType = "";
		latestAppVersion = "";
		featureMaskList = 0;
		defaultCountryCode = "";
		defaultLangCode = "";
		secondLangCode = "";
		debuglogFtpAddress = "";
	}


	@Override
	public java.lang.String toString()
	{
		// A new instance prints "operatorType:;provType:;latestAppVersion:;featureMaskList:0;..."
		// through ";debuglogFtpAddress:".
		StringBuilder sb = new StringBuilder();
		sb.append("operatorType:").append(operatorType);
		sb.append(";provType:").append(provType);
		sb.append(";latestAppVersion:").append(latestAppVersion);
		sb.append(";featureMaskList:").append(featureMaskList);
		sb.append(";defaultCountryCode:").append(defaultCountryCode);
		sb.append(";defaultLangCode:").append(defaultLangCode);
		sb.append(";secondLangCode:").append(secondLangCode);
		sb.append(";debuglogFtpAddress:").append(debuglogFtpAddress);
		
		return sb.toString();
	}


	public String getOperatorType() {
		return operatorType;
	}


	public void setOperatorType(String operatorType) {
		this.operatorType = operatorType;
	}


	public String getProvType() {
		return provType;
	}


	public void setProvType(String provType) {
		this.provType = provType;
	}


	public String getLatestAppVersion() {
		return latestAppVersion;
	}


	public void setLatestAppVersion(String latestAppVersion) {
		this.latestAppVersion = latestAppVersion;
	}


	public int getFeatureMaskList() {
		return featureMaskList;
	}


	public void setFeatureMaskList(int featureMaskList) {
		this.featureMaskList = featureMaskList;
	}


	public String getDefaultCountryCode() {
		return defaultCountryCode;
	}


	public void setDefaultCountryCode(String defaultCountryCode) {
		this.defaultCountryCode = defaultCountryCode;
	}


	public String getDefaultLangCode() {
		return defaultLangCode;
	}


	public void setDefaultLangCode(String defaultLangCode) {
		this.defaultLangCode = defaultLangCode;
	}


	public String getSecondLangCode() {
		return secondLangCode;
	}


	public void setSecondLangCode(String secondLangCode) {
		this.secondLangCode = secondLangCode;
	}


	public String getDebuglogFtpAddress() {
		return debuglogFtpAddress;
	}


	public void setDebuglogFtpAddress(String debuglogFtpAddress) {
		this.debuglogFtpAddress = debuglogFtpAddress;
	}
}
