/*
 * Exercises CommSvr and CommClt over loopback. A client sends a frame with a header and a body,
 * and the server listener answers with a Reply frame. While the client stays idle it must not be
 * dropped, whereas a raw socket that never speaks must be dropped. Server events go into blocking
 * queues that the test thread polls with timeouts, and the client signals its connection through a
 * latch. Each test takes a port from freePort and closes both ends in finally.
 */
package com.u2.comm;

import com.u2.PrintLogService;
import org.junit.Test;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CommTest {

    /**
     * Binding port 0 lets the OS pick a free port. The number is returned after the probe socket
     * closes, so the server can bind it.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static class SvrEvents implements CommSvrListener {
        /**
         * Filled from the server's threads and drained by the test, so each event can be awaited
         * with a timeout.
         */
        final BlockingQueue<String> msgs = new LinkedBlockingQueue<>();
        final BlockingQueue<SocketChannel> accepted = new LinkedBlockingQueue<>();
        final BlockingQueue<SocketChannel> dropped = new LinkedBlockingQueue<>();

        /**
         * Each message is recorded as header|body and answered on the same channel with header
         * Reply and body "got " plus the text. For example, Hello|world yields Reply|got world.
         */
        public void onCommMsg(SocketChannel socketChannel, CommMsg commMsg, CommSvr commSvr) {
            msgs.add(new String(commMsg.getHeader()) + "|" + new String(commMsg.getMessage()));
            CommMsg reply = new CommMsg();
            reply.setHeader("Reply".getBytes());
            reply.setMessage(("got " + new String(commMsg.getMessage())).getBytes());
            commSvr.sendCommMsg(socketChannel, reply);
        }

        public void onNewCltAccepted(SocketChannel socketChannel, CommSvr commSvr) {
            accepted.add(socketChannel);
        }

        public void onCltDisconnected(SocketChannel socketChannel, CommSvr commSvr) {
            dropped.add(socketChannel);
        }
    }

    static CommSvr startServer(int port, SvrEvents events) throws Exception {
        CommSvr svr = new CommSvr();
        svr.setLogService(new PrintLogService());
        // HBInterv and HBTimeout are both 1 here; the four- and six-second waits in the tests are
        // set against these values.
        svr.setCfgString("Name=svr;IPAddr=127.0.0.1;Port=" + port + ";HBInterv=1;HBTimeout=1");
        svr.setCommSvrListener(events);
        // Daemon threads keep a server left running from holding the JVM open.
        svr.setDaemonThread(true);
        svr.initCommSvr();
        return svr;
    }

    @Test
    public void framedMessagesBothWaysAndHeartbeatsAnswered() throws Exception {
        int port = freePort();
        SvrEvents events = new SvrEvents();
        CommSvr svr = startServer(port, events);
        final BlockingQueue<String> replies = new LinkedBlockingQueue<>();
        final CountDownLatch connected = new CountDownLatch(1);
        CommClt clt = new CommClt();
        clt.setLogService(new PrintLogService());
        clt.setCfgString("Name=clt;IPAddr=127.0.0.1;Port=" + port);
        clt.setCommCltListener(new CommCltListener() {
            public void onCommMsg(CommMsg commMsg, CommClt commClt) {
                replies.add(new String(commMsg.getHeader()) + "|" + new String(commMsg.getMessage()));
            }
            public void onConnected(CommClt commClt) { connected.countDown(); }
            public void onDisconnected(CommClt commClt) { }
            public void onConnecting(CommClt commClt) { }
        });
        try {
            clt.initCommClt();
            // Nothing is sent until onConnected has fired, allowing up to five seconds.
            assertTrue(connected.await(5, TimeUnit.SECONDS));
            CommMsg msg = new CommMsg();
            msg.setHeader("Hello".getBytes());
            msg.setMessage("world".getBytes());
            clt.sendCommMsg(msg);
            assertEquals("Hello|world", events.msgs.poll(5, TimeUnit.SECONDS));
            assertEquals("Reply|got world", replies.poll(5, TimeUnit.SECONDS));
            // idle past interval and timeout: heartbeats are answered, so the server keeps the client
            assertNull(events.dropped.poll(4, TimeUnit.SECONDS));
            // No further reply may have arrived, so the idle period delivered nothing to the
            // client listener.
            assertNull(replies.poll());
        } finally {
            clt.close();
            svr.close();
        }
    }

    @Test
    public void silentPeerDroppedAfterHeartbeatTimeout() throws Exception {
        int port = freePort();
        SvrEvents events = new SvrEvents();
        CommSvr svr = startServer(port, events);
        // A plain Socket connects but never sends anything, so the server must report the channel
        // it accepted as dropped within six seconds.
        try (Socket silent = new Socket("127.0.0.1", port)) {
            SocketChannel channel = events.accepted.poll(5, TimeUnit.SECONDS);
            assertEquals(channel, events.dropped.poll(6, TimeUnit.SECONDS));
        } finally {
            svr.close();
        }
    }
}
