/*
 * Holds dotted SNMP OID strings for alarms, where child codes append a numeric suffix to a shared
 * prefix.
 */
package com.u2.util.alarm;

public class AlarmOIDConstant {
	/**
	 * Database related SNMP
	 */
	public final static String DATABASE = "1.3.6.1.4.1.38637.11";
	public final static String DATABASE_CONNECTIONDOWN = DATABASE + ".1";
	public final static String DATABASE_CONNECTIONUP = DATABASE + ".2";
	public final static String DATABASE_REPLICATIONLOSE = DATABASE + ".3";
	public final static String DATABASE_REPLICATIONRESUME = DATABASE + ".4";

	/**
	 * MODULE_RELOAD_FAIL therefore equals this prefix followed by ".1".
	 */
	public final static String MODULE_RELOAD = "1.3.6.1.4.1.38637.4";
	public final static String MODULE_RELOAD_FAIL = MODULE_RELOAD + ".1";

	public final static String LICENSE_EXPIRED = "1.3.6.1.4.1.38637.1.4";

}
