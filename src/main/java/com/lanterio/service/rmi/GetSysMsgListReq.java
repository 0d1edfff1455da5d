/*
 * Bundles the parameters of a system-message list request: a user name, a previous message id, a
 * limit and an auto-checked flag, plus the service name and operator id. toString logs them as
 * semicolon-separated name:value pairs.
 */
package com.lanterio.service.rmi;

public class GetSysMsgListReq
{
	private String 		username;
	private String 		prevMsgId;
	private int 			limit;
	private boolean 		autoCheckedFlag;
	
	/**
	 * The service package to recognize the service customer belong
	 */
    private String serviceName ="";
    private String operatorId ="";	
	/**
	 * The constructor assigns nothing, so username and prevMsgId stay null, limit is 0 and
	 * autoCheckedFlag is false. A fresh instance prints
	 * "username:null;prevMsgId:null;limit:0;autoCheckedFlag:false;serviceName:;operatorId:".
	 */
	public GetSysMsgListReq()
	{
	}


	@Override
	public java.lang.String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("username:").append(username);
		sb.append(";prevMsgId:").append(prevMsgId);
		sb.append(";limit:").append(limit);
		sb.append(";autoCheckedFlag:").append(autoCheckedFlag);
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
