/*
 * Checked exception for failed REST calls, which may carry an HTTP status code.
 */
package com.lanterio.service.exception;

public class RestHttpException extends Exception {
	private static final long serialVersionUID = -3094694128312145762L;

	/**
	 * Stays 0 unless the constructor that takes a status code is used.
	 */
	private int statusCode;
	
	public RestHttpException() {

	}

	public RestHttpException(String detailMessage) {
		super(detailMessage);
	}

	public RestHttpException(String detailMessage, int statusCode) {
		super(detailMessage);
		this.statusCode = statusCode;
	}

	public RestHttpException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public RestHttpException(Throwable throwable) {
		super(throwable);
	}
	
	public int getStatusCode() {
		return statusCode;
	}
}
