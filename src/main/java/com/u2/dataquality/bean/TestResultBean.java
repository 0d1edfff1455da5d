/*
 * Plain holder for one test's outcome: a type label, an iteration count and a running counter,
 * lost and out-of-order packet counts, four statistics, a result value, and an all-received flag
 * with a millisecond time. It has no logic. Every field starts at zero, false or an empty string,
 * and each getter returns what its setter last stored. It has no toString, so logging it prints
 * only the default Object form.
 */
package com.u2.dataquality.bean;

public class TestResultBean {
	/**
	 * currentCounter is separate from iteration; nothing here keeps it within iteration or updates
	 * it, so the caller owns both.
	 */
	private long currentCounter = 0l;
	private String testType = "";
	private long iteration = 0l;
	private long packetLost = 0l;
	private long packetOutOfOrder = 0l;
	
	private double avg = 0;
	private double min = 0;
	private double max = 0;
	private double stdDeviation = 0;
	
	private double resultVal = 0;
	
	/**
	 * allReceived and timeToReceiveAllMillis are independent; setting one does not change the
	 * other.
	 */
	private boolean allReceived = false;
	private long timeToReceiveAllMillis = 0l;
	
	
	public String getTestType() {
		return testType;
	}
	public void setTestType(String testType) {
		this.testType = testType;
	}
	public long getIteration() {
		return iteration;
	}
	public void setIteration(long iteration) {
		this.iteration = iteration;
	}
	public long getPacketLost() {
		return packetLost;
	}
	public void setPacketLost(long packetLost) {
		this.packetLost = packetLost;
	}
	public long getPacketOutOfOrder() {
		return packetOutOfOrder;
	}
	public void setPacketOutOfOrder(long packetOutOfOrder) {
		this.packetOutOfOrder = packetOutOfOrder;
	}
	public double getAvg() {
		return avg;
	}
	public void setAvg(double avg) {
		this.avg = avg;
	}
	public double getMin() {
		return min;
	}
	public void setMin(double min) {
		this.min = min;
	}
	public double getMax() {
		return max;
	}
	public void setMax(double max) {
		this.max = max;
	}
	public double getStdDeviation() {
		return stdDeviation;
	}
	public void setStdDeviation(double stdDeviation) {
		this.stdDeviation = stdDeviation;
	}
	public double getResultVal() {
		return resultVal;
	}
	public void setResultVal(double resultVal) {
		this.resultVal = resultVal;
	}
	public long getCurrentCounter() {
		return currentCounter;
	}
	public void setCurrentCounter(long currentCounter) {
		this.currentCounter = currentCounter;
	}
	public boolean isAllReceived() {
		return allReceived;
	}

	public void setAllReceived(boolean allReceived) {
		this.allReceived = allReceived;
	}

	public long getTimeToReceiveAllMillis() {
		return timeToReceiveAllMillis;
	}

	public void setTimeToReceiveAllMillis(long timeToReceiveAllMillis) {
		this.timeToReceiveAllMillis = timeToReceiveAllMillis;
	}
}
