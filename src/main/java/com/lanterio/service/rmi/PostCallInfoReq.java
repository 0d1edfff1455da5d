/*
 * Carries figures for one call, keyed by username and callSignallingId with a mediaType. The
 * figures are sender and receiver lost rates, sender and receiver IA jitter values, rTDelay, an
 * accumulated late-packet count and a call score, sent with the service name and operator id. The
 * constructor zeroes every number and empties the three identifying Strings, and serviceName and
 * operatorId get "" from their initializers. toString lists all twelve fields as
 * semicolon-separated name:value pairs.
 */
package com.lanterio.service.rmi;

public class PostCallInfoReq
{
	private String username;
	private String callSignallingId;
	private String mediaType;
	/**
	 * The float fields hold whatever the caller passes, and no range is enforced. A rate can be
	 * stored as 0.25 or as 25 and is logged exactly as given, for example "senderLostRate:0.25".
	 */
	private float senderLostRate;
	private float receiverLostRate;
	private float senderIAJitter;
	private float receiverIAJitter;
	private float rTDelay;
	/**
	 * Being a long, this counter can hold counts above Integer.MAX_VALUE (2147483647). It starts
	 * at 0 through an explicit long cast, which equals the 0L default.
	 */
	private long accumLatePackets;
	private float callScore;
	
	/**
	 * The service package to recognize the service customer belong
	 */
    private String serviceName ="";
    private String operatorId ="";	
	public PostCallInfoReq()
	{
		username = "";
		callSignallingId = "";
		mediaType = "";
		senderLostRate = 0f;
		receiverLostRate = 0f;
		senderIAJitter = 0f;
		receiverIAJitter = 0f;
		rTDelay = 0f;
		accumLatePackets = (long)0;
		callScore = 0f;
	}


	@Override
	public java.lang.String toString()
	{
		// A new instance logs "username:;callSignallingId:;mediaType:;senderLostRate:0.0;...",
		// with every float shown as "0.0" and accumLatePackets as "0".
		StringBuilder sb = new StringBuilder();
		sb.append("username:").append(username);
		sb.append(";callSignallingId:").append(callSignallingId);
		sb.append(";mediaType:").append(mediaType);
		sb.append(";senderLostRate:").append(senderLostRate);
		sb.append(";receiverLostRate:").append(receiverLostRate);
		sb.append(";senderIAJitter:").append(senderIAJitter);
		sb.append(";receiverIAJitter:").append(receiverIAJitter);
		sb.append(";rTDelay:").append(rTDelay);
		sb.append(";accumLatePackets:").append(accumLatePackets);
		sb.append(";callScore:").append(callScore);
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


	public String getCallSignallingId() {
		return callSignallingId;
	}


	public void setCallSignallingId(String callSignallingId) {
		this.callSignallingId = callSignallingId;
	}


	public String getMediaType() {
		return mediaType;
	}


	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}


	public float getSenderLostRate() {
		return senderLostRate;
	}


	public void setSenderLostRate(float senderLostRate) {
		this.senderLostRate = senderLostRate;
	}


	public float getReceiverLostRate() {
		return receiverLostRate;
	}


	public void setReceiverLostRate(float receiverLostRate) {
		this.receiverLostRate = receiverLostRate;
	}


	public float getSenderIAJitter() {
		return senderIAJitter;
	}


	public void setSenderIAJitter(float senderIAJitter) {
		this.senderIAJitter = senderIAJitter;
	}


	public float getReceiverIAJitter() {
		return receiverIAJitter;
	}


	public void setReceiverIAJitter(float receiverIAJitter) {
		this.receiverIAJitter = receiverIAJitter;
	}


	/**
	 * The accessor pair capitalizes the leading r (getRTDelay, setRTDelay), while the field is
	 * named rTDelay.
	 */
	public float getRTDelay() {
		return rTDelay;
	}


	public void setRTDelay(float rTDelay) {
		this.rTDelay = rTDelay;
	}


	public long getAccumLatePackets() {
		return accumLatePackets;
	}


	public void setAccumLatePackets(long accumLatePackets) {
		this.accumLatePackets = accumLatePackets;
	}


	public float getCallScore() {
		return callScore;
	}


	public void setCallScore(float callScore) {
		this.callScore = callScore;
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
