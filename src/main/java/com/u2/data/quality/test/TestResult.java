/*
 * Holds the summary figures of one data test run: a type label, the iteration count, lost and
 * out-of-order packet counts, average, minimum, maximum and standard deviation values, and one
 * overall result value. Fields are protected so subclasses fill them in directly while callers
 * read them through the getters.
 */
package com.u2.data.quality.test;

public class TestResult {
	
	protected String testType = "";
	protected long iteration = 0;
	protected long packetLost = 0;
	protected long packetOutOfOrder = 0;
	protected double avg = 0;
	protected double min = 0;
	protected double max = 0;
	protected double stdDeviation = 0;
	protected double resultVal = 0;
	
	public String getTestType() {
		return testType;
	}
	public long getIteration() {
		return iteration;
	}
	public long getPacketLost() {
		return packetLost;
	}
	public long getPacketOutOfOrder() {
		return packetOutOfOrder;
	}
	public double getAvg() {
		return avg;
	}
	public double getMin() {
		return min;
	}
	public double getMax() {
		return max;
	}
	public double getStdDeviation() {
		return stdDeviation;
	}
	public double getResultVal() {
		return resultVal;
	}
	
	public void setTestType(String testType) {
		this.testType = testType;
	}
	
	public void setIteration(long iteration) {
		this.iteration = iteration;
	}
	public void setPacketLost(long packetLost) {
		this.packetLost = packetLost;
	}
	public void setPacketOutOfOrder(long packetOutOfOrder) {
		this.packetOutOfOrder = packetOutOfOrder;
	}
	public void setAvg(double avg) {
		this.avg = avg;
	}
	public void setMin(double min) {
		this.min = min;
	}
	public void setMax(double max) {
		this.max = max;
	}
	public void setStdDeviation(double stdDeviation) {
		this.stdDeviation = stdDeviation;
	}
	public void setResultVal(double resultVal) {
		this.resultVal = resultVal;
	}
	
	/**
	 * Leaves testType and iteration untouched, so a reset object still describes the same
	 * configured run; only the measured counts and statistics go back to zero, letting one object
	 * be reused for a repeated run.
	 */
	public void reset(){
		packetLost = 0;
		packetOutOfOrder = 0;
		avg = 0;
		min = 0;
		max = 0;
		stdDeviation = 0;
		resultVal = 0;
	}
	
	/**
	 * Prints every field in declaration order as Name{testType:...;iteration:...;...};
	 * getSimpleName means a subclass prints its own class name.
	 */
	public String toLogString(){
		StringBuilder strb = new StringBuilder();
		strb.append(getClass().getSimpleName()).append("{");
		strb.append("testType:").append(testType);
		strb.append(";iteration:").append(iteration);
		strb.append(";packetLost:").append(packetLost);
		strb.append(";packetOutOfOrder:").append(packetOutOfOrder);
		strb.append(";avg:").append(avg);
		strb.append(";min:").append(min);
		strb.append(";max:").append(max);
		strb.append(";stdDeviation:").append(stdDeviation);
		strb.append(";resultVal:").append(resultVal);
		strb.append("}");
		return strb.toString();
	}
}
