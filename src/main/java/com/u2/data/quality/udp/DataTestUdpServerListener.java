/*
 * Callback a DataTestUdpServer makes for each decoded datagram, with the sender's address for
 * replying.
 */
package com.u2.data.quality.udp;

import com.u2.data.quality.U2DataTestMsg;

import java.net.SocketAddress;

public interface DataTestUdpServerListener {
	public void onTestDataMsg(SocketAddress remoteSocAddr,U2DataTestMsg msg, DataTestUdpServer server);
}
