/*
 * Checked exception with no fields, raised when the port scan finds no free port.
 */
package com.u2.data.quality.server;

public class NoPortAvailableException extends Exception {
	
	private static final long serialVersionUID = 5775403409797100324L;

}
