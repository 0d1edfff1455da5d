/*
 * Carries one system message as four mutable fields: an id, a type string, the content and a
 * timestamp held in a long. There is no constructor, so the Strings start null and the timestamp
 * starts at 0.
 */
package com.lanterio.service.rmi;

public class SysMsgItem {
	private String id;
	private String sysMsgType;
	private String msgContent;
	private long msgUTCTimestamp;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSysMsgType() {
		return sysMsgType;
	}
	public void setSysMsgType(String sysMsgType) {
		this.sysMsgType = sysMsgType;
	}
	public String getMsgContent() {
		return msgContent;
	}
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
	public long getMsgUTCTimestamp() {
		return msgUTCTimestamp;
	}
	public void setMsgUTCTimestamp(long msgUTCTimestamp) {
		this.msgUTCTimestamp = msgUTCTimestamp;
	}
	

}
