/*
 * Carries a caller's identity and device details (user name, regMsisdn, device type, model, OS and
 * app versions, device id, SIM info and language) together with two network-status flags, the
 * service name and the operator id. The constructor resets every String to empty and both flags to
 * false, so toString prints no "null" unless a setter stores one. toString emits name:value pairs
 * separated by semicolons, in an order that differs from the field order.
 */
package com.lanterio.service.rmi;

public class CallMeReq
{
	private String 	username;
	private String 	regMsisdn;
	private String 	deviceType;
	private String 	model;
	private String 	osVersion;
	private String 	deviceId;
	private String 	simInfo;
	private String 	appVersion;
	private String 	deviceLang;
	private boolean	bWifiStatus;
	private boolean	b3GStatus;
    /**
     * Both the field initializer and the constructor assign an empty string, so the value is ""
     * after construction.
     */
    private String serviceName ="";
    private String operatorId ="";   
	public CallMeReq()
	{
		username = "";
		regMsisdn = "";
		deviceType = "";
		model = "";
		osVersion = "";
		deviceId = "";
		simInfo = "";
		appVersion = "";
		deviceLang = "";
		bWifiStatus = false;
		b3GStatus = false;
        serviceName = "";
        operatorId = "";
	}


	@Override
	public java.lang.String toString()
	{
		// deviceLang and the two flags are printed before appVersion. A new instance gives
		// "...;simInfo:;deviceLang:;bWifiStatus:false;b3GStatus:false;appVersion:;serviceName:;operatorId:".
		StringBuilder sb = new StringBuilder();
		sb.append("username:").append(username);
		sb.append(";regMsisdn:").append(regMsisdn);
		sb.append(";deviceType:").append(deviceType);
		sb.append(";model:").append(model);
		sb.append(";osVersion:").append(osVersion);
		sb.append(";deviceId:").append(deviceId);
		sb.append(";simInfo:").append(simInfo);
		sb.append(";deviceLang:").append(deviceLang);
		sb.append(";bWifiStatus:").append(bWifiStatus);
		sb.append(";b3GStatus:").append(b3GStatus);
		sb.append(";appVersion:").append(appVersion);
        sb.append(";serviceName:").append(serviceName);
        sb.append(";operatorId:").append(operatorId);        
		
		return sb.toString();
	}

	public String getUsername() {
		return username;
	}


	public void setUsername(String username) {
		this.username = username;
	}


	public String getRegMsisdn() {
		return regMsisdn;
	}


	public void setRegMsisdn(String regMsisdn) {
		this.regMsisdn = regMsisdn;
	}


	public String getDeviceType() {
		return deviceType;
	}


	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}


	public String getModel() {
		return model;
	}


	public void setModel(String model) {
		this.model = model;
	}


	public String getOsVersion() {
		return osVersion;
	}


	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}


	public String getDeviceId() {
		return deviceId;
	}


	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}


	public String getSimInfo() {
		return simInfo;
	}


	public void setSimInfo(String simInfo) {
		this.simInfo = simInfo;
	}


	public String getAppVersion() {
		return appVersion;
	}


	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}


	public String getDeviceLang() {
		return deviceLang;
	}


	public void setDeviceLang(String deviceLang) {
		this.deviceLang = deviceLang;
	}


	/**
	 * These accessor names keep the field's lowercase b prefix (isbWifiStatus, setbWifiStatus),
	 * while the 3G flag uses isB3GStatus and setB3GStatus. Callers must use these exact spellings.
	 */
	public boolean isbWifiStatus() {
		return bWifiStatus;
	}


	public void setbWifiStatus(boolean bWifiStatus) {
		this.bWifiStatus = bWifiStatus;
	}


	public boolean isB3GStatus() {
		return b3GStatus;
	}


	/**
	 * The parameter's lowercase g keeps it distinct from the field, so the assignment needs no
	 * this qualifier.
	 */
	public void setB3GStatus(boolean b3gStatus) {
		b3GStatus = b3gStatus;
	}


	public String getServiceName() {
		return serviceName;
	}


	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}


	public String getOperatorId() {
		return operatorId;
	}


	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}	
}
