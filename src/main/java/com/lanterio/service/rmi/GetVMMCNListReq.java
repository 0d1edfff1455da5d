/*
 * Bundles the parameters of a list request (user name, msgMode, a previous message id, an
 * auto-checked flag and a limit) with the service name and operator id, and prints them as
 * semicolon-separated name:value pairs. Only serviceName and operatorId start as empty strings;
 * the other Strings start as null.
 */
package com.lanterio.service.rmi;

public class GetVMMCNListReq
{
	private String 	username;
	private String 	msgMode;
	private String 	prevMsgId;
	private boolean	autoCheckedFlag;
	private int 	limit;
	
	/**
	 * The service package to recognize the service customer belong
	 */
    private String serviceName ="";
    private String operatorId ="";	
	/**
	 * Setting limit to 0 matches the int default. A new instance therefore logs
	 * "username:null;msgMode:null;prevMsgId:null;autoCheckedFlag:false;limit:0;serviceName:;operatorId:".
	 */
	public GetVMMCNListReq()
	{
		limit = 0;
	}


	@Override
	public java.lang.String toString()
	{
		// The flag is printed before limit, the reverse of the field order.
		StringBuilder sb = new StringBuilder();
		sb.append("username:").append(username);
		sb.append(";msgMode:").append(msgMode);
		sb.append(";prevMsgId:").append(prevMsgId);
		sb.append(";autoCheckedFlag:").append(autoCheckedFlag);
		sb.append(";limit:").append(limit);
		sb.append(";serviceName:").append(serviceName);	
		sb.append(";operatorId:").append(operatorId);	
		
		return sb.toString();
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


	public String getUsername() {
		return username;
	}


	public void setUsername(String username) {
		this.username = username;
	}


	public String getMsgMode() {
		return msgMode;
	}


	public void setMsgMode(String msgMode) {
		this.msgMode = msgMode;
	}


	public String getPrevMsgId() {
		return prevMsgId;
	}


	public void setPrevMsgId(String prevMsgId) {
		this.prevMsgId = prevMsgId;
	}


	public int getLimit() {
		return limit;
	}


	public void setLimit(int limit) {
		this.limit = limit;
	}


	public boolean isAutoCheckedFlag() {
		return autoCheckedFlag;
	}


	public void setAutoCheckedFlag(boolean autoCheckedFlag) {
		this.autoCheckedFlag = autoCheckedFlag;
	}	
}
