/*
 * Callbacks from CommClt for connection state changes and for each non-heartbeat message.
 */
package com.u2.comm;

public interface CommCltListener
{
	void onConnected(CommClt commClt);
	void onDisconnected(CommClt commClt);
	void onConnecting(CommClt commClt);
	void onCommMsg(CommMsg aCommMsg, CommClt commClt);
}
