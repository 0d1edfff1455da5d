/*
 * Checked exception with no fields beyond those inherited from Exception.
 */
package com.u2.data.quality.server;

public class UnknownSessionException extends Exception {

	private static final long serialVersionUID = -7849218954222658109L;

}
