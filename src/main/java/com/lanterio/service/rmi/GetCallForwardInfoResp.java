/*
 * Returns a user's call-forward state as two strings, a flag and a number, along with the user
 * name, service name and operator id. Every field starts as an empty string, and toString joins
 * them as semicolon-separated name:value pairs.
 */
package com.lanterio.service.rmi;

public class GetCallForwardInfoResp
{
	/**
	 * Kept as a String rather than a boolean, so whatever text the setter stores is passed on
	 * unchanged; nothing here parses it.
	 */
	private String callForwardFlag;
	private String callForwardNum;
	private String username;
	
	/**
	 * The service package to recognize the service customer belong
	 */
    private String serviceName ="";
    private String operatorId ="";	
	
	public GetCallForwardInfoResp()
	{
		callForwardFlag = "";
		callForwardNum = "";
		username = "";
		serviceName = "";
		operatorId = "";
	}


	@Override
	public java.lang.String toString()
	{
		// A new instance prints
		// "callForwardFlag:;callForwardNum:;username:;serviceName:;operatorId:".
		StringBuilder sb = new StringBuilder();
		sb.append("callForwardFlag:").append(callForwardFlag);
		sb.append(";callForwardNum:").append(callForwardNum);
		sb.append(";username:").append(username);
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


	public String getCallForwardFlag() {
		return callForwardFlag;
	}


	public void setCallForwardFlag(String callForwardFlag) {
		this.callForwardFlag = callForwardFlag;
	}


	public String getCallForwardNum() {
		return callForwardNum;
	}


	public void setCallForwardNum(String callForwardNum) {
		this.callForwardNum = callForwardNum;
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
