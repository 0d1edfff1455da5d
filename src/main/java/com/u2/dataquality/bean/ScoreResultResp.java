/*
 * Holds integer scores for a test run: an overall score and sub-scores for packet loss, ordering,
 * latency, jitter and bandwidth. The jitter and bandwidth scores are also split into up and down
 * directions. The no-argument constructor leaves every score at 0, while the one-argument
 * constructor copies a single value into all ten, and setters then adjust any of them. toString
 * lists every score for logging.
 */
package com.u2.dataquality.bean;

public class ScoreResultResp {
	private int overallScore = 0;
	private int packetLossScore = 0;
	private int outOfOrderScore = 0;
	private int latencyScore = 0;
	private int jitterScore = 0;
	/**
	 * The directional scores sit beside the combined jitterScore and bwScore; nothing here derives
	 * one from the others, so each must be set on its own.
	 */
	private int jitterUpScore = 0;
	private int jitterDownScore = 0;
	private int bwScore = 0;
	private int bwUpScore = 0;
	private int bwDownScore = 0;
	
	public ScoreResultResp() {
	}

	/**
	 * Sets all ten fields to the same number: new ScoreResultResp(50) gives overall, packet loss,
	 * out of order, latency, jitter, jitter up, jitter down, bandwidth, bandwidth up and bandwidth
	 * down each 50.
	 */
	public ScoreResultResp(int overallScore) {
		this.overallScore = overallScore;
		this.packetLossScore = overallScore;
		this.outOfOrderScore = overallScore;
		this.latencyScore = overallScore;
		this.jitterScore = overallScore;
		this.bwScore = overallScore;
		
		this.jitterUpScore = overallScore;
		this.jitterDownScore = overallScore;
		this.bwUpScore = overallScore;
		this.bwDownScore = overallScore;
	}
	
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName()).append("{");
		sb.append("overallScore:").append(overallScore);
		sb.append(";packetLossScore:").append(packetLossScore);
		sb.append(";outOfOrderScore:").append(outOfOrderScore);
		sb.append(";latencyScore:").append(latencyScore);
		sb.append(";jitterScore:").append(jitterScore);
		sb.append(";jitterUpScore:").append(jitterUpScore);
		sb.append(";jitterDownScore:").append(jitterDownScore);
		sb.append(";bwScore:").append(bwScore);
		sb.append(";bwUpScore:").append(bwUpScore);
		sb.append(";bwDownScore:").append(bwDownScore);
		sb.append("}");
		return sb.toString();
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
	public int getJitterScore() {
		return jitterScore;
	}
	public void setJitterScore(int jitterScore) {
		this.jitterScore = jitterScore;
	}
	public int getBwScore() {
		return bwScore;
	}
	public void setBwScore(int bwScore) {
		this.bwScore = bwScore;
	}

	public int getJitterUpScore() {
		return jitterUpScore;
	}

	public void setJitterUpScore(int jitterUpScore) {
		this.jitterUpScore = jitterUpScore;
	}

	public int getJitterDownScore() {
		return jitterDownScore;
	}

	public void setJitterDownScore(int jitterDownScore) {
		this.jitterDownScore = jitterDownScore;
	}

	public int getBwUpScore() {
		return bwUpScore;
	}

	public void setBwUpScore(int bwUpScore) {
		this.bwUpScore = bwUpScore;
	}

	public int getBwDownScore() {
		return bwDownScore;
	}

	public void setBwDownScore(int bwDownScore) {
		this.bwDownScore = bwDownScore;
	}
}
