/*
 * Carries a user's profile identifiers (user name, regMsisdn, device id, SIM info, an activation
 * code and a notification token) with the service name and operator id. The constructor empties
 * the first six Strings and the initializers empty the last two, so no field prints "null" unless
 * a setter stores one. toString writes the fields as semicolon-separated name:value pairs, with
 * notificationToken placed last, after operatorId.
 */
package com.lanterio.service.rmi;

public class ProfileReq
{
	/**
	 * The user id
	 */	
	private String 	username;
	
	/**
	 * The msisdn 
	 */
	private String 	regMsisdn;
	
	/**
	 * The device id
	 */
	private String 	deviceId;
	
	/**
	 * The sim info
	 */
	private String 	simInfo;
	
	/**
	 * The activation code
	 */
	private String 	activationCode;
	/**
	 * Kept beside the other identifiers but logged last by toString; the constructor sets it to
	 * "".
	 */
	private String 	notificationToken;

	/**
	 * The service package to recognize the service customer belong
	 */
    private String serviceName ="";
    private String operatorId ="";    
	public ProfileReq()
	{
		username = "";
		regMsisdn = "";
		deviceId = "";
		simInfo = "";
		activationCode = "";
		notificationToken="";
	}

	public String getNotificationToken() {
		return notificationToken;
	}

	public void setNotificationToken(String notificationToken) {
		this.notificationToken = notificationToken;
	}

	@Override
	public java.lang.String toString()
	{
		// A new instance prints
		// "username:;regMsisdn:;deviceId:;simInfo:;activationCode:;serviceName:;operatorId:;notificationToken:".
		StringBuilder sb = new StringBuilder();
		sb.append("username:").append(username);
		sb.append(";regMsisdn:").append(regMsisdn);
		sb.append(";deviceId:").append(deviceId);
		sb.append(";simInfo:").append(simInfo);
		sb.append(";activationCode:").append(activationCode);
		sb.append(";serviceName:").append(serviceName);	
		sb.append(";operatorId:").append(operatorId);
		sb.append(";notificationToken:").append(notificationToken);
		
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

	/**
	 * The activation code is held as plain text, and toString includes it in full.
	 */
	public String getActivationCode() {
		return activationCode;
	}

	public void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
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
