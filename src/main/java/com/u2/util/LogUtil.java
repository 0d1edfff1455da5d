/*
 * Formats log lines and defines ordered severity levels. formatLog first forces the component name
 * to exactly 12 characters, then fills a bracketed template with the code, unit id and message;
 * the long overload prints the unit id as uppercase hex.
 */
package com.u2.util;

public class LogUtil {
    /*
     * Logging related constants
     */
    public static final int COMPONENT_NAME_LENGTH = 12;
    public static final String NONE = "--";

    public enum LogLevel {

        FATAL, ERROR, WARN, INFO, DEBUG, TRACE;

        /**
         * Returns true if this level is declared at or after
         * {@code wantLogLevel}.
         */
        public boolean isLogEnable(LogLevel wantLogLevel) {
            // Compares by declaration order, so TRACE.isLogEnable(INFO) is true (5 >= 3) and
            // FATAL.isLogEnable(INFO) is false.
            return this.compareTo(wantLogLevel) >= 0;
        }
    }

    private static String shortenCompName(String compName) {
        String shortName;
        // Longer names are cut to their first 12 characters; shorter ones are right-padded with
        // spaces, e.g. "Gateway" gets 5 spaces.
        if (compName.length() >= COMPONENT_NAME_LENGTH) {
            shortName = compName.substring(0, COMPONENT_NAME_LENGTH);
        } else {
            shortName = compName;
            for (int i = 0; i < COMPONENT_NAME_LENGTH - compName.length(); i++) {
                shortName = shortName + " ";
            }
        }

        return shortName;
    }

    public static String formatLog(String compName, String code, long unitId, String log) {
        // The 12-character name already exceeds %5s, so it prints as is; %16s right-aligns the
        // unit id, e.g. 255 becomes "FF" after 14 spaces.
        return String.format("[%5s][%2s][%16s]%s", new Object[] { shortenCompName(compName), code,
                Long.toHexString(unitId).toUpperCase(), log });
    }

    public static String formatLog(String compName, String code, String unitId, String log) {
        return String.format("[%5s][%2s][%16s]%s", new Object[] { shortenCompName(compName), code,
                unitId, log });
    }

    public static final String RECV = "->";
    public static final String SEND = "<-";
}
