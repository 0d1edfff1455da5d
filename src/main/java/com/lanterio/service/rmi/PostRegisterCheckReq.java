/*
 * Bundles a user name, regMsisdn and two network flags with the service name and operator id for a
 * register check, and logs them as semicolon-separated name:value pairs. The constructor empties
 * the two Strings and clears both flags, and serviceName and operatorId start as "" from their
 * initializers. A new instance therefore prints
 * "username:;regMsisdn:;bWifiStatus:false;b3GStatus:false;serviceName:;operatorId:".
 */
package com.lanterio.service.rmi;

public class PostRegisterCheckReq
{
	private String 		username;
	private String 		regMsisdn;
	private boolean		bWifiStatus;
	private boolean		b3GStatus;
	
	/**
	 * The service package to recognize the service customer belong
	 */
    private String serviceName ="";
    private String operatorId ="";	
	public PostRegisterCheckReq()
	{
		username = "";
		regMsisdn = "";
		bWifiStatus = false;
		b3GStatus = false;
	}


	@Override
	public java.lang.String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("username:").append(username);
		sb.append(";regMsisdn:").append(regMsisdn);
		sb.append(";bWifiStatus:").append(bWifiStatus);
		sb.append(";b3GStatus:").append(b3GStatus);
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


	/**
	 * isbWifiStatus keeps the lowercase b prefix, while the 3G flag uses isB3GStatus. setB3GStatus
	 * assigns the field through a parameter that differs only in case.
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
