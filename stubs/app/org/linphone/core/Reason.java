/*
 * Stand-in for the SIP library (not served by any registry here): an in-process core with no
 * network. See LinphoneCore.
 */
package org.linphone.core;

public enum Reason {
	None, Busy, Declined, TemporarilyUnavailable, NotFound, AddressIncomplete, Media
}
