/*
 * A LogService for tests. Log and error lines go to standard output through LogUtil.formatLog, and
 * error messages and alarm texts are kept in public lists for tests to inspect.
 */
package com.u2;

import com.u2.util.LogUtil;
import com.u2.util.logging.LogService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Prints every entry and keeps the alarms and errors for the tests to look at. */
public class PrintLogService implements LogService {
    /**
     * Copy-on-write lists let server and client threads add entries while a test thread reads
     * them, with no locking.
     */
    public final List<String> alarms = new CopyOnWriteArrayList<>();
    public final List<String> errors = new CopyOnWriteArrayList<>();

    public void log(String headName, LogUtil.LogLevel logLevel, String bizOp, String logMsg) {
        // The level is not part of the printed line, and this form passes an empty serial.
        System.out.println(LogUtil.formatLog(headName, bizOp, "", logMsg));
    }

    public void log(String headName, LogUtil.LogLevel logLevel, String bizOp, String serial, String logMsg) {
        System.out.println(LogUtil.formatLog(headName, bizOp, serial, logMsg));
    }

    public void logError(String headName, LogUtil.LogLevel logLevel, String bizOp, String logMsg, Throwable error) {
        // Only the message text is kept; the Throwable is neither stored nor printed.
        errors.add(logMsg);
        System.out.println(LogUtil.formatLog(headName, bizOp, "", logMsg));
    }

    public void logError(String headName, LogUtil.LogLevel logLevel, String bizOp, String serial, String logMsg, Throwable error) {
        // Delegates to the four-argument form, so the serial is dropped from both the list and the
        // printed line.
        logError(headName, logLevel, bizOp, logMsg, error);
    }

    public void logStat(String headName, int statTotal, String statType, String statInfo) {
    }

    public void logReport(String headName, String reportInfo) {
    }

    public void logAlarm(String headName, String reportInfo) {
        alarms.add(reportInfo);
    }
}
