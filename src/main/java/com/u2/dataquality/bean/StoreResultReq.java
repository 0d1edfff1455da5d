/*
 * Flat bean holding one full set of measured values. It starts with identity and network strings,
 * an overall score and two general subscores. Then, for each of latency, upstream jitter,
 * downstream jitter, upstream bandwidth and downstream bandwidth, it holds a score, a measured
 * value and counts of out-of-order and lost packets. Every field starts at empty or zero, so a
 * test that did not run leaves its group at zero rather than absent. The class has no toString, so
 * printing it shows only the default object form.
 */
package com.u2.dataquality.bean;

/**
 * The data quality result stored on the operator's server (InsertDataQualityResult), sent as JSON.
 */
public class StoreResultReq {
	/**
	 * These three identify who ran the test and on which device; none of them is validated here.
	 */
	private String operatorId = "";
	private String username = "";
	private String model = "";
	/**
	 * Both addresses are plain strings, and no format is checked here.
	 */
	private String privateIp = "";
	private String publicIp = "";
	/**
	 * Free-form strings; no set of allowed values is enforced for the server name or connection
	 * type.
	 */
	private String serverName = "";
	private String connectionType = "";
	private String deviceType = "";
	/**
	 * Scores are ints, while measured delays and rates are doubles. For example, a delay of 42.5
	 * ms keeps its fraction while its score stays whole.
	 */
	private int overallScore = 0;
	private int packetLossScore = 0;
	private int outOfOrderScore = 0;
	private int latencyScore = 0;
	/**
	 * Latency group: the delay in milliseconds, then out-of-order and lost packet counts, both
	 * long.
	 */
	private double latencyDelayInMs = 0;
	private long latencyOutOfOrder = 0;
	private long latencyPacketLoss = 0;
	/**
	 * Upstream jitter group, in milliseconds, with its own out-of-order and packet loss counts.
	 */
	private int jitterUpScore = 0;
	private double jitterUpInMs = 0;
	private long jitterUpOutOfOrder = 0;
	private long jitterUpPacketLoss = 0;
	/**
	 * Downstream jitter group, laid out exactly like the upstream group.
	 */
	private int jitterDownScore = 0;
	private double jitterDownInMs = 0;
	private long jitterDownOutOfOrder = 0;
	private long jitterDownPacketLoss = 0;
	/**
	 * The bandwidth groups put the measured rate, in kilobits per second, before the score, the
	 * reverse of the jitter groups' order.
	 */
	private double bwUpInkbps = 0;
	private int bwUpScore = 0;
	private long bwUpOutOfOrder = 0;
	private long bwUpPacketLoss = 0;
	/**
	 * Downstream bandwidth group, laid out like the upstream one.
	 */
	private double bwDownInkbps = 0;
	private int bwDownScore = 0;
	private long bwDownOutOfOrder = 0;
	private long bwDownPacketLoss = 0;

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

	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}

	public String getPrivateIp() {
		return privateIp;
	}
	public void setPrivateIp(String privateIp) {
		this.privateIp = privateIp;
	}

	public String getPublicIp() {
		return publicIp;
	}
	public void setPublicIp(String publicIp) {
		this.publicIp = publicIp;
	}

	public String getServerName() {
		return serverName;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getConnectionType() {
		return connectionType;
	}
	public void setConnectionType(String connectionType) {
		this.connectionType = connectionType;
	}

	public String getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public int getOverallScore() {
		return overallScore;
	}
	public void setOverallScore(int overallScore) {
		this.overallScore = overallScore;
	}

	public int getPacketLossScore() {
		return packetLossScore;
	}
	public void setPacketLossScore(int packetLossScore) {
		this.packetLossScore = packetLossScore;
	}

	public int getOutOfOrderScore() {
		return outOfOrderScore;
	}
	public void setOutOfOrderScore(int outOfOrderScore) {
		this.outOfOrderScore = outOfOrderScore;
	}

	public int getLatencyScore() {
		return latencyScore;
	}
	public void setLatencyScore(int latencyScore) {
		this.latencyScore = latencyScore;
	}

	public double getLatencyDelayInMs() {
		return latencyDelayInMs;
	}
	public void setLatencyDelayInMs(double latencyDelayInMs) {
		this.latencyDelayInMs = latencyDelayInMs;
	}

	public long getLatencyOutOfOrder() {
		return latencyOutOfOrder;
	}
	public void setLatencyOutOfOrder(long latencyOutOfOrder) {
		this.latencyOutOfOrder = latencyOutOfOrder;
	}

	public long getLatencyPacketLoss() {
		return latencyPacketLoss;
	}
	public void setLatencyPacketLoss(long latencyPacketLoss) {
		this.latencyPacketLoss = latencyPacketLoss;
	}

	public int getJitterUpScore() {
		return jitterUpScore;
	}
	public void setJitterUpScore(int jitterUpScore) {
		this.jitterUpScore = jitterUpScore;
	}

	public double getJitterUpInMs() {
		return jitterUpInMs;
	}
	public void setJitterUpInMs(double jitterUpInMs) {
		this.jitterUpInMs = jitterUpInMs;
	}

	public long getJitterUpOutOfOrder() {
		return jitterUpOutOfOrder;
	}
	public void setJitterUpOutOfOrder(long jitterUpOutOfOrder) {
		this.jitterUpOutOfOrder = jitterUpOutOfOrder;
	}

	public long getJitterUpPacketLoss() {
		return jitterUpPacketLoss;
	}
	public void setJitterUpPacketLoss(long jitterUpPacketLoss) {
		this.jitterUpPacketLoss = jitterUpPacketLoss;
	}

	public int getJitterDownScore() {
		return jitterDownScore;
	}
	public void setJitterDownScore(int jitterDownScore) {
		this.jitterDownScore = jitterDownScore;
	}

	public double getJitterDownInMs() {
		return jitterDownInMs;
	}
	public void setJitterDownInMs(double jitterDownInMs) {
		this.jitterDownInMs = jitterDownInMs;
	}

	public long getJitterDownOutOfOrder() {
		return jitterDownOutOfOrder;
	}
	public void setJitterDownOutOfOrder(long jitterDownOutOfOrder) {
		this.jitterDownOutOfOrder = jitterDownOutOfOrder;
	}

	public long getJitterDownPacketLoss() {
		return jitterDownPacketLoss;
	}
	public void setJitterDownPacketLoss(long jitterDownPacketLoss) {
		this.jitterDownPacketLoss = jitterDownPacketLoss;
	}

	public double getBwUpInkbps() {
		return bwUpInkbps;
	}
	public void setBwUpInkbps(double bwUpInkbps) {
		this.bwUpInkbps = bwUpInkbps;
	}

	public int getBwUpScore() {
		return bwUpScore;
	}
	public void setBwUpScore(int bwUpScore) {
		this.bwUpScore = bwUpScore;
	}

	public long getBwUpOutOfOrder() {
		return bwUpOutOfOrder;
	}
	public void setBwUpOutOfOrder(long bwUpOutOfOrder) {
		this.bwUpOutOfOrder = bwUpOutOfOrder;
	}

	public long getBwUpPacketLoss() {
		return bwUpPacketLoss;
	}
	public void setBwUpPacketLoss(long bwUpPacketLoss) {
		this.bwUpPacketLoss = bwUpPacketLoss;
	}

	public double getBwDownInkbps() {
		return bwDownInkbps;
	}
	public void setBwDownInkbps(double bwDownInkbps) {
		this.bwDownInkbps = bwDownInkbps;
	}

	public int getBwDownScore() {
		return bwDownScore;
	}
	public void setBwDownScore(int bwDownScore) {
		this.bwDownScore = bwDownScore;
	}

	public long getBwDownOutOfOrder() {
		return bwDownOutOfOrder;
	}
	public void setBwDownOutOfOrder(long bwDownOutOfOrder) {
		this.bwDownOutOfOrder = bwDownOutOfOrder;
	}

	public long getBwDownPacketLoss() {
		return bwDownPacketLoss;
	}
	public void setBwDownPacketLoss(long bwDownPacketLoss) {
		this.bwDownPacketLoss = bwDownPacketLoss;
	}
}
