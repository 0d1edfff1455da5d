/*
 * Holds a snapshot of device and network details: connectivity flags, identifiers, OS and model
 * strings, SIM and operator data, network and phone type labels, a roaming flag and a screen
 * density label. The constructor sets every String to an empty string and all three booleans to
 * false, so a field nobody sets reads as empty rather than null. PhoneInfoUtil.getInfo creates and
 * fills a new instance on each call, and toString renders it as semicolon-separated name:value
 * pairs.
 */
package com.lanterio.telephony;

public class PhoneInfo {

	/**
	 * PhoneInfoUtil sets each flag to true when the matching network is connected or still
	 * connecting.
	 */
	private boolean wifiConnected;
	private boolean mobileDataConnected;

	private String deviceId;
	private String phoneNumber;
	private String osVersion;
	private String operatorName;
	
	private String simCountryIso;
	private String simOperatorName;
	private String simSerialNum;
	private String subsciberId;
	/**
	 * Holds one of the short labels PhoneInfoUtil maps, such as GPRS or HSPA, and stays empty for
	 * a network type it does not list.
	 */
	private String networkType;
	
	/**
	 * PhoneInfoUtil writes NONE, GSM or CDMA here; any other platform value leaves it empty.
	 */
	private String phoneType;
	private String phoneModel;
	/**
	 * Holds the numeric operator code from TelephonyManager.getNetworkOperator, while operatorName
	 * holds the operator's display name.
	 */
	private String carrierInfo;
	private boolean isRoaming;
	/**
	 * Holds a letter label, H, L, M or XH, rather than a number; PhoneInfoUtil shows how densities
	 * map to these letters.
	 */
	private String screenDpi;

	public PhoneInfo(){
		wifiConnected = false;
		mobileDataConnected = false;
		deviceId = "";
		phoneNumber = "";
		osVersion = "";
		operatorName = "";
		simCountryIso = "";
		simOperatorName = "";
		simSerialNum = "";
		subsciberId = "";
		networkType = "";
		phoneType = "";
		phoneModel = "";
		carrierInfo = "";
		isRoaming = false;
		screenDpi = "";
	}


	public String getScreenDpi() {
		return screenDpi;
	}


	public void setScreenDpi(String screenDpi) {
		this.screenDpi = screenDpi;
	}


	/**
	 * The getter and setter drop the is prefix of the field, so JavaBeans tools see this property
	 * as roaming.
	 */
	public boolean isRoaming() {
		return isRoaming;
	}

	public void setRoaming(boolean isRoaming) {
		this.isRoaming = isRoaming;
	}

	public String getCarrierInfo() {
		return carrierInfo;
	}

	public void setCarrierInfo(String carrierInfo) {
		this.carrierInfo = carrierInfo;
	}
	
	public String getPhoneModel() {
		return phoneModel;
	}

	public void setPhoneModel(String phoneModel) {
		this.phoneModel = phoneModel;
	}

	public boolean isWifiConnected() {
		return wifiConnected;
	}

	public void setWifiConnected(boolean wifiConnected) {
		this.wifiConnected = wifiConnected;
	}

	public boolean isMobileDataConnected() {
		return mobileDataConnected;
	}

	public void setMobileDataConnected(boolean mobileDataConnected) {
		this.mobileDataConnected = mobileDataConnected;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/**
	 * These accessors use the capitals OSVersion while the field is osVersion, so JavaBeans tools
	 * see a property named OSVersion.
	 */
	public String getOSVersion() {
		return osVersion;
	}

	public void setOSVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public String getSimCountryIso() {
		return simCountryIso;
	}

	public void setSimCountryIso(String simCountryIso) {
		this.simCountryIso = simCountryIso;
	}

	public String getSimOperatorName() {
		return simOperatorName;
	}

	public void setSimOperatorName(String simOperatorName) {
		this.simOperatorName = simOperatorName;
	}

	public String getSimSerialNum() {
		return simSerialNum;
	}

	public void setSimSerialNum(String simSerialNum) {
		this.simSerialNum = simSerialNum;
	}

	public String getSubsciberId() {
		return subsciberId;
	}

	public void setSubsciberId(String subsciberId) {
		this.subsciberId = subsciberId;
	}

	public String getNetworkType() {
		return networkType;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public String getPhoneType() {
		return phoneType;
	}


	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}

	/**
	 * Writes the fields in a fixed order that differs from the declarations: the connectivity
	 * flags first, then identifiers, OS, SIM and network details, ending with isRoaming and
	 * screenDpi. A fresh object begins wifiConnected:false;mobileDataConnected:false;deviceId:
	 */
	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("wifiConnected:");
		strBuilder.append(wifiConnected);
		strBuilder.append(";mobileDataConnected:");
		strBuilder.append(mobileDataConnected);
		strBuilder.append(";deviceId:");
		strBuilder.append(deviceId);
		strBuilder.append(";phoneNumber:");
		strBuilder.append(phoneNumber);
		strBuilder.append(";osVersion:");
		strBuilder.append(osVersion);
		strBuilder.append(";phoneModel:");
		strBuilder.append(phoneModel);
		strBuilder.append(";operatorName:");
		strBuilder.append(operatorName);
		strBuilder.append(";simCountryIso:");
		strBuilder.append(simCountryIso);
		strBuilder.append(";simOperatorName:");
		strBuilder.append(simOperatorName);
		strBuilder.append(";simSerialNum:");
		strBuilder.append(simSerialNum);
		strBuilder.append(";subscriberId:");
		strBuilder.append(subsciberId);
		strBuilder.append(";networkType:");
		strBuilder.append(networkType);
		strBuilder.append(";phoneType:");
		strBuilder.append(phoneType);
		strBuilder.append(";phoneModel:");
		strBuilder.append(phoneModel);
		strBuilder.append(";carrierInfo:");
		strBuilder.append(carrierInfo);
		strBuilder.append(";isRoaming:");
		strBuilder.append(isRoaming);
		strBuilder.append(";screenDpi:");
		strBuilder.append(screenDpi);

		return strBuilder.toString();
	}

}
