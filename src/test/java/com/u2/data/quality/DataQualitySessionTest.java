/*
 * Runs data quality tests between a ServerSessionManager and ClientTestSession on loopback, then
 * checks the result classes on hand-made timestamps. A session is opened with newTestSession, and
 * the client connects to its UDP and TCP ports. run calls runTest on its own thread, starts the
 * matching client test class, then joins. Short sleeps space out each step. After endSession and
 * endTestSession, the session and its result must be gone from the manager.
 */
package com.u2.data.quality;

import com.u2.PrintLogService;
import com.u2.data.quality.server.ServerSessionManager;
import com.u2.data.quality.server.TestRequest;
import com.u2.data.quality.test.AbstractClientDataTest;
import com.u2.data.quality.test.ClientTestSession;
import com.u2.data.quality.test.TestResult;
import com.u2.data.quality.test.impl.BandwidthResult;
import com.u2.data.quality.test.impl.ClientTestG729UpStreamJitter;
import com.u2.data.quality.test.impl.ClientTestTcpDelay;
import com.u2.data.quality.test.impl.ClientTestUdpDelay;
import com.u2.data.quality.test.impl.DelayResult;
import com.u2.data.quality.test.impl.JitterResult;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DataQualitySessionTest {

    /**
     * Each test passes its own start port, so the ranges 31000 to 31100 and 31200 to 31300 do not
     * overlap.
     */
    private static ServerSessionManager manager(PrintLogService log, int startPort) {
        ServerSessionManager manager = new ServerSessionManager();
        manager.setLogService(log);
        manager.setHostIpAddr("127.0.0.1");
        manager.setSocketBindIpAddr("127.0.0.1");
        manager.setStartPort(startPort);
        manager.setEndPort(startPort + 100);
        // Sixty idle seconds is well above any wait in these tests.
        manager.setMaxIdleSec(60);
        return manager;
    }

    @Test
    public void udpDelayTestRunsAgainstServerSession() throws Exception {
        PrintLogService log = new PrintLogService();
        ServerSessionManager manager = manager(log, 31000);
        // The session is registered under the name dq, which both the client and endTestSession
        // pass again.
        ServerSessionManager.SessionInfo info = manager.newTestSession("dq");
        assertNotNull(info);

        ClientTestSession client = new ClientTestSession("dq", info.getHostIpAddr(), info.getUdpPort(), info.getTcpPort());
        client.setLogService(log);
        try {
            assertTrue(client.initSession());
            Thread.sleep(300);
            run(manager, info.getSessionId(), client, TestRequest.TEST_TYPE_UDP_DELAY, ClientTestUdpDelay.class);

            TestResult result = client.getTestResult();
            assertNotNull(result);
            // run asks for five iterations, so the result must count five with none lost.
            assertEquals(5, result.getIteration());
            assertEquals(0, result.getPacketLost());
            // Only loose bounds are checked on loopback timing: a non-negative average, and a max
            // not below the min.
            assertTrue(result.getAvg() >= 0 && result.getMax() >= result.getMin());
        } finally {
            client.endSession();
            manager.endTestSession("dq", info.getSessionId());
        }
        // Once the session has ended, the manager no longer knows it and has no result for it.
        assertFalse(manager.isExist(info.getSessionId()));
        assertNull(manager.getTestResult(info.getSessionId()));
    }

    private static void run(ServerSessionManager manager, String sessionId, ClientTestSession client,
            String type, Class<? extends AbstractClientDataTest> test) throws Exception {
        // Every run uses 5 iterations with a payload size of 100.
        final TestRequest request = new TestRequest();
        request.setSessionId(sessionId);
        request.setTestType(type);
        request.setIteration(5);
        request.setPayloadSize(100);
        // runTest goes on its own thread so this thread can start the client side. The 300 ms
        // sleep gives the server side a head start, and join waits at most ten seconds.
        Thread server = new Thread(() -> manager.runTest(request));
        server.start();
        Thread.sleep(300);
        client.startTest(test);
        server.join(10000);
    }

    @Test
    public void aClientThatConnectsAfterAnotherLeftIsServedAndARepeatedTestWaitsForItsPackets() throws Exception {
        PrintLogService log = new PrintLogService();
        ServerSessionManager manager = manager(log, 31200);
        ServerSessionManager.SessionInfo info = manager.newTestSession("dq");
        // A first client connects and then leaves, so the second client below must still be
        // accepted by the same session.
        ClientTestSession first = new ClientTestSession("dq", info.getHostIpAddr(), info.getUdpPort(), info.getTcpPort());
        first.setLogService(log);
        assertTrue(first.initSession());
        Thread.sleep(300);
        first.endSession();
        Thread.sleep(300);
        ClientTestSession client = new ClientTestSession("dq", info.getHostIpAddr(), info.getUdpPort(), info.getTcpPort());
        client.setLogService(log);
        try {
            assertTrue(client.initSession());
            Thread.sleep(300);
            run(manager, info.getSessionId(), client, TestRequest.TEST_TYPE_TCP_DELAY, ClientTestTcpDelay.class);
            assertNotNull(client.getTestResult());
            assertEquals(0, client.getTestResult().getPacketLost());

            // The upstream jitter test runs twice on one session, and the server result read after
            // each round must show no lost packets.
            for (int round = 0; round < 2; round++) {
                run(manager, info.getSessionId(), client, TestRequest.TEST_TYPE_JITTER_UPSTREAM, ClientTestG729UpStreamJitter.class);
                assertEquals("round " + round, 0, manager.getTestResult(info.getSessionId()).getPacketLost());
            }
        } finally {
            client.endSession();
            manager.endTestSession("dq", info.getSessionId());
        }
    }

    @Test
    public void lostPacketsAreLeftOutOfDelayJitterAndBandwidth() {
        // Packet 1 gets no receive time and counts as lost. The delays of packets 2 and 3 are 2050
        // - 2000 = 50 and 3070 - 3000 = 70, giving min 50, max 70 and a deviation of 10 around the
        // mean of 60.
        DelayResult delay = new DelayResult(3);
        for (int seq = 1; seq <= 3; seq++) delay.setSendTimeStamp(seq, seq * 1000L);
        delay.setRecvTimeStamp(2, 2050);
        delay.setRecvTimeStamp(3, 3070);
        delay.calculate();
        assertEquals(1, delay.getPacketLost());
        assertEquals(50, delay.getMin(), 0);
        assertEquals(70, delay.getMax(), 0);
        assertEquals(10, delay.getStdDeviation(), 0.001);

        // Packet 1 is lost. Packets 2 and 3 were stamped 20 apart but arrive 32 apart, a
        // difference of 12, and the expected max of 0.75 equals 12/16.
        JitterResult jitter = new JitterResult(3);
        for (int seq = 1; seq <= 3; seq++) jitter.setPacketTimestamp(seq, seq * 20L);
        jitter.setPacketRecvTimestamp(2, 1000);
        jitter.setPacketRecvTimestamp(3, 1032);
        jitter.calculate();
        assertEquals(1, jitter.getPacketLost());
        assertEquals(0.75, jitter.getMax(), 0.001);

        // With packet 1 missing, the time to receive everything runs from the first arrival at
        // 1000 to the last at 2000, which is 1000.
        BandwidthResult bandwidth = new BandwidthResult(3, 100);
        bandwidth.setPacketRecvTimestamp(2, 1000);
        bandwidth.setPacketRecvTimestamp(3, 2000);
        assertEquals(1000, bandwidth.getTimeToReceiveAllMillis());
    }
}
