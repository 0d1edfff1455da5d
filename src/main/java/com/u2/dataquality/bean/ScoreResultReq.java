/*
 * Bundles ScoreCriteria for five tests: UDP delay, UDP jitter up and down, and TCP bandwidth up
 * and down. Each field starts null and holds the very reference its setter was given, so later
 * changes to a passed-in ScoreCriteria show through here.
 */
package com.u2.dataquality.bean;

public class ScoreResultReq {
	private ScoreCriteria udpDelay;
	private ScoreCriteria udpJitterUp;
	private ScoreCriteria udpJitterDown;
	private ScoreCriteria tcpBandwidthUp;
	private ScoreCriteria tcpBandwidthDown;
	
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName()).append("{");
		sb.append("udpDelay:").append(udpDelay);
		sb.append(";udpJitterUp:").append(udpJitterUp);
		sb.append(";udpJitterDown:").append(udpJitterDown);
		
		sb.append(";tcpBandwidthUp:").append(tcpBandwidthUp);
		sb.append(";tcpBandwidthDown:").append(tcpBandwidthDown);
		sb.append("}");
		return sb.toString();
	}
	
	public ScoreCriteria getUdpDelay() {
		return udpDelay;
	}
	public void setUdpDelay(ScoreCriteria udpDelay) {
		this.udpDelay = udpDelay;
	}
	public ScoreCriteria getUdpJitterUp() {
		return udpJitterUp;
	}
	public void setUdpJitterUp(ScoreCriteria udpJitterUp) {
		this.udpJitterUp = udpJitterUp;
	}
	public ScoreCriteria getUdpJitterDown() {
		return udpJitterDown;
	}
	public void setUdpJitterDown(ScoreCriteria udpJitterDown) {
		this.udpJitterDown = udpJitterDown;
	}
	public ScoreCriteria getTcpBandwidthUp() {
		return tcpBandwidthUp;
	}
	public void setTcpBandwidthUp(ScoreCriteria tcpBandwidthUp) {
		this.tcpBandwidthUp = tcpBandwidthUp;
	}
	public ScoreCriteria getTcpBandwidthDown() {
		return tcpBandwidthDown;
	}
	public void setTcpBandwidthDown(ScoreCriteria tcpBandwidthDown) {
		this.tcpBandwidthDown = tcpBandwidthDown;
	}
	

}
