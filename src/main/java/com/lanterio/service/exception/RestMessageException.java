/*
 * Checked exception for REST calls that fail with an error message, with an optional status code
 * and the unparsed response text.
 */
package com.lanterio.service.exception;

public class RestMessageException extends Exception {
	private static final long serialVersionUID = -3094694128312145762L;

	private int statusCode;
	/**
	 * Null unless it is passed to the three-argument constructor or set later; statusCode likewise
	 * stays 0 without a constructor that takes it.
	 */
	private String rawMessage;

	public RestMessageException(String detailMessage) {
		super(detailMessage);
	}

	public RestMessageException(String detailMessage, int statusCode) {
		super(detailMessage);
		this.statusCode = statusCode;
	}
	
	public RestMessageException(String detailMessage, int statusCode, String rawMessage) {
		super(detailMessage);
		this.statusCode = statusCode;
		setRawMessage(rawMessage);
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	public String getRawMessage() {
		return rawMessage;
	}
	
	public void setRawMessage(String rawMessage) {
		this.rawMessage = rawMessage;
	}
}
