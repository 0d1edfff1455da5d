/*
 * Checks two socket servers on loopback. A TLSTcpServer built from the keystore and truststore
 * under the tls.dir property greets each client in onAccept and echoes each packet. A client set
 * up from the same truststore writes hello and must read the greeting first, then the echo. A
 * UdpServer must report each datagram with its own length, and a send to an unresolved address
 * must not stop a later send from reaching the client.
 */
package com.u2.nio;

import com.u2.nio.socket.svr.TLSTcpServer;
import com.u2.nio.socket.svr.UdpServer;
import com.u2.util.LogUtil;
import org.junit.Test;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.nio.channels.SocketChannel;
import java.security.KeyStore;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import static org.junit.Assert.assertEquals;

public class TLSTcpServerTest {

    @Test
    public void tlsClientDataArrivesAndSecureSendAnswersAfterTheGreetingSentOnAccept() throws Exception {
        // tls.dir names the directory holding keystore.jks and truststore.jks, read by both the
        // server and the client.
        String tls = System.getProperty("tls.dir");
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        TLSTcpServer server = new TLSTcpServer() {
            // The greeting goes out from onAccept, before any client data, so it is the first
            // thing the client reads.
            protected void onAccept(SocketChannel socketChannel) { secureSend(socketChannel, "welcome".getBytes()); }
            protected void onDisconnect(SocketChannel socketChannel) { }
            protected void onRecvPacket(SocketChannel socketChannel, byte[] data, int numRead) {
                // Only the first numRead bytes of data belong to this packet, so the text is cut
                // to that length.
                String text = new String(data, 0, numRead);
                received.add(text);
                secureSend(socketChannel, ("echo:" + text).getBytes());
            }
            protected void onSocLogErr(LogUtil.LogLevel logLevel, String logId, String logStr, Throwable throwable) { }
        };
        int port;
        // A free port is found by binding port 0 and closing the probe, then handed to the server.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        server.setKeyStorePath(tls + "/keystore.jks");
        server.setKeyStorePassphrase("changeit");
        server.setTrustStorePath(tls + "/truststore.jks");
        server.setTrustStorePassphrase("changeit");
        server.setInetAddr("127.0.0.1");
        server.setPort(port);
        server.setDaemonThread(true);
        server.initTlsServer();

        KeyStore trust = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(tls + "/truststore.jks")) {
            trust.load(in, "changeit".toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext context = SSLContext.getInstance("TLSv1.2");
        // The client checks the server certificate against the truststore, presents no key of its
        // own and asks for TLSv1.2.
        context.init(null, tmf.getTrustManagers(), null);
        try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket("127.0.0.1", port)) {
            socket.setSoTimeout(5000);
            // The TLS handshake starts with this first write, and the server must see hello within
            // five seconds.
            socket.getOutputStream().write("hello".getBytes());
            socket.getOutputStream().flush();
            assertEquals("hello", received.poll(5, TimeUnit.SECONDS));
            InputStream in = socket.getInputStream();
            byte[] buf = new byte[64];
            // Each read is expected to return one message's text, welcome first and then
            // echo:hello, and 64 bytes holds either.
            int n = in.read(buf);
            assertEquals("welcome", new String(buf, 0, n));
            n = in.read(buf);
            assertEquals("echo:hello", new String(buf, 0, n));
        } finally {
            server.close();
        }
    }

    @Test
    public void udpDatagramsArriveWithTheirOwnLengthsAndAnUnsendableOneBlocksNoOther() throws Exception {
        final BlockingQueue<Integer> lengths = new LinkedBlockingQueue<>();
        UdpServer server = new UdpServer() {
            protected void onRecvPacket(SocketAddress socketAddress, byte[] packet, int packetLen) { lengths.add(packetLen); }
            protected void onSocLogErr(LogUtil.LogLevel level, String code, String log, Throwable t) { }
        };
        int port;
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        server.setInetAddr("127.0.0.1");
        server.setPort(port);
        server.setDaemonThread(true);
        server.initUdpServer();
        try (DatagramSocket client = new DatagramSocket()) {
            InetSocketAddress to = new InetSocketAddress("127.0.0.1", port);
            client.send(new DatagramPacket(new byte[3], 3, to));
            client.send(new DatagramPacket(new byte[200], 200, to));
            // A 3-byte and then a 200-byte datagram must be reported as 3 and 200 in that order,
            // so neither length is carried over to the other packet.
            assertEquals(Integer.valueOf(3), lengths.poll(5, TimeUnit.SECONDS));
            assertEquals(Integer.valueOf(200), lengths.poll(5, TimeUnit.SECONDS));
            // This send to an unresolved address cannot go out, yet the 5-byte send right after it
            // must still reach the client.
            server.send(InetSocketAddress.createUnresolved("unresolved.invalid", 9), new byte[1]);
            server.send(new InetSocketAddress("127.0.0.1", client.getLocalPort()), new byte[5]);
            // The receive gives up after five seconds rather than hanging the test.
            client.setSoTimeout(5000);
            DatagramPacket answer = new DatagramPacket(new byte[16], 16);
            client.receive(answer);
            assertEquals(5, answer.getLength());
        } finally {
            server.close();
        }
    }
}
