/*
 * Callbacks a CommSvr makes for each decoded non-heartbeat message, each accepted client and each
 * disconnect.
 */
package com.u2.comm;

import java.nio.channels.SocketChannel;

public interface CommSvrListener {
    public void onCommMsg(SocketChannel socketChannel, CommMsg commMsg, CommSvr commSvr);
    public void onNewCltAccepted(SocketChannel socketChannel, CommSvr commSvr);
    public void onCltDisconnected(SocketChannel socketChannel, CommSvr commSvr);
}
