/*
 * Carries one test instruction: the target session id, a test type name, and the iteration count
 * and payload size that ServerSessionManager.runTest passes to the session's startTest. The
 * constants are the type names runTest recognises, compared without regard to case.
 */
package com.u2.data.quality.server;

public class TestRequest {
	public static final String TEST_TYPE_TCP_DELAY = "TCP_DELAY";
	public static final String TEST_TYPE_UDP_DELAY = "UDP_DELAY";
	public static final String TEST_TYPE_BANDWIDTH_DOWNSTREAM = "BANDWIDTH_DOWN_STREAM";
	public static final String TEST_TYPE_BANDWIDTH_UPSTREAM = "BANDWIDTH_UP_STREAM";
	public static final String TEST_TYPE_JITTER_DOWNSTREM = "JITTER_DOWN_STREAM";
	public static final String TEST_TYPE_JITTER_UPSTREAM = "JITTER_UP_STREAM";

	
	
	
	private String sessionId = "";
	/**
	 * Defaults to empty, which matches no constant and makes runTest log an unknown type.
	 */
	private String testType = "";
	
	private int iteration = 0;
	private int payloadSize = 0;
	

	


	public String getSessionId() {
		return sessionId;
	}

	public String getTestType() {
		return testType;
	}
	

	public int getIteration() {
		return iteration;
	}

	public void setIteration(int iteration) {
		this.iteration = iteration;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setTestType(String testType) {
		this.testType = testType;
	}

	
	public int getPayloadSize() {
		return payloadSize;
	}

	public void setPayloadSize(int payloadSize) {
		this.payloadSize = payloadSize;
	}
	
	
	
	
	
	/**
	 * Renders as TestRequest{sessionId:..;testType:..;payloadSize:..;Iteration:..} for logging.
	 */
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append(this.getClass().getSimpleName()).append("{");
		builder.append("sessionId:").append(this.sessionId);
		builder.append(";").append("testType:").append(this.testType);
		builder.append(";").append("payloadSize:").append(this.payloadSize);
		builder.append(";").append("Iteration:").append(this.iteration);
		builder.append("}");
		
		return builder.toString();
	}


}
