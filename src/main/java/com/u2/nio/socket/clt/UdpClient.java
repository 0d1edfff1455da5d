/*
 * Opens a connected UDP socket to a server on its own thread and feeds every datagram it receives
 * to onRecvPacket until close(). run() creates and connects the socket, publishes it for
 * sendPacket, calls onInitFinish, then blocks in receive in a loop. close() sets the flag and
 * closes the socket, which makes a pending receive throw and ends the loop. Packets sent before
 * run() has published the socket are dropped with a logged error.
 */
package com.u2.nio.socket.clt;

import com.u2.util.LogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * UDP client counterpart of UdpServer. start() opens a socket to the server on its own thread,
 * calls onInitFinish, then hands every datagram received to onRecvPacket until close() is called.
 */
public abstract class UdpClient extends Thread {

    /**
     * 65535 is the largest length a UDP header can state, so no datagram is cut short.
     */
    public static final int BUFFER_SIZE = 65535;

    private String serverAddr;
    private int serverPort;
    private volatile DatagramSocket socket;
    private volatile boolean isShutdown = false;

    public void setServerInfo(String serverAddr, int serverPort) {
        this.serverAddr = serverAddr;
        this.serverPort = serverPort;
    }

    public void sendPacket(byte[] data) {
        DatagramSocket s = socket;
        if (s == null) {
            onSocCltLogErr(LogUtil.LogLevel.ERROR, LogUtil.NONE, "Not initialised", new IOException("Not initialised"));
            return;
        }
        try {
            // The packet carries no address, so the socket's connected peer is the destination.
            s.send(new DatagramPacket(data, data.length));
        } catch (IOException e) {
            onSocCltLogErr(LogUtil.LogLevel.ERROR, LogUtil.NONE, "Send error", e);
        }
    }

    public void close() {
        isShutdown = true;
        DatagramSocket s = socket;
        if (s != null) {
            s.close();
        }
    }

    public void run() {
        DatagramSocket s;
        try {
            s = new DatagramSocket();
            s.connect(new InetSocketAddress(serverAddr, serverPort));
        } catch (IOException e) {
            onSocCltLogErr(LogUtil.LogLevel.ERROR, LogUtil.NONE, "Init error", e);
            return;
        }
        socket = s;
        // close() may have run before the socket was published and found nothing to close, so this
        // check closes it here.
        if (isShutdown) {
            s.close();
            return;
        }
        onInitFinish();
        byte[] buffer = new byte[BUFFER_SIZE];
        while (!isShutdown) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                s.receive(packet);
                // getData() returns the shared buffer, which the next receive overwrites.
                onRecvPacket(packet.getData(), packet.getLength());
            } catch (IOException e) {
                if (!isShutdown) {
                    onSocCltLogErr(LogUtil.LogLevel.ERROR, LogUtil.NONE, "Receive error", e);
                }
            }
        }
    }

    protected void onInitFinish() {
    }

    protected abstract void onRecvPacket(byte[] recvData, int recvLen);
    protected abstract void onSocCltLogErr(LogUtil.LogLevel logLevel, String errorCode, String errMsg, Throwable throwable);
}
