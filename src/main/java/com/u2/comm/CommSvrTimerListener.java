/*
 * Declares heartbeat check and reply-timeout callbacks, each given the firing timer's id.
 */
package com.u2.comm;

public interface CommSvrTimerListener {
    public void OnHeartBeatChk(int timerId);
	public void OnHeartBeatReqTimeout(int timerId);
}
