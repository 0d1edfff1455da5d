/*
 * Carries one item with a message id, calling and called party numbers, a voice-mail duration as
 * an int, a voice-mail URL, a message type and a timestamp held in a long. With no constructor,
 * the Strings start null and the numbers start at 0. Each setter stores its argument unchanged,
 * and no field is checked against another.
 */
package com.lanterio.service.rmi;

public class VMMCNitem {
	private String msgId;
	private String callingPartyNum;
	private String calledPartyNum;
	private int voiceMailDuration;
	private String voiceMailUrl;
	private String msgType;
	private long msgUTCTimestamp;
	
	
	public String getMsgId() {
		return msgId;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public String getCallingPartyNum() {
		return callingPartyNum;
	}
	public void setCallingPartyNum(String callingPartyNum) {
		this.callingPartyNum = callingPartyNum;
	}
	public String getCalledPartyNum() {
		return calledPartyNum;
	}
	public void setCalledPartyNum(String calledPartyNum) {
		this.calledPartyNum = calledPartyNum;
	}
	public int getVoiceMailDuration() {
		return voiceMailDuration;
	}
	public void setVoiceMailDuration(int voiceMailDuration) {
		this.voiceMailDuration = voiceMailDuration;
	}
	public String getVoiceMailUrl() {
		return voiceMailUrl;
	}
	public void setVoiceMailUrl(String voiceMailUrl) {
		this.voiceMailUrl = voiceMailUrl;
	}
	public String getMsgType() {
		return msgType;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	public long getMsgUTCTimestamp() {
		return msgUTCTimestamp;
	}
	public void setMsgUTCTimestamp(long msgUTCTimestamp) {
		this.msgUTCTimestamp = msgUTCTimestamp;
	}
	
}
