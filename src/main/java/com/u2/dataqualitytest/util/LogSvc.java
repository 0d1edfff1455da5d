/*
 * Routes the log service's calls to the app's Log and picks the level by method, not by the
 * logLevel argument, which every method ignores. log goes to debug, logError to error with the
 * throwable attached, logStat and logReport to info, and logAlarm to warn. LogUtil.formatLog
 * builds each message, with LogUtil.NONE filling any slot the caller has no value for.
 */
package com.u2.dataqualitytest.util;

import com.lanterio.Log;
import com.u2.util.LogUtil;
import com.u2.util.logging.LogService;

/**
 * The data quality test's log service, written through the app's log.
 */
public class LogSvc implements LogService {

    public void log(String headName, LogUtil.LogLevel logLevel, String bizOp, String logMsg) {
        Log.d(LogUtil.formatLog(headName, bizOp, LogUtil.NONE, logMsg));
    }

    public void log(String headName, LogUtil.LogLevel logLevel, String bizOp, String serial, String logMsg) {
        Log.d(LogUtil.formatLog(headName, bizOp, serial, logMsg));
    }

    public void logError(String headName, LogUtil.LogLevel logLevel, String bizOp, String logMsg, Throwable error) {
        Log.e(error, LogUtil.formatLog(headName, bizOp, LogUtil.NONE, logMsg));
    }

    public void logError(String headName, LogUtil.LogLevel logLevel, String bizOp, String serial, String logMsg, Throwable error) {
        Log.e(error, LogUtil.formatLog(headName, bizOp, serial, logMsg));
    }

    /**
     * statType fills the operation slot and the total fills the serial slot as text, so a total of
     * 3 is passed as "3".
     */
    public void logStat(String headName, int statTotal, String statType, String statInfo) {
        Log.i(LogUtil.formatLog(headName, statType, String.valueOf(statTotal), statInfo));
    }

    public void logReport(String headName, String reportInfo) {
        Log.i(LogUtil.formatLog(headName, LogUtil.NONE, LogUtil.NONE, reportInfo));
    }

    public void logAlarm(String headName, String reportInfo) {
        Log.w(LogUtil.formatLog(headName, LogUtil.NONE, LogUtil.NONE, reportInfo));
    }
}
