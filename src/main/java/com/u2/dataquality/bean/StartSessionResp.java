/*
 * Bean for a session-start reply: a result code, an error code string and a nested SessionInfo.
 */
package com.u2.dataquality.bean;

/**
 * The reply to startNewSession.
 */
public class StartSessionResp {
	private int result = 0;
	private String errorCode = "";
	/**
	 * Unlike the other fields, this one starts as null, so callers must check it before reading
	 * the session id or ports.
	 */
	private SessionInfo sessionInfo;

	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}

	public String getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public SessionInfo getSessionInfo() {
		return sessionInfo;
	}
	public void setSessionInfo(SessionInfo sessionInfo) {
		this.sessionInfo = sessionInfo;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(this.getClass().getSimpleName()).append("{");
		builder.append("result:").append(this.result);
		builder.append(";errorCode:").append(this.errorCode);
		// A null sessionInfo prints as null. Otherwise its own toString is nested inside, giving
		// two levels of braces.
		builder.append(";sessionInfo:").append(this.sessionInfo);
		builder.append("}");
		return builder.toString();
	}
}
