/*
 * Carries two String arrays, missCallList and voiceMailList, together with a username, a service
 * name and an operator id. The constructor fills only the three Strings with empty strings. Both
 * arrays stay null until they are set, and the setters store the given array reference itself, so
 * later changes to that array show through the getters.
 */
package com.lanterio.service.rmi;

public class UpdateVMMCNListReq {
	private String[] missCallList;
	private String[] voiceMailList;
	private String username;
	private String serviceName;
	private String operatorId;
	public UpdateVMMCNListReq(){
		this.username = "";
		this.serviceName = "";
		this.operatorId = "";
	}
	/**
	 * Writes array lengths instead of their contents, and the text null for an unset array. With a
	 * two-entry missCallList and no voiceMailList, a fresh object gives
	 * username;missCallList:2;voiceMailList:null;serviceName:;operatorId:
	 */
	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("username");strBuilder.append(username);
		strBuilder.append(";missCallList:");strBuilder.append(missCallList == null ? "null" : String.valueOf(missCallList.length));
		strBuilder.append(";voiceMailList:");strBuilder.append(voiceMailList == null ? "null" : String.valueOf(voiceMailList.length));
		strBuilder.append(";serviceName:");strBuilder.append(serviceName);
		strBuilder.append(";operatorId:");strBuilder.append(operatorId);
        return strBuilder.toString();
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
	public String[] getMissCallList() {
		return missCallList;
	}
	public void setMissCallList(String[] missCallList) {
		this.missCallList = missCallList;
	}
	public String[] getVoiceMailList() {
		return voiceMailList;
	}
	public void setVoiceMailList(String[] voiceMailList) {
		this.voiceMailList = voiceMailList;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
}
