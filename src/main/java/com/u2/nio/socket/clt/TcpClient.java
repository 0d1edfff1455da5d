/*
 * Keeps one TCP connection to a server on its own thread, reconnects after any failure, and turns
 * socket events into calls on the hooks a subclass supplies. run() loops through onConnecting, a
 * connect with a 5 s timeout, onConnected, and blocking reads passed to onRecvPacket until end of
 * stream or an error. It then calls onDisconnect and pauses 3 s before the next try. The current
 * socket sits in a volatile field so that sendPacket and close(), called from other threads, see
 * it. The address comes from setServerInfo and is read at each connect attempt.
 */
package com.u2.nio.socket.clt;

import com.u2.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP client counterpart of TcpServer. start() runs it on its own thread: it connects, hands every
 * read to onRecvPacket, and connects again after a disconnect until close() is called.
 */
public abstract class TcpClient extends Thread {

    public static final int BUFFER_SIZE = 8192;
    public static final int CONNECT_TIMEOUT = 5000;
    public static final int RECONNECT_INTERVAL = 3000;

    private String serverAddr;
    private int serverPort;
    private volatile Socket socket;
    private volatile boolean isShutdown = false;
    private final Object sendLock = new Object();

    public void setServerInfo(String serverAddr, int serverPort) {
        this.serverAddr = serverAddr;
        this.serverPort = serverPort;
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    /**
     * Writes on the caller's thread; the packet is dropped with a logged error when not connected.
     */
    public void sendPacket(byte[] data) {
        Socket s = socket;
        if (s == null) {
            onSocCltLogErr(LogUtil.LogLevel.ERROR, LogUtil.NONE, "Not connected", new IOException("Not connected"));
            return;
        }
        try {
            // The lock keeps writes from several threads from interleaving their bytes on the
            // stream.
            synchronized (sendLock) {
                OutputStream out = s.getOutputStream();
                out.write(data);
                out.flush();
            }
        } catch (IOException e) {
            onSocCltLogErr(LogUtil.LogLevel.ERROR, LogUtil.NONE, "Send error", e);
        }
    }

    public void close() {
        isShutdown = true;
        // Closing the socket makes a blocked read throw, and the interrupt cuts short the
        // reconnect sleep, so the loop sees isShutdown and ends.
        closeSocket();
        this.interrupt();
    }

    public void run() {
        byte[] buffer = new byte[BUFFER_SIZE];
        while (!isShutdown) {
            onConnecting();
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(serverAddr, serverPort), CONNECT_TIMEOUT);
                s.setTcpNoDelay(true);
                // The socket is published only after connect succeeds, so sendPacket sees null and
                // drops packets while a connection is pending.
                socket = s;
                onConnected();
                InputStream in = s.getInputStream();
                int numRead;
                while (!isShutdown && (numRead = in.read(buffer)) >= 0) {
                    if (numRead > 0) {
                        // The next read reuses the same buffer, so onRecvPacket must copy any
                        // bytes it keeps; a read of 0 bytes is skipped.
                        onRecvPacket(buffer, numRead);
                    }
                }
            } catch (IOException e) {
                if (!isShutdown) {
                    onSocCltLogErr(LogUtil.LogLevel.ERROR, LogUtil.NONE, "Connection error", e);
                }
            }
            // socket is still set only if this round connected and close() has not already cleared
            // it, so onDisconnect follows only a connection that was made and not ended by
            // close().
            boolean wasConnected = socket != null;
            closeSocket();
            if (wasConnected) {
                onDisconnect();
            }
            if (!isShutdown) {
                try {
                    Thread.sleep(RECONNECT_INTERVAL);
                } catch (InterruptedException e) {
                    // close() wakes the thread; the loop then ends
                }
            }
        }
    }

    private void closeSocket() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                onSocCltLogErr(LogUtil.LogLevel.ERROR, LogUtil.NONE, "Close error", e);
            }
        }
    }

    protected abstract void onConnecting();
    protected abstract void onConnected();
    protected abstract void onDisconnect();
    protected abstract void onRecvPacket(byte[] buffer, int recvLen);
    protected abstract void onSocCltLogErr(LogUtil.LogLevel logLevel, String errorCode, String errMsg, Throwable throwable);
}
