package com.u2.util.syncservice;

/**
 * One pending request. The waiting thread blocks on this object's monitor, and the responder or
 * the monitor thread wakes it.
 */
public class SyncReqObj {
	/** 请求 reqKey **/
	private String reqKey;
	/** 该次请求时间， 后期用于判断请求是否过期 **/
	private long reqTime;
	/** 该次请求超时时间 **/
	private int reqTimeout;
	/** 是否请求超时 **/
	private boolean isReqTimeOut;
	/** 该次请求是否成功 **/
	private boolean isReqSucc;
	/**
	 * 该次请求应发送参数
	 * 
	 * @Reason:该次请求可用于记录请求相关参数
	 **/
	private Object reqObject;
	/** 返回响应信息 **/
	private Object resObject;

	/** 构造函数 没有实现功能 **/
	public SyncReqObj() {

	}

	/**
	 * 实现功能:初始化类并记录reqKey 和 reqObject.
	 * 
	 * @param: reqKey,
	 *             reqObject
	 **/
	public SyncReqObj(String reqKey, Object reqObject) {
		this.reqKey = reqKey;
		this.reqObject = reqObject;
	}

	/**
	 * 实现功能:唤醒在该对象上等待的线程
	 **/
	public final synchronized void notifyReq() {
		// Wakes at most one thread waiting on this object.
		notify();
	}

	/**
	 * 实现功能:使该对象线程等到， 等到收到notifyReq之后 再结束 等待状态.
	 **/
	public final synchronized boolean waitReq() {
		try {
			// Returns true once answered or timed out, even if that happened before this call.
			// Callers check isReqTimeOut to tell the two apart.
			while (!isReqSucc && !isReqTimeOut) {
				wait();
			}
			return true;
		} catch (InterruptedException e) {
			// Interruption is reported as false instead of being rethrown, and wait has already
			// cleared the interrupt flag.
			e.printStackTrace();
		}
		return false;
	}

	/** 实现功能:请求是否过期 **/
	public boolean isExpired() {
		// Both values are milliseconds. For example, reqTime 1000 with reqTimeout 500 expires once
		// the clock reaches 1500. A reqTime left at 0 counts as expired at once.
		boolean isExpired = false;
		// 若请求已经过timeout预设时限 用于判断请求是否过期
		if (System.currentTimeMillis() - reqTime >= reqTimeout) {
			isExpired = true;
		}
		return isExpired;
	}

	/** 以下为各个参数的GetSet方法 **/

	public Object getReqObject() {
		return reqObject;
	}

	public void setReqObject(Object reqObject) {
		this.reqObject = reqObject;
	}

	public Object getResObject() {
		return resObject;
	}

	public void setResObject(Object resObject) {
		this.resObject = resObject;
	}

	public String getReqKey() {
		return reqKey;
	}

	public void setReqKey(String reqKey) {
		this.reqKey = reqKey;
	}

	public long getReqTime() {
		return reqTime;
	}

	public void setReqTime(long reqTime) {
		this.reqTime = reqTime;
	}

	public int getReqTimeout() {
		return reqTimeout;
	}

	public void setReqTimeout(int reqTimeout) {
		this.reqTimeout = reqTimeout;
	}

	public boolean isReqTimeOut() {
		return isReqTimeOut;
	}

	public void setReqTimeOut(boolean isReqTimeOut) {
		this.isReqTimeOut = isReqTimeOut;
	}

	public boolean isReqSucc() {
		return isReqSucc;
	}

	public void setReqSucc(boolean isReqSucc) {
		this.isReqSucc = isReqSucc;
	}

}
