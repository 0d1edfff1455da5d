/*
 * Carries a call-forward update request as five Strings: a username, a forward flag, a forward
 * number, a service name and an operator id. The constructor sets all five to empty strings, so a
 * request built without setters still has non-null fields. toString prints them as name:value
 * pairs joined by semicolons, and every setter stores its argument as given.
 */
package com.lanterio.service.rmi;

public class UpdateCallForwardInfoReq {
	private String username;
	private String callForwardFlag;
	private String callForwardNum;
	private String serviceName;
	private String operatorId;
	public UpdateCallForwardInfoReq(){
		this.callForwardFlag = "";
		this.callForwardNum = "";
		this.username = "";
		this.serviceName = "";
		this.operatorId = "";
	}
	
	/**
	 * The output order differs from the field order, with callForwardFlag and callForwardNum ahead
	 * of username. A fresh object gives
	 * callForwardFlag:;callForwardNum:;username:;serviceName:;operatorId:
	 */
	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("callForwardFlag:");strBuilder.append(callForwardFlag);
		strBuilder.append(";callForwardNum:");strBuilder.append(callForwardNum);
		strBuilder.append(";username:");strBuilder.append(username);
		strBuilder.append(";serviceName:");strBuilder.append(serviceName);
		strBuilder.append(";operatorId:");strBuilder.append(operatorId);
		return strBuilder.toString();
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
