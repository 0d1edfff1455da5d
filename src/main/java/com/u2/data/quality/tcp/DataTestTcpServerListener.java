/*
 * Callbacks a DataTestTcpServer raises when it accepts or loses a client and for each decoded
 * message, giving the channel and server.
 */
package com.u2.data.quality.tcp;

import com.u2.data.quality.U2DataTestMsg;

import java.nio.channels.SocketChannel;

public interface DataTestTcpServerListener {
    public void onNewCltAccepted(SocketChannel socketChannel,DataTestTcpServer server);
    public void onCltDisconnected(SocketChannel socketChannel,DataTestTcpServer server);
    public void onTestDataMsg(SocketChannel socketChannel, U2DataTestMsg msg,DataTestTcpServer server);
}
