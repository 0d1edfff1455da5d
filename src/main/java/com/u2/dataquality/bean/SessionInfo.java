/*
 * Holds the id, host address and two ports of one test session. The strings start empty and the
 * ports start at 0. toString wraps the values in the class name and braces.
 */
package com.u2.dataquality.bean;

/**
 * Where a test session listens and the id that names it.
 */
public class SessionInfo {
	private String sessionId = "";
	private String hostIpAddr = "";
	/**
	 * Both ports stay 0 until set, and nothing here checks the 0 to 65535 range.
	 */
	private int udpPort = 0;
	private int tcpPort = 0;

	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getHostIpAddr() {
		return hostIpAddr;
	}
	public void setHostIpAddr(String hostIpAddr) {
		this.hostIpAddr = hostIpAddr;
	}

	public int getUdpPort() {
		return udpPort;
	}
	public void setUdpPort(int udpPort) {
		this.udpPort = udpPort;
	}

	public int getTcpPort() {
		return tcpPort;
	}
	public void setTcpPort(int tcpPort) {
		this.tcpPort = tcpPort;
	}

	public String toString() {
		// For example: SessionInfo{sessionId:s1;hostIpAddr:;udpPort:5000;tcpPort:0}.
		StringBuilder builder = new StringBuilder();
		builder.append(this.getClass().getSimpleName()).append("{");
		builder.append("sessionId:").append(this.sessionId);
		builder.append(";hostIpAddr:").append(this.hostIpAddr);
		builder.append(";udpPort:").append(this.udpPort);
		builder.append(";tcpPort:").append(this.tcpPort);
		builder.append("}");
		return builder.toString();
	}
}
