/*
 * Callbacks a DataTestUdpClient makes: one when initialization finishes, one per decoded message.
 */
package com.u2.data.quality.udp;

import com.u2.data.quality.U2DataTestMsg;

public interface DataTestUdpClientListener {
	public void onInitFinish(DataTestUdpClient client);
	public void onTestDataMsg(U2DataTestMsg msg, DataTestUdpClient client);
}
