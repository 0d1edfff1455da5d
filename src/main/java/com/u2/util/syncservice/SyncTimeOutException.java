/*
 * Checked exception thrown by SyncReqService.WaitResp when the monitor marked the request timed
 * out before any response arrived.
 */
package com.u2.util.syncservice;

/**
 * 判断请求等待是不是超时， 如果是，抛出异常
 * 
 */
public class SyncTimeOutException extends Exception {
	private static final long serialVersionUID = -2098406541227709932L;

	public SyncTimeOutException() {

	}

	public SyncTimeOutException(String arg0) {
		super(arg0);
	}

	public SyncTimeOutException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	public SyncTimeOutException(Throwable arg0) {
		super(arg0);
	}
}
