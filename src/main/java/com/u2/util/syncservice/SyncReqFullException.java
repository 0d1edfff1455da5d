/*
 * Checked exception thrown by SyncReqService.SyncReq when the pending-request count has reached
 * maxSyncReq.
 */
package com.u2.util.syncservice;

/**
 * 判断请求是不是超当前最大同时请求数， 如果是，抛出异常
 * 
 */
public class SyncReqFullException extends Exception {
	private static final long serialVersionUID = -349709704202578845L;

	public SyncReqFullException() {

	}

	public SyncReqFullException(String arg0) {
		super(arg0);
	}

	public SyncReqFullException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	public SyncReqFullException(Throwable arg0) {
		super(arg0);
	}
}
