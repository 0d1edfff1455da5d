/*
 * Gathers one test's measured figures and a success flag, in the form ScoreResultReq groups per
 * test. setByTestResult copies the figures from a TestResult, and toString prints them all for
 * logging.
 */
package com.u2.dataquality.bean;

import com.u2.data.quality.test.TestResult;

public class ScoreCriteria {
	/**
	 * success defaults to false and setByTestResult never touches it, so callers must set it
	 * separately.
	 */
	private boolean success = false;
	private long iteration = 0;
	private long packetLoss = 0;
	private long outOfOrder = 0;
	private double avg = 0.0;
	private double resultVal = 0;
	private double stdDeviation = 0.0;
	
	
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName()).append("{");
		sb.append("success:").append(success);
		sb.append(";iteration:").append(iteration);
		sb.append(";packetLoss=").append(packetLoss);
		sb.append(";outOfOrder:").append(outOfOrder);
		sb.append(";avg:").append(avg);
		sb.append(";resultVal:").append(resultVal);
		sb.append(";stdDeviation:").append(stdDeviation);
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * Copies six values by getter: TestResult's packet-lost and out-of-order counts land in
	 * packetLoss and outOfOrder, and the rest keep their names. A null result throws
	 * NullPointerException before any field changes.
	 */
	public void setByTestResult(TestResult result){
		this.iteration = result.getIteration();
		this.packetLoss = result.getPacketLost();
		this.outOfOrder = result.getPacketOutOfOrder();
		this.avg = result.getAvg();
		this.resultVal = result.getResultVal();
		this.stdDeviation = result.getStdDeviation();
	}

	

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public long getIteration() {
		return iteration;
	}

	public void setIteration(long iteration) {
		this.iteration = iteration;
	}

	public long getPacketLoss() {
		return packetLoss;
	}

	public void setPacketLoss(long packetLoss) {
		this.packetLoss = packetLoss;
	}

	public long getOutOfOrder() {
		return outOfOrder;
	}

	public void setOutOfOrder(long outOfOrder) {
		this.outOfOrder = outOfOrder;
	}

	public double getAvg() {
		return avg;
	}

	public void setAvg(double avg) {
		this.avg = avg;
	}

	public double getResultVal() {
		return resultVal;
	}

	public void setResultVal(double resultVal) {
		this.resultVal = resultVal;
	}

	public double getStdDeviation() {
		return stdDeviation;
	}

	public void setStdDeviation(double stdDeviation) {
		this.stdDeviation = stdDeviation;
	}

}
