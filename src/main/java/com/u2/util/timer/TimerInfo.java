/*
 * Holds one timer's expiry second, id, period, type and caller parameter; Timer reads and writes
 * the fields directly.
 */
package com.u2.util.timer;

/**
 * 定时器信息.
 * 
 *
 */
public class TimerInfo implements Cloneable {
	public enum TimerType {TIMEOUT, INTERVAL};

	long expiredTime;
	
	int id;
	
	int elapse;
	
	TimerType timerType;
	
	Object objectParam;
	
	TimerInfo() {
		
	}
	
	@Override
	public Object clone() {
		// The copy keeps the id and shares the same objectParam reference.
		TimerInfo timerInfo = new TimerInfo();
		timerInfo.timerType = this.timerType;
		timerInfo.id = this.id;
		timerInfo.expiredTime = this.expiredTime;
		timerInfo.elapse = this.elapse;
		timerInfo.objectParam = this.objectParam;
		return timerInfo;
	}
	
}
