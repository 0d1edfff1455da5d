package com.u2.util.alarm;

import com.u2.util.logging.LogService;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Logs a fault only on a closed-to-open change and a recovery only on an open-to-closed change.
 * Repeated calls in the same state are ignored.
 */
public class AlarmToggle {

	private AtomicBoolean isAlarmOpen = new AtomicBoolean(false);
	
	private LogService logService;

	/**
	 * By default set the flag to false after instantiating.
	 */
	public AlarmToggle() {
		this.isAlarmOpen.set(false);
	}
	
	public void setLogService(LogService logService) {
		this.logService = logService;
	}
	
	
	/**
	 * Log the fault if alarm is in closed state.
	 */
	public void openAlarm(String object, String snmpAgent, String varbind) {
		if(this.isAlarmOpen.compareAndSet(false, true)) {
			// setLogService must be called before the first openAlarm or closeAlarm call.
			this.logService.logAlarm(object, varbind);
		}
	}
	
	/**
	 * Log the fault recovery if alarm is in open state.
	 */
	public void closeAlarm(String object, String snmpAgent, String varbind) {
		if(this.isAlarmOpen.compareAndSet(true, false)) {
			this.logService.logAlarm(object, varbind);
		}
	}
}
