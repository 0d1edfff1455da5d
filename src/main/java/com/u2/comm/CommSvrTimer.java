/*
 * Shares one Timer across all CommSvr instances and turns its events back into server calls. The
 * CommSvr passed when a timer is set becomes that timer's context. onTimeoutEvt therefore sends
 * interval ticks to OnHeartBeatChk and one-shot timeouts to OnHeartBeatReqTimeout, passing the
 * timer id.
 */
package com.u2.comm;

import com.u2.util.timer.Timer;
import com.u2.util.timer.TimerInfo;
import com.u2.util.timer.TimerListener;

public class CommSvrTimer implements TimerListener {
    private Timer timer = new Timer();
    private static CommSvrTimer commSvrTimerInst = null;

    protected CommSvrTimer() {
        timer.setTimerListener(this);
    }


    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public synchronized static CommSvrTimer getInstance() {
        if (commSvrTimerInst == null) {
            commSvrTimerInst = new CommSvrTimer();
        }
        return commSvrTimerInst;
    }

    public void onTimeoutEvt(TimerInfo.TimerType timerType, int timerid, Object context) {
        CommSvr commSvr = (CommSvr)context;
        if (timerType == TimerInfo.TimerType.INTERVAL) {
            commSvr.OnHeartBeatChk();
        } else if (timerType == TimerInfo.TimerType.TIMEOUT){
            commSvr.OnHeartBeatReqTimeout(timerid);
        } else{ 
        	System.out.println("TimerType unknown...");
        }
    }

    public int SetHeartBeatChkInterval(int second, CommSvr commSvr) {
        return timer.setInterval(second, commSvr);
    }

    public int SetHeartBeatReqTimeout(int second, CommSvr commSvr) {
        return timer.setTimeout(second, commSvr);
    }

    /**
     * ResetTimer and ResetHeartBeatReqTimeout both cancel a one-shot timeout; intervals are
     * cancelled with ResetHeartBeatChkInterval.
     */
    public void ResetTimer(int timerId) {
        timer.removeTimeout(timerId);
    }

    public void ResetHeartBeatReqTimeout(int timerId) {
        timer.removeTimeout(timerId);
    }

    public void ResetHeartBeatChkInterval(int timerId) {
        timer.removeInterval(timerId);
    }
}
