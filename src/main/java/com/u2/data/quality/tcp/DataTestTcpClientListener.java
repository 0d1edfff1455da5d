/*
 * Callbacks a DataTestTcpClient raises for each connection state change and each decoded message,
 * passing itself as the source.
 */
package com.u2.data.quality.tcp;

import com.u2.data.quality.U2DataTestMsg;

public interface DataTestTcpClientListener {
    public void onConnected(DataTestTcpClient client);
    public void onDisconnected(DataTestTcpClient client);
    public void onConnecting(DataTestTcpClient client);
    public void onTestDataMsg(U2DataTestMsg msg,DataTestTcpClient client);
}
