/*
 * Checked exception thrown by SyncReqService.WaitResp when no request is registered for the key or
 * the wait is interrupted.
 */
package com.u2.util.syncservice;

/**
 * 处理在同步等待中出现的异常 如果出现状况抛出异常
 * 
 */
public class SyncWaitException extends Exception {
	private static final long serialVersionUID = -6949931975447254723L;

	public SyncWaitException() {

	}

	public SyncWaitException(String arg0) {
		super(arg0);
	}

	public SyncWaitException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	public SyncWaitException(Throwable arg0) {
		super(arg0);
	}

}
