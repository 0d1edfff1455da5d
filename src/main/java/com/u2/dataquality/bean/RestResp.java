package com.u2.dataquality.bean;

/**
 * The common reply of the test server: result 1 for success, with an error code otherwise.
 */
public class RestResp {
	private int result = 0;
	private String errorCode = "";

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

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(this.getClass().getSimpleName()).append("{");
		builder.append("result:").append(this.result);
		builder.append(";errorCode:").append(this.errorCode);
		builder.append("}");
		return builder.toString();
	}
}
