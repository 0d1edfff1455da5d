package com.u2.util.timer;

/**
 * Called on the Timer's thread with the id the timer held when it fired.
 */
public interface TimerListener {
	/**
	 * 定时器事件监听器
	 * @param timerType
	 * @param timerId
	 * @param objectParam
	 */
	public void onTimeoutEvt(TimerInfo.TimerType timerType, int timerId, Object objectParam);

}
